/*
 * Adds a close callback to the user card dialog: dismiss() reports the stored list position and
 * friend to the registered listener, then runs the base dismissal. Only the fragment constructor
 * sets the position. The context constructor leaves it at 0 and uses the fullscreen style.
 */
package qsbk.app.werewolf.ui.friend;

import android.content.Context;
import android.support.v4.app.Fragment;

import qsbk.app.werewolf.R;
import qsbk.app.werewolf.b.UserCardDialog;
import qsbk.app.werewolf.model.WUser;

public class FriendInfoDialog extends UserCardDialog {

    private int mPosition;
    private OnUserInfoCloseListener closeListener;

    public FriendInfoDialog(Fragment parentFragment, WUser friend, int position) {
        super(parentFragment, friend);
        mFriend = friend;
        mPosition = position;
    }
    public FriendInfoDialog(Context context,WUser user){
        super(context,user, R.style.SimpleDialog_Fullscreen);
    }

    public void setOnUserInfoCloseListener(OnUserInfoCloseListener listener) {
        this.closeListener = listener;
    }

    @Override
    public void dismiss() {
        if (closeListener != null) {
            // Called before super.dismiss(), so the listener still runs while the dialog is
            // showing.
            closeListener.onInfoDialogClose(mPosition, mFriend);
        }
        super.dismiss();
    }

    @Override
    protected boolean isSupportImmersiveNavigationBar() {
        return false;
    }

    public interface OnUserInfoCloseListener {
        void onInfoDialogClose(int position, WUser friend);
    }
}
