package qsbk.app.core.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /**
     * How long ago a time in ms was: 刚刚 under a minute, then minutes, hours and days, and the
     * date from 30 days on.
     */
    public static String getAccuracyTimePostStr(long timeMs) {
        long delta = (System.currentTimeMillis() - timeMs) / 1000;
        if (delta < 60) {
            return "刚刚";
        } else if (delta < 3600) {
            return delta / 60 + "分钟前";
        } else if (delta < 86400) {
            return delta / 3600 + "小时前";
        } else if (delta < 30 * 86400) {
            return delta / 86400 + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(timeMs));
    }
}
