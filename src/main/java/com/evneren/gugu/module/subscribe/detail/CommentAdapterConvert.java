/*
 * Binds one comment row from a BlogComment: avatar, level, name, time, like count and state,
 * reply-prefixed message, and a follow button. Taps go to a Listener set in the constructor,
 * except avatar taps, which open a profile page directly. Every click handler checks the listener
 * for null first.
 */
package com.evneren.gugu.module.subscribe.detail;

import android.text.TextUtils;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.AdapterConvert;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.circle_of_concern.BlogComment;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.another.self.AnotherSelfActivity;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.user.view.UserLevelView;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.core.common.StringUtils;
import com.evneren.lib.recyclerview.ViewHolderHelper;

class CommentAdapterConvert extends AdapterConvert<BlogComment> {

    private Listener listener;

    CommentAdapterConvert(Listener listener) {
        super(R.layout.item_circle_of_concern_detail_comment, BlogComment.class);
        this.listener = listener;
    }

    @Override
    public void convert(ViewHolderHelper helper, final BlogComment data, int position) {
        UserAvatar userAvatar = helper.getView(R.id.user_avatar);
        // Avatar is requested at 25x25 and drawn at 20 dp.
        userAvatar.setUserAvatar(data.isVip == 1, TPUtil.parseImg(data.avatar, 25, 25));
        userAvatar.setIdentity(data.identityLevel);
        UserLevelView levelView = helper.getView(R.id.user_level);
        levelView.setLevel(data.userLevel);
        userAvatar.setAvatarSize(ScreenUtil.dpToPx(20));
        helper.setOnClickListener(R.id.user_avatar, view -> {
            // An empty or "0" user id has no profile to open, so the tap is ignored.
            if (TPUtil.isStrEmpty(data.userId) || "0".equals(data.userId)) {
                return;
            }
            String userId =  SettingsManagement.getUserId();
            if (TextUtils.equals(data.userId, userId)) {
                AnotherSelfActivity.open(view.getContext());
            } else {
                AnotherNewActivity.open(view.getContext(), data.userId);
            }
        });
        helper.setText(R.id.tv_name, data.nickname);
        helper.setText(R.id.tv_time, data.createTime);
        // Negative like counts are shown as 0.
        helper.setText(R.id.tv_like_num, StringUtils.formatUnit(data.likeNum > 0 ? data.likeNum : 0));

        helper.setSelected(R.id.iv_like_num, data.hasLike == 1);
        helper.setSelected(R.id.tv_like_num, data.hasLike == 1);

        HtmlStringBuilder builder = new HtmlStringBuilder();
        // For a reply, the text reads "回复", the target's nickname in colour, then a colon, then
        // the message. Otherwise only the message is shown.
        if (!TextUtils.isEmpty(data.replyToUserNickname)) {
            builder.appendStr("回复").appendColorStr("#5B90B5", data.replyToUserNickname).appendStr(":");
        }
        builder.appendStr(data.message);
        helper.setText(R.id.message, builder.build());

        helper.setOnClickListener(R.id.tv_report, view -> {
            if (listener != null) {
                listener.onClickReport(data);
            }
        });
        helper.setOnClickListener(R.id.iv_like_num, view -> {
            // A comment the user has already liked (hasLike == 1) ignores further like taps.
            if (listener != null && data.hasLike != 1) {
                listener.onClickLike(data);
            }
        });
        helper.itemView.setOnClickListener(view -> {
            if (listener != null) {
                listener.onClickComment(data);
            }
        });
        View btnFollow = helper.getView(R.id.btn_follow);

        // Any non-zero hasFollow hides the button; only 0 shows it.
        btnFollow.setVisibility(data.hasFollow != 0 ? View.GONE : View.VISIBLE);
        btnFollow.setOnClickListener(view -> {
            // Repeated taps in quick succession are dropped before reaching the listener.
            if (TPUtil.isFastClick()) {
                return;
            }
            if(listener != null){
                listener.onClickFollow(data);
            }
        });
    }

    public interface Listener {
        void onClickComment(BlogComment item);

        void onClickLike(BlogComment item);

        void onClickReport(BlogComment item);

        void onClickFollow(BlogComment item);
    }
}
