package qsbk.app.werewolf.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

/**
 * 投票结果消息
 */
public class VoteResultMessage extends CountDownMessage {
    /**
     * 投票详情
     */
    @JsonProperty("v")
    public Map<Integer, Integer> vote;

    /**
     * 投票结果
     */
    @JsonProperty("r")
    public List<Integer> result;
}
