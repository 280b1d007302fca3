/*
 * Shows a comment together with its author. init runs from setData on non-null data and hands the
 * ProCommentItem to the nested comment view. It fills avatar, nickname, time and fame value from
 * the comment's user, and makes the avatar open that user's page. Null data leaves the previous
 * content in place.
 */
package com.evneren.gugu.modules.tribe.item;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.databinding.TribeMainCommentTopItemBinding;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.tribe.domain.ProCommentItem;

public class TribeMainCommentListItem extends FrameLayout {
    private TribeMainCommentTopItemBinding mBinding;
    private Object mData;

    public TribeMainCommentListItem(@NonNull Context context) {
        super(context);
        mBinding = DataBindingUtil.inflate(LayoutInflater.from(context),
                R.layout.tribe_main_comment_top_item, this, true);
    }

    private void init() {
        final ProCommentItem comment = (ProCommentItem) mData;

        mBinding.commentItem.setData(comment);

        // The avatar is set only when a URL exists; a null avatar leaves the image view as it was.
        if (comment.getUser().getAvatar() != null) {
            mBinding.userAvatar.setUserAvatar(comment.getUser().getIs_vip() == 1,
                    TPUtil.parseAvatarForSize(comment.getUser().getAvatar(), ScreenUtil.dpToPx(30)));
        }

        mBinding.nickName.setText(comment.getUser().getNickname());
        mBinding.time.setText(comment.getCreate_time());
        mBinding.iconNum.setText(String.valueOf(comment.getUser().getFame_value()));

        // The listener captures this bind's comment, so each rebind replaces it with one for the
        // new user.
        mBinding.userAvatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AnotherNewActivity.open(getContext(), comment.getUser().getUser_id());
            }
        });
    }

    public void setData(Object data) {
        this.mData = data;

        if (mData != null) {
            init();
        }
    }
}
