/*
 * Drives a refreshable, paged list of club messages, with a horizontal strip of honor cards that
 * can occupy the first row. A refresh sends the message request and the honor request at the same
 * time. Each callback parks its result in a temp list and sets its done flag, and checkRefresh
 * rebuilds both visible lists only once both flags are set. Paging the main list fetches only
 * messages, while the honor strip pages itself from its own scroll listener as long as
 * hasMoreHonor holds. Tapping an honor clears its new tag and opens a shared dialog, and tapping a
 * message opens a screen chosen by the message's target type.
 */
package com.evneren.gugu.modules.club.controller;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.callback.SingleTypeRefreshAndLoadMoreCallback;
import com.evneren.gugu.common.api.core.callback.StatusCallback;
import com.evneren.gugu.common.utils.GuGuContextUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.module.comic.read.ReadComicUtil;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.module.complain.ComplainDetailActivity;
import com.evneren.gugu.module.complain.ComplainPublishActivity;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.club.activity.GiftBoxActivity;
import com.evneren.gugu.modules.club.api.ClubHonorMsgApi;
import com.evneren.gugu.modules.club.api.ComicClubMsgApi;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.club.model.ClubHonorMsg;
import com.evneren.gugu.modules.club.model.ComicClubMsg;
import com.evneren.gugu.modules.club.widget.ClubHonorDialog;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.lib.app.ContextProxy;

import java.util.ArrayList;
import java.util.List;

/**
 * 漫画部消息列表控制器
 */
public class ComicClubMsgController extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreController<ComicClubMsg.ComicClubMsgItem> {
    /**
     * View type ids used by getItemViewType, getItemHolder and getItemLayoutRes; TYPE_HONOR can
     * only be returned for position 0.
     */
    private final static int TYPE_HONOR = 1;
    private final static int TYPE_MSG = 2;
    /**
     * True when the last merged refresh found at least one honor. In that case mDataList holds an
     * empty placeholder item at index 0, so every message sits one position later than in the
     * server list.
     */
    private boolean hasHonor = false;
    /**
     * Gates honor paging in the strip's scroll listener. onNoMoreData clears it, and checkRefresh
     * sets it again on each refresh that finds honors.
     */
    private boolean hasMoreHonor = true;
    //data in refresh
    private boolean isRefreshClubMsgDone = false;
    /**
     * Both flags are cleared in onRefresh and set by their own success callbacks, so whichever
     * response arrives second triggers the merge.
     */
    private boolean isRefreshHonorMsgDone = false;

    /**
     * Refresh results wait here until both requests finish, so the visible lists are replaced
     * together in one step.
     */
    private List<ComicClubMsg.ComicClubMsgItem> tempClubMsgList;
    /**
     * Backing list for HonorAdapter. checkRefresh clears and refills it, and honor load-more
     * appends to it.
     */
    private List<ClubHonorMsg> clubHonorMsgList = new ArrayList<>();
    private List<ClubHonorMsg> tempClubHonorList;

    private ComicClubMsgApi clubMsgManager;
    /**
     * Created only by the ComicClubHonorHolder constructor, so it stays null until the honor row's
     * holder has been built.
     */
    private HonorAdapter raHonor;
    private ClubHonorMsgApi honorMsgApi;
    /**
     * The honor most recently tapped; the cancel-new-tag status callback acts on it.
     */
    private ClubHonorMsg currentHonor;
    /**
     * The most recent honor-row holder. checkRefresh checks it as the sign that raHonor exists.
     */
    private ComicClubHonorHolder comicClubHonorHolder;
    /**
     * Created on the first honor tap and reused for later taps.
     */
    private ClubHonorDialog honorDialog;

    public ComicClubMsgController(Fragment fragment) {
        super(fragment);
        clubMsgManager = new ComicClubMsgApi(fragment.getActivity(), new SingleTypeRefreshAndLoadMoreCallback<List<ComicClubMsg.ComicClubMsgItem>>() {
            @Override
            protected void onRefreshDataSuccess(List<ComicClubMsg.ComicClubMsgItem> data) {
                // The message page is not shown yet; checkRefresh combines it with the honor
                // result.
                ComicClubMsgController.this.tempClubMsgList = data;
                isRefreshClubMsgDone = true;
                checkRefresh();
            }

            @Override
            protected void onLoadMoreDataSuccess(List<ComicClubMsg.ComicClubMsgItem> data) {
                // Appending after the placeholder row needs no index shift, because the
                // placeholder only ever sits at index 0.
                mDataList.addAll(data);
                mAdapter.notifyDataSetChanged();
                mViewHandler.finishLoadMoreData();
            }

            @Override
            protected void onNoMoreData() {
                // Turns off paging for the main list; the honor strip keeps its own flag.
                mViewHandler.setLoadMoreEnable(false);
            }

            @Override
            public void onFail(Exception e, String msg) {
                // The same callback serves refresh and load-more, so both indicators are finished
                // because the failure does not say which request it came from.
                mViewHandler.finishRefreshData();
                mViewHandler.finishLoadMoreData();
                mViewHandler.refreshDataFail();
            }
        });
        // The second callback reports the result of cancelNewTag calls made when an honor is
        // tapped.
        honorMsgApi = new ClubHonorMsgApi(fragment.getActivity(), new SingleTypeRefreshAndLoadMoreCallback<List<ClubHonorMsg>>() {
            @Override
            protected void onRefreshDataSuccess(List<ClubHonorMsg> data) {
                ComicClubMsgController.this.tempClubHonorList = data;
                isRefreshHonorMsgDone = true;
                checkRefresh();
            }

            @Override
            protected void onLoadMoreDataSuccess(List<ClubHonorMsg> data) {
                // New honors appear by notifying the strip adapter only; the main list and its
                // placeholder row stay as they are.
                clubHonorMsgList.addAll(data);
                raHonor.notifyDataSetChanged();
            }

            @Override
            protected void onNoMoreData() {
                // Stops the scroll listener from asking for more honor pages until the next
                // refresh that finds honors.
                hasMoreHonor = false;
            }

            @Override
            public void onFail(Exception e, String msg) {
                // A failed honor refresh keeps the current honors so the message list still loads.
                if (!isRefreshHonorMsgDone) {
                    // A copy is needed because checkRefresh clears clubHonorMsgList before adding
                    // the temp list; passing the same list would leave it empty. Failures that
                    // arrive after the honor refresh is already done, such as a failed load-more,
                    // are ignored.
                    ComicClubMsgController.this.tempClubHonorList = new ArrayList<>(clubHonorMsgList);
                    isRefreshHonorMsgDone = true;
                    checkRefresh();
                }
            }
        }, new StatusCallback(null) {
            @Override
            public void onSuccess() {
                // Marks the honor stored by the last tap. onClick has already cleared the tag
                // locally, so this repeats that state once the server confirms.
                currentHonor.setHas_new(0);
            }

            @Override
            public void onFail(String msg) {
                // Only a trace is written; the tag stays hidden in the UI either way.
                CreateUtils.trace(this, "cancel honor new tag fail");
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK for request code 1005 reloads both lists; any other code or a cancelled
        // result changes nothing.
        if (requestCode == 1005) {
            if (resultCode == Activity.RESULT_OK) {
                onRefresh();
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With honors, position 0 gives TYPE_HONOR and position 1 holds the first message. Without
        // honors, every position gives TYPE_MSG.
        if (hasHonor && position == 0) {
            return TYPE_HONOR;
        }
        return TYPE_MSG;
    }

    @Override
    public RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder getItemHolder(View view, int viewType) {
        switch (viewType) {
            case TYPE_HONOR:
                // Kept so checkRefresh knows whether a strip adapter exists to notify.
                comicClubHonorHolder = new ComicClubHonorHolder(view);
                return comicClubHonorHolder;
            case TYPE_MSG:
                return new ComicClubMsgHolder(view);
            default:
                // Not reached in practice, because getItemViewType only returns the two known
                // types.
                return null;
        }
    }

    @Override
    public void onRefresh() {
        // Clearing both flags keeps a completion from the previous refresh from counting toward
        // this one.
        mViewHandler.setEmptyViewLoading(0, 0);
        isRefreshClubMsgDone = false;
        isRefreshHonorMsgDone = false;
        // The two requests run at the same time, and the merge does not depend on which one
        // answers first.
        clubMsgManager.refreshData();
        honorMsgApi.refreshData();
    }

    @Override
    public void onLoadMore() {
        // Only messages are paged here; honors page from the strip's scroll listener.
        clubMsgManager.loadMore();
    }

    /**
     * Runs after each refresh callback and does nothing until both the message and honor results
     * are in. It then rebuilds the honor list and the main list together.
     */
    private void checkRefresh() {
        if (this.isRefreshClubMsgDone && this.isRefreshHonorMsgDone) {
            clubHonorMsgList.clear();
            // Always filled by this point, either by the honor success callback or by the fallback
            // copy in onFail.
            clubHonorMsgList.addAll(tempClubHonorList);
            // If the strip has not been built yet, its adapter reads clubHonorMsgList directly
            // when it is created, so there is nothing to notify.
            if (comicClubHonorHolder != null) {
                raHonor.notifyDataSetChanged();
            }

            mDataList.clear();
            if (clubHonorMsgList.size() > 0) {
                hasHonor = true;
                hasMoreHonor = true;
                // An empty item fills row 0 for the honor strip, and the strip holder's setData
                // ignores it. For example, 3 honors and 10 messages give an mDataList of size 11.
                mDataList.add(new ComicClubMsg.ComicClubMsgItem());
            } else {
                hasHonor = false;
                hasMoreHonor = false;
            }
            mDataList.addAll(tempClubMsgList);
            mAdapter.notifyDataSetChanged();
            mViewHandler.finishRefreshData();
            // Because the placeholder counts as an item, the empty view appears only when there
            // are neither honors nor messages.
            if (mDataList.size() <= 0) {
                mViewHandler.emptyData(0, R.string.no_more_messages);
            }
        }
    }

    @Override
    public int getItemLayoutRes(int viewType) {
        switch (viewType) {
            case TYPE_HONOR:
                return R.layout.item_comic_club_honor_msg;
            case TYPE_MSG:
                return R.layout.item_comic_club_msg;
        }
        // Any other view type gets 0.
        return 0;
    }

    /**
     * Binds one honor card and handles taps on its badge area, which clears the new tag and opens
     * the honor dialog.
     */
    private class HonorItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private RelativeLayout rlHonorType;
        private ImageView ivNewTag;
        private TextView tvHonorType;
        private TextView tvHonorTitle;
        private ClubHonorMsg data;

        public HonorItemHolder(View itemView) {
            super(itemView);
            rlHonorType = (RelativeLayout) itemView.findViewById(R.id.rl_honor_type);
            ivNewTag = (ImageView) itemView.findViewById(R.id.iv_new_tag);
            tvHonorType = (TextView) itemView.findViewById(R.id.tv_honor_type);
            tvHonorTitle = (TextView) itemView.findViewById(R.id.tv_honor_title);
            rlHonorType.setOnClickListener(this);
        }

        public void setData(ClubHonorMsg data) {
            this.data = data;
            // Types 1, 4 and 5 share the hot background and the boutique label, and sp_type picks
            // the icon and which name (group, magazine or work) fills the title. Any other type or
            // sp_type value leaves those views as they were set earlier.
            if (data.getType() == 1 || data.getType() == 4 || data.getType() == 5) {
                rlHonorType.setBackgroundResource(R.drawable.shape_round_rect_top_hot);
                tvHonorType.setText(R.string.view_user_honor_roll_boutique);
                switch (data.getSp_type()) {
                    case 1:
                        tvHonorType.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.user_selection, 0, 0);
                        tvHonorTitle.setText(GuGuContextUtil.getApplication().getString(R.string.format_book, data.getGroup_name()));
                        break;
                    case 2:
                        tvHonorType.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.book_40x40, 0, 0);
                        tvHonorTitle.setText(GuGuContextUtil.getApplication().getString(R.string.format_book, data.getMagazine_name()));
                        break;
                    case 3:
                        tvHonorType.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.plan_icon_40x40, 0, 0);
                        tvHonorTitle.setText(GuGuContextUtil.getApplication().getString(R.string.format_book, data.getWork_name()));
                        break;
                }
            } else if (data.getType() == 2) {
                // For type 2 the title always uses the group name, and sp_type picks the medal: 1
                // gold, 2 silver, 3 bronze.
                tvHonorTitle.setText(GuGuContextUtil.getApplication().getString(R.string.format_book, data.getGroup_name()));
                switch (data.getSp_type()) {
                    case 3:
                        rlHonorType.setBackgroundResource(R.drawable.shape_round_rect_copper);
                        tvHonorType.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.user_copper, 0, 0);
                        tvHonorType.setText(R.string.medal_bronze);
                        break;
                    case 2:
                        rlHonorType.setBackgroundResource(R.drawable.shape_round_rect_sliver);
                        tvHonorType.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.user_silver, 0, 0);
                        tvHonorType.setText(R.string.medal_silver);
                        break;
                    case 1:
                        rlHonorType.setBackgroundResource(R.drawable.shape_round_rect_gold);
                        tvHonorType.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.user_gold, 0, 0);
                        tvHonorType.setText(R.string.medal_gold);
                        break;
                }
            }
            if (data.getHas_new() == 1) {
                ivNewTag.setVisibility(View.VISIBLE);
            } else {
                ivNewTag.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_honor_type:
                    // The tag is cleared locally right away, without waiting for the server. The
                    // request sends the full set of ids and types so the server can match the
                    // honor.
                    if (data.getHas_new() == 1) {
                        honorMsgApi.cancelNewTag(data.getGroup_id(), data.getMagazine_id(), data.getWork_id(), data.getType(), data.getSp_type());
                        data.setHas_new(0);
                        ivNewTag.setVisibility(View.GONE);
                    }
                    // Stored before the dialog opens so the status callback knows which honor to
                    // update.
                    currentHonor = data;
                    if (honorDialog == null) {
                        honorDialog = new ClubHonorDialog(mViewHandler.getActivity());
                    }
                    honorDialog.setData(data);
                    honorDialog.show();
                    break;
            }
        }
    }

    /**
     * Adapter for the horizontal honor strip, backed directly by clubHonorMsgList.
     */
    private class HonorAdapter extends RecyclerView.Adapter<HonorItemHolder> {
        @Override
        public HonorItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = mViewHandler.getActivity().getLayoutInflater().inflate(R.layout.item_comic_club_honor, parent, false);
            return new HonorItemHolder(itemView);
        }

        @Override
        public void onBindViewHolder(HonorItemHolder holder, int position) {
            holder.setData(clubHonorMsgList.get(position));
        }

        @Override
        public int getItemCount() {
            if (clubHonorMsgList != null) {
                return clubHonorMsgList.size();
            }
            return 0;
        }
    }

    /**
     * Holder for the placeholder row. The row's root view must itself be a RecyclerView; if it is
     * not, no strip adapter is created.
     */
    private class ComicClubHonorHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder {
        RecyclerView rvHonor;

        public ComicClubHonorHolder(View itemView) {
            super(itemView);
            if (itemView instanceof RecyclerView) {
                this.rvHonor = (RecyclerView) itemView;
                // Each new holder replaces raHonor with a fresh adapter over the same shared list.
                raHonor = new HonorAdapter();
                rvHonor.setLayoutManager(new LinearLayoutManager(mViewHandler.getActivity(), LinearLayoutManager.HORIZONTAL, false));
                rvHonor.setAdapter(raHonor);
                rvHonor.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        // Stays 0 if the layout manager is missing or not a LinearLayoutManager.
                        int lastVisibleItem = 0;
                        if (rvHonor.getLayoutManager() != null && rvHonor.getLayoutManager() instanceof LinearLayoutManager) {
                            lastVisibleItem = ((LinearLayoutManager) rvHonor.getLayoutManager()).findLastVisibleItemPosition();
                        }
                        // With 10 honors and last visible position 9, 10 == 9 + 1, so the next
                        // page is requested. Any scroll state change while the end is visible can
                        // trigger this check again.
                        if (raHonor != null && raHonor.getItemCount() == lastVisibleItem + 1 && hasMoreHonor) {
                            honorMsgApi.loadMoreData();
                        }
                    }
                });
            }
        }

        /**
         * The placeholder item carries no data; the strip reads clubHonorMsgList itself.
         */
        @Override
        public void setData(Object obj) {

        }
    }

    /**
     * Binds one club message row. Tapping the row opens a screen for the message's target, and
     * tapping the avatar can open the sender's profile.
     */
    private class ComicClubMsgHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<ComicClubMsg.ComicClubMsgItem> implements View.OnClickListener {
        private SimpleDraweeView sdvAvatar;
        private TextView tvName;
        private TextView tvStatus;
        private TextView tvTime;
        private TextView tvHandleUser;
        private TextView tvDesc;

        public ComicClubMsgHolder(View itemView) {
            super(itemView);
            sdvAvatar = (SimpleDraweeView) itemView.findViewById(R.id.sdv_avatar);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvStatus = (TextView) itemView.findViewById(R.id.tv_msg_status);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            tvHandleUser = (TextView) itemView.findViewById(R.id.tv_handler_user);
            tvDesc = (TextView) itemView.findViewById(R.id.tv_comic_name);
            // The row and the avatar share one listener. onClick tells them apart by view id and
            // expects the row's id to be ll_club_msg.
            itemView.setOnClickListener(this);
            sdvAvatar.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_club_msg:
                    // Routes by target type; any unlisted target type does nothing.
                    switch (this.mData.getTarget_type()) {
                        case 1:
                            //如果是自己的作品
                            if (SettingsManagement.getUserId().equals(this.mData.getUser_id() + "")) {
                                ComicSerialsActivity.edit(new ContextProxy(mViewHandler.getActivity()), this.mData.getTarget_id());
                            } else {
                                ComicSerialsActivity.read(mViewHandler.getActivity(), this.mData.getTarget_id());
                            }
                            break;
                        case 2:
                            ReadComicUtil.open(new ContextProxy(mViewHandler.getActivity()), this.mData.getTarget_id());
                            break;
                        case 8://投诉
                            ComplainDetailActivity.open(mViewHandler.getActivity(), this.mData.getTarget_id());
                            break;
                        case 7:
                            ComplainPublishActivity.open(mViewHandler.getActivity(), this.mData.getTarget_id());
                            break;
                        case 5://礼包
                            // A target_status of 1 is passed as the boolean flag; every other
                            // status passes false.
                            GiftBoxActivity.open(fragment, this.mData.getTarget_id(), this.mData.getTarget_status() == 1 ? true : false);
                            break;
                        case 9://电影
                            MoviePresenter.readMovieSerials(new ContextProxy(mViewHandler.getActivity()), this.mData.getTarget_id());
                            break;
                    }
                    break;
                case R.id.sdv_avatar:
                    // Only type 1 messages open the sender's profile from the avatar.
                    if (this.mData.getType() == 1) {
                        AnotherNewActivity.open(mViewHandler.getActivity(), String.valueOf(this.mData.getUser_id()));
                    }
                    break;
            }
        }

        @Override
        public void setData(ComicClubMsg.ComicClubMsgItem item) {
            this.mData = item;
            // The item is stored before this check, so a null item leaves the row's earlier
            // content in place.
            if (mData == null) return;
            // The message type sets the avatar shape and whether the status label shows. Unlisted
            // types keep the previous shape and visibility.
            switch (this.mData.getType()) {
                case 1:
                case 4:
                    setAvatarRoundAsCircle(true);
                    this.tvStatus.setVisibility(View.GONE);
                    break;
                case 2://礼包
                    setAvatarRoundAsCircle(false);
                    this.tvStatus.setVisibility(View.VISIBLE);
                    // Status values other than 0, 1 and 2 leave the label's earlier text.
                    switch (this.mData.getTarget_status()) {
                        case 1:
                            this.tvStatus.setText(R.string.click_to_open);
                            break;
                        case 0:
                            this.tvStatus.setText(R.string.gift_time_out);
                            break;
                        case 2:
                            this.tvStatus.setText(R.string.have_open);
                            break;
                    }
                    break;
                case 3:
                    setAvatarRoundAsCircle(false);
                    this.tvStatus.setVisibility(View.GONE);
                    break;
                case 5:
                    setAvatarRoundAsCircle(true);
                    this.tvStatus.setVisibility(View.GONE);
                    break;
            }
            this.sdvAvatar.setImageURI(TPUtil.parseAvatarForSize30(this.mData.getAvatar()));
            this.tvName.setText(this.mData.getNickname());
            this.tvTime.setText(this.mData.getMtime());
            // For types 2 and 3 the content goes into a formatted HTML string, labelled as
            // president when user_type is 1 and as administrator otherwise.
            if (this.mData.getType() == 2 || this.mData.getType() == 3) {
                if (this.mData.getUser_type() == 1) {
                    this.tvDesc.setText(Html.fromHtml(GuGuContextUtil.getApplication().getString(R.string.gift_msg_by_user, GuGuContextUtil.getApplication().getString(R.string.president), this.mData.getContent())));
                } else {
                    this.tvDesc.setText(Html.fromHtml(GuGuContextUtil.getApplication().getString(R.string.gift_msg_by_user, GuGuContextUtil.getApplication().getString(R.string.administrator), this.mData.getContent())));
                }
            } else {
                this.tvDesc.setText(this.mData.getContent());
            }
            // The handler line shows only when dispose is non-empty, and it is hidden for null or
            // empty values.
            if (!TextUtils.isEmpty(this.mData.getDispose())) {
                this.tvHandleUser.setText(GuGuContextUtil.getApplication().getString(R.string.comic_club_msg_handler, this.mData.getDispose()));
                this.tvHandleUser.setVisibility(View.VISIBLE);
            } else {
                this.tvHandleUser.setVisibility(View.GONE);
            }
        }

        /**
         * Reuses the avatar's existing rounding settings when there are any, so only the circle
         * flag changes.
         */
        private void setAvatarRoundAsCircle(boolean circle) {
            RoundingParams params = this.sdvAvatar.getHierarchy().getRoundingParams();
            if (params == null) {
                params = new RoundingParams();
            }
            params.setRoundAsCircle(circle);
            this.sdvAvatar.getHierarchy().setRoundingParams(params);
        }
    }
}
