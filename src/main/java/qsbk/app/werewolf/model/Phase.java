/*
 * One game phase read from short JSON keys: day number, type letter and its events. text is kept
 * out of JSON.
 */
package qsbk.app.werewolf.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * 游戏阶段
 */
public class Phase {
    /**
     * 当前天数
     */
    @JsonProperty("d")
    public int day;

    /**
     * n-夜晚，d-白天，p-警长竞选与移交
     */
    @JsonProperty("t")
    public String type;

    /**
     * 阶段事件
     */
    @JsonProperty("e")
    public List<GameEvent> events;

    @JsonIgnore
    public String text;

    /**
     * The literal is the receiver and case is ignored, so a null type makes all three checks false
     * instead of throwing.
     */
    @JsonIgnore
    public boolean isNight() {
        return "n".equalsIgnoreCase(type);
    }

    @JsonIgnore
    public boolean isDay() {
        return "d".equalsIgnoreCase(type);
    }

    @JsonIgnore
    public boolean isPoliceOperation() {
        return "p".equalsIgnoreCase(type);
    }
}
