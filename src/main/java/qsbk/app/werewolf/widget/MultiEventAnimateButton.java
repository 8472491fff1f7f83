/*
 * Keeps a table of named events, each with its own button label and click listener, and switches
 * one button between them at run time. Callers register events with addEvent, then call
 * showAndBindEventType with one of the TAG names to show the button with that event's text, top
 * icon and listener, storing the event name as the view tag. isTag lets callers ask which event is
 * bound now. hideAndUnbindEventType hides the button and drops its listener. release also discards
 * both tables, so a later show call leaves text and icon unchanged until events are registered
 * again.
 */
package qsbk.app.werewolf.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description:多事件Button。不同的事件有不同的显示和点击处理
 */
public class MultiEventAnimateButton extends AnimateButton{
    /**
     * Event names used as keys in both tables and stored as the view tag; any other string works
     * as well, since the maps accept any key.
     */
    public static final String TAG_VOICE = "voice";
    public static final String TAG_COMMENT = "comment";
    public static final String TAG_BARRAGE = "barrage";
    public static final String TAG_TO_RUN_FOR_SHERIFF = "run_for_sheriff";
    public static final String TAG_RUN_FOR_SHERIFF_VOTE_TO = "run_for_sheriff_vote_to";
    public static final String TAG_BACK_TO_HOME = "back_to_home";
    public static final String TAG_HIDE_MORE = "hide_more";
    public static final String TAG_SHOW_MORE = "show_more";
    public static final String TAG_SHERIFF_HANDLE_BADGE_VOTE_TO = "sheriff_handle_badge_vote_to";
    public static final String TAG_DAY_VOTE = "day_vote";
    public static final String TAG_DEFAULT = "default";
    public static final String TAG_STOP_SPEAKING = "stop_speaking";
    public static final String TAG_WOLF_KILL = "wolf_kill";
    public static final String TAG_SEER_CHECK = "seer_check";
    public static final String TAG_GUARD_PROTECT = "protect";
    public static final String TAG_CANCEL_RUN_FOR_SHERIFF = "cancel_run_for_sheriff";
    public static final String TAG_DOCTOR_KILL = "doctor_kill";
    public static final String TAG_SHERIFF_DECIDE_SPEAKING_ORDER = "sheriff_decide_speaking_order";
    public static final String TAG_BLACK_MARKETEER_GIFT = "black_marketeer_gift";
    public static final String TAG_SHOW_ROLE = "show_role";
    public static final String TAG_HIDE_ROLE = "hide_role";
    public static final String TAG_HUNTER_KILL = "hunter_kill";

    /**
     * Both maps are created lazily on the first addEvent and always get the same keys; registering
     * an event name a second time replaces its text and listener.
     */
    private Map<String, String> mButtonTexts;
    private Map<String, View.OnClickListener> mEventListeners;

    public MultiEventAnimateButton(Context context) {
        super(context);
    }

    public MultiEventAnimateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiEventAnimateButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A null listener is stored like any other, so showing that event leaves the button with no
     * click handler.
     */
    public void addEvent(String eventType, String buttonText, OnClickListener eventListener){
        if (mButtonTexts == null)
            mButtonTexts = new HashMap<>();
        if (mEventListeners == null)
            mEventListeners = new HashMap<>();
        mButtonTexts.put(eventType, buttonText);
        mEventListeners.put(eventType, eventListener);
    }

    /**
     * 绑定对应的事件，根据事件显示不同内容，和绑定不同的点击处理
     * @param eventType
     * @param drawableResId
     */
    public void showAndBindEventType(String eventType, int drawableResId){
        setTag(eventType);
        setVisibility(VISIBLE);
        // Only the text map is checked: an unregistered event still sets the tag and shows the
        // button, but keeps the previous text, icon and listener. Because both maps are filled
        // together, a key found here is also present in the listener map.
        if (mButtonTexts != null && mButtonTexts.containsKey(eventType)) {
            setCompoundDrawablesWithIntrinsicBounds(0, drawableResId, 0, 0);
            setText(mButtonTexts.get(eventType));
            setOnClickListener(mEventListeners.get(eventType));
        }
        addOnTouchListener(null);
    }

    public void hideAndUnbindEventType(){
        setTag(null);
        setVisibility(GONE);
        setOnClickListener(null);
        addOnTouchListener(null);
    }

    /**
     * Returns false when no event is bound or the tag holds a non-String object; tag must not be
     * null when a String tag is set, or equals throws.
     */
    public boolean isTag(String tag){
        Object o = getTag();
        return o != null && o instanceof String && tag.equals(o);
    }

    /**
     * Unlike hideAndUnbindEventType, this leaves the visibility as it is, but it empties both
     * tables, so addEvent must run again before showAndBindEventType can change the text.
     */
    @Override
    public void release() {
        setTag(null);
        setOnClickListener(null);
        addOnTouchListener(null);
        if (mEventListeners != null){
            mEventListeners.clear();
            mEventListeners = null;
        }
        if (mButtonTexts != null){
            mButtonTexts.clear();
            mButtonTexts = null;
        }
    }
}
