/*
 * Root of the message types: a serializable object whose integer type is written to JSON as "t".
 * Subclasses set it through the constructor or a create factory.
 */
package qsbk.app.werewolf.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class BaseMessage implements Serializable {

    @JsonProperty("t")
    public int type;

    public BaseMessage() {
    }

    public BaseMessage(int type) {
        this.type = type;
    }

    public static BaseMessage create(int type) {
        return new BaseMessage(type);
    }
}
