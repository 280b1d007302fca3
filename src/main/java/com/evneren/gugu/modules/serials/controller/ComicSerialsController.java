/*
 * Runs the screen for one comic series. It keeps the series id, requests the series info and the
 * reading-order list, and pages the series' comics into one shared list. Every result goes back to
 * the screen through a ComicSerialsReadHandler. The callbacks call that handler without a null
 * check, so setCallbackHandler and setGroupId must come before initGroupInfoData or
 * loadComicListData. Delete moves through three states in onDelete and onToggleComicDeleteMode and
 * ends with a server request that takes the chosen comics out of the series. Channel review
 * actions go to a ChannelInviteReviewWorksController, which the setters keep in step with the
 * series id, mode and channel id.
 */
package com.evneren.gugu.modules.serials.controller;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.lidroid.xutils.exception.HttpException;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.comics.ComicGetGroupComicsApi;
import com.evneren.gugu.common.api.core.callback.SingleTypeCallback;
import com.evneren.gugu.common.api.core.callback.StatusLoadingCallback;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.db.DBManage;
import com.evneren.gugu.common.interfaces.ICustomDialog;
import com.evneren.gugu.common.interfaces.IOnekeyShare;
import com.evneren.gugu.common.model.Comic;
import com.evneren.gugu.common.model.comics;
import com.evneren.gugu.common.utils.ContextUtil;
import com.evneren.gugu.common.utils.DialogUtil;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.ShareUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.common.widget.SerializeQADialog;
import com.evneren.gugu.common.widget.dialog.app.MatchDialog;
import com.evneren.gugu.common.widget.user.AddComicStripComicDialog;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.analytics.UMAnalyticsManager;
import com.evneren.gugu.modules.channel.ChannelSearchOutActivity;
import com.evneren.gugu.modules.channel.controllers.ChannelInviteReviewWorksController;
import com.evneren.gugu.modules.comment.event.UpdateVipProductionLikeEvent;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.views.android.dialog.publish.ShareDialog;
import com.evneren.gugu.data.model.match.MatchState;
import com.evneren.gugu.modules.serials.SerialsDragActivity;
import com.evneren.gugu.modules.serials.api.ComicSerialsApi;
import com.evneren.gugu.data.model.comic.ComicGroupInfoData;
import com.evneren.gugu.modules.serials.domain.GroupOrderListData;
import com.evneren.gugu.modules.serials.domain.GroupOrderListInfo;
import com.evneren.gugu.data.model.comic.ComicSerialGroupAlert;
import com.evneren.gugu.data.model.comic.ComicSerialGroupInfo;
import com.evneren.gugu.modules.user.dialog.GivingGiftsDialog;
import com.evneren.gugu.modules.user.domain.ReadHistory;
import com.evneren.gugu.modules.web_h5.H5Activity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ComicSerialsController {

    public static final int COMIC_SERIALS_DELETE_MODE_NORMAL = 0;//普通状态
    public static final int COMIC_SERIALS_DELETE_MODE_SELECTING = 1;//删除模式，尚未选中作品
    public static final int COMIC_SERIALS_DELETE_MODE_TO_DELETE = 2;//删除模式，已有作品被选中

    /**
     * Stored as a plain Activity, but showGiftRewardDialog casts it to FragmentActivity, so the
     * host must be one for that action.
     */
    private Activity mActivity;
    private ComicSerialsReadHandler mCallbackHandler;
    /**
     * When false, loads ask the server for "desc" order. The value is also passed to the handler
     * on every list refresh.
     */
    private boolean mIsAscendComicList;
    /**
     * Holds one of the three delete-mode constants. Some code writes the raw values 1 and 2, which
     * are SELECTING and TO_DELETE.
     */
    private int mDeleteState;
    /**
     * Null until the series-info request succeeds. The share, match and sort actions check it; the
     * gift and delete paths read it without a check.
     */
    private ComicGroupInfoData mGroupInfoData;
    /**
     * This one list instance goes to the handler on every refresh. Loading, selecting and deleting
     * all change it in place.
     */
    private List<Comic> mComicList;

    private ShareDialog mShareDialog;
    private AddComicStripComicDialog mAddComicStripComicDialog;
    private MatchDialog mMatchDialog;
    /**
     * Replaced only when the server returns a non-empty list, so an empty reply keeps the earlier
     * list, or null.
     */
    private List<GroupOrderListInfo> mComicOrderList;

    /**
     * 0 before any load, 1 after an empty-id or failed load, 2 after a successful page.
     */
    private int mLoadingStatus = 0;
    private String mGroupId;
    private ComicGetGroupComicsApi mComicGetGroupComicsApi;

    /**
     * Mode 0 turns on the read-button title in refreshReadFoot. Modes 2 and 3 make onRead pass the
     * channel context to the reader.
     */
    private int mode;
    private String channelId;
    private ChannelInviteReviewWorksController channelInviteReviewWorksController;

    /**
     * Starts in descending order and normal delete mode with an empty list. The review controller
     * is set to works type 1 and told to reset its invite list before any series id is known.
     */
    public ComicSerialsController(BaseActivity activity) {

        mActivity = activity;
        mIsAscendComicList = false;
        mDeleteState = COMIC_SERIALS_DELETE_MODE_NORMAL;
        mComicList = new ArrayList<>();
        channelInviteReviewWorksController = new ChannelInviteReviewWorksController(activity);
        channelInviteReviewWorksController.setWorksType(1).setResetInviteList(true);
        mComicGetGroupComicsApi = new ComicGetGroupComicsApi(mActivity);
    }

    public int getLoadingStatus() {
        return mLoadingStatus;
    }

    public void setLoadingStatus(int loadingStatus) {
        this.mLoadingStatus = loadingStatus;
    }

    public String getGroupId() {
        return mGroupId;
    }

    /**
     * Also gives the id to the review controller, so its status and previous/next lookups use the
     * same series.
     */
    public void setGroupId(String mGroupId) {
        this.mGroupId = mGroupId;
        this.channelInviteReviewWorksController.setSerialsId(mGroupId);
    }

    public void setCallbackHandler(ComicSerialsReadHandler event) {

        mCallbackHandler = event;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Also passed to the review controller, so both objects see the same mode.
     */
    public void setMode(int mode) {
        this.mode = mode;
        this.channelInviteReviewWorksController.setMode(mode);
    }

    public String getChannelId() {
        return channelId;
    }

    public ChannelInviteReviewWorksController getChannelInviteReviewWorksController() {
        return channelInviteReviewWorksController;
    }

    /**
     * Swapping the controller does not copy the series id, mode or channel id to it; only later
     * setter calls reach the new one.
     */
    public void setChannelInviteReviewWorksController(ChannelInviteReviewWorksController channelInviteReviewWorksController) {
        this.channelInviteReviewWorksController = channelInviteReviewWorksController;
    }

    /**
     * Passed to the review controller as well as stored.
     */
    public void setChannelId(String channelId) {
        this.channelId = channelId;
        this.channelInviteReviewWorksController.setChannelId(channelId);
    }

    public boolean getIsAscendComicList() {

        return mIsAscendComicList;
    }

    public int getDeleteState() {

        return mDeleteState;
    }

    public void setAscendComicList(boolean isAscendList) {

        mIsAscendComicList = isAscendList;
    }

    public ComicGroupInfoData getGroupInfoData() {

        return mGroupInfoData;
    }

    /**
     * Returns the live list, not a copy, so callers see later loads and deletes.
     */
    public List<Comic> getComicList() {

        return mComicList;
    }

    /**
     * With an empty id it only writes a trace. Otherwise it starts three things that do not wait
     * on each other: the info request, the order-list request and a status refresh on the review
     * controller. Their callbacks may arrive in either order.
     */
    public void initGroupInfoData() {
        if (TPUtil.isStrEmpty(mGroupId)) {
            CreateUtils.trace(this, "initData() groupId = 0");
        } else {
            CreateUtils.trace(this, "initData() groupId = " + mGroupId);
            ComicSerialsApi.getSerialsInfo(mGroupId, new SingleTypeCallback<ComicGroupInfoData>(mActivity) {
                @Override
                public void onSuccess(ComicGroupInfoData data) {
                    // Stored before the handler is told, so handler code that calls
                    // getGroupInfoData already sees the new data.
                    mGroupInfoData = data;
                    CreateUtils.trace(ComicSerialsController.this, "onGetGroupInfoSuccess() data ");
                    mCallbackHandler.setGroupInfo(mGroupInfoData);
                    if (mGroupInfoData.getGroup_info() != null) {
                        // Records on the vote status the local time, in milliseconds, when the
                        // response arrived.
                        if (mGroupInfoData.getGroup_info().getVote_status() != null) {
                            mGroupInfoData.getGroup_info().getVote_status().
                                    setHttp_time_interval(System.currentTimeMillis());
                        }
                        channelInviteReviewWorksController.setAuthorName(mGroupInfoData.getGroup_info().getNickname());
                    }
                    ComicSerialGroupAlert group_alert = data.getGroup_alert();
                    // The alert is shown only when the series owner's user id equals the logged-in
                    // user's id.
                    if (group_alert != null && data.getGroup_info().getUser_id().equals(Settings.getUserId())) {
                        mCallbackHandler.showAlertDialog(group_alert.getTitle(), group_alert.getContent());
                    }
                }

                @Override
                public void onFail(String msg) {
                    CreateUtils.trace(this, msg);
                }
            });

            ComicSerialsApi.getSerialsOrderList(mGroupId, new SingleTypeCallback<GroupOrderListData>(mActivity) {
                @Override
                public void onSuccess(GroupOrderListData data) {
                    if (data != null) {
                        if (data.getList() != null && data.getList().size() != 0) {
                            mComicOrderList = data.getList();
                        }
                    }
                    // Runs on any success, even with null or empty data. That way the read button
                    // still falls back to the no-works title when no order list was ever stored.
                    refreshReadFoot();
                }

                @Override
                public void onFail(String msg) {
                    CreateUtils.trace(this, msg);
                }
            });
            channelInviteReviewWorksController.refreshWorksStatus();
        }
    }

    /**
     * Pages start at 1. With an empty series id no request is made: the handler gets the current
     * list without force refresh, and finishLoading(true) marks the end.
     */
    public void loadComicListData(int page, int pageSize) {
        if (TPUtil.isStrEmpty(mGroupId)) {
            mLoadingStatus = 1;
            mCallbackHandler.updateComicList(mComicList, mIsAscendComicList, false);//刷新列表
            mCallbackHandler.finishLoading(true);
        } else {
            // For example, ascending on gives sort key "asc"; ascending off gives "desc".
            String sortKey = "desc";
            if (mIsAscendComicList) {
                sortKey = "asc";
            }
            final int finalPageSize = pageSize;
            final String pageString = String.valueOf(page);
            String pageSizeString = String.valueOf(pageSize);
            mComicGetGroupComicsApi.getGroupComics(String.valueOf(mGroupId),
                    pageString, pageSizeString, sortKey, new ComicGetGroupComicsApi.IUserGroupComicsCallback() {
                        @Override
                        public void onUserComicFailure(HttpException error, String msg) {
                            // A failed page leaves the list as it was. finishLoading(false) still
                            // allows another attempt.
                            mLoadingStatus = 1;
                            mCallbackHandler.updateComicList(mComicList, mIsAscendComicList, false);//刷新列表
                            mCallbackHandler.finishLoading(false);
                        }

                        @Override
                        public void onUserComicSuccess(List<comics> comic_list) {

                            // Each server item is wrapped in a Comic before it is added to the
                            // list.
                            mLoadingStatus = 2;
                            List<Comic> comicList = new ArrayList<>();
                            for (comics comics : comic_list) {
                                Comic comic = new Comic();
                                comic.setComics(comics);
                                comicList.add(comic);
                            }
                            // Page "1" starts a fresh list; any other page appends. For example,
                            // page 2 of size 20 adds up to 20 items after the first 20.
                            if (pageString.equals("1")) {
                                mComicList.clear();
                            }
                            mComicList.addAll(comicList);
                            // Force refresh is false only when the list is empty after the merge.
                            if (mComicList.size() == 0) {
                                mCallbackHandler.updateComicList(mComicList, mIsAscendComicList, false);//刷新列表
                            } else {
                                mCallbackHandler.updateComicList(mComicList, mIsAscendComicList, true);//刷新列表
                            }
                            // A short page marks the end. With pageSize 20 and 12 items returned,
                            // finishLoading(true) is sent. Exactly 20 returned means another page
                            // may follow, even if it turns out empty.
                            if (comic_list.size() < finalPageSize) {
                                //已经读取到最后
                                mCallbackHandler.finishLoading(true);
                            } else {
                                mCallbackHandler.finishLoading(false);
                            }
                        }
                    });
        }
    }

    /**
     * Reads the series name, owner id and series id from mGroupInfoData without a null check, so
     * the info request must have succeeded first.
     */
    public void showGiftRewardDialog() {
        GivingGiftsDialog dialog = GivingGiftsDialog
                .openGroupGift(
                        mGroupInfoData.getGroup_info().getName(),
                        mGroupInfoData.getGroup_info().getUser_id(),
                        mGroupInfoData.getGroup_info().getGroup_id());
        dialog.show(((FragmentActivity) mActivity).getSupportFragmentManager());
    }

    /**
     * Works only when a series id is present and is not "0". The dialog is built once from the
     * group info at that moment and reused on later calls.
     */
    public void onShare() {
        if (mGroupInfoData != null && mGroupInfoData.getGroup_info() != null
                && mGroupInfoData.getGroup_info().getGroup_id() != null
                && !mGroupInfoData.getGroup_info().getGroup_id().equals("0")) {

            CreateUtils.trace(this, "onSubmitGroup() 分享");
            if (mShareDialog == null) {
                final ComicSerialGroupInfo group_info = mGroupInfoData.getGroup_info();
                mShareDialog = new ShareDialog(mActivity);
                mShareDialog.onShowShare(ShareUtil.getSerializeShareModel(group_info));
                mShareDialog.setmIOneKeyShare(new IOnekeyShare() {
                    @Override
                    public void onShareComplete() {

                        // Tracks a different event for the owner sharing their own series than for
                        // a reader sharing it.
                        if (group_info.getUser_id().equals(Settings.getUserId())) {
                            UmengTrackUtils.editSerialShare();
                        } else {
                            UmengTrackUtils.readSerialShare();
                        }
                        // After a finished share, the share is reported to the server; success and
                        // failure are only traced.
                        ComicSerialsApi.shareSerials(group_info.getGroup_id(), new StatusLoadingCallback(mActivity) {
                            @Override
                            public void onSuccess() {
                                CreateUtils.trace(this, "shareSerials(分享成功)");
                            }

                            @Override
                            public void onFail(String msg) {
                                CreateUtils.trace(this, msg);
                            }
                        });
                    }
                });
                mShareDialog.hideTitle();
            }
            mShareDialog.show();
        }
    }

    /**
     * Needs a vote status from the info request. The dialog is created once, sized to the screen
     * width, and refilled on every call.
     */
    public void onMatchResult() {
        if (mGroupInfoData != null && mGroupInfoData.getGroup_info().getVote_status() != null) {
            if (mMatchDialog == null) {
                mMatchDialog = MatchDialog.getInstance(mActivity, ScreenUtil.getWidthPixels());
            }
            Resources resources = mActivity.getResources();
            MatchState state = mGroupInfoData.getGroup_info().getVote_status();
            int num = state.getRank();
            String rankResult = "";
            // Ranks 1, 2 and 3 map to the gold, silver and copper labels. Any other rank leaves
            // rankResult empty, so the title and message show a blank rank.
            switch (num) {
                case 1:
                    rankResult = resources.getString
                            (R.string.view_header_gold);
                    break;
                case 2:
                    rankResult = resources
                            .getString(R.string.view_header_sliver);
                    break;
                case 3:
                    rankResult = resources
                            .getString(R.string.view_header_copper);
                    break;

            }
            // For rank 2 in a match named M, this gives " M " followed by the silver label, with
            // the spaces kept.
            String matchName = " " + state.getMatch_name() + " " + rankResult;
            String title = String.format(
                    resources.getString(R.string.serials_match_result_title),
                    rankResult);
            String tempMatchMsg = String
                    .format(resources
                                    .getString(R.string.serials_match_result_msg),
                            matchName);
            mMatchDialog.setTitle(title);
            mMatchDialog.setMessage(tempMatchMsg);
            mMatchDialog.setOkBtnMatch(resources
                    .getString(R.string.confirm));
            mMatchDialog
                    .setTitleColor(R.color.color_fc6a70);
            mMatchDialog.show();
        }
    }

    /**
     * A series with can_apply 1 opens the channel search with this series id and 1. Any other
     * value only writes a trace with the no-post text.
     */
    public void onSubmitGroup() {
        CreateUtils.trace(mActivity, "onSubmitGroup() 投稿");
        UmengTrackUtils.track("UM_20170622_06");
        if (mGroupInfoData != null && mGroupInfoData.getGroup_info() != null) {
            if (mGroupInfoData.getGroup_info().getCan_apply() == 1) {
                ChannelSearchOutActivity.open(mActivity, mGroupId, 1);
            } else {
                CreateUtils.trace(this, ContextUtil.getApplication().getString(R.string.comic_serials_no_post), ContextUtil.getApplication().getString(R.string.comic_serials_no_post));
            }
        }
    }

    /**
     * Unregistered users are sent to the welcome screen. For registered users the dialog is built
     * once with the series id of the first call, then reused.
     */
    public void onAddGroup() {
        CreateUtils.trace(mActivity, "onAddGroup() 新增漫画");
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A327);

        if (!Settings.isRegistered()) {
            IntentUtil.openWelcome(mActivity, true);
        } else {
            UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A797);
            if (mAddComicStripComicDialog == null) {
                mAddComicStripComicDialog = new AddComicStripComicDialog(mActivity, mGroupId);
            }
            mAddComicStripComicDialog.show();
        }
    }

    public void onExplain() {
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A445);
        SerializeQADialog qaDialog = new SerializeQADialog(mActivity);
        qaDialog.show();
    }

    /**
     * Each call moves the state one step. Normal goes to selecting and shows the checkboxes.
     * Selecting goes back to normal and hides them. To-delete asks to delete the checked comics.
     * In the first two cases the handler is called before the checkbox flags change on the same
     * list objects.
     */
    public void onDelete() {

        if (mDeleteState == COMIC_SERIALS_DELETE_MODE_NORMAL) {

            UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A324);

            // 当前是普通状态，切换为SELECTING状态，
            // 并且刷新列表
            mDeleteState = 1;
            mCallbackHandler.updateComicList(mComicList, mIsAscendComicList, true);
            for (Comic comic : mComicList) {
                comic.setIsCheckBoxShow(true);
            }
        } else if (mDeleteState == COMIC_SERIALS_DELETE_MODE_SELECTING) {

            // 当前状态为SELECTING，切换回NORMAL状态，
            // 并且刷新列表
            mDeleteState = COMIC_SERIALS_DELETE_MODE_NORMAL;
            mCallbackHandler.updateComicList(mComicList, mIsAscendComicList, true);//刷新列表
            for (Comic comic : mComicList) {
                comic.setIsCheckBoxShow(false);
            }
        } else if (mDeleteState == COMIC_SERIALS_DELETE_MODE_TO_DELETE) {

            UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A325);
            deleteSelectedComics();
        }
    }

    /**
     * With zero or one comic there is nothing to reorder, so only a trace is written. With two or
     * more, only the owner gets the drag screen, keyed by the group_id extra.
     */
    public void onSort() {
        CreateUtils.trace(mActivity, "onSort() , 排序");
        if (mComicList.size() == 0) {
            CreateUtils.trace(mActivity, "没有作品", mActivity.getString(R.string.serials_add_group_empty));
        } else if (mComicList.size() == 1) {
            CreateUtils.trace(mActivity, "当前漫画只有一篇", mActivity.getString(R.string.plan_comic_list_num_one));
        } else {
            UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A322);
            if (mGroupInfoData != null && mGroupInfoData.getGroup_info().getUser_id().equals(Settings.getUserId())) {
                Intent in = new Intent();
                in.putExtra("group_id", mGroupId);
                in.setClass(mActivity, SerialsDragActivity.class);
                mActivity.startActivity(in);
            }
        }
    }

    /**
     * Passing null makes onRead use the read history and its fallbacks.
     */
    public void onContinueRead() {
        onRead(null);
    }

    /**
     * A null id resumes from the last read history. When no id is found, the fallback order is:
     * the last entry of the order list (it comes last placed first, as the sort screen shows it),
     * then the first loaded comic. If both are empty, nothing
     * opens. Modes 2 and 3 pass the channel context to the reader.
     */
    public void onRead(String comicId) {
        // An explicit id is always used. Read history is checked only when the id is null and the
        // history has a works id.
        String readComicId = comicId;
        if (comicId == null) {
            ReadHistory historyInfo = DBManage.getInstance().findLastComicSerialsReadHistory(mGroupId);
            if (historyInfo != null) {
                if (historyInfo.getWorksID() != null) {
                    readComicId = historyInfo.getWorksID();
                }
            }
        }

        //没有阅读记录时，默认从第一篇开始看
        if (TPUtil.isStrEmpty(readComicId)) {

            if (mComicOrderList != null && mComicOrderList.size() > 0) {
                GroupOrderListInfo groupOrderListInfo = mComicOrderList.get(mComicOrderList.size() - 1);
                readComicId = groupOrderListInfo.getComic_id();
            } else {
                if (mComicList != null && mComicList.size() > 0) {
                    Comic comic = mComicList.get(0);
                    // The comic list fallback takes the first loaded comic's comic_id and turns it
                    // into a string.
                    readComicId = String.valueOf(comic.getComics().getComic_id());
                } else {
                    return;
                }
            }
        }

        if (mode == 2 || mode == 3) {
            H5Activity.open(mActivity, readComicId, channelId, mGroupId, mode);
        } else {
            H5Activity.open(mActivity, readComicId);
        }
    }

    /**
     * Works only in mode 0 with a handler set. With no read history, it shows the title of the
     * entry whose group_index is "1", with isStartRead false. With history, it shows the entry
     * whose comic id matches the history, with isStartRead true. If no entry matches, the handler
     * is not called. A null or empty order list shows the no-works text.
     */
    public void refreshReadFoot() {
        if (mode == 0 && mCallbackHandler != null) {
            if (mComicOrderList != null && mComicOrderList.size() > 0) {
                ReadHistory historyInfo = DBManage.getInstance().findLastComicSerialsReadHistory(mGroupId);
                for (GroupOrderListInfo groupOrderListInfo : mComicOrderList) {
                    if (historyInfo == null && "1".equals(groupOrderListInfo.getGroup_index())) {
                        mCallbackHandler.updateReadButtonTitle(groupOrderListInfo.getTitle(), false);
                        return;
                    } else if (historyInfo != null && historyInfo.getWorksID() != null
                            && historyInfo.getWorksID().equals(groupOrderListInfo.getComic_id())) {
                        mCallbackHandler.updateReadButtonTitle(groupOrderListInfo.getTitle(), true);
                        return;
                    }
                }
            } else {
                mCallbackHandler.updateReadButtonTitle(ContextUtil.getApplication().getString(R.string.comic_serials_no_works), false);
            }
        }
    }

    /**
     * Matches by the numeric id compared as a string and adds one like to the first match, on this
     * side only. The event for the series is posted whenever the list is non-empty, even if no
     * comic matched. An empty list does nothing.
     */
    public void onLikeComic(String comicId) {
        if (mComicList != null && mComicList.size() > 0) {
            for (Comic comic : mComicList) {
                if (String.valueOf(comic.getComics().getId()).equals(comicId)) {
                    comic.getComics().setLikes(comic.getComics().getLikes() + 1);
                    break;
                }
            }
            EventBus.getDefault().post(new UpdateVipProductionLikeEvent(mGroupId));

            return;
        }
    }

    /**
     * Flips the selection of the comic with the same id, then scans the whole list for any
     * selection. Any selected comic gives state 2; none gives state 1. For example, with two
     * selected and one unchecked, the state stays 2. Null input, an id of 0 or an empty list skips
     * the scan and sets state 1, even from normal.
     */
    public void onToggleComicDeleteMode(Comic comicToChange) {

        boolean hasChecked = false;
        if (mComicList != null && mComicList.size() > 0 &&
                comicToChange != null && comicToChange.getComics() != null &&
                comicToChange.getComics().getId() != 0) {
            for (Comic comic : mComicList) {
                if (comic.getComics().getId() == comicToChange.getComics().getId()) {
                    // The new value is the opposite of comicToChange's flag, not of the list
                    // element's own flag.
                    comic.setIsSelectItem(!comicToChange.isSelectItem());
                }
                if (comic.isSelectItem()) {
                    hasChecked = true;
                }
            }
        }

        if (hasChecked) {
            mDeleteState = 2;
        } else {
            mDeleteState = 1;
        }
        mCallbackHandler.updateComicList(mComicList, mIsAscendComicList, true);//刷新列表
    }

    /**
     * Collects only comics that are both selected and showing a checkbox. With none, no dialog
     * opens. The confirm message is formatted with the series name from mGroupInfoData.
     */
    private void deleteSelectedComics() {
        final List<Comic> deleteList = new ArrayList<>();
        for (Comic comic : mComicList) {
            if (comic.isSelectItem() && comic.isCheckBoxShow()) {
                deleteList.add(comic);
            }
        }
        if (deleteList.size() != 0) {
            String _message = TPUtil.parseResString(mActivity, R.string.gugu_customdialog_message_comicsoutgroup);
            String _messageNew = String.format(_message, mGroupInfoData.getGroup_info().getName());
            DialogUtil.createCustomDialog(mActivity,
                    TPUtil.parseResString(mActivity, R.string.gugu_customdialog_deletetitle),
                    _messageNew,
                    2,
                    new ICustomDialog() {
                        @Override
                        public void onPositiveButton() {
                            // Ids are joined with a comma after each one; for example, ids 12 and
                            // 34 become "12,34,".
                            StringBuilder stringBuilder = new StringBuilder();
                            for (Comic comics : deleteList) {
                                stringBuilder.append(comics.getComics().getId()).append(",");
                            }
                            // The selected ids are sent to addComicToSerials with "0" as the
                            // second argument, not this series id.
                            ComicSerialsApi.addComicToSerials(stringBuilder.toString(), "0", new StatusLoadingCallback(mActivity) {
                                @Override
                                public void onSuccess() {
                                    // On success it returns to normal mode, removes the sent
                                    // comics and clears the checkbox and selection flags on the
                                    // rest. On failure the state and selections stay as they were.
                                    mDeleteState = COMIC_SERIALS_DELETE_MODE_NORMAL;
                                    UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A796);
                                    CreateUtils.trace(mActivity, "onComicToGroupSucceed() , 删除成功", "删除成功");
                                    mComicList.removeAll(deleteList);
                                    for (Comic comic : mComicList) {
                                        comic.setIsCheckBoxShow(false);
                                        comic.setIsSelectItem(false);
                                    }
                                    mCallbackHandler.updateComicList(mComicList, mIsAscendComicList, true);//刷新列表
                                }

                                @Override
                                public void onFail(String msg) {
                                    CreateUtils.trace(mActivity, "onComicToGroupSucceed() , 删除失败");
                                }
                            });
                        }

                        @Override
                        public void onNegativeButton() {

                        }
                    }
            );
        }
    }

    /**
     * Writes mGroupId directly instead of calling setGroupId, so the review controller is updated
     * by hand here. An empty previous id leaves everything unchanged; otherwise the handler is
     * asked to reload.
     */
    public void onPreviousChannelWorks() {

        String serialsId = channelInviteReviewWorksController.getPreviousId();
        if (!TextUtils.isEmpty(serialsId)) {
            mGroupId = serialsId;
            channelInviteReviewWorksController.setSerialsId(mGroupId);
            if (mCallbackHandler != null) {
                mCallbackHandler.onReloadComicList();
            }
        }
    }

    public void onNextChannelWorks() {

        // Same as the previous-works step, but uses the controller's next id.
        String serialsId = channelInviteReviewWorksController.getNextId();
        if (!TextUtils.isEmpty(serialsId)) {
            mGroupId = serialsId;
            channelInviteReviewWorksController.setSerialsId(mGroupId);
            if (mCallbackHandler != null) {
                mCallbackHandler.onReloadComicList();
            }
        }
    }

    public void onInviteWorks() {
        // Passed straight to the review controller, which holds the series, mode and channel set
        // earlier.
        channelInviteReviewWorksController.inviteWorks();
    }

    public void onRejectWorks() {

        // true asks the review controller to reject this series.
        channelInviteReviewWorksController.reviewWorks(true);
    }

    public void onAddWorks() {

        // false asks the same review call to accept this series instead.
        channelInviteReviewWorksController.reviewWorks(false);
    }

    /**
     * Implemented by the screen. Every result from this controller reaches the UI through these
     * calls.
     */
    public interface ComicSerialsReadHandler {
        /**
         * isForceRefresh is false after empty-id loads, failed loads and loads that leave the list
         * empty.
         */
        void updateComicList(List<Comic> comicList, Boolean mIsAscendComicList, Boolean isForceRefresh);
        /**
         * isAll true means no more pages will be loaded.
         */
        void finishLoading(boolean isAll);
        void setGroupInfo(ComicGroupInfoData groupInfoData);

        /**
         * isStartRead is true when the title comes from read history, and false for the first
         * entry or the no-works text.
         */
        void updateReadButtonTitle(String title, boolean isStartRead);

        void onReloadComicList();

        void showAlertDialog(String title, String content);
    }
}
