/*
 * Confirms removing a member from a channel: a fixed title, with the member's name as the
 * description in a highlight colour. The left button only dismisses. The right button calls
 * ChannelApi.removeMember with channelId and userId. The dialog is dismissed when that request
 * finishes, whether it succeeds or fails, and a ChannelManageEvent carrying 3 is posted only on
 * success. The button colour and background getters return 0, leaving those values to the base
 * class.
 */
package com.evneren.gugu.modules.channel.model;

import android.app.Activity;
import android.content.Context;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.callback.StatusCallback;
import com.evneren.gugu.modules.channel.api.ChannelApi;
import com.evneren.gugu.modules.channel.event.ChannelManageEvent;

import org.greenrobot.eventbus.EventBus;

public class RemoveChannelDialogModel extends AbsTextAndTwoBtnDialogModel {
    private String channelId;
    private String userId;
    private String name;

    public RemoveChannelDialogModel(Context context, String channelId, String userId, String name) {
        super(context);
        this.channelId = channelId;
        this.userId = userId;
        this.name = name;
    }

    @Override
    public CharSequence getTitleText() {
        return context.getString(R.string.dialog_channel_remove_title);
    }

    @Override
    public CharSequence getDescText() {
        // Shows the name given to the constructor unchanged.
        return name;
    }

    @Override
    public void onClickLeftBtn() {
        dismiss();
    }

    @Override
    public void onClickRightBtn() {
        // The dialog stays open while the request runs; it is dismissed only from the callback.
        ChannelApi.removeMember(channelId, userId,
                new StatusCallback(context instanceof Activity ? (Activity) context : null) {
                    @Override
                    public void onSuccess() {
                        RemoveChannelDialogModel.this.dismiss();
                        // Dismissing happens before the event is posted. Unlike the exit-save
                        // prompt, this event is built with the argument 3.
                        EventBus.getDefault().post(new ChannelManageEvent(Integer.valueOf(3)));
                    }

                    @Override
                    public void onFail(String message) {
                        RemoveChannelDialogModel.this.dismiss();
                    }
                });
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
        return R.color.color_fc6970;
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
        return R.string.dialog_giving_gift_left;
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
        return R.string.quit_ok;
    }

}
