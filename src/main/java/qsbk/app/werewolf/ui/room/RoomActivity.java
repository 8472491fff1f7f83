package qsbk.app.werewolf.ui.room;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.werewolf.R;
import qsbk.app.werewolf.service.FlowViewService;
import qsbk.app.werewolf.utils.FlowPermissionUtils;
import qsbk.app.werewolf.utils.GameUtils;
import qsbk.app.werewolf.utils.ThemeResources;
import qsbk.app.werewolf.utils.RoomWebSocket;

/**
 * Hosts the game room: RoomFragment, or PrivateRoomFragment for the private area. Single task:
 * the floating badge of FlowViewService, shown while a running game is in the background, brings
 * it back without extras; started anew without extras, it shows the room the socket was last in.
 */
public class RoomActivity extends BaseActivity {
    private RoomFragment mFragment;

    /**
     * @param roomId      the room, or 0 to be matched into one
     * @param playerCount seats in the room, or 0 when not known
     */
    public static void launch(Activity act, String area, String areaName, int roomId, int playerCount) {
        Intent intent = new Intent(act, RoomActivity.class);
        intent.putExtra("area", area);
        intent.putExtra("areaName", areaName);
        intent.putExtra("roomId", roomId);
        intent.putExtra("playerCount", playerCount);
        act.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_room;
    }

    @Override
    protected void initData() {
        mFragment = (RoomFragment) getSupportFragmentManager().findFragmentById(R.id.room_container);
        if (mFragment != null)
            return;
        Bundle args = getIntent().getExtras();
        if (args == null || !args.containsKey("roomId")) {
            args = new Bundle();
            args.putString("area", ThemeResources.getTheme());
            args.putString("areaName", GameUtils.getAreaName(ThemeResources.getTheme()));
            args.putInt("roomId", RoomWebSocket.getInstance().getRoomId());
        }
        mFragment = GameUtils.isPrivateArea(args.getString("area")) ? new PrivateRoomFragment() : new RoomFragment();
        mFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.room_container, mFragment).commitNow();
    }

    @Override
    protected boolean isNeedHideStatusBar() {
        return true;
    }

    @Override
    protected boolean isNeedHideNavigationBar() {
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        stopService(new Intent(this, FlowViewService.class));
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!isFinishing() && mFragment.isGameRunning() && FlowPermissionUtils.hasFlowPermission(this))
            startService(new Intent(this, FlowViewService.class));
    }

    @Override
    public void onBackPressed() {
        mFragment.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mFragment.onActivityResult(requestCode, resultCode, data);
    }
}
