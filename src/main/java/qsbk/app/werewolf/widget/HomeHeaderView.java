/*
 * Home-screen header showing the user's avatar and level, with diamond, coin and cup areas.
 * refreshUserData draws a given user, falling back to the user stored in UserManager.
 * refreshUserDataFromServer fetches the logged-in user, draws it and then stores it. Tapping the
 * avatar opens FriendInfoDialog for the stored user, and when the dialog closes the header is
 * redrawn with the user it returns.
 */
package qsbk.app.werewolf.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;

import qsbk.app.core.net.NetRequest;
import qsbk.app.werewolf.R;
import qsbk.app.werewolf.model.WUser;
import qsbk.app.werewolf.utils.ImageManager;
import qsbk.app.werewolf.utils.SuperToast;
import qsbk.app.werewolf.utils.ApiPaths;
import qsbk.app.werewolf.utils.ApiCallback;

public class HomeHeaderView extends LinearLayout {
    private TextView mDiamondTv;
    private TextView mCoinTv;
    private TextView mCupTv;
    private View mDiamondLayout;
    private View mCoinLayout;
    private View mCupLayout;
    private SimpleDraweeView avatar;
    private TextView level;

    private String avatarUrl;

    public HomeHeaderView(Context context) {
        this(context, null);
    }

    public HomeHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        removeAllViews();
        final View rootView = LayoutInflater.from(context).inflate(R.layout.main_header, null);
        mDiamondLayout = rootView.findViewById(R.id.diamond_layout);
        mCoinLayout = rootView.findViewById(R.id.coin_layout);
        mCupLayout = rootView.findViewById(R.id.cup_layout);
        mDiamondTv = (TextView) rootView.findViewById(R.id.tv_diamond);
        mCoinTv = (TextView) rootView.findViewById(R.id.tv_coin);
        mCupTv = (TextView) rootView.findViewById(R.id.tv_cup);
        mDiamondTv.setTypeface(qsbk.app.werewolf.utils.FontUtils.getMFTongXinFont());
        mCoinTv.setTypeface(qsbk.app.werewolf.utils.FontUtils.getMFTongXinFont());
        mCupTv.setTypeface(qsbk.app.werewolf.utils.FontUtils.getMFTongXinFont());

        avatar = (SimpleDraweeView) rootView.findViewById(R.id.avatar);
        level = (TextView) rootView.findViewById(R.id.level);

        addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The diamond and coin areas only show a fixed toast through defaultClick.
        mDiamondLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                defaultClick();
            }
        });
        mCoinLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                defaultClick();
            }
        });
        // This handler does nothing, but setting a listener still makes the cup area clickable.
        mCupLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        avatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showMyInfo();
            }
        });
    }

    private void defaultClick() {
        SuperToast.show("暂未开启");
    }

    private void showMyInfo() {
        qsbk.app.werewolf.ui.friend.FriendInfoDialog dialog = new qsbk.app.werewolf.ui.friend.FriendInfoDialog(getContext(),
                (WUser) qsbk.app.werewolf.utils.UserManager.getInstance().getUser());
        dialog.setOnUserInfoCloseListener(new qsbk.app.werewolf.ui.friend.FriendInfoDialog.OnUserInfoCloseListener() {
            @Override
            public void onInfoDialogClose(int result, WUser toCheckUser) {
                // toCheckUser may be null, in which case refreshUserData falls back to the stored
                // user.
                refreshUserData(toCheckUser);
            }
        });
        dialog.show();
    }

    /**
     * A null argument falls back to the stored user. Only if that is null too does the header
     * reset to an empty avatar and level "0", and in that case the cup text is left as it was.
     */
    public void refreshUserData(WUser user) {
        if (user == null) {
            user = (WUser) qsbk.app.werewolf.utils.UserManager.getInstance().getUser();
        }
        if (user != null) {
            // The avatar reloads only when none was loaded yet or the URL changed; the same URL
            // passed twice loads once.
            if (TextUtils.isEmpty(avatarUrl) || !TextUtils.equals(avatarUrl, user.avatar)) {
                avatarUrl = user.avatar;
                ImageManager.getInstance().loadAvatar(avatar, avatarUrl, ImageManager.getInstance().getHomeAvatarOverlayDrawable());
            }
            level.setText(String.valueOf(user.level));
            mCupTv.setText(String.valueOf(user.cup));
        } else {
            // Cleared so that the next user with any avatar URL triggers a load.
            avatarUrl = null;
            ImageManager.getInstance().loadAvatar(avatar, "", ImageManager.getInstance().getHomeAvatarOverlayDrawable());
            level.setText("0");
        }
    }

    /**
     * Does nothing unless the user is logged in; the user id is formatted into the GET_USER_INFO
     * path.
     */
    public void refreshUserDataFromServer() {
        if (qsbk.app.werewolf.utils.UserManager.getInstance().isLogin()) {
            NetRequest.getInstance().get(String.format(ApiPaths.GET_USER_INFO,
                    Long.valueOf(qsbk.app.werewolf.utils.UserManager.getInstance().getUserId())),
                    new ApiCallback() {
                        @Override
                        public void onSuccess(qsbk.app.core.a.b.NetResponse response) {
                            // Reads the "user" field of the response into a WUser through a Gson
                            // TypeToken.
                            WUser user = response.getResponse("user", new TypeToken<WUser>() {
                            });
                            // This is drawn before setUser, so a null user in the response is
                            // shown from the previously stored user, which is then kept.
                            refreshUserData(user);
                            if (user != null) {
                                qsbk.app.werewolf.utils.UserManager.getInstance().setUser(user);
                            }
                        }

                        @Override
                        public void onFailed(int errorCode, String msg) {
                            // On failure the header is redrawn from the stored user, because
                            // refreshUserData falls back on null.
                            refreshUserData(null);
                        }
                    }, "refresh_user", true);
        }
    }
}
