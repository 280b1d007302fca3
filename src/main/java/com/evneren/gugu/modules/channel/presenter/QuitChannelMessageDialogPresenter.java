/*
 * Presenter for a limited-input, two-button dialog where the user gives a reason for leaving a
 * channel or for it no longer recommending the works. It supplies the title, input limits and
 * button labels to its base class and uses the view and context inherited from
 * AbsLimitEditTextTwoBtnDialogPresenter. When isRecommended is set, submitting non-empty text
 * passes the reason in an AgainEnterQuitChannelDialogModel to RemainingBalanceLackDialogPresenter.
 * Otherwise it calls ChannelApi.comicQuitChannel directly and posts a ComicBelongChannelEvent on
 * the EventBus when that succeeds.
 */
package com.evneren.gugu.modules.channel.presenter;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.callback.StatusCallback;
import com.evneren.gugu.common.presenter.AbsLimitEditTextTwoBtnDialogPresenter;
import com.evneren.gugu.modules.channel.api.ChannelApi;
import com.evneren.gugu.modules.channel.event.ComicBelongChannelEvent;
import com.evneren.gugu.modules.channel.model.AgainEnterQuitChannelDialogModel;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.user.presenter.RemainingBalanceLackDialogPresenter;

import org.greenrobot.eventbus.EventBus;

/**
 * 退出频道或者不再推荐理由的弹层
 */

public class QuitChannelMessageDialogPresenter extends AbsLimitEditTextTwoBtnDialogPresenter {

    private String channelId;

    private String channelName;

    private boolean isRecommended;

    private String objId;

    private int objType;

    private String autoQuitTime;

    /**
     * Every argument is stored as given; only channelName is checked for null later, and the rest
     * are passed on unchanged to the API, the event or the follow-up model.
     */
    public QuitChannelMessageDialogPresenter(@Nullable String channelName, @Nullable String channelId, boolean isRecommended, @Nullable String objId, int objType, @Nullable String autoQuitTime) {
        this.channelName = channelName;
        this.channelId = channelId;
        this.isRecommended = isRecommended;
        this.objId = objId;
        this.objType = objType;
        this.autoQuitTime = autoQuitTime;
    }

    @Override
    public CharSequence getTitle() {
        //提示语
        view.setHint(R.string.dialog_quit_channel_message_hint);

        String titleStr = String.format(context.getString(R.string.dialog_quit_channel_message_title), channelName);
        // Finds the first occurrence of the name in the formatted title so it can be colored. A
        // null name is formatted as the text null and gets no span. An empty name gives index 0
        // and a zero-length span.
        int channelNameIndex = channelName == null ? -1 : titleStr.indexOf(channelName);

        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(titleStr);

        ForegroundColorSpan span = new ForegroundColorSpan(context.getResources().getColor(R.color.color_fc6970));
        if (channelName != null) {
            sb.setSpan(span, channelNameIndex, channelNameIndex + channelName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return sb;
    }


    @Override
    public int getLimitEditTextMinHeightDp() {
        return 65;
    }

    @Override
    public int getMaxCount() {
        return 30;
    }

    @Override
    public boolean showCountIndicator() {
        return true;
    }

    @Override
    public void onClickLeftBtn() {
        dismiss();
    }

    @Override
    public int getLeftBtnTextRes() {
        return R.string.dialog_giving_gift_left;
    }

    @Override
    public void onClickRightBtn() {
        // With no message, only a notice is traced and the dialog stays open.
        if (view.isMessageEmpty()) {
            CreateUtils.trace(this, "onClickRightBtn", context.getString(R.string.dialog_quit_channel_message_empty));
        } else {
            // The dialog is dismissed before either follow-up path starts.
            dismiss();
            if (isRecommended) {
                RemainingBalanceLackDialogPresenter.newInstance(context, new AgainEnterQuitChannelDialogModel(
                        context, channelId, view.getMessage(), objId, objType, autoQuitTime));
            } else {
                view.loading();
                // StatusCallback receives the context cast to an Activity when it is one,
                // otherwise null.
                ChannelApi.comicQuitChannel(objId, objType, channelId, view.getMessage(), new StatusCallback(context instanceof Activity ? (Activity) context : null) {
                    @Override
                    public void onSuccess() {
                        // Both outcomes end the loading state; only success posts the event
                        // carrying the channel id.
                        view.loadFinish();
                        EventBus.getDefault().post(new ComicBelongChannelEvent(2, channelId));
                    }

                    @Override
                    public void onFail(String message) {
                        view.loadFinish();
                    }
                });
            }
        }
    }

    @Override
    public int getRightBtnTextRes() {
        return R.string.dialog_limit_edit_text_two_btn_submit;
    }
}
