/*
 * Serializable pair of avatar and pull strings, read from JSON keys "a" and "p".
 */
package qsbk.app.werewolf.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class Template implements Serializable {
    @JsonProperty("a")
    public String avatar;

    @JsonProperty("p")
    public String pull;
}
