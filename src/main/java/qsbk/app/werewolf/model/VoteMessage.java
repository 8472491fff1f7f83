/*
 * Countdown message that adds the voter's seat number from JSON key "f".
 */
package qsbk.app.werewolf.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 投票消息
 */
public class VoteMessage extends CountDownMessage {
    /**
     * 投票来源玩家编号
     */
    @JsonProperty("f")
    public int from;

    /**
     * Votes are equal only when they have the same exact class, the same number and the same from.
     */
    @JsonIgnore
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VoteMessage that = (VoteMessage) o;

        if (number != that.number) return false;
        return from == that.from;
    }

    @JsonIgnore
    @Override
    public int hashCode() {
        // Mixes the same two fields; for example, number 3 and from 5 give 31*3+5 = 98.
        int result = number;
        result = 31 * result + from;
        return result;
    }

    @JsonIgnore
    public String getFromName() {
        // Resolves the voter's name through the inherited getPlayerName.
        return getPlayerName(from);
    }
}
