package qsbk.app.werewolf.model;

/**
 * 心跳
 */
public class HeartBeatMsg extends BaseMessage {

    public HeartBeatMsg() {
    }

    public HeartBeatMsg(int type) {
        super(type);
    }

    public static BaseMessage create() {
        return new HeartBeatMsg(3);
    }

    /**
     * Type 1003 instead of 3; the two heartbeats differ only in type code.
     */
    public static BaseMessage createLogical() {
        return new HeartBeatMsg(1003);
    }
}
