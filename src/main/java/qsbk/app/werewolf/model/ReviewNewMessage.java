/*
 * Carries newly added ReviewSingleMessage reviews under key r.
 */
package qsbk.app.werewolf.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

// 新增评价
public class ReviewNewMessage extends BaseMessage {
    @JsonProperty("r")
    public List<ReviewSingleMessage> list;

}
