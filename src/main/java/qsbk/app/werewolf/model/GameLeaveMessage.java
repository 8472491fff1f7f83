/*
 * Message with no extra fields; create returns one whose type is 41.
 */
package qsbk.app.werewolf.model;

public class GameLeaveMessage extends BaseMessage {
    public GameLeaveMessage(int type) {
        super(type);
    }

    public static BaseMessage create() {
        return new GameLeaveMessage(41);
    }
}
