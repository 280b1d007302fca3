/*
 * Drives the daily-task screen: a refreshable list made of a coin header, an invite row,
 * special-task rows, an optional newbie-task row and the regular daily tasks. A refresh fetches
 * the user's tasks, then the invite data, then the special-task list, each request started from
 * the previous one's success callback. Rows are staged in cacheList and copied into the adapter's
 * list only after the last request succeeds. Each row carries an integer view type that picks its
 * layout and holder. Claiming a reward plays an animation and then updates the row and the coin
 * count shown in the header. EventBus events from other screens trigger a reward animation on a
 * special-task row, removal of the newbie row or a full reload.
 */
package com.evneren.gugu.modules.home.controller;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.interfaces.ISingleTypeCallback;
import com.evneren.gugu.common.api.core.interfaces.IStatusCallback;
import com.evneren.gugu.common.api.users.UserMyTaskApi;
import com.evneren.gugu.common.api.users.UserTaskReceiveApi;
import com.evneren.gugu.common.model.SyncBean;
import com.evneren.gugu.common.model.userpackage.AssetInfo;
import com.evneren.gugu.common.model.userpackage.TaskInfo;
import com.evneren.gugu.common.model.userpackage.UserNewTaskInfo;
import com.evneren.gugu.common.utils.ContextUtil;
import com.evneren.gugu.common.utils.ObjCacheUtil;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.common.utils.event.CommonEvent;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.common.widget.SignInDialog;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.analytics.UMAnalyticsManager;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.home.event.RewardEvent;
import com.evneren.gugu.modules.home.view.DailyNewTaskView;
import com.evneren.gugu.modules.invite_activity.InviteModel;
import com.evneren.gugu.modules.invite_activity.fragment.InviteTaskView;
import com.evneren.gugu.modules.invite_activity.value.InviteResultVal;
import com.evneren.gugu.modules.special_task.DailySpecialTaskView;
import com.evneren.gugu.modules.special_task.SpecialTaskModel;
import com.evneren.gugu.modules.special_task.event.SpecialTaskEvent;
import com.evneren.gugu.modules.special_task.val.SpecialTaskVal;
import com.evneren.gugu.modules.welcome.WelcomeActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Row view types used across this class: 0 coin header, 1 invite, 2 special task, 3 newbie tasks,
 * 4 regular daily task. Positions are fixed relative to these types, since the special-task code
 * counts from position 2.
 */
public class DailyTaskController extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreController<TaskInfo> {
    private UserMyTaskApi mUserMyTaskApi;
    /**
     * Latest task response. It is read both by the header holder and by the newbie holder when
     * they bind.
     */
    private UserNewTaskInfo mUserNewTaskInfo;
    private UserTaskReceiveApi mUserTaskReceiveApi;
    private DailyNewTaskView mDailyNewTaskView;
    /**
     * Taken from the latest response when the header row binds, then changed in place when coins
     * are claimed. A claim made before the header has bound would find it null.
     */
    private AssetInfo mAssetInfo;
    /**
     * Built lazily on the first sign-in click and reused after that.
     */
    private SignInDialog mSignInDialog;

    private InviteModel mInviteModel;
    private InviteResultVal mInviteResultVal;
    private SpecialTaskModel mSpecialTaskModel;
    private SpecialTaskVal mSpecialTaskVal;

    /**
     * Rows are staged here across the three chained callbacks and reach mDataList in one copy, so
     * the adapter never shows a half-built list.
     */
    private List<TaskInfo> cacheList = new ArrayList<>();

    /**
     * Reward amount of the task with type_id "11". The header subtracts it from total_coin, and it
     * is reset to 0 on each load.
     */
    private int mRewardNum;

    public DailyTaskController(Fragment fragment) {
        super(fragment);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Registers with EventBus for the two @Subscribe handlers below; onDestroy unregisters, so
        // the two calls must stay paired.
        super.onActivityCreated(savedInstanceState);
        EventBus.getDefault().register(this);
        mViewHandler.getRecyclerView().setBackgroundResource(R.color.color_f2f2f2);
        mViewHandler.getRecyclerView().addItemDecoration(new RecyclerView.ItemDecoration() {
            // Extra space below the header row: 10dp.
            int size10= ScreenUtil.dpToPx(10);
            // Integer division: if dpToPx(1) returns 3, the gap is 1px; if it returns 1, the gap
            // is 0.
            int size_0d5= ScreenUtil.dpToPx(1)/2;

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Adapter position 0 is always the header (type 0), so only that row gets the
                // larger gap.
                if (parent.getChildAdapterPosition(view)==0){
                    outRect.set(0,0,0,size10);
                }else {
                    outRect.set(0,0,0,size_0d5);
                }
            }
        });


        // Models and APIs are created only once, so running this setup again does not replace them
        // or the callbacks already attached to them.
        if (mSpecialTaskModel == null) {
            mSpecialTaskModel = new SpecialTaskModel(mViewHandler.getActivity());
        }
        if (mInviteModel == null) {
            mInviteModel = new InviteModel(mViewHandler.getActivity());
        }

        if (mUserMyTaskApi == null) {
            // onRefresh calls this API. Its success callback starts the invite request, and that
            // request's success starts the special-task request, so the list is published only
            // after all three succeed. Any failure stops the chain and calls refreshDataFail,
            // which leaves the old rows in place.
            mUserMyTaskApi = new UserMyTaskApi(mViewHandler.getActivity(), new UserMyTaskApi.IUserMyTaskCallBack() {
                @Override
                public void onUserTaskSuccess(UserNewTaskInfo userMyTaskInfo) {
                    mUserNewTaskInfo = userMyTaskInfo;
                    // Reset before the scan so that a response without a type 11 task leaves the
                    // header total unchanged.
                    mRewardNum = 0;
                    // Built as [newbie row (if any), regular tasks...]; the header, invite and
                    // special rows are inserted in front of these later.
                    List<TaskInfo> tempList = new ArrayList<>();

                    // The first four entries are treated as the newbie tasks and are skipped here.
                    // They are shown through the single type 3 row instead.
                    for (int i = 4; i < userMyTaskInfo.getTask_info().size(); i++) {
                        userMyTaskInfo.getTask_info().get(i).setItemViewType(4);
                        if ("5".equals(userMyTaskInfo.getTask_info().get(i).getType_id())) {
                            // Marks the sign-in task (type_id "5") so its row shows the section
                            // title and divider line.
                            userMyTaskInfo.getTask_info().get(i).setTitle(true);
                        }
                        if ("11".equals(userMyTaskInfo.getTask_info().get(i).getType_id())) {
                            mRewardNum = Integer.parseInt(userMyTaskInfo.getTask_info().get(i).getReward_num());
                        }
                        // Types 11 and 12 are left out of the list. Type 11 only feeds mRewardNum
                        // for the header.
                        if (!userMyTaskInfo.getTask_info().get(i).getType_id().equals("12") && !userMyTaskInfo.getTask_info().get(i).getType_id().equals("11")) {
                            tempList.add(userMyTaskInfo.getTask_info().get(i));
                        }

                    }

                    //如果新手任务都完成，那么不在列表显示
                    boolean isNewbieTask = true;
                    // Reads entries 0 to 3 without a size check, so the response is expected to
                    // hold at least four tasks. The loop ends true as soon as one of them has a
                    // status other than "2". It stays false only when all four have status "2".
                    // Example: statuses 2,2,1,2 stop at index 2 with true, so the newbie row is
                    // kept.
                    for (int i = 0; i < 4; i++) {
                        if ("2".equals(userMyTaskInfo.getTask_info().get(i).getStatus())) {
                            isNewbieTask = false;
                        } else {
                            isNewbieTask = true;
                            break;
                        }
                    }
                    if (isNewbieTask) {
                        TaskInfo info = new TaskInfo();
                        info.setItemViewType(3);
                        tempList.add(0, info);
                    }

                    // Cleared here rather than at refresh start so a failed request does not empty
                    // the staged rows of the previous load.
                    cacheList.clear();
                    cacheList.addAll(tempList);

                    TaskInfo info = new TaskInfo();
                    info.setItemViewType(0);
                    // The header goes in at 0, giving [header, newbie?, regular...].
                    cacheList.add(0, info);

                    if (mInviteModel != null) {
                        // The request is issued and then the callback is attached. The callback
                        // replaces any callback left by an earlier refresh.
                        mInviteModel.MyInviteTaskRequest();
                        mInviteModel.setISingleTypeCallback(new ISingleTypeCallback<InviteResultVal>() {
                            @Override
                            public void onSuccess(InviteResultVal inviteResultVal) {
                                mInviteResultVal = inviteResultVal;
                                TaskInfo info = new TaskInfo();
                                info.setItemViewType(1);
                                // The invite row is placed at 1, just after the header.
                                cacheList.add(1, info);

                                mSpecialTaskModel.GetUseTaskList();
                                mSpecialTaskModel.setISingleTypeCallback(new ISingleTypeCallback<SpecialTaskVal>() {
                                    @Override
                                    public void onSuccess(SpecialTaskVal specialTaskVal) {
                                        mSpecialTaskVal = specialTaskVal;
                                        for (int i = 0; i < mSpecialTaskVal.list.size(); i++) {
                                            TaskInfo info = new TaskInfo();
                                            info.setItemViewType(2);
                                            // Special rows fill positions 2, 3, ... in list order.
                                            // With two special tasks the list becomes [header,
                                            // invite, special, special, newbie?, regular...].
                                            // DailyTaskSpecialViewHolder and onSpecialTaskResult
                                            // depend on this offset of 2.
                                            cacheList.add(i + 2, info);
                                        }

                                        mDataList.clear();
                                        mDataList.addAll(cacheList);
                                        mViewHandler.finishRefreshData();
                                        mViewHandler.finishLoadMoreData();
                                        // The whole list arrives in one response, so load-more
                                        // stays off, and onLoadMore does nothing.
                                        mViewHandler.setLoadMoreEnable(false);
                                        mAdapter.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onFail(String message) {
                                        mViewHandler.refreshDataFail();
                                    }
                                });

                            }

                            @Override
                            public void onFail(String message) {
                                mViewHandler.refreshDataFail();
                            }
                        });
                    }
                }

                @Override
                public void onUserTaskFail(String message) {
                    mViewHandler.refreshDataFail();
                }
            });
        }
        if (mUserTaskReceiveApi == null) {
            // Claims are sent without waiting for a result. Both callbacks are empty, and a
            // claimed row is updated from the animation callback in onClick instead.
            mUserTaskReceiveApi = new UserTaskReceiveApi(null, new IStatusCallback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onFail(String message) {

                }
            });
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSpecialTaskResult(final SpecialTaskEvent specialTaskEvent) {
        // Only reward-gain events are handled. event.data is matched against each special task's
        // task_id.
        if (specialTaskEvent.type.equals(SpecialTaskModel.GAIN_TASK_REWARD)) {
            for (int i = 0; i < mSpecialTaskVal.list.size(); i++) {
                if (mSpecialTaskVal.list.get(i).task_id.equals(specialTaskEvent.data)) {
                    // i + 2 skips the header and invite rows. The reward only animates if the
                    // holder at that adapter position is laid out and is a special-task holder.
                    if (mViewHandler.getRecyclerView().findViewHolderForAdapterPosition(i + 2) instanceof DailyTaskSpecialViewHolder) {
                        // findViewHolderForAdapterPosition returns null when the row is not laid
                        // out, so off-screen rows get no animation or coin update.
                        final DailySpecialTaskView dailySpecialTaskView = ((DailyTaskSpecialViewHolder) mViewHandler.getRecyclerView().findViewHolderForAdapterPosition(i + 2)).getDailySpecialTaskView();
                        View publishLingquTv = dailySpecialTaskView.getViewBinding().publishLingqu;
                        final SpecialTaskVal.SpecialTaskItemVal specialTaskItemVal = (SpecialTaskVal.SpecialTaskItemVal) dailySpecialTaskView.getData();
                        // The animation is drawn in the RecyclerView's parent. Its start point is
                        // the claim button's X and the button's Y plus the row's top, which
                        // converts the button position from row coordinates to list coordinates.
                        mViewHandler.getAnimationUtil().startRewardAnimation((ViewGroup) mViewHandler.getRecyclerView().getParent(),
                                specialTaskItemVal.reward_type, Integer.parseInt(specialTaskItemVal.reward_num),
                                publishLingquTv.getX(), publishLingquTv.getY() + dailySpecialTaskView.getTop(), dailySpecialTaskView.getTop(), new IStatusCallback() {
                                    @Override
                                    public void onSuccess() {
                                        dailySpecialTaskView.getReward();
                                        // Only reward_type "2" changes the coin balance. For
                                        // example, my_coin "120" and reward_num "30" become "150",
                                        // and then the header at position 0 is rebound.
                                        if ("2".equals(specialTaskItemVal.reward_type)) {
                                            int coins = Integer.parseInt(specialTaskItemVal.reward_num);
                                            mAssetInfo.setMy_coin(Integer.parseInt(mAssetInfo.getMy_coin()) + coins + "");
                                            mAdapter.notifyItemChanged(0);
                                        }

                                    }

                                    @Override
                                    public void onFail(String message) {

                                    }
                                });
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mDailyNewTaskView != null) {
            // Passes results on to the newbie-task view. Only the most recently created newbie
            // holder sets mDailyNewTaskView.
            mDailyNewTaskView.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewbieTaskFinish(CommonEvent commonEvent) {
        // Type 8 removes the first newbie row (type 3); type 3 reloads everything. Other types are
        // ignored.
        if (commonEvent.type == 8) {
            for (int i = 0; i < mDataList.size(); i++) {
                // Searches for the row by type instead of using a fixed index, because the newbie
                // row's position depends on how many special rows were inserted before it.
                if (mDataList.get(i).getItemViewType() == 3) {
                    mDataList.remove(i);
                    mAdapter.notifyDataSetChanged();
                    break;
                }
            }
        } else if (commonEvent.type == 3) {
            onRefresh();
        }
    }

    @Override
    public RecyclerView.ItemDecoration getDivider() {
        // No default divider; the ItemDecoration added in onActivityCreated sets the row spacing
        // instead.
        return null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public int getItemViewType(int position) {
        // The type stored on each row when the list was built picks the layout and holder.
        return mDataList.get(position).getItemViewType();
    }

    @Override
    public int getItemLayoutRes(int type) {
        int layout;
        switch (type) {
            case 0:
                layout = R.layout.recyclerview_daily_task_reward_item;
                break;
            // Types 1, 2 and 3 also inflate this layout, but their holders build their own views
            // and do not use it.
            default:
                layout = R.layout.recyclerview_daily_task_item;
        }
        return layout;
    }

    @Override
    public RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder getItemHolder(View itemView, int viewType) {
        RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder itemHolder;
        switch (viewType) {
            case 0:
                itemHolder = new DailyTaskRewardViewHolder(itemView);
                break;
            case 1:
                // Invite, special and newbie holders wrap custom views built here; the itemView
                // passed in is not used for them.
                itemHolder = new DailyTaskInviteViewHolder(new InviteTaskView(mViewHandler.getActivity()));
                break;
            case 2:
                itemHolder = new DailyTaskSpecialViewHolder(new DailySpecialTaskView(mViewHandler.getActivity()));
                break;
            case 3:
                itemHolder = new DailyTaskItemNewbieTaskViewHolder(new DailyNewTaskView(mViewHandler.getActivity()));
                break;
            default:
                itemHolder = new DailyTaskItemViewHolder(itemView);
        }
        return itemHolder;
    }

    @Override
    public void onRefresh() {
        // Shows the loading state before the request. If onActivityCreated has not yet created the
        // API, nothing is requested.
        mViewHandler.setEmptyViewLoading(0,0);
        if (mUserMyTaskApi != null) {
            mUserMyTaskApi.getUserMyTask();
        }
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the register call in onActivityCreated so the bus no longer delivers events to
        // this controller after destroy.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Holder for regular daily-task rows (type 4). Both the whole row and its button send clicks
     * to onClick, which reads the task from the tag set in setBtnStatus.
     */
    private class DailyTaskItemViewHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<TaskInfo> implements View.OnClickListener {
        private TextView mTextViewTitle;
        private View mViewLine;
        private TextView mTextViewName;
        private TextView mTextViewCoins;
        private TextView mTextViewBtn;
        private final int size10 = ScreenUtil.dpToPx(10);
        private final int size5 = ScreenUtil.dpToPx(5);

        public DailyTaskItemViewHolder(View itemView) {
            super(itemView);
            mTextViewTitle = (TextView) itemView.findViewById(R.id.textViewTitle);
            mViewLine = itemView.findViewById(R.id.viewLine);
            mTextViewName = (TextView) itemView.findViewById(R.id.textViewTaskName);
            mTextViewCoins = (TextView) itemView.findViewById(R.id.textViewCoins);
            mTextViewBtn = (TextView) itemView.findViewById(R.id.textViewBtn);
            mTextViewBtn.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void setData(TaskInfo data) {
            // Only the sign-in task had isTitle set during loading, so the section title appears
            // above that row only.
            mTextViewTitle.setVisibility(data.isTitle() ? View.VISIBLE : View.GONE);
            mViewLine.setVisibility(data.isTitle() ? View.VISIBLE : View.GONE);
            setTaskName(data);
            // INVISIBLE rather than GONE keeps the space, so the buttons stay aligned whether or
            // not a reward is shown.
            if (!StringUtil.isEmpty(data.getReward_num()) && !data.getReward_num().equals("0")) {
                mTextViewCoins.setVisibility(View.VISIBLE);
            } else {
                mTextViewCoins.setVisibility(View.INVISIBLE);
            }
            // Type "1" uses the gems string and "2" the coins string. Any other value keeps the
            // text from the view's earlier binding.
            if (data.getReward_type().equals("1")) {
                mTextViewCoins.setText(String.format(mViewHandler.getActivity().getResources().getString(R.string.creating_taskgems), data.getReward_num()));
            } else if (data.getReward_type().equals("2")) {
                mTextViewCoins.setText(String.format(mViewHandler.getActivity().getResources().getString(R.string.creating_taskcoin), data.getReward_num()));
            }
            setBtnStatus(data);
        }

        private void setBtnStatus(final TaskInfo data) {
            // Both views carry the task so that onClick works whichever of them was tapped.
            mTextViewBtn.setTag(data);
            itemView.setTag(data);
            // Sign-in (type "5"): status "0" shows the sign button, "1" an empty button and "2"
            // the done icon. The whole row stays clickable in every status and opens the sign-in
            // flow.
            if ("5".equals(data.getType_id())) {
                mTextViewBtn.setClickable(true);
                itemView.setClickable(true);
                switch (data.getStatus()) {
                    case "0":
                        //签到  领取按钮
                        mTextViewBtn.setTextColor(mViewHandler.getActivity().getResources().getColor(R.color.white));
                        mTextViewBtn.setBackgroundResource(R.drawable.gugu_button_corner);
                        mTextViewBtn.setText(mViewHandler.getActivity().getString(R.string.gugu_daily_sign));
                        mTextViewBtn.setPadding(size10, size5, size10, size5);
                        break;
                    case "1":
                        //签到  已经完成
                        mTextViewBtn.setText("");
                        mTextViewBtn.setBackgroundResource(0);
                        break;
                    case "2":
                        mTextViewBtn.setText("");
                        mTextViewBtn.setBackgroundResource(R.drawable.creation_ok);
                        mTextViewBtn.setPadding(0, 0, 0, 0);
                        break;
                }
            } else if ("13".equals(data.getType_id())) {
                // Type "13" always shows a go button. Its click leaves this screen, as handled in
                // onClick.
                mTextViewBtn.setTextColor(mViewHandler.getActivity().getResources().getColor(R.color.white));
                mTextViewBtn.setBackgroundResource(R.drawable.gugu_button_corner);
                mTextViewBtn.setText(mViewHandler.getActivity().getString(R.string.lottery_destiny_go));
                mTextViewBtn.setPadding(size10, size5, size10, size5);
                mTextViewBtn.setClickable(true);
            } else {
                // Other tasks: "0" unfinished (grey, not clickable), "1" claim button, "2" done
                // icon. Only status "1" leaves the button clickable, so only a finished task with
                // an unclaimed reward reaches the claim code in onClick.
                itemView.setClickable(false);
                switch (data.getStatus()) {
                    case "0":
                        mTextViewBtn.setTextColor(mViewHandler.getActivity().getResources().getColor(R.color.color_666666));
                        mTextViewBtn.setText(mViewHandler.getActivity().getString(R.string.creating_unfinish));
                        mTextViewBtn.setPadding(size10, 0, size10, 0);
                        mTextViewBtn.setClickable(false);
                        mTextViewBtn.setBackgroundResource(0);
                        break;
                    case "1":
                        mTextViewBtn.setTextColor(mViewHandler.getActivity().getResources().getColor(R.color.white));
                        mTextViewBtn.setBackgroundResource(R.drawable.gugu_button_corner);
                        mTextViewBtn.setText(mViewHandler.getActivity().getString(R.string.creating_lingqu));
                        mTextViewBtn.setPadding(size10, size5, size10, size5);
                        mTextViewBtn.setClickable(true);
                        break;
                    case "2":
                        mTextViewBtn.setText("");
                        mTextViewBtn.setBackgroundResource(R.drawable.creation_ok);
                        mTextViewBtn.setPadding(0, 0, 0, 0);
                        mTextViewBtn.setClickable(false);
                        break;
                }
            }
        }

        private void setTaskName(TaskInfo data) {
            int iconRes = 0;
            // type_id is parsed as an int. A value that is not numeric throws
            // NumberFormatException.
            switch (Integer.parseInt(data.getType_id())) {
                case 5:
                    //签到
                    iconRes = R.drawable.creation_signin;
                    break;
                case 6:
                    //画格子
                    iconRes = R.drawable.creation_pen;
                    break;
                case 7:
                    //分享
                    iconRes = R.drawable.creation_share;
                    break;
                case 8:
                    //评论别人的作品
                    iconRes = R.drawable.creation_comment;
                    break;
                case 9:
                    //原创
                    iconRes = R.drawable.creation_man;
                    break;
                case 10:
                    //点赞
                    iconRes = R.drawable.creation_praise;
                    break;
                case 13:
                    iconRes = R.drawable.creation_respond_to_reward;
                    break;
            }
            // Icons are set only for the listed ids; other ids keep whatever drawable the view
            // already had.
            if (iconRes != 0) {
                Drawable drawable = ContextUtil.getApplication().getResources().getDrawable(iconRes);
                /// 这一步必须要做,否则不会显示.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mTextViewName.setCompoundDrawables(drawable, null, null, null);
            }
            mTextViewName.setText(data.getName());
        }

        @Override
        public void onClick(View v) {
            // The tag is the task bound in setBtnStatus, so it matches the row that was tapped.
            final TaskInfo data = (TaskInfo) v.getTag();
            // Analytics only. Types 5 and 13 record nothing here and are handled below.
            switch (Integer.parseInt(data.getType_id())) {
                case 5:
                    //签到
                    clickSignIn();
                    break;
                case 6:
                    //画格子
                    UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A356);
                    break;
                case 7:
                    //分享
                    UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A357);
                    break;
                case 8:
                    //评论别人的作品
                    UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A359);
                    break;
                case 9:
                    //原创
                    UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A358);
                    break;
                case 10:
                    //点赞
                    UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A360);
                    break;
            }


            // Reward-page task: a sticky RewardEvent is posted so that a subscriber registered
            // after this activity closes still receives it, and then this activity finishes.
            if ("13".equals(data.getType_id())) {
                UmengTrackUtils.clickRewardPage();
                EventBus.getDefault().postSticky(new RewardEvent(1));
                mViewHandler.getActivity().finish();
            } else if (!"5".equals(data.getType_id())) {

                // Sends the claim first and starts the animation immediately after; the row is
                // updated when the animation reports success.
                mUserTaskReceiveApi.getReceiveTask(data.getType_id());

                // Uses the tapped view's X and its Y offset by its parent's top, so the animation
                // starts at the button's place inside the list.
                mViewHandler.getAnimationUtil().startRewardAnimation((ViewGroup) mViewHandler.getRecyclerView().getParent(), data.getReward_type(),
                        Integer.parseInt(data.getReward_num()), v.getX(), v.getY() + ((View) v.getParent()).getTop(), ((View) v.getParent()).getTop(), new IStatusCallback() {
                            @Override
                            public void onSuccess() {
                                UmengTrackUtils.clickLongCommentAward();
                                // Marks the task as claimed locally. Rebinding then shows the done
                                // icon and turns the button off.
                                data.setStatus("2");
                                mAdapter.notifyItemChanged(getAdapterPosition());
                                if ("2".equals(data.getReward_type())) {
                                    int coins = Integer.parseInt(data.getReward_num());
                                    // Adds coin rewards (reward_type "2") to the header balance,
                                    // such as "40" + 10 = "50", and then rebinds the header at
                                    // position 0.
                                    mAssetInfo.setMy_coin(Integer.parseInt(mAssetInfo.getMy_coin()) + coins + "");
                                    mAdapter.notifyItemChanged(0);
                                }
                            }

                            @Override
                            public void onFail(String message) {

                            }
                        });
            }
        }

        private void clickSignIn() {
            // Unregistered users are sent to the welcome screen. Registered users see the existing
            // dialog, or one is built from the cached SyncBean.
            if (Settings.isRegistered()) {
                if (mSignInDialog != null) {
                    mSignInDialog.show();
                } else {
                    SyncBean bean = ObjCacheUtil.getObj(SyncBean.class);
                    // With no cached SyncBean the click does nothing, and the next click tries
                    // again.
                    if (bean != null) {
                        mSignInDialog = new SignInDialog(mViewHandler.getActivity(), bean, false);
                    }
                }
            } else {
                WelcomeActivity.openWelcome(mViewHandler.getActivity(), true);
            }
        }
    }

    /**
     * Holder for special-task rows (type 2). It binds from mSpecialTaskVal and does not use the
     * placeholder TaskInfo.
     */
    private class DailyTaskSpecialViewHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<TaskInfo> {
        private DailySpecialTaskView mDailySpecialTaskView;

        public DailyTaskSpecialViewHolder(View itemView) {
            super(itemView);
            mDailySpecialTaskView = (DailySpecialTaskView) itemView;
        }

        @Override
        public void setData(TaskInfo data) {
            if (mSpecialTaskVal != null) {
                // Subtracts the header and invite rows to get the list index: adapter position 2
                // maps to list entry 0.
                mDailySpecialTaskView.SetData(mSpecialTaskVal.list.get(getAdapterPosition() - 2));
            }
        }

        /**
         * Used by onSpecialTaskResult to reach the claim button and its data for the reward
         * animation.
         */
        public DailySpecialTaskView getDailySpecialTaskView() {
            return mDailySpecialTaskView;
        }
    }

    private class DailyTaskInviteViewHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<TaskInfo> {
        private InviteTaskView mInviteTaskView;

        public DailyTaskInviteViewHolder(View itemView) {
            super(itemView);
            mInviteTaskView = (InviteTaskView) itemView;
        }

        @Override
        public void setData(TaskInfo data) {
            // Binds only after the invite request has succeeded and stored its result.
            if (mInviteResultVal != null) {
                mInviteTaskView.setData(mInviteResultVal);
            }
        }
    }

    private class DailyTaskItemNewbieTaskViewHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<TaskInfo> {
        public DailyTaskItemNewbieTaskViewHolder(View itemView) {
            super(itemView);
            // Stores the view in the controller field so onActivityResult can pass results to it.
            mDailyNewTaskView = (DailyNewTaskView) itemView;
        }

        @Override
        public void setData(TaskInfo data) {
            // Binds the whole task response; the newbie view reads the first four tasks from it
            // itself.
            mDailyNewTaskView.setData(getFragment(), mUserNewTaskInfo);
        }
    }

    /**
     * Header row (type 0) showing the coin balance and the remaining/total progress.
     */
    private class DailyTaskRewardViewHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<TaskInfo> {
        private TextView mTextViewMyCoins;
        private TextView mTextViewReward;

        public DailyTaskRewardViewHolder(View itemView) {
            super(itemView);
            mTextViewMyCoins = (TextView) itemView.findViewById(R.id.textViewMyCoins);
            mTextViewReward = (TextView) itemView.findViewById(R.id.textViewReward);

        }

        @Override
        public void setData(TaskInfo data) {
            if (mUserNewTaskInfo != null && mUserNewTaskInfo.getAsset_info() != null) {
                // Takes the balance from the latest response on every bind, so a local coin update
                // lasts only until the next refresh.
                mAssetInfo = mUserNewTaskInfo.getAsset_info();
                mTextViewMyCoins.setText(mAssetInfo.getMy_coin());
                // total_coin is parsed and reduced by the type 11 reward. For example, total_coin
                // "500" with mRewardNum 100 gives "400", and with surplus_coin "80" the text reads
                // "80/400".
                String total = String.valueOf(Integer.parseInt(mAssetInfo.getTotal_coin()) - mRewardNum);
                // Colors only the leading surplus part, from index 0 to its length, with the
                // highlight color.
                mTextViewReward.setText(StringUtil.formatSpannable(String.format("%s%s%s", mAssetInfo.getSurplus_coin(), "/", total), 0, mAssetInfo.getSurplus_coin().length(),
                        mViewHandler.getActivity().getResources().getColor(R.color.color_ff8a00), 0F));
            }

        }
    }


}
