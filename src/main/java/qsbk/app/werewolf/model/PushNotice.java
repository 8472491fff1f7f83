/*
 * Plain holder for a push notice: message, type, unread count, plus popup, title and redirect
 * extras.
 */
package qsbk.app.werewolf.model;

public class PushNotice {
    public String message;
    public String type;
    public int unread;
    public boolean extraPopup;
    public String extraTitle;
    public String extraRedirectType;
    public String extraRedirectId;
}
