/*
 * Lists the current user's past games in a pull-to-refresh RecyclerView and opens
 * HistoryDetailActivity for a tapped game. mItems is the single list shared with the adapter.
 * refresh fetches the history for the user id, replaces the list contents on success and notifies
 * the adapter, and the empty view shows only when no games came back. The first load starts from
 * onWindowFocusChanged.
 */
package qsbk.app.werewolf.b;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.net.NetRequest;
import qsbk.app.werewolf.R;
import qsbk.app.werewolf.ui.history.HistoryDetailActivity;
import qsbk.app.werewolf.widget.EmptyView;

public class HistoryDialog extends BaseFrameDialog {

    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private qsbk.app.werewolf.a.HistoryAdapter mAdapter;
    /**
     * The adapter is given this same list instance, so it is cleared and refilled in place and
     * never reassigned.
     */
    private List<qsbk.app.werewolf.model.GameRecord> mItems = new ArrayList<>();
    private EmptyView mEmptyView;

    public HistoryDialog(Context context, int theme) {
        super(context, theme);
    }

    public HistoryDialog(Fragment fragment) {
        super(fragment);
    }

    @Override
    protected int getViewStubLayoutId() {
        return R.layout.dialog_history;
    }

    @Override
    protected void initView() {
        super.initView();
        mRecyclerView = (RecyclerView) findViewById(R.id.history_rv);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresher);
        mAdapter = new qsbk.app.werewolf.a.HistoryAdapter(getContext(), mItems, new qsbk.app.werewolf.adapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position indexes mItems directly, which works because the adapter was built on
                // that list.
                doViewHistory(mItems.get(position));
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        mEmptyView = (EmptyView) findViewById(R.id.empty);
        mEmptyView.setContent("这里什么都没有", null, null);
    }

    @Override
    public String getMessage() {
        return "对战历史";
    }

    private void doViewHistory(qsbk.app.werewolf.model.GameRecord history) {
        Intent intent = new Intent();
        intent.setClass(getContext(), HistoryDetailActivity.class);
        // Passes the record's internal_id, game_type and exp under the extra names roomId, area
        // and exp.
        intent.putExtra("roomId", history.internal_id);
        intent.putExtra("area", history.game_type);
        intent.putExtra("exp", history.exp);
        getContext().startActivity(intent);
    }

    private void refresh() {
        // The path template receives the user id through String.format.
        String url = String.format(qsbk.app.werewolf.utils.ApiPaths.HISTORY, qsbk.app.werewolf.utils.UserManager.getInstance().getUserId());
        NetRequest.getInstance().get(url, new qsbk.app.werewolf.utils.ApiCallback() {
            @Override
            public void onPreExecute() {
                mSwipeRefreshLayout.setRefreshing(true);
                // The empty view is hidden while a request runs, and onSuccess decides it again.
                mEmptyView.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(qsbk.app.core.a.b.NetResponse response) {
                // Clearing first means a successful response without games shows the empty view
                // instead of the old list.
                mItems.clear();
                List<qsbk.app.werewolf.model.GameRecord> temp = response.getListResponse("history", new TypeToken<List<qsbk.app.werewolf.model.GameRecord>>() {
                });
                if (temp != null && temp.size() > 0) {
                    mItems.addAll(temp);
                }
                mAdapter.notifyDataSetChanged();
                mEmptyView.setVisibility(mItems.size() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFinished() {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }, "history");

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Loads only while the list is empty, so focus returning after games have loaded does not
        // fetch again. An empty result does fetch again on each focus gain, each time after a 320
        // ms delay.
        if (hasFocus && mItems.isEmpty()) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            }, 320);
        }
    }

    @Override
    protected boolean isSupportImmersiveNavigationBar() {
        return false;
    }
}
