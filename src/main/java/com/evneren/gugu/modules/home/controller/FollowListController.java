/*
 * Runs a paged feed of follow-activity items inside a refresh/load-more fragment. A
 * FlowPageRequest fetches the items; its callback parses the response's "list" array into
 * FollowListItem objects and fills the inherited mDataList, and the nested view holder binds each
 * item and sends taps to profile, detail, comment, share or like actions based on the item's jump
 * type. EventBus subscribers are registered in onActivityCreated and unregistered in onDestroy.
 * They patch like and comment counts of single rows, force refreshes and switch the type filter. A
 * filter change refreshes at once when the list is idle; otherwise it waits, through
 * RvScrollerListener, until scrolling stops.
 */
package com.evneren.gugu.modules.home.controller;

import com.evneren.lib.app.ContextProxy;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.ShareComicApi;
import com.evneren.gugu.common.api.comics.ComicLikeApi;
import com.evneren.gugu.common.api.core.FlowPageRequest;
import com.evneren.gugu.common.api.core.callback.SingleTypeRefreshAndLoadMoreCallback;
import com.evneren.gugu.common.api.core.interfaces.IFlowPageLastID;
import com.evneren.gugu.common.api.core.interfaces.ISingleTypeRefreshAndLoadMoreDataRefRule;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.interfaces.IOnekeyShare;
import com.evneren.gugu.common.model.Alerts;
import com.evneren.gugu.common.model.FollowListItem;
import com.evneren.gugu.common.utils.ContextUtil;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.ShareUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.common.utils.event.CommonEvent;
import com.evneren.gugu.common.utils.qiniu.QiniuApi;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.comic.ComicSerialGroupInfo;
import com.evneren.gugu.data.model.comic.Comics;
import com.evneren.gugu.module.club.OtherComicClubMainActivity;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.modules.analytics.UMLocationKey;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.club.widget.ComicClubIconView;
import com.evneren.gugu.modules.comic_project.ComicProjectReadActivity;
import com.evneren.gugu.modules.comment.CommentActivity;
import com.evneren.gugu.modules.comment.controllers.BlogCommentController;
import com.evneren.gugu.modules.conference.controller.BlogDetailActController;
import com.evneren.gugu.modules.conference.event.FollowItemCommentEvent;
import com.evneren.gugu.modules.conference.event.FollowItemLikeEvent;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.views.android.dialog.publish.ShareDialog;
import com.evneren.gugu.modules.home.event.FollowFilterEvent;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.user.view.UserLevelView;
import com.evneren.gugu.modules.web_h5.H5Activity;
import com.evneren.gugu.modules.weibo.WeiboModel;
import com.evneren.gugu.modules.weibo.event.WeiboEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Controller plugged into RefreshAndLoadMoreFragment. mDataList, mAdapter and mViewHandler are
 * inherited from the base controller, and every method here reads and writes that shared list.
 */
public class FollowListController extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreController<FollowListItem> {

    /**
     * Owner icon size in pixels, converted from 38dp in onActivityCreated; used as both width and
     * height when building the resized owner image URL.
     */
    private int mIconWidth;
    /**
     * Preview image size in pixels, converted from 112dp by 71dp, passed to TPUtil.parseImgUrl for
     * each row's image.
     */
    private int mPreviewWidth;
    private int mPreviewHeight;
    /**
     * This and the three helpers below are created in onActivityCreated from the host activity, so
     * they are null until then.
     */
    private ShareDialog mShareDialog;
    private ShareComicApi mShareComicApi;
    private WeiboModel mWeiboModel;
    private ComicLikeApi mComicLikeApi;
    /**
     * Last scroll state reported by the permanent listener added in onActivityCreated. It starts
     * at 0, which equals RecyclerView.SCROLL_STATE_IDLE, so before any scrolling onFilterEvent
     * treats the list as idle.
     */
    private int scrollerState;

    /**
     * Value sent as the "type" URL parameter. onActivityCreated may replace it with the "topicId"
     * argument, but the request was already built in the constructor with "0", so a new value
     * reaches the request only when onRefresh or a filter path adds it again.
     */
    private String typeID = "0";

    private FlowPageRequest request;

    /**
     * Sets the analytics screen name when the host is a BaseFragment, then builds the request:
     * method 0, 30 items per page, "version" 1 and the current type. It also builds a single
     * callback that serves both refresh and load-more.
     */
    public FollowListController(Fragment fragment) {
        super(fragment);
        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment)._screenName = UMLocationKey.UM_L2;
        }
        // Supplies the log id of the last loaded item as the paging cursor, or null when the list
        // is empty, which is the case on the first page.
        request = new FlowPageRequest(fragment.getActivity(), "?m=Api&c=User&a=get_creation_log_list", new IFlowPageLastID() {
            @Override
            public String getLastID() {
                return mDataList != null && mDataList.size() > 0 ? mDataList.get(mDataList.size() - 1).getLog_id() : null;
            }
        })
                .setMethod(0)
                .setPageSize(30)
                .addUrlParams("version", "1")
                .addUrlParams("type", typeID);

        // Refresh results replace the list and load-more results are appended; both then redraw
        // through the shared adapter.
        SingleTypeRefreshAndLoadMoreCallback<List<FollowListItem>> callback = new SingleTypeRefreshAndLoadMoreCallback<List<FollowListItem>>() {
            @Override
            protected void onRefreshDataSuccess(List<FollowListItem> result) {
                // Clearing before adding makes a refresh a full replacement rather than a merge
                // with older pages.
                mDataList.clear();
                mDataList.addAll(result);
                mAdapter.notifyDataSetChanged();
                mViewHandler.finishRefreshData();
                // An empty first page switches the view handler to its empty state with the "no
                // data" text.
                if (mDataList.size() <= 0) {
                    mViewHandler.emptyData(0, R.string.gugu_datanull_top_text);
                }
                // Detaches the pending filter listener so a refresh that was deferred while
                // scrolling happens only once. The jump to position 0 shows the new results from
                // the top.
                mViewHandler.getRecyclerView().removeOnScrollListener(listener);
                mViewHandler.getRecyclerView().scrollToPosition(0);
            }

            @Override
            protected void onLoadMoreDataSuccess(List<FollowListItem> result) {
                mDataList.addAll(result);
                mAdapter.notifyDataSetChanged();
                mViewHandler.finishLoadMoreData();
                // A short page means the server has nothing further. With a page size of 30, a
                // page of 12 items logs the "no more" trace and turns load-more off.
                if (result.size() < request.getPageSize()) {
                    CreateUtils.trace(FollowListController.this, "onLoadMoreSuccess", mViewHandler.getActivity().getResources().getString(R.string.create_res_no_more));
                    mViewHandler.setLoadMoreEnable(false);
                }
            }

            // Reached when the rule below reports no more data; it stops further load-more
            // requests.
            @Override
            protected void onNoMoreData() {
                mViewHandler.setLoadMoreEnable(false);
            }

            // The same callback handles both kinds of request, so both the refresh and the
            // load-more indicators are stopped before the failure state is shown.
            @Override
            public void onFail(Exception exception, String msg) {
                mViewHandler.finishRefreshData();
                mViewHandler.finishLoadMoreData();
                mViewHandler.refreshDataFail();
            }
        };
        // Converts the raw ApiResult into the item list. It returns null when data is not a JSON
        // object or has no "list" key.
        callback.setRule(new ISingleTypeRefreshAndLoadMoreDataRefRule<List<FollowListItem>>() {
            @Override
            public List<FollowListItem> parseToTargetData(ApiResult apiResult) {
                if (apiResult.getData().isJsonObject()) {
                    JsonObject data = apiResult.getData().getAsJsonObject();
                    if (data.has("list")) {
                        JsonElement list = data.get("list");
                        return JSONHelper.fromJson(list, new TypeToken<List<FollowListItem>>() {
                        }.getType());
                    }
                }
                return null;
            }

            @Override
            public boolean isNoMoreData(@Nullable List<FollowListItem> data) {
                // Null or fewer items than the page size means the end. With size 30, 29 items
                // gives true and 30 gives false, so a final page of exactly 30 needs one more
                // request that comes back short or empty.
                return data == null || data.size() < request.getPageSize();
            }
        });
        request.setListener(callback);
    }

    /**
     * Sizes, helpers and the EventBus registration are set up before the base call, so they are
     * ready for anything the base class does during it.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        mIconWidth = ScreenUtil.dpToPx(38f);
        mPreviewWidth = ScreenUtil.dpToPx(112f);
        mPreviewHeight = ScreenUtil.dpToPx(71f);
        mShareDialog = new ShareDialog(mViewHandler.getActivity());
        mShareComicApi = new ShareComicApi(mViewHandler.getActivity());
        mWeiboModel = new WeiboModel(mViewHandler.getActivity());
        mComicLikeApi = new ComicLikeApi(mViewHandler.getActivity());
        // Subscribers run on the main thread (ThreadMode.MAIN) and may touch views directly;
        // onDestroy removes this registration.
        EventBus.getDefault().register(this);
        super.onActivityCreated(savedInstanceState);
        // Created here but attached only by onFilterEvent, when a filter arrives while the list is
        // moving.
        listener = new RvScrollerListener();
        // This listener stays attached for the fragment's lifetime and only records the state that
        // onFilterEvent checks.
        mViewHandler.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                scrollerState = newState;
            }
        });
        // The "topicId" argument, when arguments exist, becomes the filter type; see the note on
        // typeID about when it is sent.
        if (getFragment().getArguments() != null) {
            typeID = getFragment().getArguments().getString("topicId");
        }
    }

    @Override
    public RecyclerView.ItemDecoration getDivider() {
        return null;
    }

    @Override
    public int getItemLayoutRes(int viewType) {
        return R.layout.recyclerview_follow_list_item;
    }

    @Override
    public RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder getItemHolder(View viewItem, int viewType) {
        return new FollowViewHolder(viewItem);
    }

    /**
     * Shows the loading state, then adds the type again only when it is not "0"; with "0" the
     * request goes out with the parameters it already holds.
     */
    @Override
    public void onRefresh() {
        mViewHandler.setEmptyViewLoading(0, 0);
        if (!"0".equals(typeID))
            request.addUrlParams("type", typeID);

        request.refresh();
    }

    @Override
    public void onLoadMore() {
        request.loadMore();
    }

    /**
     * Unregisters after the base teardown so no event handler runs against this controller
     * afterwards.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only a CommonEvent of type 0 is handled, and it triggers a full reload; other types are
     * ignored.
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommonEvent(CommonEvent event) {
        switch (event.type) {
            case 0:
                onRefresh();
                break;
        }
    }

    /**
     * Finds the first row whose object id matches the event id (the id is turned into a string
     * because obj_id is a String), copies in the like count and flag, and redraws just that row.
     * clickLikeView posts this event after a comic like succeeds.
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateComicLikeEvent(FollowItemLikeEvent event) {
        for (int i = 0; i < mDataList.size(); i++) {
            FollowListItem f = mDataList.get(i);
            if (("" + event.getId()).equals(f.getObj().getObj_id())) {
                f.getInteractive_data().setLike_num(event.getLikeNum());
                f.getInteractive_data().setIs_like(event.getIs_like());
                mViewHandler.getRecyclerView().getAdapter().notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Each event adds exactly one to the matching row's comment count, then redraws only that row.
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateItemCommentEvent(FollowItemCommentEvent event) {
        for (int i = 0; i < mDataList.size(); i++) {
            FollowListItem f = mDataList.get(i);
            if (("" + event.getId()).equals(f.getObj().getObj_id())) {
                f.getInteractive_data().setComment_num(f.getInteractive_data().getComment_num() + 1);
                mViewHandler.getRecyclerView().getAdapter().notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Only LIKE_WEIBO events are handled. The row matching event.data gets its like count raised
     * by one and is marked liked with "1", so the heart icon switches in setInteractiveData.
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateWeiboLike(WeiboEvent event) {
        if (event.type.equals(WeiboModel.LIKE_WEIBO)) {
            for (int i = 0; i < mDataList.size(); i++) {
                FollowListItem f = mDataList.get(i);
                if (("" + event.data).equals(f.getObj().getObj_id())) {
                    f.getInteractive_data().setLike_num(f.getInteractive_data().getLike_num() + 1);
                    f.getInteractive_data().setIs_like("1");
                    mViewHandler.getRecyclerView().getAdapter().notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    /**
     * typeID is stored even when request or adapter is not yet ready, so a later onRefresh can
     * still pick it up. When ready, an idle list refreshes now; a moving list gets
     * RvScrollerListener, which refreshes once scrolling stops.
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFilterEvent(FollowFilterEvent event) {
        typeID = event.getTypeID();
        if (request != null && mAdapter != null) {
            //当列表停止的时候，刷新
            if (scrollerState == RecyclerView.SCROLL_STATE_IDLE) {
                request.addUrlParams("type", typeID);
                request.refresh();
            } else {
                mViewHandler.getRecyclerView().addOnScrollListener(listener);
            }
        }
    }

    /**
     * Deferred-refresh listener; attached by onFilterEvent and detached in onRefreshDataSuccess.
     */
    private RvScrollerListener listener;

    /**
     * Reads typeID when the list settles, not when it is attached, so several filter changes
     * during one fling end in a single refresh with the last type.
     */
    private class RvScrollerListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                request.addUrlParams("type", typeID);
                request.refresh();
            }
        }
    }

    /**
     * Binds one feed row. Every clickable view is tagged with the row's item in setData, so
     * onClick reads the item from the tapped view rather than from the holder's field.
     */
    private class FollowViewHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<FollowListItem> implements
            View.OnClickListener {

        private UserAvatar mUserAvatar;
        private ComicClubIconView mComicClubIconView;
        private TextView mTextViewName;
        private UserLevelView ulvLevel;
        private TextView mTextViewTime;
        private TextView mTextViewType;
        private SimpleDraweeView imgPreview;
        private TextView mTextViewTitle;
        private TextView textViewSerializeDec;

        /**
         * Action row views. The share button's parent is what functionViewVisibility shows or
         * hides.
         */
        private View mViewShare;
        private ImageView mImageViewShare;
        private View mViewComment;
        private ImageView mImageViewComment;
        private TextView mTextViewComment;
        private View mViewLike;
        private ImageView mImageViewLike;
        private TextView mTextViewLike;

        public FollowViewHolder(View itemView) {
            super(itemView);
            mUserAvatar = (UserAvatar) itemView.findViewById(R.id.user_avatar);
            mComicClubIconView = (ComicClubIconView) itemView.findViewById(R.id.user_icon);
            mTextViewName = ((TextView) itemView.findViewById(R.id.comic_club_name));
            ulvLevel = ((UserLevelView) itemView.findViewById(R.id.ulv_level));
            mTextViewTime = ((TextView) itemView.findViewById(R.id.user_time));
            mTextViewType = (TextView) itemView.findViewById(R.id.textViewType);
            imgPreview = (SimpleDraweeView) itemView.findViewById(R.id.img);
            mTextViewTitle = (TextView) itemView.findViewById(R.id.weibo_special_title);
            textViewSerializeDec = (TextView) itemView.findViewById(R.id.textViewSerializeDec);

            mViewShare = itemView.findViewById(R.id.share_btn);
            mImageViewShare = (ImageView) itemView.findViewById(R.id.share_icon);
            mViewComment = itemView.findViewById(R.id.comment_btn);
            mImageViewComment = (ImageView) itemView.findViewById(R.id.comment_icon);
            mTextViewComment = (TextView) itemView.findViewById(R.id.comment_text);
            mViewLike = itemView.findViewById(R.id.like_btn);
            mImageViewLike = (ImageView) itemView.findViewById(R.id.like_icon);
            mTextViewLike = (TextView) itemView.findViewById(R.id.like_text);
            // The whole row and each button share this one listener, and onClick tells them apart
            // by view id.
            itemView.setOnClickListener(this);
            mUserAvatar.setOnClickListener(this);
            mComicClubIconView.setOnClickListener(this);
            mTextViewName.setOnClickListener(this);
            mViewShare.setOnClickListener(this);
            mViewComment.setOnClickListener(this);
            mViewLike.setOnClickListener(this);
        }

        /**
         * Avatar, club icon and name all open the owner's page. Any id not listed, such as the row
         * itself, falls to the item's detail screen.
         */
        @Override
        public void onClick(View v) {
            FollowListItem data = (FollowListItem) v.getTag();
            switch (v.getId()) {
                case R.id.user_avatar:
                case R.id.user_icon:
                case R.id.comic_club_name:
                    clickTopView(data);
                    break;
                case R.id.comment_btn:
                    clickCommentView(data);
                    break;
                case R.id.like_btn:
                    // The like button is cast to ViewGroup, so the layout must declare like_btn as
                    // a ViewGroup or the cast throws ClassCastException.
                    clickLikeView(data, (ViewGroup) v);
                    break;
                case R.id.share_btn:
                    clickShareView(data);
                    break;
                default:
                    clickItemView(data);
                    break;
            }
        }

        @Override
        public void setData(FollowListItem data) {
            // Tags are set before the null check, so a null item also clears the tags, while the
            // text and images keep their old content.
            itemView.setTag(data);
            mUserAvatar.setTag(data);
            mComicClubIconView.setTag(data);
            mTextViewName.setTag(data);
            mViewShare.setTag(data);
            mViewComment.setTag(data);
            mViewLike.setTag(data);

            mData = data;
            if (mData != null) {
                FollowListItem.FollowListOwner owner = data.getOwner();
                String url;
                // An owner image containing "http" is used as is. Any other value is taken as a
                // path on the Qiniu server and resized to mIconWidth square. This url feeds only
                // the club icon branch.
                if (owner.getOwner_img().contains("http")) {
                    url = owner.getOwner_img();
                } else {
                    url = QiniuUtil.getImagePressUrl(QiniuApi.getQiniuServerURL() + owner.getOwner_img(),
                            mIconWidth,
                            mIconWidth);
                }
                // Type 1 or 2 shows the user avatar, built from the raw owner image at the 45
                // size, together with the level badge. Every other type shows the club icon with
                // the owner level and hides the badge.
                if (data.getType() == 1 || data.getType() == 2) {
                    mUserAvatar.setVisibility(View.VISIBLE);
                    mComicClubIconView.setVisibility(View.GONE);
                    mUserAvatar.setUserAvatar(owner.getIs_vip() == 1, TPUtil.parseAvatarForSize45(owner.getOwner_img()));
                    ulvLevel.setLevel(owner.getUserLevel());
                    ulvLevel.setVisibility(View.VISIBLE);
                } else {
                    mUserAvatar.setVisibility(View.GONE);
                    mComicClubIconView.setVisibility(View.VISIBLE);
                    mComicClubIconView.setData(2, url, data.getOwner().getOwner_level());
                    ulvLevel.setVisibility(View.GONE);
                }
                mTextViewName.setText(owner.getOwner_name());
                mTextViewTime.setText(data.getCreate_time());
                mTextViewType.setText(data.getLevel_one());

                setContentView(data);
            }
        }

        /**
         * Resets title visibility, the grey 11sp description with 1dp spacing and the action row
         * before the switch. Holders are recycled, so without this a row previously bound as type
         * 9 would keep its larger text style or hidden title.
         */
        private void setContentView(FollowListItem data) {
            FollowListItem.FollowListObj obj = data.getObj();
            imgPreview.setImageURI(TPUtil.parseImgUrl(obj.getObj_img(),
                    mPreviewWidth, mPreviewHeight, 0));

            mTextViewTitle.setVisibility(View.VISIBLE);
            textViewSerializeDec.setText(obj.getObj_desc());
            textViewSerializeDec.setTextColor(mViewHandler.getActivity().getResources().getColor(R.color.color_999999));
            textViewSerializeDec.setLineSpacing(ScreenUtil.dpToPx(1f), 1);
            textViewSerializeDec.setTextSize(11);
            functionViewVisibility(View.VISIBLE);
            setInteractiveData(data);

            // Per jump type: 2 and 8 take the title from level_two and hide actions; 3 uses the
            // object title and hides actions; 4 to 7 use the object title and keep actions; 9
            // shows only the styled description; 10 to 12 show title and description without
            // actions.
            switch (data.getJump_type()) {
                case 2:
                    mTextViewTitle.setText(data.getLevel_two());
                    functionViewVisibility(View.GONE);
                    break;
                case 3:
                    mTextViewTitle.setText(obj.getObj_title());
                    functionViewVisibility(View.GONE);
                    break;
                case 4:
                    mTextViewTitle.setText(obj.getObj_title());
                    break;
                case 5:
                    mTextViewTitle.setText(obj.getObj_title());
                    break;
                case 6:
                    mTextViewTitle.setText(obj.getObj_title());
                    break;
                case 7:
                    mTextViewTitle.setText(obj.getObj_title());
                    break;
                case 8:
                    mTextViewTitle.setText(data.getLevel_two());
                    functionViewVisibility(View.GONE);
                    break;
                case 9:
                    // Type 9 hides the title and uses darker 12sp text with 7dp line spacing, so
                    // the description carries the row.
                    mTextViewTitle.setVisibility(View.GONE);
                    textViewSerializeDec.setText(obj.getObj_desc());
                    textViewSerializeDec.setTextColor(mViewHandler.getActivity().getResources().getColor(R.color.color_666666));
                    textViewSerializeDec.setLineSpacing(ScreenUtil.dpToPx(7f), 1);
                    textViewSerializeDec.setTextSize(12);
                    break;
                case 10:
                case 11:
                case 12:
                    mTextViewTitle.setText(obj.getObj_title());
                    textViewSerializeDec.setText(obj.getObj_desc());
                    functionViewVisibility(View.GONE);
                    break;
            }
        }

        /**
         * Counts are shown as plain text. The filled heart is used only when is_like equals "1",
         * and this comparison also covers a null flag.
         */
        private void setInteractiveData(FollowListItem data) {
            FollowListItem.FollowListInteractiveData interactiveData = data.getInteractive_data();
            mTextViewComment.setText("" + interactiveData.getComment_num());
            mTextViewLike.setText("" + interactiveData.getLike_num());
            if ("1".equals(interactiveData.getIs_like()))
                mImageViewLike.setImageResource(R.drawable.gugu_comic_item_like2);
            else
                mImageViewLike.setImageResource(R.drawable.btn_like);
        }

        /**
         * Works on the share button's parent rather than the button, so everything inside that
         * container is hidden or shown together.
         */
        public void functionViewVisibility(int visibility) {
            ((View) mViewShare.getParent()).setVisibility(visibility);
        }

        /**
         * Every tap is tracked, but only jump types 4 and 9 open a comment screen. Type 4 opens
         * the reward variant when the object has a non-empty reward id.
         */
        private void clickCommentView(FollowListItem data) {
            //友盟
            UmengTrackUtils.commentInFollow(data.getJump_type());

            switch (data.getJump_type()) {
                case 4://comic
                    if (!TPUtil.isStrEmpty(data.getObj().getObj_reward_id())) {
                        CommentActivity.openH5CommentAndReward(
                                mViewHandler.getActivity(),
                                data.getObj().getObj_id(),
                                "0",
                                "0");
                    } else {
                        CommentActivity.openH5CommentNoReward(
                                mViewHandler.getActivity(),
                                data.getObj().getObj_id(),
                                "0",
                                "0");
                    }

                    break;
                case 9://weibo
                    BlogCommentController.openBlogCommentForResult(mViewHandler.getActivity(), data.getObj().getObj_id());
                    break;
            }
        }

        /**
         * Builds a share model from the row's object for serials (3), comics (4) and weibo posts
         * (9), then shows the dialog.
         */
        private void clickShareView(final FollowListItem data) {
            ShareUtil.ShareModel shareModel = null;
            FollowListItem.FollowListObj obj = data.getObj();
            switch (data.getJump_type()) {
                case 3:
                    ComicSerialGroupInfo mComicSerialGroupInfo = new ComicSerialGroupInfo();
                    mComicSerialGroupInfo.setGroup_id(obj.getObj_id());
                    mComicSerialGroupInfo.setName(obj.getObj_title());
                    mComicSerialGroupInfo.setSummary(obj.getObj_desc());
                    mComicSerialGroupInfo.setTitle_image(obj.getObj_img());
                    shareModel = ShareUtil.getSerializeShareModel(mComicSerialGroupInfo);
                    break;
                case 4:
                    Comics c = new Comics();
                    c.setTitle(obj.getObj_title());
                    c.setNickname(data.getOwner().getOwner_name());
                    // obj_id must be a decimal integer string here; otherwise Integer.parseInt
                    // throws NumberFormatException.
                    c.setComic_id(Integer.parseInt(obj.getObj_id()));
                    c.setTitle_image(obj.getObj_img());
                    shareModel = ShareUtil.getComicShareModel(c);
                    break;
                case 9:
                    shareModel = ShareUtil.getWeiboShareModel(
                            obj.getObj_id(),
                            obj.getObj_title(),
                            obj.getObj_desc(),
                            obj.getObj_img()
                    );
                    break;
            }

            mShareDialog.onShowShare(shareModel);
            // The completion callback is set before show(). After a share it is tracked, and comic
            // and weibo shares are also reported to the server; any returned alerts are ignored.
            mShareDialog.setmIOneKeyShare(new IOnekeyShare() {

                @Override
                public void onShareComplete() {
                    //友盟
                    UmengTrackUtils.shareInFollow(data.getJump_type());

                    switch (data.getJump_type()) {
                        case 4://comic
                            mShareComicApi.shareComic("" + data.getObj().getObj_id(), new ShareComicApi.IShareComicApiCallback() {
                                @Override
                                public void onShareAlerts(List<Alerts> listAlerts) {

                                }
                            });
                            break;
                        case 9://weibo
                            mWeiboModel.ShareWeiboRequest(data.getObj().getObj_id());
                            break;
                    }
                }
            });

            mShareDialog.show();
        }

        /**
         * An already-liked row returns at once, with no tracking or request. For a comic, a
         * successful like posts FollowItemLikeEvent with the count plus one, which
         * onUpdateComicLikeEvent applies back to the list: like_num 7 becomes 8 and the icon turns
         * filled. Weibo likes are handed to WeiboModel, and the row changes when onUpdateWeiboLike
         * receives WeiboEvent.
         */
        private void clickLikeView(final FollowListItem data, final ViewGroup contentLike) {
            if (data.getInteractive_data() != null && "1".equals(data.getInteractive_data().getIs_like())) return;

            //友盟
            UmengTrackUtils.likeInFollow(data.getJump_type());

            switch (data.getJump_type()) {
                case 4://comic
                    mComicLikeApi.Like(data.getObj().getObj_id(), new ComicLikeApi.ComicLikeCallback() {
                        @Override
                        public void onLikeSuccess() {
                            FollowItemLikeEvent followItemLikeEvent = new FollowItemLikeEvent();
                            followItemLikeEvent.setId(data.getObj().getObj_id());
                            followItemLikeEvent.setIs_like("1");
                            followItemLikeEvent.setLikeNum(data.getInteractive_data().getLike_num() + 1);
                            EventBus.getDefault().post(followItemLikeEvent);
                        }

                        @Override
                        public void onComicLikeAlerts(Alerts alerts) {
                        }
                    });
                    break;
                case 9://weibo
                    mWeiboModel.LikeWeiboRequest(data.getObj().getObj_id());
                    break;
            }
        }

        /**
         * Opens the detail screen for the jump type. Types 10 to 12 each open
         * ComicProjectReadActivity with a different extra argument, unless obj_status is 2, in
         * which case only the "plan disabled" trace is shown. These types also need a numeric
         * obj_id for parseInt.
         */
        private void clickItemView(FollowListItem data) {
            UmengTrackUtils.clickContentInFollow(data.getJump_type());

            switch (data.getJump_type()) {
                case 3:
                    ComicSerialsActivity.read(mViewHandler.getActivity(), data.getObj().getObj_id());
                    break;
                case 4:
                    H5Activity.open(mViewHandler.getActivity(), data.getObj().getObj_id());
                    break;
                case 9:
                    BlogDetailActController.openInClub(mViewHandler.getActivity(), data.getObj().getObj_id(), 13);
                    break;
                case 10:
                    if (2 == data.getObj().getObj_status()) {
                        CreateUtils.trace(this, "plan disable", ContextUtil.getApplication().getString(R.string.plan_disable));
                        break;
                    }
                    ComicProjectReadActivity.open(mViewHandler.getActivity(), Integer.parseInt(data.getObj().getObj_id()));
                    break;
                case 11:
                    if (2 == data.getObj().getObj_status()) {
                        CreateUtils.trace(this, "plan disable", ContextUtil.getApplication().getString(R.string.plan_disable));
                        break;
                    }
                    ComicProjectReadActivity.open(mViewHandler.getActivity(), Integer.parseInt(data.getObj().getObj_id()), 4);
                    break;
                case 12:
                    if (2 == data.getObj().getObj_status()) {
                        CreateUtils.trace(this, "plan disable", ContextUtil.getApplication().getString(R.string.plan_disable));
                        break;
                    }
                    ComicProjectReadActivity.open(mViewHandler.getActivity(), Integer.parseInt(data.getObj().getObj_id()), 5);
                    break;
            }
        }

        /**
         * The target depends on jump type, not on the type field that chose between avatar and
         * club icon in setData. Types 2 and 8 to 12 open the club page, 3 and 4 open the user
         * page, and any other value does nothing.
         */
        private void clickTopView(FollowListItem data) {
            switch (data.getJump_type()) {
                case 2:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                    OtherComicClubMainActivity.open(new ContextProxy(mViewHandler.getActivity()), data.getOwner().getOwner_id());
                    break;
                case 3:
                case 4:
                    AnotherNewActivity.open(mViewHandler.getActivity(), data.getOwner().getOwner_id());
                    break;
            }
        }
    }

}
