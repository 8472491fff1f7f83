/*
 * A single-button notice on top of CountDownDialog: it shows the message content with a fixed
 * button label, and the button goes to onConfirmBtnClicked. Subclasses such as ForbiddenDialog
 * reuse tvContent and mButton and supply their own layout through getViewStubLayoutId.
 */
package qsbk.app.werewolf.b;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import qsbk.app.werewolf.R;

public class IKnowDialog extends CountDownDialog {
    protected TextView tvContent;
    protected Button mButton;

    public IKnowDialog(Fragment fragment) {
        super(fragment);
    }

    public IKnowDialog(Context context) {
        super(context);
    }

    public IKnowDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void initView() {
        super.initView();
        tvContent = (TextView) findViewById(R.id.content);
        mButton = (Button) findViewById(R.id.btn);
        mButton.setTypeface(qsbk.app.werewolf.utils.FontUtils.getMFTongXinFont());
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirmBtnClicked();
            }
        });
    }

    @Override
    protected int getViewStubLayoutId() {
        return R.layout.dialog_i_know;
    }

    @Override
    protected void initData() {
        super.initData();
        // Reads mCountDownMessage, so a message has to be set before the data is loaded.
        tvContent.setText(mCountDownMessage.getContent());
        mButton.setText("知道了");
    }

    @Override
    public String getMessage() {
        return "提示";
    }

    /**
     * ForbiddenDialog overrides this same hook to update its ticker and button.
     */
    @Override
    protected boolean onCountDownFinish() {
        return true;
    }

}
