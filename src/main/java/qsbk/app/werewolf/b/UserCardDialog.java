/*
 * Shows whatever user data is already known at once, then replaces mFriend with the server's copy
 * and redraws through the same showUser method. Clicks are routed by view id. The avatar opens the
 * image viewer, and the room button opens that user's room and closes the card. Any other click,
 * the follow button, posts follow or unfollow according to the current is_follow flag, flips the
 * flag on success and redraws.
 */
package qsbk.app.werewolf.b;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;

import qsbk.app.core.net.NetRequest;
import qsbk.app.werewolf.R;
import qsbk.app.werewolf.model.Player;
import qsbk.app.werewolf.model.WUser;
import qsbk.app.werewolf.ui.common.ImageViewerActivity;
import qsbk.app.werewolf.ui.room.RoomActivity;
import qsbk.app.werewolf.utils.ApiCallback;
import qsbk.app.werewolf.utils.ApiPaths;
import qsbk.app.werewolf.utils.ImageManager;
import qsbk.app.werewolf.utils.SuperToast;
import qsbk.app.werewolf.utils.UserManager;

/**
 * User card: avatar, name, level, cups and wins, loaded fresh from the server when it opens. Another
 * user can be followed or unfollowed, and joined in their room while they are in one; the logged-in
 * user's own card offers neither. mFriend always holds the user as last known, for the subclass's
 * close listener.
 */
public class UserCardDialog extends BaseFrameDialog implements View.OnClickListener {

    /**
     * Replaced whole by a successful fetch, and its is_follow is flipped after a follow request
     * succeeds; showUser always reads from it.
     */
    protected WUser mFriend;
    private SimpleDraweeView mAvatar;
    private TextView mName, mLevel, mCup, mWin;
    private View mFollowBtn, mRoomBtn;

    /**
     * A seat of the private room: only the player's id, name and avatar are known until the server
     * answers.
     */
    public UserCardDialog(Context context, Player player) {
        // This constructor always uses the fullscreen style, unlike the Fragment one, which takes
        // the base dialog's default.
        super(context, R.style.SimpleDialog_Fullscreen);
        mFriend = new WUser();
        mFriend.id = player.getUserId();
        mFriend.name = player.getUserName();
        mFriend.avatar = player.getUserAvatar();
    }

    public UserCardDialog(Fragment fragment, WUser friend) {
        super(fragment);
        mFriend = friend;
    }

    public UserCardDialog(Context context, WUser friend, int theme) {
        super(context, theme);
        mFriend = friend;
    }

    @Override
    protected int getViewStubLayoutId() {
        return R.layout.dialog_user_info;
    }

    @Override
    public String getMessage() {
        return "个人资料";
    }

    @Override
    protected void initView() {
        super.initView();
        mAvatar = (SimpleDraweeView) findViewById(R.id.avatar);
        mName = (TextView) findViewById(R.id.username);
        mLevel = (TextView) findViewById(R.id.level);
        mCup = (TextView) findViewById(R.id.cup);
        mWin = (TextView) findViewById(R.id.win);
        mFollowBtn = findViewById(R.id.btn_follow);
        mRoomBtn = findViewById(R.id.btn_room);
        mAvatar.setOnClickListener(this);
        mFollowBtn.setOnClickListener(this);
        mRoomBtn.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        // The data passed in is drawn before the request, so the card is not blank while it loads.
        showUser();
        NetRequest.getInstance().get(String.format(ApiPaths.GET_USER_INFO, mFriend.id), new ApiCallback() {
            @Override
            public void onSuccess(qsbk.app.core.a.b.NetResponse response) {
                WUser user = response.getResponse("user", new TypeToken<WUser>() {
                });
                // A response without a user keeps the partial data already on screen.
                if (user != null) {
                    mFriend = user;
                    showUser();
                }
            }
        }, "user_info", true);
    }

    private void showUser() {
        ImageManager.getInstance().loadAvatar(mAvatar, mFriend.avatar, ImageManager.getInstance().getDialogAvatarOverlayDrawable());
        mName.setText(mFriend.name);
        mLevel.setText("Lv." + mFriend.level);
        mCup.setText(String.valueOf(mFriend.cup));
        mWin.setText(String.valueOf(mFriend.total_win));
        // Ids are compared with the logged-in user, and on one's own card both action buttons are
        // hidden.
        boolean isMe = mFriend.id == UserManager.getInstance().getUserId();
        mFollowBtn.setVisibility(isMe ? View.GONE : View.VISIBLE);
        ((TextView) mFollowBtn).setText(mFriend.is_follow ? "取消关注" : "关注");
        // Any positive inroom shows the room button, and the same value is passed as the room id
        // when the button is tapped.
        mRoomBtn.setVisibility(!isMe && mFriend.inroom > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.avatar) {
            ImageViewerActivity.launch(context, mFriend.avatar);
            return;
        }
        if (v.getId() == R.id.btn_room) {
            // Enters by room id only, with an empty area and area name and a player count of 9.
            // context is cast to Activity here, so the card must have been built from an Activity
            // context.
            RoomActivity.launch((Activity) context, "", "", mFriend.inroom, 9);
            dismiss();
            return;
        }
        // follow is fixed before the request, so the callback stores the state that was asked for
        // even if the dialog is redrawn in between.
        final boolean follow = !mFriend.is_follow;
        NetRequest.getInstance().post(String.format(follow ? ApiPaths.USER_FOLLOW : ApiPaths.USER_UNFOLLOW, mFriend.id), new ApiCallback() {
            @Override
            public void onSuccess(qsbk.app.core.a.b.NetResponse response) {
                SuperToast.show(response.getSimpleDataStr("msg"));
                // The local flag changes only after the server accepts, and then the button text
                // is redrawn from it.
                mFriend.is_follow = follow;
                showUser();
            }

            @Override
            public void onFailed(int code, String msg) {
                SuperToast.show(msg);
            }
        }, "follow", true);
    }
}
