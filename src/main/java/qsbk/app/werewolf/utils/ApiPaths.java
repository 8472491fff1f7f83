/*
 * Builds the full URL of each server call from the host settings of the selected test mode. init
 * reads the mode, picks one index into each host array, and then derives every endpoint by
 * appending a fixed path to BASE_URL. Until init runs, every field is null or zero. Running it
 * again after "test_mode" changes points every field at the other hosts. Paths that contain %d are
 * format patterns that still need an integer id filled in.
 */
package qsbk.app.werewolf.utils;

import android.content.res.Resources;

import qsbk.app.core.utils.CoreUtils;
import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.werewolf.R;

/**
 * Server hosts and API paths. The hosts of each test mode come from the settings in res/values/hosts.xml;
 * init() fills every field for the mode stored under "test_mode".
 */
public class ApiPaths {

    public static String BASE_URL;
    public static String BASE_ACCESS_URL;
    public static String BASE_JOIN_URL;
    public static String BASE_PERSONAL_JOIN_URL;
    /**
     * The IM app id for the selected mode, read from an int array, not a string.
     */
    public static int IM_APP_ID;
    /**
     * The WeChat and Weibo API hosts are single strings, so they stay the same in every test mode.
     */
    public static String WECHAT_API_URL;
    public static String WEIBO_API_URL;

    public static String VERSION_CHECK;
    public static String USER_PRESTREAM;
    public static String INROOM_CHECK;
    public static String HOME_GAME_ITEM;
    public static String USER_SIG;
    public static String FEEDBACK;
    public static String HISTORY;
    public static String GET_USER_INFO;
    public static String MODIFY_USER_INFO;
    public static String UPLOAD_HEAD_TOKEN;
    public static String THIRD_BIND;
    public static String USER_SEARCH;
    public static String USER_FOLLOW;
    public static String USER_FRIEND_LIST_NEW;
    public static String USER_FOLLOW_LIST_NEW;
    public static String USER_FOLLOWED_LIST;
    public static String GROUP_INVITE_USER;
    public static String PRIVATE_ROOM_CHECK;
    public static String PUSH_LOGIN_STATE_BIND;
    public static String PUSH_UNKNOWN_STATE_BIND;
    public static String PUSH_UNBIND;
    public static String SEND_PHONE_CODE;
    public static String PHONE_LOGIN;
    public static String COUNTRY_CODE;
    public static String THIRD_LOGIN;
    public static String USER_UNFOLLOW;
    public static String RANK_LIST;
    public static String PLAYING_GAME_LIST;
    public static String GAME_REVIEW;
    public static String PRIVATE_ROOM_CREATE;
    public static String PRIVATE_ROOM_INVITE;
    public static String IM_LOGIN;
    public static String IM_MESSAGES;
    public static String IM_READ;
    public static String IM_SEND;
    public static String UPLOAD;

    /**
     * "" is release, "1" development and "2" test.
     */
    public static String getHostTestMode() {
        return PreferenceUtils.instance().getString("test_mode", "");
    }

    public static void init() {
        String mode = getHostTestMode();
        // Any value other than "1" or "2", including the default "", selects index 0. For example,
        // "2" selects entry 2, so each host array needs at least three entries or the array read
        // fails.
        int index = "1".equals(mode) ? 1 : "2".equals(mode) ? 2 : 0;
        Resources res = CoreUtils.getInstance().getAppContext().getResources();
        BASE_URL = res.getStringArray(R.array.host_api)[index];
        BASE_ACCESS_URL = res.getStringArray(R.array.host_match)[index];
        String broker = res.getStringArray(R.array.host_broker)[index];
        // Both join URLs share the broker host, and both keep %d for the room id or personal id.
        BASE_JOIN_URL = broker + "/room/%d";
        BASE_PERSONAL_JOIN_URL = broker + "/personal/%d";
        IM_APP_ID = res.getIntArray(R.array.im_app_id)[index];
        WECHAT_API_URL = res.getString(R.string.host_wechat_api);
        WEIBO_API_URL = res.getString(R.string.host_weibo_api);

        // These endpoints depend only on BASE_URL, so they must be built after it is assigned
        // above.
        VERSION_CHECK = BASE_URL + "/v1/app/version";
        USER_PRESTREAM = BASE_URL + "/v1/user/prestream";
        INROOM_CHECK = BASE_URL + "/v1/user/inroom";
        HOME_GAME_ITEM = BASE_URL + "/v1/game/config";
        USER_SIG = BASE_URL + "/v1/user/sig";
        FEEDBACK = BASE_URL + "/v1/feedback";
        HISTORY = BASE_URL + "/v1/user/%d/history";
        GET_USER_INFO = BASE_URL + "/v1/user/%d/info";
        MODIFY_USER_INFO = BASE_URL + "/v1/user/modify";
        UPLOAD_HEAD_TOKEN = BASE_URL + "/v1/user/avatar/token";
        THIRD_BIND = BASE_URL + "/v1/user/bind";
        USER_SEARCH = BASE_URL + "/v1/user/search";
        USER_FOLLOW = BASE_URL + "/v1/user/%d/follow";
        USER_FRIEND_LIST_NEW = BASE_URL + "/v1/user/%d/friends";
        USER_FOLLOW_LIST_NEW = BASE_URL + "/v1/user/%d/follows";
        USER_FOLLOWED_LIST = BASE_URL + "/v1/user/%d/followers";
        GROUP_INVITE_USER = BASE_URL + "/v1/group/invite";
        PRIVATE_ROOM_CHECK = BASE_URL + "/v1/room/private/check";
        PUSH_LOGIN_STATE_BIND = BASE_URL + "/v1/push/bind";
        PUSH_UNKNOWN_STATE_BIND = BASE_URL + "/v1/push/bind/unknown";
        PUSH_UNBIND = BASE_URL + "/v1/push/unbind";
        SEND_PHONE_CODE = BASE_URL + "/v1/user/phone/code";
        PHONE_LOGIN = BASE_URL + "/v1/user/phone/login";
        COUNTRY_CODE = BASE_URL + "/v1/user/country/code";
        THIRD_LOGIN = BASE_URL + "/v1/user/third/login";
        USER_UNFOLLOW = BASE_URL + "/v1/user/%d/unfollow";
        RANK_LIST = BASE_URL + "/v1/rank/list";
        PLAYING_GAME_LIST = BASE_URL + "/v1/game/playing";
        GAME_REVIEW = BASE_URL + "/v1/game/%d/review";
        PRIVATE_ROOM_CREATE = BASE_URL + "/v1/room/private/create";
        PRIVATE_ROOM_INVITE = BASE_URL + "/v1/room/private/invite";
        IM_LOGIN = BASE_URL + "/v1/im/login";
        IM_MESSAGES = BASE_URL + "/v1/im/messages";
        IM_READ = BASE_URL + "/v1/im/read";
        IM_SEND = BASE_URL + "/v1/im/send";
        UPLOAD = BASE_URL + "/v1/upload";
    }
}
