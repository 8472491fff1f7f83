/*
 * Tells the client how many seconds to wait before reconnecting after a restart.
 */
package qsbk.app.werewolf.model;

import com.fasterxml.jackson.annotation.JsonProperty;

// 服务器重启，尝试一段时间后重新连接
public class ServerRebootMessage extends BaseMessage {
	@JsonProperty("e")
	public int delayConnectInSeconds;
}
