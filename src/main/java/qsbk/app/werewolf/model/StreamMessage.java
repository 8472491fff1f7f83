package qsbk.app.werewolf.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 直播链接消息
 */
public class StreamMessage extends BaseMessage {
    /**
     * 链接
     */
    @JsonProperty("l")
    public String url;
}
