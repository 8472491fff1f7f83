/*
 * Update info: version code and name, download url, intro, and a force flag.
 */
package qsbk.app.werewolf.model;

/**
 * 更新
 */

public class Upgrade {
    public int version_code;
    public String version_name;
    public String url;
    public int force;
    public String intro;

    public boolean isForce() {
        // Only 1 counts as forced; 0 or any other value does not.
        return force == 1;
    }
}
