/*
 * Renders a user card from a ComicUser given to setData: avatar, nickname, fame value, description
 * and an action button that is shown only for users whose is_tutor is 1. A tap on the button sends
 * unregistered users to the welcome screen. Registered users get a confirmation dialog, and
 * confirming it calls TribeApi.applyTutor. On success the updated user is broadcast on EventBus
 * and a sticky "update_main" event follows. On an ApiException failure the error is either shown
 * in a dialog or traced.
 */
package com.evneren.gugu.modules.tribe.item;

import android.app.Activity;
import android.content.Context;
import android.databinding.DataBindingUtil;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.callback.SingleTypeCallback;
import com.evneren.gugu.common.api.core.exception.ApiException;
import com.evneren.gugu.common.utils.ContextUtil;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.dialog.app.MessageDialog;
import com.evneren.gugu.databinding.TribeCommentListTopBinding;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.tribe.api.TribeApi;
import com.evneren.gugu.modules.tribe.domain.ComicUser;
import com.evneren.gugu.modules.tribe.domain.MsgStatus;
import com.evneren.gugu.modules.tribe.event.TribeMainEvent;
import com.evneren.gugu.modules.welcome.WelcomeActivity;

import org.greenrobot.eventbus.EventBus;

public class TribeAnotherCommentListTop extends FrameLayout {

    private TribeCommentListTopBinding mBinding;
    /**
     * Holds the last value passed to setData; init casts it to ComicUser, so any other non-null
     * type throws ClassCastException.
     */
    private Object mData;
    /**
     * Created on first use by getMessageDialog and reused, so the confirmation prompt and the
     * error prompt are one dialog whose message and listener are overwritten each time.
     */
    private MessageDialog messageDialog;

    public TribeAnotherCommentListTop(@NonNull Context context) {
        super(context);
        mBinding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.tribe_comment_list_top, this, true);
    }

    /**
     * Runs on every non-null setData and rewires every click listener; setOnClickListener replaces
     * the earlier listeners rather than stacking them.
     */
    private void init() {

        final ComicUser comicUser = (ComicUser) mData;
        // The avatar is updated only when a URL is present, so a null avatar leaves the image that
        // the view already showed.
        if (comicUser.getAvatar() != null) {
            mBinding.userAvatar.setUserAvatar(comicUser.getIs_vip() == 1, TPUtil.parseAvatarForSize(comicUser.getAvatar(), ScreenUtil.dpToPx(40f)));
        }
        mBinding.userAvatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AnotherNewActivity.open(getContext(), comicUser.getUser_id());
            }
        });

        mBinding.nickName.setText(comicUser.getNickname());
        mBinding.iconNum.setText(String.valueOf(comicUser.getFame_value()));
        mBinding.desc.setText(comicUser.getTrainee_desc());

        // Statuses 0, 3, 4 and 5 get the filled apply style, and 1 and 2 get a grey label with no
        // background. Any other apply_status leaves the button's previous style and text in place.
        if (comicUser.getIs_tutor() == 1) {

            switch (comicUser.getApply_status()) {
                case 0:
                case 3:
                case 4:
                case 5:
                    // The apply style gets 10dp of side padding and 5dp of vertical padding,
                    // converted to pixels. Cases 1 and 2 reset the padding to zero, so a re-bound
                    // view does not keep padding from an earlier apply style.
                    int sideSize = ScreenUtil.dpToPx(10);
                    int paddingSize = ScreenUtil.dpToPx(5);
                    mBinding.btn.setBackgroundResource(R.drawable.btn_bg_round_rect_nor_fc6970_other_e84d55);
                    mBinding.btn.setPadding(sideSize,paddingSize,sideSize,paddingSize);
                    mBinding.btn.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                    mBinding.btn.setText(R.string.apply_tutor);
                    break;
                case 1:
                    mBinding.btn.setBackgroundResource(0);
                    mBinding.btn.setPadding(0,0,0,0);
                    mBinding.btn.setTextColor(ContextCompat.getColor(getContext(), R.color.color_666666));
                    mBinding.btn.setText(R.string.wait_to_confirm);
                    break;
                case 2:
                    mBinding.btn.setBackgroundResource(0);
                    mBinding.btn.setPadding(0,0,0,0);
                    mBinding.btn.setTextColor(ContextCompat.getColor(getContext(), R.color.color_666666));
                    mBinding.btn.setText(R.string.have_confirm);
                    break;
            }
            mBinding.btn.setVisibility(VISIBLE);
        } else {
            mBinding.btn.setVisibility(GONE);
        }
        mBinding.btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Settings.isRegistered()) {
                    WelcomeActivity.openWelcome(getContext(), true);
                } else {
                    messageDialog = getMessageDialog();
                    messageDialog.setMessage(getContext().getString(R.string.msg_will_send_tutor_apply, comicUser.getNickname()));
                    messageDialog.setShowTitle(false);
                    messageDialog.setShowMessage(true);
                    messageDialog.setOnMessageListener(new MessageDialog.OnMessageListener() {
                        @Override
                        public void onConfirm(MessageDialog dialog) {
                            super.onConfirm(dialog);
                            TribeApi.applyTutor(comicUser.getUser_id(),
                                    new SingleTypeCallback<MsgStatus>(getContext() instanceof Activity ? (Activity) getContext() : null) {
                                        @Override
                                        protected boolean isGlobalHandleUnknownErrorCode() {
                                            return false;
                                        }

                                        @Override
                                        public void onSuccess(MsgStatus data) {
                                            TribeMainEvent event = new TribeMainEvent();
                                            event.type = "detail_apply_tutor";
                                            // The returned status is written into the bound
                                            // ComicUser before the event is posted, so subscribers
                                            // see the new apply_status. The button here is not
                                            // restyled.
                                            comicUser.setApply_status(data.getStatus());
                                            event.data = comicUser;
                                            EventBus.getDefault().post(event);
                                            // A non-empty server message wins. The local success
                                            // string is used only when the message is empty and
                                            // the status is 1; any other status without a message
                                            // traces nothing.
                                            if (!TextUtils.isEmpty(data.getMessage())) {
                                                CreateUtils.trace(this, data.getMessage(), data.getMessage());
                                            } else if (data.getStatus() == 1) {
                                                CreateUtils.trace(this, "send apply tutor success", ContextUtil.getApplication().getString(R.string.send_tutor_apply_success));
                                            }

                                            TribeMainEvent event2 = new TribeMainEvent();
                                            event2.type = "update_main";
                                            // Posted sticky, so EventBus keeps it for subscribers
                                            // that register later.
                                            EventBus.getDefault().postSticky(event2);
                                        }

                                        @Override
                                        protected void onFail(Exception e, String message) {
                                            super.onFail(e, message);
                                            // Only ApiException failures are surfaced. Code
                                            // "error_1601" reuses the shared dialog to show the
                                            // exception message, with a listener that overrides
                                            // nothing, and other codes are traced.
                                            if (e instanceof ApiException) {
                                                if ("error_1601".equals(((ApiException) e).getErrorCode())) {
                                                    messageDialog = getMessageDialog();
                                                    messageDialog.setMessage(e.getMessage());
                                                    messageDialog.setShowTitle(false);
                                                    messageDialog.setShowMessage(true);
                                                    messageDialog.setOnMessageListener(new MessageDialog.OnMessageListener() {
                                                    });
                                                    messageDialog.show();
                                                } else {
                                                    CreateUtils.trace(this, e.getMessage(), e.getMessage());
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFail(String message) {

                                        }
                                    });
                        }
                    });
                    messageDialog.show();
                }
            }
        });


    }

    private MessageDialog getMessageDialog() {
        if (messageDialog == null)
            messageDialog = new MessageDialog(getContext());
        return messageDialog;
    }

    public void setData(Object data) {
        this.mData = data;

        // A null argument is stored but skips init, so the previous bindings and listeners stay on
        // screen.
        if (mData != null) {
            init();
        }
    }
}
