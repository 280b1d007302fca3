/*
 * Builds a small dialog with no title bar. It shows one of three reward images, chosen by
 * reward_type, above an "x"-prefixed count, and closes when either the image or the count is
 * tapped. Both click streams drop repeat taps within one second and are tied to the dialog's
 * lifecycle through BaseDialog. Builder only stores the three arguments: create() returns the
 * dialog unshown, while build() constructs and shows it at once.
 */
package com.evneren.gugu.module.task.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Window;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.BaseDialog;

import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class TaskRewardGetDialog extends BaseDialog {
    public TaskRewardGetDialog(@NonNull Context context, int reward_type, String num) {
        super(context);

        // The title feature has to be requested before the setContentView below, because Android
        // rejects requestFeature once content has been added.
        Window window = getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }

        setContentView(R.layout.dialog_reward_code_get);

        SimpleDraweeView sdvReward = (SimpleDraweeView) findViewById(R.id.sdv_reward);
        // There is no default branch, so any reward_type other than 1, 2 or 3 leaves the image
        // unset.
        switch (reward_type) {
            case 1:
                sdvReward.setImageURI(UriUtil.getUriForResourceId(R.drawable.pic_zuan));
                break;
            case 2:
                sdvReward.setImageURI(UriUtil.getUriForResourceId(R.drawable.pic_gold));
                break;
            case 3:
                sdvReward.setImageURI(UriUtil.getUriForResourceId(R.drawable.pic_fzq));
                break;
        }

        RxView.clicks(sdvReward)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        dismiss();
                    }
                });

        TextView textNum = (TextView) findViewById(R.id.tv_num);
        // The count is only prefixed: num "50" shows "x50", and a null num shows "xnull".
        textNum.setText("x" + num);

        RxView.clicks(textNum)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        dismiss();
                    }
                });
    }

    public static class Builder {
        private Context context;
        private int type;
        private String num;

        public Builder(Context context, int type, String num) {
            this.context = context;
            this.type = type;
            this.num = num;
        }

        public TaskRewardGetDialog create() {
            return new TaskRewardGetDialog(context, type, num);
        }

        public void build() {
            new TaskRewardGetDialog(context, type, num).show();
        }
    }
}
