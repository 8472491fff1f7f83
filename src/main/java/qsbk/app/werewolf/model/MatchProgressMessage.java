/*
 * Message reporting the current room size "q", the full room size "s" and text "m".
 */
package qsbk.app.werewolf.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class MatchProgressMessage extends BaseMessage {

    @JsonProperty("q")
    public int roomCurSize;

    @JsonProperty("s")
    public int roomSize;

    @JsonProperty("m")
    public String message;
}
