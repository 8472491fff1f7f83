/*
 * Lists the seats running for sheriff; Message.getContent formats this list for type 67.
 */
package qsbk.app.werewolf.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class RunForSheriffResultMessage extends CountDownMessage{
	@JsonProperty("n")
	public List<Integer> participants; // 参选名单
}
