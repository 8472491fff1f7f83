/*
 * Holds one seat's in-game state: seat number, role, flags the game updates, and the GameUser
 * behind it. Identity is the seat number alone. The user getters fall back to an empty string or 0
 * when no user is attached.
 */
package qsbk.app.werewolf.model;

import java.io.Serializable;

import qsbk.app.werewolf.utils.GameUtils;

/**
 * 用户对象
 * 
 */
public class Player implements Serializable {
	public int number;
	public String role;
	/**
	 * Defaults to true; isRunForSheriffVote reports its inverse.
	 */
	public boolean vote = true;
	public boolean dead;
	public boolean offline;
	public boolean isYou; // 是否是"你"
	public boolean sheriff; // 是否当了警长
	public boolean runForSheriff; // 是否竞选
	public boolean master;
	/**
	 * Starts as prepared; PrivateRoomUser.convert overwrites it from the server's flag.
	 */
	public boolean prepare=true;
	public boolean voiceSpeaking;
	public boolean noNeedHideRole; // 不需要隐藏身份, 白痴身份专用
	public GameUser user;

	public Player() {}
	public Player(int number, String role) {
		this.number = number;
		this.role = role;
	}

	public Player(boolean isYou, int number) {
		this.isYou = isYou;
		this.number = number;
	}
	public Player(boolean isYou, int number, String role) {
		this(number, role);
		this.isYou = isYou;
	}
	
	/**
	 * Equality and hashCode use only number, so two Players on the same seat match in sets and
	 * maps whatever user or role they hold.
	 */
	@Override
	public boolean equals(Object o) {
        if (this == o) {
			return true;
		}
        if (o == null || getClass() != o.getClass()) {
			return false;
		}

		Player player = (Player) o;

        return number == player.number;

    }

	@Override
	public int hashCode() {
		return number;
	}

	/**
	 * Counts as dead if flagged here or if the attached user reports death.
	 */
	public boolean isDead() {
		return dead || (user != null && user.isDead());
	}
	
	public boolean isOffline() {
        return offline;
    }

    public String getUserAvatar() {
		return user == null ? "" : user.avatar;
	}

	public String getUserName() {
		return user == null ? "" : user.name;
	}

	public long getUserId() {
		return user == null ? 0 : user.uid;
	}

	public boolean isSheriff() {
		return sheriff;
	}

    public boolean isRunForSheriff() {
        return runForSheriff;
    }
    
    public boolean isRunForSheriffVote() {
    	return !vote;
    }
    
    public void clearRunForSheriff() {
    	runForSheriff = false;
    }

    public void setRunForSheriff() {
        this.runForSheriff = true;
    }

	/**
	 * True only for an idiot role whose identity no longer needs hiding.
	 */
	public boolean isAlreadyShowedIdiotRole() {
		return GameUtils.isIdiot(role) && noNeedHideRole;
	}

	public boolean isMaster() {
		return master;
	}

	public boolean isPrepared() {
		return prepare ;
	}
}
