/*
 * Select-mode list of followed users; the FOLLOWED type is set before the base initData() runs.
 */
package qsbk.app.werewolf.ui.friend.select;

import qsbk.app.werewolf.ui.friend.BaseFriendFragment;

/**
 * Class for  follow friend fragment
 */
public class FollowedSelectFragment extends BaseSelectFriendFragment {

    @Override
    protected void initData() {
        setFriendType(BaseFriendFragment.FriendType.FOLLOWED);
        super.initData();
    }

}
