/*
 * Abstract base for the guide pages: each subclass is a FrameLayout page with its own left and
 * right swipe-in effects, and pages that end the guide call recordGuideActivity.
 */
package com.evneren.gugu.modules.guide_view.widget;

import android.content.Context;
import android.widget.FrameLayout;

import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.home.activity.HomeActivity;

public abstract class GuidePage extends FrameLayout{

    public GuidePage(Context context) {
        super(context);
    }

    /**
     * 教学页向左划动，显示下一页的效果
     */
    public abstract void animLeftIn();

    /**
     * 教学页向右划动，显示上一页的效果
     */
    public abstract void animRightIn();

    /**
     * 记录引导页已查看
     */
    protected void recordGuideActivity() {
        // The flag is saved under this key before any navigation happens.
        SettingsManagement.global().put("KEY_GUIDE_1", true);
        // HomeActivity is started first and the current one closed after, both through this view's
        // context.
        IntentUtil.startActivity(getContext(), HomeActivity.class);
        IntentUtil.closeActivity(getContext());
    }
}
