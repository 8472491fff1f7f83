/*
 * Client vote message of type 85 that also carries a gift string, sent under the JSON key "g".
 */
package qsbk.app.werewolf.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 黑商投票
 */
class BlackMarketeerVoteMsg extends VoteMsg {

    /**
     * 礼物（类型）
     */
    @JsonProperty("g")
    public String gift;

    public BlackMarketeerVoteMsg(int voteTo, String gift) {
        super(85, voteTo);
        this.gift = gift;
    }

}
