/*
 * Message carrying an integer cups count under JSON key "c".
 */
package qsbk.app.werewolf.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class CupsMessage extends BaseMessage {

    @JsonProperty("c")
    public int cups;
}
