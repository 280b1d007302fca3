/*
 * Opens a deprecated reward-ranking screen for a group and splits it into a controller and a view
 * handler. open and openForResult put the group and user extras on the intent and attach a
 * controller class to it. onCreate sets the layout, builds that controller from the intent and
 * gives it a RewardRankingActivityHandler. The handler finds the views, reads the extras back from
 * getIntent(), and places whatever fragment the controller supplies. The layout must be set before
 * the handler is built, because the handler's constructor looks up views.
 */
package com.evneren.gugu.modules.serials.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.IActivityLife;
import com.evneren.gugu.common.manager.AbsActivityLife;
import com.evneren.gugu.common.utils.ControllerBuilder;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.gugu.common.widget.titlebar.BackTitleBarView;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.serials.controller.RewardRankingActivityController;

@Deprecated
public class RewardRankingActivity extends BaseActivity {

    /**
     * The extra keys set here are the same ones the handler later reads with getStringExtra. The
     * controller class attached to the intent is the one onCreate instantiates.
     */
    public static void open(Context context, String groupId, String groupName, String userId, boolean isMySerials) {
        Intent intent = new Intent();
        intent.putExtra("groupId", groupId);
        intent.putExtra("groupName", groupName);
        intent.putExtra("userId", userId);
        intent.putExtra("isMySerials", isMySerials);
        intent.setClass(context, RewardRankingActivity.class);
        ControllerBuilder.attachControllerToIntent(intent, RewardRankingActivityController.class);
        context.startActivity(intent);
    }

    /**
     * Uses the same extras as open, but starts the screen with request code 130, so the caller's
     * onActivityResult receives the result under that code.
     */
    public static void openForResult(Activity context, String groupId, String groupName, String userId, boolean isMySerials) {
        Intent intent = new Intent();
        intent.putExtra("groupId", groupId);
        intent.putExtra("groupName", groupName);
        intent.putExtra("userId", userId);
        intent.putExtra("isMySerials", isMySerials);
        intent.setClass(context, RewardRankingActivity.class);
        ControllerBuilder.attachControllerToIntent(intent, RewardRankingActivityController.class);
        context.startActivityForResult(intent, 130);
    }

    private IRewardRankingActivityController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_ranking);

        // The cast requires the controller class attached by open or openForResult to implement
        // IRewardRankingActivityController.
        controller = (IRewardRankingActivityController) ControllerBuilder.create(getIntent()).build();
        // For controllers that extend AbsRewarRankingActivityController, this call also puts the
        // container fragment into the layout.
        controller.setIRewardRankingActivityHandler(new RewardRankingActivityHandler());
    }

    @Override
    public void onBackPressed() {
        // The controller is told first, and the default back handling then finishes the screen.
        controller.onBack();
        super.onBackPressed();
    }

    /**
     * The contract for a controller built from the launch intent; it reaches the UI only through
     * the handler it is given.
     */
    public interface IRewardRankingActivityController extends IActivityLife {

        /**
         * 设置IRewardRankingActivityHandler接口
         *
         * @param viewHandler IRewardRankingActivityHandler接口
         */
        void setIRewardRankingActivityHandler(IRewardRankingActivityHandler viewHandler);

        /**
         * 获取Fragment界面
         *
         * @return Fragment
         */
        Fragment getContainerFragment();

        /**
         * RewardRankingActivity界面销毁
         */
        void onBack();

        /**
         * 去打赏
         */
        void onReward();
    }

    /**
     * The view-side operations the controller uses to read the launch extras and change the
     * screen.
     */
    public interface IRewardRankingActivityHandler {
        /**
         * 获取组ID
         *
         * @return 组ID
         */
        String getGroupId();

        /**
         * Returns the "userId" extra that was passed to open or openForResult.
         */
        String getUserId();

        /**
         * 获取组名称
         *
         * @return 组名称
         */
        String getGroupName();

        /**
         * 设置标题
         *
         * @param title 标题
         */
        void setTitleText(String title);

        /**
         * 设置打赏按钮是否可见
         *
         * @param isShow 打赏按钮是否可见
         */
        void showRewardView(boolean isShow);

        /**
         * 加入Fragment容器
         *
         * @param fragment Fragment容器
         */
        void addListFragment(Fragment fragment);

        /**
         * Returns the hosting activity, for controllers that need a FragmentActivity.
         */
        FragmentActivity getActivity();
    }

    /**
     * 抽象的Controller类
     */
    public static abstract class AbsRewarRankingActivityController extends AbsActivityLife implements IRewardRankingActivityController {

        /**
         * Stays null until setIRewardRankingActivityHandler is called.
         */
        protected IRewardRankingActivityHandler mViewHandler;

        @Override
        public void setIRewardRankingActivityHandler(IRewardRankingActivityHandler viewHandler) {
            // The handler is stored before getContainerFragment is called, so an implementation of
            // that method can already use mViewHandler.
            this.mViewHandler = viewHandler;
            this.mViewHandler.addListFragment(getContainerFragment());
        }
    }

    /**
     * RewardRankingActivity View控制器
     */
    public class RewardRankingActivityHandler implements IRewardRankingActivityHandler, View.OnClickListener {

        /**
         * A non-static inner class, so it uses the activity's findViewById and getIntent directly.
         */
        private BackTitleBarView titleBarView;
        private View rewardView;
        private TextView btnReward;

        public RewardRankingActivityHandler() {
            titleBarView = findViewById(R.id.title_bar);
            titleBarView.setOnBackClickListener(new BackTitleBarView.OnBackClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the title-bar back press through onBackPressed, so controller.onBack
                    // runs there as well.
                    RewardRankingActivity.this.onBackPressed();
                }
            });
            rewardView = findViewById(R.id.reward_view);
            btnReward = findViewById(R.id.btnReward);
            // Builds the button label from the wallet icon, a space and the pay string resource.
            HtmlStringBuilder stringBuilder = new HtmlStringBuilder(getActivity().getResources());
            stringBuilder.appendDrawable(R.drawable.icon_wallet_30)
                    .appendSpace()
                    .appendStrRes(R.string.dialog_giving_gift_pay);
            btnReward.setText(stringBuilder.build());
            btnReward.setOnClickListener(this);

            String userId = getIntent().getStringExtra("userId");
            // The reward area is hidden when the ranking belongs to the signed-in user and shown
            // for anyone else.
            if (userId.equals(SettingsManagement.getUserId())) {
                showRewardView(false);
            } else {
                showRewardView(true);
            }
        }

        @Override
        public FragmentActivity getActivity() {
            return RewardRankingActivity.this;
        }

        @Override
        public String getGroupId() {
            return RewardRankingActivity.this.getIntent().getStringExtra("groupId");
        }

        @Override
        public String getUserId() {
            return RewardRankingActivity.this.getIntent().getStringExtra("userId");
        }

        @Override
        public String getGroupName() {
            return RewardRankingActivity.this.getIntent().getStringExtra("groupName");
        }

        @Override
        public void setTitleText(String title) {
        }

        @Override
        public void showRewardView(boolean isShow) {
            // GONE also frees the space the reward area would take up.
            if (isShow) rewardView.setVisibility(View.VISIBLE);
            else rewardView.setVisibility(View.GONE);
        }

        @Override
        public void addListFragment(Fragment fragment) {
            // A null fragment leaves the container unchanged.
            if (fragment != null) {
                // replace swaps out any fragment already in the container, so a second call does
                // not stack fragments.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragmentContainer, fragment)
                        .commit();
            }
        }

        @Override
        public void onClick(View v) {
            // Only clicks on the reward button are passed on to the controller.
            if (v == btnReward) {
                controller.onReward();
            }
        }
    }
}
