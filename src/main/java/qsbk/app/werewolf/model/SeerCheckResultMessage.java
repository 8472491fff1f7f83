/*
 * Seer check outcome for type 16; Message.getContent chooses the wolf or the human string from
 * wolf.
 */
package qsbk.app.werewolf.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

// type=16
public class SeerCheckResultMessage extends CountDownMessage {
	@JsonProperty("b")
	public boolean wolf;
	
	@JsonIgnore
	public boolean isWolf() {
		return wolf;
	}

}
