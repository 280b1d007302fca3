/*
 * Presenter for the channel column editing dialog, sitting between a data model and a
 * ChannelAlterColumnDialog. The constructor first registers itself on the model, then builds the
 * dialog with itself as presenter, so model and dialog talk only through this object. Most getters
 * and the button and checkbox clicks are forwarded to the model. notifyIsPublicImg, getEditTextStr
 * and onDismiss are forwarded to the dialog, which lets the model push the publish state and read
 * the typed text.
 */
package com.evneren.gugu.modules.channel.presenter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.evneren.gugu.modules.channel.dialog.ChannelAlterColumnDialog;
import com.evneren.gugu.modules.channel.interfaces.IChannelAlterColumnDialog;
import com.evneren.gugu.modules.channel.interfaces.IChannelAlterColumnDialogData;
import com.evneren.gugu.modules.channel.interfaces.IChannelAlterColumnDialogPresenter;

/**
 * 频道专栏弹层Presenter
 */

public class ChannelAlterColumnDialogPresenter implements IChannelAlterColumnDialogPresenter {

    private Context context;

    private IChannelAlterColumnDialogData model;

    private IChannelAlterColumnDialog dialog;

    /**
     * Building the presenter also builds its dialog, so the returned instance already owns a
     * dialog bound to the given model.
     */
    public static ChannelAlterColumnDialogPresenter newInstance(Context context, IChannelAlterColumnDialogData model) {
        return new ChannelAlterColumnDialogPresenter(context, model);
    }

    private ChannelAlterColumnDialogPresenter(Context context, IChannelAlterColumnDialogData model) {
        this.context = context;
        this.model = model;
        // The model is bound before the dialog is created, so while setPresenter runs, the dialog
        // field is still null for any call that forwards to it.
        this.model.setPresenter(this);
        dialog = new ChannelAlterColumnDialog(context, this);
    }


    /**
     * Left empty because this presenter is the hub and takes no presenter of its own.
     */
    @Override
    public void setPresenter(IChannelAlterColumnDialogPresenter presenter) { }

    @Override
    public void notifyIsPublicImg(int isPublish) {
        dialog.notifyIsPublicImg(isPublish);
    }

    @Override
    public int getTitleStrRes() {
        return model.getTitleStrRes();
    }

    @Override
    public int getTitleDescStrRes() {
        return model.getTitleDescStrRes();
    }

    @Override
    public int getEditTextHintStrRes() {
        return model.getEditTextHintStrRes();
    }

    @Override
    public String getColumnName() {
        return model.getColumnName();
    }

    /**
     * The typed text lives in the dialog, so the model reads the user's input through this call.
     */
    @Override
    public String getEditTextStr() {
        return dialog.getEditTextStr();
    }

    @Override
    public void onDismiss() {
        dialog.onDismiss();
    }

    @Override
    public int getEditTextMaxLength() {
        return model.getEditTextMaxLength();
    }

    @Override
    public int getContentRecyclerViewHeadStrRes() {
        return model.getContentRecyclerViewHeadStrRes();
    }

    @Override
    public int getSettingIsPublicSelectDrawableRes() {
        return model.getSettingIsPublicSelectDrawableRes();
    }

    @Override
    public int getSettingStrRes() {
        return model.getSettingStrRes();
    }

    @Override
    public int getBtnStrRes() {
        return model.getBtnStrRes();
    }

    @Override
    public void onBtnClick() {
        model.onBtnClick();
    }

    @Override
    public void onCheckBoxClick() {
        model.onCheckBoxClick();
    }

    @Override
    public int getInputFilterToastRes() {
        return model.getInputFilterToastRes();
    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        return model.getAdapter();
    }

    @Override
    public int getIsPublish() {
        return model.getIsPublish();
    }
}
