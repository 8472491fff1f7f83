/*
 * Message with user id "i", room id "r", area "g", size "s" and text "m", all filled from JSON.
 */
package qsbk.app.werewolf.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class MatchResultMessage extends BaseMessage {

    @JsonProperty("i")
    public long userId;

    @JsonProperty("r")
    public int roomId;

    @JsonProperty("g")
    public String area;

    @JsonProperty("s")
    public int size;

    @JsonProperty("m")
    public String message;
}
