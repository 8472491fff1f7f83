/*
 * Carries a room version string; the version constructor builds it with type 103, and the empty
 * one serves deserialization.
 */
package qsbk.app.werewolf.model;

import com.fasterxml.jackson.annotation.JsonProperty;

// 房间版本消息
public class PrivateRoomVersionMessage extends BaseMessage {
    @JsonProperty("z")
    public String version;

    public PrivateRoomVersionMessage() {
    }

    public PrivateRoomVersionMessage(String version) {
        super(103);
        this.version = version;
    }
}
