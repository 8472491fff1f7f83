package qsbk.app.werewolf.model;

import java.io.Serializable;

import qsbk.app.werewolf.utils.AppUtils;

public class InviteContent implements Serializable {

    public String game_type; // 게임 종류
    public boolean isGroupInvite; // 团队游戏
    public String name; // 초청한 사람
    public long id; // 초청한 사람 id
    public String avatar; // 초청한 사람 avatar
    public int content_id; // 私房 room id

    /**
     * Group invites use the first text without the room id; otherwise content_id is appended. A
     * null name shows as "null".
     */
    public String getMessage() {
        return isGroupInvite ? name + " \u9080\u8bf7\u4f60\u548c\u4ed6\u4e00\u8d77\u7ec4\u961f\u72fc\u4eba\u6740\u6740\u6740"
                : name + " \u9080\u8bf7\u4f60\u8fdb\u5165\u4ed6\u7684\u79c1\u623f\uff1a" + content_id;
    }

    public String getDialogMessage() {
        return AppUtils.formatAppName("\u9080\u8bf7\u4f60%s");
    }
}
