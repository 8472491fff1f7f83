/*
 * Wraps a Feed with its new flag, time and type. Each getter returns the matching Feed field, or
 * null when feed is null, so callers need no null check on feed.
 */
package qsbk.app.werewolf.model;

/**
 * 资讯model
 */

public class FeedItem {

    public boolean isNew;
    public long time;
    public String type;
    public Feed feed;

    public String getRedirectUrl() {
        return (feed != null) ? feed.redirect : null;
    }

    public String getTitle() {
        return (feed != null) ? feed.title : null;
    }

    public String getContent() {
        return (feed != null) ? feed.content : null;
    }

    public String getPic() {
        return (feed != null) ? feed.pic : null;
    }
}
