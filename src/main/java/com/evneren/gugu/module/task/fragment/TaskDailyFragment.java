/*
 * Shows the daily task list in a RecyclerView whose rows TaskPresenter supplies through
 * commitData, and turns row clicks into presenter calls, newbie-task requests or launches of other
 * screens. Most finished actions end in getPresenter().Request(), which reloads the whole list;
 * EventBus events and returning activity results trigger the same reload. Some click results
 * instead patch rows already in the adapter and, for the top asset row at position 0, adjust its
 * coin count and box state. Scrolling reports a 0..1 header offset to the host when it is a
 * TaskNewActivity or TaskActivity. The fragment registers on EventBus in onViewCreated and
 * unregisters in onDestroyView.
 */
package com.evneren.gugu.module.task.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.users.UpdateAvatarApi;
import com.evneren.gugu.common.base.mvp.MvpFragment;
import com.evneren.gugu.common.json2model.PhotoData;
import com.evneren.gugu.common.utils.support.recycler.loadmore.LoadMoreRecyclerAdapter;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.my_task.OpenBosVal;
import com.evneren.gugu.data.model.my_task.TaskInfo;
import com.evneren.gugu.data.model.my_task.UserNewTaskInfo;
import com.evneren.gugu.module.club.widget.RewardDialog;
import com.evneren.gugu.module.lottery.LotteryActivity;
import com.evneren.gugu.module.school.home.SchoolHomeActivity;
import com.evneren.gugu.module.store.clothing.ClothingStoreActivity;
import com.evneren.gugu.module.task.TaskActivity;
import com.evneren.gugu.module.task.TaskListItem;
import com.evneren.gugu.module.task.TaskListTopItem;
import com.evneren.gugu.module.task.TaskNewActivity;
import com.evneren.gugu.module.task.TaskPresenter;
import com.evneren.gugu.module.task.dialog.TaskRewardGetDialog;
import com.evneren.gugu.module.task.event.TaskShareEvent;
import com.evneren.gugu.module.task.register.TaskListNewbieRegister;
import com.evneren.gugu.modules.club.activity.ComicClubRecruitmentCenterActivity;
import com.evneren.gugu.modules.conference.event.FollowItemLikeEvent;
import com.evneren.gugu.modules.conference.imagepicker.ImagePicker;
import com.evneren.gugu.modules.conference.imagepicker.activity.ImageGridActivity;
import com.evneren.gugu.modules.conference.imagepicker.bean.ImageItem;
import com.evneren.gugu.modules.creation.CreationPresenter;
import com.evneren.gugu.modules.crop.UCrop;
import com.evneren.gugu.modules.crop.util.NewPhotoCropHelp;
import com.evneren.gugu.modules.home.dialog.NewbieSuitDialog;
import com.evneren.gugu.modules.home.follower.SubscribeEvent;
import com.evneren.gugu.modules.home.model.NewbieActivityStatusItemData;
import com.evneren.gugu.modules.home.model.NewbieTaskDialogModel;
import com.evneren.gugu.modules.spdiy.activity.SpCharacterGalleryActivity;
import com.evneren.gugu.modules.web_h5.GuguWebActivity;
import com.evneren.gugu.modules.weibo.event.WeiboEvent;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.common.TypeParseUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TaskDailyFragment extends MvpFragment<TaskPresenter>
        implements TaskPresenter.View {
    /**
     * Request code for the single-image picker started by openPhoto; onActivityResult reads the
     * picked images only when this comes back with resultCode 1004.
     */
    private final int REQUEST_CODE_SELECT = 0x000070;
    /**
     * Request code for screens opened from newbie tasks; a result with this code reloads the list
     * whatever its resultCode.
     */
    private final int TASK_REQUEST = 6667;
    /**
     * Request code for the web page opened by type_id 17 tasks; only a RESULT_OK return reloads
     * the list.
     */
    private final int WX_REQUEST = 48311;
    private ComicLoadingWidget mLoadingWidget;

    private RecyclerView mRecyclerView;
    private LoadMoreRecyclerAdapter mAdapter;
    private UpdateAvatarApi mUpdateAvatarApi;
    /**
     * Last offset sent to the host's title bar, from 0 with row 0 at the top to 1 once it has
     * scrolled 250dp or more; stays 0 if the host is neither task activity.
     */
    private float currentHeaderOffset = 0f;


    /**
     * Raised by the newbie suit dialog's callback and read when that dialog is dismissed, so the
     * list reloads only after a successful action; reset afterwards so a later dismissal without
     * success does not reload.
     */
    private boolean suiSuccess = false;

    public static TaskDailyFragment newInstance() {
        return new TaskDailyFragment();
    }

    /**
     * Derives the header offset from how far row 0 has moved above the list top; once row 0 is no
     * longer laid out it counts as fully scrolled, giving 1.
     */
    private void updateHeaderBars(RecyclerView recyclerView) {
        View firstView = recyclerView.getLayoutManager().findViewByPosition(0);
        if (firstView == null) {
            updateHeaderView(1f);
            return;
        }
        int height = DisplayUtils.dp2px(250);
        // Clamped to 0..1 over a 250dp range: a top of -125dp gives 125/250 = 0.5, and -400dp
        // gives 1.6, clamped to 1.
        float offset = Math.min(1f, (Math.abs(firstView.getTop()) * 1f) / (height * 1f));
        updateHeaderView(offset);
    }

    /**
     * Records and forwards the offset only for the two task activities; with any other host or no
     * activity, currentHeaderOffset keeps its previous value.
     */
    private void updateHeaderView(float offset) {
        if (getActivity() != null && getActivity() instanceof TaskNewActivity) {
            currentHeaderOffset = offset;
            ((TaskNewActivity) getActivity()).updateTitleBar(offset);
        }
        if (getActivity() != null && getActivity() instanceof TaskActivity) {
            currentHeaderOffset = offset;
            ((TaskActivity) getActivity()).updateTitleBar(offset);
        }
    }

    /**
     * Returns the last offset forwarded to a task host; 0 until the first scroll update.
     */
    public float getCurrentHeaderOffset() {
        return this.currentHeaderOffset;
    }


    @Override
    protected @NonNull
    TaskPresenter createPresenter() {
        return new TaskPresenter(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The layout must contain the RecyclerView and loading widget that onViewCreated looks up
        // by id.
        return inflater.inflate(R.layout.activity_my_task, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Guarded because onViewCreated can run again on the same instance after onDestroyView,
        // and EventBus throws when an already registered subscriber registers again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mRecyclerView = view.findViewById(R.id.id_stickynavlayout_innerscrollview);
        mRecyclerView.setHasFixedSize(true);
        // Three registers are added: daily task rows, the top row with the box, and newbie task
        // rows.
        mAdapter = new LoadMoreRecyclerAdapter(mRecyclerView);
        mAdapter.addRegister(
                new TaskListItem(new TaskListItem.TaskListItemClick() {
                    @Override
                    public void onClickNormal(TaskInfo info) {
                        getPresenter().onClickNormal(info);
                    }

                    @Override
                    public void onClickSpecial(TaskInfo info) {
                        getPresenter().onClickSpecial(info);
                    }

                    @Override
                    public void onClickSuccess(TaskInfo info) {
                        // Marks the matching row as status 1 locally, without a reload.
                        successItemResult(info);
                    }

                    @Override
                    public void onClickCodeSuccess() {

                    }

                    @Override
                    public void onClickLike(TaskInfo info) {
                        // Copies the clicked row's count onto the matching type-4 row, without a
                        // reload.
                        successLikeResult(info);
                    }

                    @Override
                    public void onClickTask(TaskInfo info) {
                        // Only type_id 12 and 17 open a screen here; any other type_id does
                        // nothing.
                        if (info.getType_id().equals("12")) {
                            LotteryActivity.open(new ContextProxy(TaskDailyFragment.this));
                        } else if (info.getType_id().equals("17")) {
                            AnalyticsUtil.trackEvent("w341");
                            GuguWebActivity.openForResult(new ContextProxy(TaskDailyFragment.this),WX_REQUEST, info.jump_url);
                        }
                    }
                })
        );

        mAdapter.addRegister(
                new TaskListTopItem(() -> getPresenter().onClickBox()));

        mAdapter.addRegister(new TaskListNewbieRegister(new TaskListNewbieRegister.ItemClick() {
            @Override
            public void onClickNormal(com.evneren.gugu.data.model.task_new.TaskListItem item) {
                onClickNewbieItem(item);
            }

            @Override
            public void onClickSuccess(com.evneren.gugu.data.model.task_new.TaskListItem item) {
                getNewbieTaskReward(item);
            }
        }));

        mRecyclerView.setLayoutManager(
                new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setAdapter(mAdapter);


        // Each scroll recomputes the offset from row 0's current position rather than summing dy,
        // so the value does not drift after the list is reloaded.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                updateHeaderBars(recyclerView);
            }
        });



        mLoadingWidget = view.findViewById(R.id.loading_layout);
        // Shows the loading state (first argument 0; showReloadError uses 1 for the error state);
        // the widget stays visible until hideReloading hides it.
        mLoadingWidget.setComicLoading(0, 0, 0);
        mLoadingWidget.setVisibility(View.VISIBLE);
        // Tapping the widget retries the same full list request.
        mLoadingWidget.setOnLoadingAgainClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().Request();
            }
        });


        // Starts the first load; results come back through the TaskPresenter.View methods below.
        getPresenter().Request();
    }


    @Override
    public void onDestroyView() {
        // Paired with the registration in onViewCreated, so no event reaches the fragment after
        // its views are gone.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }

    @Override
    @Nullable
    public String getPageName() {
        return "5xsflrcrw";
    }

    /**
     * Each subscriber reloads the full list on the main thread; the three handlers named
     * onUpdateComicLikeEvent are overloads told apart by event type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateComicLikeEvent(FollowItemLikeEvent event) {
        getPresenter().Request();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateComicLikeEvent(TaskShareEvent event) {
        getPresenter().Request();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateComicLikeEvent(WeiboEvent event) {
        // Only WeiboEvent of type USER_FOLLOW triggers a reload; other types are ignored.
        if (event.type.equals("USER_FOLLOW")) {
            getPresenter().Request();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscribeEvent(SubscribeEvent event) {
        getPresenter().Request();
    }



    /**
     * Sends the reward request for item.taskId; bindToLifecycle ties the subscription to the
     * fragment's lifecycle, and the success callback, run on the main thread, shows the reward
     * from the item's own reward fields and then reloads the list.
     */
    private void getNewbieTaskReward(com.evneren.gugu.data.model.task_new.TaskListItem item) {
        Request.build("?m=Api&c=Newbie&a=get_newbie_task_reward").setMethod(0)
                .addUrlParams("task_id", item.taskId).rx()
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    new TaskRewardGetDialog.Builder(getContext(), item.reward_type, String.valueOf(item.reward_num)).build();
                    getPresenter().Request();
                });
    }

    private void onClickNewbieItem(com.evneren.gugu.data.model.task_new.TaskListItem item) {
        // Dispatches on the task id string; ids without a case do nothing.
        switch (item.taskId) {
            case "0":
                // Task 0 first fetches the activity status and builds the suit dialog's model from
                // that response.
                Request.build("?m=Api&c=Newbie&a=get_activity_status").setMethod(0)
                        .rx()
                        .compose(bindToLifecycle())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(result -> {
                            NewbieActivityStatusItemData data = result
                                    .getSuccess(NewbieActivityStatusItemData.class);
                            NewbieSuitDialog newbieSuitDialog = new NewbieSuitDialog(getActivity());
                            NewbieTaskDialogModel suitDialogModel = new NewbieTaskDialogModel();
                            suitDialogModel.setData(data, newbieSuitDialog.getPresenter());
                            newbieSuitDialog.getPresenter().setModel(suitDialogModel);
                            // The callback only raises suiSuccess; the reload waits for dismissal
                            // so it does not run while the dialog is still showing.
                            newbieSuitDialog.setmCallback(() -> suiSuccess = true);
                            newbieSuitDialog.setOnDismissListener(dialog -> {
                                if (suiSuccess) {
                                    getPresenter().Request();
                                    suiSuccess = false;
                                }
                            });
                            newbieSuitDialog.show();
                        });
                break;
            case "1":
                //加入漫迷
                ComicClubRecruitmentCenterActivity.openForResult(new ContextProxy(this), TASK_REQUEST,1);
                break;
            case "3":
                //装扮收集
                ClothingStoreActivity.open(getContextProxy(), "2", 0);
                break;
            case "5":
                //创建漫画
                CreationPresenter.createComic(new ContextProxy(this));
                break;
            case "7":
                //更换头像
                openPhoto();
                break;
            case "10":
                GuguWebActivity.openForResult(new ContextProxy(this), TASK_REQUEST,item.url);
                break;
            case "13":
                // Sets the college guide flag before opening the school home, which also returns
                // with TASK_REQUEST.
                SettingsManagement.user().setShouldChumanCollegeGuide(true);
                SchoolHomeActivity.open(new ContextProxy(this), TASK_REQUEST);
                break;
            case "14":
                //绑定角色卡
                if (item.status == 3) {
                    SpCharacterGalleryActivity.open(new ContextProxy(this), true);
                } else if (item.status == 4) {
                    SpCharacterGalleryActivity.openForChooseRoleCard(this);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Turns off multi-select on the shared ImagePicker instance before starting the grid, so
     * onActivityResult reads just one picked image at index 0.
     */
    private void openPhoto() {
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setMultiMode(false);
        Intent intent1 = new Intent(getContext(), ImageGridActivity.class);
        startActivityForResult(intent1, REQUEST_CODE_SELECT);
    }

    @Override
    public void commitData(List<Object> data) {
        mAdapter.cancelEmpty();
        mAdapter.clearData();
        mAdapter.addDataList(data);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void showReloading() {
        mLoadingWidget.setComicLoading(0, 0, 0);
        mLoadingWidget.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideReloading() {
        mLoadingWidget.setVisibility(View.GONE);
    }

    @Override
    public void showReloadError(String msg) {
        mLoadingWidget.setComicLoading(1, 0, 0);
        mLoadingWidget.setVisibility(View.VISIBLE);
    }


    @Override
    public void clickBoxResult(OpenBosVal val) {
        if (mAdapter != null && mAdapter.getData() != null
                && mAdapter.getData().size() > 0) {
            if (mAdapter.getData().get(0) instanceof UserNewTaskInfo.AssetInfo) {
                UserNewTaskInfo.AssetInfo assetInfo;
                assetInfo = (UserNewTaskInfo.AssetInfo) mAdapter.getData().get(0);
                assetInfo.box_status = 2;
                mAdapter.notifyItemChanged(0);
            }
        }

        RewardDialog.showRewardDialog(getContext(), val.gain.res_type, val.gain.res_value);

    }

    @Override
    public void clickItemResult(TaskInfo taskInfo) {
        if (taskInfo != null) {
            if (mAdapter != null && mAdapter.getData() != null
                    && mAdapter.getData().size() > 0) {
                for (int i = 0; i < mAdapter.getData().size(); i++) {
                    if (mAdapter.getData().get(i) instanceof TaskInfo) {
                        TaskInfo taskInfo1 = (TaskInfo) mAdapter.getData().get(i);
                        // For example, a type-4 claim with type_id 5 changes the first TaskInfo
                        // row whose type_id is 5, even if an earlier row has the same task_id.
                        if (taskInfo.getItemViewType()
                                == 2 && taskInfo.task_id
                                .equals(taskInfo1.task_id)) {
                            taskInfo1.setStatus("2");
                            mAdapter.notifyItemChanged(i);
                            onSetTopItem(taskInfo);
                            break;
                        }
                        if (taskInfo.getItemViewType() == 4 && taskInfo
                                .getType_id().equals(taskInfo1.getType_id())) {
                            taskInfo1.setStatus("2");
                            mAdapter.notifyItemChanged(i);
                            onSetTopItem(taskInfo);
                            break;
                        }
                    }
                }
            }

            new TaskRewardGetDialog.Builder(getContext(), taskInfo.getReward_type(),
                    taskInfo.getReward_num()).build();

        }
    }

    /**
     * Uses the same matching rules as clickItemResult but sets status 1, with no coin update and
     * no dialog.
     */
    private void successItemResult(TaskInfo taskInfo) {
        if (taskInfo != null) {
            if (mAdapter != null && mAdapter.getData() != null
                    && mAdapter.getData().size() > 0) {
                for (int i = 0; i < mAdapter.getData().size(); i++) {
                    if (mAdapter.getData().get(i) instanceof TaskInfo) {
                        TaskInfo taskInfo1 = (TaskInfo) mAdapter.getData().get(i);
                        if (taskInfo.getItemViewType()
                                == 2 && taskInfo.task_id
                                .equals(taskInfo1.task_id)) {
                            taskInfo1.setStatus("1");
                            mAdapter.notifyItemChanged(i);
                            break;
                        }
                        if (taskInfo.getItemViewType() == 4 && taskInfo
                                .getType_id().equals(taskInfo1.getType_id())) {
                            taskInfo1.setStatus("1");
                            if (taskInfo.total_count != 0) {
                                taskInfo.count = taskInfo.total_count;
                            }
                            mAdapter.notifyItemChanged(i);
                            break;
                        }
                    }
                }
            }
        }
    }


    /**
     * Only type-4 items are matched, by type_id, and only the count of the first matching row
     * changes.
     */
    private void successLikeResult(TaskInfo taskInfo) {
        if (taskInfo != null) {
            if (mAdapter != null && mAdapter.getData() != null
                    && mAdapter.getData().size() > 0) {
                for (int i = 0; i < mAdapter.getData().size(); i++) {
                    if (mAdapter.getData().get(i) instanceof TaskInfo) {
                        TaskInfo taskInfo1 = (TaskInfo) mAdapter.getData().get(i);
                        if (taskInfo.getItemViewType()
                                == 4 && taskInfo
                                .getType_id().equals(taskInfo1.getType_id())) {
                            taskInfo1.count = taskInfo.count;
                            mAdapter.notifyItemChanged(i);
                            break;
                        }
                    }
                }
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The first picked path goes to the cropper under the name tem_ plus the current time in
        // milliseconds plus .jpg, giving each crop a new file name.
        if (requestCode == REQUEST_CODE_SELECT && resultCode == 1004) {
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data
                    .getSerializableExtra("extra_result_items");
            Uri uri = Uri.fromFile(new File(images.get(0).path));
            String tempSaveName = "tem_" + System.currentTimeMillis() + ".jpg";
            NewPhotoCropHelp.tailor(new ContextProxy(this), uri, tempSaveName, "user",
                    400);
        }
        // Request code 69 marks the crop step; resultCode 0 equals Activity.RESULT_CANCELED.
        if (requestCode == 69 && resultCode == 0) {
            //取消重新选择
            openPhoto();
        }

        if (resultCode == Activity.RESULT_OK && requestCode == 69) { //开始上传头像
            // The loading dialog is dismissed in the upload callbacks, on success or error.
            showLoadingDialog();
            final Uri resultUri = UCrop.getOutput(data);
            // The API object and its callback are created on the first upload and reused for later
            // ones.
            if (mUpdateAvatarApi == null) {
                mUpdateAvatarApi = new UpdateAvatarApi(getActivity(),
                        new UpdateAvatarApi.IUpdateAvatarCallback() {
                            @Override
                            public void onUpdateAvatarSuccess(PhotoData photoData) {
                                // Success reloads the list so the task rows reflect the new
                                // avatar.
                                getPresenter().Request();
                                dismissLoadingDialog();
                            }

                            @Override
                            public void onUpdateAvatarError(Exception msg, String errMsg) {
                                ToastUtils.show("上传头像失败");
                                dismissLoadingDialog();
                            }
                        });
            }
            if (resultUri != null) {
                mUpdateAvatarApi.uploadUserAvatar(resultUri.getPath(), this);
            }
        }
        // A result with request code 1005 reloads the list whatever its resultCode.
        if (requestCode == 1005) {
            getPresenter().Request();
        }

        if(requestCode == TASK_REQUEST){
            getPresenter().Request();
        }

        if (requestCode == WX_REQUEST && resultCode == Activity.RESULT_OK) {
            getPresenter().Request();
        }

        // The store helper gets every result and calls back with isSuccess; the list reloads only
        // when that is true.
        if (ClothingStoreActivity.handleActivityResult(requestCode, resultCode, data,
                isSuccess -> {
                    if (isSuccess) {
                        getPresenter().Request();
                    }
                })) {
        }
    }

    /**
     * Adds a coin reward (reward_type 2) to the top row's surplus coins and arms the box (status
     * 1) once surplus reaches total, unless the box is already 2. For example, surplus 80 plus a
     * reward of 30 against a total of 100 gives 110, so box_status becomes 1. Other reward types
     * leave the surplus unchanged but still re-check the box. Callers reach this only after a row
     * matched, so the list is non-empty.
     */
    private void onSetTopItem(TaskInfo taskInfo) {
        if (mAdapter.getData().get(0) instanceof UserNewTaskInfo.AssetInfo) {
            UserNewTaskInfo.AssetInfo assetInfo = (UserNewTaskInfo.AssetInfo) mAdapter.getData()
                    .get(0);
            int surplusCoin = TypeParseUtil.parseInt(assetInfo.getSurplus_coin());
            if (taskInfo.getReward_type() == 2) {
                surplusCoin =
                        surplusCoin + TypeParseUtil.parseInt(taskInfo.getReward_num());
            }
            int totalCoin = TypeParseUtil.parseInt(assetInfo.getTotal_coin());
            if (surplusCoin >= totalCoin && assetInfo.box_status != 2) {
                assetInfo.box_status = 1;
            }
            // The new surplus is written back as a string, the same form it was read in.
            assetInfo.setSurplus_coin(String.valueOf(surplusCoin));
            mAdapter.notifyItemChanged(0);
        }
    }


}
