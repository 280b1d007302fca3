/*
 * Supplies the content and actions of a title-only prompt shown when leaving with unsaved changes,
 * with a quit button on the left and a save button on the right. Quitting dismisses the dialog and
 * then finishes the hosting screen when the context is an Activity. Saving does no work itself: it
 * posts a ChannelManageEvent on the default EventBus for a registered subscriber to act on, then
 * dismisses.
 */
package com.evneren.gugu.modules.channel.model;

import android.app.Activity;
import android.content.Context;

import com.evneren.gugu.R;
import com.evneren.gugu.modules.channel.event.ChannelManageEvent;

import org.greenrobot.eventbus.EventBus;

public class ExitSaveHintDialogModel extends AbsTextAndTwoBtnDialogModel {
    public ExitSaveHintDialogModel(Context context) {
        super(context);
    }

    @Override
    public CharSequence getTitleText() {
        return context.getString(R.string.dialog_channel_exit_save_hint);
    }

    @Override
    public CharSequence getDescText() {
        // There is no description text, and the description size and colour getters below return 0
        // to match.
        return null;
    }

    @Override
    public void onClickLeftBtn() {
        dismiss();
        // Finishing needs an Activity context; with any other context only the dialog closes and
        // the screen stays open.
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    @Override
    public void onClickRightBtn() {
        // The event carries no data, so whatever saving happens depends on a subscriber being
        // registered when it is posted.
        EventBus.getDefault().post(new ChannelManageEvent());
        dismiss();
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
    public int getTitleColorRes() {
        return R.color.color_222222;
    }

    @Override
    public int getDescTextSize() {
        return 0;
    }

    @Override
    public int getDescTextColorRes() {
        return 0;
    }

    @Override
    public int getLeftBtnBgColorRes() {
        return R.drawable.btn_bg_f2f2f2_corners_2_pre_eeeeee;
    }

    @Override
    public int getLeftBtnTextColorRes() {
        return R.color.color_999999;
    }

    @Override
    public int getLeftBtnTextRes() {
        return R.string.lottery_quit;
    }

    @Override
    public int getRightBtnBgColorRes() {
        return R.drawable.selector_round_rect_corner_2dp_nor_fc6970_other_e84d55;
    }

    @Override
    public int getRightBtnTextColorRes() {
        return R.color.color_ffffff;
    }

    @Override
    public int getRightBtnTextRes() {
        return R.string.save;
    }
}
