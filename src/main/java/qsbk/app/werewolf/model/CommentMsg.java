/*
 * Message with text under "m"; create fixes the type at 49 and leaves every other field at its
 * default.
 */
package qsbk.app.werewolf.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class CommentMsg extends BaseMessage {

    @JsonProperty("m")
    public String message;

    public CommentMsg() {
    }

    public CommentMsg(int type, String message) {
        super(type);
        this.message = message;
    }

    public static CommentMsg create(String msg) {
        return new CommentMsg(49, msg);
    }
}
