/*
 * Serializable player record with name "n", uid "i", avatar "a" and a death code "d" that the two
 * helpers read.
 */
package qsbk.app.werewolf.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class GameUser implements Serializable {

    @JsonProperty("n")
    public String name;

    @JsonProperty("i")
    public long uid;

    @JsonProperty("a")
    public String avatar;

    @JsonProperty("d")
    public int death;

    /**
     * death 1 reads as dead and 2 as offline; any other value makes both false, and neither helper
     * appears in JSON.
     */
    @JsonIgnore
    public boolean isDead() {
        return death == 1;
    }

    @JsonIgnore
    public boolean isOffline() {
        return death == 2;
    }
}
