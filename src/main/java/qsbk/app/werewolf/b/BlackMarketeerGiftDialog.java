/*
 * Shows the gift a black marketeer hands out as a countdown dialog, with an icon and caption
 * chosen from the gift string in a BlackMarketeerGiftMessage. initView binds the views and wires
 * both buttons to the base click hooks. initData then hides the cancel button and calls initUI,
 * which reads the message stored earlier through setCountDown. The cast in initUI assumes that
 * message is a BlackMarketeerGiftMessage.
 */
package qsbk.app.werewolf.b;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import qsbk.app.werewolf.R;
import qsbk.app.werewolf.model.BlackMarketeerGiftMessage;

public class BlackMarketeerGiftDialog extends CountDownDialog {
    private Button btnCancel;
    private Button btnVote;
    protected ImageView ivAvatar;
    private TextView tvText;

    public BlackMarketeerGiftDialog(Fragment fragment) {
        super(fragment);
    }

    public BlackMarketeerGiftDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected int getViewStubLayoutId() {
        return R.layout.dialog_gift_info;
    }

    @Override
    protected void initView() {
        super.initView();
        ivAvatar = (ImageView) findViewById(R.id.avatar);
        tvText = (TextView) findViewById(R.id.tv_text);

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
    }

    @Override
    protected void initData() {
        super.initData();
        // Only the vote button stays visible, so the single action left to the player goes through
        // onConfirmBtnClicked.
        btnCancel.setVisibility(View.GONE);
        initUI();
    }

    protected void initUI() {
        BlackMarketeerGiftMessage message = (BlackMarketeerGiftMessage) mCountDownMessage;
        tvText.setVisibility(View.VISIBLE);
        // The checks run in the order seer, doctor, hunter, and the first match wins. A gift that
        // matches none of them gets image resource 0, so no picture shows, plus the fixed unknown
        // caption.
        if (qsbk.app.werewolf.utils.GameUtils.isSeer(message.gift)) {
            ivAvatar.setImageResource(R.drawable.ic_bm_crystal_ball);
            tvText.setText(R.string.black_marketeer_gift_seer_check);
        } else if (qsbk.app.werewolf.utils.GameUtils.isDoctor(message.gift)) {
            ivAvatar.setImageResource(R.drawable.ic_bm_liquid_medicine);
            tvText.setText(R.string.black_marketeer_gift_doctor_kill);
        } else if (qsbk.app.werewolf.utils.GameUtils.isHunter(message.gift)) {
            ivAvatar.setImageResource(R.drawable.ic_bm_gun);
            tvText.setText(R.string.black_marketeer_gift_hunter_kill);
        } else {
            ivAvatar.setImageResource(0);
            tvText.setText("未知");
        }
    }

    @Override
    public String getMessage() {
        return "黑商的礼物";
    }

    /**
     * Sample message with gift "S"; the branch it takes depends on the checks in GameUtils.
     */
    public static void test(Fragment fragment) {
        BlackMarketeerGiftMessage message = new BlackMarketeerGiftMessage();
        message.gift = "S";
        message.number = 1;
        BlackMarketeerGiftDialog dialog = new BlackMarketeerGiftDialog(fragment);
        // The message is set before show, because initUI reads it back through mCountDownMessage.
        dialog.setCountDown(message);
        dialog.show();
    }
}
