/*
 * Message with text under "m" and an avatar under "a"; getContent returns that text and is kept
 * out of JSON.
 */
package qsbk.app.werewolf.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public class CommentMessage extends BaseMessage {

    @JsonProperty("m")
    public String message;

    @JsonProperty("a")
    public String avatar;

    @JsonIgnore
    public String getContent() {
        return message;
    }
}
