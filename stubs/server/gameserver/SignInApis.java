// Stand-in for the sign-in services' own user APIs (not the real ones, which can't be reached here): WeChat's OAuth
// token exchange and user info, and Weibo's user look-up. The stand-in game server answers them under /wechat and
// /weibo; the app reaches them through host_wechat_api and host_weibo_api in res/values/hosts.xml. It accepts what
// the WeChat and Weibo stand-ins of stubs/sdk issue: a code "wx-" + openid, an access token "wb-token-" + uid.
package gameserver;

import com.google.gson.JsonObject;

import java.util.Map;

class SignInApis {
    private final String avatar;

    SignInApis(String base) {
        avatar = base + "/files/avatar/sns.png";
    }

    /** The answer to a GET under /wechat or /weibo (a refusal as each service gives it), or null for another path. */
    JsonObject answer(String path, Map<String, String> q) {
        JsonObject o = new JsonObject();
        String openid = q.getOrDefault("openid", "");
        switch (path) {
        case "/wechat/sns/oauth2/access_token": {
            openid = wechatOpenId(q.getOrDefault("code", ""));
            if (openid == null)
                return wechatRefusal(40029, "invalid code");
            o.addProperty("access_token", "wxat-" + openid);
            o.addProperty("expires_in", 7200);
            o.addProperty("openid", openid);
            o.addProperty("scope", "snsapi_userinfo");
            return o;
        }
        case "/wechat/sns/userinfo":
            if (openid.isEmpty() || !("wxat-" + openid).equals(q.get("access_token")))
                return wechatRefusal(40001, "invalid credential, access_token is invalid");
            o.addProperty("openid", openid);
            o.addProperty("nickname", "微信用户" + openid.substring(Math.max(0, openid.length() - 4)));
            o.addProperty("headimgurl", avatar);
            return o;
        case "/weibo/2/users/show.json": {
            String uid = q.getOrDefault("uid", "");
            if (uid.isEmpty() || !("wb-token-" + uid).equals(q.get("access_token"))) {
                o.addProperty("error", "invalid_access_token");
                o.addProperty("error_code", 21332);
                return o;
            }
            o.addProperty("id", uid);
            o.addProperty("screen_name", q.getOrDefault("screen_name", ""));
            o.addProperty("avatar_large", avatar);
            return o;
        }
        default:
            return null;
        }
    }

    /** The openid of a code the WeChat stand-in issued, or null for a code it never issued. */
    static String wechatOpenId(String code) {
        return code.startsWith("wx-") && code.length() > 3 ? code.substring(3) : null;
    }

    private static JsonObject wechatRefusal(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("errcode", code);
        o.addProperty("errmsg", msg);
        return o;
    }
}
