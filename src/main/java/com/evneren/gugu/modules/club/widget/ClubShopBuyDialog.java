/*
 * Builds a purchase confirmation dialog from an inflated layout holding a title, message, price,
 * confirm button and image. Callers fill it after construction through setDialogImg and
 * setDialogMsg. The confirm button gets its click handler only inside setDialogMsg, so clicking it
 * does nothing if that method was never called.
 */
package com.evneren.gugu.modules.club.widget;

import android.content.Context;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.widget.BaseDialog;

public class ClubShopBuyDialog extends BaseDialog {
    private View mView;
    private TextView mTextViewTitle;
    private TextView mTextViewMessage;
    private TextView mTextPrice;
    private SimpleDraweeView img;
    private TextView mBtnConfirm;

    public ClubShopBuyDialog(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        mView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_comic_club_shop_buy, null);
        setContentView(mView);
        mTextViewTitle = (TextView) mView.findViewById(R.id.textViewTitle);
        mTextViewMessage = (TextView) mView.findViewById(R.id.textViewMessage);
        mTextPrice = (TextView) mView.findViewById(R.id.textPrice);
        mBtnConfirm = (TextView) mView.findViewById(R.id.textViewConfirm);
        img = (SimpleDraweeView) mView.findViewById(R.id.sdv);
    }

    /**
     * Converts the width, height and bottom margin from dp to pixels, centres the image
     * horizontally, then loads the uri. The dpY argument is used as the height.
     */
    public void setDialogImg(Uri uri, int dpW, int dpY, int dpMarginBottom) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ScreenUtil.dpToPx(dpW), ScreenUtil.dpToPx(dpY));
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams.setMargins(0, 0, 0, ScreenUtil.dpToPx(dpMarginBottom));
        img.setLayoutParams(layoutParams);
        img.setImageURI(uri);
    }

    public void setDialogMsg(CharSequence title, CharSequence desc, CharSequence price, CharSequence btnText) {
        mTextViewTitle.setText(title);
        mTextViewMessage.setText(desc);
        mTextPrice.setText(price);
        mBtnConfirm.setText(btnText);
        // The listener inherited from BaseDialog is read at click time, so it can be assigned
        // before or after this call. The dialog is dismissed whether or not a listener is set.
        mBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRightBtnClickListener != null) {
                    onRightBtnClickListener.onRightBtn();
                }
                dismiss();
            }
        });
    }
}
