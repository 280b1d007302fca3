/*
 * Extends the dream-page bridge for an event page, so that the page's close request either starts
 * the home screen or finishes the activity.
 */
package com.evneren.gugu.modules.web_h5.interfaces;

import android.webkit.JavascriptInterface;

import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.modules.home.activity.HomeActivity;
import com.evneren.gugu.modules.web_h5.H5EventActivity;

public class H5EventInterface extends H5DreamJSInterface {
    private H5EventActivity activity;

    public H5EventInterface(H5EventActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    @JavascriptInterface
    public void closeAPPWebView() {
        // The choice comes from the boolean intent extra "extra_is_go_home", which defaults to
        // false, so finishing is the default path.
        if(activity.getIntent().getBooleanExtra("extra_is_go_home", false))
            IntentUtil.startActivity(activity, HomeActivity.class);
        else
            activity.finish();
    }

}
