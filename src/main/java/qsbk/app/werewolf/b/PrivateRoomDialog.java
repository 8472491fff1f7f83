/*
 * Runs the private-room entry along two paths that both end in enterRoom. The version pager and
 * the create button post a create request and enter the room the server returns. The keyboard
 * feeds afterTextChanged, which at full length asks the server to check the code, then enters the
 * room on success or clears the input on failure. mVersions is filled once in initView and indexed
 * by the pager's current item, so the pager position and the list index match.
 */
package qsbk.app.werewolf.b;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.net.NetRequest;
import qsbk.app.werewolf.R;
import qsbk.app.werewolf.a.VersionPagerAdapter;
import qsbk.app.werewolf.adapter.OnItemClickListener;
import qsbk.app.werewolf.model.Announcement;
import qsbk.app.werewolf.model.HomeGameItem;
import qsbk.app.werewolf.ui.room.RoomActivity;
import qsbk.app.werewolf.utils.ApiCallback;
import qsbk.app.werewolf.utils.ApiPaths;
import qsbk.app.werewolf.utils.GameConfigManager;
import qsbk.app.werewolf.utils.SuperToast;
import qsbk.app.werewolf.utils.ScalePageTransformer;
import qsbk.app.werewolf.widget.TakePlaceTextView;
import qsbk.app.werewolf.widget.keyboard.KeyboardActionListener;
import qsbk.app.werewolf.widget.keyboard.PrivateRoomKeyboardView;

/**
 * The private area: create a room of the version shown on the pager, or type a room's code on the
 * keyboard; the last digit checks the room with the server. Either way the private room opens.
 */
public class PrivateRoomDialog extends BaseFrameDialog implements KeyboardActionListener {

    /**
     * Supplies the title, plus the code and name passed to RoomActivity.
     */
    private final HomeGameItem mItem;
    /**
     * Supported versions minus the unknown ones; a page index on the pager is an index into this
     * list.
     */
    private final List<Announcement> mVersions = new ArrayList<>();
    private ViewPager mVersionPager;
    private TextView mVersionTv;
    private TakePlaceTextView mCodeTv;
    private PrivateRoomKeyboardView mKeyboard;

    public PrivateRoomDialog(Fragment fragment, HomeGameItem item) {
        super(fragment);
        mItem = item;
    }

    @Override
    protected int getViewStubLayoutId() {
        return R.layout.dialog_private_room;
    }

    @Override
    public String getMessage() {
        return mItem.name;
    }

    @Override
    protected void initView() {
        super.initView();
        mVersionTv = (TextView) findViewById(R.id.tv_version);
        mCodeTv = (TakePlaceTextView) findViewById(R.id.room_code);
        mKeyboard = (PrivateRoomKeyboardView) findViewById(R.id.keyboard);
        mKeyboard.setOnKeyboardActionListener(this);
        // Filled before the adapter is built, since the adapter is handed this same list.
        for (Announcement version : GameConfigManager.getInstance().getSupportedVersions()) {
            if (!version.isUnkownVersion()) {
                mVersions.add(version);
            }
        }
        mVersionPager = (ViewPager) findViewById(R.id.version_pager);
        mVersionPager.setPageTransformer(false, new ScalePageTransformer());
        // Tapping an item makes its page the current one.
        mVersionPager.setAdapter(new VersionPagerAdapter(getContext(), mVersions, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                mVersionPager.setCurrentItem(position);
            }
        }));
        mVersionPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showVersion();
            }
        });
        // Called once directly, because no page-selected event arrives for the first page.
        showVersion();
        findViewById(R.id.btn_create).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createRoom();
            }
        });
    }

    private void showVersion() {
        // With no versions, get on the empty list would throw, so the text is left unchanged.
        if (!mVersions.isEmpty()) {
            Announcement version = mVersions.get(mVersionPager.getCurrentItem());
            mVersionTv.setText(version.title + "\n" + version.getText(true));
        }
    }

    private void createRoom() {
        // Same guard: with no versions there is nothing to create.
        if (mVersions.isEmpty()) {
            return;
        }
        // Read at click time and captured as final for getParams.
        final Announcement version = mVersions.get(mVersionPager.getCurrentItem());
        NetRequest.getInstance().post(ApiPaths.PRIVATE_ROOM_CREATE, new ApiCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("version", version.id);
                params.put("size", String.valueOf(version.count));
                return params;
            }

            @Override
            public void onSuccess(qsbk.app.core.a.b.NetResponse response) {
                // The server picks the id, and it comes back as room_id in the response.
                enterRoom(response.getSimpleDataInt("room_id"));
            }

            @Override
            public void onFailed(int code, String msg) {
                SuperToast.show(msg);
            }
        }, "private_create", true);
    }

    private void join(final String code) {
        NetRequest.getInstance().get(ApiPaths.PRIVATE_ROOM_CHECK, new ApiCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("room_id", code);
                return params;
            }

            @Override
            public void onSuccess(qsbk.app.core.a.b.NetResponse response) {
                // The typed code itself is the room id, so it is parsed rather than read from the
                // response.
                enterRoom(Integer.parseInt(code));
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                // -417 gets a fixed text and any other code shows the server's message; the input
                // is then cleared for a new try.
                SuperToast.show(errorCode == -417 ? "游戏已开始或房间不存在" : msg);
                onClear();
            }
        }, "room_check", true);
    }

    private void enterRoom(int roomId) {
        RoomActivity.launch(mFragment.getActivity(), mItem.code, mItem.name, roomId, 0);
        // Closed after the launch, on both the create path and the join path.
        dismiss();
    }

    @Override
    public void onDelete() {
    }

    @Override
    public void onClear() {
        // Both are reset, because the keyboard keeps the typed input and mCodeTv only displays it.
        mKeyboard.clearInput();
        mCodeTv.initText();
    }

    @Override
    public void onNewText(String oldInput, String newInput) {
    }

    @Override
    public void afterTextChanged(String input) {
        mCodeTv.setText(input);
        // The check fires once the input fills every place; for example, with 6 places, the sixth
        // digit calls join.
        if (input.length() == mCodeTv.getPlaceSize()) {
            join(input);
        }
    }
}
