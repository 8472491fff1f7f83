/*
 * Gives friend-list fragments the select layout and switches on select mode; subclasses only pick
 * a friend type.
 */
package qsbk.app.werewolf.ui.friend.select;

import qsbk.app.werewolf.R;
import qsbk.app.werewolf.ui.friend.BaseFriendFragment;

public abstract class BaseSelectFriendFragment extends BaseFriendFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.friend_select_base;
    }

    @Override
    protected boolean isInSelectMode() {
        return true;
    }
}
