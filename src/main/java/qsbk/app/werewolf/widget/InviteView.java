/*
 * Invitation banner showing an avatar, a name and a message, with ignore and accept buttons; it
 * hides itself once the invitation is handled. setData must run before any button is used, because
 * the click handlers read the stored InviteContent. Accept goes to an InviteClickListener when one
 * is set. Otherwise a group invite opens RoomEntryActivity, and any other invite is first checked
 * with the server before RoomActivity opens.
 */
package qsbk.app.werewolf.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;
import java.util.Map;

import qsbk.app.core.net.NetRequest;
import qsbk.app.werewolf.R;
import qsbk.app.werewolf.model.InviteContent;
import qsbk.app.werewolf.ui.room.RoomActivity;
import qsbk.app.werewolf.ui.room.RoomEntryActivity;
import qsbk.app.werewolf.utils.ImageManager;
import qsbk.app.werewolf.utils.SuperToast;
import qsbk.app.werewolf.utils.ThemeResources;
import qsbk.app.werewolf.utils.ApiPaths;
import qsbk.app.werewolf.utils.ApiCallback;

public class InviteView extends LinearLayout {
    private InviteContent mInviteContent;
    private InviteClickListener mInviteClickListener;
    private SimpleDraweeView ivAvatar;
    private TextView tvName;
    private TextView tvText;
    private Button btnCancel;
    private Button btnVote;

    public InviteView(Context context) {
        this(context, null);
    }

    public InviteView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InviteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        removeAllViews();
        final View rootView = LayoutInflater.from(context).inflate(R.layout.view_invite, null);
        ivAvatar = (SimpleDraweeView) rootView.findViewById(R.id.avatar);
        tvName = (TextView) rootView.findViewById(R.id.tv_name);
        tvText = (TextView) rootView.findViewById(R.id.tv_text);
        btnCancel = (Button) rootView.findViewById(R.id.btn_cancel);
        btnCancel.setTypeface(qsbk.app.werewolf.utils.FontUtils.getMFTongXinFont());
        btnVote = (Button) rootView.findViewById(R.id.btn_vote);
        btnVote.setTypeface(qsbk.app.werewolf.utils.FontUtils.getMFTongXinFont());
        addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Resets both buttons to visible, with their texts and the ignore background, on every call,
     * so a reused banner shows both buttons again.
     */
    public void setData(InviteContent inviteContent) {
        this.mInviteContent = inviteContent;
        ImageManager.getInstance().loadAvatar(ivAvatar, mInviteContent.avatar,
                ImageManager.getInstance().getInviteAvatarOverlayDrawable());
        tvName.setText(mInviteContent.name);
        tvText.setText(mInviteContent.getDialogMessage());
        btnCancel.setVisibility(VISIBLE);
        btnCancel.setText(ThemeResources.getRealResStr(R.string.setting_ignore));
        btnCancel.setBackgroundResource(R.drawable.bg_btn_blue);
        btnVote.setVisibility(VISIBLE);
        btnVote.setText(ThemeResources.getRealResStr(R.string.setting_accept));

        // The ignore callback runs before the banner hides.
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInviteClickListener != null) {
                    mInviteClickListener.onIgnoreClick();
                }
                dismiss();
            }
        });
        btnVote.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirmBtnClicked();
            }
        });
    }

    public void setInviteClickListener(InviteClickListener inviteClickListener) {
        this.mInviteClickListener = inviteClickListener;
    }

    /**
     * When a listener is set, it takes over completely and the built-in room navigation is
     * skipped.
     */
    protected void onConfirmBtnClicked() {
        if (mInviteClickListener != null) {
            mInviteClickListener.onConfirmClick();
            dismiss();
        } else {
            if (mInviteContent.isGroupInvite) {
                RoomEntryActivity.launch(getContext(), mInviteContent.content_id, mInviteContent.game_type);
                dismiss();
            } else {
                // This path dismisses only after the server replies, inside doJoin's callbacks.
                doJoin(mInviteContent.content_id);
            }
        }
    }

    public void doJoin(final int roomId) {
        // An id of zero or less sends no request and leaves the banner shown.
        if (roomId > 0) {
            NetRequest.getInstance().get(ApiPaths.PRIVATE_ROOM_CHECK, new ApiCallback() {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("room_id", String.valueOf(roomId));
                    return params;
                }


                @Override
                public void onSuccess(qsbk.app.core.a.b.NetResponse response) {
                    // Launches with mInviteContent.content_id, which equals roomId when called
                    // from onConfirmBtnClicked. The context is cast to Activity, so the banner has
                    // to sit in an Activity.
                    RoomActivity.launch((Activity) InviteView.this.getContext(), "C", "私房", mInviteContent.content_id, 0);
                    InviteView.this.dismiss();
                }

                @Override
                public void onFailed(int errorCode, String msg) {
                    // Error -417 gets its own fixed toast and all other errors go to ApiCallback's
                    // default handling; the banner is dismissed either way.
                    if (errorCode == -417) {
                        SuperToast.show("游戏已开始或房间不存在");
                    } else {
                        super.onFailed(errorCode, msg);
                    }
                    InviteView.this.dismiss();
                }
            }, "room_check", true);
        }
    }

    private void dismiss() {
        // Clears any Y translation before hiding, so the banner is back at its layout position if
        // shown again.
        setTranslationY(0);
        setVisibility(GONE);
    }

    /**
     * Lets the host replace the default accept handling and hear about ignores; the banner
     * dismisses itself after either callback.
     */
    public interface InviteClickListener {
        void onConfirmClick();

        void onIgnoreClick();
    }
}
