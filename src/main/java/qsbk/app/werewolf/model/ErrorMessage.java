/*
 * Countdown message with a window flag "w", an error code "c" and text "m"; isShowWithWindow is
 * true only when window equals 1.
 */
package qsbk.app.werewolf.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public class ErrorMessage extends CountDownMessage {

    @JsonProperty("w")
    public int window;

    @JsonProperty("c")
    public int code;

    @JsonProperty("m")
    public String message;

    @JsonIgnore
    public boolean isShowWithWindow() {
        return window == 1;
    }
}
