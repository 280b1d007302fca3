/*
 * Shows a refresh-only list of newbie tasks with a header row, and handles the actions each task
 * needs. A refresh first fetches the activity status; when that succeeds, the task list is
 * fetched. When the list arrives, the data is replaced and the type-2 check runs, which may show
 * the finish dialog or the suit dialog. Row taps either open the task's destination or claim its
 * reward with an animation. Activity results handle picking, cropping and uploading an avatar, and
 * a refresh for request 1005. The EventBus registration made in onActivityCreated is removed in
 * onDestroy.
 */
package com.evneren.gugu.modules.home.controller;

import com.evneren.lib.app.ContextProxy;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.interfaces.IStatusCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.api.users.UpdateAvatarApi;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.json2model.PhotoData;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.common.utils.event.CommonEvent;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.club.activity.ComicClubRecruitmentCenterActivity;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.conference.imagepicker.ImagePicker;
import com.evneren.gugu.modules.conference.imagepicker.activity.ImageGridActivity;
import com.evneren.gugu.modules.conference.imagepicker.bean.ImageItem;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.creation.CreationPresenter;
import com.evneren.gugu.modules.crop.UCrop;
import com.evneren.gugu.modules.crop.util.NewPhotoCropHelp;
import com.evneren.gugu.modules.home.dialog.NewbieSuitDialog;
import com.evneren.gugu.modules.home.dialog.NewbieTaskFinishDialog;
import com.evneren.gugu.modules.home.model.INewbieTaskDialogModel;
import com.evneren.gugu.modules.home.model.NewbieActivityStatusItemData;
import com.evneren.gugu.modules.home.model.NewbieTaskDialogModel;
import com.evneren.gugu.modules.home.model.NewbieTaskItem;
import com.evneren.gugu.modules.new_user.controller.NewUserEditorDescController;
import com.evneren.gugu.modules.shop_package.StrokeTextView;
import com.evneren.gugu.modules.spdiy.activity.SpCharacterGalleryActivity;
import com.evneren.gugu.modules.spdiy.cloudsp.clothing.ClothingStoreDialog;
import com.evneren.gugu.modules.web_h5.H5ShopActivity;
import com.evneren.gugu.modules.welcome.SettingNicknameActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewbieTaskFragmentController extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreController<NewbieTaskItem> {

    /**
     * onActivityResult matches this code together with result code 1004 to read the picked images.
     */
    private final int REQUEST_CODE_SELECT = 111;
    /**
     * Created on the first suit-dialog show and reused after that; its data is reset before every
     * show.
     */
    private INewbieTaskDialogModel mINewbieTaskDialogModel;
    /**
     * Created lazily in showNewbieSuitDialog and shown again on later calls instead of building a
     * new dialog.
     */
    private NewbieSuitDialog mNewbieSuitDialog;

    /**
     * The three requests are built once and reused; the reward request is built on the first claim
     * rather than here.
     */
    private Request mRequestNewbieTaskList;
    private Request mRequestActivityStatus;
    private Request mRequestTaskReward;
    /**
     * Status from the last successful activity-status response, read by the header and by
     * onCommonEvent; it stays null until the first success.
     */
    private NewbieActivityStatusItemData mNewbieActivityStatusItemData;

    /**
     * The header is always at adapter position 0, because each list load inserts a null
     * placeholder there.
     */
    private final int VIEW_TYPE_HEADER = 0;
    private final int VIEW_TYPE_NORMAL = 1;
    /**
     * Built on the first successful crop and reused for later uploads.
     */
    private UpdateAvatarApi mUpdateAvatarApi;

    public NewbieTaskFragmentController(Fragment fragment) {
        super(fragment);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Lets type 2 and 3 CommonEvents posted elsewhere reach onCommonEvent; unregistered in
        // onDestroy.
        EventBus.getDefault().register(this);
        // Spacing replaces a divider: 10dp under the header and half of 1dp under each task. The
        // half uses integer division, so 3px gives 1px and 1px gives 0.
        mViewHandler.getRecyclerView().addItemDecoration(new RecyclerView.ItemDecoration() {

            int size10 = ScreenUtil.dpToPx(10);
            int size_0d5 = ScreenUtil.dpToPx(1) / 2;

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.set(0, 0, 0, size10);
                } else {
                    outRect.set(0, 0, 0, size_0d5);
                }
            }
        });

        // The null checks keep an existing request and its callback, bound to the activity it was
        // first built with, if this runs again.
        if (mRequestNewbieTaskList == null) {
            mRequestNewbieTaskList = Request.build("?m=Api&c=Newbie&a=get_newbie_task_list");
            mRequestNewbieTaskList.setMethod(0);
            mRequestNewbieTaskList.setRequestCallback(new RequestCallback(mViewHandler.getActivity()) {
                @Override
                protected void onSuccess(ApiResult result) {
                    List<NewbieTaskItem> list = result.getSuccessList(new TypeToken<List<NewbieTaskItem>>() {
                    }.getType(), "task_list");
                    // Clearing before adding makes each load replace the list instead of appending
                    // a second copy.
                    mDataList.clear();
                    // A null placeholder occupies position 0 for the header, so real tasks start
                    // at index 1 and every loop over mDataList starts there.
                    list.add(0, null);
                    mDataList.addAll(list);
                    mViewHandler.finishRefreshData();
                    mViewHandler.finishLoadMoreData();
                    // The whole list comes in one response, so load-more stays off after every
                    // load.
                    mViewHandler.setLoadMoreEnable(false);
                    mAdapter.notifyDataSetChanged();
                    // Runs the completion and suit-dialog check directly, without posting to
                    // EventBus, once fresh data is in place.
                    onCommonEvent(new CommonEvent(2));
                }

                @Override
                protected void onFail(Exception e, String msg) {
                    // The previous list is left in mDataList; only the view's failure state is
                    // shown.
                    mViewHandler.refreshDataFail();
                }
            });
        }

        if (mRequestActivityStatus == null) {
            mRequestActivityStatus = Request.build("?m=Api&c=Newbie&a=get_activity_status");
            mRequestActivityStatus.setMethod(0);
            mRequestActivityStatus.setRequestCallback(new RequestCallback(mViewHandler.getActivity()) {
                @Override
                protected void onSuccess(ApiResult result) {

                    // The task list is requested only after the status succeeds, so a status
                    // failure ends the refresh with no list request.
                    mRequestNewbieTaskList.sendRequest();
                    mNewbieActivityStatusItemData = result.getSuccess(NewbieActivityStatusItemData.class);
                }

                @Override
                protected void onFail(Exception e, String msg) {
                    mViewHandler.refreshDataFail();
                }
            });
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public RecyclerView.ItemDecoration getDivider() {
        // Returning null leaves the spacing entirely to the decoration added in onActivityCreated.
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 gives the header type, and so the header layout and NewbieTaskHeaderHolder;
        // any other position gives a task row.
        return (position == 0) ? VIEW_TYPE_HEADER : VIEW_TYPE_NORMAL;
    }

    @Override
    public int getItemLayoutRes(int viewType) {
        return viewType == VIEW_TYPE_HEADER ? R.layout.recyclerview_newbie_task_head_item : R.layout.recyclerview_newbie_task_item;
    }

    @Override
    public RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder getItemHolder(View view, int viewType) {
        return viewType == VIEW_TYPE_HEADER ? new NewbieTaskHeaderHolder(view) : new NewbieTaskItemHolder(view);
    }

    @Override
    public void onRefresh() {
        // The status request starts the status-then-list chain, which ends in finishRefreshData or
        // refreshDataFail.
        mViewHandler.setEmptyViewLoading(0, 0);
        mRequestActivityStatus.sendRequest();
    }

    @Override
    public void onLoadMore() {
        //不需要实现
    }

    /**
     * Type 2 re-checks completion and the suit dialog; type 3 forces a full refresh. This runs on
     * the main thread when posted and is also called directly by the request callbacks.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommonEvent(CommonEvent easeEvent) {
        if (easeEvent.type == 2) {
            boolean isTaskFinish = false;
            // Once all rewards are received or no days remain, the finish dialog appears only if
            // every task row has status 2. For statuses 2, 2, 1 the loop breaks at the third row
            // with false. If there is only the header row, the loop never runs and no dialog
            // shows.
            if (mNewbieActivityStatusItemData.getAll_received() == 1 || mNewbieActivityStatusItemData.getRemaining_days() == 0) {
                //新手任务都完成时或结束时,再次判断是否任务都完成

                for (int i = 1; i < mDataList.size(); i++) {
                    if (mDataList.get(i).getStatus() != 2) {
                        isTaskFinish = false;
                        break;
                    } else {
                        isTaskFinish = true;
                    }
                }

                if (isTaskFinish == true) {
                    new NewbieTaskFinishDialog(mViewHandler.getActivity()).show();
                }
            } else {
                // While days remain and today's suit is unclaimed, the suit dialog shows once per
                // user per remaining-days value. For example, the flag key for 5 days differs from
                // the key for 4 days, so each new day value can show it again.
                if (mNewbieActivityStatusItemData.getToday_received() == 0 && mNewbieActivityStatusItemData.getRemaining_days() != 0) {
                    //每个用户每个剩余天数只弹一次套装弹窗
                    if (!SettingsManagement.global().getBoolean("newbietask_suit_dialog_first" + SettingsManagement.getUserId() + mNewbieActivityStatusItemData.getRemaining_days())) {
                        SettingsManagement.global().put("newbietask_suit_dialog_first" + SettingsManagement.getUserId() + mNewbieActivityStatusItemData.getRemaining_days(), true);
                        showNewbieSuitDialog();
                    }
                }
            }
        } else if (easeEvent.type == 3) {
            onRefresh();
        }

    }


    /**
     * A task row whose state button reads its item back from the view tag set in setTaskState, so
     * a click acts on the item the recycled row currently shows.
     */
    private class NewbieTaskItemHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<NewbieTaskItem> implements View.OnClickListener {

        private SimpleDraweeView mSimpleDraweeViewImg;
        private TextView mTextViewTitle;
        private TextView mTextViewReward;
        private TextView mTextViewState;
        private final int BTN_WINDTH = ScreenUtil.dpToPx(46);
        private final int BTN_HEIGHT = ScreenUtil.dpToPx(22);

        public NewbieTaskItemHolder(View itemView) {
            super(itemView);
            mSimpleDraweeViewImg = (SimpleDraweeView) itemView.findViewById(R.id.img);
            mTextViewTitle = (TextView) itemView.findViewById(R.id.textViewTitle);
            mTextViewReward = (TextView) itemView.findViewById(R.id.textViewReward);
            mTextViewState = (TextView) itemView.findViewById(R.id.textViewState);
            mTextViewState.setOnClickListener(this);
        }

        @Override
        public void setData(NewbieTaskItem data) {
            // The icon comes from the task id through getResourceId, not from the server data.
            mSimpleDraweeViewImg.setImageURI(UriUtil.getUriForResourceId(getResourceId(data)));
            mTextViewTitle.setText(data.getTask_title());

            // Reward types 1, 2 and 3 pick the icon drawn left of the "x" count; any other type
            // changes neither the icon nor the text.
            switch (data.getReward_type()) {
                case 1:
                    mTextViewReward.setCompoundDrawablesWithIntrinsicBounds(R.drawable.zs_24x24, 0, 0, 0);
                    mTextViewReward.setText("x" + data.getReward_num());
                    break;
                case 2:
                    mTextViewReward.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gold24, 0, 0, 0);
                    mTextViewReward.setText("x" + data.getReward_num());
                    break;
                case 3:
                    mTextViewReward.setCompoundDrawablesWithIntrinsicBounds(R.drawable.yhj24, 0, 0, 0);
                    mTextViewReward.setText("x" + data.getReward_num());
                    break;
            }
            setTaskState(data);
        }

        private int getResourceId(NewbieTaskItem data) {
            // Task ids with no case, including 9, keep the task-1 icon.
            int drawableResId = R.drawable.newbie_task_icon_jrmhs;
            switch (data.getTask_id()) {
                case 1:
                    drawableResId = R.drawable.newbie_task_icon_jrmhs;
                    break;
                case 2:
                    drawableResId = R.drawable.newbie_task_icon_cjjs2;
                    break;
                case 3:
                    drawableResId = R.drawable.newbie_task_icon_gmfz;
                    break;
                case 4:
                    drawableResId = R.drawable.newbie_task_icon_hdfs;
                    break;
                case 5:
                    drawableResId = R.drawable.newbie_task_icon_fbzp;
                    break;
                case 6:
                    drawableResId = R.drawable.newbie_task_icon_xgnc;
                    break;
                case 7:
                    drawableResId = R.drawable.newbie_task_icon_sctx;
                    break;
                case 8:
                    drawableResId = R.drawable.newbie_task_icon_tjqm;
                    break;
                case 10:
                    drawableResId = R.drawable.newbie_task_icon_w;
                    break;
                default:
                    break;
            }
            return drawableResId;
        }

        /**
         * Status 0 shows a fixed-size "go" button, with different text for task 10; status 1 shows
         * a fixed-size claim button; status 2 shows only the done image at wrap-content size. The
         * tag is set first so onClick gets this item.
         */
        private void setTaskState(NewbieTaskItem data) {
            mTextViewState.setTag(data);
            switch (data.getStatus()) {
                case 0:
                    mTextViewState.setText(data.getTask_id() == 10 ? R.string.activity_newbie_task_item_btn_text : R.string.special_task_goto);
                    mTextViewState.setTextColor(mViewHandler.getActivity().getResources().getColor(R.color.color_fc6970));
                    mTextViewState.setBackgroundResource(R.drawable.bg_ffffff_corner_3_border_fc6970);
                    mTextViewState.getLayoutParams().width = BTN_WINDTH;
                    mTextViewState.getLayoutParams().height = BTN_HEIGHT;
                    break;
                case 1:
                    mTextViewState.setText(R.string.match_award_button_finish);
                    mTextViewState.setTextColor(mViewHandler.getActivity().getResources().getColor(R.color.color_ffffff));
                    mTextViewState.setBackgroundResource(R.drawable.btn_bg_fc6970_corners_3_pre_e25e65);
                    mTextViewState.getLayoutParams().width = BTN_WINDTH;
                    mTextViewState.getLayoutParams().height = BTN_HEIGHT;

                    break;
                case 2:
                    mTextViewState.setText("");
                    mTextViewState.setBackgroundResource(R.drawable.creation_ok);
                    mTextViewState.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    mTextViewState.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

                    break;
            }
        }

        @Override
        public void onClick(View view) {
            final NewbieTaskItem data = (NewbieTaskItem) view.getTag();
            // Taps on a row with status 2, or any other status, do nothing.
            switch (data.getStatus()) {
                case 0:
                    doTasks(data);
                    break;
                case 1:
                    //奖励动画
                    getNewbieTaskReward(data.getTask_id() + "", data.getTask_title());
                    // The animation starts at the tapped button inside the list's parent: its x
                    // comes from the button, and its y is the row's top plus the button's y within
                    // the row.
                    mViewHandler.getAnimationUtil().startRewardAnimation((ViewGroup) mViewHandler.getRecyclerView().getParent(), data.getReward_type() + "", data.getReward_num(), view.getX(), ((View) view.getParent()).getTop() + view.getY(), ((View) view.getParent()).getTop(), new IStatusCallback() {
                        @Override
                        public void onSuccess() {
                            UmengTrackUtils.clickNewbieTaskSuccess(data.getTask_title());
                            // The item is marked collected only locally, and only when the
                            // animation reports success. The reward request above is sent
                            // regardless; if it fails, the list is reloaded from the server.
                            data.setStatus(2);
                            // Rebinding the row redraws the button in its status-2 form.
                            mAdapter.notifyItemChanged(getAdapterPosition());
                        }

                        @Override
                        public void onFail(String msg) {

                        }
                    });
                    break;
            }
        }

        /**
         * Each task id opens the place where that task is done; id 9 and unknown ids do nothing.
         */
        public void doTasks(NewbieTaskItem data) {
            switch (data.getTask_id()) {
                case 1:
                    //正在招募的漫画中心的
                    ComicClubRecruitmentCenterActivity.open(mViewHandler.getActivity(), 1);
                    break;
                case 2:
                    SpCharacterGalleryActivity.open(mViewHandler.getActivity(), true);
                    break;
                case 3:
                    // Closing the shop reloads the whole list, so the task status comes from the
                    // server again.
                    ClothingStoreDialog.openClothingShop("2", 0, mViewHandler.getFragmentManager()).setOnDismissListener(new ClothingStoreDialog.OnDismissListener(){
                        @Override
                        public void onDismiss() {
                            //刷新
                            onRefresh();
                        }
                    });
                    break;
                case 4:
                    //不需要跳转，只提示
                    CreateUtils.trace(this, "doTasks（）", mViewHandler.getActivity().getString(R.string.new_bite_task_item_fan_toast));
                    break;
                case 5:
                    CreationPresenter.createComic(new ContextProxy(mViewHandler.getActivity()));
                    break;
                case 6:
                    SettingNicknameActivity.editNickName(mViewHandler.getActivity());
                    break;
                case 7:
                    // Task 7 runs picker, then crop, then upload, continuing in onActivityResult.
                    openPhoto();
                    break;
                case 8:
                    NewUserEditorDescController.open(mViewHandler.getActivity(), 0, NewUserEditorDescController.class, "", "", mViewHandler.getActivity().getString(R.string.desc_limit));
                    break;
                case 10:
                    H5ShopActivity.open(mViewHandler.getActivity(), data.getUrl());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sends the claim for one task. On success the completion and suit checks run again; on
     * failure the whole list is reloaded.
     */
    private void getNewbieTaskReward(String taskId, final String name) {
        if (mRequestTaskReward == null) {
            mRequestTaskReward = Request.build("?m=Api&c=Newbie&a=get_newbie_task_reward");
            mRequestTaskReward.setMethod(0);
            mRequestTaskReward.setRequestCallback(new RequestCallback(mViewHandler.getActivity()) {
                @Override
                protected void onSuccess(ApiResult result) {
                    onCommonEvent(new CommonEvent(2));
                }

                @Override
                protected void onFail(Exception e, String msg) {
                    onRefresh();
                }
            });
        }
        // The one shared request gets the task_id of the current claim before each send.
        mRequestTaskReward.addUrlParams("task_id", taskId);
        mRequestTaskReward.sendRequest();
        // The tracking event is sent on every claim tap, whatever the request's outcome.
        UmengTrackUtils.clickNewbieTaskAward(name);
    }


    /**
     * Header row showing the banner and a countdown or an end message; tapping it opens the suit
     * dialog.
     */
    private class NewbieTaskHeaderHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<NewbieTaskItem> {
        private SimpleDraweeView mSimpleDraweeViewHeader;
        private StrokeTextView mTextViewHintPrefix;
        private TextView mTextViewDay;
        private StrokeTextView mTextViewHintSuffix;

        public NewbieTaskHeaderHolder(View itemView) {
            super(itemView);
            mSimpleDraweeViewHeader = (SimpleDraweeView) itemView.findViewById(R.id.imageHeader);
            mTextViewHintPrefix = (StrokeTextView) itemView.findViewById(R.id.textViewHintPrefix);
            mTextViewDay = (TextView) itemView.findViewById(R.id.textViewDay);
            mTextViewHintSuffix = (StrokeTextView) itemView.findViewById(R.id.textViewHintSuffix);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showNewbieSuitDialog();
                }
            });
        }

        @Override
        public void setData(NewbieTaskItem data) {
            mSimpleDraweeViewHeader.setImageURI(UriUtil.getUriForResourceId(R.drawable.newbie_task_banner));
            // The item passed here is the null placeholder, so the hint is taken from the stored
            // activity status instead.
            setTextHint(mNewbieActivityStatusItemData);
        }

        private void setTextHint(NewbieActivityStatusItemData data) {

            // Before any status has arrived, the hint views keep their layout defaults.
            if (mNewbieActivityStatusItemData != null) {
                // All-received is checked before ended, so a finished and expired activity shows
                // the all-received text. Otherwise, for 3 remaining days the header shows the
                // start text with "：", then "3", then the suffix.
                if (data.getAll_received() == 1) {
                    mTextViewDay.setVisibility(View.GONE);
                    mTextViewHintSuffix.setVisibility(View.GONE);
                    mTextViewHintPrefix.setText(R.string.new_bite_task_header_hint_get_all_suit);
                } else if (data.getRemaining_days() == 0) {
                    mTextViewDay.setVisibility(View.GONE);
                    mTextViewHintSuffix.setVisibility(View.GONE);
                    mTextViewHintPrefix.setText(R.string.match_detail_end);
                } else {
                    mTextViewDay.setVisibility(View.VISIBLE);
                    mTextViewHintSuffix.setVisibility(View.VISIBLE);
                    mTextViewHintPrefix.setText(mViewHandler.getActivity().getString(R.string.match_detail_start_ing) + "：");
                    mTextViewDay.setText(data.getRemaining_days() + "");
                    mTextViewHintSuffix.setText(" " + mViewHandler.getActivity().getString(R.string.new_bite_task_header_hint_ing_suffix));
                }
            }
        }
    }

    private void showNewbieSuitDialog() {
        if (mNewbieSuitDialog == null) {
            mNewbieSuitDialog = new NewbieSuitDialog(mViewHandler.getActivity());
        }
        if (mINewbieTaskDialogModel == null) {
            mINewbieTaskDialogModel = new NewbieTaskDialogModel();
        }
        // The model gets the latest status on every show, so a reused dialog reflects the current
        // data.
        mINewbieTaskDialogModel.setData(mNewbieActivityStatusItemData, mNewbieSuitDialog.getPresenter());
        mNewbieSuitDialog.getPresenter().setModel(mINewbieTaskDialogModel);
        mNewbieSuitDialog.show();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker reports success as 1004. Only the first item is cropped, since the picker
        // runs in single mode, and the destination name is kept unique by the current time in
        // milliseconds.
        if (requestCode == REQUEST_CODE_SELECT && resultCode == 1004) {
            ArrayList<ImageItem> mImageItemList = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
            Uri source = Uri.fromFile(new File(mImageItemList.get(0).path));
            String destination = "tem_" + System.currentTimeMillis() + ".jpg";
            NewPhotoCropHelp.tailor(new ContextProxy(getFragment()), source, destination, "user", 400);
        }

        // Request 69 is treated as the crop result: cancelling the crop reopens the picker so
        // another image can be chosen.
        if (requestCode == 69 && resultCode == Activity.RESULT_CANCELED) {
            openPhoto();
        }

        if (resultCode == Activity.RESULT_OK && requestCode == 69) {
            ((BaseActivity) mViewHandler.getActivity()).showLoadingDialog();
            // The loading dialog shown just before this is dismissed by both upload callbacks.
            final Uri resultUri = UCrop.getOutput(data);

            if (mUpdateAvatarApi == null) {
                mUpdateAvatarApi = new UpdateAvatarApi(mViewHandler.getActivity(), new UpdateAvatarApi.IUpdateAvatarCallback() {
                    @Override
                    public void onUpdateAvatarSuccess(PhotoData data) {
                        // After the upload, the first task-7 row becomes claimable (status 1), not
                        // done, so the user still taps to collect the reward.
                        for (int i = 1; i < mDataList.size(); i++) {
                            if (7 == mDataList.get(i).getTask_id()) {
                                mDataList.get(i).setStatus(1);
                                mAdapter.notifyItemChanged(i);
                                break;
                            }
                        }
                        ((BaseActivity) mViewHandler.getActivity()).dismissLoadingDialog();
                    }

                    @Override
                    public void onUpdateAvatarError(Exception exception, String msg) {
                        ((BaseActivity) mViewHandler.getActivity()).dismissLoadingDialog();
                    }
                });
            }
            mUpdateAvatarApi.uploadUserAvatar(resultUri.getPath());
        }

        // Any other screen opened with request 1005 that returns RESULT_OK reloads the list.
        if (requestCode == 1005 && resultCode == Activity.RESULT_OK) {
            onRefresh();
        }

    }


    /**
     * The picker is set to single mode before launch, and the result returns through the fragment
     * with REQUEST_CODE_SELECT.
     */
    private void openPhoto() {
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setMultiMode(false);
        Intent intent = new Intent(mViewHandler.getActivity(), ImageGridActivity.class);
        getFragment().startActivityForResult(intent, REQUEST_CODE_SELECT);
    }

}
