/*
 * One bullet-comment entry with a body, a title and a display color.
 */
package qsbk.app.werewolf.model;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

// 单条弹幕
public class ReviewSingleMessage extends BaseMessage {
    @JsonProperty("m")
    public String msg; // 消息体
    @JsonProperty("k")
    public String title; // 消息标题
    @JsonProperty("c")
    public String color;

    /**
     * Prefixes # when the server sends a bare value, e.g. ff0000 becomes #ff0000. Null, empty and
     * already prefixed colors are returned unchanged.
     */
    @JsonIgnore
    public String getColor() {
        // 解决服务器传过来的颜色没有加 # 前缀的问题
        if (!TextUtils.isEmpty(color) && !color.startsWith("#")) {
            return "#" + color;
        }
        return color;
    }
}
