/*
 * Countdown message that adds a role string, mapped by Jackson to the short JSON key "r", beside
 * the inherited count and type.
 */
package qsbk.app.werewolf.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AssignRoleMessage extends CountDownMessage {

    @JsonProperty("r")
    public String role;

    public AssignRoleMessage() {
    }

    public AssignRoleMessage(int type) {
        this.type = type;
    }

    public String getRoleDesc() {
        return null;
    }
}
