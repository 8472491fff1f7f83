/*
 * Outgoing signal with type 15 and no payload, sent when a speaker finishes.
 */
package qsbk.app.werewolf.model;

public class SpeakDoneMsg extends BaseMessage {
    public SpeakDoneMsg() {
        super(15);
    }

    public static BaseMessage create() {
        return new SpeakDoneMsg();
    }
}
