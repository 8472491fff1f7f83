/*
 * Outgoing message of type 1012 carrying an area in the inherited "g" field and an int array of
 * ping values under "p".
 */
package qsbk.app.werewolf.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 组队匹配
 */
public class CreateGroupMatchMessage extends GroupMatchMessage {

    @JsonProperty("p")
    public int[] pingValue;

    public CreateGroupMatchMessage(String area, int[] pingValue) {
        super(1012);
        // area is inherited from GroupMatchMessage and assigned after the type-only super call;
        // pingValue keeps the caller's array reference, not a copy.
        this.area = area;
        this.pingValue = pingValue;
    }

    public static CreateGroupMatchMessage create(String area, int[] pingValue) {
        return new CreateGroupMatchMessage(area, pingValue);
    }
}
