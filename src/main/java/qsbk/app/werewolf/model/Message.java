/*
 * Turns a server message into the single line of Chinese text shown for it, and holds the seat
 * number field n that most message kinds reuse. getContent switches on the inherited type code and
 * casts this to the subclass for that code. It then reads that subclass's fields and builds the
 * text from AppUtils.formatPlayers, ThemeResources strings and getPlayerName. Vote tallies go
 * through getVoteMapContent first. Subclasses reach getContent through inheritance, and any type
 * code not listed in the switch yields null.
 */
package qsbk.app.werewolf.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import qsbk.app.werewolf.R;
import qsbk.app.werewolf.utils.AppUtils;
import qsbk.app.werewolf.utils.ThemeResources;

/**
 * 普通消息
 */
public class Message extends BaseMessage {
	/**
	 * Seat number, serialized under key n; what it means depends on type, such as the player who
	 * joined, spoke, left last words or became sheriff.
	 */
	@JsonProperty("n")
	public int number;

	public Message() {
	}

	public Message(int type) {
		this.type = type;
	}

	public Message(int type, int number) {
		this.type = type;
		this.number = number;
	}

	/**
	 * JsonIgnore keeps this derived text out of JSON in both directions. Each case casts this to
	 * the subclass for its type code, so a message whose class doesn't match its type throws
	 * ClassCastException.
	 */
	@JsonIgnore
	public String getContent() {
		String content = null;
		switch (type) {
		case 1:
			content = getPlayerName() + " 进入房间";
			break;
		case 2:
			content = getPlayerName() + " 退出房间";
			break;
		case 6:
			content = String.format("天黑请闭眼，第%s夜开始，大家出来活动吧", ((NightMessage) this).day);
			break;
		case 7:
		case 65:
			DayMessage dayMessage = (DayMessage) this;
			// A null or empty victim list reads as a peaceful night; otherwise the killed seats
			// fill the theme's deads string.
			if (dayMessage.killed == null || dayMessage.killed.size() == 0)
				content = "平安夜";
			else
				content = ThemeResources.getRealResStr(R.string.deads, AppUtils.formatPlayers(dayMessage.killed));
			// A skill kill is appended only when both the shooter in from and the target in number
			// are positive; e.g. from 4 and number 7 add ，[4号]发动技能带走[7号].
			if (dayMessage.number > 0 && dayMessage.from > 0)
				content += "，" + getPlayerName(dayMessage.from) + "发动技能带走" + getPlayerName(dayMessage.number);
			// speaking of 0 means no first speaker is announced.
			if (dayMessage.speaking > 0)
				content += "，本轮从" + getPlayerName(dayMessage.speaking) + "开始发言";
			break;

		case 69:
			content = ThemeResources.getRealResStr(R.string.wolf_suicide, getPlayerName(number));
			break;

		case 14:
			content = number + "号玩家发言";
			break;
		case 24:
			content = number + "号玩家留遗言";
			break;

		case 16:
			SeerCheckResultMessage seerCheckResultMessage = (SeerCheckResultMessage) this;
			if (seerCheckResultMessage.isWolf())
				content = ThemeResources.getRealResStr(R.string.seer_check_wolf);
			else
				content = ThemeResources.getRealResStr(R.string.seer_check_human);
			break;
		case 23:
		case 78:
			// The acting player's name comes from the VoteMessage's getFromName, and the target
			// from this message's number.
			VoteMessage voteMessage = (VoteMessage) this;
			content = voteMessage.getFromName() + "发动技能带走" + getPlayerName();
			break;

		case 27:
			VoteResultMessage voteResultMessage = (VoteResultMessage) this;
			StringBuilder builder = new StringBuilder();
			Map<Integer, Integer> map = voteResultMessage.vote;
			// When the result list or the vote map is missing, content stays null.
			if (voteResultMessage.result == null || map == null)
				break;
			builder.append(getVoteMapContent(map));
			// With an empty result list, only the tally text is returned, with no 结果 line.
			if (voteResultMessage.result == null || voteResultMessage.result.size() == 0)
				return builder.toString();
			// One seat in result means that player is executed; two or more mean a tie.
			if (voteResultMessage.result.size() == 1) {
				builder.append("结果: ").append(AppUtils.formatPlayers(voteResultMessage.result)).append("被投票处决");
			} else {
				builder.append("结果: ").append(AppUtils.formatPlayers(voteResultMessage.result)).append("平票");
			}
			content = builder.toString();
			break;

		case 57:
			RunForSheriffVoteMessage start = (RunForSheriffVoteMessage) this;
			content = AppUtils.formatPlayers(start.participants) + "竞选投票";
			if (start.quits != null && start.quits.size() > 0)
				content += "; " + AppUtils.formatPlayers(start.quits) + "退水";
			break;

		case 59:
			StringBuilder sb = new StringBuilder();
			RunForSheriffVoteResultMessage run = (RunForSheriffVoteResultMessage) this;
			// The tally and the 结果 prefix are added only when a vote map came with the message;
			// getResult's text is appended either way and may be null.
			if (run.vote != null) {
				sb.append(getVoteMapContent(run.vote));
				sb.append("结果: ");
			}
			sb.append(run.getResult());
			content = sb.toString();
			break;

		case 32:
			content = getPlayerName() + "中途退出房间，被系统判定为死亡";
			break;

		case 67:
			RunForSheriffResultMessage runForSheriffResultMessage = (RunForSheriffResultMessage) this;
			content = AppUtils.formatPlayers(runForSheriffResultMessage.participants) + ThemeResources.getRealResStr(R.string.run_for_sheriff);
			break;
		case 63:
			// number 0 means no successor, so the sheriff in from tore up the badge; otherwise
			// number is the new sheriff.
			if (number == 0) {
				content = getPlayerName(((VoteMessage) this).from) + ThemeResources.getRealResStr(R.string.sheriff_tear_up_badge);
			} else {
				content = getPlayerName(number) + ThemeResources.getRealResStr(R.string.new_sheriff);
			}
			break;
		case 1011:
			ForbiddenMessage forbiddenMessage = (ForbiddenMessage) this;
			content = forbiddenMessage.message;
			break;
		case 999:
			ErrorMessage errorMessage = (ErrorMessage) this;
			content = errorMessage.message;
			break;

		case 28:
			if (((GameOverMessage) this).isGoodGroupWin())
				content = "人类胜利";
			else
				content = "狼人胜利";
			break;

		case 30:
			GameStartMessage gameStartMessage = (GameStartMessage) this;
			StringBuilder roleCounts = new StringBuilder();
			// Wolf and villager counts are always listed; seer, doctor, hunter and guard appear
			// only when their count is above zero.
			roleCounts.append(ThemeResources.getRealResStr(R.string.game_start_wolf, gameStartMessage.werewolf));
			if (gameStartMessage.seer > 0)
				roleCounts.append(ThemeResources.getRealResStr(R.string.game_start_seer, gameStartMessage.seer));
			if (gameStartMessage.doctor > 0)
				roleCounts.append(ThemeResources.getRealResStr(R.string.game_start_doctor, gameStartMessage.doctor));
			if (gameStartMessage.hunter > 0)
				roleCounts.append(ThemeResources.getRealResStr(R.string.game_start_hunter, gameStartMessage.hunter));
			if (gameStartMessage.guard > 0)
				roleCounts.append(ThemeResources.getRealResStr(R.string.game_start_guard, gameStartMessage.guard));
			roleCounts.append(ThemeResources.getRealResStr(R.string.game_start_villager, gameStartMessage.villiage));
			content = roleCounts.toString();
			break;
		}
		return content;
	}

	/**
	 * vote-map格式化输出
	 * 
	 * @param map 投票者号码到被投者号码的映射, 0 表示弃票
	 * @return 格式化后的投票文本
	 */
	private String getVoteMapContent(Map<Integer, Integer> map) {
		StringBuilder builder = new StringBuilder();
		// Inverts voter→target into target→voters; e.g. {3→5, 4→5, 6→0, 7→2} becomes {5:[3,4],
		// 0:[6], 2:[7]}, with voter order following the map's iteration.
		Map<Integer, List<Integer>> voted = new HashMap<Integer, List<Integer>>();
		for (int from : map.keySet()) {
			int to = map.get(from);
			List<Integer> votes = voted.get(to);
			if (votes == null) {
				votes = new ArrayList<Integer>();
			}
			votes.add(from);
			voted.put(to, votes);
		}
		Set<Integer> tos = voted.keySet();
		List<Integer> keys = new ArrayList<Integer>();
		keys.addAll(tos);
		// Targets are sorted ascending so lines come out by seat; the example's keys become 0, 2,
		// 5. Keys come from a key set and so are distinct.
		Collections.sort(keys, new Comparator<Integer>() {
			public int compare(Integer o1, Integer o2) {
				return o1 > o2 ? 1 : (o1 == o2) ? 0 : -1;
			}
		});
		for (int i = 0; i < keys.size(); i++) {
			int key = keys.get(i);
			// Target 0 marks an abstention. It is skipped here and written last as 弃票, so the
			// example yields seat 7 voting for [2号], then seats 3 and 4 voting for [5号], then seat
			// 6 abstaining.
			if (key == 0)
				continue;
			List<Integer> votes = voted.get(key);
			if (votes != null)
				builder.append(AppUtils.formatPlayers(votes)).append("投给了").append(getPlayerName(key)).append("; ");
		}
		List<Integer> votes = voted.get(0);
		if (votes != null)
			builder.append(AppUtils.formatPlayers(votes)).append("弃票; ");
		return builder.toString();
	}

	/**
	 * Name of this message's own seat, number.
	 */
	@JsonIgnore
	public String getPlayerName() {
		return getPlayerName(number);
	}
	
	/**
	 * Formats a seat as [n号], e.g. 5 gives [5号]; no user name is looked up.
	 */
	@JsonIgnore
	public String getPlayerName(int number) {
		return "[" + number + "号]";
	}
}
