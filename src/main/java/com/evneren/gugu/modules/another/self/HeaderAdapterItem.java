/*
 * Binds a UserInfo into the profile header layout: the background image, the nickname, and the
 * avatar with its VIP and identity marks. Taps on the background go to a Listener. The listener is
 * given at construction and may be null, in which case taps do nothing.
 */
package com.evneren.gugu.modules.another.self;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.model.cooperation.UserInfo;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

/**
 * 用户信息头部 AdapterItem
 */
class HeaderAdapterItem extends AdapterItem<UserInfo> implements View.OnClickListener {

    private Listener listener;

    HeaderAdapterItem(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutResId(@NonNull UserInfo data) {
        return R.layout.item_another_self_header;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull UserInfo data, int position) {
        SimpleDraweeView bgImageView = helper.getView(R.id.user_header_bg);
        // With no background URL, both the overlay and the image are cleared, so a recycled header
        // does not keep an earlier user's picture.
        if (TextUtils.isEmpty(data.concernImageUrl)) {
            bgImageView.getHierarchy().setOverlayImage(null);
            bgImageView.setImageURI(Uri.EMPTY);
        } else {
            // A black overlay with alpha 76 out of 255, about 30 percent, darkens the loaded
            // background image.
            bgImageView.getHierarchy().setOverlayImage(new ColorDrawable(Color.argb(76, 0, 0, 0)));
            // The background URL is resolved at 375 by 185 through TPUtil.
            bgImageView.setImageURI(TPUtil.parseImg(data.concernImageUrl, 375, 185));
        }
        helper.setText(R.id.user_nickname, data.nickname);
        UserAvatar userAvatar = helper.getView(R.id.user_avatar);
        // An isVip value of 1 counts as VIP, and any other value does not; the avatar URL is
        // resolved at 62 by 62.
        userAvatar.setUserAvatar(data.isVip == 1, TPUtil.parseImg(data.avatar, 62, 62));
        userAvatar.setIdentity(data.identityLevel);
        // Only the background is made clickable here; onClick routes its taps to
        // onClickChangeBackground.
        helper.setOnClickListener(R.id.user_header_bg, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_header_bg:
                if (listener != null) {
                    listener.onClickChangeBackground();
                }
                break;
        }
    }

    interface Listener {
        void onClickChangeBackground();
    }
}
