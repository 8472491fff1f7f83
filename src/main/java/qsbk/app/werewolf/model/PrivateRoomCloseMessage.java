/*
 * Room-closing countdown carrying the online count and a Player.
 */
package qsbk.app.werewolf.model;

public class PrivateRoomCloseMessage extends CountDownMessage {
	public int onlineCount;
	public Player player;
}
