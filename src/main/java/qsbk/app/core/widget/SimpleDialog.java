package qsbk.app.core.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import qsbk.app.core.R;

/**
 * A plain dialog: a title, a message and one action button. It is put together by its Builder
 * and shown inside a DialogFragment (CoreUtils.showDialogFragment).
 */
public class SimpleDialog extends Dialog {

    public SimpleDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Builder of the dialog. Subclasses override onPositiveActionClicked and call super to close
     * the dialog.
     */
    public static class Builder {

        private final int mThemeResId;
        private String mTitle;
        private String mMessage;
        private String mPositiveAction;

        public Builder(int themeResId) {
            mThemeResId = themeResId;
        }

        public Builder title(String title) {
            mTitle = title;
            return this;
        }

        public Builder message(String message) {
            mMessage = message;
            return this;
        }

        public Builder positiveAction(String positiveAction) {
            mPositiveAction = positiveAction;
            return this;
        }

        /**
         * Closes the dialog.
         */
        public void onPositiveActionClicked(DialogFragment fragment) {
            fragment.dismiss();
        }

        /**
         * Texts left empty hide their views.
         */
        public SimpleDialog createDialog(Context context, final DialogFragment fragment) {
            SimpleDialog dialog = new SimpleDialog(context, mThemeResId);
            dialog.setContentView(R.layout.dialog_simple);
            setText((TextView) dialog.findViewById(R.id.simple_dialog_title), mTitle);
            setText((TextView) dialog.findViewById(R.id.simple_dialog_message), mMessage);
            TextView positive = (TextView) dialog.findViewById(R.id.simple_dialog_positive);
            setText(positive, mPositiveAction);
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPositiveActionClicked(fragment);
                }
            });
            return dialog;
        }

        private static void setText(TextView view, String text) {
            view.setText(text);
            view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
    }
}
