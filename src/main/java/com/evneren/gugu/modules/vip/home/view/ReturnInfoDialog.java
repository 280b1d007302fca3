/*
 * Dialog that explains the box return to the user, built from a VipInfo.ReturnInfo. It sets a
 * fixed 251 dp width with wrapping height, then fills one TextView with styled text that mixes the
 * remaining days, a resource icon and a total amount.
 */
package com.evneren.gugu.modules.vip.home.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.modules.vip.home.data.VipInfo;
import com.evneren.lib.core.common.HtmlStringBuilder;

public class ReturnInfoDialog extends BaseDialog {

    public ReturnInfoDialog(Context context, VipInfo.ReturnInfo returnInfo) {
        super(context);
        setContentView(R.layout.dialog_vip_return);
        setWidthAndHeight(ScreenUtil.dpToPx(251), ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView dialogContent = (TextView) findViewById(R.id.dialog_content);

        HtmlStringBuilder stringBuilder = new HtmlStringBuilder();
        // For example, 5 box days with resType 1 and resValue 20 show 5, the diamond icon and a
        // total of 100; any resType other than 1 shows the coin icon.
        stringBuilder.appendStr("你的大宝箱剩余有效期").appendStr(" ")
                .appendStr(String.valueOf(returnInfo.boxRemainderDays)).appendStr(" 天，补偿")
                .appendDrawable(returnInfo.resType == 1 ? R.drawable.icon_diamond_24 : R.drawable.icon_coin_24)
                .appendStr(" ")
                .appendStr(String.valueOf(returnInfo.resValue * returnInfo.boxRemainderDays));
        dialogContent.setText(stringBuilder.build());

    }
}
