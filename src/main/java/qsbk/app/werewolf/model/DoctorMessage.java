/*
 * Message fixed at type 10; create passes a save number to Message's two-argument constructor and
 * returns it typed as BaseMessage.
 */
package qsbk.app.werewolf.model;

public class DoctorMessage extends Message {

    public DoctorMessage() {
        super(10);
    }

    public DoctorMessage(int saveNumber) {
        super(10, saveNumber);
    }

    public static BaseMessage create(int saveNumber) {
        return new DoctorMessage(saveNumber);
    }
}
