/*
 * Runs a refreshable, paged list of the works in one channel column. The user can choose which
 * works appear on the home page and can remove works from the column. Each refresh rebuilds
 * mDataList with a synthetic header item at position 0, and every later position is a real work.
 * The header's deleteState holds the delete-mode state, and both the toolbar pinned above the list
 * and the header row render from it. Home-page picks are kept in selectList, which drops the
 * oldest pick beyond showColumn and is submitted only when it holds exactly that many. EventBus
 * messages, received between onStart and onStop, bring removal success, column creation and exit
 * requests back into this controller.
 */
package com.evneren.gugu.modules.channel.controllers;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.FlowPageRequest;
import com.evneren.gugu.common.api.core.callback.SingleTypeCallback;
import com.evneren.gugu.common.api.core.callback.SingleTypeRefreshAndLoadMoreCallback;
import com.evneren.gugu.common.api.core.callback.StatusCallback;
import com.evneren.gugu.common.api.core.interfaces.IFlowPageLastID;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.event.CommonEvent;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.modules.channel.api.ChannelApi;
import com.evneren.gugu.modules.channel.domain.ChannelColumnContentList;
import com.evneren.gugu.modules.channel.domain.ChannelColumnShow;
import com.evneren.gugu.modules.channel.domain.ChannelCreateColumnVal;
import com.evneren.gugu.modules.channel.domain.ChannelWorks;
import com.evneren.gugu.modules.channel.event.ChannelColumnDetailsEvent;
import com.evneren.gugu.modules.channel.event.ChannelCreateEvent;
import com.evneren.gugu.modules.channel.event.ChannelHomeShowEvent;
import com.evneren.gugu.modules.channel.event.ChannelManageEvent;
import com.evneren.gugu.modules.channel.model.ChannelColumnWorksRemoveDialogModel;
import com.evneren.gugu.modules.channel.model.ExitSaveHintDialogModel;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.comment.presenter.OnlyBtnDialogPresenter;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.drama.serial.DramaSerialsActivity;
import com.evneren.gugu.modules.user.presenter.RemainingBalanceLackDialogPresenter;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.HtmlStringBuilder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChannelColumnDetailsFragmentController extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreController<ChannelWorks> {

    /**
     * States of the delete flow, stored on the header item rather than in a field. Normal shows
     * each work's home-page button, selecting shows checkboxes with none ticked, and to-delete
     * means at least one work is ticked.
     */
    private final int DELETE_MODE_NORMAL = 0;
    private final int DELETE_MODE_SELECTING = 1;
    private final int DELETE_MODE_TO_DELETE = 2;

    /**
     * Both ids come from the fragment arguments. columnId scopes the content request and the
     * home-page submit; channelId is used for column creation and the removal dialog.
     */
    private String channelId;
    private String columnId;
    private FlowPageRequest request;
    /**
     * Number of works the column shows on the home page, taken from show_num on each refresh. It
     * caps user picks in selectList and must equal its size before submitting.
     */
    private int showColumn;
    /**
     * Ids of works picked for the home page, in pick order. The first entry is evicted when a new
     * pick would exceed showColumn.
     */
    private List<String> selectList;
    /**
     * Works that were ticked when removal was confirmed, kept so the removal-success event can
     * drop exactly those entries.
     */
    private List<ChannelWorks> removeList;
    /**
     * Mirrors whether checkbox mode is on, so pages loaded during it show checkboxes too.
     */
    private boolean isCheckBoxShowStatus;
    private TextView tvWorksNum;
    private TextView tvRemoveAction;
    /**
     * Total work count from the last refresh, shown in the toolbar.
     */
    private int counts;
    /**
     * Set once the user toggles any home-page button. It makes the exit request show a save prompt
     * instead of closing.
     */
    private boolean isAlter;
    /**
     * Reused for the toolbar action label, so the underline span is rebuilt on each state change.
     */
    private SpannableStringBuilder builder;

    public ChannelColumnDetailsFragmentController(Fragment fragment) {
        super(fragment);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The toolbar must exist before any callback reaches setHeadToolsViewData, which reads
        // tvWorksNum and tvRemoveAction.
        addHeadToolsView();
        mViewHandler.getRecyclerView().setBackgroundResource(R.color.color_f2f2f2);
        if (null != getFragment().getArguments()) {
            channelId = getFragment().getArguments().getString("channelId");
            columnId = getFragment().getArguments().getString("columnId");
        }
        selectList = new ArrayList<>();
        removeList = new ArrayList<>();
        // Paging cursor is the obj_id of the last item in mDataList, or null while the list is
        // empty.
        IFlowPageLastID lastIdProvider = new IFlowPageLastID() {
            @Override
            public String getLastID() {
                if (mDataList.size() > 0 && mDataList.get(mDataList.size() - 1) != null) {
                    return mDataList.get(mDataList.size() - 1).getObj_id() + "";
                }
                return null;
            }
        };
        SingleTypeRefreshAndLoadMoreCallback callback = new SingleTypeRefreshAndLoadMoreCallback<ChannelColumnContentList>() {
            @Override
            protected void onRefreshDataSuccess(ChannelColumnContentList channelColumnContentList) {
                mDataList.clear();
                showColumn = channelColumnContentList.getShow_num();
                if (null != channelColumnContentList.getList()) {
                    mDataList.addAll(channelColumnContentList.getList());
                }
                selectList.clear();
                if (null != channelColumnContentList.getSelect_list()) {
                    selectList.addAll(channelColumnContentList.getSelect_list());
                }
                // A header item is put at position 0 only when the page has works, and it copies
                // the first work's obj_type. With no works the list stays empty and the empty view
                // is shown instead.
                if (channelColumnContentList != null && channelColumnContentList.getList() != null && channelColumnContentList.getList().size() != 0) {
                    ChannelWorks works = new ChannelWorks();
                    works.setObj_type(mDataList.get(0) != null ? mDataList.get(0).getObj_type() : 0);
                    mDataList.add(0, works);
                    counts = channelColumnContentList.getCounts();
                    setHeadToolsViewData(mDataList.get(0));
                } else {
                    mViewHandler.setEmptyViewLoading(R.drawable.empty_comic, R.string.comic_empty);
                    EventBus.getDefault().post(new ChannelColumnDetailsEvent(1));
                }
                // Marks showHome on the loaded works from selectList, redraws the list and ends
                // the refresh indicator.
                resetSelectStatus(selectList);
            }

            @Override
            protected void onLoadMoreDataSuccess(ChannelColumnContentList channelColumnContentList) {
                // While checkbox mode is on, new page items get checkboxes so they match the rows
                // already shown.
                if (isCheckBoxShowStatus && channelColumnContentList != null && channelColumnContentList.getList() != null && channelColumnContentList.getList().size() > 0) {
                    for (ChannelWorks works : channelColumnContentList.getList()) {
                        works.setShowCheckBox(true);
                    }
                }
                mDataList.addAll(channelColumnContentList.getList());
                // A page that carries its own select list goes through resetSelectStatus. That
                // call clears every work's showHome, sets it only for ids in that page's list,
                // redraws and ends loading. Otherwise only the load-more indicator is stopped.
                if (null != channelColumnContentList.getSelect_list() && channelColumnContentList.getSelect_list().size() > 0) {
                    resetSelectStatus(channelColumnContentList.getSelect_list());
                } else {
                    mViewHandler.finishLoadMoreData();
                }
            }

            @Override
            protected void onNoMoreData() {
                mViewHandler.finishLoadMoreData();
                mViewHandler.setLoadMoreEnable(false);
            }

            @Override
            public void onFail(Exception e, String msg) {
                // Both indicators are ended because either a refresh or a load-more may have
                // failed.
                super.onFail(e, msg);
                mViewHandler.finishRefreshData();
                mViewHandler.finishLoadMoreData();
                mViewHandler.refreshDataFail();
            }
        };
        // The returned request is reused by onRefresh and onLoadMore, so it must be built before
        // either runs.
        request = ChannelApi.getColumnContentList(mViewHandler.getActivity(), columnId, lastIdProvider, callback);
    }

    @Override
    public void onRefresh() {
        mViewHandler.setRefreshEnable(false);
        request.refresh();
    }

    @Override
    public void onLoadMore() {
        request.loadMore();
    }

    @Override
    public RecyclerView.ItemDecoration getDivider() {
        // The header row gets no offset. Each work row gets a 0.5dp bottom gap, through which the
        // RecyclerView background set in onActivityCreated shows as a divider line.
        return new RecyclerView.ItemDecoration() {
            int size0d5 = ScreenUtil.dpToPx(0.5f);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int index = parent.getChildAdapterPosition(view);
                if (index == 0) {
                    outRect.set(0, 0, 0, 0);
                } else {
                    outRect.set(0, 0, 0, size0d5);
                }
            }
        };
    }

    @Override
    public void onStart() {
        super.onStart();
        // EventBus throws if the same subscriber registers twice, so registration is guarded.
        // Subscriptions live only between onStart and onStop.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExitSaveEvent(CommonEvent event) {
        // Only type 12 is handled. With unsaved home-page changes a save prompt dialog opens;
        // otherwise the activity closes at once.
        if (event.type == 12) {
            if (isAlter) {
                RemainingBalanceLackDialogPresenter.newInstance(mViewHandler.getActivity(), new ExitSaveHintDialogModel(mViewHandler.getActivity()));
            } else {
                mViewHandler.getActivity().finish();
            }
        }
    }

    /**
     * The posted ChannelWorks acts only as a signal. The entries removed are those gathered in
     * removeList when the remove action was tapped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRemoveItemSucceedEvent(ChannelWorks works) {
        isCheckBoxShowStatus = false;
        mDataList.removeAll(removeList);
        for (ChannelWorks removed : removeList) {
            // remove is given a String here, so it drops the first matching id and keeps removed
            // works out of the home-page picks.
            selectList.remove(removed.getObj_id());
        }
        // Back to normal mode: the header state and every row's checkbox are reset.
        mDataList.get(0).setDeleteState(DELETE_MODE_NORMAL);
        for (ChannelWorks channelWorks : mDataList) {
            channelWorks.setShowCheckBox(false);
        }

        // When a single entry remains and it has no obj_id, it is the header alone. It is dropped,
        // and the empty view is shown.
        if (mDataList.size() == 1 && StringUtil.isEmpty(mDataList.get(0).getObj_id())) {
            mDataList.remove(0);
            if (mDataList.size() == 0) {
                mViewHandler.setEmptyViewLoading(R.drawable.empty_comic, R.string.comic_empty);
            }
            EventBus.getDefault().post(new ChannelColumnDetailsEvent(1));
        } else {
            EventBus.getDefault().post(new ChannelColumnDetailsEvent(0));
        }
        mAdapter.notifyDataSetChanged();
        // Sticky post, so a subscriber that registers later still receives it.
        EventBus.getDefault().postSticky(new ChannelHomeShowEvent());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onColumnEvent(ChannelCreateEvent event) {
        // Only the "click_create_column" type is handled, and its data must be a
        // ChannelCreateColumnVal for the cast to succeed.
        if ("click_create_column".equals(event.type)) {
            ChannelCreateColumnVal channelCreateColumnVal = (ChannelCreateColumnVal) event.data;
            mViewHandler.showLoadingDialog();
            // Creates a column under channelId. The loading dialog is dismissed on both outcomes,
            // and only success posts the home-show event.
            ChannelApi.addColumn(channelId, channelCreateColumnVal.name, channelCreateColumnVal.type, channelCreateColumnVal.is_public, new SingleTypeCallback<ChannelColumnShow>(mViewHandler.getActivity()) {
                @Override
                public void onSuccess(ChannelColumnShow channelColumnShow) {
                    mViewHandler.dismissLoadingDialog();
                    EventBus.getDefault().postSticky(new ChannelHomeShowEvent());
                }

                @Override
                public void onFail(String msg) {
                    mViewHandler.dismissLoadingDialog();
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowColumn(ChannelManageEvent event) {
        // Submission needs exactly showColumn picks, not merely at most that many. Otherwise a
        // message holding the limit is passed to CreateUtils.trace and nothing is sent.
        if (selectList.size() != showColumn) {
            CreateUtils.trace(this, "onShowColumn()", String.format(mViewHandler.getActivity().getString(R.string.dialog_channel_show_column_limit_toast), showColumn));
            return;
        }
        mViewHandler.showLoadingDialog();
        StringBuilder stringBuilder = new StringBuilder();
        // Joins the ids with commas and no trailing comma, e.g. ["a","b","c"] gives "a,b,c" and
        // ["a"] gives "a".
        for (int i = 0; i < selectList.size(); i++) {
            String workId = selectList.get(i);
            if (selectList.size() == 1 || i == selectList.size() - 1) {
                stringBuilder.append(workId);
            } else {
                stringBuilder.append(workId + ",");
            }
        }
        ChannelApi.addColumnShow(columnId, stringBuilder.toString(), new StatusCallback(mViewHandler.getActivity()) {
            @Override
            public void onSuccess() {
                mViewHandler.dismissLoadingDialog();
                // On success the screen closes and a sticky home-show event is posted.
                mViewHandler.getActivity().finish();
                EventBus.getDefault().postSticky(new ChannelHomeShowEvent());
            }

            @Override
            public void onFail(String msg) {
                mViewHandler.dismissLoadingDialog();
            }
        });
    }

    @Override
    public int getItemLayoutRes(int viewType) {
        // View type 0 uses the header row layout; every other type uses the work row layout.
        if (viewType == 0) {
            return R.layout.item_channel_column_details_head;
        }
        return R.layout.item_channel_column_details;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so position 0 alone gets the header layout and a
        // holder is reused only at its own position.
        return position;
    }

    @Override
    public int getLimitSizeToGetMoreData() {
        return 30;
    }

    @Override
    public RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder getItemHolder(View view, int viewType) {
        // Matches getItemLayoutRes: type 0 binds the header holder, and all other types bind work
        // holders.
        if (viewType != 0) {
            return new ChannelColumnDetailsViewHolder(view);
        }
        return new ChannelColumnDetailsHeadViewHolder(view);
    }

    /**
     * Index 0 is skipped in both loops because it holds the header. Every work's showHome is
     * cleared, then set for each id found in the given list, and duplicates of an id in mDataList
     * are all marked. The adapter is then redrawn and both loading indicators stop, which is why
     * the load callbacks end through this call.
     */
    public void resetSelectStatus(List<String> selectList) {
        for (int i = 1; i < mDataList.size(); i++) {
            mDataList.get(i).setShowHome(false);
        }
        for (int i = 0; i < selectList.size(); i++) {
            for (int j = 1; j < mDataList.size(); j++) {
                if (selectList.get(i).equals(mDataList.get(j).getObj_id())) {
                    mDataList.get(j).setShowHome(true);
                }
            }
        }
        mAdapter.notifyDataSetChanged();
        mViewHandler.finishRefreshData();
        mViewHandler.finishLoadMoreData();
    }

    private void addHeadToolsView() {
        builder = new SpannableStringBuilder();
        // The view is inflated without a parent. It is attached only when the list's parent is a
        // RelativeLayout, where it is pinned to the top and the list is laid out below it by the
        // view's id. Otherwise its views are still looked up and updated, but they are not added
        // to the screen.
        View view = mViewHandler.getActivity().getLayoutInflater().inflate(R.layout.item_channel_column_manage_drag_head, null);
        if (mViewHandler.getRecyclerView().getParent() instanceof RelativeLayout) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            ((RelativeLayout) mViewHandler.getRecyclerView().getParent()).addView(view, layoutParams);
            ((RelativeLayout.LayoutParams) mViewHandler.getRecyclerView().getLayoutParams()).addRule(RelativeLayout.BELOW, view.getId());
        }
        tvWorksNum = (TextView) view.findViewById(R.id.tv_column_num);
        tvRemoveAction = (TextView) view.findViewById(R.id.tv_action);
        tvRemoveAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header exists only while there are works, so an empty list has no state to
                // act on.
                if (mDataList.isEmpty()) {
                    return;
                }
                // Each tap moves the header state along. Normal turns checkboxes on and enters
                // selecting; selecting turns them off and returns to normal. To-delete opens the
                // removal confirmation without changing state, and the removal-success event later
                // resets it.
                switch (mDataList.get(0).getDeleteState()) {
                    case DELETE_MODE_NORMAL:
                        EventBus.getDefault().post(new ChannelColumnDetailsEvent(1));
                        mDataList.get(0).setDeleteState(DELETE_MODE_SELECTING);
                        for (ChannelWorks channelWorks : mDataList) {
                            channelWorks.setShowCheckBox(true);
                        }
                        isCheckBoxShowStatus = true;
                        mAdapter.notifyDataSetChanged();
                        break;
                    case DELETE_MODE_SELECTING:
                        EventBus.getDefault().post(new ChannelColumnDetailsEvent(0));
                        mDataList.get(0).setDeleteState(DELETE_MODE_NORMAL);
                        for (ChannelWorks channelWorks : mDataList) {
                            channelWorks.setShowCheckBox(false);
                        }
                        isCheckBoxShowStatus = false;
                        mAdapter.notifyDataSetChanged();
                        break;
                    case DELETE_MODE_TO_DELETE:
                        removeList.clear();
                        // Collects the ticked rows and joins their ids the same way as the
                        // home-page submit, e.g. ticked works "7" and "9" give "7,9".
                        for (ChannelWorks works : mDataList) {
                            if (works.isSelect()) {
                                removeList.add(works);
                            }
                        }
                        StringBuilder stringBuilder = new StringBuilder();
                        for (int i = 0; i < removeList.size(); i++) {
                            String id = removeList.get(i).getObj_id();
                            if (removeList.size() == 1 || i == removeList.size() - 1) {
                                stringBuilder.append(id);
                            } else {
                                stringBuilder.append(id + ",");
                            }
                        }
                        // The dialog needs at least one work after the header, and it takes
                        // obj_type from position 1, the first work.
                        if (mDataList.size() > 1) {
                            OnlyBtnDialogPresenter.newInstance(mViewHandler.getActivity(),
                                    new ChannelColumnWorksRemoveDialogModel(mViewHandler.getActivity(), channelId,
                                            columnId, stringBuilder.toString(), mDataList.get(1).getObj_type()));
                        }
                        break;
                }
                // Redraws the toolbar for whichever state the header now holds.
                setHeadToolsViewData(mDataList.get(0));
            }
        });
    }

    /**
     * Shows the total count, then picks the action's icon, text colour and label from the header's
     * delete state. Normal and to-delete share one look, selecting has another, and the whole
     * label is underlined.
     */
    private void setHeadToolsViewData(ChannelWorks works) {
        tvWorksNum.setText(String.format(mViewHandler.getActivity().getString(R.string.activity_channel_column_details_item_comic_num), counts + ""));
        // The shared builder is cleared so the label does not pile up across calls.
        builder.clear();
        Drawable nav_up = null;
        switch (works.getDeleteState()) {
            case DELETE_MODE_NORMAL:
                nav_up = mViewHandler.getActivity().getResources().getDrawable(R.drawable.icon_crash_28);
                tvRemoveAction.setTextColor(mViewHandler.getActivity().getResources().getColor(R.color.color_fc6970));
                builder.append(mViewHandler.getActivity().getString(R.string.comic_club_member_detail_remove_dialog_right));
                break;
            case DELETE_MODE_SELECTING:
                nav_up = mViewHandler.getActivity().getResources().getDrawable(R.drawable.icon_crashgray_28);
                tvRemoveAction.setTextColor(mViewHandler.getActivity().getResources().getColor(R.color.color_666666));
                builder.append(mViewHandler.getActivity().getString(R.string.comic_club_guide_recruitment_cancel));
                break;
            case DELETE_MODE_TO_DELETE:
                nav_up = mViewHandler.getActivity().getResources().getDrawable(R.drawable.icon_crash_28);
                tvRemoveAction.setTextColor(mViewHandler.getActivity().getResources().getColor(R.color.color_fc6970));
                builder.append(mViewHandler.getActivity().getString(R.string.comic_club_member_detail_remove_dialog_right));
                break;
        }
        nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());//必须设置图片大小，否则不显示
        tvRemoveAction.setCompoundDrawables(nav_up, null, null, null);//left,top,right,bottom
        builder.setSpan(new UnderlineSpan(), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvRemoveAction.setText(builder);
    }

    /**
     * Binds one work row: a thumbnail sized by work type, either a checkbox or a home-page toggle
     * button, the name and an optional update time. A tap on the button toggles home-page display.
     * A tap on the row ticks it in checkbox mode and opens the work otherwise.
     */
    private class ChannelColumnDetailsViewHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<ChannelWorks> implements View.OnClickListener {
        private ImageView ivCheckBox;
        private SimpleDraweeView sdvImg;
        private TextView tvName;
        private TextView tvTime;
        private TextView tvAction;
        /**
         * Thumbnail sizes in pixels: 112x71dp for types 1 and 2, 112x162dp for every other type.
         */
        private int w = ScreenUtil.dpToPx(112f);
        private int h = ScreenUtil.dpToPx(71f);
        private int movieH = ScreenUtil.dpToPx(162f);

        public ChannelColumnDetailsViewHolder(View itemView) {
            super(itemView);
            ivCheckBox = itemView.findViewById(R.id.iv_check_box);
            sdvImg = itemView.findViewById(R.id.svd_img);
            tvName = itemView.findViewById(R.id.tv_name);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvAction = itemView.findViewById(R.id.tv_action);
            tvAction.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void setData(ChannelWorks channelWorks) {
            mData = channelWorks;

            // Types 1 and 2 get the wide thumbnail, each with its own placeholder, and any other
            // type gets the tall one. Layout params are set on every bind because the size depends
            // on the bound work.
            switch (channelWorks.getObj_type()) {
                case 1:
                    sdvImg.getHierarchy().setFailureImage(R.drawable.img5);
                    sdvImg.getHierarchy().setPlaceholderImage(R.drawable.img5);
                    sdvImg.getLayoutParams().width = w;
                    sdvImg.getLayoutParams().height = h;
                    sdvImg.setImageURI(TPUtil.parseImg(channelWorks.getObj_img(), 112, 71));
                    break;
                case 2:
                    sdvImg.getHierarchy().setFailureImage(R.drawable.mrt);
                    sdvImg.getHierarchy().setPlaceholderImage(R.drawable.mrt);
                    sdvImg.getLayoutParams().width = w;
                    sdvImg.getLayoutParams().height = h;
                    sdvImg.setImageURI(TPUtil.parseImg(channelWorks.getObj_img(), 112, 71));
                    break;
                default:
                    sdvImg.getHierarchy().setFailureImage(R.drawable.pic_morentu);
                    sdvImg.getHierarchy().setPlaceholderImage(R.drawable.pic_morentu);
                    sdvImg.getLayoutParams().width = w;
                    sdvImg.getLayoutParams().height = movieH;
                    sdvImg.setImageURI(TPUtil.parseImg(channelWorks.getObj_img(), 112, 162));
                    break;
            }
            // In checkbox mode the home-page button is hidden and the checkbox shows whether the
            // row is ticked.
            if (channelWorks.isShowCheckBox()) {
                ivCheckBox.setVisibility(View.VISIBLE);
                tvAction.setVisibility(View.GONE);
                if (channelWorks.isSelect()) {
                    ivCheckBox.setImageResource(R.drawable.btn_gou_50);
                } else {
                    ivCheckBox.setImageResource(R.drawable.btn_kong_50);
                }
            } else {
                ivCheckBox.setVisibility(View.GONE);
                tvAction.setVisibility(View.VISIBLE);
            }
            tvName.setText(channelWorks.getObj_name());
            // The time line is hidden when the work has no time.
            if (!StringUtil.isEmpty(channelWorks.getObj_time())) {
                tvTime.setText(channelWorks.getObj_time() + " " + mViewHandler.getActivity().getString(R.string.pf_top_update));
                tvTime.setVisibility(View.VISIBLE);
            } else {
                tvTime.setVisibility(View.GONE);
            }
            Drawable nav_up = null;

            // Button style follows showHome, which resetSelectStatus derives from selectList.
            if (channelWorks.isShowHome()) {
                nav_up = mViewHandler.getActivity().getResources().getDrawable(R.drawable.icon_gou_30);
                tvAction.setBackgroundResource(R.drawable.shape_oval_rect_radius_11dp_bg_fdeff2_border_1px_fc6970);
                tvAction.setTextColor(mViewHandler.getActivity().getResources().getColor(R.color.color_fc6970));
            } else {
                nav_up = mViewHandler.getActivity().getResources().getDrawable(R.drawable.add_30);
                tvAction.setBackgroundResource(R.drawable.shape_oval_rect_radius_11dp_fc6970);
                tvAction.setTextColor(mViewHandler.getActivity().getResources().getColor(R.color.color_ffffff));
            }
            nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());//必须设置图片大小，否则不显示
            tvAction.setCompoundDrawables(nav_up, null, null, null);//left,top,right,bottom
            tvAction.setText(mViewHandler.getActivity().getString(R.string.activity_channel_column_details_recyclerview_item_btn_text));
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_action:
                    onShowHomePage();
                    break;
                default:
                    // In checkbox mode a row tap only toggles the tick and recomputes the header
                    // state, instead of opening the work.
                    if (mData.isShowCheckBox()) {
                        mData.setSelect(!mData.isSelect());
                        mAdapter.notifyItemChanged(getAdapterPosition());
                        // Scans the works after the header. The first ticked one sets to-delete
                        // and stops the scan; if none is ticked, the state ends as selecting. With
                        // no works after the header, the state is left as it was.
                        for (int i = 1; i < mDataList.size(); i++) {
                            if (mDataList.get(i).isSelect()) {
                                mDataList.get(0).setDeleteState(DELETE_MODE_TO_DELETE);
                                break;
                            } else {
                                mDataList.get(0).setDeleteState(DELETE_MODE_SELECTING);
                            }
                        }
                        ((SimpleItemAnimator) mViewHandler.getRecyclerView().getItemAnimator()).setSupportsChangeAnimations(false);
                        // The toolbar is updated at once because the header state may have just
                        // changed.
                        setHeadToolsViewData(mDataList.get(0));
                        return;
                    }
                    onReadWorks();
                    break;
            }
        }

        private void onShowHomePage() {
            try {
                // Any toggle counts as an unsaved change for the exit prompt.
                isAlter = true;
                if (mData.isShowHome()) {
                    mData.setShowHome(false);
                    for (int i = 0; i < selectList.size(); i++) {
                        if (mData.getObj_id().equals(selectList.get(i))) {
                            selectList.remove(i);
                            break;
                        }
                    }
                } else {
                    mData.setShowHome(true);
                    // A pick beyond the cap evicts the oldest one. With showColumn 3 and
                    // selectList [a,b,c], picking d gives [b,c,d], and resetSelectStatus then
                    // clears a's button.
                    if (selectList.size() < showColumn) {
                        selectList.add(mData.getObj_id());
                    } else {
                        selectList.remove(0);
                        selectList.add(mData.getObj_id());
                    }
                }
                // Redraws every row from selectList, so the showHome flags set above are
                // overwritten to match the list.
                resetSelectStatus(selectList);
            } catch (Exception e) {

            }
        }

        /**
         * 阅读作品
         */
        private void onReadWorks() {
            // Opens the work with the screen for obj_type 1, 2 or 3; a tap on any other type does
            // nothing.
            switch (mData.getObj_type()) {
                case 1:
                    ComicSerialsActivity.read(itemView.getContext(), mData.getObj_id());
                    break;
                case 2:
                    DramaSerialsActivity.openDetail(new ContextProxy(itemView.getContext()), mData.getObj_id());
                    break;
                case 3:
                    MoviePresenter.readMovieSerials(new ContextProxy(itemView.getContext()), mData.getObj_id());
                    break;
            }
        }
    }

    /**
     * Renders the header row. In normal state it shows a hint with an icon and the showColumn
     * count highlighted; in any other state it shows a fixed removal hint.
     */
    private class ChannelColumnDetailsHeadViewHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<ChannelWorks> {
        private TextView tvDesc;
        private HtmlStringBuilder htmlStringBuilder = new HtmlStringBuilder();

        public ChannelColumnDetailsHeadViewHolder(View itemView) {
            super(itemView);
            tvDesc = itemView.findViewById(R.id.tv_comic_name);
        }

        @Override
        public void setData(ChannelWorks channelWorks) {
            mData = channelWorks;
            // The count is read from showColumn at bind time, so it reflects the last refresh.
            if (channelWorks.getDeleteState() == DELETE_MODE_NORMAL) {
                // The holder's builder is cleared first so repeated binds do not append the hint
                // twice.
                htmlStringBuilder.clear();
                tvDesc.setText(htmlStringBuilder
                        .appendDrawable(R.drawable.icon_remind_30).appendSpace().appendSpace().appendStr(itemView.getResources()
                                .getString(R.string.activity_channel_column_details_recyclerview_item_head_movie_text1)).appendSpace()
                        .appendColorStr("#fc6970", itemView.getResources()
                                .getString(R.string.activity_channel_column_details_recyclerview_item_head_movie_num, showColumn)).appendSpace()
                        .appendStr(itemView.getResources().getString(R.string.activity_channel_column_details_recyclerview_item_head_movie_text2))
                        .build());
            } else {
                tvDesc.setText(R.string.activity_channel_column_details_recyclerview_item_head_remove_text);
            }
        }
    }
}
