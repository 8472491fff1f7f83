/*
 * Plain serializable ranking record for one user, with ints for win, cup, up, online, inroom and
 * rank.
 */
package qsbk.app.werewolf.model;

import java.io.Serializable;

public class RankInfo implements Serializable {
	public RankInfo() {
	}
    public long user_id;
	public String name;
	public String avatar;
	public int win;
	public int cup;
	public int up;
	public int online;
	public int inroom;
	public int rank;
}
