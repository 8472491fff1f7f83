/*
 * Looks up one player by name and shows the result as a single-row list. A text watcher keeps
 * username in step with the trimmed input and empties the results whenever that text changes. The
 * search button posts the name, and the success callback fills mFriends only if the input still
 * holds the same name. isSearching blocks a second search until the first finishes, and tapping a
 * row opens FriendInfoDialog for that user.
 */
package qsbk.app.werewolf.ui.friend;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.net.NetRequest;
import qsbk.app.core.ui.base.BaseFragment;
import qsbk.app.werewolf.R;
import qsbk.app.werewolf.model.WUser;
import qsbk.app.werewolf.utils.FontUtils;
import qsbk.app.werewolf.utils.SuperToast;
import qsbk.app.werewolf.utils.ApiPaths;
import qsbk.app.werewolf.utils.ApiCallback;
import qsbk.app.werewolf.widget.AnimateButton;

public class SearchFragment extends BaseFragment implements View.OnClickListener {

    private EditText mSearchText;
    private View mSearchClear;
    private AnimateButton mSearchAction;
    private RecyclerView mSearchResult;

    private FriendAdapter mFriendAdapter;
    private List<WUser> mFriends;

    /**
     * Trimmed search text as last seen by the watcher. It is null until the first edit, and
     * searchUser treats null as empty.
     */
    private String username;
    /**
     * Set while a search request is running. onClick ignores the search button while it is true.
     */
    private boolean isSearching = false;

    @Override
    protected int getLayoutId() {
        return R.layout.friend_search;
    }

    @Override
    protected void initView() {
        mSearchText = (EditText) findViewById(R.id.search_text);
        mSearchClear = findViewById(R.id.search_clear);
        mSearchAction = (AnimateButton) findViewById(R.id.search_action);
        mSearchResult = (RecyclerView) findViewById(R.id.search_result);

        mSearchClear.setOnClickListener(this);
        mSearchAction.setOnClickListener(this);
        mSearchAction.setTypeface(FontUtils.getMFTongXinFont());
        mSearchAction.setText("搜索");

        mSearchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = mSearchText.getText().toString().trim();
                // The clear button shows only when the trimmed text is non-empty.
                mSearchClear.setVisibility(text.length() > 0 ? View.VISIBLE : View.GONE);
                // Results are wiped only when the trimmed text really changed, so typing trailing
                // spaces after "abc" keeps the shown result.
                if (!TextUtils.equals(text, username)) {
                    mFriends.clear();
                    if (mFriendAdapter != null) {
                        mFriendAdapter.notifyDataSetChanged();
                    }
                    username = text;
                }
            }
        });
    }

    @Override
    protected void initData() {
        mFriends = new ArrayList<>();
        // Unlike the friend lists, no select flag is passed, and the dialog's close result is not
        // written back.
        mFriendAdapter = new FriendAdapter(getContext(), mFriends, new FriendAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (mFriends != null && mFriends.size() > position) {
                    WUser friend = mFriends.get(position);
                    FriendInfoDialog userInfoDialog = new FriendInfoDialog(SearchFragment.this, friend, position);
                    userInfoDialog.show();
                }
            }
        });
        mSearchResult.setAdapter(mFriendAdapter);
        mSearchResult.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_clear:
                // Clearing the text triggers the watcher, which empties the results and sets
                // username to an empty string.
                mSearchText.setText("");
                break;
            case R.id.search_action:
                if (!isSearching) {
                    searchUser();
                }
                break;
        }
    }

    private void searchUser() {
        if (TextUtils.isEmpty(username)) {
            SuperToast.show("请输入要查找的玩家昵称");
        } else {
            isSearching = true;
            // The name is captured so the callback can compare it with the text at the time the
            // answer arrives.
            final String name = username;
            NetRequest.getInstance().post(ApiPaths.USER_SEARCH, new ApiCallback() {

                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("name", name);
                    return params;
                }

                @Override
                public void onSuccess(qsbk.app.core.a.b.NetResponse result) {
                    // An answer for a name the text no longer holds is dropped.
                    if (!TextUtils.equals(name, username)) {
                        return;
                    }
                    // The user is read from the response's user field. A null result means no
                    // match and shows a toast instead.
                    WUser user = result.getResponse("user", new TypeToken<WUser>() {
                    });
                    if (user != null) {
                        // Only one user is shown, so any earlier result is replaced.
                        mFriends.clear();
                        mFriends.add(user);
                        if (mFriendAdapter != null) {
                            mFriendAdapter.notifyDataSetChanged();
                        }
                    } else {
                        SuperToast.show("玩家不存在，请修改重试");
                    }
                }

                @Override
                public void onFinished() {
                    // Clears the busy flag so the search button starts a new request again.
                    isSearching = false;
                    super.onFinished();
                }

                @Override
                public void onFailed(int errCode, String errMsg) {
                    super.onFailed(errCode, errMsg);
                }
            });
        }
    }
}
