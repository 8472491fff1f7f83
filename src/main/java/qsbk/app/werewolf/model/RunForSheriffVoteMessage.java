/*
 * Adds the voting seats and the withdrawn seats; for type 57, Message.getContent names the
 * participants and appends quits only when the list is non-empty.
 */
package qsbk.app.werewolf.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class RunForSheriffVoteMessage extends RunForSheriffResultMessage{
	@JsonProperty("v")
	public List<Integer> votes; // 投票号码集合
	@JsonProperty("q")
	public List<Integer> quits; // 退水名单
	
}
