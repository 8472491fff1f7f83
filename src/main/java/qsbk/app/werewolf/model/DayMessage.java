/*
 * Countdown message with a day number under "d" and killed integers under "k"; speaking and from
 * stay local because Jackson ignores them.
 */
package qsbk.app.werewolf.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class DayMessage extends CountDownMessage {

    @JsonProperty("d")
    public int day;

    @JsonProperty("k")
    public List<Integer> killed;

    @JsonIgnore
    public int speaking;

    @JsonIgnore
    public int from;
}
