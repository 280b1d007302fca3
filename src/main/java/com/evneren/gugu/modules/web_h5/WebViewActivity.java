/*
 * Hosts a web page in a WebView below a title bar, opened through open() with a title, URL and
 * scroll flag passed as intent extras. onCreate builds the WebView in code, wires the back and
 * close buttons, requests the URL under a loading dialog that the page-finished callback
 * dismisses, and sends non-http links to the system. Page scripts can call a download bridge named
 * Game, which checks the network, asks for confirmation on mobile data, then hands the APK to the
 * system DownloadManager. When scrolling is enabled, scroll and touch events slide the title bar
 * in and out and shift the WebView's top margin to match; onDestroy detaches and destroys the
 * WebView.
 */
package com.evneren.gugu.modules.web_h5;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.dialog.CommandDialog;
import com.evneren.gugu.common.utils.ContextUtil;
import com.evneren.gugu.common.utils.NetworkUtils;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.ToastUtil;
import com.evneren.gugu.common.widget.ObservableWebView;
import com.evneren.gugu.common.widget.titlebar.BackCloseTitleBar;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.lang.ref.SoftReference;

/**
 * 通用h5页面承载
 *
 */
public class WebViewActivity extends BaseActivity {

    /**
     * Created in onCreate with the application context rather than the activity, and set to null
     * in onDestroy after it is destroyed.
     */
    private ObservableWebView webView;
    private BackCloseTitleBar  titleBarView;

    /**
     * Opens the page with scroll-driven hiding of the title bar turned on.
     */
    public static void open(Context context, String title, String url){
        open(context, title, url, true);
    }

    /**
     * The extra keys written here are the ones onCreate reads back; canScroll false keeps the
     * title bar fixed.
     */
    public static void open(Context context, String title, String url, boolean canScroll){
        Intent intent = new Intent();
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("can_scroll", canScroll);
        intent.setClass(context, WebViewActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        // The WebView is added to the layout in code; the 44 dp top margin places it below the
        // title bar.
        webView = new ObservableWebView(getApplicationContext());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.topMargin = ScreenUtil.dpToPx(44);
        webView.setLayoutParams(lp);
        ((RelativeLayout)findViewById(R.id.layout)).addView(webView);

        titleBarView = (BackCloseTitleBar) findViewById(R.id.title_bar);
        titleBarView.setTitle(getIntent().getStringExtra("title"));
        titleBarView.setOnBackClickListener(new BackTitleBar.OnBackClickListener() {
            @Override
            public void onClick(View view) {
                // Back goes through onBackPressed so page history is stepped back first, while
                // close finishes the activity at once.
                onBackPressed();
            }
        });

        titleBarView.setOnCloseClickListener(new BackCloseTitleBar.OnCloseClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Loading is requested before the WebViewClient, settings and JavaScript bridge below are
        // attached.
        webView.loadUrl(getIntent().getStringExtra("url"));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            // Stops scripts in file URLs from reaching other origins; the setter exists only from
            // API 16.
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }

        // Shown before loading; onPageFinished dismisses it, and onDestroy dismisses it again in
        // case the page never finished.
        showLoadingDialog("", true);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dismissLoadingDialog();
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only the error description is traced; this callback fires for any failing
                // resource of the page, not just the main document.
                CreateUtils.trace(WebViewActivity.this, "error code = " + error.getDescription());
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A null URL is left to the WebView's default handling.
                if (url == null) return false;
                try {
                    // 非http链接交给系统处理
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    return true;
                }
                // http and https links load in this same WebView, and returning true keeps them
                // from leaving it.
                view.loadUrl(url);
                return true;
            }
        });



        WebSettings webSettings = webView.getSettings();
        if (webSettings != null) {
            // JavaScript must be on for pages to reach the Game bridge added below; DOM storage
            // and database support let pages keep local data.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setAllowContentAccess(true);
            webSettings.setDatabaseEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setSaveFormData(false);
            webSettings.setAppCacheEnabled(true);
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            // With the wide viewport on and overview mode off, the page uses its own viewport
            // width but is not zoomed out to fit the screen.
            webSettings.setLoadWithOverviewMode(false);
            webSettings.setUseWideViewPort(true);
            webSettings.setBuiltInZoomControls(true);   // 设置内置的缩放控件
            webSettings.setSavePassword(true);          // 设置在WebView内是否保存密码
            webSettings.setSupportMultipleWindows(true);

            WebChromeClient webChromeClient = new WebChromeClient();
            webView.setWebChromeClient(webChromeClient);

        }
        // Exposes DownloadInterface to page scripts under the name Game, so a page calls
        // Game.download(name, url).
        webView.addJavascriptInterface(new DownloadInterface(this), "Game");

        // The extra defaults to false here, while the three-argument open passes true.
        if (getIntent().getBooleanExtra("can_scroll", false)) {
            webView.setObservableWebViewCallBack(new ObservableWebView.IObservableWebView() {
                @Override
                public void onScrollToBottom() {

                }

                @Override
                public void onScrollToTop() {

                }

                @Override
                public void onScrollStop(boolean atTop) {
                    // Stopping at the top shows the bar; stopping anywhere else hides it.
                    if (atTop) {
                        showTitleViewAndBottomBarView(true, false);
                    } else {
                        hideTitleViewAndBottomBarView(false, false);
                    }
                }

                @Override
                public void onTouch() {
                    // A touch toggles the bar: shown if gone, hidden if visible.
                    if (titleBarView.getVisibility() == View.GONE) {
                        showTitleViewAndBottomBarView(true, false);
                    }else {
                        hideTitleViewAndBottomBarView(false, false);
                    }
                }
            });
        }else{
            // With no callback the scroll events are not handled here and the title bar stays
            // visible.
            webView.setObservableWebViewCallBack(null);
        }
    }

    @Override
    public void onBackPressed() {
        // Steps back through the page history before leaving the activity.
        if(webView.canGoBack()){
            webView.goBack();
        }else{
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // resumeTimers and pauseTimers act on every WebView in the process, pausing JavaScript
        // timers while this activity is in the background.
        webView.resumeTimers();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.pauseTimers();
    }

    @Override
    protected void onDestroy() {
        dismissLoadingDialog();
        if (webView != null) {
            // Detached from its parent before destroy so the layout no longer holds the destroyed
            // view.
            webView.removeAllViews();
            ((ViewGroup)webView.getParent()).removeView(webView);
            // 清除webview的tag
            webView.setTag(null);
            //清除历史
            webView.clearHistory();
            //销毁WebView
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    /**
     * 修改webview尺寸
     * @param showTitle 是否是显示标题模式
     * @param hasAnimation 是否有动画过程
     */
    private void changeWebView(boolean showTitle, boolean hasAnimation) {
        int barHeight = ScreenUtil.dpToPx(46);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) webView.getLayoutParams();
        // With showTitle true the top margin becomes 46 dp in pixels; with false it becomes 0 and
        // the page fills the space the bar left.
        lp.setMargins(0, showTitle ? barHeight : 0, 0, 0);
    }

    /**
     * 显示标题栏和底部栏（移动到显示区域）
     * @param hasAnimation 是否有动画过程
     */
    private void showTitleViewAndBottomBarView(boolean currentViewIsTitleView, boolean hasAnimation) {
        // Acts only while the bar is gone, so repeated stop events at the top start no second
        // animation; the bar slides down from 46 dp above over 300 ms.
        if (titleBarView.getVisibility() == View.GONE) {
            changeWebView(currentViewIsTitleView, hasAnimation);
            Animation animation = new TranslateAnimation(0, 0, -ScreenUtil.dpToPx(46), 0);
            animation.setDuration(300);
            titleBarView.startAnimation(animation);
            animation = new AlphaAnimation(0,1);
            animation.setDuration(300);
            titleBarView.setVisibility(View.VISIBLE);

        }
    }

    /**
     * 隐藏（移动到隐藏区域）标题栏和底部栏
     * @param hasAnimation 是否有动画过程
     */
    private void hideTitleViewAndBottomBarView(boolean currentViewIsTitleView, boolean hasAnimation) {
        // Mirrors the show path: acts only while the bar is visible, slides it up 46 dp over 500
        // ms and marks it gone.
        if (titleBarView.getVisibility() == View.VISIBLE) {
            // Callers pass false here, so the WebView's top margin drops to 0 as the bar leaves.
            changeWebView(currentViewIsTitleView, hasAnimation);
            Animation animation = new TranslateAnimation(0, 0, 0, -ScreenUtil.dpToPx(46));
            animation.setDuration(500);
            titleBarView.startAnimation(animation);
            titleBarView.setVisibility(View.GONE);

        }
    }

    /**
     * Bridge object handed to page JavaScript; it holds the activity context through a
     * SoftReference, and each method does nothing once that reference has been cleared.
     */
    public static class DownloadInterface {
        private final SoftReference<Context> contextRef;

        public DownloadInterface(Context context) {
            this.contextRef = new SoftReference<>(context);
        }

        /**
         * Page scripts call this on a WebView background thread, not the main thread, so the
         * confirm dialog below is posted through runOnMainThread.
         */
        @JavascriptInterface
        public void download(final String gameName, final String gameUrl) {
            // Empty or non-http URLs are reported to Bugly as caught exceptions and dropped with
            // no message to the user; the prefix test accepts both http and https.
            if (TextUtils.isEmpty(gameUrl)) {
                CrashReport.postCatchedException(new IllegalArgumentException("The given game download url is none."));
                return;
            }
            if (!gameUrl.startsWith("http")) {
                CrashReport.postCatchedException(new IllegalArgumentException(String.format("The given game download url[%s] is Illegal.", gameUrl)));
                return;
            }

            Context context = contextRef.get();
            if (context != null) {
                NetworkUtils networkUtils = new NetworkUtils(context);
                // No network shows a toast, mobile data asks for confirmation first, and Wi-Fi
                // downloads straight away.
                if (!networkUtils.hasNetworkConnected()) {
                    ToastUtil.makeToast("无网络连接");
                } else if (!networkUtils.isWIFI()) {
                    ContextUtil.runOnMainThread(() -> new CommandDialog.Builder(context)
                            .setMessage("当前为移动网络，确定要下载？")
                            .setPositiveButton("确定", (dialog, which) -> {
                                dialog.dismiss();
                                // The download starts only after the user confirms; cancel just
                                // closes the dialog.
                                internalDownload(gameName, gameUrl);
                            })
                            .setNegativeButton("取消", ((dialog, which) -> {
                                dialog.dismiss();
                            })).show());
                } else {
                    internalDownload(gameName, gameUrl);
                }
            }

        }

        /**
         * Queues the URL with the system DownloadManager; a null or empty name falls back to a
         * generic title.
         */
        private void internalDownload(@Nullable String gameName, @NonNull String gameUrl) {
            Context context = contextRef.get();
            if (context != null) {
                final DownloadManager module = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Request down = new DownloadManager.Request(Uri.parse(gameUrl));
                // The file name carries the current time in milliseconds, giving each download in
                // the public download directory a distinct game-<millis>.apk name.
                down.setDestinationUri(Uri.fromFile(new File(FileUtil.getPublicDownloadDir(), "game-" + System.currentTimeMillis() + ".apk")));
                down.setTitle(String.format("正在下载“%s”", TextUtils.isEmpty(gameName) ? "游戏下载" : gameName));
                // The system notification stays visible while the download runs.
                down.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                // The id returned by enqueue is saved together with the enqueue time as one
                // string, so id 57 queued at 1234 ms is stored as 57#1234.
                Settings.setDownloadId(module.enqueue(down) + "#" + System.currentTimeMillis());
            }
        }

    }
}
