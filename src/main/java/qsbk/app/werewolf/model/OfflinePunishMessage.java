/*
 * Countdown notice of a disconnect penalty: a penalty kind and the number of cups deducted.
 */
package qsbk.app.werewolf.model;

import com.fasterxml.jackson.annotation.JsonProperty;

// 通知： 掉线惩罚
public class OfflinePunishMessage extends CountDownMessage {
	@JsonProperty("k")
	public String punish_type; // 惩罚类型

	@JsonProperty("c")
	public int cups;// 减去奖杯
}
