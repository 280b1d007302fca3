/*
 * Reveals the reward returned by a successful code redemption. The reward image and label are set
 * at once, but the result layout becomes visible only after the box image has finished its
 * rotation, and the box is then hidden. Type 6 rewards show their title instead of "x" plus the
 * value, and they alone get a visible button that closes this dialog and opens the reward's url in
 * the web activity. Instances come from Builder, since the constructor is private.
 */
package com.evneren.gugu.module.task.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.my_task.RewardCodeBoxInfo;
import com.evneren.gugu.modules.web_h5.GuguWebActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.AnimatorUtils;

import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

/**
 * 获取兑换码
 */
public class TaskRewardCodeOpenDialog extends BaseDialog {

    private TaskRewardCodeOpenDialog(Context context, final RewardCodeBoxInfo rewardCodeBoxInfo) {
        super(context);
        Window window = getWindow();
        if (window != null) {
            // Must run before setContentView; Android rejects requestFeature once content has been
            // added.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        setContentView(R.layout.dialog_task_reward_code_get);

        final View mLayout = findViewById(R.id.layout);
        SimpleDraweeView sdv_reward = findViewById(R.id.sdv_reward);
        sdv_reward.setImageURI(QiniuUtil.fixQiniuServerUrl(rewardCodeBoxInfo.img, 104, 114));
        TextView tvNum = findViewById(R.id.tv_num);
        // Example: value 10 gives "x10"; a type 6 reward shows its title instead.
        String value = "x" + rewardCodeBoxInfo.value;
        tvNum.setText(rewardCodeBoxInfo.type == 6 ? rewardCodeBoxInfo.title : value);
        final TextView mBtn = findViewById(R.id.btn);
        // The button becomes visible only for type 6 rewards, after the animation ends.
        RxView.clicks(mBtn).throttleFirst(1, TimeUnit.SECONDS).compose(TaskRewardCodeOpenDialog.this.<Object>bindToLifecycle()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                dismiss();
                GuguWebActivity.open(new ContextProxy(getContext()), rewardCodeBoxInfo.url);
            }
        });
        final ImageView mBox = findViewById(R.id.box);
        final ObjectAnimator rotateAnimator = AnimatorUtils.rotateAnimator(mBox);
        // One repeat, so the rotation plays twice before the end callback fires.
        rotateAnimator.setRepeatCount(1);
        rotateAnimator.start();
        // Adding the listener after start still works: the end callback comes after both rotations
        // finish, well after this call.
        rotateAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mBox.setVisibility(View.GONE);
                mLayout.setVisibility(View.VISIBLE);
                if (rewardCodeBoxInfo.type == 6) {
                    mBtn.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    public static class Builder {
        private Context context;
        private RewardCodeBoxInfo rewardCodeBoxInfo;

        public Builder(Context context, RewardCodeBoxInfo rewardCodeBoxInfo) {
            this.context = context;
            this.rewardCodeBoxInfo = rewardCodeBoxInfo;
        }

        public TaskRewardCodeOpenDialog create() {
            // Returns the dialog without showing it.
            return new TaskRewardCodeOpenDialog(context, rewardCodeBoxInfo);
        }

        public void build() {
            // Builds and shows in one step; the dialog is not returned.
            new TaskRewardCodeOpenDialog(context, rewardCodeBoxInfo).show();
        }
    }

}
