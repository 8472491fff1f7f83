/*
 * Reuses PrivateRoomAdapter for group-match rooms. Each override returns a fixed resource or
 * overlay, which the base adapter presumably reads when it builds and binds rows.
 */
package qsbk.app.werewolf.a;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.List;

import qsbk.app.werewolf.R;
import qsbk.app.werewolf.model.Player;
import qsbk.app.werewolf.utils.ImageManager;

/**
 * Reuses PrivateRoomAdapter and changes only the row layout, the prepared and not-prepared avatar
 * overlays, and the empty and invite slot icons.
 */
public class GroupMatchAdapter extends PrivateRoomAdapter {

    public GroupMatchAdapter(Context context, List<Player> dataList, Player me, int areaId) {
        super(context, dataList, me, areaId);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_group_match;
    }

    /**
     * Comes from the ImageManager singleton rather than being built here, so every row shares the
     * same overlay source.
     */
    @Override
    protected Drawable getNotPreparedAvatarOverlayDrawable() {
        return ImageManager.getInstance().getGroupMatchNotPreparedAvatarOverlayDrawable();
    }

    @Override
    protected Drawable getPreparedAvatarOverlayDrawable() {
        return ImageManager.getInstance().getGroupMatchPreparedAvatarOverlayDrawable();
    }

    @Override
    protected int getEmptyDrawable() {
        return R.drawable.ic_group_match_empty;
    }

    @Override
    protected int getInviteDrawable() {
        return R.drawable.ic_group_match_invite;
    }
}
