/*
 * Outgoing match request carrying a user id, plus an area and a ping array when starting; the
 * factories use type 1001 to start and 1002 to cancel.
 */
package qsbk.app.werewolf.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class MatchMessage extends BaseMessage {

    @JsonProperty("i")
    public long userId;

    @JsonProperty("g")
    public String area;// 지역언어

    @JsonProperty("p")
    public int[] pingValue;  // 핑값

    /**
     * Used by the short factories, which leave area and pingValue null.
     */
    public MatchMessage(int type, long userId) {
        super(type);
        this.userId = userId;
    }

    // 开始匹配
    public MatchMessage(int type, long userId, String area, int[] ping) {
        super(type);
        this.userId = userId;
        this.area = area;
        this.pingValue = ping;
    }

    public static MatchMessage createStartMatch(long userId) {
        return new MatchMessage(1001, userId);
    }

    /**
     * Stores the ping array reference as passed, so later changes to the caller's array show up in
     * this message.
     */
    public static MatchMessage createStartMatch(long userId, String area, int[] ping) {
        return new MatchMessage(1001, userId, area, ping);
    }

    public static MatchMessage createCancelMatch(long userId) {
        return new MatchMessage(1002, userId);
    }

}
