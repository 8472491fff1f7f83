/*
 * Countdown message carrying a text string under JSON key "m".
 */
package qsbk.app.werewolf.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ForbiddenMessage extends CountDownMessage {

    @JsonProperty("m")
    public String message;
}
