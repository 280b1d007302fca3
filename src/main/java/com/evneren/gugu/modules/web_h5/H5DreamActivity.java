/*
 * Shows Dreampix web pages in a WebView on top of H5PlaysActivity. Static helpers build hash-route
 * URLs on the configured server and start this activity with the URL in the "key_url" extra.
 * onCreateWebView builds the WebView, exposes an H5DreamJSInterface to page script as "Android",
 * loads the URL and calls startPlay() once the first page finishes. Native actions (share success,
 * reply, category change) reach the page as javascript: URLs. A category dropdown built by
 * onSetPopup hangs from the title bar; a pick arrives as H5Event type 4 over EventBus.
 * AndroidBug5497Workaround resizes the content when the soft keyboard covers the window.
 */
package com.evneren.gugu.modules.web_h5;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.OnApplyWindowInsetsListener;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.WindowInsetsCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ContextUtil;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.UITools;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerAdapter;
import com.evneren.lib.recyclerview.decoration.ColorDividerItemDecoration;
import com.evneren.gugu.common.widget.actionsheet.ActionSheet;
import com.evneren.gugu.data.model.config.Config;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.im.contact.report.ReportActivity;
import com.evneren.gugu.modules.im.contact.report.enums.ReportContentType;
import com.evneren.gugu.modules.web_h5.domain.H5DreamTitleVal;
import com.evneren.gugu.modules.web_h5.event.H5Event;
import com.evneren.gugu.modules.web_h5.interfaces.H5DreamJSInterface;
import com.evneren.gugu.modules.web_h5.widget.H5DreamPopupTitleItem;
import com.evneren.lib.core.common.KeyboardUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Dreampix小梦,树洞
 */
public class H5DreamActivity extends H5PlaysActivity {

    /**
     * The URL travels in the "key_url" extra, which onCreateWebView reads both to load the page
     * and to trace it.
     */
    public static void open(Context context, String url){
        Intent intent = new Intent();
        intent.putExtra("key_url", url);
        intent.setClass(context, H5DreamActivity.class);
        IntentUtil.startActivityWithAnim(context, intent);
    }

    //=======================小梦==================================//

    public static void openHumorContent(Context context,String chotId) {
        // Appends the id to the server's hash route without encoding it. For example, id "42"
        // gives <server>#/humorContent/42.
        H5DreamActivity.open(context,Config.getDreampixServer()+"#/humorContent/"+chotId);
    }

    public static void openStoryComment(Context context,String chotId){
        H5DreamActivity.open(context,Config.getDreampixServer()+"#/storyComment/"+chotId);
    }


    /**
     * 树洞
     */
    public static final int TYPE_LETTER = 0;
    /**
     * These type codes become a path segment in the comment and reply routes. For example, TYPE_FM
     * gives .../1/<id>.
     */
    public static final int TYPE_FM = 1;
    public static final int TYPE_SORROW_SOLVER = 2;


    public static void openLetterHotComments(Context context,String chotId) {
        openHotComments(context,TYPE_LETTER,chotId);
    }

    public static void openFMHotComments(Context context,String chotId) {
        openHotComments(context,TYPE_FM,chotId);
    }

    public static void openSorrowSolverHotComments(Context context,String chotId) {
        openHotComments(context,TYPE_SORROW_SOLVER,chotId);
    }

    /**
     * Builds "#/comments/chot/<type>/<id>". For example, openFMHotComments(ctx, "7") opens
     * <server>#/comments/chot/1/7.
     */
    private static void openHotComments(Context context,int type,String chotId){
        H5DreamActivity.open(context,Config.getDreampixServer()+"#/comments/chot/"+type+"/"+chotId);
    }


    public static void openLetterNewComments(Context context,String chotId) {
        openNewComments(context,TYPE_LETTER,chotId);
    }

    public static void openFMNewComments(Context context,String chotId) {
        openNewComments(context,TYPE_FM,chotId);
    }

    public static void openSorrowSolverNewComments(Context context,String chotId) {
        openNewComments(context,TYPE_SORROW_SOLVER,chotId);
    }

    /**
     * Same shape as the hot-comments route but with the "cnew" segment. For example, a letter with
     * id "7" gives #/comments/cnew/0/7.
     */
    private static void openNewComments(Context context,int type,String chotId){
        H5DreamActivity.open(context,Config.getDreampixServer()+"#/comments/cnew/"+type+"/"+chotId);
    }



    public static void sendLetterComment(Context context,String chotId) {
        sendComment(context,TYPE_LETTER,chotId);
    }

    public static void sendFMComment(Context context,String chotId) {
        sendComment(context,TYPE_FM,chotId);
    }

    public static void sendSorrowSolverComment(Context context,String chotId) {
        sendComment(context,TYPE_SORROW_SOLVER,chotId);
    }

    /**
     * Builds "#/reply/<type>/<id>". For example, the sorrow-solver variant with id "9" opens
     * <server>#/reply/2/9.
     */
    private static void sendComment(Context context,int type,String chotId){
        H5DreamActivity.open(context,Config.getDreampixServer()+"#/reply/"+type+"/"+chotId);
    }

    /**
     *=================WEBVIEW页面===============================
     */
    protected boolean first;
    protected H5DreamJSInterface h5DreamJSInterface;
    protected SimpleDraweeView mBgImg;
    /**
     * Holds the first insets received. Once it is non-null, later inset passes do not move the
     * title bar again.
     */
    protected WindowInsetsCompat mLastWindowInsets;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The workaround reads the first child of android.R.id.content, so the content view must
        // already be in place when it is attached.
        AndroidBug5497Workaround.assistActivity(this);
    }

    @Override
    protected void onCreateWebView() {
        // Registered here and unregistered in onDestroy. Keep this pairing intact, because
        // EventBus throws if the same subscriber registers twice.
        EventBus.getDefault().register(this);
        // Arms the one-time startPlay() call made in onPageFinished.
        first = true;
        // Only a completed share is acted on. Errors and cancellations are ignored.
        mPlatformActionListener = new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                onShareComplete(platform);
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {

            }

            @Override
            public void onCancel(Platform platform, int i) {

            }
        };

        // The status bar is overlaid, so the title bar is pushed down by the top inset in the
        // listener below.
        UITools.appOverlayStatusBar(this,true,false);
        wtbTitle.setBackgroundColor(ContextCompat.getColor(this,R.color.trans));
        wtbTitle.setTheme(false);
        wtbTitle.setVisibility(View.GONE);
        wtbTitle.hide();
        // Only the first insets are applied. Returning consumed insets stops them from being
        // dispatched further down the title bar's view tree.
        ViewCompat.setOnApplyWindowInsetsListener(getTitleBar(), new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                if (mLastWindowInsets == null) {
                    mLastWindowInsets = insets;
                    fitCurrentUI(mLastWindowInsets.getSystemWindowInsetTop());
                }
                return insets.consumeSystemWindowInsets();
            }
        });
        mBgImg = (SimpleDraweeView) findViewById(R.id.bg);
        mBgImg.setVisibility(View.VISIBLE);


        h5DreamJSInterface = new H5DreamJSInterface(this);
        // The WebView is created from the application context and added in code, filling the
        // layout below the title bar.
        webView = new WebView(getApplicationContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW, wtbTitle.getId());
        webView.setLayoutParams(params);
        mLayout.addView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // This setting only exists from API 16 on, hence the version check.
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        webView.setBackgroundColor(ContextCompat.getColor(this, R.color.color_212641));
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Page script reaches h5DreamJSInterface as window.Android. From API 17 on, only methods
        // annotated with @JavascriptInterface are callable.
        webView.addJavascriptInterface(h5DreamJSInterface, "Android");
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                CreateUtils.trace(this,"page start:" + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The loading dialog is dismissed on every finished page, not only the first.
                dismissLoadingDialog();
                // startPlay() runs once per onCreateWebView, on the first finished load. Later
                // navigations inside the WebView do not repeat it.
                if (first) {
                    CreateUtils.trace(this,"startPlay");
                    webView.loadUrl("javascript:startPlay()");
                    first = false;
                }
            }

            @Override
            @TargetApi(23)
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                CreateUtils.trace(H5DreamActivity.this,"error code = " + error.getDescription());
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }
        });
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
        webView.loadUrl(getIntent().getStringExtra("key_url"));
        CreateUtils.trace(H5DreamActivity.this, getIntent().getStringExtra("key_url"));

        // A title tap does nothing unless onSetPopup has built a popup and setTitle has not
        // cleared it since.
        wtbTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPopupWindow != null) {
                    // The x offset is half the screen width minus half the 125dp popup width. For
                    // example, on a 1080px screen at density 3: 540 - 375/2 = 540 - 187 = 353px.
                    // The y offset of -20dp pulls the popup up over the title bar.
                    mPopupWindow.showAsDropDown(H5DreamActivity.this.wtbTitle,
                            ScreenUtil.getWidthPixels() / 2 - ScreenUtil.dpToPx(125) / 2, ScreenUtil.dpToPx(-20));
                    // While the popup is open, the arrow switches to icon_shouqi. The popup's
                    // dismiss listener restores icon_zhankai.
                    Drawable d = ContextCompat.getDrawable(H5DreamActivity.this, R.drawable.icon_shouqi);
                    d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
                    H5DreamActivity.this.wtbTitle.getTvTitle().setCompoundDrawablePadding(ScreenUtil.dpToPx(6));
                    H5DreamActivity.this.wtbTitle.getTvTitle().setCompoundDrawables(null, null, d, null);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the superclass tears down, so no H5Event is delivered to an activity
        // being destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onShareComplete(Platform platform) {
        UmengTrackUtils.clickDreamShare(platform);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CreateUtils.trace(this,"javascript:shareSuccess()");
                if (webView!=null)
                    webView.loadUrl("javascript:shareSuccess()");
            }
        });
    }

    /**
     * Sets the title bar's top margin to the status bar inset. For example, a 72px inset gives
     * topMargin 72.
     */
    protected void fitCurrentUI(int insetTop) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) wtbTitle.getLayoutParams();
        lp.topMargin = insetTop;
        wtbTitle.setLayoutParams(lp);
    }

    @Subscribe
    @Override
    public void onResult(H5Event event) {
        // 4: a category was picked in the title popup
        if (event.type == 4) {
            H5DreamTitleVal h5DreamTitleVal = (H5DreamTitleVal) event.data;
            if (webView!=null) {
                webView.loadUrl("javascript:chagenCatrgorylist(" + h5DreamTitleVal.id + ")");
                mPopupWindow.dismiss();
            }
        }
    }

    private BaseRecyclerAdapter mPopupAdapter;
    /**
     * A null value means the title has no dropdown, so title taps are ignored.
     */
    private PopupWindow mPopupWindow;

    @Override
    public void setTitle(String title) {
        super.setTitle(title);
        ContextUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                wtbTitle.getTvTitle().setCompoundDrawables(null, null, null, null);
                mPopupWindow = null;
            }
        });
    }

    /**
     * Shows the title with the expand arrow. The dropdown itself only exists once onSetPopup has
     * run.
     */
    public void setTitlePopup(final String title) {
        ContextUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                H5DreamActivity.this.wtbTitle.setTitleVisibility(View.VISIBLE);
                H5DreamActivity.this.wtbTitle.setTitle(title);
                Drawable d = ContextCompat.getDrawable(H5DreamActivity.this, R.drawable.icon_zhankai);
                d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
                H5DreamActivity.this.wtbTitle.getTvTitle().setCompoundDrawablePadding(ScreenUtil.dpToPx(6));
                H5DreamActivity.this.wtbTitle.getTvTitle().setCompoundDrawables(null, null, d, null);
            }
        });
    }

    /**
     * Splits a comma-separated list, so a title cannot itself contain a comma. Ids are the
     * positions: "a,b,c" gives ids 0, 1, 2. An empty string gives one entry with an empty title.
     * Each call replaces any earlier popup.
     */
    public void onSetPopup(String titles) {
        mPopupAdapter = new BaseRecyclerAdapter();
        mPopupAdapter.addRegister(new H5DreamPopupTitleItem());
        View view = LayoutInflater.from(H5DreamActivity.this).inflate(R.layout.h5_dream_title_popup, null);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(mPopupAdapter);
        String[] arr = titles.split(",");
        List<H5DreamTitleVal> list = new ArrayList<>();

        for (int i = 0; i < arr.length; i++) {
            H5DreamTitleVal h5DreamTitleVal = new H5DreamTitleVal();
            h5DreamTitleVal.id = i;
            h5DreamTitleVal.title = arr[i];
            list.add(h5DreamTitleVal);
        }
        mPopupAdapter.clearData();
        mPopupAdapter.addDataList(list);
        recyclerView.addItemDecoration(new ColorDividerItemDecoration(1, ScreenUtil.dpToPx(0.5f), R.color.color_455968) {
            @Override
            public boolean isDrawDivider(RecyclerView parent, View child) {
                int index = parent.getChildAdapterPosition(child);
                return index + 1 != mPopupAdapter.getData().size();
            }
        });
        mPopupAdapter.notifyDataSetChanged();
        // The 125dp width must match the value used to centre the popup in the title click
        // handler.
        mPopupWindow = new PopupWindow(view, ScreenUtil.dpToPx(125), ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable together with outside-touchable lets a tap outside the popup
        // dismiss it.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Drawable d = ContextCompat.getDrawable(H5DreamActivity.this, R.drawable.icon_zhankai);
                d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
                H5DreamActivity.this.wtbTitle.getTvTitle().setCompoundDrawablePadding(ScreenUtil.dpToPx(6));
                H5DreamActivity.this.wtbTitle.getTvTitle().setCompoundDrawables(null, null, d, null);
            }
        });
    }

    /**
     * Hides the keyboard, then offers two actions: index 0 replies through the page and index 1
     * opens the report screen for this id and type.
     */
    public void showOperationDialog(final String id,final String name,final ReportContentType type) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.hide(H5DreamActivity.this);
                new ActionSheet.Builder(H5DreamActivity.this).setAction("回复", "举报").setCancelText("取消").setActionListener(new ActionSheet.ActionListener() {
                    @Override
                    public void onActionClick(ActionSheet actionSheet, int witch) {
                        actionSheet.hide();
                        if (witch == 0) {
                            CreateUtils.trace(this,"javascript:reply()");
                            if (webView!=null)
                                webView.loadUrl("javascript:reply('" + escapeJsString(id) + "," + escapeJsString(name) + "')");
                        } else if (witch == 1){
                            ReportActivity.openReportContent(H5DreamActivity.this,id,type);
                        }
                    }

                    @Override
                    public void onCancel(ActionSheet actionSheet) {
                    }
                }).show();
            }
        });
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal
    public static String escapeJsString(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so the backslashes added by the later replacements are not
        // doubled again. For example, it's becomes it\'s, and a\b becomes a\\b.
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Keeps the activity's content view sized to the area the soft keyboard leaves visible. The
     * instance stays alive only through the layout listener it registers.
     */
    public static class AndroidBug5497Workaround {

        private View mChildOfContent;
        private int usableHeightPrevious;
        private FrameLayout.LayoutParams frameLayoutParams;
        private FrameLayout content;
        public static void assistActivity(Activity activity) {
            new AndroidBug5497Workaround(activity);
        }

        private AndroidBug5497Workaround(Activity activity) {
            content = (FrameLayout) activity.findViewById(android.R.id.content);
            mChildOfContent = content.getChildAt(0);
            mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        public void onGlobalLayout() {
                            possiblyResizeChildOfContent();
                        }
                    });
            // These are the child's FrameLayout params, changed in place and applied by
            // requestLayout.
            frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
        }

        /**
         * Acts only when the usable height changes. A hidden part larger than a quarter of the
         * content height counts as a keyboard. For example, with content 1920 and usable 1100, the
         * difference of 820 exceeds 480, so the height becomes 1100. A difference of 100 keeps the
         * height at 1920.
         */
        private void possiblyResizeChildOfContent() {
            int usableHeightNow = computeUsableHeight();
            if (usableHeightNow != usableHeightPrevious) {
                int usableHeightSansKeyboard = content.getHeight();
                int heightDifference = usableHeightSansKeyboard - usableHeightNow;
                if (heightDifference > (usableHeightSansKeyboard / 4)) {
                    // This equals usableHeightNow, written as the content height minus the covered
                    // part.
                    frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
                } else {
                    frameLayoutParams.height = usableHeightSansKeyboard;
                }
                mChildOfContent.requestLayout();
                // requestLayout fires another global layout pass. Storing the new height makes
                // that pass see no change and stop.
                usableHeightPrevious = usableHeightNow;
            }
        }

        /**
         * Visible frame height plus the status bar height. For example, a frame from 72 to 1000
         * with a 72px status bar gives 1000.
         */
        private int computeUsableHeight() {
            Rect r = new Rect();
            mChildOfContent.getWindowVisibleDisplayFrame(r);
            return (r.bottom - r.top) + ScreenUtil.getStateBarHeight(Resources.getSystem());
        }
    }
}
