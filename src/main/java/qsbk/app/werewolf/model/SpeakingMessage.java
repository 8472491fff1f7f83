/*
 * Countdown message whose next field holds the seat that speaks next.
 */
package qsbk.app.werewolf.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SpeakingMessage extends CountDownMessage {
	@JsonProperty("f")
	public int next;//轮到几号玩家发言
}
