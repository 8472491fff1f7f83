/*
 * Lists admin messages from a one-to-one IM conversation with "werewolf_admin", and slides in a
 * web page when an item with a link is tapped. initView wires the views and the pull-to-refresh
 * listener. initData logs in when needed, builds the conversation and adapter, then triggers the
 * first refresh. Paging shares two pieces of state: the messages list, which the adapter reads,
 * and the lastMessage cursor, which refresh resets and loadData advances. Whether the detail
 * layout is visible decides whether lifecycle events reach the WebView and whether the home
 * background music is told to stop.
 */
package qsbk.app.werewolf.ui.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.message.TIMConversationExt;
import com.tencent.imsdk.ext.message.TIMManagerExt;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.ui.base.BaseFragment;
import qsbk.app.core.utils.ScreenUtils;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.web.ui.QsbkWebView;
import qsbk.app.core.widget.refresh.SwipeRefreshLayoutBoth;
import qsbk.app.werewolf.R;
import qsbk.app.werewolf.adapter.MessageInfoAdapter;
import qsbk.app.werewolf.adapter.OnItemClickListener;
import qsbk.app.werewolf.model.FeedItem;
import qsbk.app.werewolf.utils.UserManager;
import qsbk.app.werewolf.utils.FontUtils;
import qsbk.app.werewolf.utils.AppUtils;
import qsbk.app.werewolf.widget.EmptyView;
import qsbk.app.werewolf.widget.WaitingProgressView;

public class HomeInfoFragment extends BaseFragment {

    private RecyclerView mMessageContainerRv;
    private ImageView mInfoBack;
    private TextView mInfoTitle;
    private SwipeRefreshLayoutBoth mSwipeRefreshLayout;
    private View mMessageDetailLayout;
    private QsbkWebView mMessageDetailWv;
    private WaitingProgressView mLoading;
    private EmptyView mEmptyView;

    /**
     * Wrapper used for paging, the unread count and marking messages read; it is assigned in
     * initData before the first direct refresh call.
     */
    private TIMConversationExt mConversation;
    private MessageInfoAdapter messageAdapter;
    /**
     * The same list instance is handed to the adapter, so loadData and showMessage change it in
     * place and then notify the adapter instead of replacing it.
     */
    private List<FeedItem> messages;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_info;
    }

    @Override
    protected void initView() {
        mInfoBack = (ImageView) findViewById(R.id.info_back);
        mInfoTitle = (TextView) findViewById(R.id.info_title);
        mInfoTitle.setTypeface(FontUtils.getMFTongXinFont());
        mSwipeRefreshLayout = (SwipeRefreshLayoutBoth) findViewById(R.id.refresher);
        mMessageContainerRv = (RecyclerView) findViewById(R.id.message_container);
        mMessageDetailWv = (QsbkWebView) findViewById(R.id.message_detail);
        mMessageDetailWv.setBackgroundColor(AppUtils.getColor(R.color.transparent));
        // setMixedContentMode only exists from API 21; it lets detail pages load http resources
        // inside https pages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mMessageDetailWv.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        mMessageDetailLayout = findViewById(R.id.message_detail_layout);
        mLoading = (WaitingProgressView) findViewById(R.id.loading);
        mEmptyView = (EmptyView) findViewById(R.id.empty);
        mEmptyView.setTextColor(0xFF536ABB);
        mEmptyView.setContent("暂未收到消息", null, null);
        // A pull from the top restarts from the newest page; a pull from the bottom appends the
        // next older page using the lastMessage cursor.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayoutBoth.OnRefreshListener() {
            @Override
            public void onRefresh(SwipeRefreshLayoutBoth.SwipeRefreshLayoutDirection direction) {
                if (direction == SwipeRefreshLayoutBoth.SwipeRefreshLayoutDirection.TOP) {
                    refresh();
                } else if (direction == SwipeRefreshLayoutBoth.SwipeRefreshLayoutDirection.BOTTOM) {
                    loadMore();
                }
            }
        });
    }

    @Override
    protected void initData() {
        messages = new ArrayList<>();
        String identifier = TIMManager.getInstance().getLoginUser();
        // Login runs only when no user is logged in. The first load then waits for its answer.
        if (TextUtils.isEmpty(identifier)) {
            TIMManager.getInstance().login(String.valueOf(UserManager.getInstance().getUserId()), UserManager.getInstance().getUserSig(), new TIMCallBack() {
                @Override
                public void onError(int code, String desc) {
                    LogUtils.d("timsdk", "login failed. code: " + code + " errmsg: " + desc);
                    // Refresh still runs after a failed login, so the spinner is cleared and the
                    // empty view is updated by loadData's error or result path.
                    refresh();
                }

                @Override
                public void onSuccess() {
                    LogUtils.d("timsdk", "login succ");
                    List<TIMConversation> conversations = TIMManagerExt.getInstance().getConversationList();
                    LogUtils.d("timsdk", "conversation list: " + conversations.size());
                    refresh();
                }
            });
        }

        // The peer identifier is fixed, so every listed message comes from this single C2C
        // conversation.
        TIMConversation conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, "werewolf_admin");
        mConversation = new TIMConversationExt(conversation);

        messageAdapter = new MessageInfoAdapter(getContext(), messages, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The bounds check drops clicks on a position that no longer exists after the list
                // was cleared or reloaded.
                if (position >= 0 && position < messages.size()) {
                    showMessage(messages.get(position));
                }
            }
        });
        mMessageContainerRv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mMessageContainerRv.setAdapter(messageAdapter);
        // An existing login loads at once; otherwise the login callback above makes the first
        // refresh call.
        if (!TextUtils.isEmpty(identifier)) {
            refresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The WebView only needs resuming while the detail page is shown; when it is hidden,
        // animator(false) has already paused it.
        if (mMessageDetailLayout.getVisibility() == View.VISIBLE) {
            mMessageDetailWv.onResume();
            stopHomeBgMusic();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mMessageDetailLayout.getVisibility() == View.VISIBLE) {
            mMessageDetailWv.onPause();
        }
    }

    /**
     * Being hidden or shown by the host pauses or resumes the open detail page, just as onPause
     * and onResume do.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (mMessageDetailLayout.getVisibility() == View.VISIBLE) {
            if (hidden) {
                mMessageDetailWv.onPause();
            } else {
                mMessageDetailWv.onResume();
                stopHomeBgMusic();
            }
        }
    }

    /**
     * This is not a framework override, so the host has to forward key events here. It returns
     * true to consume Back while the detail is open and close it; otherwise it returns false so
     * the host handles the key.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mMessageDetailLayout.getVisibility() == View.VISIBLE) {
                animator(false);
                return true;
            }
        }
        return false;
    }

    private void showMessage(final FeedItem item) {
        String url = item.getRedirectUrl();
        // Items without a URL open nothing and are only marked as no longer new.
        if (!TextUtils.isEmpty(url)) {
            animator(true);
            mLoading.setVisibility(View.VISIBLE);
            mLoading.startLoading();
            // A new client is set on each open so that the loading indicator hides when this page
            // finishes; it replaces the client from any earlier open.
            mMessageDetailWv.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    mLoading.stopLoading();
                    mLoading.setVisibility(View.GONE);
                }
            });
            mMessageDetailWv.loadUrl(url);
        }
        // This clears the badge locally only; the server-side read mark is set in loadData on
        // refresh.
        item.isNew = false;
        messageAdapter.notifyDataSetChanged();
    }

    /**
     * With show true, the list slides left by one screen width while the detail slides in from the
     * right, both over 300 ms; with show false, the motion is reversed.
     */
    private void animator(final boolean show) {
        AnimatorSet set = new AnimatorSet();
        if (show) {
            stopHomeBgMusic();
            mMessageDetailLayout.setVisibility(View.VISIBLE);
            mMessageDetailWv.onResume();
            mInfoBack.setVisibility(View.VISIBLE);
            // The back button exists only while the detail is shown, and tapping it runs the same
            // close path as the Back key.
            mInfoBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    animator(false);
                }
            });
            set.playTogether(
                    ObjectAnimator.ofFloat(mSwipeRefreshLayout, "translationX", 0, -ScreenUtils.getScreenWidth()),
                    ObjectAnimator.ofFloat(mMessageDetailLayout, "translationX", ScreenUtils.getScreenWidth(), 0)
            );
        } else {
            mInfoBack.setVisibility(View.GONE);
            mMessageDetailWv.onPause();
            // The layout is hidden after 300 ms, the animator's duration, so it stays visible
            // while sliding out; hiding it at once would cut the animation.
            mMessageDetailWv.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mMessageDetailLayout.setVisibility(View.GONE);
                }
            }, 300);
            set.playTogether(
                    ObjectAnimator.ofFloat(mSwipeRefreshLayout, "translationX", -ScreenUtils.getScreenWidth(), 0),
                    ObjectAnimator.ofFloat(mMessageDetailLayout, "translationX", 0, ScreenUtils.getScreenWidth())
            );
        }
        set.setDuration(300);
        set.start();
    }

    private void stopHomeBgMusic() {
        // A local broadcast with this action is sent so that whatever plays the home music can
        // stop while a detail page is open.
        Intent intent = new Intent("bg_music_stop");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    private void refresh() {
        mSwipeRefreshLayout.setRefreshing(true);
        // A null cursor makes loadData fetch the newest page and clear the list on success.
        lastMessage = null;
        loadData();
    }

    private void loadMore() {
        mSwipeRefreshLayout.setRefreshing(true);
        loadData();
    }

    // Oldest message loaded so far; null means the next load starts from the newest.
    private TIMMessage lastMessage;
    /**
     * Fetches up to 10 messages older than lastMessage; the code treats index 0 as the newest and
     * the last index as the oldest.
     */
    private void loadData() {
        mConversation.getMessage(10, lastMessage, new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onError(int code, String desc) {
                LogUtils.d("timsdk", "getMessage error. code: " + code + " errmsg: " + desc);
                mSwipeRefreshLayout.setRefreshing(false);
                // On error the loaded list is kept, and the empty view appears only if nothing has
                // been loaded at all.
                mEmptyView.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onSuccess(List<TIMMessage> timMessages) {
                LogUtils.d("timsdk", "getMessage succ. size: " + (timMessages != null ? timMessages.size() : 0));
                mSwipeRefreshLayout.setRefreshing(false);
                // A null cursor here means this result answers a refresh, so it replaces the list
                // instead of appending to it.
                if (lastMessage == null) {
                    messages.clear();
                }
                if (timMessages != null && timMessages.size() > 0) {
                    // The first count messages of the batch are flagged new. For example, an
                    // unread count of 3 with 10 returned flags indices 0 to 2.
                    long count = mConversation.getUnreadMessageNum();
                    for (int i = 0; i < timMessages.size(); i++) {
                        // Index i counts returned messages, not added items, so a message that
                        // fails to convert still uses up one new slot.
                        FeedItem item = convertTIMMessage(timMessages.get(i), i < count);
                        if (item != null) {
                            messages.add(item);
                        }
                    }
                    if (lastMessage == null) {
                        // Only a refresh marks the conversation read, up to its newest message, at
                        // index 0.
                        mConversation.setReadMessage(timMessages.get(0), new TIMCallBack() {
                            @Override
                            public void onError(int code, String desc) {
                                LogUtils.d("timsdk", "setReadMessage error. code: " + code + " errmsg: " + desc);
                            }

                            @Override
                            public void onSuccess() {
                                LogUtils.d("timsdk", "setReadMessage succ");
                            }
                        });
                    }
                    // The cursor moves to the oldest message of the batch; an empty batch leaves
                    // it unchanged, so a further pull-up repeats the same query.
                    lastMessage = timMessages.get(timMessages.size() - 1);
                }
                messageAdapter.notifyDataSetChanged();
                mEmptyView.setVisibility(messages.size() == 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Parses the JSON payload of the message's first element into a FeedItem; a null message or
     * one with no elements yields null.
     */
    private FeedItem convertTIMMessage(TIMMessage msg, boolean isNew) {
        FeedItem item = null;
        if (msg != null && msg.getElementCount() > 0) {
            TIMCustomElem elem = (TIMCustomElem) msg.getElement(0);
            // The payload bytes are turned into a string with the platform default charset.
            String data = new String(elem.getData());
            item = qsbk.app.core.utils.CoreUtils.fromJson(data, FeedItem.class);
            if (item != null && item.feed != null) {
                // The timestamp is in seconds and is stored in milliseconds; for example,
                // 1500000000 becomes 1500000000000.
                item.time = msg.timestamp() * 1000L;
                // An item whose feed is null is returned without time or isNew set, and it is
                // still added to the list.
                item.isNew = isNew;
            }
        }
        return item;
    }
}
