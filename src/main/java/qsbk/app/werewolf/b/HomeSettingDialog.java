/*
 * Builds the settings panel over the home fragment. initView reads each stored switch value and
 * wires the rows, onCheckedChanged writes a switch back to SwitchSettings, and onClick routes the
 * other rows, most of them to screens started from mFragment's activity. The dialog keeps no state
 * of its own beyond mFragment, which the feedback, update, help and server rows need.
 */
package qsbk.app.werewolf.b;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.CompoundButton;

import qsbk.app.werewolf.R;
import qsbk.app.werewolf.push.PushManager;
import qsbk.app.werewolf.ui.common.FeedbackActivity;
import qsbk.app.werewolf.ui.common.HostSettingActivity;
import qsbk.app.werewolf.ui.fragment.HomeFragment;
import qsbk.app.werewolf.utils.AppUtils;
import qsbk.app.werewolf.utils.SwitchSettings;
import qsbk.app.werewolf.utils.UserManager;

/**
 * Home settings: the background-music, game-music and invite switches, feedback, the update check,
 * help, the server switch and log out. The background-music switch tells HomeFragment through the
 * "bg_music_switch" broadcast; after log out the dialog closes and HomeFragment's dismiss listener opens
 * the login.
 */
public class HomeSettingDialog extends BaseFrameDialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    public HomeSettingDialog(Fragment fragment) {
        super(fragment);
    }

    @Override
    protected int getViewStubLayoutId() {
        return R.layout.dialog_setting;
    }

    @Override
    public String getMessage() {
        return "设置";
    }

    @Override
    protected void initView() {
        super.initView();
        initSwitch(R.id.switch_bg_music, SwitchSettings.getSwitchBgMusic());
        initSwitch(R.id.switch_game_music, SwitchSettings.getSwitchGameMusic());
        initSwitch(R.id.switch_invite, SwitchSettings.getSwitchInvite());
        findViewById(R.id.setting_feedback).setOnClickListener(this);
        findViewById(R.id.setting_update).setOnClickListener(this);
        findViewById(R.id.setting_help).setOnClickListener(this);
        findViewById(R.id.setting_host).setOnClickListener(this);
        View logout = findViewById(R.id.setting_logout);
        logout.setOnClickListener(this);
        // Log out shows only for a logged-in user, and this is checked once, when the view is
        // built.
        logout.setVisibility(UserManager.getInstance().isLogin() ? View.VISIBLE : View.GONE);
    }

    private void initSwitch(int id, boolean on) {
        CompoundButton button = (CompoundButton) findViewById(id);
        // The stored value is set before the listener is attached, so opening the dialog writes
        // nothing back and sends no broadcast.
        button.setChecked(on);
        button.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean on) {
        // Only the three switches from initView use this listener, so the default branch is the
        // invite switch.
        switch (button.getId()) {
            case R.id.switch_bg_music:
                SwitchSettings.setSwitchBgMusic(on);
                // Sent after the new value is stored, so a receiver that reads SwitchSettings sees
                // the new value.
                LocalBroadcastManager.getInstance(getContext().getApplicationContext()).sendBroadcast(new Intent("bg_music_switch"));
                break;
            case R.id.switch_game_music:
                SwitchSettings.setSwitchGameMusic(on);
                break;
            default:
                SwitchSettings.setSwitchInvite(on);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_feedback:
                FeedbackActivity.launch(mFragment.getActivity());
                break;
            case R.id.setting_update:
                AppUtils.checkSelfUpdate(mFragment.getActivity(), false);
                break;
            case R.id.setting_help:
                // The dialog closes before the help opens; mFragment must be a HomeFragment for
                // the cast.
                dismiss();
                ((HomeFragment) mFragment).showHelp();
                break;
            case R.id.setting_host:
                HostSettingActivity.launch(mFragment.getActivity(), HostSettingActivity.REQUEST_CODE);
                break;
            // Any other id here is setting_logout, the only remaining row wired to this listener.
            default:
                // The unbind request takes the user's id and token before logout forgets them.
                PushManager.toUnbindPush();
                UserManager.getInstance().logout();
                // Dismissed last, after logout, so the dismiss listener runs with the user already
                // logged out.
                dismiss();
                break;
        }
    }
}
