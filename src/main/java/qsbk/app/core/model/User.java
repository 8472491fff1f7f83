package qsbk.app.core.model;

import java.io.Serializable;

/**
 * A user as the server sends it. origin_id is the user's id in the app; two users are the same
 * when their id is.
 */
public class User implements Serializable {

    public long id;
    public String name;
    public String avatar;
    public int level;
    public String gender;
    public boolean is_follow;
    public boolean is_followed;
    public String origin;
    public long origin_id;
    public long platform_id;

    public long getOriginId() {
        return origin_id;
    }

    public String getOrigin() {
        return origin;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof User && ((User) o).id == id;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }
}
