/*
 * Message with a boolean under "i", held as isYou, and the entering GameUser under "u".
 */
package qsbk.app.werewolf.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class EnterMessage extends Message {

    @JsonProperty("i")
    public boolean isYou;

    @JsonProperty("u")
    public GameUser user;

    public EnterMessage() {
    }

    public EnterMessage(int type) {
        this.type = type;
    }
}
