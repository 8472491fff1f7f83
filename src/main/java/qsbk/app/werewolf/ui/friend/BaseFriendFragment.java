/*
 * Shows a paged list of the logged-in user's friends, follows or followers, chosen by a FriendType
 * that each subclass sets before calling super.initData. initView finds the views and starts the
 * loading spinner. initData builds the adapter over the shared mFriends list, sends a top pull to
 * refresh and a bottom pull to loadMore, and starts the first load. Every load goes through
 * refreshFriend, which fetches page `page` with 30 rows per page, merges the rows into mFriends,
 * advances `page` on a non-empty answer, and then re-sorts and redraws. The isRefreshing flag is
 * set before a request and cleared when it finishes, and refresh, loadMore and lazyLoad do nothing
 * while it is set.
 */
package qsbk.app.werewolf.ui.friend;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import qsbk.app.core.net.NetRequest;
import qsbk.app.core.ui.base.BaseFragment;
import qsbk.app.core.utils.KeyboardUtils;
import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.core.utils.TimeDelta;
import qsbk.app.core.widget.refresh.SwipeRefreshLayoutBoth;
import qsbk.app.werewolf.R;
import qsbk.app.werewolf.model.WUser;
import qsbk.app.werewolf.utils.NumberUtils;
import qsbk.app.werewolf.utils.SuperToast;
import qsbk.app.werewolf.utils.AppUtils;
import qsbk.app.werewolf.utils.ApiPaths;
import qsbk.app.werewolf.widget.EmptyView;
import qsbk.app.werewolf.widget.WaitingProgressView;

public abstract class BaseFriendFragment extends BaseFragment {

    /**
     * Rows asked for per request, sent as the count parameter.
     */
    private final static int DEFAULT_PAGE_COUNT = 30;
    /**
     * Minimum gap, as measured by TimeDelta.getDelta, between two applied unread updates in
     * setUnread.
     */
    private final static int MIN_SHOW_TIME = 2000;

    private TextView mFriendCountTv;

    private List<WUser> mFriends;

    private FriendAdapter mFriendAdapter;

    private RecyclerView mFriendRecyclerView;

    private SwipeRefreshLayoutBoth mSwipeRefreshLayout;
    /**
     * True from a request's onPreExecute until its onFinished, so pulls and visibility changes
     * cannot start overlapping loads.
     */
    private boolean isRefreshing = false;

    private EmptyView mEmptyView;

    private WaitingProgressView mProgressView;

    /**
     * Next page to request, starting at 1. refresh and lazyLoad reset it, and refreshFriend
     * advances it only after a non-empty page.
     */
    private int page;
    /**
     * User id the list was loaded for. onResume compares it with the current login to detect an
     * account switch and reload.
     */
    private long cacheUserId;

    /**
     * Totals from the last answer's feed, shown through getTitle. reset sets them back to zero.
     */
    private int mFriendCount;

    private int mFollowCount;

    private int mFollowedCount;

    /**
     * Chooses the endpoint, title and empty text. Subclasses change it with setFriendType before
     * super.initData.
     */
    private FriendType mFriendType = FriendType.FRIENDS;

    /**
     * When set, item clicks go to this listener instead of opening the info dialog.
     */
    private qsbk.app.werewolf.ui.friend.select.FriendSelectListener mFriendSelectListener;

    /**
     * Created on the first setUnread call, then renewed after each applied update.
     */
    private TimeDelta timeDelta;

    @Override
    protected int getLayoutId() {
        return R.layout.friend_base;
    }

    @Override
    protected void initView() {
        mFriendCountTv = (TextView) findViewById(R.id.friend_count);

        mSwipeRefreshLayout = (SwipeRefreshLayoutBoth) findViewById(R.id.refresher);

        mFriendRecyclerView = (RecyclerView) findViewById(R.id.friend_container_rv);

        mEmptyView = (EmptyView) findViewById(R.id.empty);
        // The empty text uses whatever mFriendType holds at this point. The view stays hidden
        // until a successful load ends with no rows.
        mEmptyView.setContent(getEmptyTips(mFriendType), null, null);
        mEmptyView.setVisibility(View.GONE);
        mProgressView = (WaitingProgressView) findViewById(R.id.loading);
        // The spinner stays up until the first request's onFinished hides it.
        mProgressView.setVisibility(View.VISIBLE);
        mProgressView.startLoading();
    }

    @Override
    protected void initData() {
        page = 1;
        mFriends = new ArrayList<>();
        // The adapter holds this same list instance, so later changes must mutate mFriends in
        // place and then notify the adapter.
        mFriendAdapter = new FriendAdapter(getContext(), mFriends, new FriendAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (mFriendSelectListener != null) {
                    // In select mode the tapped user goes to the listener, and the row is redrawn
                    // so the adapter can reflect the change.
                    mFriendSelectListener.onFriendSelect(mFriends.get(position));
                    mFriendAdapter.notifyItemChanged(position);
                } else {
                    // Skips positions past the end of the list.
                    if (mFriends != null && mFriends.size() > position) {
                        WUser friend = mFriends.get(position);
                        FriendInfoDialog userInfoDialog = new FriendInfoDialog(BaseFriendFragment.this, friend, position);
                        userInfoDialog.setOnUserInfoCloseListener(new FriendInfoDialog.OnUserInfoCloseListener() {
                            @Override
                            public void onInfoDialogClose(int position, WUser user) {
                                // The dialog hands back a user for the same position, and that
                                // user replaces the entry in place if the index still exists. For
                                // example, position 3 in a list of 5 is swapped without moving any
                                // other row.
                                if (mFriends != null && mFriends.size() > position) {
                                    mFriends.remove(position);
                                    mFriends.add(position, user);
                                    mFriendAdapter.notifyItemChanged(position);
                                }
                            }
                        });
                        userInfoDialog.show();
                    }
                }
            }
        }, isInSelectMode());
        mFriendRecyclerView.setAdapter(mFriendAdapter);
        mFriendRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayoutBoth.OnRefreshListener() {
            @Override
            public void onRefresh(SwipeRefreshLayoutBoth.SwipeRefreshLayoutDirection direction) {
                // Pulling from the top reloads page 1; pulling from the bottom fetches the next
                // page.
                if (direction == SwipeRefreshLayoutBoth.SwipeRefreshLayoutDirection.TOP) {
                    refresh();
                } else if (direction == SwipeRefreshLayoutBoth.SwipeRefreshLayoutDirection.BOTTOM) {
                    loadMore();
                }
            }
        });

        // Only a logged-in user is loaded. The id is cached so onResume can spot a later account
        // change.
        if (qsbk.app.werewolf.utils.UserManager.getInstance().isLogin()) {
            cacheUserId = qsbk.app.werewolf.utils.UserManager.getInstance().getUserId();
            refreshFriend();
        }
    }

    /**
     * Subclasses return true to make the adapter draw rows in select mode. The value is read only
     * once, when the adapter is built.
     */
    protected boolean isInSelectMode() {
        return false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // getContext is null while the fragment is detached, so hiding the keyboard and loading
        // wait until a context exists.
        if (isVisibleToUser && getContext() != null) {
            KeyboardUtils.hideSoftInput(getContext());
            lazyLoad();
        }
    }

    /**
     * Reloads from page 1 each time the page becomes visible, unless a request is running or
     * nobody is logged in. For the followers list it also broadcasts a user_follow intent with
     * unread 0 through LocalBroadcastManager on the app context.
     */
    public void lazyLoad() {
        if (!isRefreshing && qsbk.app.werewolf.utils.UserManager.getInstance().isLogin()) {
            page = 1;
            refreshFriend();
            if (mFriendType == FriendType.FOLLOWED && getContext() != null) {
                Intent intent = new Intent("user_follow");
                intent.putExtra("unread", 0);
                LocalBroadcastManager.getInstance(qsbk.app.core.utils.CoreUtils.getInstance().getAppContext()).sendBroadcast(intent);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the rows so changes made elsewhere while paused show up.
        if (mFriendAdapter != null) {
            mFriendAdapter.notifyDataSetChanged();
        }
        // A different logged-in id means another account, so counts and rows are cleared and page
        // 1 is loaded.
        if (qsbk.app.werewolf.utils.UserManager.getInstance().isLogin()
                && cacheUserId != qsbk.app.werewolf.utils.UserManager.getInstance().getUserId()) {
            cacheUserId = qsbk.app.werewolf.utils.UserManager.getInstance().getUserId();
            reset();
            refresh();
        }
    }

    public void setFriendSelectListener(qsbk.app.werewolf.ui.friend.select.FriendSelectListener listener) {
        this.mFriendSelectListener = listener;
    }

    /**
     * Reads the stored followUnread count into the adapter and then stores 0 in its place. The
     * first call always applies; later calls within MIN_SHOW_TIME of the last applied one return
     * early. If the adapter is not built yet, the stored count is kept and the timer is not
     * renewed.
     */
    public void setUnread() {
        if (timeDelta == null) {
            timeDelta = new TimeDelta();
        } else if (timeDelta.getDelta() < MIN_SHOW_TIME) {
            return;
        }
        int unread = PreferenceUtils.instance().getInt("followUnread", 0);
        if (mFriendAdapter != null) {
            mFriendAdapter.setUnread(unread);
            mFriendAdapter.notifyDataSetChanged();
            PreferenceUtils.instance().putInt("followUnread", 0);
            timeDelta.renew();
        }
    }

    /**
     * Clears totals and rows, and redraws the title with zero counts. mFriends and mFriendAdapter
     * are dereferenced, so initData must have run first.
     */
    protected void reset() {
        mFriendCount = 0;
        mFollowCount = 0;
        mFollowedCount = 0;
        if (mFriendCountTv != null) {
            mFriendCountTv.setText(getTitle(mFriendType));
        }
        mFriends.clear();
        mFriendAdapter.notifyDataSetChanged();
    }

    protected void setFriendType(FriendType friendType) {
        this.mFriendType = friendType;
    }

    /**
     * FOLLOWED and FOLLOW each have their own path, and any other type, FRIENDS included, uses the
     * friend list path. Each path is a format string that refreshFriend fills with the user id.
     */
    private String getRequestUrl() {
        return (mFriendType == FriendType.FOLLOWED ? ApiPaths.USER_FOLLOWED_LIST
                : (mFriendType == FriendType.FOLLOW ? ApiPaths.USER_FOLLOW_LIST_NEW
                : ApiPaths.USER_FRIEND_LIST_NEW));
    }

    /**
     * Top pull restarts at page 1 and shows the refresh indicator.
     */
    private void refresh() {
        if (!isRefreshing && qsbk.app.werewolf.utils.UserManager.getInstance().isLogin()) {
            page = 1;
            mSwipeRefreshLayout.setRefreshing(true);
            refreshFriend();
        }
    }

    /**
     * Bottom pull keeps `page` as it is, so the request asks for the page after the last non-empty
     * one.
     */
    private void loadMore() {
        if (!isRefreshing && qsbk.app.werewolf.utils.UserManager.getInstance().isLogin()) {
            mSwipeRefreshLayout.setRefreshing(true);
            refreshFriend();
        }
    }

    /**
     * Issues the GET for the current page. It is shared by the first load, lazyLoad, refresh and
     * loadMore.
     */
    private void refreshFriend() {
        NetRequest.getInstance().get(String.format(getRequestUrl(), qsbk.app.werewolf.utils.UserManager.getInstance().getUserId()),
        new qsbk.app.werewolf.utils.ApiCallback() {
            @Override
            public void onPreExecute() {
                super.onPreExecute();
                isRefreshing = true;
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("page", String.valueOf(page));
                params.put("count", String.valueOf(DEFAULT_PAGE_COUNT));
                return params;
            }

            @Override
            public void onSuccess(JSONObject object) {
                // A missing or null feed leaves counts and rows untouched, but the list is still
                // re-sorted and redrawn below.
                if (!object.isNull("feed")) {
                    JSONObject feed = object.optJSONObject("feed");
                    mFriendCount = feed.optInt("friend_count");
                    mFollowCount = feed.optInt("follow_count");
                    mFollowedCount = feed.optInt("followed_count");

                    JSONArray feedArray = feed.optJSONArray("data");

                    if (feedArray != null) {
                        // Page 1 replaces the list; later pages append to it.
                        if (page == 1) {
                            mFriends.clear();
                        }
                        try {
                            for (int i = 0; i < feedArray.length(); i++) {
                                WUser friend = new WUser();
                                friend.id = feedArray.getJSONObject(i).optInt("id");
                                friend.name = feedArray.getJSONObject(i).optString("name");
                                friend.avatar = feedArray.getJSONObject(i).optString("avatar");
                                friend.gender = feedArray.getJSONObject(i).optString("gender");
                                friend.is_follow = feedArray.getJSONObject(i).optBoolean("is_follow");
                                friend.is_followed = feedArray.getJSONObject(i).optBoolean("is_followed");
                                // online arrives as an int, and only 1 counts as online.
                                friend.online = feedArray.getJSONObject(i).optInt("online") == 1;
                                friend.inroom = feedArray.getJSONObject(i).optInt("inroom");
                                // Rows already in the list, judged by WUser.equals, are skipped,
                                // so overlapping pages do not add duplicates.
                                if (!mFriends.contains(friend)) {
                                    mFriends.add(friend);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Example: page 2 returns 30 rows, so the next loadMore asks for page 3.
                        // An empty answer leaves `page` alone and, during a bottom pull, shows a
                        // toast.
                        if (feedArray.length() > 0) {
                            page++;
                        } else {
                            if (mSwipeRefreshLayout.isRefreshing()
                                    && mSwipeRefreshLayout.getDirection() == SwipeRefreshLayoutBoth.SwipeRefreshLayoutDirection.BOTTOM)
                                SuperToast.show("没有其它数据了");
                        }
                    }
                }

                // The followers list applies the stored unread count after each successful load.
                if (mFriendType == FriendType.FOLLOWED) {
                    setUnread();
                }

                // Re-sorting runs after the merge so the placeholder lands after the leading
                // online rows of the whole list.
                resortFriendData();

                mFriendAdapter.notifyDataSetChanged();
                if (mFriendCountTv != null) {
                    mFriendCountTv.setText(getTitle(mFriendType));
                }
                // The empty view shows when no rows remain after the merge.
                mEmptyView.setVisibility(mFriends.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Hides the first-load spinner and clears the busy flag so the next refresh,
                // loadMore or lazyLoad can start.
                if (mProgressView != null && mProgressView.getVisibility() == View.VISIBLE) {
                    mProgressView.stopLoading();
                    mProgressView.setVisibility(View.GONE);
                }
                if (mSwipeRefreshLayout != null) {
                    isRefreshing = false;
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                super.onFailed(errCode, errMsg);
            }
        });
    }

    /**
     * An earlier placeholder, matched by WUser.equals against an id-0 user, is removed first. The
     * scan stops at the first row that is neither in a room nor online. For example, rows that are
     * online, in a room, then offline give lastFriendPos 2, so the placeholder goes at index 2. If
     * the first row is offline, no placeholder is added.
     */
    private void resortFriendData() {
        // Placeholder entry (id 0) inserted after the leading online or in-room friends
        WUser placeholder = new WUser();
        placeholder.id = 0;
        mFriends.remove(placeholder);
        if (!mFriends.isEmpty()) {
            int lastFriendPos = -1;
            for (int i = 0; i < mFriends.size(); i++) {
                if (mFriends.get(i).inroom > 0 || mFriends.get(i).online) {
                    lastFriendPos = i + 1;
                } else {
                    break;
                }
            }
            if (lastFriendPos > 0) {
                mFriends.add(lastFriendPos, placeholder);
            }
        }
    }

    /**
     * Returns the label, a space, a colon, two spaces and the count as formatted by NumberUtils.format0. It
     * returns an empty string for any other type, including null.
     */
    public String getTitle(FriendType type) {
        String title = "";
        if (type == FriendType.FRIENDS) {
            title = new StringBuilder().append(AppUtils.getString(R.string.friend)).append(' ').append(':').append(' ').append(' ').append(NumberUtils.format0(mFriendCount)).toString();
        } else if (type == FriendType.FOLLOW) {
            title = new StringBuilder().append(AppUtils.getString(R.string.follow)).append(' ').append(':').append(' ').append(' ').append(NumberUtils.format0(mFollowCount)).toString();
        } else if (type == FriendType.FOLLOWED) {
            title = new StringBuilder().append(AppUtils.getString(R.string.followed)).append(' ').append(':').append(' ').append(' ').append(NumberUtils.format0(mFollowedCount)).toString();
        }
        return title;
    }

    /**
     * Text shown in the empty view for each type. Any other type, including null, gives an empty
     * string.
     */
    public String getEmptyTips(FriendType type) {
        String tips = "";
        if (type == FriendType.FRIENDS) {
            tips = "还没有好友";
        } else if (type == FriendType.FOLLOW) {
            tips = "还没有关注其它玩家";
        } else if (type == FriendType.FOLLOWED) {
            tips = "还没有粉丝";
        }
        return tips;
    }

    /**
     * FRIENDS, FOLLOW and FOLLOWED select the friend, following and follower lists.
     */
    public enum FriendType {
        FRIENDS, FOLLOW, FOLLOWED
    }
}
