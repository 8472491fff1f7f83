/*
 * Message carrying the watcher count, read from JSON key "n".
 */
package qsbk.app.werewolf.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 观众数消息
 */
public class WatcherCountMessage extends BaseMessage {
    @JsonProperty("n")
    public int count;
}
