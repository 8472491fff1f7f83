/*
 * Plain holder for one feed entry's picture, title, content and redirect strings.
 */
package qsbk.app.werewolf.model;

public class Feed {
    public String pic;
    public String title;
    public String content;
    public String redirect;
}
