/*
 * Message for a wolf's self-destruct; create() builds one with message type 31.
 */
package qsbk.app.werewolf.model;

/**
 * 狼人自爆消息
 */
public class SuicideMsg extends BaseMessage {
    public SuicideMsg(int type) {
        super(type);
    }

    public static BaseMessage create() {
        return new SuicideMsg(31);
    }
}
