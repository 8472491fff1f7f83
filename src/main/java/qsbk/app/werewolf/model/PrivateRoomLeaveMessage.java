/*
 * Room-leave message for uid. The uid constructor builds an outgoing message with type 102, and
 * the empty constructor lets Jackson build received ones.
 */
package qsbk.app.werewolf.model;

import com.fasterxml.jackson.annotation.JsonProperty;

// 离开房间
public class PrivateRoomLeaveMessage extends BaseMessage {
    @JsonProperty("i")
    public long uid;

    public PrivateRoomLeaveMessage() {
    }

    public PrivateRoomLeaveMessage(long uid) {
        super(102);
        this.uid = uid;
    }
}
