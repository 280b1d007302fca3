/*
 * Backs the fragment shown for a club the user has joined: onInit stores the fragment and club
 * data, fills the view handler and starts a task request whose result sets coins, gems, lottery
 * and special-task markers. Between onStart and onStop it listens on the EventBus for chat events
 * and refreshes the unread chat count. Each tap handler logs the tap and opens a screen from the
 * stored fragment's activity, so onInit must run before any of them.
 */
package com.evneren.gugu.modules.club.controller;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.evneren.gugu.common.api.users.UserGameHouse;
import com.evneren.gugu.common.api.users.UserMyTaskApi;
import com.evneren.gugu.common.model.userpackage.UserNewTaskInfo;
import com.evneren.gugu.common.utils.ControllerBuilder;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.analytics.UMAnalyticsManager;
import com.evneren.gugu.modules.club.activity.ChatActivity;
import com.evneren.gugu.modules.club.activity.ClubShopActivity;
import com.evneren.gugu.modules.club.activity.ComicClubManagementActivity;
import com.evneren.gugu.modules.club.activity.ComicClubMsgActivity;
import com.evneren.gugu.modules.club.activity.ComicClubRecruitmentCenterActivity;
import com.evneren.gugu.modules.club.activity.ComicClubSignInActivity;
import com.evneren.gugu.modules.club.activity.DailyActivity;
import com.evneren.gugu.modules.club.fragment.DailyComicClubHasJoinedFragment;
import com.evneren.gugu.modules.club.model.ClubHomePageData;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.im.controller.EaseHelper;
import com.evneren.gugu.modules.im.event.EaseEvent;
import com.evneren.gugu.modules.lottery.LotteryActivity;
import com.evneren.gugu.modules.plan.activity.PlanListActivity;
import com.evneren.gugu.modules.weibo.WeiboClubActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 已加入该频道界面
 */
public class HasJoinedFragmentController extends DailyComicClubHasJoinedFragment.AbsComicClubHasJoinController {
    private UserGameHouse userGameHouse;
    private UserMyTaskApi myTaskApi;
    /**
     * Null until onInit, so getFragment returns null before then.
     */
    private Fragment fragment;
    private ClubHomePageData data;

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with the unregister in onStop; EventBus rejects registering the
        // same subscriber twice while it is still registered.
        EventBus.getDefault().register(this);

        EaseHelper.getInstance().checkComicClubIDAndLogin();
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEaseLoginEvent(EaseEvent event) {
        // Only event types 3, 14 and 15 refresh the unread chat count; other types are ignored.
        // The subscription runs on the main thread because it updates the view.
        switch (event.type) {
            case 3:
            case 14:
            case 15:
                hasJoinViewHandler.setChatCount(EaseHelper.getInstance().getMyComicClubUnreadMsgCount());
                break;
        }
    }

    @Override
    public Fragment getFragment() {
        return fragment;
    }

    @Override
    public void onInit(Fragment fragment, ClubHomePageData data, View view) {
        this.fragment = fragment;
        this.data = data;
        hasJoinViewHandler.setLevel(String.valueOf(data.getLevel()));
        hasJoinViewHandler.setBg(data.getImg_small());
        hasJoinViewHandler.setIcon(data.getLogo_url(), data.getLogo_frame());
        hasJoinViewHandler.setName(data.getName());
        hasJoinViewHandler.setMember(String.valueOf(data.getMember_num()), String.valueOf(data.getAllow_member_num()));
        // The magazine point is always set to "1", not taken from the data.
        hasJoinViewHandler.setMagazinePoint("1");
        hasJoinViewHandler.serMsgCount(data.getMessage_num());
        hasJoinViewHandler.setSign(data.getIs_sign());
        hasJoinViewHandler.setRank(data.getActive_rank(), data.getRank_status());
        hasJoinViewHandler.setPlanCommentCount(data.getWork_comment_num_new());
        // Both API objects are rebuilt on every onInit call, and the task request is sent each
        // time.
        userGameHouse = new UserGameHouse(fragment.getActivity());
        myTaskApi = new UserMyTaskApi(fragment.getActivity(), new UserMyTaskApi.IUserMyTaskCallBack() {

            @Override
            public void onUserTaskSuccess(UserNewTaskInfo userNewTaskInfo) {
                // initTask runs on every success, before any value is set; coins, gems and the
                // special marker are only set when task_info is non-null and, for coins and gems,
                // above zero.
                hasJoinViewHandler.initTask();
                if (userNewTaskInfo.getTask_info() != null) {
                    // parseInt throws on a non-numeric string, so these asset fields must hold
                    // plain integers.
                    int total_coin = Integer.parseInt(userNewTaskInfo.getAsset_info().getTotal_coin());
                    int surplus_coin = Integer.parseInt(userNewTaskInfo.getAsset_info().getSurplus_coin());
                    int coins = total_coin - surplus_coin;
                    // When more than eleven tasks are listed, the reward of the one at index 10 is
                    // taken off the spent coins: total 50, surplus 20 and reward 5 give 30 − 5 =
                    // 25 shown.
                    if (userNewTaskInfo.getTask_info().size() > 11) {
                        coins -= Integer.parseInt(userNewTaskInfo.getTask_info().get(10).getReward_num());
                    }
                    if (coins > 0) {
                        hasJoinViewHandler.setCoins(coins);
                    }

                    int gems = Integer.parseInt(userNewTaskInfo.getAsset_info().getGems());
                    if (gems > 0) {
                        hasJoinViewHandler.setGems(gems);
                    }
                    // Stays 0 when no task has type id "12"; otherwise it holds the parsed status
                    // of the first such task.
                    int is_finish_sign_task = 0;
                    for (int i = 0; i < userNewTaskInfo.getTask_info().size(); i++) {
                        if ("12".equals(userNewTaskInfo.getTask_info().get(i).getType_id())) {
                            is_finish_sign_task = Integer.parseInt(userNewTaskInfo.getTask_info().get(i).getStatus());
                            break;
                        }
                    }
                    hasJoinViewHandler.setLottery(is_finish_sign_task);
                    int has_special = userNewTaskInfo.getAsset_info().getHas_special();
                    if (has_special > 0) {
                        hasJoinViewHandler.setSpecialTask();
                    }
                }

            }

            @Override
            public void onUserTaskFail(String msg) {

            }
        });
        myTaskApi.getUserMyTask();
    }

    @Override
    public void onManagement() {
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A568);
        CreateUtils.trace(this, "onManagement() 管理");
        // Uses the club id stored in Settings rather than the one in data, and dereferences
        // user_type without a null check.
        ComicClubManagementActivity.open(fragment.getActivity(), Settings.getComicClubId(), data.getUser_type().getMember_type_id());
    }

    @Override
    public void onPlan() {
        UmengTrackUtils.clickPlanInClub(true);
        PlanListActivity.openPlanListForInside(fragment.getActivity(), data.getClub_id(), data.getMagazine_id(), data.getUser_type().getMember_type_id());
    }

    @Override
    public void onUpgrade() {
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A570);
        CreateUtils.trace(this, "onUpgrade() 商店");
        UmengTrackUtils.clickClubShop();
        ClubShopActivity.open(fragment.getActivity(), Settings.getComicClubId());
    }

    @Override
    public void onMsg() {
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A571);
        CreateUtils.trace(this, "onMsg() 漫画社消息");
        Intent msgIntent = new Intent(fragment.getActivity(), ComicClubMsgActivity.class);
        ControllerBuilder.attachControllerToIntent(msgIntent, ComicClubMsgActivityController.class);
        fragment.getActivity().startActivity(msgIntent);
    }

    @Override
    public void onWeibo() {
        UmengTrackUtils.clickWeibo();
        WeiboClubActivity.open(fragment.getActivity(), Settings.getComicClubId());
    }

    @Override
    public void onChat() {
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A573);
        CreateUtils.trace(this, "onChat() 聊天室");
        // Opens the chat with the value 2 and the chat id stored in Settings.
        ChatActivity.startChat(fragment.getActivity(), 2, Settings.getMyComicClubHxId());
    }

    @Override
    public void onLottery() {
        CreateUtils.trace(this, "onLottery() 占星小屋");
        clickLottery();
    }

    @Override
    public void onTasks() {
        CreateUtils.trace(this, "onTasks() 每日任务");
        UmengTrackUtils.clickMission();
        // Opens the daily screen with the values 1 and 1.
        DailyActivity.open(fragment.getActivity(), 1, 1);
    }

    @Override
    public void onSign() {
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A567);
        CreateUtils.trace(this, "onSign() 签到");
        ComicClubSignInActivity.open(fragment.getActivity());
    }

    @Override
    public void onRecruitment() {
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A566);
        CreateUtils.trace(this, "onClick() 招募");
        // Opens the recruitment centre with the value 0.
        ComicClubRecruitmentCenterActivity.open(fragment.getActivity(), 0);
    }

    @Override
    public void onClickRank() {
        UmengTrackUtils.clickClubActiveRank();
        ComicClubActiveRankActivityController.open(fragment.getContext(), Settings.getComicClubId());
    }

    public void setData(ClubHomePageData data) {
    }

    private void clickLottery() {
        // A registered user gets the lottery screen plus a game house request through the object
        // built in onInit; anyone else is sent to the welcome screen instead.
        if (Settings.isRegistered()) {
            UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A342);
            LotteryActivity.open(fragment.getActivity());
            userGameHouse.getGameHouse();
        } else {
            IntentUtil.openWelcome(fragment.getActivity(), true);
        }

    }
}
