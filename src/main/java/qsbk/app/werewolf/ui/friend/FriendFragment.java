/*
 * Shows the friends list by setting FRIENDS before base initialization.
 */
package qsbk.app.werewolf.ui.friend;

public class FriendFragment extends BaseFriendFragment {

    @Override
    protected void initData() {
        setFriendType(FriendType.FRIENDS);
        super.initData();
    }
}
