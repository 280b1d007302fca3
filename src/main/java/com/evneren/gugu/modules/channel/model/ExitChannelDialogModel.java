/*
 * Confirm dialog for leaving a channel, showing only a title. The left button closes it. The right
 * button sends quitChannel for the stored channel id and closes on either result. Only success
 * records the w110 analytics event and posts a ChannelManageEvent for subscribers.
 */
package com.evneren.gugu.modules.channel.model;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.callback.StatusCallback;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.modules.channel.api.ChannelApi;
import com.evneren.gugu.modules.channel.event.ChannelManageEvent;

import org.greenrobot.eventbus.EventBus;

public class ExitChannelDialogModel extends AbsTextAndTwoBtnDialogModel {

    private String channelId;

    public ExitChannelDialogModel(@Nullable Context context, @Nullable String channelId) {
        super(context);
        this.channelId = channelId;
    }

    @Override
    public CharSequence getTitleText() {
        return context.getString(R.string.dialog_channel_exit_title);
    }

    @Override
    public CharSequence getDescText() {
        // No description, matching the 0 returned below for the description colour and size.
        return null;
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
    public int getTitleLayoutMarginTopDpSize() {
        // A 30 dp top margin, against the 20 used by the dialog that also shows a description.
        return 30;
    }

    @Override
    public int getTitleTextSize() {
        return 14;
    }

    @Override
    public int getDescTextSize() {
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
    public int getLeftBtnBgColorRes() {
        return 0;
    }

    @Override
    public void onClickLeftBtn() {
        dismiss();
    }

    @Override
    public int getRightBtnTextColorRes() {
        return 0;
    }

    @Override
    public int getRightBtnTextRes() {
        return R.string.quit_ok;
    }

    @Override
    public int getRightBtnBgColorRes() {
        return 0;
    }

    @Override
    public void onClickRightBtn() {
        // The callback gets the context as an Activity only when it is one, otherwise null.
        // channelId may be null and is sent as is.
        ChannelApi.quitChannel(channelId, new StatusCallback(context instanceof Activity ? (Activity) context : null) {
            @Override
            public void onSuccess() {
                // Dismiss runs before tracking and the event post; on failure only the dismiss
                // runs.
                ExitChannelDialogModel.this.dismiss();
                AnalyticsUtil.trackEvent("w110");
                EventBus.getDefault().post(new ChannelManageEvent());
            }

            @Override
            public void onFail(String msg) {
                ExitChannelDialogModel.this.dismiss();
            }
        });
    }
}
