/*
 * Serializable configuration holder with three Share entries, an integer explode value and a list
 * of HomeGameItem feed entries.
 */
package qsbk.app.werewolf.model;

import java.io.Serializable;
import java.util.List;

import qsbk.app.core.model.Share;

public class ConfigResponse implements Serializable {

    public Share personal_room;
    public Share rank_share;
    public Share share;

    public int explode;
    public List<HomeGameItem> feed_list;
}
