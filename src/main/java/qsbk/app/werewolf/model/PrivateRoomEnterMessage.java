/*
 * Announces one PrivateRoomUser entering the private room, under key u.
 */
package qsbk.app.werewolf.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PrivateRoomEnterMessage extends BaseMessage {
    @JsonProperty("u")
    public PrivateRoomUser user;
}
