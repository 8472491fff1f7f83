/*
 * Outgoing request to join private room roomId, sent as type 1014 along with the client's ping
 * values. The static create returns it typed as BaseMessage.
 */
package qsbk.app.werewolf.model;

import com.fasterxml.jackson.annotation.JsonProperty;

// 进房间
public class PrivateRoomJoinMessage extends BaseMessage {
    @JsonProperty("d")
    public int roomId;
    @JsonProperty("p")
    public int[] pingValue;

    public PrivateRoomJoinMessage(int roomId, int[] pingValue) {
        super(1014);
        this.roomId = roomId;
        this.pingValue = pingValue;
    }

    public static BaseMessage create(int roomId, int[] pingValue) {
        return new PrivateRoomJoinMessage(roomId, pingValue);
    }
}
