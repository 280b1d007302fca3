/*
 * Confirms handing a channel over to someone else. The title is drawn with its tail in a highlight
 * colour, and a fixed description sits below it. The right button opens ChannelTransferActivity
 * for channelId and then dismisses; the left button only dismisses. No network call is made here,
 * so the transfer itself is carried out by the opened screen.
 */
package com.evneren.gugu.modules.channel.model;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.evneren.gugu.R;
import com.evneren.gugu.modules.channel.ChannelTransferActivity;

public class TransferChannelDialogModel extends AbsTextAndTwoBtnDialogModel {

    private String channelId;

    public TransferChannelDialogModel(Context context, String channelId) {
        super(context);
        this.channelId = channelId;
    }

    @Override
    public CharSequence getTitleText() {
        String title = context.getString(R.string.dialog_channel_transfer_title);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(title);
        // The highlight covers the text from the first 【 to the end of the title. For example, in
        // a 20-character title with 【 at index 12, characters 12 through 19 are coloured. The
        // title string therefore has to contain 【.
        int index = title.indexOf("【");
        spannableStringBuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_fc6970)), index, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableStringBuilder;
    }

    @Override
    public CharSequence getDescText() {
        return context.getString(R.string.dialog_channel_transfer_desc);
    }

    @Override
    public void onClickLeftBtn() {
        dismiss();
    }

    @Override
    public void onClickRightBtn() {
        // The screen is opened with the stored channelId, and the dialog is then dismissed in
        // every case.
        ChannelTransferActivity.open(context, channelId);
        dismiss();
    }

    @Override
    public int getTitleTextSize() {
        return 14;
    }

    @Override
    public int getTitleLayoutMarginTopDpSize() {
        return 0;
    }

    @Override
    public int getTitleColorRes() {
        return R.color.color_222222;
    }

    @Override
    public int getDescTextSize() {
        return 12;
    }

    @Override
    public int getDescTextColorRes() {
        return R.color.color_666666;
    }

    @Override
    public int getLeftBtnBgColorRes() {
        return 0;
    }

    @Override
    public int getLeftBtnTextColorRes() {
        return 0;
    }

    @Override
    public int getLeftBtnTextRes() {
        return R.string.comic_club_guide_recruitment_cancel;
    }

    @Override
    public int getRightBtnBgColorRes() {
        return 0;
    }

    @Override
    public int getRightBtnTextColorRes() {
        return 0;
    }

    @Override
    public int getRightBtnTextRes() {
        return R.string.comic_club_dismiss_right;
    }

}
