/*
 * Builds a two-tab ranking panel around one RecyclerView whose adapter is swapped between two
 * lists that this dialog owns. initView creates both adapters over mRank and mLastRank and selects
 * the current-season tab. initData then fetches the rank list once, refills both lists in place
 * and notifies both adapters, so whichever tab is showing updates. The fetched info object, kept
 * in mInfo, later decides whether the start button enters a room or only shows a message.
 */
package qsbk.app.werewolf.b;

import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.net.NetRequest;
import qsbk.app.werewolf.R;
import qsbk.app.werewolf.a.RankAdapter;
import qsbk.app.werewolf.a.SeasonRankAdapter;
import qsbk.app.werewolf.adapter.OnItemClickListener;
import qsbk.app.werewolf.model.CompeteRankResponse;
import qsbk.app.werewolf.model.HomeGameItem;
import qsbk.app.werewolf.model.RankInfo;
import qsbk.app.werewolf.model.UserRankInfo;
import qsbk.app.werewolf.model.WUser;
import qsbk.app.werewolf.ui.room.RoomEntryActivity;
import qsbk.app.werewolf.utils.ApiCallback;
import qsbk.app.werewolf.utils.ApiPaths;
import qsbk.app.werewolf.utils.SuperToast;

/**
 * The ranking area: this season's list (with rank changes and who is online or playing), last
 * season's list, the user's own rank, and the button that starts a ranked match while the area is
 * open. A row opens that player's card.
 */
public class RankDialog extends BaseFrameDialog implements View.OnClickListener {

    /**
     * The home entry this panel was opened from: its name titles the dialog, and its code is what
     * the start button passes to RoomEntryActivity.
     */
    private final HomeGameItem mItem;
    /**
     * Each adapter was handed this same list object, so both lists are cleared and refilled in
     * place and never reassigned.
     */
    private final List<RankInfo> mRank = new ArrayList<>();
    private final List<RankInfo> mLastRank = new ArrayList<>();
    private RecyclerView mRankRv;
    private SeasonRankAdapter mRankAdapter;
    private RankAdapter mLastRankAdapter;
    private TextView mInfoTv, mMyRankTv, mRankTab, mLastRankTab;
    /**
     * Stays null until the rank request succeeds and carries an info object, and while it is null
     * the start button launches the room without any check.
     */
    private UserRankInfo mInfo;

    public RankDialog(Fragment fragment, HomeGameItem item) {
        super(fragment);
        mItem = item;
    }

    @Override
    protected int getViewStubLayoutId() {
        return R.layout.dialog_ranking;
    }

    @Override
    public String getMessage() {
        return mItem.name;
    }

    @Override
    protected void initView() {
        super.initView();
        mInfoTv = (TextView) findViewById(R.id.tv_rank_info);
        mMyRankTv = (TextView) findViewById(R.id.tv_my_rank);
        mRankTab = (TextView) findViewById(R.id.tab_rank);
        mLastRankTab = (TextView) findViewById(R.id.tab_last_rank);
        mRankRv = (RecyclerView) findViewById(R.id.rank_rv);
        mRankRv.setLayoutManager(new LinearLayoutManager(getContext()));
        // The click position indexes the same list the adapter shows, so it maps straight to a
        // RankInfo.
        mRankAdapter = new SeasonRankAdapter(getContext(), mRank, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                showUser(mRank.get(position));
            }
        });
        mLastRankAdapter = new RankAdapter(getContext(), mLastRank, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                showUser(mLastRank.get(position));
            }
        });
        mRankTab.setOnClickListener(this);
        mLastRankTab.setOnClickListener(this);
        findViewById(R.id.start_btn).setOnClickListener(this);
        // Calling onClick directly with the current-season tab marks that tab selected and
        // attaches mRankAdapter, so the list has an adapter before any data arrives.
        onClick(mRankTab);
    }

    @Override
    protected void initData() {
        super.initData();
        NetRequest.getInstance().get(ApiPaths.RANK_LIST, new ApiCallback() {
            @Override
            public void onSuccess(qsbk.app.core.a.b.NetResponse response) {
                CompeteRankResponse result = response.getResponse(new TypeToken<CompeteRankResponse>() {
                });
                // Both lists share the one avatar_template from the response.
                fill(mRank, result.rank, result.avatar_template);
                fill(mLastRank, result.last_rank, result.avatar_template);
                // Both adapters are notified, including the hidden tab's, so switching tabs later
                // shows the fetched rows without another request.
                mRankAdapter.notifyDataSetChanged();
                mLastRankAdapter.notifyDataSetChanged();
                // info and me are read as separate fields of the same response, apart from the
                // CompeteRankResponse parse above.
                mInfo = response.getResponse("info", new TypeToken<UserRankInfo>() {
                });
                if (mInfo != null) {
                    // Title and desc share the first line, separated by two spaces, and msg goes
                    // on a second line.
                    mInfoTv.setText(mInfo.title + "  " + mInfo.desc + "\n" + mInfo.msg);
                }
                RankInfo me = response.getResponse("me", new TypeToken<RankInfo>() {
                });
                // A missing me entry means the user is not on the list, so an unranked label
                // replaces the rank and cup numbers.
                mMyRankTv.setText(me != null ? "我的排名：" + me.rank + "    奖杯：" + me.cup : "我的排名：未上榜");
            }

            @Override
            public void onFailed(int code, String msg) {
                SuperToast.show(msg);
            }
        }, "rank_list", true);
    }

    /**
     * Avatars given as a bare name are put in place of "$" in the server's template.
     */
    private static void fill(List<RankInfo> to, List<RankInfo> from, String template) {
        // The target is cleared first, so a null source leaves it empty rather than holding old
        // rows. Avatars starting with http are kept as they are. Any other avatar replaces every
        // "$" in the template, for example template "img/$_s" with avatar "42" gives "img/42_s".
        // Each RankInfo is changed in place before it is added.
        to.clear();
        if (from != null) {
            for (RankInfo info : from) {
                if (!TextUtils.isEmpty(template) && info.avatar != null && !info.avatar.startsWith("http")) {
                    info.avatar = template.replace("$", info.avatar);
                }
                to.add(info);
            }
        }
    }

    /**
     * Builds a WUser from only the fields a rank row carries, and UserCardDialog then fetches the
     * full user by this id.
     */
    private void showUser(RankInfo info) {
        WUser user = new WUser();
        user.id = info.user_id;
        user.name = info.name;
        user.avatar = info.avatar;
        user.cup = info.cup;
        new UserCardDialog(mFragment, user).show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.start_btn) {
            // Only an info whose open is not 1 blocks entry. A missing info, while the request is
            // pending or after it failed, lets the button launch the room.
            if (mInfo != null && mInfo.open != 1) {
                SuperToast.show(mInfo.msg);
            } else {
                RoomEntryActivity.launch(getContext(), mItem.code);
                dismiss();
            }
            return;
        }
        // Any click other than the start button is treated as a tab: the last-season tab shows the
        // previous list, and anything else shows the current one.
        boolean last = v == mLastRankTab;
        mRankTab.setSelected(!last);
        mLastRankTab.setSelected(last);
        mRankRv.setAdapter(last ? mLastRankAdapter : mRankAdapter);
    }
}
