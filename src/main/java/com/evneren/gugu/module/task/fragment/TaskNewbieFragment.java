/*
 * Shows the newbie task screen as a refreshable list with only one page: a banner row built from
 * activity status and invite data, then each task group's title string followed by that group's
 * task rows. createRequest zips three requests into that flat list, the two diff callbacks decide
 * which rows changed on reload, and three registers render rows by their data class. Task row
 * buttons either launch the screen where a task is done or claim a ready reward, which then marks
 * the row claimed in place. The avatar task runs a pick, crop and upload chain through
 * onActivityResult. Scrolling sends a 0-to-1 header offset to a hosting TaskNewActivity.
 */
package com.evneren.gugu.module.task.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.api.users.UpdateAvatarApi;
import com.evneren.gugu.common.base.RefreshListFragment;
import com.evneren.gugu.common.json2model.PhotoData;
import com.evneren.gugu.common.utils.support.recycler.AbsRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.invite.InviteInfo;
import com.evneren.gugu.data.model.task_new.TaskListItem;
import com.evneren.gugu.data.model.task_new.TaskNewList;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.school.home.SchoolHomeActivity;
import com.evneren.gugu.module.store.clothing.ClothingStoreActivity;
import com.evneren.gugu.module.task.TaskNewActivity;
import com.evneren.gugu.module.task.dialog.TaskRewardGetDialog;
import com.evneren.gugu.modules.club.activity.ComicClubRecruitmentCenterActivity;
import com.evneren.gugu.modules.conference.imagepicker.ImagePicker;
import com.evneren.gugu.modules.conference.imagepicker.activity.ImageGridActivity;
import com.evneren.gugu.modules.conference.imagepicker.bean.ImageItem;
import com.evneren.gugu.modules.creation.CreationPresenter;
import com.evneren.gugu.modules.crop.UCrop;
import com.evneren.gugu.modules.crop.util.NewPhotoCropHelp;
import com.evneren.gugu.modules.home.dialog.NewbieSuitDialog;
import com.evneren.gugu.modules.home.model.NewbieActivityStatusItemData;
import com.evneren.gugu.modules.home.model.NewbieTaskDialogModel;
import com.evneren.gugu.modules.invite_activity.InviteActivity;
import com.evneren.gugu.modules.spdiy.activity.SpCharacterGalleryActivity;
import com.evneren.gugu.modules.web_h5.GuguWebActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.core.common.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function3;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TaskNewbieFragment extends RefreshListFragment {


    /**
     * Request code for the single-image picker started by openPhoto; onActivityResult only starts
     * a crop when the picker answers with result code 1004.
     */
    private final int REQUEST_CODE_SELECT = 111;
    /**
     * Request code for screens opened from task rows; any result with this code reloads the first
     * page, so task progress made there shows up on return.
     */
    private final int TASK_REQUEST = 6666;

    /**
     * Created on first use in showNewbieSuitDialog and reused afterwards, so its presenter
     * outlives each show.
     */
    private NewbieSuitDialog mNewbieSuitDialog;

    /**
     * Built once, on the first successful crop; its callback is bound to this fragment, so later
     * uploads reuse the same reload and dismiss handling.
     */
    private UpdateAvatarApi mUpdateAvatarApi;

    /**
     * Runs after the base class has inflated the list, so the recycler is found in the given view
     * and only its background colour is changed here.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setBackgroundColor(Color.parseColor("#F9EEEB"));
    }

    /**
     * The arguments bundle is empty; it is set so the fragment always has non-null arguments.
     */
    public static TaskNewbieFragment newInstance() {
        TaskNewbieFragment fragment = new TaskNewbieFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * Turns the first row's scroll position into a header offset between 0 and 1 and passes it on
     * through updateHeaderView.
     */
    private void updateHeaderBars(RecyclerView recyclerView) {
        // findViewByPosition returns null when row 0 is not laid out, which here means the banner
        // has scrolled fully off screen, so the offset is forced to 1.
        View firstView = recyclerView.getLayoutManager().findViewByPosition(0);
        if (null == firstView){
            float headerOffset = 1f;
            updateHeaderView(headerOffset);
            return;
        }
        final int height = DisplayUtils.dp2px(240);
        // The offset is how far the first row's top has moved above the list, as a fraction of
        // 240dp, capped at 1. Example at density 2: height is 480px, a top of -120 gives 120 / 480
        // = 0.25, and a top of -600 gives 1.
        float offset = Math.min(1, Math.abs(firstView.getTop()) / (height * 1.0f));
        updateHeaderView(offset);
    }

    /**
     * Stores the offset and forwards it to the title bar only when the host is TaskNewActivity;
     * under any other host the stored value stays where it was.
     */
    private void updateHeaderView(float headerOffset){
        if(getActivity() != null && getActivity() instanceof TaskNewActivity) {
            currentHeaderOffset = headerOffset;
            ((TaskNewActivity) getActivity()).updateTitleBar(headerOffset);
        }
    }

    /**
     * Last offset sent to the activity, 0 until the first scroll event reaches a TaskNewActivity
     * host.
     */
    private float currentHeaderOffset = 0;
    public float getCurrentHeaderOffset() {
        return currentHeaderOffset;
    }


    /**
     * Uses a vertical linear layout and recomputes the header offset on every scroll callback, so
     * the title bar follows the list as it moves.
     */
    @Override
    public void setupRecyclerView(RecyclerView recyclerView) {

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                updateHeaderBars(recyclerView);
            }
        });
    }

    /**
     * The adapter picks a register by the row object's class: TaskTopItemVal rows go to the
     * banner, TaskListItem rows to the task row, and String rows to the group title.
     */
    @Override
    public List<AbsRecyclerRegister> setupDataRegister() {
        return toList(new TaskNewbieTop(), new TaskNewbieItem(), new TaskNewbieTittleItem());
    }

    /**
     * Builds the entire list in one request. Any page after the first resolves to an empty list,
     * which gives the base class nothing more to append.
     */
    @Override
    protected Observable<List<Object>> createRequest(@Nullable Object lastItemData, int page) {
        if (page > 1){
            return Observable.just(Collections.emptyList());
        }
        // zip waits for all three sources and combines their first values; if any one of them
        // fails, the combined observable fails and no list is produced.
        return Observable.zip(Request.build("?m=Api&c=Newbie&a=get_activity_status").setMethod(0).rx(),
                RepositoryProvider.providerMyTask().myInviteTaskNew(),
                RepositoryProvider.providerTaskNew().getMyTaskNew(),
                new Function3<ApiResult, InviteInfo, List<TaskNewList>, List<Object>>() {
                    @Override
                    public List<Object> apply(ApiResult apiResult, InviteInfo inviteInfo, List<TaskNewList> taskNewLists) throws Exception {
                        // The raw status response is parsed into NewbieActivityStatusItemData and
                        // wrapped with the invite info into the single banner row at index 0.
                        NewbieActivityStatusItemData success = apiResult.getSuccess(NewbieActivityStatusItemData.class);
                        TaskTopItemVal val = new TaskTopItemVal();
                        val.newbieActivityStatusItemData = success;
                        val.inviteInfo = inviteInfo;
                        List<Object> list = new ArrayList<>();
                        list.add(val);
                        // Groups are flattened in server order: the title string first, then the
                        // group's tasks. A group with a null or empty task list still adds its
                        // title.
                        for (TaskNewList taskNewList : taskNewLists) {
                            list.add(taskNewList.titleName);
                            if (taskNewList.taskList != null && taskNewList.taskList.size() >0){
                                for (int i =0 ;i < taskNewList.taskList.size(); i++){
                                    // Marks the first and last task of each group so the row can
                                    // pick rounded corners. A group of three gives index 0 top,
                                    // index 2 bottom and index 1 neither; a group of one gets both
                                    // flags on the same item.
                                    if (i == 0) {
                                        taskNewList.taskList.get(i).top = true;
                                    }
                                    if (i == taskNewList.taskList.size()-1){
                                        taskNewList.taskList.get(i).bottom = true;
                                    }
                                }
                                // The flags are written onto the server objects themselves, so the
                                // rows added to the list carry them into the adapter.
                                list.addAll(taskNewList.taskList);
                            }
                        }
                        return list;
                    }
                });
    }

    /**
     * Identity rule for the list diff. There is only ever one banner row, so any two banners count
     * as the same row. Tasks match by taskId, and titles match by their text, so two groups with
     * the same title are treated as one row.
     */
    @Override
    protected boolean isDataItemTheSame(Object oldItem, Object newItem) {

        if (oldItem instanceof TaskTopItemVal && newItem instanceof TaskTopItemVal){
            return true;
        }
        if (oldItem instanceof TaskListItem && newItem instanceof TaskListItem) {
            return TextUtils.equals(((TaskListItem) oldItem).taskId, ((TaskListItem) newItem).taskId);
        }
        if (oldItem instanceof String && newItem instanceof String) {
            return TextUtils.equals(((String) oldItem), ((String) newItem) );
        }
        return false;
    }

    /**
     * Content rule for the diff: a matched row redraws only when one of the compared fields
     * differs; changes confined to other fields are not reported as content changes.
     */
    @Override
    protected boolean isDataItemContentsTheSame(Object oldItem, Object newItem) {

        // The banner is compared on the three status counters and the invite count; these calls
        // assume both wrappers hold non-null status and invite data.
        if (oldItem instanceof TaskTopItemVal && newItem instanceof TaskTopItemVal) {

            boolean b1 = ((TaskTopItemVal)oldItem).newbieActivityStatusItemData.getAll_received() == ((TaskTopItemVal) newItem).newbieActivityStatusItemData.getAll_received();
            boolean b2 = ((TaskTopItemVal)oldItem).newbieActivityStatusItemData.getToday_received() == ((TaskTopItemVal) newItem).newbieActivityStatusItemData.getToday_received();
            boolean b3 = ((TaskTopItemVal)oldItem).newbieActivityStatusItemData.getRemaining_days() == ((TaskTopItemVal) newItem).newbieActivityStatusItemData.getRemaining_days();
            boolean b4 = ((TaskTopItemVal)oldItem).inviteInfo.inviteNum == ((TaskTopItemVal) newItem).inviteInfo.inviteNum;

            return b1 && b2 && b3 && b4;
        }

        // A task row is unchanged when its id, title, reward type and status all match, so a
        // status change from 1 to 2 after a reload redraws that row.
        if (oldItem instanceof TaskListItem && newItem instanceof TaskListItem) {

            boolean b1 = TextUtils.equals(((TaskListItem) oldItem).taskId, ((TaskListItem) newItem).taskId);
            boolean b2 =  TextUtils.equals(((TaskListItem) oldItem).taskTitle, ((TaskListItem) newItem).taskTitle);
            boolean b3 = ((TaskListItem) oldItem).reward_type == ((TaskListItem) newItem).reward_type;
            boolean b4 = ((TaskListItem) oldItem).status == ((TaskListItem) newItem).status;
            return b1 && b2 && b3 && b4;

        }
        if (oldItem instanceof String && newItem instanceof String) {

            return TextUtils.equals(((String) oldItem), ((String) newItem));

        }
        return false;
    }


    /**
     * Dialog model reused across shows; its data is replaced before every show.
     */
    private NewbieTaskDialogModel mINewbieTaskDialogModel;

    /**
     * Creates the dialog and model only once, then on each call feeds the latest status data and
     * the dialog's presenter into the model before linking the model back to that presenter and
     * showing it.
     */
    private void showNewbieSuitDialog(NewbieActivityStatusItemData data){
        if (mNewbieSuitDialog == null){
            mNewbieSuitDialog = new NewbieSuitDialog(getActivity());
        }
        if (mINewbieTaskDialogModel == null ){
            mINewbieTaskDialogModel = new NewbieTaskDialogModel();
        }
        mINewbieTaskDialogModel.setData(data, mNewbieSuitDialog.getPresenter());
        mNewbieSuitDialog.getPresenter().setModel(mINewbieTaskDialogModel);
        mNewbieSuitDialog.show();
    }

    /**
     * Switches the shared ImagePicker instance to single selection before opening the grid, so the
     * result carries one image, which onActivityResult reads at index 0.
     */
    private void openPhoto(){
        ImagePicker.getInstance().setMultiMode(false);
        Intent intent = new Intent(getContext(), ImageGridActivity.class);
        startActivityForResult(intent, REQUEST_CODE_SELECT);
    }

    /**
     * Claims the reward for one task. The request is bound to the fragment lifecycle and observed
     * on the main thread, so the success handler can touch views and the adapter.
     */
    private void getNewbieTaskReward(TaskListItem data){

        AnalyticsUtil.trackEvent("w225", "task", data.taskTitle);

        Request.build("?m=Api&c=Newbie&a=get_newbie_task_reward")
                .setMethod(0)
                .addUrlParams("task_id", data.taskId)
                .rx()
                .compose(this.<ApiResult>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ApiResult>() {
                    @Override
                    public void accept(ApiResult apiResult) throws Exception {
                        // The reward dialog is built from the row's own reward type and amount,
                        // not from the response body.
                        new TaskRewardGetDialog.Builder(getContext(), data.reward_type, String.valueOf(data.reward_num)).build();
                        // After a successful claim the matching row is set to status 2 and redrawn
                        // on its own, without reloading the list.
                        clickRewardResult(data);
                    }
                });
    }


    /**
     * Finds the first TaskListItem whose taskId equals the given one, sets it to status 1 and
     * refreshes only that position; nothing happens when the adapter has no rows or no id matches.
     */
    private void successItemResult(TaskListItem taskListItem){
        if (taskListItem != null
                && mAdapter != null
                && mAdapter.getData() != null
                && mAdapter.getData().size() > 0){
            // Title strings and the banner sit in the same list, so every entry is type-checked
            // before the cast.
            for (int i = 0; i < mAdapter.getData().size(); i++) {
                if (mAdapter.getData().get(i) instanceof TaskListItem) {
                    TaskListItem item = (TaskListItem) mAdapter.getData().get(i);
                    if (item.taskId.equals(taskListItem.taskId)) {
                        item.status = 1;
                        mAdapter.notifyItemChanged(i);
                        return;
                    }
                }
            }
        }
    }


    /**
     * Same search as successItemResult, but it sets status 2, which makes the row show the tick
     * instead of the button.
     */
    private void clickRewardResult(TaskListItem taskListItem){
        if (taskListItem != null
                && mAdapter != null
                && mAdapter.getData() != null
                && mAdapter.getData().size() > 0){
            for ( int i = 0; i < mAdapter.getData().size(); i++) {
                if (mAdapter.getData().get(i) instanceof TaskListItem) {
                    TaskListItem item = (TaskListItem) mAdapter.getData().get(i);
                    if (item.taskId.equals(taskListItem.taskId)) {
                        item.status = 2;
                        mAdapter.notifyItemChanged(i);
                        return;
                    }
                }
            }
        }
    }



    /**
     * The checks below are independent ifs, not else-ifs, so one result may match more than one
     * branch; for example, a clothing store result is still passed to handleActivityResult even
     * after an earlier branch has run.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // First step of the avatar chain: the picker's list comes back under "extra_result_items",
        // and its first image is handed to the crop screen.
        if (requestCode == REQUEST_CODE_SELECT && resultCode == 1004) {
                //添加图片返回
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
            ImageItem imageItem = images.get(0);
            Uri uri = Uri.fromFile(new File(imageItem.path));
            // The temporary crop file gets a name of the form tem_ plus the current milliseconds
            // plus .jpg, so each crop writes to a new name.
            String newFileName = "tem_" + System.currentTimeMillis() + ".jpg";

            NewPhotoCropHelp.tailor(new ContextProxy(this), uri, newFileName, "user", 400);

        }

        // Request code 69 is the crop result. Result code 0 reopens the picker, so the user can
        // choose another image.
        if (requestCode == 69 && resultCode == 0) {

            openPhoto();
        }

        // A successful crop shows the loading dialog, then uploads the cropped file's path as the
        // avatar.
        if (resultCode == Activity.RESULT_OK && requestCode == 69) {

            showLoadingDialog();

            // The cropped image's location is read from the result intent through UCrop.getOutput.
            final Uri croppedUri = UCrop.getOutput(data);
            if (mUpdateAvatarApi == null) {
                mUpdateAvatarApi = new UpdateAvatarApi(getActivity(), new UpdateAvatarApi.IUpdateAvatarCallback() {
                    @Override
                    public void onUpdateAvatarSuccess(PhotoData currentMakeApi) {
                        // Reloads the first page after upload, so the avatar task's new status
                        // comes from the server.
                        loadFirstPageData(false);
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onUpdateAvatarError(Exception e, String message) {
                        dismissLoadingDialog();
                        ToastUtils.show("网络出错啦~再试一次吧！");
                    }
                });
            }
            // The upload runs only when the crop produced a URI.
            if (null != croppedUri)
                mUpdateAvatarApi.uploadUserAvatar(croppedUri.getPath(), this);
        }

        // Results for request code 1005 and for TASK_REQUEST both reload the first page, whatever
        // the result code.
        if (requestCode == 1005){
            loadFirstPageData(false);
        }

        if (requestCode == TASK_REQUEST){
            loadFirstPageData(false);
        }
        
        // The store helper decides whether this result belongs to it; the list reloads only when
        // it reports a successful purchase.
        if (ClothingStoreActivity.handleActivityResult(requestCode, resultCode, data, isPurchaseSuccess -> {
            if (isPurchaseSuccess) {
                loadFirstPageData(false);
            }
        })) {

        }

    }

    /*embed*/class TaskNewbieTittleItem extends AbsSingleRecyclerRegister<String> {

        TaskNewbieTittleItem() {
            super(R.layout.view_task_newbie_tittle_item);
        }

        /**
         * Every String in the data list, which is always a group title from createRequest, is
         * bound with this register.
         */
        @Override
        public Class<? extends String> getDataClass() {
            return String.class;
        }

        @Override
        public BaseRecyclerHolder<String> onCreateHolder(View itemView, int viewType) {
            return new TaskNewbieTittleHolder(itemView, viewType);
        }

        /*embed*/ class TaskNewbieTittleHolder extends BaseRecyclerHolder<String>{

            /**
             * Text view that receives the group title string as it is.
             */
            private TextView mTvTitle;

            TaskNewbieTittleHolder(View itemView, int viewType) {
                super(itemView, viewType);
                mTvTitle = itemView.findViewById(R.id.task_title);
            }

            @Override
            public void setData(String data) {
                super.setData(data);
                mTvTitle.setText(data);
            }
        }

    }

    /*embed*/class TaskNewbieItem extends AbsSingleRecyclerRegister<TaskListItem> {

        /**
         * Row register for TaskListItem entries; each bind redraws the corners, the status button,
         * the reward icon and the click action.
         */
        TaskNewbieItem() {
            super(R.layout.view_task_newbie_item);
        }

        @Override
        public Class<? extends TaskListItem> getDataClass() {
            return TaskListItem.class;
        }

        @Override
        public BaseRecyclerHolder<TaskListItem> onCreateHolder(View itemView, int viewType) {
            return new TaskNewbieItemHolder(itemView, viewType);
        }

        /**
         * Holders are recycled, so setData resets every view and replaces the click listener on
         * each bind rather than relying on earlier state.
         */
        class TaskNewbieItemHolder extends BaseRecyclerHolder<TaskListItem>{

            private TextView mTvTitle;
            private TextView mTvNum;
            private TextView mBtn;
            private ImageView mIcon;
            private ImageView mIconTick;
            private View mBg;


            TaskNewbieItemHolder(View itemView, int viewType) {
                super(itemView, viewType);
                mTvTitle = itemView.findViewById(R.id.tv_title);
                mTvNum = itemView.findViewById(R.id.tv_num);
                mBtn = itemView.findViewById(R.id.btn);
                mIcon = itemView.findViewById(R.id.icon);
                mIconTick = itemView.findViewById(R.id.icon_tick);
                mBg = itemView.findViewById(R.id.bg);
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void setData(TaskListItem data) {
                super.setData(data);

                mTvTitle.setText(data.taskTitle);

                // The four top and bottom combinations below cover every case, so one background
                // and one set of margins is always applied.
                RecyclerView.LayoutParams params  = (RecyclerView.LayoutParams) itemView.getLayoutParams();
                // First row of a multi-row group: rounded top, no bottom gap.
                if (data.top && !data.bottom) {
                    mBg.setBackgroundResource(R.drawable.bg_ffffff_corner_5_border_0_top);
                    params.setMargins(DisplayUtils.dp2px(12), DisplayUtils.dp2px(0.5f), DisplayUtils.dp2px(12), 0);
                }
                if (data.top && data.bottom) {
                    mBg.setBackgroundResource(R.drawable.bg_ffffff_corner_5_border_0);
                    // The 20 bottom margin is passed in raw pixels, unlike the other margins,
                    // which go through dp2px; it applies to the last row of a group, including a
                    // group with a single row.
                    params.setMargins(DisplayUtils.dp2px(12), DisplayUtils.dp2px(0.5f), DisplayUtils.dp2px(12), 20);
                }
                if (!data.top && data.bottom) {
                    mBg.setBackgroundResource(R.drawable.bg_ffffff_corner_5_border_0_bottom);
                    params.setMargins(DisplayUtils.dp2px(12), DisplayUtils.dp2px(0.5f), DisplayUtils.dp2px(12), 20);
                }
                // Middle rows get a plain background with no corners and no bottom gap.
                if(!data.top && !data.bottom) {
                    mBg.setBackgroundResource(R.color.color_ffffff);
                    params.setMargins(DisplayUtils.dp2px(12), DisplayUtils.dp2px(0.5f), DisplayUtils.dp2px(12), 0);
                }
                // The changed params are set back on the item view, so the new margins take effect
                // when the row is laid out.
                itemView.setLayoutParams(params);

                // status 0 未完成，去完成  1 可领取  2 已领取

                switch (data.status) {

                    // Status 0 and any unknown status look the same: a visible outlined button
                    // with the go-do text.
                    case 0://未完成，去完成
                        mBtn.setVisibility(View.VISIBLE);
                        mIconTick.setVisibility(View.GONE);
                        mBtn.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.color_fc6970));
                        mBtn.setText("去完成");
                        mBtn.setBackgroundResource(R.drawable.btn_style_2_2);
                        mBtn.setClickable(true);
                        break;
                    case 1://可领取
                        mBtn.setVisibility(View.VISIBLE);
                        mIconTick.setVisibility(View.GONE);
                        mBtn.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.white));
                        mBtn.setBackgroundResource(R.drawable.bg_fc6970_corner_30_border_fc6970);
                        mBtn.setText(itemView.getContext().getString(R.string.creating_lingqu));
                        mBtn.setClickable(true);
                        break;
                    // Claimed rows hide the button and show the tick; the button's text and style
                    // are left as they were, since it is not visible.
                    case 2:// 已领取
                        mBtn.setVisibility(View.GONE);
                        mIconTick.setVisibility(View.VISIBLE);
                        break;
                    default:
                        mBtn.setVisibility(View.VISIBLE);
                        mIconTick.setVisibility(View.GONE);
                        mBtn.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.color_fc6970));
                        mBtn.setText("去完成");
                        mBtn.setBackgroundResource(R.drawable.btn_style_2_2);
                        mBtn.setClickable(true);
                        break;

                }

                // The reward icon is chosen from reward_type, and any type other than 1 to 4 falls
                // back to the box icon.
                Drawable drawable = null;

                switch (data.reward_type) {
                    case 1://钻石
                        drawable = ContextCompat.getDrawable(itemView.getContext(), R.drawable.icon_diamond_26);
                        break;
                    case 2://金币
                        drawable = ContextCompat.getDrawable(itemView.getContext(), R.drawable.icon_coin_26);
                        break;
                    // Types 3 and 4 each map to their own icon resource.
                    case 3:
                        drawable = ContextCompat.getDrawable(itemView.getContext(), R.drawable.icon_fzq_26);
                        break;
                    case 4:
                        drawable = ContextCompat.getDrawable(itemView.getContext(), R.drawable.icon_jz_26);
                        break;
                    default:
                        drawable = ContextCompat.getDrawable(itemView.getContext(), R.drawable.icon_box_26);
                        break;
                }

                // setCompoundDrawables draws a drawable only at the bounds already set on it, so
                // its intrinsic minimum size is applied first.
                if (drawable != null) {
                    drawable.setBounds(0,0,drawable.getMinimumWidth(), drawable.getMinimumHeight());
                }

                mTvNum.setCompoundDrawables(drawable, null, null, null);
                // Shows the amount after an x, e.g. reward_num 50 is shown as "x50".
                mTvNum.setText("x"+data.reward_num);

                // 按任务 id 设置图标和按钮点击
                switch (data.taskId) {

                    // Task ids are matched as strings. Each case sets the row icon and a click
                    // listener that captures this bind's item, so a click acts on the row
                    // currently shown.
                    case "1":
                        mIcon.setImageResource(R.drawable.icon_mhs);
                        mBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                if (data.status == 0) {
                                    AnalyticsUtil.trackEvent("w224", "task", data.taskTitle);
                                    // Opens the recruitment centre for TASK_REQUEST, so returning
                                    // reloads the list.
                                    ComicClubRecruitmentCenterActivity.openForResult(new ContextProxy(TaskNewbieFragment.this), TASK_REQUEST, 1);

                                } else if (data.status == 1) {
                                    getNewbieTaskReward(data);
                                }


                            }
                        });
                        break;

                    // Status 0 opens the clothing store; a purchase made there is picked up by
                    // handleActivityResult in onActivityResult.
                    case "3":
                        mIcon.setImageResource(R.drawable.icon_fz);
                        mBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                if (data.status == 0) {
                                    AnalyticsUtil.trackEvent("w224", "task", data.taskTitle);
                                    ClothingStoreActivity.open(getContextProxy(), "2", 0);

                                } else if (data.status == 1) {
                                    getNewbieTaskReward(data);
                                }


                            }
                        });
                        break;

                    // Status 0 starts comic creation, but only while the fragment is attached to
                    // an activity.
                    case "5":
                        mIcon.setImageResource(R.drawable.icon_cz);
                        mBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                if (data.status == 0) {
                                    AnalyticsUtil.trackEvent("w224", "task", data.taskTitle);

                                    if (getActivity() != null) {
                                        CreationPresenter.createComic(new ContextProxy(TaskNewbieFragment.this));
                                    }


                                } else if (data.status == 1) {
                                    getNewbieTaskReward(data);
                                }


                            }
                        });
                        break;

                    // Status 0 starts the avatar chain: pick, then crop, then upload, then reload.
                    case "7":
                        mIcon.setImageResource(R.drawable.icon_tx);
                        mBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                if (data.status == 0) {
                                    AnalyticsUtil.trackEvent("w224", "task", data.taskTitle);

                                    openPhoto();

                                } else if (data.status == 1) {
                                    getNewbieTaskReward(data);
                                }


                            }
                        });
                        break;

                    // Status 0 opens the task's own url in the web screen for TASK_REQUEST, so the
                    // list reloads on return.
                    case "10":
                        mIcon.setImageResource(R.drawable.icon_wd);
                        mBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                if (data.status == 0) {
                                    AnalyticsUtil.trackEvent("w224", "task", data.taskTitle);

                                    if (getActivity() != null) {
                                        GuguWebActivity.openForResult(new ContextProxy(TaskNewbieFragment.this), TASK_REQUEST, data.url);
                                    }


                                } else if (data.status == 1) {
                                    getNewbieTaskReward(data);
                                }


                            }
                        });
                        break;

                    // Task 12 has no go-do action; its button only claims a reward when the status
                    // is 1.
                    case "12":
                        mIcon.setImageResource(R.drawable.icon_wxhp);
                        mBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                if (data.status == 1) {
                                    getNewbieTaskReward(data);
                                }

                            }
                        });
                        break;

                    // Status 0 sets the user guide flag in settings before opening the school home
                    // for TASK_REQUEST.
                    case "13":
                        mIcon.setImageResource(R.drawable.icon_cmxy);
                        mBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                if (data.status == 0) {
                                    AnalyticsUtil.trackEvent("w224", "task", data.taskTitle);

                                    SettingsManagement.user().setShouldChumanCollegeGuide(true);
                                    SettingsManagement.user().setShouldChumanCollegeGuide(true);
                                    SchoolHomeActivity.open(new ContextProxy(TaskNewbieFragment.this), TASK_REQUEST);

                                } else if (data.status == 1) {
                                    getNewbieTaskReward(data);
                                }


                            }
                        });
                        break;

                    // Task 14 acts on statuses 3 and 4, each opening the character gallery in a
                    // different way, and claims a reward at status 1; a row at status 0 does
                    // nothing on click.
                    case "14":
                        mIcon.setImageResource(R.drawable.icon_grxx);
                        mBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                if (data.status == 3) {
                                    AnalyticsUtil.trackEvent("w224", "task", data.taskTitle);
                                    if (getActivity() != null) {
                                        SpCharacterGalleryActivity.open(new ContextProxy(TaskNewbieFragment.this), true);
                                    }
                                } else if (data.status == 4) {
                                    AnalyticsUtil.trackEvent("w224", "task", data.taskTitle);
                                    if (getActivity() != null) {
                                        SpCharacterGalleryActivity.openForChooseRoleCard(TaskNewbieFragment.this);
                                    }

                                } else if (data.status == 1) {
                                    getNewbieTaskReward(data);
                                }


                            }
                        });
                        break;

                    // Unknown task ids get no icon and can only claim a reward at status 1.
                    default:
                        mIcon.setImageDrawable(null);
                        mBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                if (data.status == 1) {
                                    getNewbieTaskReward(data);
                                }

                            }
                        });
                        break;
                }

            }
        }
    }

    /*embed*/
    class TaskNewbieTop extends AbsSingleRecyclerRegister<TaskTopItemVal>{

        /**
         * The banner register binds only the single TaskTopItemVal row that createRequest puts
         * first in the list.
         */
        @Override
        public Class<? extends TaskTopItemVal> getDataClass() {
            return TaskTopItemVal.class;
        }

        TaskNewbieTop() {
            super(R.layout.view_task_newbie_banner);
        }

        @Override
        public BaseRecyclerHolder<TaskTopItemVal> onCreateHolder(View itemView, int viewType) {

            return new TaskNewbieTopHolder(itemView, viewType);
        }

        /*embed*/
        class TaskNewbieTopHolder extends BaseRecyclerHolder<TaskTopItemVal>{
            private TextView btn;

            /**
             * Invite section views; they are filled from InviteInfo on every bind.
             */
            private View invite;
            private TextView tvInviteName;
            private TextView tvNum;
            private TextView tvBtn;

            TaskNewbieTopHolder(View itemView, int viewType) {
                super(itemView, viewType);
                btn = itemView.findViewById(R.id.btn);
                invite = itemView.findViewById(R.id.invite);
                tvInviteName = itemView.findViewById(R.id.tv_title);
                tvNum = itemView.findViewById(R.id.tv_num);
                tvBtn = itemView.findViewById(R.id.btn_invite);

            }

            /**
             * The claim button's label and action depend on getRemaining_days(): 0 means the
             * activity has ended, and any other value shows the days left and opens the newbie
             * dialog.
             */
            @Override
            public void setData(final TaskTopItemVal data) {
                super.setData(data);
                // At 0 remaining days the button still responds to clicks, but only shows a toast
                // with the ended text.
                if (data.newbieActivityStatusItemData.getRemaining_days() == 0){
                    btn.setText("已结束");
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ToastUtils.show("已结束");
                        }
                    });
                } else {


                    // The days count is shown in its own colour between the two fixed strings,
                    // e.g. 3 gives "限时", then "3天" in #FDFF7E, then "领取".
                    HtmlStringBuilder htmlStringBuilder = new HtmlStringBuilder();
                    htmlStringBuilder.appendStr("限时").
                            appendColorStr("#FDFF7E", data.newbieActivityStatusItemData.getRemaining_days()+"天")
                            .appendStr("领取");
                    btn.setText(htmlStringBuilder.build());
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AnalyticsUtil.trackEvent("w226");

                            showNewbieSuitDialog(data.newbieActivityStatusItemData);
                        }
                    });
                }

                // isActivity == 1 switches the title, the progress count and the total to their
                // gold-gem variants. Example: goldGems 20 with totalGoldGems 100 gives "20/100";
                // otherwise normalGems and totalGems are used.
                String title = data.inviteInfo.isActivity == 1 ? "邀好友，送金钻":"邀好友，送钻石";
                int gems = data.inviteInfo.isActivity == 1 ? data.inviteInfo.totalGoldGems : data.inviteInfo.totalGems;
                String num = (data.inviteInfo.isActivity == 1 ? data.inviteInfo.goldGems : data.inviteInfo.normalGems) +"/"+gems;

                tvInviteName.setText(title);
                tvNum.setText(num);
                tvBtn.setText("拿钻石");
                // The invite screen is opened from the item view's context, not from the fragment,
                // so no result comes back here.
                tvBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InviteActivity.open(new ContextProxy(itemView.getContext()));

                    }
                });

            }
        }
    }

    /**
     * Pairs the two banner inputs in one row object; the enclosing fragment and holders read its
     * private fields directly, and each field is set once in createRequest.
     */
    private class TaskTopItemVal{
        private NewbieActivityStatusItemData newbieActivityStatusItemData;
        private InviteInfo inviteInfo;
    }

    /**
     * Fixed page name returned to the base class.
     */
    @Nullable
    @Override
    public String getPageName() {
        return "5xsfl";
    }
}
