/*
 * Carries a fetched list of Phase entries under key r.
 */
package qsbk.app.werewolf.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

// 拉取
public class ReviewMessage extends BaseMessage {
    @JsonProperty("r")
    public List<Phase> list;

}
