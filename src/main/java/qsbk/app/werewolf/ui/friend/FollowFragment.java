/*
 * Shows the following list by setting FOLLOW before base initialization.
 */
package qsbk.app.werewolf.ui.friend;

public class FollowFragment extends BaseFriendFragment {

    @Override
    protected void initData() {
        setFriendType(FriendType.FOLLOW);
        super.initData();

    }
}
