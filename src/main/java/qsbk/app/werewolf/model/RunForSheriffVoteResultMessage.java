/*
 * Sheriff-election vote result. It adds a reason code to the inherited vote result and turns that
 * code into text. For type 59, Message.getContent appends this text after the vote tally.
 */
package qsbk.app.werewolf.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import qsbk.app.werewolf.R;
import qsbk.app.werewolf.utils.AppUtils;
import qsbk.app.werewolf.utils.ThemeResources;

public class RunForSheriffVoteResultMessage extends VoteResultMessage {
	/**
	 * Stays 0 when f is absent from the JSON, which reads as nobody running.
	 */
	@JsonProperty("f")
	public int noSheriffReason; // no选警长: 0: 无人上警, 1: 全部上警, 2: 第一轮平票不选警长, 3: 正常, 4: 第二轮仍平票
	
	@JsonIgnore
	public boolean isNobodyRunFor() {
		return noSheriffReason == 0;
	}

	@JsonIgnore
	public boolean isAllRunFor() {
		return noSheriffReason == 1;
	}

	@JsonIgnore
	public boolean isRunForFirstDraw() {
		return noSheriffReason == 2;
	}

	@JsonIgnore
	public boolean isRunForResult() {
		return noSheriffReason == 3;
	}

	@JsonIgnore
	public boolean isRunForSecondDraw() {
		return noSheriffReason == 4;
	}

	/**
	 * Maps codes 0 to 4 onto theme strings in order. Only code 2 uses the tied seats in result,
	 * and only code 3 uses number as the elected sheriff. Any other code returns null.
	 */
	@JsonIgnore
	public String getResult() {
		String str = null;
		if (isNobodyRunFor()) {
			// 无人上警
			str = ThemeResources.getRealResStr(R.string.run_for_sheriff_result_1);
		} else if (isAllRunFor()) {
			// 全部上警
			str = ThemeResources.getRealResStr(R.string.run_for_sheriff_result_2);
		} else if (isRunForFirstDraw()) {
			// 第一轮平票
			str = ThemeResources.getRealResStr(R.string.run_for_sheriff_result_3, AppUtils.formatPlayers(result));
		} else if (isRunForResult()) {
			// 选出警长
			str = ThemeResources.getRealResStr(R.string.run_for_sheriff_result_4, getPlayerName(number));
		} else if (isRunForSecondDraw()) {
			// 第二轮仍平票
			str = ThemeResources.getRealResStr(R.string.run_for_sheriff_result_5);
		}
		return str;
	}
}
