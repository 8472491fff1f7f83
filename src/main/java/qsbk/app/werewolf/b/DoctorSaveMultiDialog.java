/*
 * Lets the doctor pick one of several dead players to save, using the player list of
 * PlayerSelectDialog filled from a DoctorSaveMultiMessage. setCountDown stores that message in
 * mSaveMessage, and initData, getPlayerNumbers and both click handlers read it, so it must be set
 * before the dialog loads its data. The cancel button submits the selected player after checking
 * that one is picked and that isUnableSaveSelf allows it. The vote button submits 0 to save
 * nobody, and both send through doRoleAction only inside a RoomFragment.
 */
package qsbk.app.werewolf.b;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.werewolf.R;
import qsbk.app.werewolf.model.CountDownMessage;
import qsbk.app.werewolf.model.DoctorSaveMultiMessage;
import qsbk.app.werewolf.model.VoteMsg;
import qsbk.app.werewolf.ui.room.RoomFragment;

public class DoctorSaveMultiDialog extends PlayerSelectDialog{
    protected Button btnCancel;
    protected Button btnVote;
    private TextView tvText;
    private DoctorSaveMultiMessage mSaveMessage;

    public DoctorSaveMultiDialog(Fragment fragment) {
        super(fragment);
    }

    public DoctorSaveMultiDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected int getViewStubLayoutId() {
        return R.layout.dialog_doctor_save_multi;
    }

    @Override
    protected void initView() {
        super.initView();
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnCancel.setTypeface(qsbk.app.werewolf.utils.FontUtils.getMFTongXinFont());
        btnVote = (Button) findViewById(R.id.btn_vote);
        btnVote.setTypeface(qsbk.app.werewolf.utils.FontUtils.getMFTongXinFont());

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
        tvText = (TextView) findViewById(R.id.tv_text);
    }

    @Override
    protected void initData() {
        super.initData();
        List<Integer> playerNumberList = mSaveMessage.getPlayerNumbers();
        // The pick-one tip appears only with two or more candidates; with one candidate or none,
        // the text is blank.
        if (playerNumberList != null && playerNumberList.size() > 1) {
            tvText.setText(qsbk.app.werewolf.utils.ThemeResources.getRealResStr(R.string.doctor_save_multi_tips));
        } else {
            tvText.setText("");
        }
        boolean isUnableSaveSelf = false;
        // With exactly one candidate that isUnableSaveSelf rejects, there is nothing to choose.
        // Both buttons are removed and the unable text is shown at size 15.
        if (playerNumberList != null && playerNumberList.size() == 1 && mSaveMessage.isUnableSaveSelf(playerNumberList.get(0))) {
            isUnableSaveSelf = true;
        }
        if (isUnableSaveSelf) {
            tvText.setText(R.string.doctor_save_unable);
            tvText.setTextSize(15);
            btnCancel.setVisibility(View.GONE);
            btnVote.setVisibility(View.GONE);
        } else {
            btnCancel.setVisibility(View.VISIBLE);
            btnCancel.setText(qsbk.app.werewolf.utils.ThemeResources.getRealResStr(R.string.doctor_save_confirm));
            btnVote.setVisibility(View.VISIBLE);
            btnVote.setText(qsbk.app.werewolf.utils.ThemeResources.getRealResStr(R.string.doctor_save_cancel));
        }
        // Each list tap marks the cancel button as selected when the newly picked player cannot be
        // saved. This gives the button a distinct state before it is pressed.
        mAdapter.setOnItemClickedListener(new qsbk.app.werewolf.adapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                btnCancel.setSelected(mSaveMessage.isUnableSaveSelf(mAdapter.getSelectedPlayer()));
            }
        });
    }

    @Override
    public String getMessage() {
        return qsbk.app.werewolf.utils.ThemeResources.getRealResStr(R.string.doctor_save_title);
    }

    @Override
    public void setCountDown(CountDownMessage countDownMessage) {
        super.setCountDown(countDownMessage);
        // The cast follows super.setCountDown, which fills mCountDownMessage.
        mSaveMessage = (DoctorSaveMultiMessage) mCountDownMessage;
    }

    @Override
    protected void onConfirmBtnClicked() {
        if (mFragment instanceof RoomFragment) {
            VoteMsg voteMsg = VoteMsg.createDoctorSaveMessage(0);
            doRoleAction(voteMsg);
        }
        super.onConfirmBtnClicked();
    }

    @Override
    protected void onCancelBtnClicked() {
        int selectedNumber = mAdapter.getSelectedPlayer();
        // A number of 0 or below means no player is picked yet, so the tip is shown again as a
        // toast.
        if (selectedNumber <= 0) {
            qsbk.app.werewolf.utils.SuperToast.show(R.string.doctor_save_multi_tips);
        } else if (mSaveMessage.isUnableSaveSelf(selectedNumber)) {
            qsbk.app.werewolf.utils.SuperToast.show(R.string.doctor_save_unable);
        } else {
            if (mFragment instanceof RoomFragment) {
                VoteMsg voteMsg = VoteMsg.createDoctorSaveMessage(selectedNumber);
                doRoleAction(voteMsg);
            }
            // Only a valid, sent save reaches the base handler; the two rejection branches above
            // skip it.
            super.onCancelBtnClicked();
        }
    }


    @Override
    protected List<Integer> getPlayerNumbers() {
        return mSaveMessage.getPlayerNumbers();
    }

    public static void test(Fragment fragment) {
        // Two dead players, numbers 1 and 2, which produces the multi-choice tip.
        Map<Integer, Integer> dead = new HashMap<>();
        dead.put(1, 0);
        dead.put(2, 1);
        DoctorSaveMultiMessage countDownMessage = new DoctorSaveMultiMessage();
        countDownMessage.dead = dead;
        DoctorSaveMultiDialog dialog = new DoctorSaveMultiDialog(fragment);
        dialog.setCountDown(countDownMessage);
        dialog.show();
    }
}
