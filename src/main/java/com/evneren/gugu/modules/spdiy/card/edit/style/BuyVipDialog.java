/*
 * Full-screen dialog that shows a role card preview and asks whether to buy VIP. Cancel just
 * closes it; confirm closes it and then opens BuyVipDialogFragment on the host activity's support
 * fragment manager. Each button logs an analytics event only when the host is EditStyleActivity.
 */
package com.evneren.gugu.modules.spdiy.card.edit.style;

import android.support.annotation.NonNull;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.model.character.RoleCardInfo;
import com.evneren.gugu.modules.spdiy.card.CharacterCardView;
import com.evneren.gugu.modules.vip.dialog.BuyVipDialogFragment;

class BuyVipDialog extends BaseDialog{
    BuyVipDialog(final BaseActivity activity) {
        super(activity);
        setFullScreen(true);
        setContentView(R.layout.dialog_buy_vip);
        // Touching outside dismisses the dialog like cancel, but without the analytics event.
        setCanceledOnTouchOutside(true);
        characterCardView = findViewById(R.id.character_card_view);
        btnCancel = findViewById(R.id.textViewCancel);
        btnConfirm = findViewById(R.id.textViewConfirm);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity instanceof EditStyleActivity) {
                    AnalyticsUtil.trackEvent("w204");
                }
                dismiss();
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity instanceof EditStyleActivity) {
                    AnalyticsUtil.trackEvent("w205");
                }
                // Dismissed first, so the purchase fragment opens after this dialog has been told
                // to close.
                dismiss();
                BuyVipDialogFragment.show(activity.getSupportFragmentManager());
            }
        });
    }

    private CharacterCardView characterCardView;
    private View btnCancel;
    private View btnConfirm;

    /**
     * The card must be non-null; returns this so the caller can chain show().
     */
    public BuyVipDialog bindData(@NonNull RoleCardInfo roleCardInfo) {
        characterCardView.setData(roleCardInfo);
        return this;
    }
}
