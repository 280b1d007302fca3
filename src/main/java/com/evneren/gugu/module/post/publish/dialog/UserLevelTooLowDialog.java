/*
 * Dialog built from a publish-check result. It shows the user's current phase and level next to
 * the standard phase and level for uploading video. Submit dismisses the dialog and opens
 * NewUserLevelActivity, and close only dismisses.
 */
package com.evneren.gugu.module.post.publish.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.ImageView;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.data.model.square.CheckPublishPostResult;
import com.evneren.gugu.modules.new_user.activity.NewUserLevelActivity;
import com.evneren.gugu.modules.user.view.UserLevelView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class UserLevelTooLowDialog extends BaseDialog {

    /**
     * The result is read only in this constructor and is not kept by the dialog.
     */
    public UserLevelTooLowDialog(@NonNull final Context context, @NonNull CheckPublishPostResult result) {
        super(context);
        setContentView(R.layout.dialog_publish_post_user_level_too_low);
        UserLevelView ulvCurrent = (UserLevelView) findViewById(R.id.user_level_current);
        UserLevelView ulvTarget = (UserLevelView) findViewById(R.id.user_level_target);
        TextView tvSubmit = (TextView) findViewById(R.id.tv_submit);
        ImageView ivClose = (ImageView) findViewById(R.id.iv_close);
        // Each UserLevelView takes a phase and a level as a pair: the current pair comes from
        // phase and level, and the target pair comes from the upload-video standard fields.
        ulvCurrent.setLevel(result.phase, result.level);
        ulvTarget.setLevel(result.uploadVideoStandardPhase, result.uploadVideoStandardLevel);
        RxView.clicks(tvSubmit)
                .compose(this.<Object>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // Dismisses before opening the level screen, using the constructor's
                        // context, which is why that parameter is final.
                        dismiss();
                        NewUserLevelActivity.open(context);
                    }
                });
        RxView.clicks(ivClose)
                .compose(this.<Object>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        dismiss();
                    }
                });
    }
}
