/*
 * Stats for one past game: role, experience, win value, seat number, type and end time.
 */
package qsbk.app.werewolf.model;

/**
 * 游戏历史战绩
 */

public class GameRecord {
    public long internal_id;
    public String role;
    public int exp;
    public int win;
    public int number;
    public String game_type;
    public long end_at;
}
