/*
 * Snapshot of a game's state under short JSON keys. The boolean helpers read scene and status, and
 * none of them is serialized.
 */
package qsbk.app.werewolf.model;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class ImageRecoveryMessage extends BaseMessage {

    @JsonProperty("n")
    public String scene;

    @JsonProperty("r")
    public String status;

    @JsonProperty("d")
    public int day;

    @JsonProperty("g")
    public String area;

    @JsonProperty("m")
    public Template template;

    @JsonProperty("u")
    public List<User> users;

    @JsonProperty("j")
    public int sheriff;

    @JsonProperty("p")
    public String push;

    /**
     * Nested GameStartMessage whose own fields use uppercase keys.
     */
    @JsonProperty("h")
    public GameStartMessage start;

    @JsonProperty("e")
    public List<Integer> participants;

    /**
     * n, d and p are matched ignoring case, but isMatching needs a lowercase m exactly, so a scene
     * of "M" is not matching.
     */
    @JsonIgnore
    public boolean isNight() {
        return "n".equalsIgnoreCase(scene);
    }

    @JsonIgnore
    public boolean isDay() {
        return "d".equalsIgnoreCase(scene);
    }

    @JsonIgnore
    public boolean isSheriff() {
        return "p".equalsIgnoreCase(scene);
    }

    @JsonIgnore
    public boolean isMatching() {
        return "m".equals(scene);
    }

    /**
     * Running means status is null or empty; "w" or "h" in either case picks the winning side, and
     * any other value matches none of the three.
     */
    @JsonIgnore
    public boolean isGameRunning() {
        return TextUtils.isEmpty(status);
    }

    @JsonIgnore
    public boolean isWolfWin() {
        return "w".equalsIgnoreCase(status);
    }

    @JsonIgnore
    public boolean isHumanWin() {
        return "h".equalsIgnoreCase(status);
    }
}
