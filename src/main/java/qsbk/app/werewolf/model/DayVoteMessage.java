/*
 * Countdown message carrying a list of voted integers under JSON key "v".
 */
package qsbk.app.werewolf.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class DayVoteMessage extends CountDownMessage {

    @JsonProperty("v")
    public List<Integer> voted;
}
