/*
 * Ready-state message: received with uid and a prepare flag, or built for sending with type 99.
 */
package qsbk.app.werewolf.model;

import com.fasterxml.jackson.annotation.JsonProperty;

// 准备消息
public class PrivateRoomPrepareMessage extends BaseMessage {
    @JsonProperty("i")
    public long uid;
    @JsonProperty("p")
    public int prepare;

    public PrivateRoomPrepareMessage() {
    }

    /**
     * Encodes true as 1 and false as 0; uid is left at 0.
     */
    public PrivateRoomPrepareMessage(boolean prepared) {
        super(99);
        this.prepare = prepared ? 1 : 0;
    }
}
