/*
 * Carries several ReviewSingleMessage bullet comments at once under key m.
 */
package qsbk.app.werewolf.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

// 多条弹幕
public class ReviewMultiMessage extends BaseMessage {
    @JsonProperty("m")
    public List<ReviewSingleMessage> list;
}
