/*
 * Countdown message holding a map from integer keys to integer values under "d"; the helpers below
 * read that map and are kept out of JSON.
 */
package qsbk.app.werewolf.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DoctorSaveMultiMessage extends CountDownMessage {

    @JsonProperty("d")
    public Map<Integer, Integer> dead;

    @JsonIgnore
    public List<Integer> getPlayerNumbers() {
        // Copies the keys into a new list and sorts it ascending; a null map gives an empty list,
        // and keys {5, 2} give [2, 5].
        List<Integer> result = new ArrayList<>();
        if (dead != null)
            result.addAll(dead.keySet());
        Collections.sort(result);
        return result;
    }

    @JsonIgnore
    public boolean isUnableSaveSelf(int playerNumber) {
        return dead.get(playerNumber) == 0;
    }
}
