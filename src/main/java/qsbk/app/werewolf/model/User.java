/*
 * Serializable player record read from single-letter JSON keys. convert() turns it into a Player
 * that holds a new GameUser with the name, avatar and uid.
 */
package qsbk.app.werewolf.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class User implements Serializable {
    @JsonProperty("i")
    public long uid;

    @JsonProperty("e")
    public String name;

    @JsonProperty("a")
    public String avatar;

    @JsonProperty("r")
    public String role;

    @JsonProperty("n")
    public int number;

    /**
     * Holds a state code: 1 means dead and 2 means offline, so isDead and isOffline never both
     * hold. Any other value means neither.
     */
    @JsonProperty("d")
    public int dead;

    @JsonProperty("y")
    public int is_you;

    @JsonProperty("p")
    public String pull;

    @JsonIgnore
    public boolean isDead() {
        return dead == 1;
    }

    @JsonIgnore
    public boolean isOffline() {
        return dead == 2;
    }

    /**
     * Builds a new Player on each call; isYou is true only when is_you is 1.
     */
    public Player convert() {
        Player player = new Player();
        player.number = number;
        player.role = role;
        player.isYou = is_you == 1;
        player.dead = isDead();
        player.offline = isOffline();
        GameUser user = new GameUser();
        user.avatar = avatar;
        user.name = name;
        user.uid = uid;

        player.user = user;
        return player;
    }
}
