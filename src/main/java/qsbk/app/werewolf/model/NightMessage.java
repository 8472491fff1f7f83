/*
 * Night-start countdown whose day feeds Message's 第%s夜 text; showTime is JsonIgnore, so it stays
 * local.
 */
package qsbk.app.werewolf.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public class NightMessage extends CountDownMessage {
	@JsonProperty("d")
	public int day;//第几日/夜
	
	@JsonIgnore
	public long showTime;
}
