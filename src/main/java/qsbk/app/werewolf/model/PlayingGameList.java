/*
 * Wrapper whose room list is read from the JSON key "datas".
 */
package qsbk.app.werewolf.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * 房间列表
 */
public class PlayingGameList {
    @JsonProperty("datas")
    public List<PlayingGame> playingGames;
}
