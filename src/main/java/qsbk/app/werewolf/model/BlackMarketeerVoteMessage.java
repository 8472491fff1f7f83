/*
 * Countdown message carrying a list of gift names under JSON key "g".
 */
package qsbk.app.werewolf.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class BlackMarketeerVoteMessage extends CountDownMessage {

    @JsonProperty("g")
    public List<String> gifts;
}
