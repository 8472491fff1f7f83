/*
 * Game user that extends the core User with experience, cup counts, win totals, room and online
 * fields.
 */
package qsbk.app.werewolf.model;

/**
 * 狼人杀用户
 */

public class WUser extends qsbk.app.core.model.User {
    public int exp;
    public int cup;
    public int last_cup;
    public int high_cup;
    public int total_win;
    public int w_win;
    public int h_win;
    public int inroom;
    public int up;
    public boolean online;
}
