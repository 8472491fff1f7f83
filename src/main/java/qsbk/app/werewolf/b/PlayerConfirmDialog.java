/*
 * Shows a confirm step for one seat. initView finds the shared views and routes both buttons to
 * the CountDownDialog hooks, and initData fills in the seat number and avatar from
 * mCountDownMessage. A subclass's hooks can call doRoleAction to reach the room.
 */
package qsbk.app.werewolf.b;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import qsbk.app.werewolf.R;
import qsbk.app.werewolf.model.VoteMsg;
import qsbk.app.werewolf.ui.room.RoomFragment;
import qsbk.app.werewolf.utils.FontUtils;
import qsbk.app.werewolf.utils.ImageManager;

/**
 * A room dialog about one player, the message's number: the player's avatar and seat in flUser, a
 * text and two buttons wired to the cancel and confirm hooks. doRoleAction sends the choice to the
 * room.
 */
public abstract class PlayerConfirmDialog extends CountDownDialog {

    /**
     * Protected so subclasses can change these views after initView has found them.
     */
    protected View flUser;
    protected TextView tvText;
    protected Button btnCancel;
    protected Button btnVote;

    public PlayerConfirmDialog(Fragment fragment) {
        super(fragment);
    }

    public PlayerConfirmDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void initView() {
        super.initView();
        flUser = findViewById(R.id.fl_user);
        tvText = (TextView) findViewById(R.id.tv_text);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnCancel.setTypeface(FontUtils.getMFTongXinFont());
        btnVote = (Button) findViewById(R.id.btn_vote);
        btnVote.setTypeface(FontUtils.getMFTongXinFont());
        // Unless overridden, both hooks only dismiss the dialog, as CountDownDialog defines them.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelBtnClicked();
            }
        });
        btnVote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirmBtnClicked();
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // mCountDownMessage must be non-null here, so setCountDown has to run before show.
        int number = mCountDownMessage.number;
        ((TextView) findViewById(R.id.tv_number)).setText(String.valueOf(number));
        // The avatar comes from the room only for a seat number above zero in a RoomFragment; for
        // example, number 0, or a dialog built from a Context (where mFragment is null), leaves it
        // an empty string.
        String avatar = mFragment instanceof RoomFragment && number > 0 ? ((RoomFragment) mFragment).getAvatar(number) : "";
        ImageManager.getInstance().loadAvatar((SimpleDraweeView) findViewById(R.id.avatar), avatar,
                ImageManager.getInstance().getDialogAvatarOverlayDrawable());
    }

    /**
     * Callers check that mFragment is the room first.
     */
    protected void doRoleAction(VoteMsg msg) {
        ((RoomFragment) mFragment).doRoleAction(msg);
    }
}
