/*
 * Fills avatar and nickname views for a chat username by looking the user up through the profile
 * provider taken from EaseHelper. The provider and the two fallback avatar URIs are read once, in
 * the static initializer on first use of the class, so a provider replaced later in EaseHelper is
 * not seen here. With no provider every lookup returns null, and both setters then fall back to
 * defaults.
 */
package com.evneren.gugu.modules.im.utils;

import android.net.Uri;
import android.text.TextUtils;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.modules.im.controller.EaseHelper;
import com.evneren.gugu.modules.im.domain.EaseUser;
import com.evneren.gugu.modules.user.view.UserAvatar;

/**
 * Easemob UserUtils
 */
public class EaseUserUtils {

    static EaseHelper.EaseUserProfileProvider userProvider;
    static Uri defaultAvatar;
    static Uri passerAvatar;

    static {
        userProvider = EaseHelper.getInstance().getUserProfileProvider();
        defaultAvatar = TPUtil.getDrawableResUri(R.drawable.img);
        passerAvatar = TPUtil.getDrawableResUri(R.drawable.ease_quit_user);
    }

    /**
     * get EaseUser according username
     *
     * @param username
     * @return
     */
    public static EaseUser getUserInfo(String username) {
        return userProvider != null ? userProvider.getUser(username) : null;
    }

    /**
     * set user avatar
     *
     * @param username
     */
    public static void setUserAvatar(int chartType, String username, UserAvatar imageView) {
        EaseUser user = getUserInfo(username);
        if (user != null && user.getAvatar() != null) {
            // A removed user gets the quit-user image only when chartType is 2; for any other type
            // the normal avatar rules below apply.
            if (user.isRemoveUser() && chartType == 2) {
                imageView.setUserAvatar(user.getIs_vip() == 1, passerAvatar);
            } else if (!TextUtils.isEmpty(user.getAvatar())) {
                // Non-empty avatar strings go through TPUtil's size-45 conversion; the VIP flag is
                // true only when is_vip equals 1.
                imageView.setUserAvatar(user.getIs_vip() == 1, TPUtil.parseAvatarForSize45(user.getAvatar()));
            } else {
                imageView.setUserAvatar(user.getIs_vip() == 1, defaultAvatar);
            }
        } else {
            // Unknown user or null avatar: plain default image with the VIP flag off.
            imageView.setUserAvatar(false, defaultAvatar);
        }
    }

    /**
     * set user's nickmae
     */
    public static void setUserNick(String username, TextView textView) {
        if (textView != null) {
            EaseUser user = getUserInfo(username);
            // Shows the raw username when no profile is found or its nick is null.
            if (user != null && user.getNick() != null) {
                textView.setText(user.getNick());
            } else {
                textView.setText(username);
            }
        }
    }

}
