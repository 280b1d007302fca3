/*
 * Runs a comic-series screen: it loads the series' info and a paged episode list from the comic
 * repository, holds the episodes in one shared list that the view redraws through updateComicList,
 * and works out the "continue reading" footer from local read history plus server data. Removing
 * episodes runs as a small state machine: onDelete and onToggleComicDeleteMode move deleteState
 * between normal, selecting and to-delete, and confirmDeleteSelectedComics sends the request.
 * Group id, mode and channel id are also forwarded to a ChannelInviteReviewWorksController. Set
 * groupId, mode and channelId before initGroupInfoData or loadComicListData, since both read them
 * when they start; results are observed on the main thread.
 */
package com.evneren.gugu.module.comic.serials;

import android.support.annotation.NonNull;

import com.google.gson.JsonElement;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.lib.app.mvp.MvpPresenter;
import com.evneren.lib.app.mvp.MvpView;
import com.evneren.gugu.common.db.DBManage;
import com.evneren.gugu.common.interfaces.IDialogManager;
import com.evneren.gugu.common.model.ComicUIWrap;
import com.evneren.gugu.common.utils.ContextUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.comic.ComicGroupInfoData;
import com.evneren.gugu.data.model.comic.ComicOrderInfo;
import com.evneren.gugu.data.model.comic.ComicSerialGroupAlert;
import com.evneren.gugu.data.model.comic.ComicSerialGroupInfo;
import com.evneren.gugu.data.model.comic.Comics;
import com.evneren.gugu.data.model.comic.RelateComicInComicSerials;
import com.evneren.gugu.data.model.match.MatchState;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.analytics.UMAnalyticsManager;
import com.evneren.gugu.modules.channel.controllers.ChannelInviteReviewWorksController;
import com.evneren.gugu.modules.comment.event.UpdateVipProductionLikeEvent;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.user.domain.ReadHistory;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.StringUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

@SuppressWarnings("ConstantConditions")
public class ComicSerialsPresenter extends MvpPresenter<ComicSerialsPresenter.View> {
    /**
     * Number of episodes requested per page; currentPage only moves on when a page comes back
     * non-empty.
     */
    private static final int PAGE_SIZE = 50;
    /**
     * Delete state with no checkboxes shown; onDelete moves from here to SELECTING.
     */
    public static final int COMIC_SERIALS_DELETE_MODE_NORMAL  = 0;
    /**
     * Checkboxes are shown but nothing is selected; onDelete from here hides them again.
     */
    public static final int COMIC_SERIALS_DELETE_MODE_SELECTING = 1;
    /**
     * At least one item is selected; onDelete from here collects the selection and asks the view
     * to confirm removal.
     */
    public static final int COMIC_SERIALS_DELETE_MODE_TO_DELETE = 2;
    public static final int TAB_DESC = 0;
    public static final int TAB_COMIC_LIST = 1;
    /**
     * One-based page index; a successful load of page 1 replaces the list instead of appending to
     * it.
     */
    private int currentPage = 1;
    /**
     * Only stored and read back through the accessors; no logic here branches on the tab.
     */
    private int currentSelectTab = TAB_COMIC_LIST;
    /**
     * Starts at 0, set to 1 when there is no group id or a load fails, and to 2 after a successful
     * load.
     */
    private int loadingStatus = 0;
    /**
     * Turned into the "asc" or "desc" order string sent with each list request.
     */
    private boolean isAscendComicList = false;//默认集数纪录显示的是降序
    private int deleteState = COMIC_SERIALS_DELETE_MODE_NORMAL;
    private String groupId;
    private String channelId;
    private String groupName;
    /**
     * Mode 1 sends 0 as the last list-request argument and every other mode sends 1; modes 2 and 3
     * open the reader with channel context; only mode 0 refreshes the read footer.
     */
    private int mode;
    private ComicUIWrap draftComic;
    private ChannelInviteReviewWorksController channelInviteReviewWorksController;

    /**
     * The same list instance is handed to the view on every update and changed in place, so the
     * view and presenter always share it.
     */
    private List<ComicUIWrap> comicUIWrapList = new ArrayList<>();
    private ComicGroupInfoData comicGroupInfoData;
    /**
     * Filled by onDelete in the to-delete state and read by confirmDeleteSelectedComics.
     */
    private List<ComicUIWrap> deleteComicList;
    /**
     * Cached so that refreshReadFoot can skip the network call when local history still matches;
     * cleared by setGroupId.
     */
    private RelateComicInComicSerials relateComicInComicSerials;//记录当前合集中的看的漫画和下一个要观看的漫画

    /**
     * The controller gets the view as a BaseActivity only when it is one, otherwise null; it is
     * set to works type 1 with its invite list reset.
     */
    ComicSerialsPresenter(@NonNull View view) {
        super(view);
        channelInviteReviewWorksController = new ChannelInviteReviewWorksController(view instanceof BaseActivity ? (BaseActivity) view : null);
        channelInviteReviewWorksController.setWorksType(1)
                .setResetInviteList(true);
    }

    int getLoadingStatus() {
        return loadingStatus;
    }

    void setLoadingStatus(int loadingStatus) {
        this.loadingStatus = loadingStatus;
    }

    int getCurrentSelectTab() {
        return currentSelectTab;
    }

    void setCurrentSelectTab(int currentSelectTab) {
        this.currentSelectTab = currentSelectTab;
    }

    int getCurrentPage() {
        return currentPage;
    }

    void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    String getGroupId() {
        return groupId;
    }

    /**
     * Forwards the id to the controller and drops the cached related-comic data, so the next
     * refreshReadFoot fetches data for the new group instead of reusing the old one.
     */
    void setGroupId(String mGroupId) {
        this.groupId = mGroupId;
        channelInviteReviewWorksController.setSerialsId(mGroupId);
        //groupId有变化的这里重置下
        relateComicInComicSerials = null;
    }

    String getGroupName() {
        return groupName;
    }

    void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    int getMode() {
        return mode;
    }

    /**
     * Also forwards the mode to the controller so both use the same value.
     */
    void setMode(int mode) {
        this.mode = mode;
        channelInviteReviewWorksController.setMode(mode);
    }

    /**
     * Also forwards the channel id to the controller.
     */
    void setChannelId(String channelId) {
        this.channelId = channelId;
        channelInviteReviewWorksController.setChannelId(channelId);
    }

    String getChannelId() {
        return channelId;
    }

    ChannelInviteReviewWorksController getChannelInviteReviewWorksController() {
        return channelInviteReviewWorksController;
    }

    /**
     * Swaps in another controller; values already passed to the old one through the setters are
     * not copied to the replacement.
     */
    void setChannelInviteReviewWorksController(ChannelInviteReviewWorksController channelInviteReviewWorksController) {
        this.channelInviteReviewWorksController = channelInviteReviewWorksController;
    }

    boolean getIsAscendComicList() {
        return isAscendComicList;
    }

    void setAscendComicList(boolean ascendComicList) {
        isAscendComicList = ascendComicList;
    }

    int getDeleteState() {
        return deleteState;
    }

    ComicGroupInfoData getGroupInfoData() {
        return comicGroupInfoData;
    }

    List<ComicUIWrap> getComicUIWrapList() {
        return comicUIWrapList;
    }

    /**
     * With an empty group id this only writes a trace; otherwise it starts the info request and
     * right away refreshes the read footer and the controller's works status, without waiting for
     * the info response.
     */
    void initGroupInfoData() {
        if (TPUtil.isStrEmpty(groupId)) {
            CreateUtils.trace(this, "initData() groupId = 0");
        } else {
            CreateUtils.trace(this, "initData() groupId = " + groupId);
            RepositoryProvider.getComicRepository().getComicSerialsInfo(groupId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(this.<ComicGroupInfoData>bindToLifecycle())
                    .subscribe(new Consumer<ComicGroupInfoData>() {
                        @Override
                        public void accept(ComicGroupInfoData comicGroupInfoData) throws Exception {
                            // Stored before the view is called, so getGroupInfoData already
                            // returns the new data while setGroupInfo runs.
                            ComicSerialsPresenter.this.comicGroupInfoData = comicGroupInfoData;
                            CreateUtils.trace(ComicSerialsPresenter.this, "onGetGroupInfoSuccess() data ");
                            getView().setGroupInfo(ComicSerialsPresenter.this.comicGroupInfoData);
                            if (ComicSerialsPresenter.this.comicGroupInfoData.getGroup_info() != null) {
                                // The vote status is stamped with the local time the response
                                // arrived.
                                if (ComicSerialsPresenter.this.comicGroupInfoData.getGroup_info().getVote_status() != null) {
                                    ComicSerialsPresenter.this.comicGroupInfoData.getGroup_info().getVote_status().setHttp_time_interval(System.currentTimeMillis());
                                }
                                // The series author's nickname is passed to the controller once
                                // info is known.
                                ComicSerialsPresenter.this.channelInviteReviewWorksController.setAuthorName(ComicSerialsPresenter.this.comicGroupInfoData.getGroup_info().getNickname());
                            }
                            //漫画被批量邀请到合集中时，要弹窗提示创作者
                            final ComicSerialGroupAlert group_alert = comicGroupInfoData.getGroup_alert();
                            // The batch-invite alert is shown only when the series owner's id
                            // equals the logged-in user's id.
                            if (group_alert != null && comicGroupInfoData.getGroup_info().getUser_id().equals(SettingsManagement.getUserId())) {
                                getView().showAlertDialog(group_alert.getTitle(), group_alert.getContent());
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // The view gets only the throwable's message; the stored group info
                            // keeps its previous value.
                            getView().getGroupInfoError(throwable.getMessage());
                            CreateUtils.trace(this, throwable.getMessage());
                        }
                    });

            // Runs in the same call as the request above, so the footer can update before or after
            // the group info arrives.
            refreshReadFoot();
            channelInviteReviewWorksController.refreshWorksStatus();
        }
    }

    void loadComicListData() {
        // The page is captured at call time, so the callback checks the page that was requested
        // even if currentPage changes while the call is in flight.
        final int page = currentPage;
        if (TPUtil.isStrEmpty(groupId)) {
            // With no group nothing is requested; the view gets the current list with hasData
            // false.
            loadingStatus = 1;
            getView().updateComicList(comicUIWrapList, isAscendComicList, false);
        } else {
            String order = "desc";
            if (isAscendComicList) {
                order = "asc";
            }
            // Sends the order string, page, PAGE_SIZE and the mode-derived flag (0 when mode is 1,
            // else 1).
            RepositoryProvider.getComicRepository().getComicListOfComicSerials(groupId, order, page, PAGE_SIZE, mode == 1 ? 0 : 1)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(this.<List<Comics>>bindToLifecycle())
                    .subscribe(new Consumer<List<Comics>>() {
                        @Override
                        public void accept(List<Comics> comics) throws Exception {
                            loadingStatus = 2;
                            // Each server comic is wrapped in a fresh ComicUIWrap, so new items
                            // start with default checkbox and selection flags.
                            List<ComicUIWrap> comicList = new ArrayList<>();
                            for (Comics comic: comics) {
                                ComicUIWrap model = new ComicUIWrap();
                                model.setComics(comic);
                                comicList.add(model);
                            }
                            // Example: page 1 returns 50 and page 2 returns 20, so the list holds
                            // 70 and currentPage ends at 3.
                            if (page == 1) {
                                comicUIWrapList.clear();
                            }
                            comicUIWrapList.addAll(comicList);
                            // hasData is false only when the whole accumulated list is empty, not
                            // when just this page was empty.
                            if (comicUIWrapList.size() == 0) {
                                getView().updateComicList(comicUIWrapList, isAscendComicList, false);
                            } else {
                                getView().updateComicList(comicUIWrapList, isAscendComicList, true);
                            }
                            // An empty page leaves currentPage as it is, so the next call asks for
                            // the same page again.
                            if (comics.size() != 0) {
                                currentPage++;
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // On failure the list and currentPage stay unchanged; the view is
                            // redrawn with hasData false.
                            loadingStatus = 1;
                            getView().updateComicList(comicUIWrapList, isAscendComicList,false);
                        }
                    });
        }
    }

    /**
     * Only opens the share dialog once group info is loaded with a group id that is non-null and
     * not "0".
     */
    void onShare() {
        if (comicGroupInfoData != null
                && comicGroupInfoData.getGroup_info() != null
                && comicGroupInfoData.getGroup_info().getGroup_id() != null
                && !comicGroupInfoData.getGroup_info().getGroup_id().equals("0")) {
            CreateUtils.trace(this, "onSubmitGroup() 分享");
            getView().showShareSerialsDialog(comicGroupInfoData.getGroup_info());
        }
    }

    /**
     * Same guard as onShare; opens the edit page after recording an analytics event.
     */
    void edit() {
        if (comicGroupInfoData != null
                && comicGroupInfoData.getGroup_info() != null
                && comicGroupInfoData.getGroup_info().getGroup_id() != null
                && !comicGroupInfoData.getGroup_info().getGroup_id().equals("0")) {
            UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A793);
            getView().openEditPage(comicGroupInfoData.getGroup_info());
        }
    }

    /**
     * Chooses one of two analytics events depending on whether the logged-in user owns the series,
     * then calls the share endpoint with a loading dialog.
     */
    void shareSerials() {
        if (comicGroupInfoData != null
                && comicGroupInfoData.getGroup_info() != null) {
            if (comicGroupInfoData.getGroup_info().getUser_id().equals(SettingsManagement.getUserId())) {
                //团队合作合集
                UmengTrackUtils.editSerialShare();
            } else {
                //收藏合集
                UmengTrackUtils.readSerialShare();
            }

            RepositoryProvider.getComicRepository().shareComicSerials(comicGroupInfoData.getGroup_info().getGroup_id())
                    .doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) throws Exception {
                            // The loading dialog is shown only if the subscription was not already
                            // disposed.
                            if (!disposable.isDisposed()) {
                                getView().showLoadingDialog();
                            }
                        }
                    })
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnTerminate(new Action() {
                        @Override
                        public void run() throws Exception {
                            getView().dismissLoadingDialog();
                        }
                    })
                    .subscribe(new Consumer<JsonElement>() {
                        @Override
                        public void accept(JsonElement jsonElement) throws Exception {
                            CreateUtils.trace(this, "shareSerials(分享成功)");
                        }
                    });
        }
    }

    /**
     * Needs group info to be loaded already, since the info object is read without a null check.
     */
    void onOpenRewardRanking() {
        ComicSerialGroupInfo groupInfo = getGroupInfoData().getGroup_info();
        boolean isMySerials = mode == 1 && groupInfo.getUser_id().equals(SettingsManagement.getUserId());
        int gems = groupInfo.getGems();
        int coins = groupInfo.getCoins();
        // Example: owner in mode 1 with 0 gems and 0 coins gets a toast; any gems or coins open
        // the ranking; a non-owner with no reward gets the gift dialog.
        boolean hasReward = gems > 0 || coins > 0;
        if (isMySerials && !hasReward) {
            ToastUtils.show(R.string.comic_serials_reward_nothing);
        } else if (hasReward) {
            LogUtils.i("进入土豪榜,groupId = " + groupInfo.getGroup_id());
            UMAnalyticsManager.getInstance().trackEvent(isMySerials ? UMActionId.UM_A794 : UMActionId.UM_A801);
            getView().showRewardRanking(groupInfo.getGroup_id(), groupInfo.getName(), groupInfo.getUser_id(), isMySerials);
        } else {
            LogUtils.i("连载打赏弹窗,groupId = " +groupInfo.getGroup_id());
            getView().showGiftRewardDialog(groupInfo.getName(), groupInfo.getUser_id(), groupInfo.getGroup_id());
        }
    }

    void onMatchResult() {
        // Does nothing until group info with a vote status has been loaded.
        if (comicGroupInfoData == null || comicGroupInfoData.getGroup_info().getVote_status() == null) {
            return;
        }

        MatchState voteStatus = comicGroupInfoData.getGroup_info().getVote_status();
        int rank = voteStatus.getRank();

        String rankStr = "";
        // Only ranks 1, 2 and 3 map to a label; any other rank leaves rankStr empty, and the title
        // and message are still built.
        switch (rank) {
            case 1:
                rankStr = ContextUtil.getApplication().getString(R.string.view_header_gold);
                break;
            case 2:
                rankStr = ContextUtil.getApplication().getString(R.string.view_header_sliver);
                break;
            case 3:
                rankStr = ContextUtil.getApplication().getString(R.string.view_header_copper);
                break;
            default:
                break;
        }
        // Example: match name "M" with rank 2 gives " M " followed by the second-place label,
        // which is put into the message string.
        String allStr = " " + voteStatus.getMatch_name() + " " + rankStr;

        String title = ContextUtil.getApplication().getString(R.string.serials_match_result_title, rankStr);
        String msg = ContextUtil.getApplication().getString(R.string.serials_match_result_msg, allStr);

        getView().showMatchResultDialog(title, msg);
    }

    /**
     * An analytics event is always recorded; the channel search opens only when can_apply equals
     * 1.
     */
    void onSubmitGroup() {
        CreateUtils.trace(this, "onSubmitGroup() 投稿");
        UmengTrackUtils.track("UM_20170622_06");
        if (comicGroupInfoData != null
                && comicGroupInfoData.getGroup_info() != null) {
            if (comicGroupInfoData.getGroup_info().getCan_apply() == 1) {
                // The channel search is opened with the current groupId and a fixed mode of 1.
                getView().openSearchChannel(groupId, 1);
            } else {
                CreateUtils.trace(this, ContextUtil.getApplication().getString(R.string.comic_serials_no_post), ContextUtil.getApplication().getString(R.string.comic_serials_no_post));
            }
        }
    }

    /**
     * Both paths record the first event; users who are not registered go to the welcome screen
     * instead of the add dialog.
     */
    void onAddGroup() {
        CreateUtils.trace(this, "onAddGroup() 新增漫画");
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A327);
        if (!Settings.isRegistered()) {
            getView().openWelcome(true);
        } else {
            UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A797);
            getView().showAddComicToSerialsDialog(groupId, groupName);
        }
    }

    void onExplain() {
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A445);
        getView().showFAQDialog();
    }

    /**
     * Each call moves deleteState one step: NORMAL shows checkboxes, SELECTING hides them, and
     * TO_DELETE starts the confirmation; the state stays TO_DELETE until a removal succeeds.
     */
    public void onDelete() {
        //这里控制点击后是显示全选还是取消全选。。。
        if (deleteState == COMIC_SERIALS_DELETE_MODE_NORMAL) {
            UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A324);
            deleteState = COMIC_SERIALS_DELETE_MODE_SELECTING;
            for (ComicUIWrap item : comicUIWrapList) {
                item.setIsCheckBoxShow(true);
            }
            getView().updateComicList(comicUIWrapList, isAscendComicList, true);
        } else if (deleteState == COMIC_SERIALS_DELETE_MODE_SELECTING) {
            deleteState = COMIC_SERIALS_DELETE_MODE_NORMAL;
            for (ComicUIWrap comicModel : comicUIWrapList) {
                comicModel.setIsCheckBoxShow(false);
            }
            getView().updateComicList(comicUIWrapList, isAscendComicList, true);
        } else if (deleteState == COMIC_SERIALS_DELETE_MODE_TO_DELETE) {
            //正在选择要删除的集数
            UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A325);
            // Rebuilt on every call so the confirm step uses the latest selection; only items that
            // are both selected and showing a checkbox are counted.
            deleteComicList = new ArrayList<>();
            for (ComicUIWrap item : comicUIWrapList) {
                if (item.isSelectItem() && item.isCheckBoxShow()) {
                    deleteComicList.add(item);
                }
            }
            // With no selected items nothing happens and the state stays TO_DELETE.
            if (deleteComicList.size() == 0) {
                return;
            }
            // Reads the series name from group info, so this branch needs group info to be loaded.
            String alertMsg = ContextUtil.getApplication().getString(R.string.gugu_customdialog_message_comicsoutgroup, comicGroupInfoData.getGroup_info().getName());
            getView().showDeleteComicDialog(alertMsg);
        }
    }

    /**
     * Does nothing unless onDelete has collected at least one item.
     */
    void confirmDeleteSelectedComics() {
        if (deleteComicList != null && deleteComicList.size() > 0) {
            // Copies the selection so the callback removes exactly these items, even if onDelete
            // rebuilds deleteComicList while the request runs.
            final List<ComicUIWrap> deleteComics = new ArrayList<>();
            deleteComics.addAll(deleteComicList);

            //请求服务,把选中的漫画移出合集
            StringBuilder stringBuilder = new StringBuilder();
            for (ComicUIWrap item : deleteComics) {
                // Ids are joined with a trailing comma; items with ids 12 and 15 give "12,15,".
                stringBuilder.append(item.getComics().getId()).append(",");
            }
            RepositoryProvider.getComicRepository().addComicToComicSerials("0", stringBuilder.toString())
                    .doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) throws Exception {
                            if (!disposable.isDisposed()) {
                                getView().showLoadingDialog();
                            }
                        }
                    })
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(this.<JsonElement>bindToLifecycle())
                    .doOnTerminate(new Action() {
                        @Override
                        public void run() throws Exception {
                            getView().dismissLoadingDialog();
                        }
                    })
                    .subscribe(new Consumer<JsonElement>() {
                        @Override
                        public void accept(JsonElement jsonElement) throws Exception {
                            // On success the state goes back to NORMAL and each remaining item has
                            // its checkbox hidden and its selection cleared.
                            deleteState = COMIC_SERIALS_DELETE_MODE_NORMAL;
                            UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A796);
                            CreateUtils.trace(this, "onComicToGroupSucceed() , 删除成功", "删除成功");
                            // removeAll drops the list entries that are equal to the copied items.
                            comicUIWrapList.removeAll(deleteComics);

                            for (ComicUIWrap comicModel : comicUIWrapList) {
                                comicModel.setIsCheckBoxShow(false);
                                comicModel.setIsSelectItem(false);
                            }
                            getView().updateComicList(comicUIWrapList, isAscendComicList, true);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // On failure the state, list and flags are unchanged, so the same
                            // selection can be confirmed again.
                            CreateUtils.trace(this, "onComicToGroupSucceed() , 删除失败");
                            ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        }
                    });
        }
    }

    void onSort() {
        //只有创作者自己才有权限使用
        CreateUtils.trace(this, "onSort() , 排序");
        // Zero or one episode only writes a trace with a message; sorting needs at least two.
        if (comicUIWrapList.size() == 0) {
            CreateUtils.trace(this, "没有作品", ContextUtil.getApplication().getString(R.string.serials_add_group_empty));
        } else if (comicUIWrapList.size() == 1) {
            CreateUtils.trace(this, "当前漫画只有一篇", ContextUtil.getApplication().getString(R.string.plan_comic_list_num_one));
        } else {
            UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A322);
            // With two or more episodes the sort page opens only for the series owner; others get
            // just the analytics event.
            if (comicGroupInfoData.getGroup_info().getUser_id().equals(SettingsManagement.getUserId())) {
                getView().openSortComicSerials(groupId);
            }
        }
    }

    void onContinueRead() {
        // Passing null makes onRead fall back to read history and cached data.
        onRead(null);
    }

    //直接阅读该合集中的下一集/最后一集
    void onRead(String comicId) {
        // Fallback order: the given id, then the last local read of this group, then the cached
        // current related comic, then the first listed episode; if none exists nothing is opened.
        if (comicId == null) {
            ReadHistory readHistory = DBManage.getInstance().findLastComicSerialsReadHistory(groupId);
            if (readHistory != null && readHistory.getWorksID() != null) {
                comicId = readHistory.getWorksID();
            }
        }

        if (TPUtil.isStrEmpty(comicId)) {
            if (relateComicInComicSerials != null
                    && relateComicInComicSerials.getCur() != null
                    && !StringUtils.isUnsetID(relateComicInComicSerials.getCur().getComic_id())) {
                comicId = relateComicInComicSerials.getCur().getComic_id();
            } else {
                if (null != comicUIWrapList && comicUIWrapList.size() > 0) {
                    ComicUIWrap model = comicUIWrapList.get(0);
                    // Here the id comes from getComic_id, while the like and delete paths match
                    // items by getId.
                    comicId = String.valueOf(model.getComics().getComic_id());
                } else {
                    return;
                }
            }
        }
        // Modes 2 and 3 open the reader with channel and group context; every other mode opens it
        // with only the comic id.
        if (mode == 2 || mode == 3) {
            //是投稿过来的合集
            getView().openReadComicForChannel(comicId, channelId, groupId);
        } else {
            //是正常的合集
            getView().openReadComic(comicId);
        }
    }

    void refreshReadFoot() {
        // Only mode 0 with an attached view updates the footer.
        if (mode == 0 && getView() != null) {
            //获取合集和漫画的ID更新底部阅读
            ReadHistory readHistory = DBManage.getInstance().findLastComicSerialsReadHistory(groupId);
            // The cached data is reused when it has no current comic, there is no usable history,
            // or the history id equals the cached current id; example: cache 100 and history 100
            // skip the request, history 105 triggers one.
            if (relateComicInComicSerials != null
                    && (relateComicInComicSerials.getCur() == null
                    || readHistory == null
                    || readHistory.getWorksID() == null
                    || readHistory.getWorksID().equals(relateComicInComicSerials.getCur().getComic_id()))) {
                setReadFoot();
            } else {
                String comicId = null;
                if (readHistory != null) {
                    comicId = readHistory.getWorksID();
                }
                // comicId may be null when there is no read history; the result replaces the
                // cache.
                RepositoryProvider.getComicRepository().getRelateComicInComicSerials(groupId, comicId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(this.<RelateComicInComicSerials>bindToLifecycle())
                        .subscribe(new Consumer<RelateComicInComicSerials>() {
                            @Override
                            public void accept(RelateComicInComicSerials relateComicInComicSerials) throws Exception {
                                ComicSerialsPresenter.this.relateComicInComicSerials = relateComicInComicSerials;
                                setReadFoot();
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // On error the footer is still redrawn from whatever cache exists,
                                // which may be null and then shows the no-works text.
                                setReadFoot();
                            }
                        });
            }
        }
    }

    /**
     * With no usable current comic it shows the no-works text; otherwise it shows the title with
     * the next-episode flag off only when group_index is 1.
     */
    private void setReadFoot() {
        if (getView() != null) {
            if (relateComicInComicSerials == null || relateComicInComicSerials.getCur() == null
                    || StringUtils.isUnsetID(relateComicInComicSerials.getCur().getComic_id())) {
                getView().updateReadFoot(ContextUtil.getApplication().getString(R.string.comic_serials_no_works), false);
            } else {
                ComicOrderInfo comic = relateComicInComicSerials.getCur();
                if (comic.getGroup_index() == 1) {
                    getView().updateReadFoot(comic.getTitle(), false);
                } else {
                    getView().updateReadFoot(comic.getTitle(), true);
                }
            }
        }
    }

    /**
     * Adds one like to the first item whose getId, as a string, equals comicId; the update event
     * is posted whenever the list is non-empty, even when no item matched.
     */
    void onLikeComic(String comicId) {
        //收到推送，服务器相应点赞数+1，本地缓存的这里也需要更新，发消息给创作合集那边
        if (comicUIWrapList != null && comicUIWrapList.size() > 0) {
            for (ComicUIWrap model: comicUIWrapList) {
                if (String.valueOf(model.getComics().getId()).equals(comicId)) {
                    model.getComics().setLikes(model.getComics().getLikes() + 1);
                    break;
                }
            }
            EventBus.getDefault().post(new UpdateVipProductionLikeEvent(groupId));
        }
    }

    /**
     * Sets the selection of each item with the same id to the opposite of the passed wrapper's
     * flag, then scans the whole list to choose TO_DELETE or SELECTING.
     */
    void onToggleComicDeleteMode(ComicUIWrap comicUIWrapToChange) {
        //按ID比较，避免出现引用指向不同的情况
        boolean isToDelete = false;
        if (comicUIWrapList != null && comicUIWrapList.size() > 0
                && comicUIWrapToChange != null && comicUIWrapToChange.getComics() != null
                && comicUIWrapToChange.getComics().getId() != 0) {
            for (ComicUIWrap comicUIWrap : comicUIWrapList) {
                if (comicUIWrap.getComics().getId() == comicUIWrapToChange.getComics().getId()) {
                    comicUIWrap.setIsSelectItem(!comicUIWrapToChange.isSelectItem());
                }
                // Checked after the flip above, so the item just toggled counts with its new
                // value.
                if (comicUIWrap.isSelectItem()) {
                    isToDelete = true;
                }
            }
        }

        // Example: A selected, B not; toggling A leaves nothing selected and gives SELECTING,
        // while toggling B gives TO_DELETE.
        if (isToDelete) {
            deleteState = COMIC_SERIALS_DELETE_MODE_TO_DELETE;
        } else {
            deleteState = COMIC_SERIALS_DELETE_MODE_SELECTING;
        }

        getView().updateComicList(comicUIWrapList, isAscendComicList, true);
    }

    /**
     * Publishes by comic_id with a loading dialog; on success the view reloads the list and a
     * toast is shown, and on error the throwable is logged and its description shown.
     */
    void publishDraftComic(ComicUIWrap draftComic) {
        RepositoryProvider.getComicRepository().publishDraftComic(String.valueOf(draftComic.getComics().getComic_id()))
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        if (!disposable.isDisposed()) {
                            getView().showLoadingDialog();
                        }
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        getView().dismissLoadingDialog();
                    }
                })
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(JsonElement jsonElement) throws Exception {
                        getView().onReloadComicList();
                        ToastUtils.show(R.string.create_publish_success);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    }
                });
    }

    /**
     * Screen contract; the loading-dialog calls used above come from the inherited interfaces, not
     * from this one.
     */
    interface View extends MvpView, IDialogManager {
        void getGroupInfoError(String message);

        void setGroupInfo(ComicGroupInfoData groupInfo);

        /**
         * 显示漫画列表
         *
         * @param comicUIWrapList 漫画
         * @param isAscendComicList 是否升序
         * @param hasData 是否有数据
         */
        void updateComicList(List<ComicUIWrap> comicUIWrapList, Boolean isAscendComicList, Boolean hasData);

        /**
         * 添加漫画到合集
         * @param groupId  合集id
         */
        void showAddComicToSerialsDialog(String groupId, String groupName);
        /**
         * 打开登录
         *
         * @param isLogin 是否登录
         */
        void openWelcome(boolean isLogin);

        /**
         * Called only after the group id check in onShare passes.
         */
        void showShareSerialsDialog(ComicSerialGroupInfo group_info);

        void openSearchChannel(String groupId, int mode);

        void openReadComic(String comicId);

        void openReadComicForChannel(String comicId, String channelId, String groupId);

        void openSortComicSerials(String groupId);

        /**
         * showNextEpisode is false when nothing can be read or the current episode has group_index
         * 1.
         */
        void updateReadFoot(String title, boolean showNextEpisode);

        void openEditPage(@NonNull ComicSerialGroupInfo info);

        void showPublishDraftDialog(ComicUIWrap comicUIWrap);

        /**
         * Called after a draft is published so the view can reload the episode list.
         */
        void onReloadComicList();

        void showMatchResultDialog(String title, String msg);

        /**
         * The message is built from the series name for the removal confirmation.
         */
        void showDeleteComicDialog(String message);

        void showFAQDialog();

        /**
         * Shown when the series has no gems or coins and the viewer is not the owner in mode 1.
         */
        void showGiftRewardDialog(String groupName, String userId, String groupId);

        /**
         * isMySerial is true only in mode 1 when the logged-in user owns the series.
         */
        void showRewardRanking(String groupId, String groupName,String groupAuthId, boolean isMySerial);

        /**
         * Used for the batch-invite alert, shown only to the series owner.
         */
        void showAlertDialog(String title, String message);
    }
}
