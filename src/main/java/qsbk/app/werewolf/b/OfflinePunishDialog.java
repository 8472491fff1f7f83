/*
 * Tells a player about a penalty using an OfflinePunishMessage, on top of NoticeDialog. initData
 * fills the sentence, icon and count for punish_type "exp" or "cup". For any other type, or when
 * number is 0, it dismisses the dialog instead.
 */
package qsbk.app.werewolf.b;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

import qsbk.app.werewolf.R;
import qsbk.app.werewolf.model.OfflinePunishMessage;

public class OfflinePunishDialog extends NoticeDialog {
    private TextView mPunishCount;
    private ImageView mPunishType;

    public OfflinePunishDialog(Fragment fragment) {
        super(fragment);
    }

    public OfflinePunishDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected int getViewStubLayoutId() {
        return R.layout.dialog_offline_punish;
    }

    @Override
    protected void initView() {
        super.initView();
        mPunishCount = (TextView) findViewById(R.id.punish_count);
        mPunishType = (ImageView) findViewById(R.id.punish_type);
    }

    @Override
    protected void initData() {
        super.initData();
        OfflinePunishMessage message = (OfflinePunishMessage) mCountDownMessage;
        // Number 0 dismisses the dialog before any view is filled.
        if (message.number == 0) {
            dismiss();
            return;
        }
        if (TextUtils.equals(message.punish_type, "exp")) {
            // number fills the slot in the chosen string, formatted with Locale.CHINA. Both
            // branches show message.cups in the count view and differ only in string and icon.
            tvText.setText(String.format(Locale.CHINA, qsbk.app.werewolf.utils.ThemeResources.getRealResStr(R.string.punish_exp), message.number));
            mPunishType.setImageResource(R.drawable.room_exp_small);
            mPunishCount.setText(String.valueOf(message.cups));
        } else if (TextUtils.equals(message.punish_type, "cup")) {
            tvText.setText(String.format(Locale.CHINA, qsbk.app.werewolf.utils.ThemeResources.getRealResStr(R.string.punish_cup), message.number));
            mPunishType.setImageResource(R.drawable.ic_cup);
            mPunishCount.setText(String.valueOf(message.cups));
        } else {
            dismiss();
        }
    }

    @Override
    public String getMessage() {
        return qsbk.app.werewolf.utils.ThemeResources.getRealResStr(R.string.punish);
    }

}
