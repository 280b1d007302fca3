/*
 * Resolves a user identity type (1, 2 or 3) to one of three badge drawables in a 40 or 26 size,
 * either as a resource id or as a resource uri built by Fresco's UriUtil. Types outside the table
 * yield a transparent drawable.
 */
package com.evneren.gugu.common.utils.helper;

import android.net.Uri;
import android.support.annotation.DrawableRes;

import com.facebook.common.util.UriUtil;
import com.evneren.gugu.R;

/**
 * 用户身份帮助
 */

public class UserIdentityHelper {

    private static final int[] ICON_IDENTITY_40 = {
            R.drawable.icon_c_main40,
            R.drawable.icon_c_minor40,
            R.drawable.icon_daren_40
    };
    private static final int[] ICON_IDENTITY_26 = {
            R.drawable.icon_c_main26,
            R.drawable.icon_c_minor26,
            R.drawable.icon_daren_26
    };

    private UserIdentityHelper() {
    }

    @DrawableRes
    public static int getIcon40ResId(int type) {
        type = fixLevel(type);
        try {
            // Types above 3 clamp to 3; 0 or less clamps to 0, whose index -1 throws and selects
            // the transparent fallback.
            return ICON_IDENTITY_40[type - 1];
        } catch (Exception e) {
            return R.drawable.gugu_transparent;
        }
    }

    @DrawableRes
    public static int getIcon26ResId(int type) {
        type = fixLevel(type);
        try {
            return ICON_IDENTITY_26[type - 1];
        } catch (Exception e) {
            return R.drawable.gugu_transparent;
        }
    }

    public static Uri getIcon40(int type) {
        return UriUtil.getUriForResourceId(getIcon40ResId(type));
    }

    public static Uri getIcon26(int type) {
        return UriUtil.getUriForResourceId(getIcon26ResId(type));
    }

    private static int fixLevel(int level) {
        // The bounds come from the 40 table's length, which equals the 26 table's length of three.
        return  Math.max(Math.min(level, ICON_IDENTITY_40.length), 0);
    }
}
