/*
 * Binds CommentData to the item_comment_v3 row and turns taps into actions. CommentHolder looks up
 * its views once, sends every tap to its one onClick, and fills the views in setData. onClick
 * routes by the tapped view to one of the protected hooks, and a long press goes to onReport. Each
 * hook by default wraps a type string and the comment in a new CommentEvent and posts it on the
 * default EventBus, so a subclass can override a hook to handle the action locally. The author id
 * given at construction is the only state that all rows share.
 */
package com.evneren.gugu.modules.comment.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.comment.CommentData;
import com.evneren.gugu.modules.comment.event.CommentEvent;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.user.view.UserLevelView;

import org.greenrobot.eventbus.EventBus;

/**
 * A comment row: avatar, name, level, the text (with the user replied to), time, like and reply.
 * A comment by the works' author (userID) carries the author tag. Taps are posted as CommentEvent
 * ("on_comment_another", "on_comment_like", "on_comment_follow", "on_comment_reply",
 * "on_comment_report"); a subclass may handle them itself instead.
 */
public class CommentItemRegister extends AbsSingleRecyclerRegister<CommentData> {

    /**
     * Compared with each comment's user id in setData. A null or empty value, as the no-argument
     * constructor gives, shows no author tag on any row.
     */
    private final String authorId;

    public CommentItemRegister() {
        this(null, 0);
    }

    /**
     * @param userID   the author of the commented works, whose comments get the author tag
     * @param itemType the kind of works commented (4 comic, 14 comic script, 22 movie, 0 other)
     */
    public CommentItemRegister(String userID, int itemType) {
        super(R.layout.item_comment_v3);
        this.authorId = userID;
    }

    @Override
    public Class<? extends CommentData> getDataClass() {
        return CommentData.class;
    }

    @Override
    public BaseRecyclerHolder<CommentData> onCreateHolder(View view, int type) {
        return new CommentHolder(view, type);
    }

    /**
     * Reached from taps on the avatar or the name.
     */
    protected void onAnother(CommentData item) {
        post("on_comment_another", item);
    }

    protected void onReply(CommentData item, Context context) {
        post("on_comment_reply", item);
    }

    protected void onLike(CommentData item, Context context) {
        post("on_comment_like", item);
    }

    protected void onFollow(CommentData item, Context context) {
        post("on_comment_follow", item);
    }

    /**
     * A tap elsewhere on the row posts the same "on_comment_reply" type as the reply button, so
     * listeners cannot tell the two apart by type.
     */
    protected void onClickItem(CommentData data) {
        post("on_comment_reply", data);
    }

    /**
     * Reached only from a long press on the row.
     */
    protected void onReport(CommentData data) {
        post("on_comment_report", data);
    }

    /**
     * Builds a new event for each action; event.data is the comment object itself, not a copy, so
     * listeners that change it change the bound row's data.
     */
    private void post(String type, CommentData data) {
        CommentEvent event = new CommentEvent();
        event.type = type;
        event.data = data;
        EventBus.getDefault().post(event);
    }

    /**
     * Not static, so setData can read authorId and onClick can call the register's overridable
     * hooks.
     */
    private class CommentHolder extends BaseRecyclerHolder<CommentData> implements View.OnClickListener {
        /**
         * These field initializers run after super(...) returns and before the constructor body
         * below, so the views are found once per holder before the listeners are wired.
         */
        private final UserAvatar userAvatar = getView(R.id.user_avatar);
        private final TextView tvName = getTextView(R.id.tv_name);
        private final UserLevelView userLevel = getView(R.id.user_level);
        private final View authorTag = getView(R.id.tv_author_tag);
        private final TextView tvContent = getTextView(R.id.tv_content);
        private final TextView tvTime = getTextView(R.id.tv_time);
        private final TextView tvLike = getTextView(R.id.tv_like);
        private final View tvReply = getView(R.id.tv_reply);
        private final View tvFollow = getView(R.id.tv_follow);

        CommentHolder(View itemView, int layoutRes) {
            super(itemView, layoutRes);
            userAvatar.setOnClickListener(this);
            tvName.setOnClickListener(this);
            tvLike.setOnClickListener(this);
            tvReply.setOnClickListener(this);
            tvFollow.setOnClickListener(this);
            // The whole row shares this listener, and onClick sends any view not matched earlier
            // to onClickItem.
            itemView.setOnClickListener(this);
            // Returning true consumes the long press, so no ordinary click is delivered after it.
            itemView.setOnLongClickListener(v -> {
                // Skips the report while the holder has no data.
                if (getData() != null) {
                    onReport(getData());
                }
                return true;
            });
        }

        @Override
        public void setData(CommentData data) {
            super.setData(data);
            // The avatar URL passes through TPUtil.parseAvatarForSize45 first, and only an is_vip
            // of exactly 1 is passed as true.
            userAvatar.setUserAvatar(data.getIs_vip() == 1, TPUtil.parseAvatarForSize45(data.getAvatar()));
            userAvatar.setIdentity(data.getIdentityLevel());
            // Both branches set visibility, because a recycled holder would otherwise keep the
            // previous row's state.
            if (data.getUserLevel() != null) {
                userLevel.setVisibility(View.VISIBLE);
                userLevel.setLevel(data.getUserLevel());
            } else {
                userLevel.setVisibility(View.GONE);
            }
            tvName.setText(data.getNickname());
            // The tag shows only when authorId is non-empty and equals the comment's user id
            // exactly; with authorId "42", a user_id of "42" shows it and a null user_id hides it.
            authorTag.setVisibility(!TextUtils.isEmpty(authorId) && authorId.equals(data.getUser_id()) ? View.VISIBLE : View.GONE);
            String message = data.getMessage();
            // With a non-empty reply_to_user, the comment_reply_to resource gets the user first
            // and then the message; otherwise the message stands alone.
            tvContent.setText(TextUtils.isEmpty(data.getReply_to_user()) ? message
                    : itemView.getContext().getString(R.string.comment_reply_to, data.getReply_to_user(), message));
            tvTime.setText(data.getTime());
            tvLike.setText(String.valueOf(data.getLike_num()));
            // The like view is marked selected only when has_like is 1.
            tvLike.setSelected(data.getHas_like() == 1);
            // TextUtils.equals treats two nulls as equal, so with no stored user id and a comment
            // without a user id, the row counts as the viewer's own and the follow button stays
            // hidden.
            boolean isMine = TextUtils.equals(SettingsManagement.getUserId(), data.getUser_id());
            // Follow shows only on other users' comments whose has_follow is 0; any other value
            // hides it.
            tvFollow.setVisibility(!isMine && data.getHas_follow() == 0 ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            CommentData data = getData();
            // Ignores taps on a row that has no data yet.
            if (data == null) {
                return;
            }
            // Views are matched by identity against the holder's fields, and the avatar and the
            // name lead to the same hook.
            if (v == userAvatar || v == tvName) {
                onAnother(data);
            } else if (v == tvLike) {
                onLike(data, v.getContext());
            } else if (v == tvReply) {
                onReply(data, v.getContext());
            } else if (v == tvFollow) {
                onFollow(data, v.getContext());
            } else {
                onClickItem(data);
            }
        }
    }
}
