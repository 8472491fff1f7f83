package qsbk.app.werewolf.utils;

import java.text.DecimalFormat;

/**
 * Number texts.
 */
public class NumberUtils {

    /**
     * The count with no decimals and no grouping, e.g. 1234 gives "1234".
     */
    public static String format0(int count) {
        return new DecimalFormat("0").format(count);
    }
}
