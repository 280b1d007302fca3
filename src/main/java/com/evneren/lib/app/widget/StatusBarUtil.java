package com.evneren.lib.app.widget;

import android.app.Activity;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.component.photo.ImagePreviewActivity;
import com.evneren.gugu.modules.web_h5.GuguWebActivity;

public class StatusBarUtil {

    public static void appOverlayStatusBar(ImagePreviewActivity imagePreviewActivity, boolean enable, boolean enable2) {
        // MANUAL
    }

    public static boolean isLightThemeStatusBar(GuguWebActivity guguWebActivity) {
        // MANUAL
    }

    public static void setLightThemeStatusBar(Activity activity, boolean enable) {
        // MANUAL
    }

    public static void setMIUIStatusBarDarkMode(BaseActivity baseActivity, boolean enable) {
        // MANUAL
    }
}
