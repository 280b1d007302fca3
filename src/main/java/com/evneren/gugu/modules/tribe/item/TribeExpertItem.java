/*
 * Shows an expert card for a ComicUser: avatar, nickname, fame value and an apply button that is
 * always visible and styled from apply_status by onSetText. Tapping the button sends unregistered
 * users to the welcome screen and shows registered users a confirmation dialog that calls
 * TribeApi.applyTutor. On success the card restyles itself from the returned status, calls
 * UmengTrackUtils, and posts a sticky "update_main" event and a plain "success_apply" event. The
 * one lazily created MessageDialog is shared by the confirmation and error prompts.
 */
package com.evneren.gugu.modules.tribe.item;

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
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.common.widget.dialog.app.MessageDialog;
import com.evneren.gugu.databinding.TribeExpertItemBinding;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.tribe.api.TribeApi;
import com.evneren.gugu.modules.tribe.domain.ComicUser;
import com.evneren.gugu.modules.tribe.domain.MsgStatus;
import com.evneren.gugu.modules.tribe.event.TribeMainEvent;
import com.evneren.gugu.modules.welcome.WelcomeActivity;

import org.greenrobot.eventbus.EventBus;

public class TribeExpertItem extends FrameLayout {

    private TribeExpertItemBinding mBinding;
    private Object mData;
    private MessageDialog messageDialog;

    public TribeExpertItem(@NonNull Context context) {
        super(context);
        mBinding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.tribe_expert_item, this, true);
    }

    private void init(){

        // mData must be a ComicUser here; the cast throws on any other type. The success callback
        // mutates this same instance.
        final ComicUser commicUser = (ComicUser) mData;
        // Only a non-null avatar URL updates the image; otherwise the earlier image stays.
        if(commicUser.getAvatar() != null){
            mBinding.userAvatar.setUserAvatar(commicUser.getIs_vip() == 1 ,
                    TPUtil.parseAvatarForSize(commicUser.getAvatar(), ScreenUtil.dpToPx(40f)));
        }
        mBinding.nickName.setText(commicUser.getNickname());
        mBinding.iconNum.setText(String.valueOf(commicUser.getFame_value()));

        // Styling lives in onSetText so that the success callback can restyle the same button
        // after the status changes.
        onSetText(commicUser);

        // The button is made visible for every bound user, whatever the status.
        mBinding.btn.setVisibility(VISIBLE);

        mBinding.btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!Settings.isRegistered()){
                    WelcomeActivity.openWelcome(getContext() , true);
                }else{
                    messageDialog  = getMessageDialog();
                    messageDialog.setMessage( getContext().getString(R.string.msg_will_send_tutor_apply , commicUser.getNickname()));
                    messageDialog.setShowTitle(false);
                    messageDialog.setShowMessage(true);
                    messageDialog.setOnMessageListener(new MessageDialog.OnMessageListener() {
                        @Override
                        public void onConfirm(MessageDialog dialog) {
                            super.onConfirm(dialog);

                            // null is passed where the callback takes an Activity.
                            TribeApi.applyTutor(commicUser.getUser_id(), new SingleTypeCallback<MsgStatus>(null) {
                                @Override
                                protected boolean isGlobalHandleUnknownErrorCode() {
                                    return false;
                                }

                                @Override
                                public void onSuccess(MsgStatus data) {
                                    UmengTrackUtils.getTutorInTribeMainRec();
                                    // Stores the returned status and restyles at once. For
                                    // example, status 1 switches the button to the grey
                                    // wait_to_confirm label with no background.
                                    commicUser.setApply_status(data.getStatus());
                                    onSetText(commicUser);
                                    // A non-empty server message wins; the local success string is
                                    // traced only when the message is empty and the status is 1.
                                    if (!TextUtils.isEmpty(data.getMessage())) {
                                        CreateUtils.trace(this, data.getMessage(), data.getMessage());
                                    } else if (data.getStatus() == 1) {
                                        CreateUtils.trace(this, "send apply tutor success", ContextUtil.getApplication().getString(R.string.send_tutor_apply_success));
                                    }

                                    TribeMainEvent event = new TribeMainEvent();
                                    event.type = "update_main";
                                    // The sticky post lets later subscribers still receive
                                    // "update_main", while "success_apply" reaches only current
                                    // subscribers.
                                    EventBus.getDefault().postSticky(event);

                                    TribeMainEvent event1 = new TribeMainEvent();
                                    event1.type = "success_apply";
                                    EventBus.getDefault().post(event1);

                                }

                                @Override
                                protected void onFail(Exception e, String message) {
                                    super.onFail(e, message);
                                    // Code "error_1601" reuses the shared dialog to show the
                                    // exception text, other ApiException codes are traced, and
                                    // non-API exceptions get only super.onFail.
                                    if(e instanceof ApiException){
                                        if("error_1601".equals(((ApiException) e).getErrorCode())){
                                            messageDialog  = getMessageDialog();
                                            messageDialog.setMessage( e.getMessage());
                                            messageDialog.setShowTitle(false);
                                            messageDialog.setShowMessage(true);
                                            messageDialog.setOnMessageListener(new MessageDialog.OnMessageListener() {
                                            });
                                            messageDialog.show();
                                        }else{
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

    public void setData(Object data) {
        this.mData = data;

        if (mData != null) {
            init();
        }
    }
    /**
     * Creates the dialog with the view's context on first call and returns that same instance
     * afterwards.
     */
    private MessageDialog getMessageDialog() {
        if (messageDialog == null)
            messageDialog = new MessageDialog(getContext());
        return messageDialog;
    }

    /**
     * Statuses 0, 3, 4 and 5 share the filled apply style, and 1 and 2 get grey labels with the
     * background cleared. Any other value leaves the button unchanged. Padding is never touched
     * here.
     */
    private void onSetText(ComicUser commicUser){
        switch (commicUser.getApply_status()) {
            case 0:
            case 3:
            case 4:
            case 5:
                mBinding.btn.setBackgroundResource(R.drawable.btn_bg_fc6970_corners4_15_pre_e25e65);
                mBinding.btn.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                mBinding.btn.setText(R.string.apply_tutor);
                break;
            case 1:
                mBinding.btn.setBackgroundResource(0);
                mBinding.btn.setTextColor(ContextCompat.getColor(getContext(), R.color.color_666666));
                mBinding.btn.setText(R.string.wait_to_confirm);
                break;
            case 2:
                mBinding.btn.setBackgroundResource(0);
                mBinding.btn.setTextColor(ContextCompat.getColor(getContext(), R.color.color_666666));
                mBinding.btn.setText(R.string.have_confirm);
                break;
        }
    }
}
