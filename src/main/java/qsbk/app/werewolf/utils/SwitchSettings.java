/*
 * Reads and writes three on/off user preferences through PreferenceUtils: background music, game
 * music and invites. Each one defaults to on when it has never been set.
 */
package qsbk.app.werewolf.utils;

public class SwitchSettings {
    /**
     * These strings are the stored preference keys. Changing one leaves earlier saved values
     * unread, and its getter falls back to true.
     */
    public static final String SWITCH_BG_MUSIC = "switch_bg_music";
    public static final String SWITCH_GAME_MUSIC = "switch_game_music";
    public static final String SWITCH_INVITE = "switch_invite";

    public static boolean getSwitchBgMusic() {
        return qsbk.app.core.utils.PreferenceUtils.instance().getBoolean(SWITCH_BG_MUSIC, true);
    }

    public static void setSwitchBgMusic(boolean on) {
        qsbk.app.core.utils.PreferenceUtils.instance().putBoolean(SWITCH_BG_MUSIC, on);
    }

    public static boolean getSwitchGameMusic() {
        return qsbk.app.core.utils.PreferenceUtils.instance().getBoolean(SWITCH_GAME_MUSIC, true);
    }

    public static void setSwitchGameMusic(boolean on) {
        qsbk.app.core.utils.PreferenceUtils.instance().putBoolean(SWITCH_GAME_MUSIC, on);
    }

    public static boolean getSwitchInvite() {
        return qsbk.app.core.utils.PreferenceUtils.instance().getBoolean(SWITCH_INVITE, true);
    }

    public static void setSwitchInvite(boolean on) {
        qsbk.app.core.utils.PreferenceUtils.instance().putBoolean(SWITCH_INVITE, on);
    }
}
