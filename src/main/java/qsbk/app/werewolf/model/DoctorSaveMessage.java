package qsbk.app.werewolf.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class DoctorSaveMessage extends CountDownMessage {

    /**
     * Defaults to 1, so canSaveSelf is true when the JSON omits "s".
     */
    @JsonProperty("s")
    public int saveSelf = 1;

    public boolean canSaveSelf() {
        return saveSelf == 1;
    }
}
