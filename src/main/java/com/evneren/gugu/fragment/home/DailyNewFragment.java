/*
 * Shows the daily task screen: a panel of new-user tasks, a panel of today's tasks, the coin
 * labels and two buttons. UserMyTaskApi fetches a UserNewTaskInfo on every resume, when lazyLoad
 * finds the fragment prepared and visible, and on a ReceiverUtils message. The success callback
 * hands that data to setData, which fills both panels, the coin texts and the zxxwdot image. The
 * inflated view and both API objects are created once and reused when the view is recreated. The
 * lottery button needs a registered user; anyone else is sent to TPUtil.open instead.
 */
package com.evneren.gugu.fragment.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.evneren.gugu.R;
import com.evneren.gugu.analytics.UMActionId;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.analytics.UMLocationKey;
import com.evneren.gugu.api.users.UserGameHouse;
import com.evneren.gugu.api.users.UserMyTaskApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.fragment.BaseFragment;
import com.evneren.gugu.lottery.LotteryActivity;
import com.evneren.gugu.model.userpackage.AssetInfo;
import com.evneren.gugu.model.userpackage.TaskInfo;
import com.evneren.gugu.model.userpackage.UserNewTaskInfo;
import com.evneren.gugu.utils.ReceiverUtils;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.utils.TPUtil;
import com.evneren.gugu.utils.string.StringUtil;
import com.evneren.gugu.widget.daily.DailyNewTaskView;
import com.evneren.gugu.widget.daily.DailyTodayTaskView;
import com.evneren.gugu.widget.titlebar.TitleBarView;

import java.util.List;

public class DailyNewFragment extends BaseFragment implements View.OnClickListener, UserMyTaskApi.IUserMyTaskCallBack, ReceiverUtils.MessageReceiver {
    private TitleBarView title_bar;
    private View mView;
    /**
     * Set once the view and APIs exist; lazyLoad checks it so no request is made through a null
     * userMyTaskApi before onCreateView has run.
     */
    private boolean isPrepared;
    private TextView creating_zxxw, creating_yzsc;
    private ImageView zxxwdot;

    private DailyTodayTaskView dailytodaytaskview;
    private DailyNewTaskView dailynewtaskview;
    private UserMyTaskApi userMyTaskApi;
    private TextView mycoin;
    private TextView coin_left;
    private UserGameHouse userGameHouse;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflation happens only on the first call; later calls return the same view, so the APIs
        // and the receiver registration are set up once per fragment instance, matching the single
        // removal in onDestroy.
        if (null == mView) {
            mView = inflater.inflate(R.layout.fragment_dailynew, container, false);
            isPrepared = true;
            userMyTaskApi = new UserMyTaskApi(this.getActivity(), this);
            userGameHouse = new UserGameHouse(this.getActivity());
            // Once registered, onMessage reloads tasks whenever msgCode is 9, until onDestroy.
            ReceiverUtils.addReceiver(this);
            initView();
        } else {
            removeParent(mView);
        }
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void initView() {
        zxxwdot = (ImageView) mView.findViewById(R.id.zxxwdot);
        dailynewtaskview = (DailyNewTaskView) mView.findViewById(R.id.dailynewtaskview);
        dailytodaytaskview = (DailyTodayTaskView) mView.findViewById(R.id.dailytodaytaskview);
        title_bar = (TitleBarView) mView.findViewById(R.id.title_bar);
        creating_yzsc = (TextView) mView.findViewById(R.id.creating_yzsc);
        creating_zxxw = (TextView) mView.findViewById(R.id.creating_zxxw);
        mycoin = (TextView) mView.findViewById(R.id.mycoin);
        coin_left = (TextView) mView.findViewById(R.id.coin_left);

        initLisenter();

        title_bar.setTitleBar(R.string.gugu_home_text_daily);
        title_bar.getIconView().setVisibility(View.GONE);
    }

    private void initLisenter() {
        creating_yzsc.setOnClickListener(this);
        creating_zxxw.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Registered users get an analytics event, the lottery screen and a game-house request;
        // anyone else only gets TPUtil.open.
        switch (v.getId()) {
            case R.id.creating_zxxw:
                if (Settings.isRegistered()) {
                    UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A342);
                    LotteryActivity.open(getActivity());
                    userGameHouse.getGameHouse();
                } else {
                    TPUtil.open(getActivity(), true);
                }


                break;
            case R.id.creating_yzsc:
                // The shop button only traces a message and records the UM_A241 event.
                CreateUtils.trace(this, "goToShop()", "敬请期待");
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A241);
                break;
        }
    }

    @Override
    protected void lazyLoad() {
        super.lazyLoad();
        // Runs only when the view is prepared and the inherited isVisible flag is set; each
        // qualifying call starts UM_L224 page timing, which onInVisible pauses, and re-requests
        // the tasks.
        if (!isPrepared || !isVisible) {
            return;
        } else {
            UMAnalyticsManager.getInstance().resumeFragment(UMLocationKey.UM_L224);
            CreateUtils.trace(this, "lazyLoad()");
            userMyTaskApi.getUserMyTask();

        }

    }

    @Override
    protected void onInVisible() {
        super.onInVisible();
        UMAnalyticsManager.getInstance().pauseFragment(UMLocationKey.UM_L224);
    }

    public static DailyNewFragment newInstence() {
        return new DailyNewFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        CreateUtils.trace(this, "onResume()");
        // Tasks are requested on every resume, so returning to this screen shows fresh counts.
        userMyTaskApi.getUserMyTask();

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        CreateUtils.trace(this, "onDestroyView()");
    }

    @Override
    public void onStop() {
        super.onStop();
        CreateUtils.trace(this, "onStop()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ReceiverUtils.removeReceiver(this);
    }

    /**
     * Failures are ignored; the panels keep whatever setData last showed.
     */
    @Override
    public void onUserTaskServiceError() {

    }

    @Override
    public void onUserTaskSuccess(UserNewTaskInfo userNewTaskInfo) {
        setData(userNewTaskInfo);
    }

    @Override
    public void onUserTaskNetworkError(HttpException e, String info) {

    }

    /**
     * Expects task_info to hold at least twelve entries with numeric status texts, and numeric
     * total_coin and reward_num; indices 0 to 3, 10 and 11 are read directly, so a shorter list or
     * non-numeric text throws.
     */
    private void setData(UserNewTaskInfo userNewTaskInfo) {
        List<TaskInfo> task_info = userNewTaskInfo.getTask_info();
        boolean isNewUser = false;
        // The new-task panel shows while any of the first four tasks has a status other than 2;
        // for example, statuses 2, 2, 1, 2 show it and 2, 2, 2, 2 hide it.
        for (int i = 0; i < 4; i++) {
            if (Integer.parseInt(task_info.get(i).getStatus()) != 2) {
                isNewUser = true;
            }
        }
        if (isNewUser) {
            dailynewtaskview.setData(userNewTaskInfo);
            dailynewtaskview.setVisibility(View.VISIBLE);
        } else {
            dailynewtaskview.setVisibility(View.GONE);

        }
        dailytodaytaskview.setData(userNewTaskInfo);
        AssetInfo assetInfo = userNewTaskInfo.getAsset_info();
        mycoin.setText(assetInfo.getMy_coin());
        TaskInfo zxTaskInfo = task_info.get(11);
        // The denominator is total_coin minus the reward of task 10; with a total of 500 and a
        // reward of 100 it is 400.
        String leftNum = String.valueOf(Integer.parseInt(assetInfo.getTotal_coin()) - Integer.parseInt(task_info.get(10).getReward_num()));
        // Only the surplus part is colored: a surplus of 120 gives "120/400", with characters 0 to
        // 3 in color_ff8a00.
        coin_left.setText(StringUtil.formatSpannable(String.format("%s%s%s", assetInfo.getSurplus_coin(), "/", leftNum), 0, assetInfo.getSurplus_coin().length(), getResources().getColor(R.color.color_ff8a00), 0));
        // The zxxwdot image shows only while task 11 has status "0".
        if (zxTaskInfo.getStatus().equals("0")) {
            zxxwdot.setVisibility(View.VISIBLE);
        } else {
            zxxwdot.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMessage(int msgCode, Bundle extra) {
        // Any other message code is ignored.
        if (msgCode == 9) {
            userMyTaskApi.getUserMyTask();
        }
    }
}
