/*
 * Countdown message with a window flag under "w" and a list of dead integers under "n".
 */
package qsbk.app.werewolf.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class DeadMessage extends CountDownMessage {

    @JsonProperty("w")
    public int window;

    @JsonProperty("n")
    public List<Integer> deads;

    /**
     * True only when window is exactly 1; 0 or any other value gives false.
     */
    @JsonIgnore
    public boolean isShowWindow() {
        return window == 1;
    }
}
