/*
 * Shows a web page through H5DreamActivity, but registers an H5EventInterface as the page's
 * "Android" bridge and paints the WebView white. When a share completes, the page is told by
 * running shareSuccess(). An optional flag in the launch Intent opens HomeActivity after the user
 * leaves with back.
 */
package com.evneren.gugu.modules.web_h5;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;

import cn.sharesdk.framework.Platform;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.home.activity.HomeActivity;
import com.evneren.gugu.modules.web_h5.interfaces.H5EventInterface;

public class H5EventActivity extends H5DreamActivity {

    /**
     * Sets extra_is_go_home so that onBackPressed also starts HomeActivity after this screen
     * closes.
     */
    public static void open(Context context, String url, boolean isGoHome) {
        Intent intent = new Intent();
        intent.putExtra("key_url", url);
        intent.putExtra("extra_is_go_home", isGoHome);
        intent.setClass(context, H5EventActivity.class);
        IntentUtil.startActivityWithAnim(context, intent);
    }

    /**
     * Leaves extra_is_go_home unset, so onBackPressed reads its default of false and only performs
     * the normal back action.
     */
    public static void open(Context context, String url) {
        Intent intent = new Intent();
        intent.putExtra("key_url", url);
        intent.setClass(context, H5EventActivity.class);
        IntentUtil.startActivityWithAnim(context, intent);
    }

    @Override
    protected void onCreateWebView() {
        super.onCreateWebView();
        // Runs after super.onCreateWebView, so the WebView already exists when this bridge is
        // attached to it.
        h5DreamJSInterface = new H5EventInterface(this);
        webView.addJavascriptInterface(h5DreamJSInterface, "Android");
        webView.setBackgroundColor(ContextCompat.getColor(this, R.color.color_ffffff));
    }

    @Override
    public void onShareComplete(Platform platform) {
        // The share callback may arrive off the main thread, and WebView calls must run on the
        // main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CreateUtils.trace(this, "javascript:shareSuccess()");
                if (webView != null) {
                    webView.loadUrl("javascript:shareSuccess()");
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed, so HomeActivity is started as an extra step on top of
        // the normal back handling.
        if (getIntent().getBooleanExtra("extra_is_go_home", false)) {
            IntentUtil.startActivity(this, HomeActivity.class);
        }
    }
}
