/*
 * Reveals one seat's role, optionally as a popup window shown to everyone.
 */
package qsbk.app.werewolf.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import qsbk.app.werewolf.utils.GameUtils;

public class ShowRoleMessage extends CountDownMessage {
    @JsonProperty("r")
    public String role;
    @JsonProperty("w")
    public int window;//w=1：展示身份时弹出所有人的弹窗，w=0：展示身份时不弹窗

    /**
     * Only w equal to 1 shows the reveal window.
     */
    @JsonIgnore
    public boolean isShowWindow() {
        return window == 1;
    }

    /**
     * 显示文本信息
     */
    @JsonIgnore
    @Override
    public String getContent(){
        // Replaces the inherited type switch with seat plus role name; e.g. number 3 gives [3号]是
        // followed by GameUtils' name for role.
        return getPlayerName(number)+"是"+ GameUtils.getRoleName(role);
    }
}
