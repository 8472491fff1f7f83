package qsbk.app.core.net;

import org.json.JSONObject;

import java.util.Map;

import qsbk.app.core.a.b.NetResponse;

/**
 * What a request made through {@link NetRequest} asks and tells. Every hook runs on the main thread,
 * in the order onPreExecute, then onSuccess or onFailed, then onFinished. A subclass overrides only
 * the hooks it needs; none does anything by default, except that the JSON onSuccess hands the body
 * on to the parsed onSuccess.
 */
public abstract class NetworkCallback {

    /**
     * The query parameters of a GET, the form fields of a POST; null for none.
     */
    public Map<String, String> getParams() {
        return null;
    }

    /**
     * Extra request headers; null for none.
     */
    public Map<String, String> getHeaders() {
        return null;
    }

    public void onPreExecute() {
    }

    /**
     * A body whose "err" is 0.
     */
    public void onSuccess(JSONObject jsonObject) {
        onSuccess(new NetResponse(jsonObject));
    }

    public void onSuccess(NetResponse response) {
    }

    /**
     * A body whose "err" is not 0 (code and "msg" of the body), or a failed request: no answer
     * ({@link NetRequest#ERR_NETWORK}), an HTTP status other than 2xx (that status), or a body that is
     * no JSON object ({@link NetRequest#ERR_DATA}).
     */
    public void onFailed(int code, String msg) {
    }

    public void onFinished() {
    }
}
