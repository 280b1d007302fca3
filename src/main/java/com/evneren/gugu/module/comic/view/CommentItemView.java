/*
 * A white, vertical comment row with 12dp side padding that inflates its child layout once and is
 * refilled by setData on each bind. setData shows or hides a count title, fills the avatar, level,
 * nickname, message and date, and rebinds the click handlers to the given comment. Clicks go to
 * whatever OnItemActionListener is set when the click happens.
 */
package com.evneren.gugu.module.comic.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.model.comment.CommentData;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.user.view.UserLevelView;
import com.evneren.lib.core.common.HtmlStringBuilder;

public class CommentItemView extends LinearLayout {
    private View contentClickView;
    private TextView commentTitle;
    private TextView nickname;
    private TextView content;
    private TextView date;
    private UserAvatar avatar;
    private UserLevelView userLevelView;

    /**
     * Reused for every bind; setData clears it first so text from a previous comment is not
     * carried into a recycled row.
     */
    private HtmlStringBuilder builder;
    private OnItemActionListener mOnItemActionListener;

    public CommentItemView(Context context) {
        this(context, null);
    }

    public CommentItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Child views are looked up once here; setData assumes they all exist in the inflated layout.
     */
    public CommentItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        LayoutInflater.from(context).inflate(R.layout.view_comic_read_comment_item, this);
        setPadding(ScreenUtil.dpToPx(12), 0, ScreenUtil.dpToPx(12), 0);
        builder = new HtmlStringBuilder();
        contentClickView = findViewById(R.id.item_content);
        commentTitle = (TextView) findViewById(R.id.comment_title);
        nickname = (TextView) findViewById(R.id.user_nickname);
        content = (TextView) findViewById(R.id.comment_content);
        date = (TextView) findViewById(R.id.comment_date);
        avatar = (UserAvatar) findViewById(R.id.user_avatar);
        userLevelView = (UserLevelView) findViewById(R.id.user_level);
    }

    public void setOnItemActionListener(OnItemActionListener onItemActionListener) {
        mOnItemActionListener = onItemActionListener;
    }


    /**
     * When title is false the title view is hidden with GONE, so it takes no space; when true it
     * shows the total count, e.g. 12 comments yields the count 12 in brackets.
     */
    public void setData(final CommentData data, boolean title, int commentTotal) {
        if (title) {
            commentTitle.setVisibility(VISIBLE);
            commentTitle.setText("评论(" + commentTotal + ")");
        } else {
            commentTitle.setVisibility(GONE);
        }
        // The vip flag is true only for an is_vip value of exactly 1.
        avatar.setUserAvatar(data.getIs_vip() == 1, TPUtil.parseImg(data.getAvatar(), 25, 25));
        avatar.setIdentity(data.getIdentityLevel());
        userLevelView.setLevel(data.getUserLevel());
        nickname.setText(data.getNickname());
        // A non-empty reply target is shown first as "@name" in the given hex color followed by a
        // space, then the message; with no reply target only the message is shown.
        builder.clear();
        if (!TextUtils.isEmpty(data.getReply_to_user())) {
            builder.appendColorStr("#fc6970", "@" + data.getReply_to_user())
                    .appendSpace();
        }
        builder.appendStr(data.getMessage());
        content.setText(builder.build());
        // Falls back to the create time when the time field is empty.
        date.setText(TPUtil.isStrEmpty(data.getTime()) ? data.getCreate_time() : data.getTime());

        // Both handlers capture this call's data and read the listener field at click time, so
        // setting the listener after setData still takes effect.
        avatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemActionListener != null) {
                    mOnItemActionListener.onAvatarClick(data.getUser_id());
                }
            }
        });
        contentClickView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemActionListener != null) {
                    mOnItemActionListener.onItemClick(data.getQuestionId(), data.getComicAuthorId(), data.getComicId());
                }

            }
        });
    }

    /**
     * Callbacks for the two tap targets: the avatar reports the comment author's id, the content
     * area reports the ids stamped onto the comment.
     */
    public interface OnItemActionListener {
        void onAvatarClick(String userId);

        void onItemClick(String questionId, String comicAuthorId, String comicId);
    }
}
