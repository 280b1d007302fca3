/*
 * One cell in the team-member grid, showing an add tile, a more tile or a member avatar depending
 * on the flags the grid set on its value. Each tile opens a different screen. Add opens member
 * management with true, but only when the stored club post equals 1. More opens it with false. The
 * avatar opens the member's profile by user id. Views are looked up once in the constructor and
 * reused on every setData.
 */
package com.evneren.gugu.modules.comic_project.item;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.comic_project.ComicProjectUserManageActivity;
import com.evneren.gugu.modules.comic_project.val.ComicProjectUserVal;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.user.view.UserAvatar;

public class ComicProjectUserItem extends FrameLayout {

    /**
     * Both shorter constructors chain into the three-argument one, so inflation and view lookup
     * happen on every creation path.
     */
    public ComicProjectUserItem(Context context) {
        this(context, null);

    }

    public ComicProjectUserItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public ComicProjectUserItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.project_user_item, this);
        userAdd = findViewById(R.id.user_add);
        userMore = findViewById(R.id.user_more);
        userAvatar = findViewById(R.id.userAvatar);
    }

    private Object mData;

    public void setData(Object val) {
        mData = val;
        if (null != mData) {
            init();
        }
    }


    private View userAdd;

    private View userMore;

    private UserAvatar userAvatar;

    private void init() {
        final ComicProjectUserVal val = (ComicProjectUserVal) mData;
        userAdd.setVisibility(val.add_flag ? VISIBLE : GONE);
        userMore.setVisibility(val.more_flag ? VISIBLE : GONE);
        // The avatar is hidden whenever either tile flag is set, so a placeholder value with no
        // user never shows a blank avatar.
        userAvatar.setVisibility(val.more_flag || val.add_flag ? GONE : VISIBLE);
        if (null != val.avatar) {
            // is_vip equal to 1 marks a VIP; the avatar URL is sized to 53dp converted to pixels.
            userAvatar.setUserAvatar(val.is_vip == 1, TPUtil.parseAvatarForSize(val.avatar, ScreenUtil.dpToPx(53.0F)));
            userAvatar.setIdentity(val.identityLevel);
        }
        userAdd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any stored post other than 1 only shows a notice, so the add tile never opens
                // management for those users.
                if (Settings.getComicClubPost() == 1) {
                    ComicProjectUserManageActivity.open((Activity) getContext(), val.work_id, val.block_id, true);
                } else {
                    CreateUtils.trace(this, "只有【社长】可以编辑这里哦！", "只有【社长】可以编辑这里哦！");
                }
            }
        });

        userAvatar.setOnClickListener(view -> AnotherNewActivity.open(getContext(), String.valueOf(val.user_id)));

        // The more tile skips the post check that the add tile makes.
        userMore.setOnClickListener(view -> ComicProjectUserManageActivity.open((Activity) getContext(), val.work_id, val.block_id, false));
    }
}
