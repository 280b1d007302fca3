/*
 * Base for the first-run guide pages: each subclass supplies an entry animation for either side,
 * and recordGuideActivity ends the guide.
 */
package com.evneren.gugu.widget.guide;

import android.content.Context;
import android.widget.FrameLayout;

import com.evneren.gugu.activity.WelcomeActivity;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.utils.TPUtil;

public abstract class GuidePage extends FrameLayout {

    public GuidePage(Context context) {
        super(context);
    }

    public abstract void animLeftIn();
    public abstract void animRightIn();

    /**
     * Stores the unregistered and guide-shown flags before opening WelcomeActivity and then
     * closing the current activity.
     */
    protected void recordGuideActivity(){
        Settings.setVal(Constants.KEY_REGISTERED, Constants.FALSE);
        Settings.setVal(Constants.KEY_GUIDE, Constants.TRUE);
        TPUtil.startActivity(getContext(), WelcomeActivity.class);
        TPUtil.closeActivity(getContext());
    }
}
