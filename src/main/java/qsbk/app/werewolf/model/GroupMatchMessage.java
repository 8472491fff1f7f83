package qsbk.app.werewolf.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class GroupMatchMessage extends BaseMessage {

    @JsonProperty("g")
    public String area;

    /**
     * Lets subclasses pick their own type; the area constructor always uses 1021.
     */
    public GroupMatchMessage(int type) {
        super(type);
    }

    public GroupMatchMessage(String area) {
        super(1021);
        this.area = area;
    }

    public static GroupMatchMessage create(String area) {
        return new GroupMatchMessage(area);
    }
}
