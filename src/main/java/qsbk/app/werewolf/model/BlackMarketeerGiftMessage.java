/*
 * Countdown message holding one gift name under JSON key "g".
 */
package qsbk.app.werewolf.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class BlackMarketeerGiftMessage extends CountDownMessage {

    @JsonProperty("g")
    public String gift;
}
