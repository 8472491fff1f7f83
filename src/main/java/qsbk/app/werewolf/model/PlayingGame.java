/*
 * One joinable room: its id, player count, area and avatar urls.
 */
package qsbk.app.werewolf.model;

import java.util.List;

/**
 * 房间模型
 */
public class PlayingGame {
    //房间ID
    public int roomId;
    //房间人数
    public int number;
    //所属区
    public String area;
    //头像
    public List<String> avatars;

    /**
     * Equality and hash use roomId alone, so two entries for one room count as duplicates even if
     * number, area or avatars differ.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof PlayingGame) {
            PlayingGame other = (PlayingGame) o;
            return roomId == other.roomId;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return roomId;
    }
}
