/*
 * Supplies the text, sizes, colours and button resources for a two-button confirmation dialog
 * shown when leaving the imagination answer editor, and handles its clicks. The title comes from a
 * string resource. The description is left out, with null text and zero size and colour. The left
 * button confirms leaving: it dismisses the dialog and then finishes the hosting screen. The right
 * button only dismisses, so the user stays in the editor.
 */
package com.evneren.gugu.modules.weibo.model;

import android.app.Activity;
import android.content.Context;

import com.evneren.gugu.R;
import com.evneren.gugu.modules.channel.model.AbsTextAndTwoBtnDialogModel;

public class ExitImaginationPublishDialogModel extends AbsTextAndTwoBtnDialogModel {
    public ExitImaginationPublishDialogModel(Context context) {
        super(context);
    }

    @Override
    public CharSequence getTitleText() {
        return context.getString(R.string.dialog_imagination_answer_exit);
    }

    @Override
    public int getTitleTextSize() {
        return 14;
    }

    @Override
    public int getTitleLayoutMarginTopDpSize() {
        return 30;
    }

    @Override
    public CharSequence getDescText() {
        return null;
    }

    @Override
    public int getDescTextSize() {
        return 0;
    }

    @Override
    public int getTitleColorRes() {
        return R.color.color_222222;
    }

    @Override
    public int getDescTextColorRes() {
        return 0;
    }

    @Override
    public int getLeftBtnTextRes() {
        return R.string.quit_ok;
    }

    @Override
    public int getLeftBtnTextColorRes() {
        return R.color.color_999999;
    }

    @Override
    public int getLeftBtnBgColorRes() {
        return R.drawable.btn_bg_f2f2f2_corners_2_pre_eeeeee;
    }

    @Override
    public int getRightBtnTextRes() {
        return R.string.gugu_customdialog_cancel;
    }

    @Override
    public int getRightBtnTextColorRes() {
        return R.color.color_ffffff;
    }

    @Override
    public int getRightBtnBgColorRes() {
        return R.drawable.selector_round_rect_corner_2dp_nor_fc6970_other_e84d55;
    }

    @Override
    public void onClickLeftBtn() {
        dismiss();
        // Only an Activity context can be finished; with any other context the left button just
        // closes the dialog.
        if (context instanceof Activity) {
            ((Activity)context).finish();
        }
    }

    @Override
    public void onClickRightBtn() {
        dismiss();
    }
}
