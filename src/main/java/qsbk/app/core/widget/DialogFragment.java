package qsbk.app.core.widget;

import android.app.Dialog;
import android.os.Bundle;

/**
 * Hosts the dialog that a SimpleDialog.Builder puts together, so it lives with its activity's fragments.
 */
public class DialogFragment extends android.support.v4.app.DialogFragment {

    private SimpleDialog.Builder mBuilder;

    public static DialogFragment newInstance(SimpleDialog.Builder builder) {
        DialogFragment fragment = new DialogFragment();
        fragment.mBuilder = builder;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The builder is not saved with the fragment: one restored by the system has nothing to
        // show and goes away.
        if (mBuilder == null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return mBuilder.createDialog(getActivity(), this);
    }
}
