/*
 * Shows a reward message with a rounded progress bar in a plain dialog using the base_dialog
 * style. The confirm button dismisses it. setMsg shows a message together with the progress, while
 * hideProgress replaces the message with the fixed experience-full text and hides the bar.
 */
package com.evneren.gugu.modules.user.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.modules.user.view.CornerRadiusProgress;

public class RewardSuccessDialog extends Dialog {

    private TextView tvMsg;
    private CornerRadiusProgress cornerRadiusProgress;

    public RewardSuccessDialog(Context context) {
        super(context, R.style.base_dialog);
        // Window features must be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(getContext(), R.layout.dialog_reward_success, null);
        setContentView(view);
        tvMsg = (TextView) view.findViewById(R.id.textViewMessage);
        cornerRadiusProgress = (CornerRadiusProgress) view.findViewById(R.id.cornerRadiusProgress);
        // Found through the dialog itself, which works because the view has just been set as
        // content.
        View textViewConfirm = findViewById(R.id.textViewConfirm);
        textViewConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RewardSuccessDialog.this.dismiss();
            }
        });
    }

    /**
     * Makes the bar visible again in case hideProgress ran earlier, then passes current and max to
     * CornerRadiusProgress.
     */
    public void setMsg(CharSequence msg, int current, int max) {
        tvMsg.setText(msg);
        cornerRadiusProgress.setVisibility(View.VISIBLE);
        cornerRadiusProgress.setCurrent(current, max);
    }

    public void hideProgress() {
        tvMsg.setText(getContext().getResources().getString(R.string.dialog_exp_full));
        cornerRadiusProgress.setVisibility(View.GONE);
    }

}
