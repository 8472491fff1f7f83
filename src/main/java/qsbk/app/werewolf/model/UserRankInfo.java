/*
 * Rank info mapped with Gson names: cups is read from "ranks" and open from "switch", while the
 * other fields keep their own names.
 */
package qsbk.app.werewolf.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class UserRankInfo implements Serializable {
    public String desc;
    public String msg;
    public String title;
    public long ts;
    @SerializedName("ranks")
    public List<Integer> cups;
    @SerializedName("switch")
    public int open;
}
