/*
 * Shows a header with a background picture, an avatar and a back button, all loaded from one
 * NewUserEditorVal. Back taps go to the listener set by setOnActionListener. Taps on either
 * picture mark the held value and post it on the default EventBus as a NewUserEditorEvent. Nothing
 * is posted until setData has supplied a value, and that value's canEdit flag gates every post.
 */
package com.evneren.gugu.modules.new_user.item;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.modules.new_user.event.NewUserEditorEvent;
import com.evneren.gugu.modules.new_user.val.NewUserEditorVal;
import com.facebook.drawee.view.SimpleDraweeView;

import org.greenrobot.eventbus.EventBus;

/**
 * 个人资料编辑页的头部: the background picture with the avatar on it. Tapping either posts the
 * row's value with is_bg telling which of the two is to be replaced.
 */
public class NewUserEditorHeaderItem extends FrameLayout {

    public interface OnActionListener {
        void onBackClick(View view);
    }

    private final SimpleDraweeView mSdvBg;
    private final SimpleDraweeView mSdvAvatar;
    private OnActionListener mOnActionListener;
    private NewUserEditorVal mData;

    public NewUserEditorHeaderItem(@NonNull Context context) {
        super(context);
        inflate(context, R.layout.new_user_editor_header_item, this);
        mSdvBg = findViewById(R.id.sdv_bg);
        mSdvAvatar = findViewById(R.id.sdv_avatar);
        // Back taps made before a listener is set are dropped.
        findViewById(R.id.iv_back).setOnClickListener(v -> {
            if (mOnActionListener != null) {
                mOnActionListener.onBackClick(v);
            }
        });
        // true marks the background and false the avatar. Both taps write to the same held value
        // object.
        mSdvBg.setOnClickListener(v -> postEdit(true));
        mSdvAvatar.setOnClickListener(v -> postEdit(false));
    }

    public void setOnActionListener(OnActionListener listener) {
        mOnActionListener = listener;
    }

    /**
     * Null keeps the previous pictures; otherwise data must be a NewUserEditorVal.
     */
    public void setData(Object data) {
        if (data == null) {
            return;
        }
        // Any object that is not a NewUserEditorVal throws a ClassCastException here.
        mData = (NewUserEditorVal) data;
        // An empty or null URL leaves the picture already shown, so a value with only img keeps
        // the old background.
        if (!TextUtils.isEmpty(mData.bg)) {
            mSdvBg.setImageURI(QiniuUtil.fixQiniuServerUrl(mData.bg));
        }
        if (!TextUtils.isEmpty(mData.img)) {
            mSdvAvatar.setImageURI(QiniuUtil.fixQiniuServerUrl(mData.img));
        }
    }

    private void postEdit(boolean isBg) {
        // Taps made before setData, or on a row that cannot be edited, post nothing.
        if (mData == null || !mData.canEdit) {
            return;
        }
        // is_bg is written into the held object itself, so the subscriber and any other holder of
        // this value see the latest choice.
        mData.is_bg = isBg;
        NewUserEditorEvent event = new NewUserEditorEvent();
        event.data = mData;
        EventBus.getDefault().post(event);
    }
}
