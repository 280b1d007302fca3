/*
 * Binds a reply row under a comment: the author's details, the reply text with an optional
 * coloured mention, the like state, a follow button and an optional preview card for a shared
 * work. Follow, like, reply and row taps go to the OnReplyActionListener passed in at
 * construction. The work card instead opens a reader or detail screen chosen by the shared
 * object's numeric type. That type is read twice: in convert to size the cover and set the label,
 * and in the card's click handler to pick which of five open helpers runs.
 */
package com.evneren.gugu.module.post.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.comment.PostComment;
import com.evneren.gugu.module.comic.read.ReadComicUtil;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.drama.serial.DramaSerialsActivity;
import com.evneren.gugu.modules.im.contact.report.ReportActivity;
import com.evneren.gugu.modules.im.contact.report.enums.ReportContentType;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.user.view.UserLevelView;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

public class ReplyCommentItem extends AdapterItem<PostComment> {

    /**
     * Listener given by ReplyCommentItemGroup; when it is null, follow, like and reply taps are
     * ignored.
     */
    private ReplyCommentItemGroup.OnReplyActionListener mListener;

    public ReplyCommentItem(ReplyCommentItemGroup.OnReplyActionListener replyActionListener) {
        mListener = replyActionListener;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull final PostComment item, int position) {
        UserAvatar userAvatar = helper.getView(R.id.user_avatar);
        userAvatar.setUserAvatar(item.getIsVip() == 1, QiniuUtil.fixQiniuServerUrl(item.getAvatar(), 30, 30));
        userAvatar.setIdentity(item.getIdentityLevel());
        userAvatar.setOnClickListener(v -> AnotherNewActivity.open(helper.getContext(), item.getUserId()));
        UserLevelView ulv = helper.getView(R.id.user_level);
        ulv.setLevel(item.getUserLevel());
        helper.setText(R.id.tv_name, item.getNickName());
        helper.setText(R.id.tv_time, item.getCreateTime());
        HtmlStringBuilder builder = new HtmlStringBuilder();
        // The mention is added only when a reply-target nickname is present; the space is always
        // appended, so a plain reply starts with a space and then the message.
        if (!TextUtils.isEmpty(item.getReplyNickname())) {
            builder.appendColorStr("#5b90b5", "@" + item.getReplyNickname());
        }
        builder.appendSpace().appendStr(item.getMessage());
        helper.setText(R.id.tv_content, builder.build());
        TextView favorView = helper.getView(R.id.tv_like);
        favorView.setText(String.valueOf(item.getLikeNum()));
        Drawable drawable;
        // Only 1 counts as liked; any other value shows the unliked icon.
        if (item.getHasLike() == 1) {
            drawable = ResourcesUtils.getDrawable(R.drawable.icon_zan_pre32);
        } else {
            drawable = ResourcesUtils.getDrawable(R.drawable.icon_zan32);
        }
        // Bounds must be set, or setCompoundDrawables will not draw the icon.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        favorView.setCompoundDrawables(drawable, null, null, null);
        View followView = helper.getView(R.id.btn_follow);
        // The follow button shows only when hasFollow is 0; any other value hides it.
        followView.setVisibility(item.hasFollow == 0 ? View.VISIBLE : View.GONE);
        followView.setOnClickListener(v -> {
            // A tap is dropped whenever TPUtil.isFastClick() returns true, before the listener is
            // even checked.
            if (TPUtil.isFastClick()) return;
            if (mListener != null) mListener.onClickFollow(item);
        });

        // Reports are sent with the reply content type, while the header row reports as a post
        // comment.
        helper.setOnClickListener(R.id.tv_report, v -> ReportActivity.openReportContent(new ContextProxy(v.getContext()), item.getCommentId(), ReportContentType.POST_COMMENT_REPLY));

        helper.setOnClickListener(R.id.tv_like, v -> {
            if (mListener != null && !TPUtil.isFastClick()) mListener.onClickFavor(item);
        });
        // Tapping the reply button and tapping anywhere on the row both start a reply to this
        // item.
        helper.setOnClickListener(R.id.tv_reply, v -> {
            if (mListener != null && !TPUtil.isFastClick()) mListener.onPreReply(item);
        });
        helper.itemView.setOnClickListener(v -> {
            if (mListener != null && !TPUtil.isFastClick()) mListener.onPreReply(item);
        });
        // The card needs both a share object and a non-empty id, because the id is what the click
        // handlers open.
        if (item.getShareObj() != null && !TextUtils.isEmpty(item.getShareObj().getObjId())) {
            helper.setVisible(R.id.rl_reply_work, true);
            helper.setText(R.id.sdv_work_title, item.getShareObj().getObjTitle());
            int objType = item.getShareObj().getObjType();
            SimpleDraweeView coverView = helper.getView(R.id.sdv_work_cover);
            // For display, 4 pairs with 3, 14 with 13, and 21 with 22. The last pair gets a 162 dp
            // cover requested at 112 by 162; the others get 71 dp at 112 by 71. Other types skip
            // this sizing and labelling.
            switch (objType) {
                case 4:
                case 3:
                    // The layout params height is changed in place, with the dp value converted to
                    // pixels for the current screen.
                    coverView.getLayoutParams().height = DisplayUtils.dp2px(71);
                    coverView.setImageURI(QiniuUtil.fixQiniuServerUrl(item.getShareObj().getObjImg(), 112, 71));
                    helper.setBackgroundResource(R.id.tv_work_label, R.drawable.bg_fc6970_corner_11);
                    helper.setText(R.id.tv_work_label, "漫画");
                    break;
                case 14:
                case 13:
                    coverView.getLayoutParams().height = DisplayUtils.dp2px(71);
                    coverView.setImageURI(QiniuUtil.fixQiniuServerUrl(item.getShareObj().getObjImg(), 112, 71));
                    helper.setBackgroundResource(R.id.tv_work_label, R.drawable.bg_ffc440_corner_11);
                    helper.setText(R.id.tv_work_label, "对话剧");
                    break;
                case 21:
                case 22:
                    coverView.getLayoutParams().height = DisplayUtils.dp2px(162);
                    coverView.setImageURI(QiniuUtil.fixQiniuServerUrl(item.getShareObj().getObjImg(), 112, 162));
                    helper.setBackgroundResource(R.id.tv_work_label, R.drawable.bg_35b880_corner_11);
                    helper.setText(R.id.tv_work_label, "漫剧");
                    break;
                default:
                    break;
            }
            // objType is captured from this bind, so the handler uses the type of the reply the
            // row currently shows.
            helper.setOnClickListener(R.id.rl_reply_work, v -> {
                // The click targets split the display pairs: 4 and 3 open different comic screens,
                // and 21 and 22 different movie screens, while 14 and 13 both open the drama
                // detail. Other types do nothing.
                switch (objType) {
                    case 4:
                        openComicSingle(helper.getContext(), item.getShareObj().getObjId());
                        break;
                    case 3:
                        openComicSerial(helper.getContext(), item.getShareObj().getObjId());
                        break;
                    case 14:
                    case 13:
                        openDramaSerial(helper.getContext(), item.getShareObj().getObjId());
                        break;
                    case 21:
                        openMovieSerial(helper.getContext(), item.getShareObj().getObjId());
                        break;
                    case 22:
                        openMovieSingle(helper.getContext(), item.getShareObj().getObjId());
                        break;
                    default:
                        break;
                }
            });
        } else {
            // The card is hidden so a reused row does not keep one from an earlier reply.
            helper.setVisible(R.id.rl_reply_work, false);
        }
    }

    private void openDramaSerial(Context context, String objId) {
        DramaSerialsActivity.openDetail(new ContextProxy(context), objId);
    }


    private void openMovieSerial(Context context, String objId) {
        MoviePresenter.readMovieSerials(new ContextProxy(context), objId);
    }

    private void openMovieSingle(Context context, String objId) {
        MoviePresenter.readMovieSingle(new ContextProxy(context), objId);
    }


    /**
     * Unlike the other helpers, this one passes the raw Context instead of wrapping it in a
     * ContextProxy.
     */
    private void openComicSerial(Context context, String objId) {
        ComicSerialsActivity.read(context, objId);
    }

    private void openComicSingle(Context context, String objId) {
        ReadComicUtil.open(new ContextProxy(context), objId);
    }

    @Override
    protected int getLayoutResId(@NonNull PostComment item) {
        return R.layout.item_post_comment_reply;
    }
}
