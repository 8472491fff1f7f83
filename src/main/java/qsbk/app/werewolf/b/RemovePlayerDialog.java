/*
 * Reuses the doctor-save confirmation layout as a kick prompt. initData fills it from the
 * PrivateRoomCloseMessage held in mCountDownMessage. The confirm button sends a leave message
 * carrying that player's user id over the room socket, and the base confirm handling runs after
 * that.
 */
package qsbk.app.werewolf.b;

import android.support.v4.app.Fragment;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;

import qsbk.app.werewolf.R;
import qsbk.app.werewolf.model.Player;
import qsbk.app.werewolf.model.PrivateRoomCloseMessage;
import qsbk.app.werewolf.model.PrivateRoomLeaveMessage;
import qsbk.app.werewolf.utils.ImageManager;
import qsbk.app.werewolf.utils.RoomWebSocket;

/**
 * Asks the private room's master whether to remove a player (PrivateRoomCloseMessage.player); on
 * confirm the room is told to remove that user.
 */
public class RemovePlayerDialog extends PlayerConfirmDialog {

    public RemovePlayerDialog(Fragment fragment) {
        super(fragment);
    }

    @Override
    protected int getViewStubLayoutId() {
        return R.layout.dialog_doctor_save;
    }

    @Override
    protected void initData() {
        super.initData();
        // mCountDownMessage must already be a PrivateRoomCloseMessage when data is bound, because
        // it is cast here and again on confirm.
        Player player = ((PrivateRoomCloseMessage) mCountDownMessage).player;
        // The seat number from the shared layout has no use in this prompt and is hidden.
        findViewById(R.id.tv_number).setVisibility(View.GONE);
        ImageManager.getInstance().loadAvatar((SimpleDraweeView) findViewById(R.id.avatar), player.getUserAvatar(),
                ImageManager.getInstance().getDialogAvatarOverlayDrawable());
        tvText.setText("确定将" + player.getUserName() + "移出房间吗？");
        btnCancel.setText("取消");
        btnVote.setText("移出");
    }

    @Override
    public String getMessage() {
        return "移出玩家";
    }

    @Override
    protected void onConfirmBtnClicked() {
        // The removal request goes out before super runs, so the base confirm step always follows
        // the send.
        RoomWebSocket.getInstance().sendMessage(new PrivateRoomLeaveMessage(((PrivateRoomCloseMessage) mCountDownMessage).player.getUserId()));
        super.onConfirmBtnClicked();
    }
}
