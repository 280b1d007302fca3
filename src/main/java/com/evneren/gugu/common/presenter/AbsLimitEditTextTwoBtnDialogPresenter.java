package com.evneren.gugu.common.presenter;

import android.content.Context;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.contract.LimitEditTextTwoBtnDialogContract;
import com.evneren.gugu.common.widget.dialog.LimitEditTextBtnDialog;

/**
 * 限制编辑框文字输入基础提示弹框P
 */

public abstract class AbsLimitEditTextTwoBtnDialogPresenter implements LimitEditTextTwoBtnDialogContract.Presenter {

    protected LimitEditTextTwoBtnDialogContract.View view;
    protected Context context;

    @Override
    public void setView(LimitEditTextTwoBtnDialogContract.View view, Context context) {
        this.view = view;
        this.context = context;
    }

    @Override
    public boolean showCountIndicator() {
        return true;
    }

    @Override
    public int getLimitMode() {
        return 1;
    }

    @Override
    public int getMinCount() {
        return 0;
    }

    @Override
    public int getMaxCountFormatter() {
        return R.string.dialog_limit_edit_text_two_btn_formatter;
    }

    @Override
    public int getLimitEditTextMinHeightDp() {
        return 65;
    }

    @Override
    public int getLeftBtnBgRes() {
        return R.drawable.btn_bg_f2f2f2_corners_2_pre_eeeeee;
    }

    @Override
    public int getLeftBtnTextColorRes() {
        return R.color.color_999999;
    }

    @Override
    public int getRightBtnBgRes() {
        return R.drawable.selector_round_rect_corner_2dp_nor_fc6970_other_e84d55;
    }

    @Override
    public int getRightBtnTextColorRes() {
        return R.color.color_ffffff;
    }

    @Override
    public boolean isOnlyBtn() {
        return false;
    }

    @Override
    public int getCenterBtnTextRes() {
        return 0;
    }

    @Override
    public void onClickCenterBtn() {

    }

    @Override
    public int getCenterBtnBgRes() {
        return 0;
    }

    @Override
    public int getCenterBtnTextColorRes() {
        return 0;
    }

    @Override
    public String getAlterMessage() {
        return "";
    }

    @Override
    public void dismiss() {
        if (null != view && view instanceof LimitEditTextBtnDialog) {
            LimitEditTextBtnDialog dialog = (LimitEditTextBtnDialog) view;
            dialog.dismiss();
        }
    }
}
