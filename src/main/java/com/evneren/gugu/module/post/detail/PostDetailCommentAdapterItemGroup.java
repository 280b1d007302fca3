/*
 * Binds the comments shown on a post detail page and picks one of three renderings for each
 * comment: a shared work, a video, or images. getSubType classifies each comment, and
 * onCreateSubItem builds the inner item for that code. Every inner item first fills the shared
 * comment layout through setCommentInfo and then shows or hides its own attachment view. Taps are
 * forwarded to the one OnCommentActionListener given to the constructor, and every handler checks
 * that listener for null first.
 */
package com.evneren.gugu.module.post.detail;

import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.comment.PostComment;
import com.evneren.gugu.data.model.comment.ReplyComment;
import com.evneren.gugu.module.square.view.SquarePostInfoItem;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.AdapterItemGroup;
import com.evneren.lib.recyclerview.ViewHolderHelper;

/**
 * 作品详情评论适配
 */

public class PostDetailCommentAdapterItemGroup extends AdapterItemGroup<PostComment> {
    /**
     * Subtype codes returned by getSubType and matched again in onCreateSubItem. They only need to
     * differ from one another.
     */
    private static final int SUB_IMAGES = 0;
    private static final int SUB_WORKS = 1;
    private static final int SUB_VIDEO = 2;

    /**
     * May be null, so no handler below calls it without a null check.
     */
    private OnCommentActionListener onCommentActionListener;

    public PostDetailCommentAdapterItemGroup(OnCommentActionListener onCommentActionListener) {
        this.onCommentActionListener = onCommentActionListener;
    }

    /**
     * The order of the checks decides the type. A valid share object wins even when a video is
     * also present. A video counts only with a non-empty URL and isShow == 1. Anything else falls
     * back to the image type, including a comment with no attachment, and the image item then
     * hides the attachment view.
     */
    @Override
    protected int getSubType(@NonNull PostComment postDetail) {
        if (postDetail.getShareObj() != null && postDetail.getShareObj().isValid()) {
            return SUB_WORKS;
        }

        if (postDetail.getVideoInfo() != null && !TextUtils.isEmpty(postDetail.getVideoInfo().videoUrl) && postDetail.getVideoInfo().isShow == 1) {
            return SUB_VIDEO;
        }
        return SUB_IMAGES;
    }

    @NonNull
    @Override
    protected AdapterItem<PostComment> onCreateSubItem(int subType) {
        // Any code other than SUB_WORKS or SUB_VIDEO produces the image item, the same item as
        // SUB_IMAGES.
        if (subType == SUB_WORKS) {
            return new PostDetailWorksAdapterItem();
        }

        if (subType == SUB_VIDEO) {
            return new PostDetailVideoAdapterItem();
        }

        return new PostDetailImageAdapterItem();
    }

    /**
     * 设置评论内容
     */
    private void setCommentInfo(final ViewHolderHelper helper, final PostComment comment) {
        // The avatar URL is passed through QiniuUtil with a requested size of 30 by 30. The VIP
        // flag is true only when getIsVip() returns exactly 1.
        UserAvatar ua_comment_user_avatar = helper.getView(R.id.ua_comment_user_avatar);
        ua_comment_user_avatar.setUserAvatar(comment.getIsVip() == 1, QiniuUtil.fixQiniuServerUrl(comment.getAvatar(), 30, 30));
        ua_comment_user_avatar.setIdentity(comment.getIdentityLevel());
        // The listener captures this comment. Setting it again on every bind replaces the listener
        // from the row's previous comment.
        ua_comment_user_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onCommentActionListener != null) {
                    onCommentActionListener.onClickUserAvatar(comment);
                }
            }
        });

        helper.setText(R.id.tv_comment_username, comment.getNickName())
                .setText(R.id.tv_comment_publish_time, comment.getCreateTime())
                .setText(R.id.tv_comment_content, comment.getMessage());

        // The reply preview block is shown only when commentNum is positive, and it previews at
        // most the first two replies. For example, commentNum 5 with three listed replies shows
        // both reply lines and the count line. commentNum 1 with an empty list shows the block but
        // hides both reply lines.
        if (comment.getCommentNum() > 0) {
            if (comment.getReplyCommentList() != null && comment.getReplyCommentList().size() > 0) {
                ReplyComment reply_comment_1 = comment.getReplyCommentList().get(0);
                // The format string receives the nickname, then "@" plus the reply target (or an
                // empty string when there is none), then the message. The result is parsed as
                // HTML.
                helper.setText(R.id.tv_comment_reply_comment_1,
                        Html.fromHtml(ResourcesUtils.getString(R.string.post_detail_comment_format, reply_comment_1.getNickName(),
                                TextUtils.isEmpty(reply_comment_1.getReplyToUsername()) ? "" : ("@" + reply_comment_1.getReplyToUsername()),
                                reply_comment_1.getMessage())))
                        .setVisible(R.id.tv_comment_reply_comment_1, true);

                if (comment.getReplyCommentList().size() >= 2) {
                    ReplyComment reply_comment_2 = comment.getReplyCommentList().get(1);
                    helper.setText(R.id.tv_comment_reply_comment_2,
                            Html.fromHtml(ResourcesUtils.getString(R.string.post_detail_comment_format, reply_comment_2.getNickName(),
                                    TextUtils.isEmpty(reply_comment_2.getReplyToUsername()) ? "" : ("@" + reply_comment_2.getReplyToUsername()),
                                    reply_comment_2.getMessage())))
                            .setVisible(R.id.tv_comment_reply_comment_2, true);
                } else {
                    // The second line is hidden explicitly because the row may still show a reply
                    // from the comment it was last bound to.
                    helper.setVisible(R.id.tv_comment_reply_comment_2, false);
                }
            } else {
                // The count says replies exist but the list is null or empty, so both preview
                // lines are hidden and only the block stays visible.
                helper.setVisible(R.id.tv_comment_reply_comment_1, false)
                        .setVisible(R.id.tv_comment_reply_comment_2, false);
            }

            // The count line appears only above two replies, because up to two already fit in the
            // preview lines. For example, commentNum 3 shows it and commentNum 2 does not.
            if (comment.getCommentNum() > 2) {
                helper.setText(R.id.tv_comment_reply_count,
                        Html.fromHtml(ResourcesUtils.getString(R.string.post_detail_comment_reply_count, comment.getCommentNum())));
                helper.setVisible(R.id.tv_comment_reply_count, true);
            } else {
                helper.setVisible(R.id.tv_comment_reply_count, false);
            }

            helper.setVisible(R.id.ll_comment_replay_comment, true);
        } else {
            helper.setVisible(R.id.ll_comment_replay_comment, false);
        }

        // The like view is selected only when hasLike is 1. Its text is the raw like count.
        helper.setText(R.id.tv_comment_like, String.valueOf(comment.getLikeNum()))
                .setSelected(R.id.tv_comment_like, comment.getHasLike() == 1)
                .setOnClickListener(R.id.tv_comment_report, view -> {
                    if (onCommentActionListener != null) {
                        onCommentActionListener.onClickReport(comment);
                    }
                })
                .setOnClickListener(R.id.tv_comment_like, view -> {
                    // A tap reaches onClickLike only while hasLike is 0, so taps on an already
                    // liked comment do nothing here.
                    if (comment.getHasLike() == 0) {
                        if (onCommentActionListener != null) {
                            onCommentActionListener.onClickLike(comment);
                        }
                    }
                });

        // Tapping anywhere in the reply preview block opens the comment through onClickComment.
        helper.setOnClickListener(R.id.ll_comment_replay_comment, view -> {
            if (onCommentActionListener != null) {
                onCommentActionListener.onClickComment(comment);
            }
        });

        helper.setOnClickListener(R.id.tv_comment_replay, view -> {
            if (onCommentActionListener != null) {
                onCommentActionListener.onClickReplyComment(comment);
            }
        });

        View btn_follow = helper.getView(R.id.btn_follow);
        // The follow button is visible only when hasFollow is 0, and it is hidden for every other
        // value.
        btn_follow.setVisibility(comment.hasFollow == 0 ? View.VISIBLE : View.GONE);
        btn_follow.setOnClickListener(view -> {
            // Taps for which TPUtil.isFastClick() returns true are dropped before the listener is
            // consulted.
            if (TPUtil.isFastClick()) return;
            if (onCommentActionListener != null) {
                onCommentActionListener.onClickFollow(comment);
            }
        });
    }

    /**
     * Renders a comment whose attachment is a shared work, using the shared comment layout.
     */
    class PostDetailWorksAdapterItem extends AdapterItem<PostComment> {

        @Override
        protected int getLayoutResId(@NonNull PostComment item) {
            return R.layout.item_post_detail_comment;
        }

        @Override
        public void convert(@NonNull ViewHolderHelper helper, @NonNull PostComment item, int position) {
            setCommentInfo(helper, item);

            SquarePostInfoItem v_comment_attach_info = helper.getView(R.id.v_comment_attach_info);
            // Only a null check is made here, while getSubType also requires isValid() before
            // choosing this item.
            if (item.getShareObj() != null) {
                v_comment_attach_info.setVisibility(View.VISIBLE);
                v_comment_attach_info.setWorkPost(item.getShareObj());
            } else {
                v_comment_attach_info.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Renders a comment with images attached, or with no attachment at all. The attachment view is
     * hidden when the image list is null or empty.
     */
    class PostDetailImageAdapterItem extends AdapterItem<PostComment> {

        @Override
        protected int getLayoutResId(@NonNull PostComment item) {
            return R.layout.item_post_detail_comment;
        }

        @Override
        public void convert(@NonNull ViewHolderHelper helper, @NonNull PostComment item, int position) {
            setCommentInfo(helper, item);
            SquarePostInfoItem v_comment_attach_info = helper.getView(R.id.v_comment_attach_info);
            if (item.getImgObjList() != null && item.getImgObjList().size() > 0) {
                v_comment_attach_info.setVisibility(View.VISIBLE);
                v_comment_attach_info.setImagePost(item.getImgObjList());
            } else {
                v_comment_attach_info.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Renders a comment with a video attachment in the same shared layout.
     */
    class PostDetailVideoAdapterItem extends AdapterItem<PostComment> {

        @Override
        protected int getLayoutResId(@NonNull PostComment item) {
            return R.layout.item_post_detail_comment;
        }

        @Override
        public void convert(@NonNull ViewHolderHelper helper, @NonNull PostComment item, int position) {
            setCommentInfo(helper, item);
            SquarePostInfoItem v_comment_attach_info = helper.getView(R.id.v_comment_attach_info);
            if (item.getVideoInfo() != null && item.getVideoInfo().isShow == 1) {
                v_comment_attach_info.setVisibility(View.VISIBLE);
                v_comment_attach_info.setVideoPost(item.getVideoInfo(), false);
            } else {
                v_comment_attach_info.setVisibility(View.GONE);
            }

            // The callback is set even when the view is hidden. At tap time it checks the video
            // info and isShow again before calling onClickVideo.
            v_comment_attach_info.setCallback(() -> {
                if (onCommentActionListener != null && item.getVideoInfo() != null && item.getVideoInfo().isShow == 1) {
                    onCommentActionListener.onClickVideo(item);
                }
            });
        }
    }

    /**
     * Every callback receives the comment bound to the row that was tapped. Implementations decide
     * what each action does.
     */
    public interface OnCommentActionListener {
        void onClickLike(PostComment item);
        void onClickReport(PostComment item);
        void onClickUserAvatar(PostComment item);
        void onClickReplyComment(PostComment item);
        void onClickFollow(PostComment comment);
        void onClickComment(PostComment comment);
        void onClickVideo(PostComment comment);
    }
}
