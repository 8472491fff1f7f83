/*
 * Adds an integer count, mapped to JSON key "e", on top of Message; create builds one with only
 * the type set.
 */
package qsbk.app.werewolf.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 所有倒计时的消息都继承这个类，如AssignRoleMessage,DayMessage等
 */
public class CountDownMessage extends Message {

    @JsonProperty("e")
    public int count;

    public CountDownMessage() {
    }

    public CountDownMessage(int type) {
        super(type);
    }

    public static CountDownMessage create(int type) {
        return new CountDownMessage(type);
    }
}
