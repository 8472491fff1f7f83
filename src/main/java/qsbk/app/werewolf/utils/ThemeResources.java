/*
 * Maps game themes to substitute resources and strings, so the same UI code can show
 * theme-specific tips, header images and help pages. A static block builds one map per theme key,
 * and setTheme copies the chosen one into mResMap. getRealResId then returns Integer replacements
 * and getRealStr returns String values, falling back to the original id or to an empty string. The
 * role helpers pick a base drawable or text for a role string and pass it through the same lookup,
 * so a theme can override it.
 */
package qsbk.app.werewolf.utils;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import qsbk.app.werewolf.R;

public class ThemeResources {
    private static String mTheme;
    /**
     * Keyed by theme string, with "" as the default entry. Each value maps a resource id either to
     * a substitute id (Integer) or to a text value (String).
     */
    private static Map<String, Map<Integer, Object>> mThemeResMap = new HashMap<>();

    /**
     * The map of the active theme. It stays null until setTheme runs, and until then every lookup
     * returns its input unchanged.
     */
    private static Map<Integer, Object> mResMap;

    static {
        // Entries shared by every theme. Each per-theme map copies them first, then adds or
        // overrides its own.
        Map<Integer, Object> tmpMap = new HashMap<>();
        tmpMap.put(R.id.human_win, "human_win");
        tmpMap.put(R.id.werewolf_win, "werewolf_win");

        Map<Integer, Object> defaultMap = new HashMap<>();
        defaultMap.putAll(tmpMap);
        defaultMap.put(R.id.help_config, "https://static.game.example/html/teach_2.html");
        defaultMap.put(R.drawable.dialog_header_cover_happy, R.drawable.dialog_header_cover_ranking);
        mThemeResMap.put("", defaultMap);

        Map<Integer, Object> NMap = new HashMap<>();
        NMap.putAll(tmpMap);
        NMap.put(R.id.help_config, "https://static.game.example/html/teach_1.html");
        mThemeResMap.put("N", NMap);

        Map<Integer, Object> SMap = new HashMap<>();
        SMap.putAll(tmpMap);
        SMap.put(R.string.wolf_kill_tips, R.string.wolf_kill_one_tips);
        SMap.put(R.drawable.dialog_header_cover_happy, R.drawable.dialog_header_cover_standard);
        SMap.put(R.id.help_config, "https://static.game.example/html/teach_3.html");
        mThemeResMap.put("S", SMap);

        Map<Integer, Object> RMap = new HashMap<>();
        RMap.putAll(tmpMap);
        RMap.put(R.string.wolf_kill_tips, R.string.wolf_kill_one_tips);
        RMap.put(R.id.help_config, "https://static.game.example/html/teach_4.html");
        RMap.put(R.drawable.dialog_header_cover_happy, R.drawable.dialog_header_cover_ranking);
        mThemeResMap.put("R", RMap);
    }

    public static void setTheme(String theme) {
        mTheme = theme;

        // A theme with no map, including null, selects the default map. mTheme still keeps the
        // value passed in, so isDefaultTheme and the area checks see the raw theme.
        if (mThemeResMap.containsKey(mTheme)) {
            mResMap = mThemeResMap.get(mTheme);
        } else {
            mResMap = mThemeResMap.get("");
        }
    }

    public static int getRealResId(int resId) {
        // For example, under theme "S", R.string.wolf_kill_tips becomes
        // R.string.wolf_kill_one_tips. An id that is absent, or mapped to a String such as
        // R.id.human_win, comes back unchanged.
        if (mResMap == null || !mResMap.containsKey(resId)) {
            return resId;
        }

        Object obj = mResMap.get(resId);
        if (obj == null || !(obj instanceof Integer)) {
            return resId;
        }

        return (Integer) obj;
    }

    public static String getRealResStr(int resId) {
        return qsbk.app.core.utils.CoreUtils.getInstance().getAppContext().getString(getRealResId(resId));
    }

    public static String getRealResStr(int resId, int i) {
        return qsbk.app.core.utils.CoreUtils.getInstance().getAppContext().getString(getRealResId(resId), i);
    }

    public static String getRealResStr(int resId, String s) {
        return qsbk.app.core.utils.CoreUtils.getInstance().getAppContext().getString(getRealResId(resId), s);
    }

    public static String getRealStr(int resId) {
        // Only String entries count. For R.id.human_win this returns "human_win", and an Integer
        // substitute or a missing key gives "".
        if (mResMap == null || !mResMap.containsKey(resId)) {
            return "";
        }

        Object obj = mResMap.get(resId);
        if (obj == null || !(obj instanceof String)) {
            return "";
        }

        return (String) obj;
    }

    public static boolean isStandardTheme() {
        return GameUtils.isStandardArea(mTheme);
    }

    public static boolean isHappyTheme() {
        return GameUtils.isHappyArea(mTheme);
    }

    public static boolean isRankingTheme() {
        return GameUtils.isRankingArea(mTheme);
    }

    public static boolean isDefaultTheme() {
        return TextUtils.isEmpty(mTheme);
    }

    public static int getRealDay(String dayStr) {
        // A two-character string gives day 1. Otherwise the first and last characters are stripped
        // and the rest is parsed, so "x12y" gives 12. A string shorter than two characters makes
        // substring throw, and non-digit inner text makes parsing throw.
        return Integer.valueOf(dayStr.length() == 2 ? "1" : dayStr.substring(1, dayStr.length() - 1));
    }

    public static int getRoleResId(String role) {
        int ret = 0;
        // The checks run in order and the first match wins. A role that matches none keeps 0,
        // which getRealResId returns unchanged.
        if (GameUtils.isWolf(role)) {
            ret = R.drawable.room_wolf;
        } else if (GameUtils.isWolfKing(role)) {
            ret = R.drawable.room_wolf_king;
        } else if (GameUtils.isWolfBigBrother(role)) {
            ret = R.drawable.room_wolf_big_brother;
        } else if (GameUtils.isWolfYoungerBrother(role)) {
            ret = R.drawable.room_wolf_younger_brother;
        } else if (GameUtils.isWolfChecked(role)) {
            ret = R.drawable.room_wolf_checked;
        } else if (GameUtils.isSeer(role)) {
            ret = R.drawable.room_seer;
        } else if (GameUtils.isDoctor(role)) {
            ret = R.drawable.room_doctor;
        } else if (GameUtils.isHunter(role)) {
            ret = R.drawable.room_hunter;
        } else if (GameUtils.isVillager(role)) {
            ret = R.drawable.room_villager;
        } else if (GameUtils.isGuard(role)) {
            ret = R.drawable.room_guard;
        } else if (GameUtils.isIdiot(role)) {
            ret = R.drawable.room_idiot;
        } else if (GameUtils.isHuman(role)) {
            ret = R.drawable.room_human;
        } else if (GameUtils.isBlackMarketeer(role)) {
            ret = R.drawable.room_black_marketeer;
        }

        return getRealResId(ret);
    }

    public static int getRoleDescResId(String role) {
        int resId;
        if (GameUtils.isWolf(role)) {
            resId = R.drawable.room_window_wolf;
        } else if (GameUtils.isWolfKing(role)) {
            resId = R.drawable.room_window_wolf_king;
        } else if (GameUtils.isWolfBigBrother(role)) {
            resId = R.drawable.room_window_wolf_big_brother;
        } else if (GameUtils.isWolfYoungerBrother(role)) {
            resId = R.drawable.room_window_wolf_younger_brother;
        } else if (GameUtils.isDoctor(role)) {
            resId = R.drawable.room_window_doctor;
        } else if (GameUtils.isSeer(role)) {
            resId = R.drawable.room_window_seer;
        } else if (GameUtils.isHunter(role)) {
            resId = R.drawable.room_window_hunter;
        } else if (GameUtils.isGuard(role)) {
            resId = R.drawable.room_window_guard;
        } else if (GameUtils.isIdiot(role)) {
            resId = R.drawable.room_window_idiot;
        } else if (GameUtils.isBlackMarketeer(role)) {
            resId = R.drawable.room_window_black_marketeer;
        } else {
            // Any role not matched above, villagers included, gets the villager window image.
            resId = R.drawable.room_window_villager;
        }

        return getRealResId(resId);
    }

    public static String getRoleDesc(String role) {
        // Starts as the villager text, so an unmatched role still gets a description.
        int messageResId = R.string.role_desc_villager;
        if (GameUtils.isSeer(role)) {
            messageResId = R.string.role_desc_seer;
        } else if (GameUtils.isDoctor(role)) {
            messageResId = R.string.role_desc_doctor;
        } else if (GameUtils.isHunter(role)) {
            messageResId = R.string.role_desc_hunter;
        } else if (GameUtils.isWolf(role)) {
            messageResId = R.string.role_desc_wolf;
        } else if (GameUtils.isWolfKing(role)) {
            messageResId = R.string.role_desc_wolf_king;
        } else if (GameUtils.isWolfBigBrother(role)) {
            messageResId = R.string.role_desc_wolf_big_brother;
        } else if (GameUtils.isWolfYoungerBrother(role)) {
            messageResId = R.string.role_desc_wolf_younger_brother;
        } else if (GameUtils.isVillager(role)) {
            messageResId = R.string.role_desc_villager;
        } else if (GameUtils.isGuard(role)) {
            messageResId = R.string.role_desc_guard;
        } else if (GameUtils.isIdiot(role)) {
            messageResId = R.string.role_desc_idiot;
        } else if (GameUtils.isBlackMarketeer(role)) {
            messageResId = R.string.role_desc_black_marketeer;
        }

        // Goes through the theme lookup, so a theme map can swap the description resource before
        // it is read.
        return ThemeResources.getRealResStr(messageResId);
    }

    public static String getTheme() {
        return mTheme;
    }
}
