/*
 * Binds the top-level comment that heads a reply list: the author's avatar, level, name and time,
 * the floor number, the text, the like count and state, and any attached image, video or
 * shared-work preview. Taps on the like button and on the whole row go to the
 * OnReplyActionListener given at construction. Taps on the avatar, the report button and a video
 * preview open screens directly. Every listener and visibility is set again on each convert
 * because a row's views can be reused for another comment.
 */
package com.evneren.gugu.module.post.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.comment.PostComment;
import com.evneren.gugu.data.model.square.SquarePostVideoInfo;
import com.evneren.gugu.module.post.player.FullScreenVideoPlayerActivity;
import com.evneren.gugu.module.post.player.VideoPlayStatus;
import com.evneren.gugu.module.square.view.SquarePostInfoItem;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.im.contact.report.ReportActivity;
import com.evneren.gugu.modules.im.contact.report.enums.ReportContentType;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.user.view.UserLevelView;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

public class ReplyCommentHeaderItem extends AdapterItem<PostComment> {

    /**
     * Shared with the sibling items through ReplyCommentItemGroup; when it is null, like and row
     * taps do nothing.
     */
    ReplyCommentItemGroup.OnReplyActionListener mListener;

    public ReplyCommentHeaderItem(ReplyCommentItemGroup.OnReplyActionListener listener) {
        mListener = listener;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull final PostComment item, int position) {
        UserAvatar userAvatar = helper.getView(R.id.user_avatar);
        // VIP status counts only when the value is 1; the avatar URL is requested at 30 by 30.
        userAvatar.setUserAvatar(item.getIsVip() == 1, QiniuUtil.fixQiniuServerUrl(item.getAvatar(), 30, 30));
        userAvatar.setIdentity(item.getIdentityLevel());
        userAvatar.setOnClickListener(v -> AnotherNewActivity.open(helper.getContext(), item.getUserId()));
        UserLevelView ulv = helper.getView(R.id.user_level);
        ulv.setLevel(item.getUserLevel());
        helper.setText(R.id.tv_name, item.getNickName());
        helper.setText(R.id.tv_time, item.getCreateTime());
        // The floor is shown as the number followed by a fixed suffix, so floor 5 becomes "5" plus
        // that suffix.
        helper.setText(R.id.tv_floor, String.valueOf(item.getFloor()) + "楼");
        helper.setText(R.id.tv_content, item.getMessage());
        TextView favorView = helper.getView(R.id.tv_like);
        favorView.setText(String.valueOf(item.getLikeNum()));
        Drawable drawable;
        // Only 1 marks the comment as liked; any other value shows the unliked icon.
        if (item.getHasLike() == 1) {
            drawable = ResourcesUtils.getDrawable(R.drawable.icon_zan_pre32);
        } else {
            drawable = ResourcesUtils.getDrawable(R.drawable.icon_zan32);
        }
        // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to
        // its minimum size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        favorView.setCompoundDrawables(drawable, null, null, null);
        helper.setOnClickListener(R.id.tv_like, v -> {
            // A tap is dropped before it reaches the listener whenever TPUtil.isFastClick()
            // returns true.
            if (mListener != null && !TPUtil.isFastClick()) mListener.onClickHeaderFavor(item);
        });

        helper.setOnClickListener(R.id.tv_report, v -> ReportActivity.openReportContent(new ContextProxy(v.getContext()), item.getCommentId(), ReportContentType.POST_COMMENT));
        helper.itemView.setOnClickListener(v -> {
            if (mListener != null && !TPUtil.isFastClick()) mListener.onPreReply(item);
        });
        SquarePostInfoItem infoItem = helper.getView(R.id.post_info_item);
        // The view is made visible first because a reused row may have been hidden by the last
        // branch for an earlier comment.
        infoItem.setVisibility(View.VISIBLE);
        // Images win over video, and video wins over a shared work; a video counts only when
        // isShow is 1. For example, a comment with both images and a video shows only the images.
        if (item.getImgObjList() != null && item.getImgObjList().size() > 0) {
            infoItem.setImagePost(item.getImgObjList());
        } else if (item.getVideoInfo() != null && item.getVideoInfo().isShow == 1) {
            infoItem.setVideoPost(item.getVideoInfo(), false);
        } else if (item.getShareObj() != null) {
            infoItem.setWorkPost(item.getShareObj());
        } else {
            infoItem.setVisibility(View.GONE);
        }
        // The info view's callback and its own click both route to clickContent, so either path
        // leads to the same player.
        infoItem.setCallback(() -> clickContent(helper.getContext(), item));
        infoItem.setOnClickListener(v -> clickContent(v.getContext(), item));
    }

    /**
     * Opens the full-screen player only under the same test that chose the video preview in
     * convert: no images, and a video whose isShow is 1. For image or shared-work comments a tap
     * does nothing here.
     */
    private void clickContent(@NonNull Context context, @NonNull PostComment item) {
        if ((item.getImgObjList() == null || item.getImgObjList().size() == 0)
                && item.getVideoInfo() != null && item.getVideoInfo().isShow == 1) {
            SquarePostVideoInfo videoInfo = item.getVideoInfo();
            // The video and cover URLs pass through QiniuUtil before use; the remaining arguments
            // are constants.
            VideoPlayStatus status = new VideoPlayStatus(
                    QiniuUtil.fixQiniuPostVideoUrl(videoInfo.videoUrl),
                    QiniuUtil.fixQiniuServerUrl(videoInfo.imageUrl),
                    videoInfo.width,
                    videoInfo.height,
                    0, false, false, 0L
            );
            FullScreenVideoPlayerActivity.open(new ContextProxy(context), status);
        }
    }

    @Override
    protected int getLayoutResId(@NonNull PostComment postComment) {
        return R.layout.item_post_comment_reply_header;
    }
}
