/*
 * Dialog fragment whose whole content is a WebView built in code; it drops the title bar, loads
 * the url argument when one is given, and in onStart sizes the window to full width and part of
 * the screen height and lets an outside tap close it.
 */
package com.evneren.gugu.modules.club.widget;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page that describes the club tasks, from the "key_url" argument.
 */
public class ComicClubTaskDialog extends DialogFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getDialog() != null && getDialog().getWindow() != null) {
            // requestFeature has to run before the dialog's content is set, which DialogFragment
            // does after onCreateView returns.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        WebView webView = new WebView(inflater.getContext());
        // With a WebViewClient set, links open inside this WebView instead of being handed to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        String url = getArguments() != null ? getArguments().getString("key_url") : null;
        // A missing bundle, a missing key or an empty string all leave the WebView blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
        return webView;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            // 60% of the screen height, e.g. 1152px on a 1920px-tall screen.
            int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.6f);
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height);
        }
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(true);
        }
    }
}
