package qsbk.app.core.a.b;

import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.List;

import qsbk.app.core.utils.CoreUtils;

/**
 * A response body, read whole or one key at a time; objects are read with Gson.
 */
public class NetResponse {

    private final JSONObject mBody;

    public NetResponse(JSONObject body) {
        mBody = body;
    }

    public <T> T getResponse(TypeToken<T> typeToken) {
        return CoreUtils.fromJson(mBody.toString(), typeToken);
    }

    /**
     * Null when the body has no such key, or null under it.
     */
    public <T> T getResponse(String key, TypeToken<T> typeToken) {
        Object value = mBody.opt(key);
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        return CoreUtils.fromJson(value.toString(), typeToken);
    }

    public <T> List<T> getListResponse(String key, TypeToken<List<T>> typeToken) {
        return getResponse(key, typeToken);
    }

    public int getSimpleDataInt(String key) {
        return mBody.optInt(key);
    }

    /**
     * "" when the body has no such key.
     */
    public String getSimpleDataStr(String key) {
        return mBody.optString(key);
    }
}
