/*
 * Full private-room snapshot from the server, keyed by single letters: room version, template,
 * member list, versions list, room id, creator, size, group id and description.
 */
package qsbk.app.werewolf.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class PrivateRoomInfoMessage extends CountDownMessage {
    @JsonProperty("z")
    public String version;
    @JsonProperty("m")
    public Template template;
    @JsonProperty("u")
    public List<PrivateRoomUser> users;
    @JsonProperty("v")
    public List<String> versions;
    @JsonProperty("r")
    public int roomId;
    @JsonProperty("c")
    public PrivateRoomUser creator;
    @JsonProperty("s")
    public int size;
    @JsonProperty("h")
    public int groupId;
    @JsonProperty("d")
    public String desc;
}
