package qsbk.app.core.model;

import java.io.Serializable;

/**
 * What a share sends: the link, its text, the text for Weibo, and the picture.
 */
public class Share implements Serializable {

    public String url;
    public String caption;
    public String wb_info;
    public String imageUrl;
}
