/*
 * Keeps the server's push registration in step with the device's push token, and turns incoming
 * push payloads into app actions. The token, its push name and the last bound tokens live in
 * preferences. toBindPush posts the token to one of two endpoints, and onBindSuccess records which
 * kind of binding succeeded, so toBindPushIfNot can compare the stored tokens with the current one
 * and post again only when they differ. processPush handles a payload as it arrives, raising
 * notifications, broadcasts or a logout. processPushClicked handles the same payload types when a
 * notification is tapped, opening MainActivity on a tab. Both parse the JSON first through
 * parseToPushMessage.
 */
package qsbk.app.werewolf.push;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.core.net.NetRequest;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.werewolf.AppController;
import qsbk.app.werewolf.model.InviteContent;
import qsbk.app.werewolf.model.PushNotice;
import qsbk.app.werewolf.ui.MainActivity;
import qsbk.app.werewolf.ui.SplashActivity;
import qsbk.app.werewolf.utils.UserManager;
import qsbk.app.werewolf.utils.SuperToast;
import qsbk.app.werewolf.utils.SwitchSettings;
import qsbk.app.werewolf.utils.AppUtils;
import qsbk.app.werewolf.utils.ApiPaths;
import qsbk.app.werewolf.utils.ApiCallback;

/**
 * Push实现管理类
 */
public class PushManager {
    /**
     * Log tag, also used by PushReceiver.
     */
    public static final String PUSH = "push";

    /**
     * Binds a freshly issued token at the anonymous level only, because the user flag is false.
     */
    public static void toBindPush(String pushToken) {
        toBindPush(pushToken, false);
    }

    /**
     * Rebinds the token stored in preferences; if that token is empty, the three-argument overload
     * only logs and returns.
     */
    public static void toBindPush(boolean isPushUserBind) {
        String pushToken = PreferenceUtils.instance().getString("pushToken", "");
        toBindPush(pushToken, isPushUserBind);
    }

    /**
     * 向服务器传递push-token
     */
    public static void toBindPush(final String pushToken, final boolean isPushUserBind) {
        // Without a token no request is sent and no bind state changes.
        if (TextUtils.isEmpty(pushToken)) {
            LogUtils.e(PUSH, "push token is null");
            return;
        }
        // The login-state endpoint is used only when a user is logged in and the caller asked for
        // a user bind; otherwise the unknown-state endpoint is used. onBindSuccess applies the
        // same test to choose which preference to write.
        String key = ApiPaths.PUSH_UNKNOWN_STATE_BIND;
        if (UserManager.getInstance().isLogin() && isPushUserBind) { //用户已经登录
            key = ApiPaths.PUSH_LOGIN_STATE_BIND;
        }
        NetRequest.getInstance().post(key, new ApiCallback() {
            @Override
            public Map<String, String> getParams() {
                // The push name falls back to a fixed default when the receiver has not stored one
                // yet.
                String name = PreferenceUtils.instance().getString("pushName", "obretor");
                Map<String, String> params = new HashMap<>();
                params.put("push_name", name);
                params.put("push_token", pushToken);
                return params;
            }

            @Override
            public void onSuccess(qsbk.app.core.a.b.NetResponse response) {
                super.onSuccess(response);
                //记录绑定状态
                PushManager.onBindSuccess(pushToken, isPushUserBind);
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }

            // Failures with codes -804 and -805 are recorded exactly like a success. Any other
            // failure records nothing, so a later toBindPushIfNot call sends the request again.
            @Override
            public void onFailed(int err, String msg) {
                //这两种错误码也视为已绑定
                if (err == -804 || err == -805) {
                    PushManager.onBindSuccess(pushToken, isPushUserBind);
                }
            }
        }, "bind_push", true);
    }

    /**
     * Records the token the server accepted: under pushUserBind when a logged-in user bind was
     * requested, otherwise under pushBind. An empty token clears the chosen entry, which is how
     * toUnbindPush resets the anonymous state.
     */
    public static void onBindSuccess(String bindToken, boolean isPushUserBind) {
        if (UserManager.getInstance().isLogin() && isPushUserBind) {
            PreferenceUtils.instance().putString("pushUserBind", bindToken);
        } else {
            PreferenceUtils.instance().putString("pushBind", bindToken);
        }
    }

    /**
     * 如果没有绑定Push, 则绑定
     */
    public static void toBindPushIfNot() {
        String pushToken = PreferenceUtils.instance().getString("pushToken", "");
        if (TextUtils.isEmpty(pushToken)) {
            LogUtils.e(PUSH, "push token is null");
            return;
        }
        // A recorded bind token counts as done only when it equals the current token, so a new
        // token from the receiver makes both levels stale.
        String pushBindToken = PreferenceUtils.instance().getString("pushBind", "");
        String pushUserBindToken = PreferenceUtils.instance().getString("pushUserBind", "");
        boolean isLogin = UserManager.getInstance().isLogin();
        LogUtils.d(PUSH, "to bind push if not, isLogin:" + isLogin + ", pushToken:" + pushToken
                + ", pushBindToken: " + pushBindToken + ", pushBindUserToken:" + pushUserBindToken);
        // isBind means the anonymous bind still needs sending; it is false only when pushBind is
        // non-empty and matches the current token.
        boolean isBind = true;
        if (!TextUtils.isEmpty(pushBindToken) && pushToken.equals(pushBindToken)) {
            isBind = false;
        }
        // isUserBind is false when no one is logged in, so a logged-out device never asks for a
        // user bind, and also when pushUserBind already matches.
        boolean isUserBind = true;
        if (!isLogin || (!TextUtils.isEmpty(pushUserBindToken) && pushToken.equals(pushUserBindToken))) {
            isUserBind = false;
        }
        // At most one request is sent per call. If both binds are stale, the user bind is sent and
        // recorded in pushUserBind, leaving pushBind unmatched, so the next call sends the
        // anonymous bind.
        if (isBind || isUserBind) {
            toBindPush(pushToken, isUserBind);
        }
    }

    /**
     * 向服务器解绑push-token
     */
    public static void toUnbindPush() {
        // Unbinding also needs the stored token; without one the method returns before any
        // request.
        String pushToken = PreferenceUtils.instance().getString("pushToken", "");
        if (TextUtils.isEmpty(pushToken)) {
            LogUtils.e(PUSH, "push token is null");
            return;
        }
        NetRequest.getInstance().post(ApiPaths.PUSH_UNBIND, new ApiCallback() {
            @Override
            public void onSuccess(qsbk.app.core.a.b.NetResponse response) {
                super.onSuccess(response);
                // A successful unbind clears pushBind only, because the false flag routes
                // onBindSuccess to that entry; pushUserBind keeps its value.
                PushManager.onBindSuccess("", false);
            }
        }, "bind_push", true);
    }

    /**
     * Dispatches an arriving payload on its type string, compared with the PushMessageType values;
     * an empty or null message does nothing.
     */
    public static void processPush(Context context, String message, String addition) {
        if (!TextUtils.isEmpty(message)) {
            //解析推送消息
            PushNotice msg = parseToPushMessage(message);
            if (TextUtils.equals(msg.type, PushMessageType.USER_FOLLOW.getValue())) {//有人关注了你,通知首页
                //转发通知数据
                if (msg.unread < 1) {
                    msg.unread = 1;
                }
                // The payload's count is raised to at least 1 and added to a positive stored
                // count; a stored count of zero or less is replaced. Stored 3 with unread_count 0
                // gives 3 + 1 = 4, and stored 0 with unread_count 5 gives 5.
                int unread = PreferenceUtils.instance().getInt("followUnread", 0);
                if (unread > 0) {
                    unread += msg.unread;
                } else {
                    unread = msg.unread;
                }
                // The new total is saved first, then sent in a local broadcast with the action
                // user_follow and the total as unread.
                PreferenceUtils.instance().putInt("followUnread", unread);
                Intent event = new Intent("user_follow");
                event.putExtra("unread", unread);
                LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(event);

                // The notification opens MainActivity with tab_target_select set to friend; each
                // branch passes its own notification id.
                String tab = "friend";
                Intent goToTab = new Intent(context, MainActivity.class);
                goToTab.putExtra("tab_target_select", tab);
                qsbk.app.werewolf.utils.NotificationUtils.notification(context, goToTab, msg.extraTitle, msg.message, 12002);
            } else if (TextUtils.equals(msg.type, PushMessageType.SYSTEM_LOGOUT.getValue())) {//系统强制退出
                // The user is logged out before the splash screen starts. NEW_TASK is needed
                // because this context may not be an activity, and CLEAR_TOP removes activities
                // above an existing splash instance.
                UserManager.getInstance().logout();
                Intent goToSplashActivity = new Intent(context, SplashActivity.class);
                goToSplashActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(goToSplashActivity);
                // The toast about a login on another device shows only when the app is in the
                // foreground.
                if (!AppUtils.isBackground(context)) {
                    SuperToast.show("您的账号在其它设备登录，请重新登录");
                }
            } else if (TextUtils.equals(msg.type, PushMessageType.SYSTEM_NOTICE.getValue())
                    || TextUtils.equals(msg.type, PushMessageType.MESSAGE.getValue())) {//系统消息或私信,点击转到MainActivity info
                String tab = "info";
                Intent goToTab = new Intent(context, MainActivity.class);
                goToTab.putExtra("tab_target_select", tab);
                qsbk.app.werewolf.utils.NotificationUtils.notification(context, goToTab, msg.extraTitle, msg.message, 12003);
            } else if (TextUtils.equals(msg.type, PushMessageType.GAME.getValue())) {
                //游戏房间消息
                Intent goToTab = new Intent(context, MainActivity.class);
                goToTab.putExtra("tab_target_select", "area");
                goToTab.putExtra("tab_target_value", msg.extraRedirectId);
                qsbk.app.werewolf.utils.NotificationUtils.notification(context, goToTab, msg.extraTitle, msg.message, 12004);
            } else if (TextUtils.equals(msg.type, PushMessageType.INVITE_FRIEND.getValue())
                    || TextUtils.equals(msg.type, PushMessageType.GROUP_INVITE_FRIEND.getValue())) {
                // With the invite switch off, invites are dropped with no notification or
                // broadcast.
                if (!SwitchSettings.getSwitchInvite()) {
                    return;
                } else {
                    boolean isGroupInvite = TextUtils.equals(msg.type, PushMessageType.GROUP_INVITE_FRIEND.getValue());
                    // The invite fields are JSON nested in the payload's message string; the group
                    // flag decides whether group_id or room_id is read.
                    InviteContent inviteContent = parseToInviteContent(msg.message, isGroupInvite);
                    //邀请你加入房间
                    if (!AppUtils.isBackground(context)) {
                        // In the foreground the invite goes out as a local broadcast, group_invite
                        // or user_invite, carrying the parsed InviteContent.
                        Intent event = new Intent((isGroupInvite ? "group_invite" : "user_invite"));
                        event.putExtra("invite_data", inviteContent);
                        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(event);
                    } else {
                        //做一次通知
                        Intent goToTab = new Intent(context, MainActivity.class);
                        // In the background the notification opens the game tab with the invite
                        // attached, and the invite is also cached as JSON under invite_data. The
                        // notification text comes from InviteContent.getMessage, because message
                        // here holds JSON.
                        goToTab.putExtra("tab_target_select", "game");
                        goToTab.putExtra("invite_data", inviteContent);
                        //保存推送邀请数据到缓存中，后面使用
                        AppController.getInstance().getACache().put("invite_data", qsbk.app.core.utils.CoreUtils.toJson(inviteContent));
                        qsbk.app.werewolf.utils.NotificationUtils.notification(context, goToTab, msg.extraTitle, inviteContent.getMessage(), 12006);
                    }
                }
            } else {
                //其它推送,转到game tab
                Intent goToTab = new Intent(context, MainActivity.class);
                // Any type not matched above, including a payload whose type could not be parsed,
                // gets a notification that opens the game tab.
                goToTab.putExtra("tab_target_select", "game");
                qsbk.app.werewolf.utils.NotificationUtils.notification(context, goToTab, msg.extraTitle, msg.message, 12005);
            }
        }
    }

    /**
     * Handles a tapped notification with the same type checks as processPush, but opens
     * MainActivity on the matching tab instead of notifying. The follow count is updated and
     * broadcast with the same arithmetic.
     */
    public static void processPushClicked(Context context, String message) {
        if (!TextUtils.isEmpty(message)) {
            //解析推送消息
            PushNotice msg = parseToPushMessage(message);
            // openIntent stays null only for invites, which are delivered by broadcast alone;
            // every other type, system_logout included, ends in an activity start.
            Intent openIntent = null;
            if (TextUtils.equals(msg.type, PushMessageType.USER_FOLLOW.getValue())) {//有人关注了你
                //通知首页
                if (msg.unread < 1) {
                    msg.unread = 1;
                }
                int unread = PreferenceUtils.instance().getInt("followUnread", 0);
                if (unread > 0) {
                    unread += msg.unread;
                } else {
                    unread = msg.unread;
                }
                PreferenceUtils.instance().putInt("followUnread", unread);
                Intent event = new Intent("user_follow");
                event.putExtra("unread", unread);
                LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(event);
                //跳转到首页好友关注页
                openIntent = new Intent(context, MainActivity.class);
                openIntent.putExtra("tab_target_select", "friend");
            } else if (TextUtils.equals(msg.type, PushMessageType.SYSTEM_NOTICE.getValue())
                    || TextUtils.equals(msg.type, PushMessageType.MESSAGE.getValue())) {//系统消息或私信,转到MainActivity info
                openIntent = new Intent(context, MainActivity.class);
                openIntent.putExtra("tab_target_select", "info");
            } else if (TextUtils.equals(msg.type, PushMessageType.GAME.getValue())) {
                //到游戏房间
                openIntent = new Intent(context, MainActivity.class);
                openIntent.putExtra("tab_target_select", "area");
                openIntent.putExtra("tab_target_value", msg.extraRedirectId);
            }else if (TextUtils.equals(msg.type, PushMessageType.INVITE_FRIEND.getValue())
                    || TextUtils.equals(msg.type, PushMessageType.GROUP_INVITE_FRIEND.getValue())) {
                // A tapped invite is always sent as a local broadcast, whether or not the app is
                // in the foreground.
                boolean isGroupInvite = TextUtils.equals(msg.type, PushMessageType.GROUP_INVITE_FRIEND.getValue());
                InviteContent inviteContent = parseToInviteContent(msg.message, isGroupInvite);
                //邀请你加入房间
                Intent event = new Intent((isGroupInvite ? "group_invite" : "user_invite"));
                event.putExtra("invite_data", inviteContent);
                LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(event);
            } else {
                // Unmatched types, system_logout among them, open MainActivity without a target
                // tab.
                openIntent = new Intent(context, MainActivity.class);
            }
            //跳转
            if (openIntent != null) {
                // NEW_TASK is set because the given context is not necessarily an activity.
                openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(openIntent);
            }
        }
    }

    /**
     * 解析推送内容
     */
    private static PushNotice parseToPushMessage(String msg) {
        // Always returns a PushNotice, never null. If a JSONException is thrown, fields set before
        // it keep their values and the rest stay at their defaults.
        PushNotice message = new PushNotice();
        try {
            JSONObject json = new JSONObject(msg);
            // The opt getters give 0 or an empty string for missing keys instead of throwing.
            message.unread = json.optInt("unread_count");
            message.type = json.optString("type");
            message.message = json.optString("message");
            if (!json.isNull("extra")) {
                // extra is read as text and parsed again, so it may arrive as a nested object or
                // as a string holding JSON. Text that is not a JSON object throws and leaves the
                // extra fields unset.
                JSONObject extra = new JSONObject(json.optString("extra"));
                if (extra != null) {
                    message.extraRedirectType = removeNull(extra.optString("redirect_type"));
                    message.extraRedirectId = removeNull(extra.optString("redirect_id"));
                    message.extraPopup = extra.optBoolean("popup");
                    message.extraTitle = removeNull(extra.optString("title"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return message;
    }

    private static InviteContent parseToInviteContent(String message, boolean isGroupInvite) {
        InviteContent inviteContent = new InviteContent();
        inviteContent.isGroupInvite = isGroupInvite;
        try {
            JSONObject json = new JSONObject(message);
            // content_id holds the group id for group invites and the room id otherwise; game_type
            // is filled only for group invites.
            inviteContent.content_id = isGroupInvite ? json.optInt("group_id") : json.optInt("room_id");
            inviteContent.id = json.optLong("id");
            inviteContent.name = json.optString("name");
            inviteContent.avatar = json.optString("avatar");
            inviteContent.game_type = isGroupInvite ? json.optString("game_type") : "";
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return inviteContent;
    }

    /**
     * Trims the value and turns the literal text null into an empty string. For example, " null "
     * becomes "" and " Room 5 " becomes "Room 5".
     */
    private static String removeNull(String str) {
        str = str.trim();
        if (TextUtils.equals("null", str)) {
            str = "";
        }
        return str;
    }
}
