package qsbk.app.werewolf.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class GunKillMessage extends VoteMessage {

    /**
     * Adds a role string under "r" to the fields inherited from VoteMessage.
     */
    @JsonProperty("r")
    public String role;
}
