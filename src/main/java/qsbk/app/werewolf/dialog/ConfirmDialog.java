/*
 * The chain methods only store their values, and initData copies them into the views, so they take
 * effect only when set before the dialog builds its views. Each button calls its overridable
 * action hook with the dialog itself.
 */
package qsbk.app.werewolf.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import qsbk.app.core.widget.BaseDialog;
import qsbk.app.werewolf.R;

/**
 * A question with two answers: title, message, a positive and a negative action, set in a chain
 * before show(). Both action hooks close the dialog; subclasses override them and call super.
 * Texts left empty hide their views.
 */
public class ConfirmDialog extends BaseDialog {

    private String mTitle;
    private String mMessage;
    private String mPositiveAction;
    private String mNegativeAction;

    public ConfirmDialog(Context context) {
        super(context);
    }

    /**
     * Each setter returns this so the calls chain, as in new
     * ConfirmDialog(ctx).title(t).message(m).show().
     */
    public ConfirmDialog title(String title) {
        mTitle = title;
        return this;
    }

    public ConfirmDialog message(String message) {
        mMessage = message;
        return this;
    }

    public ConfirmDialog positiveAction(String positiveAction) {
        mPositiveAction = positiveAction;
        return this;
    }

    public ConfirmDialog negativeAction(String negativeAction) {
        mNegativeAction = negativeAction;
        return this;
    }

    /**
     * The dialog is passed back so an override can act on it, and the default only closes it.
     */
    public void onPositiveActionClicked(ConfirmDialog dialog) {
        dismiss();
    }

    public void onNegativeActionClicked(ConfirmDialog dialog) {
        dismiss();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_confirm;
    }

    @Override
    protected void initView() {
        // Clicks go through the hooks rather than calling dismiss directly, so subclass overrides
        // run.
        findViewById(R.id.confirm_positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPositiveActionClicked(ConfirmDialog.this);
            }
        });
        findViewById(R.id.confirm_negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNegativeActionClicked(ConfirmDialog.this);
            }
        });
    }

    @Override
    protected void initData() {
        setText(R.id.confirm_title, mTitle);
        setText(R.id.confirm_message, mMessage);
        setText(R.id.confirm_positive, mPositiveAction);
        setText(R.id.confirm_negative, mNegativeAction);
    }

    /**
     * A null or empty text hides its view with GONE. For example, a dialog with no title and no
     * negative action shows only the message and a single button.
     */
    private void setText(int id, String text) {
        TextView view = (TextView) findViewById(id);
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected float getWidthFactor() {
        return 0.8f;
    }

    @Override
    protected float getDimAmount() {
        return 0.5f;
    }

    /**
     * An answer is wanted: a tap outside does not close it.
     */
    @Override
    protected boolean cancelOutside() {
        return false;
    }
}
