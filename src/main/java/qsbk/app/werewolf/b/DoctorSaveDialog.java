/*
 * Asks the doctor whether to save the dead player named by the number in a DoctorSaveMessage; a
 * number of 0 means nobody died. initData picks one of three layouts: no death shows only a tip
 * with no buttons, a player who can be saved gets both buttons, and a player who cannot be saved
 * gets a tip with the buttons made invisible. Each button press builds a VoteMsg and sends it
 * through doRoleAction when the host fragment is a RoomFragment, then falls through to the base
 * click handling.
 */
package qsbk.app.werewolf.b;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import qsbk.app.werewolf.R;
import qsbk.app.werewolf.model.DoctorSaveMessage;
import qsbk.app.werewolf.model.VoteMsg;
import qsbk.app.werewolf.ui.room.RoomFragment;

public class DoctorSaveDialog extends PlayerConfirmDialog {
    public DoctorSaveDialog(Fragment fragment) {
        super(fragment);
    }

    public DoctorSaveDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected int getViewStubLayoutId() {
        return R.layout.dialog_doctor_save;
    }

    @Override
    protected void initData() {
        super.initData();
        DoctorSaveMessage message = (DoctorSaveMessage) mCountDownMessage;
        if (message.number == 0) {
            flUser.setVisibility(View.GONE);
            tvText.setText(qsbk.app.werewolf.utils.ThemeResources.getRealResStr(R.string.doctor_save_tips_no_dead));
            btnCancel.setVisibility(View.GONE);
            btnVote.setVisibility(View.GONE);
            return;
        }
        flUser.setVisibility(View.VISIBLE);
        // The cancel button carries the confirm label and the vote button the cancel label. The
        // click handlers below match these labels: cancel sends the save and vote declines it.
        // Swapping one side therefore means swapping the other too.
        if (message.canSaveSelf()) {
            tvText.setText(qsbk.app.werewolf.utils.ThemeResources.getRealResStr(R.string.doctor_save_tips, message.getPlayerName()));
            btnCancel.setVisibility(View.VISIBLE);
            btnCancel.setText(qsbk.app.werewolf.utils.ThemeResources.getRealResStr(R.string.doctor_save_confirm));
            btnVote.setVisibility(View.VISIBLE);
            btnVote.setText(qsbk.app.werewolf.utils.ThemeResources.getRealResStr(R.string.doctor_save_cancel));
        } else {
            tvText.setText(qsbk.app.werewolf.utils.ThemeResources.getRealResStr(R.string.doctor_save_tips_2, message.getPlayerName()));
            // INVISIBLE rather than GONE keeps the buttons' space in the layout.
            btnCancel.setVisibility(View.INVISIBLE);
            btnVote.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public String getMessage() {
        return qsbk.app.werewolf.utils.ThemeResources.getRealResStr(R.string.doctor_save_title);
    }

    @Override
    protected void onConfirmBtnClicked() {
        if (mFragment instanceof RoomFragment) {
            // Number 0 sends a save for nobody, which is the decline.
            VoteMsg voteMsg = VoteMsg.createDoctorSaveMessage(0);
            doRoleAction(voteMsg);
        }
        super.onConfirmBtnClicked();
    }

    @Override
    protected void onCancelBtnClicked() {
        if (mFragment instanceof RoomFragment) {
            // Sends the dead player's number from the message, which is the actual save.
            VoteMsg voteMsg = VoteMsg.createDoctorSaveMessage(mCountDownMessage.number);
            doRoleAction(voteMsg);
        }
        super.onCancelBtnClicked();
    }

    public static void test(Fragment fragment) {
        DoctorSaveMessage message = new DoctorSaveMessage();
        // Number 0 exercises the no-death layout.
        message.number = 0;
        message.saveSelf = 0;
        DoctorSaveDialog dialog = new DoctorSaveDialog(fragment);
        dialog.setCountDown(message);
        dialog.show();
    }
}
