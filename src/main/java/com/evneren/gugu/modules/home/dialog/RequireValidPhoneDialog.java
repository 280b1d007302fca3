/*
 * Shows a bind-phone prompt with a reward line, a positive button and a negative button. setData
 * decides whether the reward line shows and fills its text from a BindPhoneInfo.
 * setPositiveListener supplies the positive action; without one, the positive button only
 * dismisses. The negative button always dismisses.
 */
package com.evneren.gugu.modules.home.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.model.BindPhoneInfo;

/**
 * Asks a user without a bound phone to bind one. When the server offers a reward for binding
 * (reward type 1 a VIP card, 2 diamonds) the reward line says how much.
 */
public class RequireValidPhoneDialog extends Dialog {

    private TextView mTvReward;
    /**
     * While this is set, the positive button does not dismiss on its own, so the listener has to
     * call dismiss if the dialog should close.
     */
    private DialogInterface.OnClickListener mPositiveListener;

    public RequireValidPhoneDialog(@NonNull Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_require_valid_phone);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        mTvReward = findViewById(R.id.tv_reward);
        findViewById(R.id.tv_positive).setOnClickListener(v -> {
            if (mPositiveListener != null) {
                // Passes this dialog and BUTTON_POSITIVE, the same arguments a standard dialog
                // button listener receives.
                mPositiveListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
            } else {
                dismiss();
            }
        });
        findViewById(R.id.tv_negative).setOnClickListener(v -> dismiss());
    }

    public void setData(@NonNull BindPhoneInfo info) {
        // The line shows only when the count is positive and the type is 1 or 2. For example, type
        // 2 with 50 formats the diamond string with 50, while type 3 or a count of 0 hides the
        // line.
        if (info.rewardNum > 0 && (info.rewardType == 1 || info.rewardType == 2)) {
            mTvReward.setVisibility(View.VISIBLE);
            mTvReward.setText(getContext().getString(info.rewardType == 1
                    ? R.string.require_valid_phone_reward_vip : R.string.require_valid_phone_reward_diamond, info.rewardNum));
        } else {
            mTvReward.setVisibility(View.GONE);
        }
    }

    /**
     * The listener is read when the button is clicked, so it can be set before or after show;
     * passing null restores the plain dismiss.
     */
    public void setPositiveListener(DialogInterface.OnClickListener listener) {
        mPositiveListener = listener;
    }
}
