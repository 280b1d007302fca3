/*
 * Two-button confirm dialog whose description embeds autoQuitTime. Its right button sends a
 * comicQuitChannel request for the stored object, type, channel and message. Either result closes
 * the dialog, but only success also posts a ComicBelongChannelEvent with code 3 and the channel
 * id. The left button only closes it. The styling getters return fixed values, with 0 for every
 * button colour and background.
 */
package com.evneren.gugu.modules.channel.model;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.callback.StatusCallback;
import com.evneren.gugu.modules.channel.api.ChannelApi;
import com.evneren.gugu.modules.channel.event.ComicBelongChannelEvent;

import org.greenrobot.eventbus.EventBus;

public class AgainEnterQuitChannelDialogModel extends AbsTextAndTwoBtnDialogModel {

    private String channelId;
    private String objId;
    private int objType;
    private String autoQuitTime;
    private String message;

    public AgainEnterQuitChannelDialogModel(@Nullable Context context, @Nullable String channelId,
                                            @Nullable String message,
                                            @Nullable String comicId,
                                            int comicEpisoId,
                                            @Nullable String autoQuitTime) {
        super(context);
        this.channelId = channelId;
        this.message = message;
        this.objId = comicId;
        // The int passed as comicEpisoId is kept here and later sent as the object type argument
        // of comicQuitChannel.
        this.objType = comicEpisoId;
        this.autoQuitTime = autoQuitTime;
    }

    @Override
    public CharSequence getTitleText() {
        return context.getString(R.string.dialog_again_enter_quit_channel_title);
    }

    @Override
    public CharSequence getDescText() {
        // The description resource is used as a format string, with autoQuitTime as its only
        // argument.
        return String.format(context.getString(R.string.dialog_again_enter_quit_channel_desc), autoQuitTime);
    }

    @Override
    public void onClickLeftBtn() {
        dismiss();
    }

    @Override
    public void onClickRightBtn() {
        // The callback gets the context as an Activity only when it is one, otherwise null; the
        // request is sent either way.
        ChannelApi.comicQuitChannel(objId, objType, channelId, message, new StatusCallback(context instanceof Activity ? (Activity) context : null) {

            @Override
            public void onSuccess() {
                // Qualified call to the model's own dismiss, which forwards to the presenter set
                // by setPresenter.
                AgainEnterQuitChannelDialogModel.this.dismiss();
                // Posted only after a successful quit, and after dismiss has run.
                EventBus.getDefault().post(new ComicBelongChannelEvent(3, channelId));
            }

            @Override
            public void onFail(String msg) {
                AgainEnterQuitChannelDialogModel.this.dismiss();
            }
        });
    }

    @Override
    public int getTitleColorRes() {
        return R.color.color_fc6970;
    }

    @Override
    public int getDescTextColorRes() {
        return R.color.color_666666;
    }

    @Override
    public int getTitleLayoutMarginTopDpSize() {
        return 20;
    }

    @Override
    public int getTitleTextSize() {
        return 14;
    }

    @Override
    public int getDescTextSize() {
        return 12;
    }

    @Override
    public int getLeftBtnTextColorRes() {
        // Returns 0, as do the right button text colour getter and both background getters.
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
    public int getRightBtnTextColorRes() {
        return 0;
    }

    @Override
    public int getRightBtnTextRes() {
        return R.string.dialog_again_enter_quit_channel_btn_enter;
    }

    @Override
    public int getRightBtnBgColorRes() {
        return 0;
    }
}
