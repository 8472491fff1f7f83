/*
 * Countdown message with a list of integers under JSON key "d", held as killed.
 */
package qsbk.app.werewolf.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class DayDeadMessage extends CountDownMessage {

    @JsonProperty("d")
    public List<Integer> killed;
}
