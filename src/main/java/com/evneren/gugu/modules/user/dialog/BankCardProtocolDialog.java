/*
 * Dialog fragment that shows the bank card protocol page. onCreateView drops the title bar, makes
 * the window background transparent and inflates the layout. It keeps link navigation inside the
 * WebView, loads the URL from the "key_url" argument when there is one, and wires the confirm
 * button to dismiss the dialog.
 */
package com.evneren.gugu.modules.user.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseDialogFragment;

/**
 * Shows the bank card protocol page named by the "key_url" argument; the page stays inside the
 * dialog and the button closes it.
 */
public class BankCardProtocolDialog extends BaseDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature has to be requested before the dialog shows its content, so it comes
        // first here.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getDialog().getWindow() != null) {
            // getWindow() can be null, so the transparent background is only set when a window
            // exists.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        View view = inflater.inflate(R.layout.dialog_bank_card_protocol, container, false);
        WebView webView = view.findViewById(R.id.web_view);
        // With a WebViewClient set, links open inside this WebView instead of being handed to an
        // outside browser.
        webView.setWebViewClient(new WebViewClient());
        // Missing arguments and a missing key both give null.
        String url = getArguments() != null ? getArguments().getString("key_url") : null;
        // A null or empty URL leaves the page blank, but the confirm button still works.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
        view.findViewById(R.id.tv_confirm).setOnClickListener(v -> dismiss());
        return view;
    }
}
