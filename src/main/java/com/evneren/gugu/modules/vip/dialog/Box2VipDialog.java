/*
 * Builds a fixed-width dialog that shows how much a member can claim by daily clock-in. The text
 * is built from a reward icon and amount taken from the given ClockInfo. Its one button calls the
 * optional listener and then closes the dialog.
 */
package com.evneren.gugu.modules.vip.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.model.VipBean;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.HtmlStringBuilder;

public class Box2VipDialog extends BaseDialog {
    public Box2VipDialog(Context context, @NonNull VipBean.ClockInfo info, OnShowMoreListener onShowMoreListener) {
        super(context);
        setContentView(R.layout.dialog_box_2_vip);
        // The width is fixed at 225dp converted to pixels, and the height wraps the content.
        setWidthAndHeight(DisplayUtils.dp2px(225), ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView tvContent = (TextView) findViewById(R.id.dialog_content);

        // The text is a prefix, a space, an inline icon, a space and the amount. For example,
        // resType 1 with resValue 50 shows the diamond icon followed by "50".
        HtmlStringBuilder html = new HtmlStringBuilder();
        html.appendStr("会员每日打卡可领");
        html.appendStr(" ");
        // Only resType 1 picks the diamond icon, and any other value falls back to the coin icon.
        html.appendDrawable(info.getResType() == 1 ? R.drawable.icon_diamond_24 : R.drawable.icon_coin_24);
        html.appendStr(" ");
        html.appendStr(String.valueOf(info.getResValue()));

        tvContent.setText(html.build());
        // The listener is optional, and a null listener is skipped. The dialog is dismissed after
        // the callback either way.
        findViewById(R.id.vip_home_btn).setOnClickListener(v -> {
            if (onShowMoreListener != null) {
                onShowMoreListener.showMore(v);
            }
            dismiss();
        });
    }

    public interface OnShowMoreListener {
        void showMore(View v);
    }
}
