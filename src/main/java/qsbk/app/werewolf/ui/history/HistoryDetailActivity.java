/*
 * Fetches one finished game's review from the server by room id and shows it as a result header
 * over a scrolling list. initView attaches an adapter to the empty mItems list. initData requests
 * the review. On success, showReview writes the header and refills mItems with one line per player
 * in seat order, then the server's own detail messages, and finally tells the adapter to redraw.
 * The adapter and this activity share the same list object, so changing it in place and notifying
 * is how the screen updates.
 */
package qsbk.app.werewolf.ui.history;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import qsbk.app.core.net.NetRequest;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.werewolf.R;
import qsbk.app.werewolf.adapter.ReviewMessageAdapter;
import qsbk.app.werewolf.model.GameReview;
import qsbk.app.werewolf.model.ReviewSingleMessage;
import qsbk.app.werewolf.model.User;
import qsbk.app.werewolf.utils.ApiCallback;
import qsbk.app.werewolf.utils.ApiPaths;
import qsbk.app.werewolf.utils.GameUtils;
import qsbk.app.werewolf.utils.SuperToast;

/**
 * The review of one finished game from the history list (extras "roomId", "area", "exp"): the
 * result, then the players by seat with their roles, then what happened each night and day, as the
 * server recorded it.
 */
public class HistoryDetailActivity extends BaseActivity {

    /**
     * The adapter holds this exact list, so it is filled in place and never replaced by a new
     * list.
     */
    private final List<ReviewSingleMessage> mItems = new ArrayList<>();
    private ReviewMessageAdapter mAdapter;
    private TextView mResultTv;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_history_detail;
    }

    @Override
    protected void initView() {
        setTitle("对战回顾");
        setUp();
        mResultTv = (TextView) findViewById(R.id.tv_result);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.review_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter keeps the fragment it is given but never reads it; this screen has none.
        mAdapter = new ReviewMessageAdapter(null, mItems);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void initData() {
        // A missing extra gives 0, and the request is still sent with that id.
        long roomId = getIntent().getLongExtra("roomId", 0);
        NetRequest.getInstance().get(String.format(ApiPaths.GAME_REVIEW, roomId), new ApiCallback() {
            @Override
            public void onSuccess(qsbk.app.core.a.b.NetResponse response) {
                GameReview review = response.getResponse("review", new TypeToken<GameReview>() {
                });
                // A null review leaves the screen empty with no message.
                if (review != null) {
                    showReview(review);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                SuperToast.show(msg);
            }
        }, "game_review", true);
    }

    private void showReview(GameReview review) {
        String area = getIntent().getStringExtra("area");
        int exp = getIntent().getIntExtra("exp", 0);
        // Only 1 and 0 pick a winning side; any other value, for example 2 or -1, reads as a draw.
        String result = review.win == 1 ? "好人胜利" : review.win == 0 ? "狼人胜利" : "平局";
        // Experience or trophies always carry a sign: exp 5 shows "+5", 0 shows "+0" and -3 shows
        // "-3".
        mResultTv.setText(GameUtils.getAreaName(area) + "  " + result + "  共" + review.last_day + "天\n"
                + (GameUtils.isRankingArea(area) ? "奖杯 " : "经验 ") + (exp >= 0 ? "+" + exp : String.valueOf(exp)));

        // Cleared first so a second successful answer replaces the lines instead of appending
        // after them.
        mItems.clear();
        // Sorts the server's list itself, not a copy; with no users the list gets only the detail
        // messages.
        List<User> users = review.users != null ? review.users : new ArrayList<User>();
        Collections.sort(users, new Comparator<User>() {
            @Override
            public int compare(User a, User b) {
                // Ascending seat order, so seats 3, 1, 2 are listed as 1, 2, 3.
                return a.number - b.number;
            }
        });
        for (User user : users) {
            ReviewSingleMessage item = new ReviewSingleMessage();
            item.title = "玩家";
            // The sheriff tag goes to the player whose seat equals last_police; the out and "you"
            // tags are added independently, so one line can carry all three.
            item.msg = user.number + "号 " + user.name + "  " + GameUtils.getRoleName(user.role)
                    + (user.number == review.last_police ? "  警长" : "") + (user.isDead() ? "  出局" : "")
                    + (user.is_you == 1 ? "  (你)" : "");
            mItems.add(item);
        }
        if (review.detail != null) {
            mItems.addAll(review.detail);
        }
        mAdapter.notifyDataSetChanged();
    }
}
