/*
 * Countdown for deciding whether to go up for sheriff; isParticipate is true only when d equals
 * exactly 1.
 */
package qsbk.app.werewolf.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public class OntimeToRunForSheriffMessage extends CountDownMessage {
    @JsonProperty("d")
    public int participate;//d=1：进入警上，d=0：不进入

    @JsonIgnore
    public boolean isParticipate() {
        return participate == 1;
    }
}
