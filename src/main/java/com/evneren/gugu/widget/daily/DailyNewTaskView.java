/*
 * Shows a panel of four new-user tasks (avatar, nickname, publish, signature), with each row's
 * coin reward and state taken from the TaskInfo list given to setData, always in index order 0 to
 * 3. Tapping a row whose state is 0 starts that task, and tapping its claim label calls
 * UserTask_ReceiveApi; a successful claim slides the row up, hides it and broadcasts receiver type
 * 9. The avatar task comes back through a type-10 receiver message, which only arrives while the
 * view is attached. The picked photo is then scaled, written as a JPEG temp file, copied into the
 * avatars directory and uploaded. The publish task creates a draft through CreateComicApi and
 * opens the editor when the draft is returned. setData must run before any click that reads the
 * task list.
 */
package com.evneren.gugu.widget.daily;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.lidroid.xutils.exception.HttpException;
import com.evneren.gugu.R;
import com.evneren.gugu.activity.home.HomeActivity;
import com.evneren.gugu.activity.user.NewEditInfoActivity;
import com.evneren.gugu.analytics.UMActionId;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.api.create.CreateComicApi;
import com.evneren.gugu.api.users.UpdateAvatarApi;
import com.evneren.gugu.api.users.UserTask_ReceiveApi;
import com.evneren.gugu.create.activity.CreateActivity;
import com.evneren.gugu.create.activity.PhotosActivity;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.create.manager.UserDraftManager;
import com.evneren.gugu.model.comics;
import com.evneren.gugu.model.userpackage.TaskInfo;
import com.evneren.gugu.model.userpackage.UserNewTaskInfo;
import com.evneren.gugu.utils.AnimationUtil;
import com.evneren.gugu.utils.CaptureUtil;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.ReceiverUtils;
import com.evneren.gugu.utils.RoundViewUtils;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.utils.TPUtil;
import com.evneren.gugu.utils.string.StringUtil;
import com.evneren.gugu.widget.NewLoadingDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implementing every callback interface here lets each asynchronous result (claim, DIY import,
 * receiver message, avatar upload, draft creation) come straight back to this view.
 */
public class DailyNewTaskView extends LinearLayout implements View.OnClickListener, UserTask_ReceiveApi.IUserTask_ReceiveCallBack, NewLoadingDialog.OnDIYImportSuccess, ReceiverUtils.MessageReceiver, UpdateAvatarApi.IUpdateAvatarCallback,  CreateComicApi.ICreateComicCallback {

    private LinearLayout layout_userphoto;
    private LinearLayout layout_usernick;
    private LinearLayout layout_userpublish;
    private LinearLayout layout_editsign;

    private TextView userphoto_text;
    private TextView publish_text;
    private TextView usernick_text;
    private TextView editsign_text;

    /**
     * Stays null until setData is called. Index 0 is the avatar task, 1 the nickname, 2 publish
     * and 3 the signature, and setCoin, setStatus and onClick all rely on that order.
     */
    private List<TaskInfo> task_info;
    /**
     * Claim labels that setStatus shows when a task's status is 1. Their view ids also go into
     * getReceiveTask and come back as the id argument of onUserTaskReceiveSuccess.
     */
    private TextView userphoto_lingqu;
    private TextView publish_lingqu;
    private TextView usernick_lingqu;
    private TextView editsign_lingqu;
    /**
     * Reward labels, filled by setCoin with a plus sign before the reward number.
     */
    private TextView userphoto_coin;
    private TextView usernick_coin;
    private TextView publish_coin;
    private TextView editsign_coin;

    private UserTask_ReceiveApi userTask_receiveApi;
    /**
     * Replaced by a new animation on every successful claim.
     */
    private TranslateAnimation mHiddenAction;

	private WindowManager.LayoutParams _layoutParams;
	/**
	 * Created once per instance in initNavigation; its results arrive in the onCreateComic
	 * callbacks below.
	 */
	private CreateComicApi mCreateComicApi;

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
     * Every constructor runs this, so each instance builds its own API objects.
     */
    private void initNavigation() {
        // Passing this as the parent attaches the inflated children to this layout, so the
        // findViewById calls below search them.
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


	    mCreateComicApi = new CreateComicApi(getContext(), this);

        initListener();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // onMessage gets type 10 (new avatar photo) only while this view is attached to a window.
        ReceiverUtils.addReceiver(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with the registration in onAttachedToWindow, so a detached panel stops receiving
        // photo messages and starts no further avatar uploads.
        ReceiverUtils.removeReceiver(this);
    }

    private void initListener() {
        layout_userphoto.setOnClickListener(this);
        layout_usernick.setOnClickListener(this);
        layout_userpublish.setOnClickListener(this);
        layout_editsign.setOnClickListener(this);

        userphoto_lingqu.setOnClickListener(this);
        publish_lingqu.setOnClickListener(this);
        usernick_lingqu.setOnClickListener(this);
        editsign_lingqu.setOnClickListener(this);

        // Claim results from this API come back to the onUserTaskReceive callbacks of this view.
        userTask_receiveApi = new UserTask_ReceiveApi(getContext(),this);
    }

    private void setCoin(List<TaskInfo> task_info) {
        // The list needs at least four entries, or get throws IndexOutOfBoundsException. For
        // example, a reward_num of "20" is shown as "+20".
        userphoto_coin.setText(String.format("%s%s", "+", task_info.get(0).getReward_num()));
        usernick_coin.setText(String.format("%s%s", "+", task_info.get(1).getReward_num()));
        publish_coin.setText(String.format("%s%s", "+", task_info.get(2).getReward_num()));
        editsign_coin.setText(String.format("%s%s", "+", task_info.get(3).getReward_num()));
    }

    /**
     * Replaces the stored list and then redraws coins and row states, so calling it again with
     * fresh data refreshes the whole panel.
     */
    public void setData(UserNewTaskInfo userNewTaskInfo) {
        task_info = userNewTaskInfo.getTask_info();
        setCoin(task_info);
        setStatus(task_info);
    }

    private void setStatus(List<TaskInfo> task_info) {
        // Each status string is parsed to an int, and a non-numeric status throws
        // NumberFormatException. In every switch below, 0 shows the hint text, 1 shows the claim
        // label, and 2 hides the whole row. Any other value leaves the row as it was.
        int photostatus= Integer.parseInt( task_info.get(0).getStatus());
        int nickstatus= Integer.parseInt( task_info.get(1).getStatus());
        int publishstatus= Integer.parseInt( task_info.get(2).getStatus());
        int signstatus= Integer.parseInt( task_info.get(3).getStatus());

        /** 设置头像框显示隐藏**/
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
                // Only the container is hidden here. Cases 0 and 1 set the container and both
                // children again, so a later setData with 0 or 1 brings the row back correctly.
                layout_userphoto.setVisibility(GONE);
                break;
        }

        /** 设置昵称框显示隐藏**/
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

        /** 设置发布框显示隐藏**/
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

        /** 设置签名框显示隐藏**/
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
        }

    }

    @Override
    public void onClick(View view) {
        // Users who are not registered get TPUtil.open for every tap. In that case no task starts
        // and task_info is not read.
        if (!Settings.isRegistered()) {
            TPUtil.open(getContext(), true);
        } else {
            switch (view.getId()) {
                case R.id.layout_userphoto:
                    // Reads task_info, so a tap on a task row before setData throws
                    // NullPointerException. Rows with a status other than 0 do nothing when
                    // tapped.
                    int photostatus = Integer.parseInt( task_info.get(0).getStatus());
                    if (photostatus == 0) {
                        /**头像**/
                        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A343);
                        showPopUpPhoto();
                    }
                    break;
                case R.id.layout_usernick:
                    int nickstatus= Integer.parseInt( task_info.get(1).getStatus());
                    if (nickstatus == 0) {
                        /**昵称**/
                        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A344);
                        Bundle bundle = new Bundle();
                        // NewEditInfoActivity receives position 1 for the nickname task; the
                        // signature branch below passes 2.
                        bundle.putInt(Constants.KEY_MYINFOACTIVITY_POSITION, 1);
                        TPUtil.startActivity(getContext(), NewEditInfoActivity.class, bundle);
                    }
                    break;
                case R.id.layout_userpublish:
                    // Unlike the other task rows, this branch does not read the task status.
                    // Without a prior DIY import, the dialog is given this view as its callback,
                    // and onDIYImportSuccess then creates the draft.
                    if (!Settings.hasDIYImported()) {
                        new NewLoadingDialog(getContext(),this);
                         /**DIY编辑**/
                    } else {
                        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A345);
                        // The publish flag is stored before the draft request is sent, so it is
                        // already set when onCreateComicSuccess opens the editor.
                        Settings.setVal(Constants.KEY_NEWTASK_PUBLISH, Constants.TRUE);
						mCreateComicApi.createNewDraft();
                    }
                    break;
                case R.id.layout_editsign:
                    int signstatus= Integer.parseInt( task_info.get(3).getStatus());
                    if (signstatus == 0) {
                        /**签名**/
                        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A346);
                        Bundle bundle = new Bundle();
                        bundle.putInt(Constants.KEY_MYINFOACTIVITY_POSITION, 2);
                        TPUtil.startActivity(getContext(), NewEditInfoActivity.class, bundle);
                    }
                    break;
                case R.id.userphoto_lingqu:
                    /**领取头像任务**/
                    UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A351);
                    // The label's own view id is sent as a tag with the task's type id and reward.
                    // The success callback uses it to pick the row to hide, and gets the reward
                    // back as its coin argument.
                    userTask_receiveApi.getReceiveTask(task_info.get(0).getType_id(), R.id.userphoto_lingqu,task_info.get(0).getReward_num());
                    break;
                case R.id.usernick_lingqu:
                    /**领取昵称任务**/
                    UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A352);
                    userTask_receiveApi.getReceiveTask(task_info.get(1).getType_id(), R.id.usernick_lingqu,task_info.get(1).getReward_num());
                    break;
                case R.id.publish_lingqu:
                    /**领取发布任务**/
                    UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A353);
                    userTask_receiveApi.getReceiveTask(task_info.get(2).getType_id(), R.id.publish_lingqu,task_info.get(2).getReward_num());
                    break;
                case R.id.editsign_lingqu:
                    /**领取签名任务**/
                    UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A354);
                    userTask_receiveApi.getReceiveTask(task_info.get(3).getType_id(), R.id.editsign_lingqu,task_info.get(3).getReward_num());
                    break;
            }
        }
    }

    @Override
    public void onUserTaskReceiveSuccess(int id, String coin) {
        AnimationUtil animationUtil = new AnimationUtil(getContext());
        // The coin string is parsed as an int, so a non-numeric reward throws here. The coin
        // animation is anchored on the avatar row whichever task was claimed.
        animationUtil.coinsShow(Integer.parseInt(coin), layout_userphoto);

        // Moves the row from its own position up by one full height of itself over 500 ms; for
        // example, a 120 px tall row ends 120 px above where it started. The row is then hidden in
        // onAnimationEnd.
        mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
        mHiddenAction.setDuration(500);
        switch (id) {
            case R.id.userphoto_lingqu:
                // Each success builds its own animation object, so every row keeps its own
                // listener and hides when its animation ends.
                // Setting it right after startAnimation still works, because the end is reported
                // on a later frame.
                layout_userphoto.startAnimation(mHiddenAction);
                mHiddenAction.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        layout_userphoto.setVisibility(GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                break;
            case R.id.usernick_lingqu:
                layout_usernick.startAnimation(mHiddenAction);
                mHiddenAction.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        layout_usernick.setVisibility(GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                break;
            case R.id.publish_lingqu:
                layout_userpublish.startAnimation(mHiddenAction);
                mHiddenAction.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        layout_userpublish.setVisibility(GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                break;

            case R.id.editsign_lingqu:
                layout_editsign.startAnimation(mHiddenAction);
                mHiddenAction.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        layout_editsign.setVisibility(GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                break;
        }
        // Type 9 is sent as soon as the animation starts, without waiting for it to finish;
        // onUpdateAvatarSuccess sends the same type.
        ReceiverUtils.sendReceiver(9, null);
    }



    /**
     * Claim failures change nothing on screen, so the claim label stays visible and can be tapped
     * again.
     */
    @Override
    public void onUserTaskReceiveNetworkError(HttpException exception, String msg) {

    }


    @Override
    public void onUserTaskReceiveServiceError() {

    }

    /**
     * Holds the latest avatar picker popup, so the click handlers created in showPopUpPhoto can
     * dismiss it.
     */
    private PopupWindow _popupWindow;

    /**
     * Builds a new popup from dialog_photo each time it is called. It offers the photo album, the
     * camera and a close button, and each of them dismisses the popup.
     */
    private void showPopUpPhoto() {

        CreateUtils.trace(this,"showPopUpPhoto()");

        final LayoutInflater mLayoutInflater = LayoutInflater.from(this.getContext());

        final View pwLayout = mLayoutInflater.inflate(R.layout.dialog_photo, null);

        _popupWindow = new PopupWindow(pwLayout,LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        final TextView album = (TextView) pwLayout.findViewById(R.id.dcLLTVAmerica);

        final LinearLayout layout = (LinearLayout)pwLayout.findViewById(R.id.pop_layout);

        album.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                PhotosActivity.open(getContext(),"newtask");
                setbackgroundNormal();
                _popupWindow.dismiss();
            }
        });

        final TextView photo = (TextView) pwLayout.findViewById(R.id.dcLLTVChina);

        photo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The cast needs this view's context to be a HomeActivity; any other context
                // throws ClassCastException when the camera option is tapped.
                CaptureUtil.openCapture((HomeActivity) getContext());
                setbackgroundNormal();
                _popupWindow.dismiss();
            }
        });

        setbackgroundDark();

        final ImageView close = (ImageView) pwLayout.findViewById(R.id.cancel);

        // A focusable popup that accepts outside touches is dismissed by a tap outside it or by
        // the back key, as well as by its own buttons.
        _popupWindow.setFocusable(true);
        _popupWindow.setOutsideTouchable(true);

        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                _popupWindow.dismiss();
                setbackgroundNormal();
            }
        });
        _popupWindow.setAnimationStyle(R.style.popwin_anim_style);
        // layout_userphoto only provides the window token; with Gravity.BOTTOM and zero offsets,
        // the popup sits at the bottom of that window.
        _popupWindow.showAtLocation(layout_userphoto, Gravity.BOTTOM,0, 0);
    }

    private void commonConfig(View pwLayout, PopupWindow pw) {
    }

    private void setbackgroundDark() {
    }

    private void setbackgroundNormal() {
    }

    /**
     * 接收器接口实现
     *
     * @param bundle {photopath: avatar path to change avatar}
     */

    @Override
    public void onMessage(int receiverType, Bundle bundle) {
        // Other message types are ignored. For type 10, a missing or empty photopath is ignored
        // too, so no upload starts.
        if (receiverType == 10) {
            String photopath = bundle.getString("photopath", "");
            if (!StringUtil.isEmpty(photopath)) {
                getCutPath(photopath);
            }
        }
    }

    /**
     * RoundViewUtils scales the photo within the maximum avatar width in both directions, and
     * saveImg writes it out and returns its path. A null path skips the upload.
     */
    private void getCutPath(String photopath) {
        try {
            _avatarTempPath = Settings.getTempDirectory() + File.separator + Constants.TEMP_AVATAR_FILE;
            _avatarTempPath = saveImg(RoundViewUtils.convertToBitmap(photopath,Constants.MYINFOACTIVITY_MAX_AVATAR_WIDTH, Constants.MYINFOACTIVITY_MAX_AVATAR_WIDTH));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (_avatarTempPath != null) {
            saveAndUpdateAvatar();
        }
    }

    /**
     * Final path in the avatars directory, named avatar_ plus the user id, an underscore, a
     * timestamp and .jpg. It is rebuilt in saveAndUpdateAvatar and read again after a successful
     * upload.
     */
    private String _avatarCachePath;
    private String _avatarTempPath;
    /**
     * Created in saveImg, so saveAndUpdateAvatar must only run after a saveImg call.
     */
    private UpdateAvatarApi _updateAvatarApi;

	@SuppressWarnings("deprecation")
	public String saveImg(Bitmap mBitmap) throws Exception {
        _updateAvatarApi = new UpdateAvatarApi(getContext(), this);

		// The timestamp uses Locale.US, so the digits in file names do not depend on the device
		// language.
		String dataString = new SimpleDateFormat(Constants.DATE_FILE_FORMAT,
				Locale.US).format(new Date());
		_avatarTempPath = Settings.getTempDirectory() + File.separator + Constants.TEMP_AVATAR_FILE;
		_avatarCachePath = Settings.getAvatarsDirectory()
				+ File.separator + "avatar_" + Settings.getUserId() + "_"	+ dataString + ".jpg";
		File mFile = null;
		String mImgPath = null;
		try {
			// Any existing temp file is deleted and created again, so each avatar is written to an
			// empty file.
			mFile = new File(_avatarTempPath);
			if (mFile.exists()) {
				mFile.delete();
			}
			mFile.createNewFile();

			FileOutputStream fOut = new FileOutputStream(mFile);
			try {
				// Writes JPEG at quality 75. The finally block closes the stream even when
				// compress or flush throws.
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 75, fOut);
				fOut.flush();
			} finally {
				fOut.close();
			}

			// The bitmap is recycled once it is written, so callers must not draw or reuse it
			// afterwards.
			mBitmap.recycle();
			System.gc();
			mImgPath = mFile.getPath();
		} catch (Exception e) {
		}
		// mImgPath is only set after every step has succeeded, so any exception above is swallowed
		// and this returns null.
		return mImgPath;
	}

    private void saveAndUpdateAvatar() {
        // The progress dialog opened here is closed by whichever of the three upload callbacks
        // runs.
        TPUtil.startProgressDialog(getResources().getString(R.string.common_please_wait),getContext(),false);

        String dataString;
        dataString = new SimpleDateFormat(Constants.DATE_FILE_FORMAT, Locale.US).format(new Date());

        _avatarCachePath = Settings.getAvatarsDirectory() + File.separator + "avatar_" + Settings.getUserId() + "_"
                + dataString + ".jpg";

        // Copies the temp JPEG to the timestamped cache path. For example, user 42 gets avatar_42_
        // plus the formatted time plus .jpg inside the avatars directory.
        TPUtil.copy(_avatarTempPath, _avatarCachePath);

        // delete old avatar cache
        if (_oldFilename != null && _oldFilename.length() > 0) {
            File oldFile = new File(Constants.AVATAR_CACHE_PATH + File.separator + _oldFilename);
            TPUtil.deleteFile(oldFile.getAbsolutePath());
        }

        // The uploaded file is the copy in the avatars directory, not the temp file, which is
        // overwritten by the next save.
        _updateAvatarApi.uploadAvatar(_avatarCachePath,null);
    }

    private String _oldFilename;

    @Override
    public void onUpdateAvatarSuccess(JsonElement element) {
        TPUtil.stopProgressDialog();
        /* umeng点击事件统计 */
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A347);
        Settings.setVal(Constants.KEY_MYINFOACTIVITY_AVATAR, Constants.TRUE);
        // Stores the avatar's relative location as app/users/avatars, a separator, and the result
        // of TPUtil.stripFilename for the cache path.
        Settings.setVal(Constants.KEY_USERFRAGMENT_AVATAR, "app/users/avatars" + File.separator + TPUtil.stripFilename(_avatarCachePath));
        // The same type-9 broadcast that a successful task claim sends.
        ReceiverUtils.sendReceiver(9, null);
    }

    @Override
    public void onUpdateAvatarNetworkError(HttpException exception, String msg) {
        // Upload failures only close the progress dialog; the copied cache file stays and no retry
        // is made.
        TPUtil.stopProgressDialog();
    }

    @Override
    public void onUpdateAvatarServiceError() {
        TPUtil.stopProgressDialog();
    }


    @Override
    public void onDIYImportSuccess() {
        // Called after the DIY import dialog finishes. Unlike the imported branch in onClick, it
        // records no analytics event and does not set the publish flag.
        mCreateComicApi.createNewDraft();
    }

	@Override
	public void onCreateComicServiceError() {

	}

	@Override
	public void onCreateComicSuccess(comics comic) {
		CreateUtils.trace(this,"onCreateComicSuccess() " + comic);
		// Needs an Activity context, or the cast throws ClassCastException.
		TPUtil.stopProgressDialog((Activity)getContext());
		startCreateActivity(comic);
	}

	private void startCreateActivity(comics manager) {
		CreateUtils.trace(this,"startCreateActivity() " + manager);
		// The new draft is registered with UserDraftManager before the editor opens with its id,
		// title and JSON data.
		UserDraftManager.getInstance().updateComic(manager);
		CreateActivity.open(getContext(), manager.getId(), manager.getTitle(), manager.getData_json(), false);
	}

	@Override
	public void onCreateComicNetworkError() {

	}
}
