/*
 * Countdown asking the sheriff to choose a speaking direction. It holds the seat number for each
 * side and turns each into themed text.
 */
package qsbk.app.werewolf.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import qsbk.app.werewolf.R;
import qsbk.app.werewolf.utils.ThemeResources;

/**
 * 警长选择发言顺序
 */
public class SheriffDecideSpeakingOrderMessage extends CountDownMessage {
    @JsonProperty("l")
    public int left;
    @JsonProperty("r")
    public int right;


    /**
     * Seat left is inserted into the theme's left-order string; getOrderRight does the same with
     * right.
     */
    @JsonIgnore
    public String getOrderLeft() {
        return ThemeResources.getRealResStr(R.string.sheriff_decide_speaking_order_left, left);
    }

    @JsonIgnore
    public String getOrderRight() {
        return ThemeResources.getRealResStr(R.string.sheriff_decide_speaking_order_right, right);
    }
}
