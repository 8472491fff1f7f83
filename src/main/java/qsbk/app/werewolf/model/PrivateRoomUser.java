/*
 * Private-room member record decoded from single-letter JSON keys; convert turns it into a Player
 * backed by a fresh GameUser.
 */
package qsbk.app.werewolf.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import qsbk.app.werewolf.utils.UserManager;

public class PrivateRoomUser implements Serializable {
    @JsonProperty("a")
    public String avatar;
    @JsonProperty("e")
    public String name;
    @JsonProperty("y")
    public int is_you;
    @JsonProperty("p")
    public int prepare;
    @JsonProperty("c")
    public int master;
    @JsonProperty("i")
    public long uid;


    /**
     * is_you is not read here; isYou comes from comparing uid with UserManager's current user id.
     * master and prepare count as true only when they equal exactly 1. The Player's number stays 0
     * and its role null.
     */
    public Player convert() {
        Player player = new Player();
        player.isYou = (uid == UserManager.getInstance().getUserId());
        player.master = (master == 1);
        player.prepare = (prepare == 1);
        GameUser user = new GameUser();
        user.avatar = avatar;
        user.name = name;
        user.uid = uid;
        player.user = user;
        return player;
    }
}
