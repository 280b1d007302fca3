/*
 * Hosts a WebView page inside a native screen and lets the page drive that screen through the
 * GuguWebUIProxy methods, which GuguJsSDK is given this activity to call. Callers start it through
 * the static open variants, whose intent extras onCreate, onBackPressed, close and getPageName
 * read back later. Native-to-page calls go through callJsFunction as "javascript:" URLs, for tab
 * selection, resume, pause and title-bar button clicks. Most proxy methods may be called off the
 * main thread, so each hops onto the main thread before touching views. An optional bottom control
 * bar, shown only in invite or review mode, lets the user step between works and reloads the page
 * for each one.
 */
package com.evneren.gugu.modules.web_h5;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.model.config.Config;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.channel.controllers.ChannelInviteReviewWorksController;
import com.evneren.gugu.modules.channel.domain.ChannelWorksInviteStatus;
import com.evneren.gugu.modules.channel.domain.ChannelWorksReviewStatus;
import com.evneren.gugu.modules.channel.view.ChannelInviteReviewWorksBarView;
import com.evneren.gugu.modules.home.activity.HomeActivity;
import com.evneren.gugu.modules.web_h5.interfaces.GuguJsSDK;
import com.evneren.gugu.modules.web_h5.widget.SubscribeButton;
import com.evneren.gugu.modules.web_h5.widget.WebTitleBar;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.app.widget.StatusBarUtil;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

/**
 * Activity that owns the WebView and the native title bar, subscribe button and channel bar placed
 * over it, and that answers the page's UI requests through the proxy interface.
 */
public class GuguWebActivity extends BaseActivity implements GuguWebUIProxy {
    /**
     * Root RelativeLayout; the WebView, subscribe button and channel bar are added to it in that
     * order, so later children draw above earlier ones.
     */
    protected RelativeLayout mLayout;
    protected WebTitleBar wtbTitle;
    /**
     * Created in onCreate and kept hidden until showSubscribeBtn reveals it.
     */
    private SubscribeButton mSubscribeButton;
    /**
     * Created in onCreateWebView and set to null in onDestroy, which is why later callbacks check
     * it for null.
     */
    protected WebView webView;

    @Override
    public WebView getWebView() {
        return webView;
    }

    /**
     * Bridge between page and activity; onCreateWebView calls its init, and onCreate,
     * onActivityResult and onDestroy also forward to it.
     */
    protected GuguJsSDK guguJsSDK;

    /**
     * Both channel fields stay null unless onCreate finds a channel id, a serial id and a type of
     * 2 or 3; every method using them checks for null.
     */
    private ChannelInviteReviewWorksController channelInviteReviewWorksController;
    private ChannelInviteReviewWorksBarView channelInviteReviewWorksBarView;

    public static final String KEY_URL = "key_url";
    public static final String KEY_BG_COLOR = "key_bg_color";
    public static final String KEY_USE_NATIVE_TITLE_BAR = "key_user_native_title_bar";
    public static final String KEY_TITLE = "key_title";

    /**
     * Each open variant puts the URL under KEY_URL plus its own extras; a flag that is left out
     * reads as false or null later, so the plain variant gives a page with no native title bar, no
     * go-home step and no page name.
     */
    public static void open(ContextProxy contextProxy, String url) {
        Intent intent = new Intent(contextProxy.getContext(), GuguWebActivity.class);
        intent.putExtra(KEY_URL, url);
        contextProxy.startActivity(intent);
    }

    /**
     * bgColor is read back in onCreate; passing 0 leaves the WebView's own background in place.
     */
    public static void open(ContextProxy contextProxy, String url, @ColorInt int bgColor, String pageName) {
        Intent intent = new Intent(contextProxy.getContext(), GuguWebActivity.class);
        intent.putExtra(KEY_URL, url);
        intent.putExtra(KEY_BG_COLOR, bgColor);
        intent.putExtra("extra_page_name", pageName);
        contextProxy.startActivity(intent);
    }

    /**
     * With isGoHome true, leaving the page through back or close starts HomeActivity first.
     */
    public static void open(ContextProxy contextProxy, String url, boolean isGoHome) {
        Intent intent = new Intent(contextProxy.getContext(), GuguWebActivity.class);
        intent.putExtra(KEY_URL, url);
        intent.putExtra("extra_is_go_home", isGoHome);
        contextProxy.startActivity(intent);
    }

    public static void open(ContextProxy contextProxy, String url, String img_list) {
        Intent intent = new Intent(contextProxy.getContext(), GuguWebActivity.class);
        intent.putExtra(KEY_URL, url);
        intent.putExtra("img_list", img_list);
        contextProxy.startActivity(intent);
    }

    /**
     * Only when userNativeTitleBar is true does onCreate keep the title bar and show the given
     * title; otherwise the bar is hidden until the page asks for it.
     */
    public static void open(ContextProxy contextProxy, String url, boolean userNativeTitleBar, String title) {
        Intent intent = new Intent(contextProxy.getContext(), GuguWebActivity.class);
        intent.putExtra(KEY_URL, url);
        intent.putExtra(KEY_USE_NATIVE_TITLE_BAR, userNativeTitleBar);
        intent.putExtra(KEY_TITLE, title);
        contextProxy.startActivity(intent);
    }

    /**
     * The result code returned to the caller is whatever the page sets through setActivityResult,
     * or RESULT_OK from openWeChat.
     */
    public static void openForResult(ContextProxy contextProxy, int requestCode, String url) {
        Intent intent = new Intent(contextProxy.getContext(), GuguWebActivity.class);
        intent.putExtra(KEY_URL, url);
        contextProxy.startActivityForResult(intent, requestCode);
    }

    public static void openForResult(ContextProxy contextProxy, int requestCode, String url, String pageName) {
        Intent intent = new Intent(contextProxy.getContext(), GuguWebActivity.class);
        intent.putExtra(KEY_URL, url);
        intent.putExtra("extra_page_name", pageName);
        contextProxy.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_RESIZE works together with AndroidBug5497Workaround below, so content shrinks
        // when the soft keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        StatusBarUtil.appOverlayStatusBar(this, true, true);
        showLoadingDialog("", true);
        setContentView(R.layout.activity_gugu_webview);
        mLayout = findViewById(R.id.layout);
        wtbTitle = findViewById(R.id.titleBar);
        // Must be created before onCreateWebView, which passes the new WebView to guguJsSDK.init.
        guguJsSDK = new GuguJsSDK(this);
        wtbTitle.setTabLayoutMode(TabLayout.MODE_FIXED);
        // Tab clicks reach the page as goList('<index>'); for example, selecting the second tab
        // calls goList('1'). The visibility check keeps the page from being called while the tab
        // strip is hidden.
        wtbTitle.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (wtbTitle.getTabLayoutVisibility() == View.VISIBLE) {
                    callJsFunction("goList('" + tab.getPosition() + "')");
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        wtbTitle.setCloseBtnVisibility(View.VISIBLE);
        // Pads the title bar by the status-bar height because the status bar is drawn over the
        // content.
        wtbTitle.applyWindowInset(getStatusBarHeight());
        // Without the native-bar flag the bar is both set GONE and hidden; showTitleBar can bring
        // it back later.
        if (getIntent().getBooleanExtra(KEY_USE_NATIVE_TITLE_BAR, false)) {
            wtbTitle.setTitle(getIntent().getStringExtra(KEY_TITLE));
        } else {
            wtbTitle.setVisibility(View.GONE);
            wtbTitle.hide();
        }
        // Runs after wtbTitle is found, because the WebView is laid out BELOW the title bar's id.
        onCreateWebView();

        // The default is white; only a nonzero color is applied, so an explicit 0 keeps the
        // WebView default.
        int bgColor = getIntent().getIntExtra(KEY_BG_COLOR, ResourcesUtils.getColor(R.color.white));
        if (bgColor != 0) {
            webView.setBackgroundColor(bgColor);
        }

        // Full-width button 15dp from each side and 65dp above the bottom, hidden until the page
        // calls showSubscribeBtn.
        mSubscribeButton = new SubscribeButton(this);
        RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        btnParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        btnParams.leftMargin = DisplayUtils.dp2px(15);
        btnParams.rightMargin = DisplayUtils.dp2px(15);
        btnParams.bottomMargin = DisplayUtils.dp2px(65);
        mSubscribeButton.setVisibility(View.GONE);
        mLayout.addView(mSubscribeButton, btnParams);

        int extraType = getIntent().getIntExtra("extra_type", 0);
        String channelId = getIntent().getStringExtra("extra_channel_id");
        String serialsId = getIntent().getStringExtra("extra_serial_id");
        // the channel control bar is only shown for invite (2) and review (3) modes
        if (!TextUtils.isEmpty(channelId) && !TextUtils.isEmpty(serialsId) && (extraType == 2 || extraType == 3)) {
            // A 50dp bar pinned to the bottom of the root layout; it stays GONE until
            // getCurrentChannelMode makes it visible.
            View viewChannelWorksControlBar = LayoutInflater.from(this).inflate(R.layout.v_channel_works_control_bar, mLayout, false);
            RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dp2px(50));
            relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            viewChannelWorksControlBar.setLayoutParams(relativeLayoutParams);
            mLayout.addView(viewChannelWorksControlBar);
            channelInviteReviewWorksBarView = new ChannelInviteReviewWorksBarView(viewChannelWorksControlBar);
            channelInviteReviewWorksController = new ChannelInviteReviewWorksController(this);
            // The controller reports status changes through the listener, and the bar view shows
            // them; the null checks cover updates that arrive before the bar field is set.
            channelInviteReviewWorksController.setChannelId(channelId)
                    .setMode(extraType)
                    .setSerialsId(serialsId)
                    .setResetInviteList(true)
                    .setWorksType(2)
                    .setOnWorksStatusListener(new ChannelInviteReviewWorksController.OnWorksStatusListener() {
                        @Override
                        public void onWorksInviteStatus(ChannelWorksInviteStatus status) {
                            if (channelInviteReviewWorksBarView != null) {
                                channelInviteReviewWorksBarView.setInviteStatus(status);
                            }
                        }

                        @Override
                        public void onWorksReviewStatus(ChannelWorksReviewStatus status) {
                            if (channelInviteReviewWorksBarView != null) {
                                channelInviteReviewWorksBarView.setReviewStatus(status);
                            }
                        }
                    });
            channelInviteReviewWorksBarView.setController(channelInviteReviewWorksController);
            channelInviteReviewWorksBarView.setOnSkipListener(new ChannelInviteReviewWorksBarView.OnSkipListener() {
                @Override
                public void onPreviousWorks(@NonNull ChannelInviteReviewWorksController controller, @NonNull String previousWorksId) {
                    super.onPreviousWorks(controller, previousWorksId);
                    if (webView != null) {
                        webView.loadUrl(getDramaSerialsReadUrl(previousWorksId));
                        webView.clearHistory();
                    }
                }

                @Override
                public void onNextWorks(@NonNull ChannelInviteReviewWorksController controller, @NonNull String nextWorksId) {
                    super.onNextWorks(controller, nextWorksId);
                    if (webView != null) {
                        webView.loadUrl(getDramaSerialsReadUrl(nextWorksId));
                        webView.clearHistory();
                    }
                }
            });
            channelInviteReviewWorksBarView.setVisibility(View.GONE);
        }

        // Must run after setContentView, because the workaround reads the first child of the
        // content frame.
        AndroidBug5497Workaround.assistActivity(this);
        guguJsSDK.onSubscribe();

        // The page is loaded last, once the title bar, bridge and overlays are all set up.
        webView.loadUrl(getIntent().getStringExtra(KEY_URL));
    }

    /**
     * Builds the WebView, places it under the title bar, listens for scroll gestures and hands it
     * to the JS bridge.
     */
    @SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled", "ClickableViewAccessibility"})
    protected void onCreateWebView() {
        // Built with the application context instead of the activity.
        webView = new WebView(getApplicationContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW, wtbTitle.getId());
        webView.setLayoutParams(params);
        mLayout.addView(webView);
        // The listener feeds a GestureDetector but returns false, so the WebView still gets every
        // touch for its own scrolling and clicks.
        webView.setOnTouchListener(new View.OnTouchListener() {
            final GestureDetector gestureDetector = new GestureDetector(GuguWebActivity.this, new GestureDetector.OnGestureListener() {
                @Override
                public boolean onDown(MotionEvent motionEvent) {
                    return false;
                }

                @Override
                public void onShowPress(MotionEvent motionEvent) {

                }

                @Override
                public boolean onSingleTapUp(MotionEvent motionEvent) {
                    return false;
                }

                // distanceY is the previous Y minus the current Y, so a value below -10 means the
                // finger moved down by more than 10 pixels since the last scroll event; that shows
                // the title bar only while the page has turned on auto-show.
                @Override
                public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float distanceX, float distanceY) {
                    if (isAutoShowTitleBar) {
                        if (distanceY < -10) {
                            showTitleBar();
                        }
                    }
                    return false;
                }

                @Override
                public void onLongPress(MotionEvent motionEvent) {

                }

                @Override
                public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
                    return false;
                }
            });

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return false;
            }
        });
        guguJsSDK.init(webView);
    }

    /**
     * Builds a route under the drama server's URL fragment; for example, id "42" gives
     * Config.getDramaServer() + "#/serialPage/42".
     */
    private static String getDramaSerialsReadUrl(String serialsId) {
        return Config.getDramaServer() + "#/serialPage/" + serialsId;
    }

    /**
     * Posted to the main thread; goes back in the WebView's history while it can, otherwise
     * optionally opens HomeActivity and always finishes.
     */
    @Override
    public void onBackPressed() {
        Observable.just(1).observeOn(AndroidSchedulers.mainThread()).subscribe(integer -> {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                if (getIntent().getBooleanExtra("extra_is_go_home", false)) {
                    IntentUtil.startActivity(GuguWebActivity.this, HomeActivity.class);
                }
                finish();
            }
        });
    }

    /**
     * Resumes the WebView and its timers, then tells the page through activeWebPage() that it is
     * visible again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
        webView.resumeTimers();
        callJsFunction("activeWebPage()");
    }

    /**
     * Tells the page through hiddenWebPage() that it is going away, then pauses the WebView.
     * pauseTimers applies to all WebViews in the process, which is why onResume resumes them.
     */
    @Override
    protected void onPause() {
        super.onPause();
        callJsFunction("hiddenWebPage()");
        webView.onPause();
        webView.pauseTimers();
    }

    /**
     * Detaches the WebView from its parent before destroy, then sets the field to null so queued
     * main-thread callbacks skip it.
     */
    @Override
    protected void onDestroy() {
        dismissLoadingDialog();
        if (webView != null) {
            webView.removeAllViews();
            ViewGroup parent = ((ViewGroup) webView.getParent());
            parent.removeView(webView);
            webView.setTag(null);
            webView.clearHistory();
            webView.destroy();
            webView = null;
        }
        if (guguJsSDK != null) {
            guguJsSDK.onUnsubscribe();
        }
        super.onDestroy();
    }

    /**
     * Runs a JavaScript expression in the page by loading it as a "javascript:" URL on the main
     * thread. bindToLifecycle drops calls once the activity is torn down, and the null check
     * covers calls made after onDestroy.
     */
    @Override
    public void callJsFunction(String function) {
        Observable.just(function).observeOn(AndroidSchedulers.mainThread()).compose(bindToLifecycle())
                .subscribe(s -> {
                if (webView != null) {
                    webView.loadUrl("javascript:" + s);
                }
            });
    }

    /**
     * Returns true only when the permission is already granted. Otherwise it starts the system
     * request, with request code 1005, and returns false; the user's answer does not come back
     * through this return value.
     */
    @Override
    public boolean requestPermission(String permission) {
        boolean success = false;
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, 1005);
        } else {
            success = true;
        }
        return success;
    }

    @Override
    public void setStatusBarTheme(boolean isLightTheme) {
        StatusBarUtil.setLightThemeStatusBar(this, isLightTheme);
    }

    @Override
    public boolean isLightStatusBarTheme() {
        return StatusBarUtil.isLightThemeStatusBar(this);
    }

    /**
     * Converts the dp height to int, rounding to nearest by adding 0.5 before truncating; for
     * example, 24.6 becomes 25. Before Lollipop it returns 0.
     */
    @Override
    public int getStatusBarHeight() {
        int statusBarHeight = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            statusBarHeight = (int)(DisplayUtils.getStatusHeightDp() + 0.5f);
        }
        return statusBarHeight;
    }

    @Override
    public void setTitleBarStyle(int navigationBarColor, int titleTextColor) {
        wtbTitle.setStyleColor(navigationBarColor, titleTextColor);
    }

    /**
     * Called from the page, so it switches to the main thread; it also makes the title text
     * visible in case it was hidden.
     */
    @Override
    public void setTitle(String str) {
        Observable.just(str).observeOn(AndroidSchedulers.mainThread())
                .subscribe(title -> {
                    wtbTitle.setTitleVisibility(View.VISIBLE);
                    wtbTitle.setTitle(title);
                });
    }

    /**
     * Tab labels from the last setListTitle call; setListTitleNew indexes into this array.
     */
    private String[] tabs;

    /**
     * Replaces all tabs with one per comma-separated label; for example, "Hot,New" gives two tabs,
     * and selecting one sends goList with that tab's index.
     */
    @Override
    public void setListTitle(String str) {
        Observable.just(str).observeOn(AndroidSchedulers.mainThread())
                .subscribe(titles -> {
                    wtbTitle.removeAllTabs();
                    wtbTitle.setTabLayoutVisibility(View.VISIBLE);
                    tabs = titles.split(",");
                    for (String tab : tabs) {
                        TabHolder holder = new TabHolder();
                        holder.setText(tab);
                        wtbTitle.addTab(wtbTitle.newTab().setCustomView(holder.getRootView()));
                    }
                });
    }

    /**
     * Swaps the tab's custom view for one showing the dot image next to the same label. The index
     * must be within both the tab bar and the last label list.
     */
    @Override
    public void setListTitleNew(int index) {
        Observable.just(index).observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> {
                    if (wtbTitle.getTabAt(integer) != null) {
                        TabHolder holder = new TabHolder();
                        holder.setImg();
                        holder.setText(tabs[integer]);
                        wtbTitle.getTabAt(integer).setCustomView(null).setCustomView(holder.getRootView());
                    }
                });
    }

    /**
     * Holds one inflated tab view: a label and a dot image that starts out hidden.
     */
    private class TabHolder {
        private View mRootView;
        private TextView mTextViewComicTag; // 分页标题
        private ImageView mTextViewNewTag;

        private TabHolder() {
            // Inflated without a parent because TabLayout attaches the view as the tab's custom
            // view.
            mRootView = getLayoutInflater().inflate(R.layout.view_weibo_square_tab_title_dot, null);
            mTextViewComicTag = mRootView.findViewById(R.id.tab_text);
            mTextViewNewTag = mRootView.findViewById(R.id.imageViewDot);
            mTextViewNewTag.setVisibility(View.GONE);
        }

        void setImg() {
            mTextViewNewTag.setVisibility(View.VISIBLE);
            Drawable drawable = ContextCompat.getDrawable(GuguWebActivity.this, R.drawable.spdiy_new);
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mTextViewNewTag.setImageDrawable(drawable);
            }
        }

        public void setText(CharSequence title) {
            mTextViewComicTag.setTextColor(ContextCompat.getColor(GuguWebActivity.this, R.color.color_222222));
            mTextViewComicTag.setText(title);

        }

        private View getRootView() {
            return mRootView;
        }
    }

    /**
     * The text "0" hides the action text. A text that names a known icon, for example "share",
     * shows the primary menu icon instead; any other text is shown as plain 14sp action text. Both
     * kinds of button call goRouter() in the page when clicked.
     */
    @Override
    public void setTitleBarRightBtnText(String text, String callback) {
        Observable.just(text).observeOn(AndroidSchedulers.mainThread())
                .subscribe(title -> {
                    if (!title.equals("0")) {
                        int drawable = getDrawableRes(title);
                        if (drawable == -1) {
                            // Clears the diamond styling that showDiamondInTitleBarRightBtn may
                            // have put on the same action view.
                            wtbTitle.getTvAction().setBackgroundResource(0);
                            wtbTitle.getTvAction().setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                            wtbTitle.getTvAction().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            wtbTitle.setActionVisibility(View.VISIBLE);
                            wtbTitle.setAction(title, view -> callJsFunction("goRouter()"));
                        } else {
                            wtbTitle.setMenuPrimaryVisibility(View.VISIBLE);
                            wtbTitle.setMenuPrimary(drawable, view -> {
                                callJsFunction("goRouter()");
                            });
                        }
                    } else {
                        wtbTitle.setActionVisibility(View.GONE);
                    }
                });
    }

    /**
     * Reuses the right action view as a 12sp bordered badge with a diamond icon and no click
     * handler; only isShow == 1 shows it, and any other value hides the action.
     */
    @Override
    public void showDiamondInTitleBarRightBtn(String DiamondNum, int isShow) {
        Observable.just(DiamondNum).observeOn(AndroidSchedulers.mainThread())
                .subscribe(title -> {
                    if (isShow == 1) {
                        wtbTitle.setActionVisibility(View.VISIBLE);
                        wtbTitle.setAction(title, null);
                        wtbTitle.getTvAction().setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                        wtbTitle.getTvAction().setBackgroundResource(R.drawable.bg_ffffff_corner_15_border_bdbdbd);
                        wtbTitle.getTvAction().setCompoundDrawablePadding(DisplayUtils.dp2px(5));
                        wtbTitle.getTvAction().setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_diamond_24, 0, 0, 0);
                    } else {
                        wtbTitle.setActionVisibility(View.GONE);
                    }
                });
    }

    /**
     * Shows the primary menu icon named by resName, and a click runs callback as JavaScript in the
     * page; an unknown name hides the menu.
     */
    @Override
    public void setTitleBarPrimaryMenu(String resName, String callback) {
        Observable.just(resName).observeOn(AndroidSchedulers.mainThread())
                .subscribe(name -> {
                    int drawable = getDrawableRes(name);
                    if (drawable != -1) {
                        wtbTitle.setMenuPrimaryVisibility(View.VISIBLE);
                        wtbTitle.setMenuPrimary(drawable, view -> callJsFunction(callback));
                    } else {
                        wtbTitle.setMenuPrimaryVisibility(View.GONE);
                    }
                });
    }

    /**
     * Same as setTitleBarPrimaryMenu, but for the minor menu slot.
     */
    @Override
    public void setTitleBarMinorMenu(String resName, String callback) {
        Observable.just(resName).observeOn(AndroidSchedulers.mainThread())
                .subscribe(name -> {
                    int drawable = getDrawableRes(name);
                    if (drawable != -1) {
                        wtbTitle.setMenuMinorVisibility(View.VISIBLE);
                        wtbTitle.setMenuMinor(drawable, view -> callJsFunction(callback));
                    } else {
                        wtbTitle.setMenuMinorVisibility(View.GONE);
                    }
                });
    }

    /**
     * Maps the page's icon names to drawables after trimming whitespace, so " share " matches; -1
     * means no known icon. resName must not be null.
     */
    private int getDrawableRes(String resName) {
        switch (resName.trim()) {
            case "share":
                return R.drawable.gugu_sharebtn;
            case "delete" :
                return R.drawable.icon_del;
            case "sort" :
                return R.drawable.icon_sort;
            case "chuangzuo" :
                return R.drawable.icon_chuangzuo;
            default:
                return -1;
        }
    }

    @Override
    public void setShowTitleBarCloseBtn(boolean show) {
        Observable.just(show).observeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> wtbTitle.setCloseBtnVisibility(aBoolean ? View.VISIBLE : View.GONE));
    }

    /**
     * Forwards results to the JS bridge, which may have started the other activity for the page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (guguJsSDK != null) {
            guguJsSDK.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Adds the BELOW rule again before showing the bar, so the WebView sits under it rather than
     * under it in z-order. Params are created when the WebView has none.
     */
    @Override
    public void showTitleBar() {
        Observable.just(1).observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(integer -> {
                    if (webView != null) {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) webView.getLayoutParams();
                        if (params == null) {
                            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        }
                        params.addRule(RelativeLayout.BELOW, wtbTitle.getId());
                        webView.setLayoutParams(params);
                        wtbTitle.show();
                    }
                });
    }

    /**
     * Hides the title bar; the WebView keeps its rule to sit below it.
     */
    @Override
    public void hideTitleBar() {
        Observable.just(1).observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(integer -> {
                    if (webView != null) {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) webView.getLayoutParams();
                        if (params == null) {
                            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        }
                        params.addRule(RelativeLayout.BELOW, wtbTitle.getId());
                        webView.setLayoutParams(params);
                        wtbTitle.hide();
                    }
                });
    }

    /**
     * 1 centers the title; any other value aligns it to the start.
     */
    @Override
    public void setTitleCenter(int show) {
        Observable.just(show).observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(integer -> {
                    if (wtbTitle != null) {
                        wtbTitle.setTitleGravity(integer == 1 ? Gravity.CENTER : Gravity.START);
                    }
                });
    }

    /**
     * 1 shows the back button; any other value hides it.
     */
    @Override
    public void showTitleBarBackBtn(int show) {
        Observable.just(show).observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(integer -> {
                if (wtbTitle != null) {
                    wtbTitle.setBackBtnVisibility(integer == 1 ? View.VISIBLE : View.GONE);
                }
            });
    }

    /**
     * Restores the title bar's default state and then shows it, which also re-applies the
     * WebView's layout rule.
     */
    @Override
    public void resetTitleBar() {
        Observable.just(1).observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(integer -> {
                    if (wtbTitle != null) {
                        wtbTitle.resetDefault();
                        showTitleBar();
                    }
                });
    }

    /**
     * Read by the WebView's scroll gesture handler; false until the page turns it on.
     */
    private boolean isAutoShowTitleBar = false;

    @Override
    public void setAutoShowTitleBar(boolean isAutoShow) {
        isAutoShowTitleBar = isAutoShow;
    }

    /**
     * With the go-home extra set, it starts HomeActivity; in the other case it finishes this
     * screen.
     */
    @Override
    public void close() {
        if (getIntent().getBooleanExtra("extra_is_go_home", false)) {
            IntentUtil.startActivity(GuguWebActivity.this, HomeActivity.class);
        } else {
            finish();
        }
    }

    /**
     * Shows the button above the other overlays, wires taps to subscribeDrama for the given id,
     * and starts the timer that hides it again.
     */
    @Override
    public void showSubscribeBtn(String serialId) {
        Observable.just(serialId).observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(id -> {
                    if (mSubscribeButton != null) {
                        mSubscribeButton.setVisibility(View.VISIBLE);
                        mSubscribeButton.bringToFront();
                        mSubscribeButton.setOnSubscribeListener(v -> {
                            subscribeDrama(id);
                        });
                        showSubscribeAnimator();
                    }
                });
    }

    /**
     * Sets the result code that openForResult callers get when this screen finishes.
     */
    @Override
    public void setActivityResult(int resultCode) {
        setResult(resultCode);
    }

    @Override
    public Intent getActivityIntent() {
        return getIntent();
    }

    /**
     * Hides the subscribe button 3 seconds after it is shown. Each showSubscribeBtn call starts
     * its own timer, and bindToLifecycle drops a pending one on teardown.
     */
    private void showSubscribeAnimator() {
        Observable.timer(3, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .ignoreElements()
                .subscribe(() -> {
                    mSubscribeButton.setVisibility(View.GONE);
                });
    }

    /**
     * On success it records an analytics event, hides the button and shows a toast; on failure it
     * shows the error's message.
     */
    private void subscribeDrama(String serialId) {
        RepositoryProvider.providerSubscribeRepository()
                .subscribeDrama(serialId)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(next -> {
                    AnalyticsUtil.trackEvent("sy101");
                    if (mSubscribeButton != null) {
                        mSubscribeButton.setVisibility(View.GONE);
                    }
                    ToastUtils.show("订阅成功");
                }, error -> ToastUtils.show(error.getMessage()));
    }

    /**
     * Returns 0 when no channel controller was set up in onCreate. Otherwise it posts the bar to
     * become visible, passes userId to the controller as the author name, asks it to refresh, and
     * returns the controller's mode at once, before any refresh has finished.
     */
    @Override
    public int getCurrentChannelMode(String userId) {
        if (channelInviteReviewWorksController != null) {
            Observable.just(userId).observeOn(AndroidSchedulers.mainThread())
                    .compose(bindToLifecycle())
                    .subscribe(next -> {
                        if (channelInviteReviewWorksBarView != null) {
                            channelInviteReviewWorksBarView.setVisibility(View.VISIBLE);
                        }
                    });
            channelInviteReviewWorksController.setAuthorName(userId);
            channelInviteReviewWorksController.refreshWorksStatus();
            return channelInviteReviewWorksController.getMode();
        }
        return 0;
    }

    @Override
    public void hideChannelBar() {
        Observable.just(1).observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(integer -> {
                    if (channelInviteReviewWorksBarView != null) {
                        channelInviteReviewWorksBarView.setVisibility(View.GONE);
                    }
                });
    }

    public WebTitleBar getTitleBar() {
        return wtbTitle;
    }

    /**
     * platform_type 1, 2 and 3 each start a different account-binding call from AccountRepository
     * with a loading dialog; other values do nothing. Only success shows a toast.
     */
    @Override
    public void onBind(int platform_type) {
        switch (platform_type) {
            case 1:
                AccountRepository.get().bindQQ(false)
                        .compose(bindLoadingAndLife("", false))
                        .subscribe(result -> ToastUtils.show(getString(R.string.account_bind_success)));
                break;
            case 2:
                AccountRepository.get().bindWechat(false, false)
                        .compose(bindLoadingAndLife("", false))
                        .subscribe(result -> ToastUtils.show(getString(R.string.account_bind_success)));
                break;
            case 3:
                AccountRepository.get().bindWeibo(false)
                        .compose(bindLoadingAndLife("", false))
                        .subscribe(result -> ToastUtils.show(getString(R.string.account_bind_success)));
                break;
            default:
                break;
        }
    }

    /**
     * Launches a fixed external app's main launcher activity in a new task after setting
     * RESULT_OK. If that app is not installed, ActivityNotFoundException is caught and a toast is
     * shown instead.
     */
    @Override
    public void openWeChat() {
        try {
            setResult(RESULT_OK);
            Intent intent = new Intent(Intent.ACTION_MAIN);
            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.show("检查到您手机没有安装微信，请安装后使用该功能");
        }
    }

    /**
     * Null unless the screen was opened through a variant that passes a page name.
     */
    @Override
    public String getPageName() {
        return getIntent().getStringExtra("extra_page_name");
    }

    /**
     * Resizes the content frame's first child to the visible window height, so content stays above
     * the soft keyboard. An instance is kept alive by the layout listener it registers, so
     * assistActivity needs no return value.
     */
    public static class AndroidBug5497Workaround {

        // To use this class, simply invoke assistActivity() on an Activity that already has its content view set.

        public static void assistActivity(Activity activity) {
            new AndroidBug5497Workaround(activity);
        }

        private View mChildOfContent;
        /**
         * Last height acted on, so the layout listener only resizes when the visible height
         * actually changes.
         */
        private int usableHeightPrevious;
        private FrameLayout.LayoutParams frameLayoutParams;
        private FrameLayout content;

        /**
         * The listener runs after every layout pass of the child; frameLayoutParams is the object
         * later edited in place.
         */
        private AndroidBug5497Workaround(Activity activity) {
            content = activity.findViewById(android.R.id.content);
            mChildOfContent = content.getChildAt(0);
            mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
                possiblyResizeChildOfContent();
            });
            frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
        }

        /**
         * If the hidden part is more than a quarter of the frame, the keyboard is taken as open.
         * For example, with a 1920px frame and 1000px usable, 920 > 480, so the child height
         * becomes 1000. With 1800px usable, 120 < 480, so the child gets the full 1920.
         */
        private void possiblyResizeChildOfContent() {
            int usableHeightNow = computeUsableHeight();
            if (usableHeightNow != usableHeightPrevious) {
                int usableHeightSansKeyboard = content.getHeight();
                int heightDifference = usableHeightSansKeyboard - usableHeightNow;
                if (heightDifference > (usableHeightSansKeyboard / 4)) {
                    // keyboard probably just became visible
                    frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
                } else {
                    // keyboard probably just became hidden
                    frameLayoutParams.height = usableHeightSansKeyboard;
                }
                mChildOfContent.requestLayout();
                usableHeightPrevious = usableHeightNow;
            }
        }

        /**
         * Visible window height plus the status-bar height in pixels, because the status bar is
         * drawn over the content frame.
         */
        private int computeUsableHeight() {
            Rect rect = new Rect();
            mChildOfContent.getWindowVisibleDisplayFrame(rect);
            return rect.bottom - rect.top + DisplayUtils.getStatusHeightPx();
        }
    }
}
