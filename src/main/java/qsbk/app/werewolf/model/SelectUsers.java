/*
 * Serializable holder for a list of WUser entries.
 */
package qsbk.app.werewolf.model;

import java.io.Serializable;
import java.util.List;

public class SelectUsers implements Serializable {
    public List<WUser> users;
}
