/*
 * Serializable holder for two RankInfo lists, rank and last_rank, plus an avatar template string.
 */
package qsbk.app.werewolf.model;

import java.io.Serializable;
import java.util.List;

public class CompeteRankResponse implements Serializable {

    public List<RankInfo> rank;
    public List<RankInfo> last_rank;
    public String avatar_template;
}
