/*
 * One selectable row in the member management list, showing an avatar, nickname, level, a post
 * badge and a checkbox that appears only when is_admin_flag is set. Selection state lives on the
 * bound ComicProjectUserVal itself. admin_status is the stored value and click_flag mirrors it, so
 * a toggle survives when the row is rebound or when the same list is read back.
 */
package com.evneren.gugu.modules.comic_project.item;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.modules.comic_project.val.ComicProjectUserVal;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.user.view.UserLevelView;

public class ComicProjectUserListItem extends FrameLayout {
    public ComicProjectUserListItem(Context context) {
        super(context);
        inflate(getContext(), R.layout.project_user_manage_list_item, this);
        checkBox = findViewById(R.id.checkBox);
        userAvatar = findViewById(R.id.user_avatar);
        userName = findViewById(R.id.user_name);
        userLevel = findViewById(R.id.user_level);
        superUserClubName = findViewById(R.id.super_user_club_name);
    }

    private Object mData;

    public void setData(Object val) {
        mData = val;
        if (null != mData) {
            init();
        }
    }

    /**
     * Child views are found once in the constructor, kept final and reused by each bind.
     */
    private final ImageView checkBox;

    private final UserAvatar userAvatar;

    private final TextView userName;

    private final UserLevelView userLevel;

    private final TextView superUserClubName;


    private void init() {
        final ComicProjectUserVal val = (ComicProjectUserVal) mData;

        checkBox.setVisibility(val.is_admin_flag ? VISIBLE : GONE);
        if (null != val.avatar) {
            userAvatar.setUserAvatar(val.is_vip == 1, TPUtil.parseAvatarForSize30(val.avatar));
            userAvatar.setIdentity(val.identityLevel);
        }

        userName.setText(val.nickname);
        userLevel.setLevel(val.userLevel);

        int bgId;
        String clubName;
        // Positions 1 and 2 get their own badge and text; every other value, including 0, falls to
        // the normal member style.
        switch (val.position){
            case 1:
                bgId = R.drawable.bg_comic_club_president;
                clubName = getResources().getString(R.string.comic_club_member_post_president);
                break;
            case 2:
                bgId = R.drawable.bg_comic_club_administrator;
                clubName = getResources().getString(R.string.comic_club_member_post_administrator);
                break;
            default:
                bgId = R.drawable.bg_comic_club_normal;
                clubName = getResources().getString(R.string.comic_club_member_post_normal);
                break;
        }
        superUserClubName.setText(clubName);
        superUserClubName.setBackgroundResource(bgId);


        // This is recomputed from admin_status on each bind, so a recycled row shows this value's
        // state and not the previous row's. Example: admin_status 1 gives a checked box, and any
        // other number gives an unchecked one.
        val.click_flag = (val.admin_status == 1);

        onSetCheckBox(val.click_flag);

        checkBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flipping writes both fields: click_flag going from true to false sets
                // admin_status to 0, and going back sets it to 1, keeping the pair in step with
                // the rule above.
                val.click_flag = !val.click_flag;
                val.admin_status = val.click_flag ? 1 : 0;
                onSetCheckBox(val.click_flag);
            }
        });
    }

    /**
     * Swaps between the checked and unchecked 36 icons; it is called at bind time and on every
     * toggle.
     */
    private void onSetCheckBox(boolean status) {
        Drawable drawable = status ?
                ContextCompat.getDrawable(getContext(), R.drawable.icon_checkbox_36_per) :
                ContextCompat.getDrawable(getContext(), R.drawable.icon_checkbox_36_nor);
        checkBox.setImageDrawable(drawable);
    }
}
