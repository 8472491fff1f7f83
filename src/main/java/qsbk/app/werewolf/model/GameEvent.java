/*
 * Decodes one game event from single-letter JSON keys and renders it as one readable line.
 * getContent picks a branch by the event's role and reads the fields that role uses. It wraps each
 * seat number as "[N号emoji]" through getPlayerEmojj, which takes the emoji from the role that the
 * passed number-to-Player table gives that seat. Several fields serve more than one role, so which
 * one matters depends on the branch taken.
 */
package qsbk.app.werewolf.model;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

import qsbk.app.werewolf.R;
import qsbk.app.werewolf.utils.ThemeResources;
import qsbk.app.werewolf.utils.AppUtils;
import qsbk.app.werewolf.utils.GameUtils;

/**
 * 游戏事件(单个事件类型的组合)
 */
public class GameEvent {
    /**
     * 来源玩家号码
     */
    @JsonProperty("f")
    public int from;

    /**
     * 目标玩家号码
     */
    @JsonProperty("t")
    public int to;

    /**
     * 事件角色
     */
    @JsonProperty("i")
    public String role;

    /**
     * 玩家号码
     */
    @JsonProperty("n")
    public int number;

    /**
     * 白天死亡玩家号码列表
     */
    @JsonProperty("l")
    public List<Integer> dayDeadList;

    /**
     * Seat number that the voters in by voted for; read only in the vote branch.
     */
    @JsonProperty("v")
    public int vote;

    /**
     * Target seat; read by both the wolf king and the hunter branches.
     */
    @JsonProperty("s")
    public int hunterKill;

    /**
     * Seat the wolves killed; shown only when suicide is 0.
     */
    @JsonProperty("k")
    public int wolfKill;

    /**
     * Zero means no self-destruct; any other value is the seat that self-destructed and switches
     * the wolf branch to the suicide text.
     */
    @JsonProperty("e")
    public int suicide;

    /**
     * 医生毒杀
     */
    @JsonProperty("p")
    public int doctorKill;

    /**
     * 救
     */
    @JsonProperty("c")
    public int doctorSave;

    /**
     * 投票者列表
     */
    @JsonProperty("b")
    public List<Integer> by;

    /**
     * 黑市商人礼物
     */
    @JsonProperty("g")
    public String gift;

    /**
     * 守卫守护的目标
     */
    @JsonProperty("d")
    public int guardProtect;

    /**
     * Checks run in order and the first matching role wins; an empty role, or one matching no
     * branch, yields "". table may be null, in which case every seat prints without a role emoji.
     */
    @JsonIgnore
    public String getContent(Map<Integer, Player> table) {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(role)) {
            if (GameUtils.isWolf(role)) {
                if (suicide == 0) {
                    // The voters in by are formatted together with the wolf emoji, followed by the
                    // kill text and the target seat.
                    builder.append(AppUtils.formatPlayers(by, getPlayerRoleEmojj(role)))
                            .append(" ").append(ThemeResources.getRealResStr(R.string.wolf_kill)).append(" ")
                            .append(getPlayerEmojj(table, wolfKill));
                } else {
                    builder.append(ThemeResources.getRealResStr(R.string.wolf_suicide, getPlayerEmojj(table, suicide)));
                }
            } else if (GameUtils.isWolfKing(role)) {
                // The wolf king reuses hunterKill and the hunter_kill string, so its text reads
                // like the hunter's.
                builder.append(getPlayerEmojj(table, from)).append(" ")
                        .append(ThemeResources.getRealResStr(R.string.hunter_kill)).append(" ")
                        .append(getPlayerEmojj(table, hunterKill));
            } else if (GameUtils.isWolfYoungerBrother(role)) {
                builder.append(getPlayerEmojj(table, from)).append(" 怒杀 ").append(getPlayerEmojj(table, to));
            } else if (GameUtils.isDoctor(role)) {
                builder.append(getPlayerEmojj(table, from));
                // A kill wins over a save. If both are 0, the save text is shown with seat 0,
                // rendered as "[0号]".
                if (doctorKill > 0) {
                    builder.append(" ").append(ThemeResources.getRealResStr(R.string.doctor_kill))
                            .append(" ").append(getPlayerEmojj(table, doctorKill));
                } else {
                    builder.append(" ").append(ThemeResources.getRealResStr(R.string.doctor_save_confirm))
                            .append(" ")
                            .append(getPlayerEmojj(table, doctorSave));
                }
            } else if (GameUtils.isSeer(role)) {
                // The checked seat is read from doctorSave (key "c"), not from to.
                builder.append(getPlayerEmojj(table, from)).append(" 查验 ")
                        .append(getPlayerEmojj(table, doctorSave));
            } else if (GameUtils.isHunter(role)) {
                builder.append(getPlayerEmojj(table, from)).append(" ")
                        .append(ThemeResources.getRealResStr(R.string.hunter_kill)).append(" ")
                        .append(getPlayerEmojj(table, hunterKill));
            } else if (GameUtils.isVote(role)) {
                builder.append(AppUtils.formatPlayers(by))
                        .append(" 投给 ").append(getPlayerEmojj(table, vote));
            } else if (GameUtils.isGuard(role)) {
                builder.append(getPlayerEmojj(table, from)).append(" 守护 ")
                        .append(getPlayerEmojj(table, guardProtect));
            } else if (GameUtils.isPolice(role)) {
                // from == 0 marks the election result; a non-zero from is the sheriff handling the
                // badge.
                if (from == 0) {
                    if (to == 0) {
                        // 流警
                        builder.append(ThemeResources.getRealResStr(R.string.no_sheriff));
                    } else if (by == null || by.isEmpty()) {
                        // 无投票者
                        builder.append(ThemeResources.getRealResStr(R.string.run_for_sheriff_result_4, getPlayerEmojj(table, to)));
                    } else {
                        // 投票选出警长
                        builder.append(AppUtils.formatPlayers(by)).append(" 投给 ")
                                .append(getPlayerEmojj(table, to));
                        // The builder ends with "]" from getPlayerEmojj, so the police emoji goes
                        // inside the last bracket. For example, "[3号🔮]" becomes "[3号🔮👮]".
                        builder.insert(builder.length() - 1, getPlayerRoleEmojj(role));
                    }
                } else {
                    // to == 0 means the badge is torn up; otherwise it is passed to seat to, and
                    // 269 marks that seat the same way as 257.
                    if (to == 0) {
                        //　撕警徽
                        builder.append(getPlayerEmojj(table, from)).append(" ")
                                .append(ThemeResources.getRealResStr(R.string.sheriff_tear_up_badge));
                    } else {
                        builder.append(getPlayerEmojj(table, from)).append(" ")
                                .append(ThemeResources.getRealResStr(R.string.sheriff_handle_badge_to))
                                .append(" ")
                                .append(getPlayerEmojj(table, to));
                        builder.insert(builder.length() - 1, getPlayerRoleEmojj(role));
                    }
                }
            } else if (GameUtils.isIdiot(role)) {
                // The idiot branch uses number rather than from or to, and names the role through
                // GameUtils.getRoleName.
                builder.append(getPlayerEmojj(table, number)).append("是").append(GameUtils.getRoleName(role));
            } else if (GameUtils.isBlackMarketeer(role)) {
                builder.append(getPlayerEmojj(table, from)).append(" 将");
                // The gift string is tested with the same role checks. Any gift other than seer,
                // doctor or hunter falls back to "礼物". No space is added between " 将" and the gift
                // name.
                if (GameUtils.isSeer(gift)) {
                    builder.append(ThemeResources.getRealResStr(R.string.black_marketeer_gift_name_seer_check));
                } else if (GameUtils.isDoctor(gift)) {
                    builder.append(ThemeResources.getRealResStr(R.string.black_marketeer_gift_name_doctor_kill));
                } else if (GameUtils.isHunter(gift)) {
                    builder.append(ThemeResources.getRealResStr(R.string.black_marketeer_gift_name_hunter_kill));
                } else {
                    builder.append("礼物");
                }
                builder.append("送给 ").append(getPlayerEmojj(table, to));
            }
        }
        return builder.toString();
    }

    @JsonIgnore
    private String getPlayerEmojj(Map<Integer, Player> table, int position) {
        // For example, seat 5 held by a seer gives "[5号🔮]", and a seat missing from the table
        // gives "[5号]".
        return getPlayer(position, getPlayerRoleEmojj(getPlayerRole(table, position)));
    }

    @JsonIgnore
    private String getPlayerRole(Map<Integer, Player> table, int position) {
        // Returns "" when table is null or has no player at that seat; getPlayerRoleEmojj turns ""
        // into no emoji.
        if (table != null) {
            Player player = table.get(position);
            if (player != null) {
                return player.role;
            }
        }
        return "";
    }

    @JsonIgnore
    private String getPlayerRoleEmojj(String role) {
        // The first matching role check wins; an empty or unrecognised role gives "".
        String emojj = "";
        if (!TextUtils.isEmpty(role)) {
            if (GameUtils.isWolf(role)) {
                emojj = "🐺";
            } else if (GameUtils.isWolfKing(role)) {
                emojj = "🐺👑";
            } else if (GameUtils.isWolfBigBrother(role)) {
                emojj = "🐺👨";
            } else if (GameUtils.isWolfYoungerBrother(role)) {
                emojj = "🐺👦";
            } else if (GameUtils.isDoctor(role)) {
                emojj = "💊";
            } else if (GameUtils.isSeer(role)) {
                emojj = "🔮";
            } else if (GameUtils.isHunter(role)) {
                emojj = "🔫";
            } else if (GameUtils.isVillager(role)) {
                emojj = "😕";
            } else if (GameUtils.isGuard(role)) {
                emojj = "🛡";
            } else if (GameUtils.isPolice(role)) {
                emojj = "👮";
            } else if (GameUtils.isIdiot(role)) {
                emojj = "🤤";
            } else if (GameUtils.isBlackMarketeer(role)) {
                emojj = "🎁";
            }
        }
        return emojj;
    }

    @JsonIgnore
    private String getPlayer(int position) {
        // Bracketed seat with no role marker; for example, 7 gives "[7号]".
        return getPlayer(position, "");
    }

    @JsonIgnore
    private String getPlayer(int position, String role) {
        // %1$s is the seat number and %2$s the role marker, which may be "".
        return String.format("[%1$s号%2$s]", position, role);
    }
}
