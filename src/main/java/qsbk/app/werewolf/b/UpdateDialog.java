package qsbk.app.werewolf.b;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import qsbk.app.werewolf.R;
import qsbk.app.werewolf.model.Upgrade;

/**
 * Offers a newer version: its name and notes, "update" opens the download link. A forced update
 * cannot be put off: the dialog stays open after the link opens, back does not close it, and its
 * cancel button (the caller's hook) leaves the app.
 */
public class UpdateDialog extends CountDownDialog {

    private final Upgrade mInfo;

    public UpdateDialog(Context context, Upgrade info) {
        super(context);
        mInfo = info;
        setCancelable(!info.isForce());
    }

    @Override
    protected int getViewStubLayoutId() {
        return R.layout.dialog_update;
    }

    @Override
    public String getMessage() {
        return "发现新版本 " + mInfo.version_name;
    }

    @Override
    protected void initView() {
        super.initView();
        ((TextView) findViewById(R.id.tv_text)).setText(mInfo.intro);
        TextView cancel = (TextView) findViewById(R.id.btn_cancel);
        cancel.setText(mInfo.isForce() ? "退出" : "以后再说");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelBtnClicked();
            }
        });
        findViewById(R.id.btn_vote).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirmBtnClicked();
            }
        });
    }

    @Override
    protected void onConfirmBtnClicked() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mInfo.url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
        if (!mInfo.isForce()) {
            super.onConfirmBtnClicked();
        }
    }
}
