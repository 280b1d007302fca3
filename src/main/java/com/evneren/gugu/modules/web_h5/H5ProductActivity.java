package com.evneren.gugu.modules.web_h5;

import android.content.Context;
import android.content.Intent;

import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.modules.web_h5.interfaces.H5ProductInterface;

/**
 * Product (gift and works) pages: the dream page with the product JS bridge, which adds comments,
 * sharing and opening works.
 */
public class H5ProductActivity extends H5DreamActivity {

    public static void open(Context context, String url) {
        Intent intent = new Intent();
        intent.putExtra("key_url", url);
        intent.setClass(context, H5ProductActivity.class);
        IntentUtil.startActivityWithAnim(context, intent);
    }

    @Override
    protected void onCreateWebView() {
        super.onCreateWebView();
        // The bridge is swapped before the page is loaded again, so the page sees the product one.
        h5DreamJSInterface = new H5ProductInterface(this);
        webView.addJavascriptInterface(h5DreamJSInterface, "Android");
        webView.loadUrl(getIntent().getStringExtra("key_url"));
    }
}
