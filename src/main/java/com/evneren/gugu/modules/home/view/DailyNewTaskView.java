/*
 * A list of four new-user reward tasks (avatar, nickname, publish a comic, edit the
 * self-introduction), each shown as a row with its coin reward and a state taken from the server's
 * task list. The host passes a fragment and the task info through setData, which fills the coin
 * labels and sets each row's visibility by status. Tapping a row starts that task. Tapping its
 * claim button sends a receive request, plays a coin effect and slides the row away, then marks
 * the task done locally. Avatar changes go through picker, crop and upload, and a successful
 * upload turns the avatar task claimable.
 */
package com.evneren.gugu.modules.home.view;

import com.evneren.lib.app.ContextProxy;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.callback.SingleTypeCallback;
import com.evneren.gugu.common.api.core.interfaces.IStatusCallback;
import com.evneren.gugu.common.api.users.UpdateAvatarApi;
import com.evneren.gugu.common.api.users.UserTaskReceiveApi;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.json2model.PhotoData;
import com.evneren.gugu.common.model.userpackage.TaskInfo;
import com.evneren.gugu.common.model.userpackage.UserNewTaskInfo;
import com.evneren.gugu.common.utils.AnimationUtil;
import com.evneren.gugu.common.utils.Constants;
import com.evneren.gugu.common.utils.FileUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.event.CommonEvent;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.comic.Comics;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.analytics.UMAnalyticsManager;
import com.evneren.gugu.modules.conference.imagepicker.ImagePicker;
import com.evneren.gugu.modules.conference.imagepicker.activity.ImageGridActivity;
import com.evneren.gugu.modules.conference.imagepicker.bean.ImageItem;
import com.evneren.gugu.modules.create.activity.CreateActivity;
import com.evneren.gugu.modules.create.api.CreateApi;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.manager.UserDraftManager;
import com.evneren.gugu.modules.crop.UCrop;
import com.evneren.gugu.modules.crop.util.NewPhotoCropHelp;
import com.evneren.gugu.modules.new_user.controller.NewUserEditorDescController;
import com.evneren.gugu.modules.welcome.SettingNicknameActivity;
import com.evneren.gugu.modules.welcome.WelcomeActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DailyNewTaskView extends LinearLayout implements View.OnClickListener, UpdateAvatarApi.IUpdateAvatarCallback {
    /**
     * Request code for the image picker; onActivityResult matches it together with the picker's
     * result code 1004.
     */
    public final static int REQUEST_CODE_SELECT = 111;

    /**
     * Sends claim requests by task type id; its callbacks are empty, so the claim animation never
     * waits for or reacts to the server's answer.
     */
    private UserTaskReceiveApi userTask_receiveApi;
    private LinearLayout layout_userphoto;
    private LinearLayout layout_usernick;
    private LinearLayout layout_userpublish;
    private LinearLayout layout_editsign;
    private TextView userphoto_text;
    private TextView publish_text;
    private TextView usernick_text;
    private TextView editsign_text;
    private TextView userphoto_coin;
    private TextView usernick_coin;
    private TextView publish_coin;
    private TextView editsign_coin;
    /**
     * Server task list, read by position: index 0 avatar, 1 nickname, 2 publish, 3
     * self-introduction; every method that indexes it needs at least four entries.
     */
    private List<TaskInfo> task_info;
    private TextView userphoto_lingqu;
    private TextView publish_lingqu;
    private TextView usernick_lingqu;
    private TextView editsign_lingqu;

    /**
     * Holds whichever slide-out animation was made last; each claim replaces it, but each listener
     * closes over its own row and index, so overlapping claims still finish their own rows.
     */
    private TranslateAnimation mHiddenAction;
    /**
     * Fragment that starts the picker; it is null until setData runs, so openPhoto needs setData
     * first.
     */
    private Fragment mFragment;

    private PopupWindow _popupWindow;
    private UpdateAvatarApi _updateAvatarApi;

    /**
     * Local path of the cropped avatar, set when the crop returns and read on upload success to
     * build the stored avatar key.
     */
    private String _avatarCachePath;
    private String _avatarTempPath;

    /**
     * Field initializers run after the super constructor returns, so getContext() already has the
     * view's context here, before initNavigation is called.
     */
    private AnimationUtil animationUtil = new AnimationUtil(getContext());

    public DailyNewTaskView(Context context) {
        super(context);
        initNavigation();
    }

    public DailyNewTaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initNavigation();
    }

    public DailyNewTaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initNavigation();
    }

    /**
     * 初始化任务界面
     */
    private void initNavigation() {
        // Inflating with this view as the root attaches the layout's children directly, so the
        // findViewById calls below resolve within it.
        LayoutInflater.from(getContext()).inflate(R.layout.include_newuser_task_view, this);

        layout_userphoto = (LinearLayout) findViewById(R.id.layout_userphoto);
        layout_usernick = (LinearLayout) findViewById(R.id.layout_usernick);
        layout_userpublish = (LinearLayout) findViewById(R.id.layout_userpublish);
        layout_editsign = (LinearLayout) findViewById(R.id.layout_editsign);

        userphoto_text = (TextView) findViewById(R.id.userphoto_text);
        publish_text = (TextView) findViewById(R.id.publish_text);
        usernick_text = (TextView) findViewById(R.id.usernick_text);
        editsign_text = (TextView) findViewById(R.id.editsign_text);

        userphoto_coin = (TextView) findViewById(R.id.userphoto_coin);
        usernick_coin = (TextView) findViewById(R.id.usernick_coin);
        publish_coin = (TextView) findViewById(R.id.publish_coin);
        editsign_coin = (TextView) findViewById(R.id.editsign_coin);

        userphoto_lingqu = (TextView) findViewById(R.id.userphoto_lingqu);
        publish_lingqu = (TextView) findViewById(R.id.publish_lingqu);
        usernick_lingqu = (TextView) findViewById(R.id.usernick_lingqu);
        editsign_lingqu = (TextView) findViewById(R.id.editsign_lingqu);
        // Listeners and both API objects are made once per view, at construction.
        initListener();
        // With no params yet, the view gets full width and content height; with existing params
        // only the width is forced to match the parent and the height is kept.
        if (getLayoutParams() == null) {
            LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            setLayoutParams(layoutParams);
        } else {
            getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Picker result: multi-select is off in openPhoto, so only the first chosen item is used.
        // A time-stamped output name such as tem_1700000000000.jpg goes to the crop step through
        // the fragment.
        if (requestCode == REQUEST_CODE_SELECT && resultCode == 1004) {
            ArrayList<ImageItem> resultData = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
            Uri source = Uri.fromFile(new File(resultData.get(0).path));
            String resultPath = "tem_" + System.currentTimeMillis() + ".jpg";
            NewPhotoCropHelp.tailor(new ContextProxy(mFragment), source, resultPath, "user", (int) Constants.TP_DRAW_BLOCK_HEIGHT);
        }
        // Request 69 is read as the crop step, since the success branch reads UCrop.getOutput;
        // cancelling the crop reopens the picker so the user can pick again.
        if (requestCode == 69 && resultCode == Activity.RESULT_CANCELED) {
            openPhoto();
        }
        // On crop success a loading dialog is shown only when the context is a BaseActivity, and
        // the cropped file is uploaded; the result arrives in onUpdateAvatarSuccess or
        // onUpdateAvatarError.
        if (resultCode == Activity.RESULT_OK && requestCode == 69) {
            if (getContext() instanceof BaseActivity){
                ((BaseActivity)getContext()).showLoadingDialog();
            }
            final Uri resultUri = UCrop.getOutput(data);
            _avatarCachePath = resultUri.getPath();
            if (_updateAvatarApi != null)
                _updateAvatarApi.uploadAvatar(resultUri.getPath());

        }
    }
    private void openPhoto() {
        // Single mode keeps the picker result to one image, which the handler above takes as
        // get(0).
        ImagePicker.getInstance().setMultiMode(false);
        Intent intent = new Intent(getContext(), ImageGridActivity.class);
        // Started through the fragment, so the result is delivered to that fragment, not to this
        // view.
        mFragment.startActivityForResult(intent, REQUEST_CODE_SELECT);
    }

    /**
     * 点击领取事件
     */
    private void initListener() {
        // Each task has two targets: the whole row, which starts the task, and the claim button,
        // which collects the reward; onClick tells them apart by view id.
        layout_userphoto.setOnClickListener(this);
        layout_usernick.setOnClickListener(this);
        layout_userpublish.setOnClickListener(this);
        layout_editsign.setOnClickListener(this);
        userphoto_lingqu.setOnClickListener(this);
        publish_lingqu.setOnClickListener(this);
        usernick_lingqu.setOnClickListener(this);
        editsign_lingqu.setOnClickListener(this);
        userTask_receiveApi = new UserTaskReceiveApi(null, new IStatusCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFail(String errorMsg) {

            }
        });
        // This view is the upload callback, so upload results come back to the two onUpdateAvatar
        // methods below.
        _updateAvatarApi = new UpdateAvatarApi(getContext(), this);
    }

    /**
     * 计算金币
     */
    private void setCoin(List<TaskInfo> task_info) {
        // Each label gets a plus sign before the reward, so a reward of "20" shows as "+20"; the
        // order of the four lines matches the index order of the task list.
        userphoto_coin.setText(String.format("%s%s", "+", task_info.get(0).getReward_num()));
        usernick_coin.setText(String.format("%s%s", "+", task_info.get(1).getReward_num()));
        publish_coin.setText(String.format("%s%s", "+", task_info.get(2).getReward_num()));
        editsign_coin.setText(String.format("%s%s", "+", task_info.get(3).getReward_num()));
    }

    /**
     * 传参
     */
    public void setData(Fragment fragment, UserNewTaskInfo u) {
        // Stores the fragment and list for later clicks and results, then renders coins before
        // statuses; both read indexes 0 to 3.
        mFragment = fragment;
        task_info = u.getTask_info();
        setCoin(task_info);
        setStatus(task_info);
    }

    /**
     * 状态设置
     */
    private void setStatus(List<TaskInfo> task_info) {
        // Statuses arrive as strings and are parsed to int; a non-numeric status throws
        // NumberFormatException here.
        int photostatus = Integer.parseInt(task_info.get(0).getStatus());
        int nickstatus = Integer.parseInt(task_info.get(1).getStatus());
        int publishstatus = Integer.parseInt(task_info.get(2).getStatus());
        int signstatus = Integer.parseInt(task_info.get(3).getStatus());
        // Each switch below works alike: 0 shows the hint text and hides the claim button, 1 hides
        // the text and shows the claim button, 2 hides the whole row. Any other value leaves that
        // row's visibility as it was.
        switch (photostatus) {
            case 0:
                userphoto_text.setVisibility(VISIBLE);
                userphoto_lingqu.setVisibility(GONE);
                layout_userphoto.setVisibility(VISIBLE);
                break;
            case 1:
                userphoto_text.setVisibility(GONE);
                userphoto_lingqu.setVisibility(VISIBLE);
                layout_userphoto.setVisibility(VISIBLE);
                break;
            case 2:
                layout_userphoto.setVisibility(GONE);
                break;
        }
        switch (nickstatus) {
            case 0:
                usernick_text.setVisibility(VISIBLE);
                usernick_lingqu.setVisibility(GONE);
                layout_usernick.setVisibility(VISIBLE);
                break;
            case 1:
                usernick_text.setVisibility(GONE);
                usernick_lingqu.setVisibility(VISIBLE);
                layout_usernick.setVisibility(VISIBLE);
                break;
            case 2:
                layout_usernick.setVisibility(GONE);
                break;
        }
        switch (publishstatus) {
            case 0:
                publish_text.setVisibility(VISIBLE);
                publish_lingqu.setVisibility(GONE);
                layout_userpublish.setVisibility(VISIBLE);
                break;
            case 1:
                publish_text.setVisibility(GONE);
                publish_lingqu.setVisibility(VISIBLE);
                layout_userpublish.setVisibility(VISIBLE);
                break;
            case 2:
                layout_userpublish.setVisibility(GONE);
                break;
        }
        switch (signstatus) {
            case 0:
                editsign_text.setVisibility(VISIBLE);
                editsign_lingqu.setVisibility(GONE);
                layout_editsign.setVisibility(VISIBLE);
                break;
            case 1:
                editsign_text.setVisibility(GONE);
                editsign_lingqu.setVisibility(VISIBLE);
                layout_editsign.setVisibility(VISIBLE);
                break;
            case 2:
                layout_editsign.setVisibility(GONE);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Unregistered users are sent to the welcome screen whatever they tapped, so no task logic
        // runs for them.
        if (!Settings.isRegistered()) {
            WelcomeActivity.openWelcome(getContext(), true);
        } else {
            switch (view.getId()) {
                case R.id.layout_userphoto://修改头像
                    // Only status 0 (not done) opens the picker; with status 1 the claim button is
                    // the only action.
                    int photostatus = Integer.parseInt(task_info.get(0).getStatus());
                    if (photostatus == 0){
                        openPhoto();
                    }
                    break;
                case R.id.userphoto_lingqu:
                    UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A351);
                    // Claiming sends the type id, not the list index, and the slide-out starts
                    // right away in the same call.
                    userTask_receiveApi.getReceiveTask(task_info.get(0).getType_id());
                    photoAnimation(task_info.get(0).getReward_num());
                    break;
                case R.id.layout_usernick://修改昵称
                    int nickstatus = Integer.parseInt(task_info.get(1).getStatus());
                    if (nickstatus == 0)
                        SettingNicknameActivity.editNickName(getContext());
                    break;
                case R.id.usernick_lingqu:
                    UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A352);
                    userTask_receiveApi.getReceiveTask(task_info.get(1).getType_id());
                    userNameAnimation(task_info.get(1).getReward_num());
                    break;
                case R.id.layout_userpublish://发布漫画
                    // Stores a user flag before the draft request; this happens on every
                    // publish-row tap, as this case checks no status.
                    SettingsManagement.user().put("KeyNewtaskPublish", true);
                    // The callback gets the activity only when the context is one, and null
                    // otherwise.
                    CreateApi.createNewDraft(new SingleTypeCallback<Comics>(getContext() instanceof Activity ? ((Activity) getContext()) : null) {
                        @Override
                        public void onSuccess(Comics data) {
                            CreateUtils.trace(this, "onCreateComicSuccess() " + data);
                            // Casts the context to Activity to close the progress dialog, then
                            // opens the editor with the new draft.
                            TPUtil.stopProgressDialog((Activity) DailyNewTaskView.this.getContext());
                            DailyNewTaskView.this.startCreateActivity(data);
                        }

                        @Override
                        public void onFail(String error) {

                        }
                    });
                    break;
                case R.id.publish_lingqu:
                    UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A353);
                    userTask_receiveApi.getReceiveTask(task_info.get(2).getType_id());
                    pushComicAnimation(task_info.get(2).getReward_num());
                    break;
                case R.id.layout_editsign://编辑签名
                    int signstatus = Integer.parseInt(task_info.get(3).getStatus());
                    // Opens the self-introduction editor with empty initial values and the limit
                    // text from resources; the context must be an Activity for this cast.
                    if (signstatus == 0)
                        NewUserEditorDescController.open((Activity) getContext(), 0, NewUserEditorDescController.class,
                                "", "", getContext().getString(R.string.desc_limit));
                    break;
                case R.id.editsign_lingqu:
                    UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A354);
                    userTask_receiveApi.getReceiveTask(task_info.get(3).getType_id());
                    signatureAnimation(task_info.get(3).getReward_num());
                    break;
            }
        }
    }

    /**
     * 判断是否全部完成
     */
    private void checkTaskList(){
        boolean isRemove = true;
        // Only the first four entries are checked, and the loop stops at the first one not equal
        // to "2". With statuses "2","2","1","2" it stops at index 2 and nothing is posted; all
        // four "2" posts CommonEvent(8).
        for (int i = 0; i < 4; i++) {
            if (!"2".equals(task_info.get(i).getStatus())){
                isRemove = false;
                break;
            } else {
                isRemove = true;
            }
        }
        if (isRemove)
            EventBus.getDefault().post(new CommonEvent(8));
    }

    /**
     * 编辑自我介绍金币动画及状态重置
     */
    private void signatureAnimation(String coin) {
        // The coin effect gets the parsed reward; a non-numeric reward string throws before the
        // row starts to slide.
        animationUtil.coinsShow(Integer.parseInt(coin),layout_editsign);
        mHiddenAction = newHiddenAction();
        layout_editsign.startAnimation(mHiddenAction);
        // At the end of the slide the task is set to "2" locally, matching what setStatus would
        // hide, the row is hidden so it does not snap back, and the whole list is checked for
        // completion.
        mHiddenAction.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                task_info.get(3).setStatus("2");
                layout_editsign.setVisibility(View.GONE);
                checkTaskList();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * 发布漫画金币动画及状态重置
     */
    private void pushComicAnimation(String coin) {
        // Same claim sequence as the other rows, for the publish task at index 2.
        animationUtil.coinsShow(Integer.parseInt(coin),layout_userpublish);
        mHiddenAction = newHiddenAction();
        layout_userpublish.startAnimation(mHiddenAction);
        mHiddenAction.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                task_info.get(2).setStatus("2");
                layout_userpublish.setVisibility(View.GONE);
                checkTaskList();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * 修改昵称金币动画及状态重置
     */
    private void userNameAnimation(String coin) {
        // Same claim sequence for the nickname task at index 1.
        animationUtil.coinsShow(Integer.parseInt(coin),layout_usernick);
        mHiddenAction = newHiddenAction();
        layout_usernick.startAnimation(mHiddenAction);
        mHiddenAction.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                task_info.get(1).setStatus("2");
                layout_usernick.setVisibility(View.GONE);
                checkTaskList();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * 修改头像金币动画及状态重置
     */
    private void photoAnimation(String coin) {
        // Same claim sequence for the avatar task at index 0.
        animationUtil.coinsShow(Integer.parseInt(coin),layout_userphoto);
        mHiddenAction = newHiddenAction();
        layout_userphoto.startAnimation(mHiddenAction);
        mHiddenAction.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                task_info.get(0).setStatus("2");
                layout_userphoto.setVisibility(View.GONE);
                checkTaskList();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public void onUpdateAvatarSuccess(PhotoData data) {
        // Closes the loading dialog opened in onActivityResult when the context is a BaseActivity.
        if (getContext() instanceof BaseActivity){
            ((BaseActivity)getContext()).dismissLoadingDialog();
        }
        // Saves the avatar key as the avatars prefix joined with what FileUtil.stripFilename
        // returns for the cropped path.
        SettingsManagement.user().put("KeyUserfragmentAvatar", "app/users/avatars" + File.separator + FileUtil.stripFilename(_avatarCachePath));
        // Finds the task by type id "1", not by index, and makes it claimable (status "1"); only
        // the first match changes.
        for (int i = 0; i < task_info.size(); i++) {
            if ("1".equals(task_info.get(i).getType_id())){
                task_info.get(i).setStatus("1");
                break;
            }
        }
        // Redraws coins and statuses so the avatar row now shows its claim button.
        setCoin(task_info);
        setStatus(task_info);
    }

    @Override
    public void onUpdateAvatarError(Exception ex, String message) {
        // On a failed upload this calls TPUtil.stopProgressDialog with no arguments and changes no
        // task state.
        TPUtil.stopProgressDialog();
    }

    /**
     * Slides a row up by its own height over 500 ms. Each claim takes a fresh instance and sets
     * its own end listener on that.
     */
    private TranslateAnimation newHiddenAction() {
        TranslateAnimation action = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
        action.setDuration(500);
        return action;
    }

    private void startCreateActivity(Comics comics) {
        CreateUtils.trace(this, "startCreateActivity() " + comics);
        // The new draft is handed to the draft manager before the editor opens with its id, title
        // and JSON data.
        UserDraftManager.getInstance().updateComic(comics);
        CreateActivity.open(getContext(), comics.getId(), comics.getTitle(), comics.getData_json(), false);
    }
}
