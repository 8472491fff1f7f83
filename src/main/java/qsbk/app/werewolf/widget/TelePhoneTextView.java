/*
 * Displays text in groups of 3, then 4, then 4 and so on by inserting spaces, as in a phone
 * number, while getText returns it without them. setText rebuilds array at a size derived from the
 * length without spaces. It lays the characters in, skipping the gap positions, and hands TextView
 * the trimmed result. The constructor resets array to 13 blanks.
 */
package qsbk.app.werewolf.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TelePhoneTextView extends TextView {
    private int arrayLength = DEFAULT_ARRAY_LENGTH;
    private char[] array;

    private static final int DEFAULT_ARRAY_LENGTH = 13;
    private static final int FIRST_BLANK_POS = 3;
    private static final int BLANK_INTERVAL = 4;
    private static final char BLANK_CHAR = ' ';

    public TelePhoneTextView(Context context) {
        this(context, null);
    }

    public TelePhoneTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TelePhoneTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        clearText();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        setShowText(text);
        super.setText(getShowText(), type);
    }

    @Override
    public CharSequence getText() {
        // Every space is stripped, including the gaps between groups, so callers get the plain
        // characters.
        return String.valueOf(array).replaceAll(String.valueOf(BLANK_CHAR), "");
    }

    private void setShowText(CharSequence text) {
        // Only BLANK_CHAR is stripped, so earlier grouping is undone but other characters are
        // kept.
        // A null text, as TextView takes it, shows nothing.
        String string = (text == null ? "" : text.toString()).replaceAll(String.valueOf(BLANK_CHAR), "");
        // 11 characters give 11 * 5 / 4 + 1 = 14 slots: 11 characters, 2 gaps and a spare blank
        // that getShowText trims.
        arrayLength = string.length() * 5 / 4 + 1;
        clearText();

        int blankPos = FIRST_BLANK_POS;
        int blankCount = 0;
        // blankCount shifts each later character right, and the bound keeps i + blankCount inside
        // array. "13812345678" becomes "138 1234 5678", with gaps at indexes 3 and 8.
        for (int i = 0; i < string.length() && i < arrayLength - blankCount; i++) {
            if (i == blankPos) {
                blankCount++;
                blankPos += BLANK_INTERVAL;
            }
            array[i + blankCount] = string.charAt(i);
        }
    }

    private CharSequence getShowText() {
        return String.valueOf(array).trim();
    }

    private void clearText() {
        array = new char[arrayLength];
        for (int i = 0; i < arrayLength; i++) {
            array[i] = BLANK_CHAR;
        }
    }
}
