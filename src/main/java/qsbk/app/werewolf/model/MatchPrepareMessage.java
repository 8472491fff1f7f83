/*
 * Outgoing message of type 1026 carrying a room id under JSON key "h", built through the
 * constructor or create.
 */
package qsbk.app.werewolf.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class MatchPrepareMessage extends BaseMessage {

    @JsonProperty("h")
    public int roomId;

    public MatchPrepareMessage(int id) {
        super(1026);
        this.roomId = id;
    }

    public static MatchPrepareMessage create(int id) {
        return new MatchPrepareMessage(id);
    }
}
