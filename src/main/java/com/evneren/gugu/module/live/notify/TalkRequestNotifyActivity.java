/*
 * Full-screen, top-aligned activity shown for an incoming request to talk. It reads the room token
 * and the requester's id, nickname, avatar and VIP flag from the intent, finishes at once if the
 * token or id is empty, and vibrates while started. Button clicks feed TalkRequestViewModel's
 * inputs: accept, reject, and reject with its flag set. The view model's outputs drive a loading
 * dialog, toasts, finishing, and startCall, which opens TalkActivity with the same id and token.
 * Accept first checks microphone permission and asks for it instead of accepting when it is
 * missing.
 */
package com.evneren.gugu.module.live.notify;

import android.Manifest;
import android.app.Service;
import android.arch.lifecycle.ViewModelProviders;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.dialog.CommandDialog;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.module.live.talk.TalkActivity;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class TalkRequestNotifyActivity extends BaseActivity {

    /**
     * Intent extra keys. The room token and user id are required; the other extras only fill the
     * view.
     */
    public static final String EXTRA_ROOM_TOKEN = "EXTRA_ROOM_TOKEN";
    public static final String EXTRA_USER_NICKNAME = "EXTRA_USER_NICKNAME";
    public static final String EXTRA_USER_ID = "EXTRA_USER_ID";
    public static final String EXTRA_USER_AVATAR = "EXTRA_USER_AVATAR";
    /**
     * An int extra where 1 marks a VIP. It defaults to 0 when absent.
     */
    public static final String EXTRA_USER_IS_VIP = "EXTRA_USER_IS_VIP";

    /**
     * Request code that onRequestPermissionsResult matches against.
     */
    private static final int REQUEST_PERMISSION_AUDIO = 11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Clears the decor padding and sets the window to match parent at the top, so the layout
        // spans the screen edges.
        Window window = getWindow();
        if (window != null) {
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.TOP;
            window.setAttributes(lp);
        }

        setContentView(R.layout.dialog_activity_talk_notification);
        String roomToken = getIntent().getStringExtra(EXTRA_ROOM_TOKEN);
        String userId = getIntent().getStringExtra(EXTRA_USER_ID);
        String userAvatar = getIntent().getStringExtra(EXTRA_USER_AVATAR);
        String userNickname = getIntent().getStringExtra(EXTRA_USER_NICKNAME);
        int isVip = getIntent().getIntExtra(EXTRA_USER_IS_VIP, 0);

        // Returning right after finish() stops the view model and click handlers from being set up
        // with missing data.
        if (TextUtils.isEmpty(roomToken) || TextUtils.isEmpty(userId)) {
            finish();
            return;
        }

        // The view model is scoped to this activity through ViewModelProviders. setTalkTo is
        // called again on every onCreate with the intent's user id.
        final TalkRequestViewModel viewModel = ViewModelProviders.of(this).get(TalkRequestViewModel.class);

        viewModel.setTalkTo(userId);

        // Each output subscription is bound to the activity lifecycle and observed on the main
        // thread, because each one touches views or the window.
        viewModel.output.showLoading()
                .compose(this.<Boolean>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(showLoading -> {
                    if (showLoading) {
                        showLoadingDialog();
                    } else {
                        dismissLoadingDialog();
                    }
                });

        viewModel.output.toastMessage()
                .compose(this.<String>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ToastUtils::show);

        // The emitted value is ignored: any startCall emission opens TalkActivity and finishes.
        viewModel.output.startCall()
                .compose(this.<Boolean>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> acceptCallInternal(userId, roomToken));

        viewModel.output.dismiss()
                .compose(this.<Boolean>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> finish());

        UserAvatar userAvatarView = (UserAvatar) findViewById(R.id.user_avatar);
        // Only the exact value 1 turns on the VIP mark.
        userAvatarView.setVip(isVip == 1);
        userAvatarView.setAvatar(QiniuUtil.fixQiniuServerUrl(userAvatar, 30, 30));

        TextView textContent = (TextView) findViewById(R.id.text_content);
        textContent.setText(userNickname + "正在邀请您一起连麦");

        View rejectBtn = findViewById(R.id.reject_btn);
        View acceptBtn = findViewById(R.id.accept_btn);

        TextView textHourReject = (TextView) findViewById(R.id.reject_hour);
        textHourReject.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        // Both reject paths call the same input and differ only in the boolean: the buttons pass
        // false, the underlined text passes true.
        RxView.clicks(rejectBtn)
                .compose(this.<Object>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> viewModel.input.reject(userId, false));
        RxView.clicks(acceptBtn)
                .compose(this.<Object>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    // 连麦需要麦克风权限
                    if(ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) !=
                            PackageManager.PERMISSION_GRANTED){
                        // Accept is not sent here; after permission is granted the user must tap
                        // accept again.
                        requestLivePermission();
                        return;
                    }
                    viewModel.input.accept(userId);
                });
        RxView.clicks(textHourReject)
                .compose(this.<Object>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> viewModel.input.reject(userId, true));
    }

    private void requestLivePermission() {
        // When Android reports that a rationale should be shown, a dialog explains the need first.
        // Its positive button requests the permission, and its negative button closes the whole
        // activity.
        if (ActivityCompat.shouldShowRequestPermissionRationale(
                this, Manifest.permission.RECORD_AUDIO)) {
            new CommandDialog.Builder(this)
                    .setMessage("连麦需要您的麦克风权限")
                    .setPositiveButton("好", (dialog1, which) -> {
                        dialog1.dismiss();
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.RECORD_AUDIO},
                                REQUEST_PERMISSION_AUDIO);
                    })
                    .setNegativeButton("算了，不连麦了", (dialog12, which) -> {
                        dialog12.dismiss();
                        finish();
                    })
                    .show();

        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    REQUEST_PERMISSION_AUDIO);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant only shows a toast asking to retry. A denial or another request code does
        // nothing, and the activity stays open.
        if (requestCode == REQUEST_PERMISSION_AUDIO) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ToastUtils.show("授权成功，请重试");
                return;
            }
        }
    }

    private void startVibrator() {
        Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            // Waits 1000 ms, then vibrates 1500 ms, repeating from index 1 (pattern.length - 1)
            // until stopVibrator calls cancel().
            long[] pattern = {1000, 1500};
            // VibrationEffect exists from API 26. Older versions use the long[] overload with the
            // same pattern and repeat index.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createWaveform(pattern, pattern.length - 1));
            } else {
                vibrator.vibrate(pattern, pattern.length - 1);
            }
        }
    }

    private void stopVibrator() {
        Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.cancel();
        }
    }

    /**
     * Finishing after opening TalkActivity removes the request screen from the back stack.
     */
    private void acceptCallInternal(String guguId, String roomToken) {
        TalkActivity.open(new ContextProxy(this), false, guguId, roomToken);
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        startVibrator();
    }

    @Override
    protected void onStop() {
        stopVibrator();
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
