/*
 * Lists the type strings a push payload can carry; PushManager compares the payload's type field
 * with getValue, and any other string goes to its default branch.
 */
package qsbk.app.werewolf.push;

/**
 * 推送消息类型
 */
public enum  PushMessageType {
    SYSTEM_LOGOUT("system_logout"), //系统强制退出
    USER_FOLLOW("user_follow"), //有人关注了你
    SYSTEM_NOTICE("system_notice"), //系统通知
    GAME("game"), //房间消息
    MESSAGE("message"), //有未读私信
    INVITE_FRIEND("invite_friend"), //邀请你加入房间
    GROUP_INVITE_FRIEND("group_invite");
    private String value;
    PushMessageType(String value) {
        this.value = value;
    }
    public String getValue() {
        return value;
    }
}
