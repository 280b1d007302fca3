/*
 * Shows a dialog with a remote background image, an HTML message built from a count and one action
 * button. The two static factories differ only in the message and button text, and each shows the
 * dialog before returning it. Clicking the button calls the listener and then dismisses the
 * dialog.
 */
package com.evneren.gugu.modules.user.wealth.recharge;

import android.content.Context;
import android.support.annotation.StringRes;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.lib.core.app.ResourcesUtils;

public class RechargeDialog extends BaseDialog {
    private OnDialogActionListener mOnDialogActionListener;

    private TextView tvDialogContent;
    private TextView tvButton;
    private SimpleDraweeView sdvDialogBg;

    /**
     * Builds and shows the dialog whose button starts the lottery draw, with count formatted into
     * the message; the returned dialog is already on screen.
     */
    public static RechargeDialog showGetChance(Context activityContext, String bgUrl, int count, OnDialogActionListener listener) {
        RechargeDialog dialog = new RechargeDialog(activityContext, listener);
        dialog
                .setBgUrl(bgUrl)
                .setDialogContent(count, R.string.dialog_recharge_get_chance)
                .setBtnText(ResourcesUtils.getString(R.string.dialog_recharge_lottery_draw));
        dialog.show();

        return dialog;
    }

    /**
     * Same as showGetChance, but with the see-you-tomorrow message and a button for viewing the
     * rules.
     */
    public static RechargeDialog showFullChance(Context activityContext, String bgUrl, int count, OnDialogActionListener listener) {
        RechargeDialog dialog = new RechargeDialog(activityContext, listener);
        dialog
                .setBgUrl(bgUrl)
                .setDialogContent(count, R.string.dialog_recharge_see_u_tomorrow)
                .setBtnText(ResourcesUtils.getString(R.string.dialog_recharge_view_rule));
        dialog.show();
        return dialog;
    }

    public RechargeDialog(Context context, OnDialogActionListener onDialogActionListener) {
        super(context);
        // The layout must be set before the findViewById calls below, or they would find no views.
        setContentView(R.layout.dialog_recharge);
        this.mOnDialogActionListener = onDialogActionListener;
        tvDialogContent = findViewById(R.id.dialog_content);
        tvButton = findViewById(R.id.dialog_btn);
        sdvDialogBg = findViewById(R.id.sdv_dialog_bg);
        tvButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener the click does nothing and the dialog stays open. Dismissal
                // happens only after the listener has run.
                if (mOnDialogActionListener != null) {
                    mOnDialogActionListener.onButtonClick();
                    dismiss();
                }
            }
        });
    }

    public RechargeDialog setDialogContent(int count, @StringRes int stringRes) {
        // The count is formatted into the string resource first, and the result is then parsed as
        // HTML, so the resource can hold markup around the number.
        tvDialogContent.setText(Html.fromHtml(ResourcesUtils.getString(stringRes, count)));
        return this;
    }

    public RechargeDialog setBtnText(String btnText) {
        tvButton.setText(btnText);
        return this;
    }

    public RechargeDialog setBgUrl(String bgUrl) {
        // The URL goes through QiniuUtil before Fresco loads it.
        sdvDialogBg.setImageURI(QiniuUtil.fixQiniuServerUrl(bgUrl));
        return this;
    }

    public interface OnDialogActionListener {
        void onButtonClick();
    }

}
