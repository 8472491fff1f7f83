/*
 * Countdown message with a win code under "w" and a nested list of string rows under "r".
 */
package qsbk.app.werewolf.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class GameOverMessage extends CountDownMessage {

    @JsonProperty("w")
    public int win;

    @JsonProperty("r")
    public List<List<String>> result;

    /**
     * The three checks split win into 1, 0 and -1; any other value, for example 2, makes all three
     * false.
     */
    @JsonIgnore
    public boolean isGoodGroupWin() {
        return win == 1;
    }

    @JsonIgnore
    public boolean isWolfGroupWin() {
        return win == 0;
    }

    @JsonIgnore
    public boolean isDraw() {
        return win == -1;
    }
}
