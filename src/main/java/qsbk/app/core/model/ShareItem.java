package qsbk.app.core.model;

/**
 * One cell of the share grid; resultCode tells the channel (1 WeChat, 2 Moments, 3 Weibo, 4 QQ,
 * 5 Qzone, 6 copy link, 9 more).
 */
public class ShareItem {

    public int iconResId;
    public String title;
    public int resultCode;

    public ShareItem(int iconResId, String title, int resultCode) {
        this.iconResId = iconResId;
        this.title = title;
        this.resultCode = resultCode;
    }
}
