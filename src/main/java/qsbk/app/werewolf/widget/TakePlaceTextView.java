/*
 * Shows mPlaceSize character slots in a monospace font, with mBlank spaces between slots. Slots
 * are filled from the start of the set text, and the rest hold '-', or spaces when mShowPoint is
 * false. array holds the slot contents. setText copies into array and passes the spaced form built
 * by getText to TextView, so getText returns the displayed string, not the raw text. getCodeString
 * reads back the entered characters.
 */
package qsbk.app.werewolf.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import qsbk.app.werewolf.R;

/**
 * 抢座
 * 数字用－填充
 */
public class TakePlaceTextView extends TextView {
    private char[] array;

    private int mPlaceSize;
    private int mBlank;

    // 默认固定长度
    public static final int DEFAULT_SIZE = 6;
    public static final char DEFAULT_CHAR = '-';
    public static final int DEFAULT_BLANK = 4;
    private boolean mShowPoint;

    public TakePlaceTextView(Context context) {
        this(context, null);
    }

    public TakePlaceTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TakePlaceTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TakePlaceTextView, defStyleAttr, 0);

        mPlaceSize = typedArray.getInt(R.styleable.TakePlaceTextView_placeSize, DEFAULT_SIZE);
        mBlank = typedArray.getInt(R.styleable.TakePlaceTextView_placeBlank, DEFAULT_BLANK);
        mShowPoint = typedArray.getBoolean(R.styleable.TakePlaceTextView_showPoint, true);
        // A size of 0 or less falls back to 6, and a negative gap falls back to 4. A gap of 0 is
        // allowed.
        if (mPlaceSize <= 0) {
            mPlaceSize = DEFAULT_SIZE;
        }
        if (mBlank < 0) {
            mBlank = DEFAULT_BLANK;
        }
        typedArray.recycle();

        // array is sized once here, so the slot count is fixed for the life of the view.
        array = new char[mPlaceSize];
        for (int i = 0; i < mPlaceSize; i++) {
            array[i] = DEFAULT_CHAR;
        }
        setTypeface(Typeface.MONOSPACE);
        initText();
    }

    public void initText() {
        for (int i = 0; i < mPlaceSize; i++) {
            array[i] = DEFAULT_CHAR;
        }
        setText(String.valueOf(array));
    }

    /**
     * 设置文本
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        // Each call starts from all dashes, so a shorter text clears the slots past its end, and
        // characters beyond mPlaceSize are dropped. When TextView's constructor calls this,
        // mPlaceSize is still 0, so every loop is skipped and array, not yet made, is never
        // touched.
        clearText();
        if (!TextUtils.isEmpty(text)) {
            for (int i = 0; i < text.length() && i < mPlaceSize; i++) {
                array[i] = text.charAt(i);
            }
        }

        // getText builds the spaced form from array. Size 6, gap 4 and text "12" display "1    2
        // -    -    -    -".
        super.setText(getText(), type);

        invalidate();
    }

    @Override
    public String getText() {
        StringBuilder sb = new StringBuilder();
        String blank = getBlankString();
        for (int i = 0; i < mPlaceSize; i++) {
            if (!mShowPoint && array[i] == DEFAULT_CHAR) {
                sb.append(' ').append(blank);
            } else {
                sb.append(array[i]).append(blank);
            }
        }
        // Removes the gap after the last slot. The guard keeps an empty builder from being given a
        // negative index.
        if (mPlaceSize > 0) {
            sb.delete(sb.length() - mBlank, sb.length());
        }
        return sb.toString();
    }

    private String getBlankString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mBlank; i++) {
            sb.append(' ');
        }
        return sb.toString();
    }

    /**
     * 清除文本
     */
    public void clearText() {
        for (int i = 0; i < mPlaceSize; i++) {
            array[i] = DEFAULT_CHAR;
        }
        invalidate();
    }

    public String getCodeString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mPlaceSize; i++) {
            // Stops at the first '-', so only the leading filled slots count. "12" gives "12", and
            // a '-' inside the text ends the code there.
            if (array[i] != DEFAULT_CHAR)
                sb.append(array[i]);
            else
                break;
        }
        return sb.toString();
    }

    public int getPlaceSize() {
        return mPlaceSize;
    }
}
