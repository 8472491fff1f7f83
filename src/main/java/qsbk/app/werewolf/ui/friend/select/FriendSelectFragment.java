/*
 * Select-mode list of friends; the FRIENDS type is set before the base initData() runs.
 */
package qsbk.app.werewolf.ui.friend.select;

import qsbk.app.werewolf.ui.friend.BaseFriendFragment;

public class FriendSelectFragment extends BaseSelectFriendFragment {

    @Override
    protected void initData() {
        setFriendType(BaseFriendFragment.FriendType.FRIENDS);
        super.initData();
    }

}
