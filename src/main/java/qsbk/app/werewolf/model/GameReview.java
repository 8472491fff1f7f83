package qsbk.app.werewolf.model;

import java.util.List;

/*
 * 游戏回顾模型
 */
public class GameReview {
    public String game_type; // 游戏类型
    public int room_id; // 房间ID
    public int win; // 胜利方
    public int win_type; // 胜利类型
    /**
     * Reuses User, so its dead and is_you codes apply here too.
     */
    public List<User> users; // 玩家信息
    public List<ReviewSingleMessage> detail; // 游戏记录
    public int last_day; // 总共多少天
    public int last_police; // 最后警长
}
