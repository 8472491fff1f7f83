/*
 * Maps the short role and area codes used by the game to checks and display names. Role checks
 * ignore case and area checks do not, so v is a villager but n is not the happy area. A null code
 * fails every check and yields an empty name.
 */
package qsbk.app.werewolf.utils;

import android.text.TextUtils;

public class GameUtils {

	/**
	 * 1000 is the normal-closure status code defined for WebSocket close frames.
	 */
	public static final int SOCKET_CLOSE_NORMAL = 1000;
	
	public static final String SYSTEM_MESSAGE = "werewolf_admin";//系统消息id
	
	public static final long[] VIBRATE_PATTERN = new long[] { 100, 500 };
	
	public static boolean isVillager(String roleCode) {
		return "V".equalsIgnoreCase(roleCode);
	}
	
	public static boolean isHunter(String roleCode) {
		return "H".equalsIgnoreCase(roleCode);
	}
	
	public static boolean isDoctor(String roleCode) {
		return "D".equalsIgnoreCase(roleCode);
	}
	
	/**
	 * Covers the four wolf-side codes W, K, B and Y.
	 */
	public static boolean isWolfFamily(String roleCode) {
		return isWolf(roleCode) || isWolfKing(roleCode) || isWolfBigBrother(roleCode) || isWolfYoungerBrother(roleCode);
	}
	
	public static boolean isWolf(String roleCode) {
		return "W".equalsIgnoreCase(roleCode);
	}

	public static boolean isWolfKing(String roleCode) {
		return "K".equalsIgnoreCase(roleCode);
	}
	
	public static boolean isWolfBigBrother(String roleCode) {
		return "B".equalsIgnoreCase(roleCode);
	}
	
	public static boolean isWolfYoungerBrother(String roleCode) {
		return "Y".equalsIgnoreCase(roleCode);
	}
	
	/**
	 * Unlike the other role checks, this one and isHuman match whole words rather than a single
	 * letter.
	 */
	public static boolean isWolfChecked(String roleCode) {
		return "wolf_checked".equalsIgnoreCase(roleCode);
	}
	
	public static boolean isIdiot(String roleCode) {
		return "F".equalsIgnoreCase(roleCode);
	}
	
	public static boolean isSeer(String roleCode) {
		return "S".equalsIgnoreCase(roleCode);
	}
	
	public static boolean isGuard(String roleCode) {
		return "G".equalsIgnoreCase(roleCode);
	}
	
	public static boolean isHuman(String roleCode) {
		return "human".equalsIgnoreCase(roleCode);
	}
	
	public static boolean isPolice(String roleCode) {
		return "P".equalsIgnoreCase(roleCode);
	}
	
	public static boolean isBlackMarketeer(String roleCode) {
		return "M".equalsIgnoreCase(roleCode);
	}
	
	/**
	 * Matches the same code as isVillager, V.
	 */
	public static boolean isVote(String roleCode) {
		return "V".equalsIgnoreCase(roleCode);
	}
	
	/**
	 * Checks run in order and the first match wins. isVote and the word codes get no name of their
	 * own, and any unknown code returns an empty string.
	 */
	public static String getRoleName(String roleCode) {
		String roleName = "";
		if (isSeer(roleCode)) {
			roleName = "预言家";
		} else if (isDoctor(roleCode)) {
			roleName = "女巫";
		} else if (isHunter(roleCode)) {
			roleName = "猎人";
		} else if (isWolf(roleCode)) {
			roleName = "狼人";
		} else if (isWolfKing(roleCode)) {
				roleName = "狼王";
		} else if (isWolfBigBrother(roleCode)) {
				roleName = "狼兄";
		} else if (isWolfYoungerBrother(roleCode)) {
				roleName = "狼弟";
		} else if (isVillager(roleCode)) {
			roleName = "村民";
		} else if (isGuard(roleCode)) {
			roleName = "守卫";
		} else if (isIdiot(roleCode)) {
			roleName = "白痴";
		} else if (isBlackMarketeer(roleCode)) {
			roleName = "黑商";
		}
		
		return roleName;
	}

	/**
	 * Both N and H count as the happy area, which find in GameConfigManager maps to version a.
	 */
	public static boolean isHappyArea(String areaCode) {
		return TextUtils.equals("N", areaCode) || TextUtils.equals("H", areaCode);
	}
	
	public static boolean isRankingArea(String areaCode) {
		return TextUtils.equals("R", areaCode);
	}
	
	public static boolean isStandardArea(String areaCode) {
		return TextUtils.equals("S", areaCode);
	}

    public static boolean isPrivateArea(String areaCode) {
        return TextUtils.equals("C", areaCode);
    }
	
	/**
	 * Unknown codes, including lowercase ones, return an empty string. No code matches more than
	 * one branch, so the order of checks does not change the result.
	 */
	public static String getAreaName(String areaCode) {
		String areaName = "";
		if (isHappyArea(areaCode)) {
			areaName = "欢乐水区";
		} else if (isStandardArea(areaCode)) {
			areaName = "标准战区";
		} else if (isPrivateArea(areaCode)) {
			areaName = "私房";
		} else if (isRankingArea(areaCode)) {
			areaName = "排位赛";
		}
		return areaName;
	}
}
