/*
 * Binds a user's profile header from a UserInfo item: a background image with a dark overlay, the
 * nickname, and an avatar that depends on the VIP flag. Taps on the background go to the Listener
 * given at construction.
 */
package com.evneren.gugu.modules.another.self;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.AdapterConvert;
import com.evneren.lib.recyclerview.ViewHolderHelper;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.model.cooperation.UserInfo;
import com.evneren.gugu.modules.user.view.UserAvatar;

class HeaderAdapterConvert extends AdapterConvert<UserInfo> implements View.OnClickListener{
    private Listener listener;

    HeaderAdapterConvert(Listener listener) {
        super(R.layout.item_another_self_header, UserInfo.class);
        this.listener = listener;
    }

    @Override
    public void convert(ViewHolderHelper helper, UserInfo item, int position) {
        SimpleDraweeView userBgView = (SimpleDraweeView) helper.getView(R.id.user_header_bg);
        // With no background URL, the overlay is removed and Uri.EMPTY is set. A reused holder
        // therefore drops any image and tint left by an earlier bind.
        if(TextUtils.isEmpty(item.concernImageUrl)){
            userBgView.getHierarchy().setOverlayImage(null);
            userBgView.setImageURI(Uri.EMPTY);
        }else{
            // The alpha is (int)(0.3f * 255) = (int)76.5 = 76, which gives a black layer of about
            // 30% opacity over the image.
            userBgView.getHierarchy().setOverlayImage(new ColorDrawable(Color.argb((int) (0.3f * 255), 0 , 0 , 0)));
            userBgView.setImageURI(TPUtil.parseImg(item.concernImageUrl, 375, 185));
        }
        helper.setText(R.id.user_nickname, item.nickname);
        UserAvatar userAvatar = (UserAvatar)helper.getView(R.id.user_avatar);
        // Only an isVip value of exactly 1 passes true; 0 or any other value passes false.
        userAvatar.setUserAvatar(item.isVip == 1, TPUtil.parseImg(item.avatar, 62, 62));
        // The same listener is set on every bind, and onClick tells the views apart by id.
        helper.setOnClickListener(R.id.user_header_bg, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.user_header_bg:
                // A null listener turns the tap into a no-op.
                if(listener != null){
                    listener.onClickChangeBackground();
                }
                break;
            default:
                break;
        }
    }

    interface Listener{
        void onClickChangeBackground();
    }
}
