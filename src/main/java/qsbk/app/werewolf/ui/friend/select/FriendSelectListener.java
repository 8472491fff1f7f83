package qsbk.app.werewolf.ui.friend.select;

import qsbk.app.werewolf.model.WUser;

/**
 * Class for handle friend list items selection event
 */
public interface FriendSelectListener {

    /**
     * Class for friend selection operation
     *
     * @param friend in the selected  or not list
     */
    void onFriendSelect(WUser friend);

}
