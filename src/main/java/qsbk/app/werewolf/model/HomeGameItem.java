/*
 * Serializable feed entry mapped with Gson annotations rather than Jackson; equality and hashing
 * depend only on code.
 */
package qsbk.app.werewolf.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HomeGameItem implements Serializable {

    public int group;

    public String title;

    public String name;

    public String desc;

    public String content;

    public String code;

    public String reason;

    public String help;

    public int level; // 등급

    public int pos; // 아이템 위치

    /**
     * switch is a Java keyword, so that JSON key is mapped onto open; isOpen is true only for 1.
     */
    @SerializedName("switch")
    public int open;

    @SerializedName("pic")
    public String picUrl;

    @SerializedName("ver")
    public String version;

    public boolean isOpen() {
        return open == 1;
    }

    @Override public boolean equals(Object o) {
        // Items with equal codes are equal, two null codes included; hashCode returns 0 for null
        // so it stays consistent with equals.
        return (o instanceof HomeGameItem) && TextUtils.equals(code, ((HomeGameItem) o).code);
    }

    @Override public int hashCode() {
        return code == null ? 0 : code.hashCode();
    }
}
