/*
 * Fills a grid of game seats from a player list, one item per adapter position, with a subclass
 * mapping each position to a seat number through getSeat. Each bind sets every view the holder
 * owns, so a recycled holder shows only its new seat: avatar, role badge, dead or offline mark,
 * sheriff badge, vote count or role-name bubble, speaking animation and pick mark. Selected seat,
 * speaking seat, vote type, the shared vote map and the two hide flags are set from outside and
 * read at bind time; only setSpeaking and clear refresh the list themselves. A tap turns the
 * current vote type into a VoteMsg for RoomFragment.doRoleAction and then reports the seat to
 * doAvatarClicked.
 */
package qsbk.app.werewolf.a;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;
import java.util.Map;

import qsbk.app.werewolf.R;
import qsbk.app.werewolf.model.Player;
import qsbk.app.werewolf.model.VoteMsg;
import qsbk.app.werewolf.ui.room.RoomFragment;
import qsbk.app.werewolf.utils.GameUtils;
import qsbk.app.werewolf.utils.FontUtils;
import qsbk.app.werewolf.utils.ImageManager;
import qsbk.app.werewolf.utils.SuperToast;
import qsbk.app.werewolf.utils.ThemeResources;

public abstract class PlayersAdapter extends RecyclerView.Adapter<PlayersAdapter.ItemHolder> {
    private List<Player> mItems;
    /**
     * Seat number, not adapter position, of the picked seat; -1 means none, and the pick mark
     * shows on the item whose getSeat equals it.
     */
    private int mSelectItem = -1;
    /**
     * Seat number of the current speaker, -1 for none; setSelectItem, setVote and clear reset it.
     */
    private int mSpeakingNumber = -1;
    private boolean mHideRole;
    private boolean mHideOffline;
    protected final RoomFragment mFragment;

    /**
     * 0 means no vote is in progress; a value above 0 turns taps into role actions, chosen by the
     * codes handled in the click listener.
     */
    private int mVoteType;
    /**
     * Vote counts keyed by player number, kept by reference from the constructor, so setSpeaking
     * and clear empty the caller's map as well.
     */
    private final Map<Integer, Integer> mVoteMap;

    public PlayersAdapter(RoomFragment fragment, List<Player> items, Map<Integer, Integer> voteMap) {
        mFragment = fragment;
        mItems = items;
        mVoteMap = voteMap;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mFragment.getContext()).inflate(getLayoutId(), parent, false);
        return new ItemHolder(view);
    }

    /**
     * A subclass may return another layout; it must hold every id that ItemHolder looks up.
     */
    protected int getLayoutId() {
        return R.layout.item_players;
    }

    @Override
    public void onBindViewHolder(final ItemHolder holder, int position) {
        // A null entry is an empty seat, handled in the last branch; the number shown comes from
        // getSeat, not from position.
        final Player player = mItems.get(position);
        final int seat = getSeat(position);

        holder.tvNumber.setText(String.valueOf(seat));

        // Cleared first so that a player with no number keeps no role image from the holder's
        // previous seat.
        holder.role.setImageResource(0);
        if (player != null) {
            // 是否是自己
            holder.tvNumber.setSelected(player.isYou);
            holder.tvNumber.setEnabled(true);

            // Number above 0 is a seated player with full state; a player object with number 0 or
            // less gets a blank avatar and no badges.
            if (player.number > 0) {
                holder.role.setImageResource(ThemeResources.getRoleResId(player.role));
                // Shown whenever noNeedHideRole is set; otherwise hidden while mHideRole is on or
                // while the fragment's isMe holds for the speaking seat.
                if (player.noNeedHideRole) {
                    holder.role.setVisibility(View.VISIBLE);
                } else if (!mHideRole && !mFragment.isMe(mSpeakingNumber)) {
                    holder.role.setVisibility(View.VISIBLE);
                } else {
                    holder.role.setVisibility(View.GONE);
                }
                String uri = mFragment.getAvatar(player.number);
                ImageManager.getInstance().loadAvatar(holder.avatar, uri, ImageManager.getInstance().getDialogAvatarOverlayDrawable(), ImageManager.getInstance().getTransparentOverlayDrawable(), true, 0);
                // Filters go back to none before the dead case may set them, so a recycled holder
                // of a dead player does not leave a living seat grey.
                holder.avatar.setColorFilter(0);
                holder.role.setColorFilter(0);
                holder.sheriff.setColorFilter(0);
                if (player.isDead()) {
                    // Saturation 0 makes a greyscale filter; the one filter object is shared by
                    // avatar, role and sheriff badge.
                    float saturation = 0;
                    ColorMatrix colorMatrix = new ColorMatrix();
                    colorMatrix.setSaturation(saturation);
                    ColorMatrixColorFilter colorMatrixFilter = new ColorMatrixColorFilter(colorMatrix);
                    holder.avatar.setColorFilter(colorMatrixFilter);
                    holder.role.setColorFilter(colorMatrixFilter);
                    holder.sheriff.setColorFilter(colorMatrixFilter);

                    holder.dead.setVisibility(View.VISIBLE);
                    holder.offline.setVisibility(View.GONE);
                    // A dead seat's number loses its own-seat highlight and is shown disabled,
                    // even for the viewer's own seat.
                    holder.tvNumber.setSelected(false);
                    holder.tvNumber.setEnabled(false);
                } else if (!mHideOffline && player.isOffline()) {
                    holder.dead.setVisibility(View.GONE);
                    holder.offline.setVisibility(View.VISIBLE);
                } else {
                    holder.offline.setVisibility(View.GONE);
                    holder.dead.setVisibility(View.GONE);
                }

                holder.sheriff.setVisibility(View.VISIBLE);
                // The sheriff gets the badge unselected, a candidate gets it selected, anyone else
                // has it hidden.
                if (player.isSheriff()) {
                    holder.sheriff.setSelected(false);
                } else if (player.isRunForSheriff()) {
                    holder.sheriff.setSelected(true);
                } else {
                    holder.sheriff.setVisibility(View.GONE);
                }
            } else {
                ImageManager.getInstance().loadAvatar(holder.avatar, "");
                holder.offline.setVisibility(View.GONE);
                holder.dead.setVisibility(View.GONE);
                holder.role.setVisibility(View.GONE);
                holder.sheriff.setVisibility(View.GONE);
            }

            holder.checkbox.setVisibility(mSelectItem == seat ? View.VISIBLE : View.GONE);
            // Either the seat matching mSpeakingNumber or the player's voiceSpeaking flag makes
            // the seat speaking; both drive the same animation.
            final boolean speaking = (seat == mSpeakingNumber) || (player.voiceSpeaking);
            holder.speaking.setVisibility(View.GONE);
            holder.bubble.setVisibility(View.GONE);
            final boolean isVoted = isVoted(player.number); // 是否显示投票数字 or 狼人聊天
            if (isVoted) {
                // A count of 0 shows 弃; for example a map of {3: 0, 5: 2} gives seat player 3 the
                // mark 弃 and player 5 the digit 2.
                int count = mVoteMap.get(player.number);
                holder.bubble.setVisibility(View.VISIBLE);
                holder.text.setVisibility(View.VISIBLE);
                holder.text.setText(count == 0 ? "弃" : String.valueOf(count));
                holder.text.setTextSize(14);
            } else if (!speaking && GameUtils.isWolfFamily(player.role) && mFragment.getNight() == 1 && mHideOffline) {
                holder.bubble.setVisibility(View.VISIBLE);
                holder.text.setVisibility(View.VISIBLE);
                holder.text.setText(GameUtils.getRoleName(player.role));
                holder.text.setTextSize(10);
            } else {
                holder.text.setVisibility(View.GONE);
                holder.text.setText("");
            }

            // The bubble background must be an AnimationDrawable for this cast; it is stopped on
            // every bind so a recycled holder does not keep spinning, and started only for a
            // speaking seat.
            AnimationDrawable spinner = (AnimationDrawable) holder.bubble.getBackground();
            spinner.stop();
            if (speaking) {
                holder.speaking.setVisibility(View.VISIBLE);
                holder.bubble.setVisibility(View.VISIBLE);
                spinner.start();
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (player != null) {
                        if (mFragment != null) {
                            Player me = mFragment.mPlayerMe;
                            // 投票
                            if (me != null && mVoteType > 0 && !player.isDead()) {
                                VoteMsg voteMsg = null;
                                // 投猎人
                                if (mVoteType == 22 || mVoteType == 90) {
                                    voteMsg = VoteMsg.createHunterKillMessage(player.number);
                                }
                                // 以空消息执行
                                else if (mVoteType == 61) {
                                    // Code 61 reaches doRoleAction with a null message.
                                    voteMsg = null;
                                }
                                // 警长移交警徽
                                else if (mVoteType == 62) {
                                    voteMsg = VoteMsg.createSheriffHandleBadgeVoteToMessage(player.number);
                                }
                                // 以下操作要求自己存活
                                else if (!me.isDead()) {
                                    // 投票杀人
                                    if (mVoteType == 25) {
                                        if (me.vote) {
                                            if (mFragment.mDayDrawVote && player.vote) {
                                                SuperToast.show("只能对平票玩家投票");
                                            } else {
                                                voteMsg = VoteMsg.createVoteKillMessage(player.number);
                                            }
                                        } else {
                                            SuperToast.show("平票玩家不能投票");
                                        }
                                    }
                                    // 投票
                                    else if (mVoteType == 20 || mVoteType == 81) {
                                        voteMsg = VoteMsg.createWolfKillMessage(player.number);
                                    }
                                    // 查验
                                    else if (mVoteType == 21 || mVoteType == 88) {
                                        // For example, with type 21 a tap on one's own seat shows
                                        // the toast, leaves voteMsg null and returns below before
                                        // doAvatarClicked.
                                        if (me.number != player.number) // 不能选自己
                                            voteMsg = VoteMsg.createSeerCheckMessage(player.number);
                                        else
                                            SuperToast.show("不能查验自己哦~");
                                    }
                                    // 毒/救
                                    else if (mVoteType == 18 || mVoteType == 89) {
                                        voteMsg = VoteMsg.createDoctorKillMessage(player.number);
                                    }
                                    // 守
                                    else if (mVoteType == 53) {
                                        voteMsg = VoteMsg.createGuardProtectMessage(player.number);
                                    }
                                    // 投票参选警长
                                    else if (mVoteType == 57) {
                                        // The voter must not be a candidate and must still be
                                        // voting; tapping a non-candidate makes no message, so the
                                        // tap ends at the null check.
                                        if (me.isRunForSheriff()) {
                                            SuperToast.show("你已参选，不能投票");
                                        } else if (!me.isRunForSheriffVote()) {
                                            SuperToast.show("你已退水，不能投票");
                                        } else if (me.isRunForSheriffVote() && player.isRunForSheriff()) { // 参选玩家投票
                                            voteMsg = VoteMsg.createRunForSheriffVoteToMessage(player.number);
                                        }
                                    }
                                    // 赠送选中的礼物
                                    else if (mVoteType == 84) {
                                        String selectedStatus = mFragment.mStatusAdapter.getSelectedStatus();
                                        if (TextUtils.isEmpty(selectedStatus)) {
                                            SuperToast.show("请先选择要赠送的礼物");
                                        } else {
                                            voteMsg = VoteMsg.createBlackMarketeerVoteToMessage(player.number, selectedStatus);
                                        }
                                    }

                                    // A refused tap, or a code this branch does not handle, ends
                                    // here, so neither doRoleAction nor doAvatarClicked is called.
                                    if (voteMsg == null) {
                                        return;
                                    }
                                }
                                mFragment.doRoleAction(voteMsg);
                            }

                            // Reached on every tap when no vote is in progress, and after a vote
                            // on a living seat; a vote tap on a dead seat reports nothing.
                            if (!(mVoteType > 0 && player.isDead())) {
                                mFragment.doAvatarClicked(seat, mVoteType);
                            }
                        }
                    }
                }
            });
        } else {
            // Empty seat: blank avatar with the same overlays as a seated player, and every badge
            // and bubble hidden.
            ImageManager.getInstance().loadAvatar(holder.avatar, "", ImageManager.getInstance().getDialogAvatarOverlayDrawable(), ImageManager.getInstance().getTransparentOverlayDrawable(), true, 0);
            holder.offline.setVisibility(View.GONE);
            holder.dead.setVisibility(View.GONE);
            holder.role.setVisibility(View.GONE);
            holder.sheriff.setVisibility(View.GONE);
            // 头像默认状态
            holder.bubble.setVisibility(View.GONE);
            holder.speaking.setVisibility(View.GONE);
            // A recycled holder keeps no click, pick mark, text or number state of the seat it
            // showed before, so tapping an empty seat does nothing.
            holder.itemView.setOnClickListener(null);
            holder.checkbox.setVisibility(View.GONE);
            holder.text.setVisibility(View.GONE);
            holder.tvNumber.setSelected(false);
            holder.tvNumber.setEnabled(true);
        }
    }

    /**
     * With no map no seat shows a count; a key present with any value counts as voted.
     */
    private boolean isVoted(int number) {
        return mVoteMap != null && mVoteMap.containsKey(number);
    }

    /**
     * The seat number drives the label, the pick mark, the speaking match and the value passed to
     * doAvatarClicked.
     */
    public abstract int getSeat(int position);

    public int getSelectItem() {
        return mSelectItem;
    }

    /**
     * Picking a seat ends the speaking mark; the list is not refreshed here.
     */
    public void setSelectItem(int selectItem) {
        mSpeakingNumber = -1;
        mSelectItem = selectItem;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Starting a speaker ends any vote and empties the counts, then rebinds every item.
     */
    public void setSpeaking(int speakingNumber) {
        mVoteType = 0;
        mVoteMap.clear();
        mSpeakingNumber = speakingNumber;

        this.notifyDataSetChanged();
    }

    public int getSpeakingNumber() {
        return mSpeakingNumber;
    }

    /**
     * Leaves the vote map as it is and does not refresh the list.
     */
    public void setVote(int type) {
        mVoteType = type;
        mSpeakingNumber = -1;
    }

    /**
     * Resets vote, pick, speaker and counts, then rebinds every item.
     */
    public void clear() {
        mVoteType = 0;
        mSelectItem = -1;
        mSpeakingNumber = -1;
        mVoteMap.clear();
        this.notifyDataSetChanged();
    }

    public int getVoteType() {
        return mVoteType;
    }

    public void setHideRole(boolean hideRole) {
        this.mHideRole = hideRole;
    }

    public void setHideOffline(boolean hideOffline) {
        // Under the ranking theme the flag always stays false, so offline marks show and role-name
        // bubbles never appear.
        this.mHideOffline = hideOffline && !ThemeResources.isRankingTheme();
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView avatar;
        public View bubble;
        public View speaking;
        public ImageView offline;
        public ImageView dead;
        public ImageView role;
        public ImageView sheriff;
        public TextView text;
        public TextView tvNumber;
        public View checkbox;

        public ItemHolder(View itemView) {
            super(itemView);

            avatar = (SimpleDraweeView) itemView.findViewById(R.id.avatar);
            text = (TextView) itemView.findViewById(R.id.text);
            // The font is set once per holder, not on every bind.
            text.setTypeface(FontUtils.getMFTongXinFont());
            tvNumber = (TextView) itemView.findViewById(R.id.tv_number);

            speaking = itemView.findViewById(R.id.iv_speaking);
            offline = (ImageView) itemView.findViewById(R.id.iv_offline);
            dead = (ImageView) itemView.findViewById(R.id.iv_dead);
            role = (ImageView) itemView.findViewById(R.id.iv_role);

            checkbox = itemView.findViewById(R.id.checkbox);

            bubble = itemView.findViewById(R.id.bubble);

            sheriff = (ImageView) itemView.findViewById(R.id.iv_sheriff);
        }
    }
}
