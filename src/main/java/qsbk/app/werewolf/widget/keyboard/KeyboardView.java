/*
 * Numeric keypad built on GridView that keeps the typed text in a StringBuilder and reports each
 * press to a KeyboardActionListener. The constructors go through init, which resets the buffer and
 * installs the adapter from buildAdapter, so subclasses change the keys by overriding that method.
 * A click resolves the key string, updates the buffer, fires the matching callback, and then
 * always fires afterTextChanged with the current text.
 */
package qsbk.app.werewolf.widget.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * 基于GridView的数字键盘，按键输入通过KeyboardActionListener回调给外层
 */
public class KeyboardView extends GridView {
    /**
     * A key counts as a digit when this string contains it, which holds for each of the keys "0"
     * to "9".
     */
    private static final String NUMBER_STRING = "0123456789";
    private KeyboardActionListener mListener;
    private StringBuilder mInput;

    public KeyboardView(Context context) {
        this(context, null);

    }

    public KeyboardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public KeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
        // The buffer must exist before any click arrives, because every branch below reads or
        // changes it.
        clearInput();//清空记录
        setAdapter(buildAdapter());
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String key = (String) parent.getItemAtPosition(position);
                if (NUMBER_STRING.contains(key)) {
                    // onNewText receives the text from before the append. With "12" typed,
                    // pressing 3 calls onNewText("12", "3"), and the buffer then becomes "123".
                    if (mListener != null)
                        mListener.onNewText(mInput.toString(), key);
                    mInput.append(key);
                } else if (KeyboardAdapter.DELETE.equals(key)) {
                    // The last character is removed while any remains. onDelete fires either way.
                    if (mInput.length() > 0)
                        mInput.delete(mInput.length() - 1, mInput.length());
                    if (mListener != null) mListener.onDelete();
                } else if (KeyboardAdapter.CLEAR.equals(key)) {
                    // onClear fires before the buffer is reset, and afterTextChanged then reports
                    // "".
                    if (mListener != null)
                        mListener.onClear();
                    clearInput();
                }
                // Runs after every key branch, including a delete on empty input, which reports ""
                // again.
                if (mListener != null)
                    mListener.afterTextChanged(mInput.toString());

            }
        });
    }

    /**
     * Called from the constructor through init, so an override must not rely on fields of the
     * subclass.
     */
    protected KeyboardAdapter buildAdapter() {
        return new KeyboardAdapter(getContext());
    }

    public void clearInput() {
        mInput = new StringBuilder();
    }

    /**
     * Replaces the buffer without firing any callback. Later digits append to this text, and a
     * null argument throws NullPointerException in the StringBuilder constructor.
     */
    public void setText(String text) {
        mInput = new StringBuilder(text);
    }


    public void setOnKeyboardActionListener(KeyboardActionListener listener) {
        mListener = listener;
    }

}
