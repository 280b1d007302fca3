/*
 * Shows a produced serial's page in a web view. newInstance stores the serial id and the serial in
 * the arguments. onViewCreated reads the serial back, enables JavaScript and loads the tab url
 * from the serial's produced info. onDestroyView destroys the web view before the fragment's view
 * goes away.
 */
package com.evneren.gugu.module.star.produced;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.data.model.movie.MovieSerial;

/**
 * The produced serial's own tab (titled by produced_info.tab_title): its page shown in a web view.
 */
public class ProducedFragment extends BaseFragment {
    private static final String EXTRA_SERIAL_ID = "EXTRA_SERIAL_ID";
    private static final String EXTRA_SERIAL = "EXTRA_SERIAL";

    private WebView webView;

    public static ProducedFragment newInstance(@NonNull String serialId, @NonNull MovieSerial movieSerial) {
        ProducedFragment fragment = new ProducedFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_SERIAL_ID, serialId);
        args.putSerializable(EXTRA_SERIAL, movieSerial);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_produced, container, false);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = view.findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this web view instead of handing
        // links to another app.
        webView.setWebViewClient(new WebViewClient());
        // Missing arguments, a missing serial, missing produced info or an empty tabUrl all leave
        // the page blank without an error.
        MovieSerial movieSerial = getArguments() == null ? null : (MovieSerial) getArguments().getSerializable(EXTRA_SERIAL);
        if (movieSerial != null && movieSerial.getProducedInfo() != null
                && !TextUtils.isEmpty(movieSerial.getProducedInfo().tabUrl)) {
            webView.loadUrl(movieSerial.getProducedInfo().tabUrl);
        }
    }

    @Override
    public void onDestroyView() {
        // destroy releases the web view's resources before the view hierarchy is torn down;
        // onViewCreated looks up a new web view each time the view is created again.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroyView();
    }
}
