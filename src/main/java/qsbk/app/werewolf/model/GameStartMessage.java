/*
 * Holds one integer per role, each mapped to a single uppercase JSON key. It is also embedded in
 * ImageRecoveryMessage under "h".
 */
package qsbk.app.werewolf.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * 游戏开始消息
 */
public class GameStartMessage extends Message implements Serializable {

    @JsonProperty("W")
    public int werewolf;

    @JsonProperty("V")
    public int villiage;

    @JsonProperty("S")
    public int seer;

    @JsonProperty("D")
    public int doctor;

    @JsonProperty("H")
    public int hunter;

    @JsonProperty("G")
    public int guard;
}
