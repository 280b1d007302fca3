/*
 * Shows a gift pack's explanation page with an image, title and text, and makes its submit button
 * lead to buying. bindData fills the views and wires the button; the listeners from the two bind
 * methods are read only when the button is clicked, so they can be bound before or after bindData.
 */
package com.evneren.gugu.modules.spdiy.cloudsp.clothing.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.clothing.GiftAgreementInfo;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.json.JsonUtils;

/**
 * 服装礼包 的说明页面
 */
public class GiftAgreementInfoDialog extends BaseDialog {

    private SimpleDraweeView sdvTop;
    private TextView tvTitle;
    private TextView tvContent;
    private TextView tvSubmit;
    private OnClickBuyGiftListener onClickBuyGiftListener;
    private OnClickAgreeListener onClickAgreeListener;

    public GiftAgreementInfoDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_gift_agreement_info);
        // Tapping outside closes the dialog, as the close icon does.
        setCanceledOnTouchOutside(true);
        setFullScreen(true);
        sdvTop = findViewById(R.id.sdv_top);
        tvTitle = findViewById(R.id.tv_title);
        tvContent = findViewById(R.id.tv_content);
        tvSubmit = findViewById(R.id.tv_submit);
        findViewById(R.id.iv_close).setOnClickListener(v -> {
            dismiss();
        });
    }

    public GiftAgreementInfoDialog bindData(@NonNull GiftAgreementInfo giftAgreementInfo, int priceType, int price) {
        // The whole info object is logged as JSON at error level each time data is bound.
        LogUtils.e(JsonUtils.toJson(giftAgreementInfo));
        sdvTop.setImageURI(QiniuUtil.fixQiniuPublicUrl(giftAgreementInfo.imageUrl, DisplayUtils.getWidthDp(), DisplayUtils.getHeightDp()));
        tvTitle.setText(giftAgreementInfo.title);
        // Turns literal backslash-n pairs in the content text into real line breaks.
        tvContent.setText(giftAgreementInfo.content.replace("\\n", "\n"));
        //设置购买按钮
        tvSubmit.setOnClickListener(v -> {
            // An agree listener takes over the click completely and receives this dialog; the buy
            // listener is then never reached from this button.
            if (onClickAgreeListener != null) {
                onClickAgreeListener.OnClickAgree(this);
            } else {
                // Without one, the first tap only relabels the button with a price, using the
                // diamond icon when priceType is 1 and the coin icon for any other value; for
                // priceType 1 and price 60 it shows the diamond icon, 60, then 购买.
                int icon = priceType == 1 ? R.drawable.icon_diamond_24 : R.drawable.icon_coin_24;
                HtmlStringBuilder builder = new HtmlStringBuilder()
                        .appendDrawable(icon)
                        .appendSpace()
                        .appendInt(price)
                        .appendSpace()
                        .appendStr("购买");
                tvSubmit.setText(builder.build());
                // This listener replaces the current one, so the second tap dismisses the dialog
                // and then calls onClickBuyGift if a buy listener is set.
                tvSubmit.setOnClickListener(v1 -> {
                    this.dismiss();
                    if (onClickBuyGiftListener != null)
                        onClickBuyGiftListener.onClickBuyGift();
                });
            }

        });
        return this;
    }

    public GiftAgreementInfoDialog bindOnClickBuyGiftListener(@NonNull OnClickBuyGiftListener listener) {
        this.onClickBuyGiftListener = listener;
        return this;
    }


    public interface OnClickBuyGiftListener {
        void onClickBuyGift();
    }


    public GiftAgreementInfoDialog bindOnClickAgreeListener(@NonNull OnClickAgreeListener listener) {
        this.onClickAgreeListener = listener;
        return this;
    }


    public interface OnClickAgreeListener {
        void OnClickAgree(GiftAgreementInfoDialog dialog);

    }

}
