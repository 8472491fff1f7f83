/*
 * Outgoing sheriff choice of speaking direction, built with type 71 and the order code.
 */
package qsbk.app.werewolf.model;

import com.fasterxml.jackson.annotation.JsonProperty;

// 警长选择结果
public class SheriffDecideSpeakingOrderSetMessage extends BaseMessage {
    /**
     * Although private, the field is still written as o because of its JsonProperty annotation.
     */
    @JsonProperty("o")
    private int order;//order=0：警长选择发言顺序，order=1：警长选择向左/顺时针发言，order=2：警长选择向右/逆时针发言

    public SheriffDecideSpeakingOrderSetMessage(int order) {
        super(71);
        this.order = order;
    }

    public static BaseMessage create(int order) {
        return new SheriffDecideSpeakingOrderSetMessage(order);
    }
}
