/*
 * Full-screen dialog that shows an invite reward count. One button only closes it, and the other
 * opens the invite screen and then closes it. Callers use setView, which builds the dialog, fills
 * in the count and shows it in one step.
 */
package com.evneren.gugu.modules.invite_activity.dialog;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.view.LayoutInflater;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.databinding.DialogInviteRewardBinding;
import com.evneren.gugu.modules.invite_activity.InviteActivity;

public class InviteRewardDialog extends BaseDialog{
    private DialogInviteRewardBinding mDialogInviteRewardBinding;

    private DialogInviteRewardBinding getDialogInviteRewardBinding() {
        return mDialogInviteRewardBinding;
    }

    public InviteRewardDialog(Context context) {
        super(context);
        setFullScreen(true);
        // The layout is inflated without a parent and bound afterwards, and the binding must exist
        // before the button listeners below are attached.
        View rootView =LayoutInflater.from(getContext()).inflate(R.layout.dialog_invite_reward,null);
        setContentView(rootView);
        // A touch outside the dialog also dismisses it.
        this.setCanceledOnTouchOutside(true);
        mDialogInviteRewardBinding= DataBindingUtil.bind(rootView);

        mDialogInviteRewardBinding.butttonNoUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InviteRewardDialog.this.dismiss();
            }
        });
        mDialogInviteRewardBinding.butttonUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the invite screen with the dialog's context first, then dismisses the
                // dialog.
                InviteActivity.open(InviteRewardDialog.this.getContext());
                InviteRewardDialog.this.dismiss();
            }
        });
    }
    public static InviteRewardDialog setView(Context context,int rewardNum) {
        InviteRewardDialog commonDialog = new InviteRewardDialog(context);
        // The count gets an x prefix and is padded with spaces, e.g. rewardNum 3 becomes " x3 ".
        commonDialog.getDialogInviteRewardBinding().reward.setText(" x"+rewardNum+" ");
        commonDialog.show();
        return commonDialog;
    }
}
