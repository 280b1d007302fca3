/*
 * Shows one comment in a marquee row as an avatar next to the message text. setUiData fills both
 * from a CommentData or blanks them when there is none.
 */
package com.evneren.gugu.module.movie.read.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.model.comment.CommentData;
import com.evneren.gugu.modules.user.view.UserAvatar;

public class MarqueeItemCommentView extends FrameLayout {
    private UserAvatar avatar;
    private TextView content;

    public MarqueeItemCommentView(Context context) {
        // Constructors chain to the three-argument form, so inflation and view lookup happen
        // exactly once.
        this(context, null);
    }

    public MarqueeItemCommentView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MarqueeItemCommentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_marquee_comment_item, this);
        avatar = findViewById(R.id.user_avatar);
        content = findViewById(R.id.comment);
    }

    public void setUiData(@Nullable CommentData data) {
        // INVISIBLE rather than GONE keeps the avatar's space, so an empty slot keeps the row's
        // layout; the text is cleared to an empty string.
        if (data == null) {
            avatar.setVisibility(INVISIBLE);
            content.setText("");
        } else {
            avatar.setVisibility(VISIBLE);
            // The VIP flag is true only when getIs_vip() returns 1; the avatar URL is first passed
            // through TPUtil's size-30 conversion.
            avatar.setUserAvatar(data.getIs_vip() == 1, TPUtil.parseAvatarForSize30(data.getAvatar()));
            avatar.setIdentity(data.getIdentityLevel());
            content.setText(data.getMessage());
        }
    }
}
