/*
 * Holds one announcement's fields and builds its display text. getText joins content and desc,
 * then appends a " 查看更多" label drawn in a fixed color when url is non-empty.
 */
package qsbk.app.werewolf.model;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

/**
 * 公告
 */

public class Announcement {
    public String content;
    public String title;
    public String id;
    public String desc;
    public String url;
    public int count;

    public boolean isUnkownVersion() {
        // id must be non-null, since equalsIgnoreCase is called on it and a null id throws
        // NullPointerException.
        return id.equalsIgnoreCase("z");
    }

    public SpannableStringBuilder getText() {
        return getText(true);
    }

    public SpannableStringBuilder getText(boolean showContent) {

        SpannableStringBuilder builder;
        String text = desc;
        // With showContent false only desc is shown; with true the text is content, a newline,
        // then desc.
        if (showContent) {
            text = content + "\n" + desc;
        }
        String more = " 查看更多";
        if (!TextUtils.isEmpty(url)) {
            text = text + more;
            builder = new SpannableStringBuilder(text);
            int color = Color.parseColor("#43C867");
            // The span covers exactly the last 5 characters (the space plus four), so for text
            // "A\nB 查看更多" only " 查看更多" is colored. EXCLUSIVE_INCLUSIVE also colors text later
            // appended at the end.
            builder.setSpan(new ForegroundColorSpan(color), text.length() - more.length(), text.length(),
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        } else {
            builder = new SpannableStringBuilder(text);
        }

        return builder;
    }
}
