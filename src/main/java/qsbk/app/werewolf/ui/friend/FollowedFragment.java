/*
 * Shows the followers list by setting FOLLOWED before base initialization.
 */
package qsbk.app.werewolf.ui.friend;

public class FollowedFragment extends BaseFriendFragment {

    @Override
    protected void initData() {
        setFriendType(FriendType.FOLLOWED);
        super.initData();
    }
}
