/*
 * Shows a VR viewer page in the inherited dream web view with the VR JavaScript bridge. open
 * carries two extras: the page URL and the VR block's link. The bridge can read the link back
 * through getVrImage while the page runs.
 */
package com.evneren.gugu.modules.web_h5;

import android.content.Context;
import android.content.Intent;

import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.modules.web_h5.interfaces.H5VrInterface;

/**
 * VR viewer page. The block link of the VR block is handed to the page through JIgetVRImages.
 */
public class H5VrActivity extends H5DreamActivity {
    private static final String KEY_BLOCK_LINK = "key_block_link";

    public static void open(Context context, String url, String blockLink) {
        Intent intent = new Intent();
        intent.putExtra("key_url", url);
        intent.putExtra(KEY_BLOCK_LINK, blockLink);
        intent.setClass(context, H5VrActivity.class);
        IntentUtil.startActivityWithAnim(context, intent);
    }

    @Override
    protected void onCreateWebView() {
        super.onCreateWebView();
        // The parent sets up the web view first, then the VR bridge is registered under "Android".
        // The page is loaded again after that, so it runs with this bridge.
        h5DreamJSInterface = new H5VrInterface(this);
        webView.addJavascriptInterface(h5DreamJSInterface, "Android");
        webView.loadUrl(getIntent().getStringExtra("key_url"));
    }

    /**
     * Returns the link given to open, or null when the intent has no key_block_link extra.
     */
    public String getVrImage() {
        return getIntent().getStringExtra(KEY_BLOCK_LINK);
    }
}
