/*
 * Shows a full-width dialog with the same two-sided layout as the accept dialog, inflated from the
 * break layout, pairing the current user's work and profile with the other party's. All views are
 * filled once in the constructor from a non-null CooperationDetail. Touches outside do not dismiss
 * it; only the close icon's listener calls dismiss.
 */
package com.evneren.gugu.module.cooperation.message.works;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.data.model.cooperation.CooperationDetail;
import com.evneren.gugu.modules.user.view.UserAvatar;

public class CooperationBreakDialog extends BaseDialog {

    public CooperationBreakDialog(Context context, @NonNull CooperationDetail data) {
        super(context);

        setContentView(R.layout.dialog_cooperation_break);
        setCanceledOnTouchOutside(false);
        // Width is the screen's pixel width and height is WRAP_CONTENT, so the dialog fills the
        // screen horizontally and grows with its content.
        setWidthAndHeight(ScreenUtil.getWidthPixels(), ViewGroup.LayoutParams.WRAP_CONTENT);

        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // findViewById only works here because setContentView has already inflated the layout;
        // calling it earlier would return null and the casts would fail when used.
        SimpleDraweeView sdvLeftCover = (SimpleDraweeView) findViewById(R.id.sdv_left_cover);
        ImageView mIVLeftMark = (ImageView) findViewById(R.id.left_indicator);
        TextView tvLeftTitle = (TextView) findViewById(R.id.tv_left_title);
        UserAvatar userAvatarLeft = (UserAvatar) findViewById(R.id.avatar_left_user_avatar);
        TextView tvLeftName = (TextView) findViewById(R.id.tv_left_user_name);

        SimpleDraweeView sdvRightCover = (SimpleDraweeView) findViewById(R.id.sdv_right_cover);
        ImageView mIVRightMark = (ImageView) findViewById(R.id.right_indicator);
        TextView tvRightTitle = (TextView) findViewById(R.id.tv_right_title);
        UserAvatar userAvatarRight = (UserAvatar) findViewById(R.id.avatar_right_user_avatar);
        TextView tvRightName = (TextView) findViewById(R.id.tv_right_user_name);

        // Every nested field is dereferenced without a null check, so the @NonNull contract must
        // also cover myWorkInfo, myUserInfo, otherWorkInfo and otherUserInfo.
        sdvLeftCover.setImageURI(TPUtil.parseThumbImg(data.myWorkInfo.imageCover));
        // type 3: comic
        mIVLeftMark.setImageResource(data.myWorkInfo.type == 3
                ? R.drawable.biaoqian_manhua : R.drawable.manqian_duihuaju);
        tvLeftTitle.setText(data.myWorkInfo.title);
        // The VIP badge appears only when isVip is 1; values such as 0 or 2 both show no badge.
        userAvatarLeft.setUserAvatar(data.myUserInfo.isVip == 1,
                TPUtil.parseAvatarForSize30(data.myUserInfo.avatar));
        userAvatarLeft.setIdentity(data.myUserInfo.identityLevel);
        tvLeftName.setText(data.myUserInfo.nickname);

        sdvRightCover.setImageURI(TPUtil.parseThumbImg(data.otherWorkInfo.imageCover));
        // The condition is the left side's inverted, so type 3 still gives biaoqian_manhua and any
        // other type gives manqian_duihuaju.
        mIVRightMark.setImageResource(data.otherWorkInfo.type != 3
                ? R.drawable.manqian_duihuaju : R.drawable.biaoqian_manhua);
        tvRightTitle.setText(data.otherWorkInfo.title);
        userAvatarRight.setUserAvatar(data.otherUserInfo.isVip == 1,
                TPUtil.parseAvatarForSize30(data.otherUserInfo.avatar));
        // The identity level is passed through unchanged for UserAvatar to render.
        userAvatarRight.setIdentity(data.otherUserInfo.identityLevel);
        tvRightName.setText(data.otherUserInfo.nickname);
    }
}
