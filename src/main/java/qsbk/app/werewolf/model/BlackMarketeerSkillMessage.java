/*
 * Countdown message carrying a times count under JSON key "c".
 */
package qsbk.app.werewolf.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class BlackMarketeerSkillMessage extends CountDownMessage {

    @JsonProperty("c")
    public int times;
}
