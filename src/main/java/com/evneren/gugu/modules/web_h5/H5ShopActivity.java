/*
 * Hosts a WebView under a custom WebTitleBar and lets page-side code change that bar, save images
 * and upload a picked photo through an H5ShopJSInterface registered as "Android". Native code
 * answers the page by loading javascript: URLs: goList(index) on tab taps, goRouter() or a
 * page-given method on menu taps, getImagesUrl(path) after an upload, and payCallBack(1) or
 * AppMessage('paySuccess') on certain activity results. The public methods that change views post
 * their work through ContextUtil.runOnMainThread, so they may be called from other threads. The
 * photo flow runs openPhoto, then onACResult, then an optional crop, then compressUpload;
 * img_width decides whether the crop step happens.
 */
package com.evneren.gugu.modules.web_h5;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.callback.SingleTypeCallback;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.ContextUtil;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.qiniu.BatchUploadTask;
import com.evneren.gugu.common.utils.qiniu.ITask;
import com.evneren.gugu.common.utils.qiniu.IUploadCallback;
import com.evneren.gugu.common.widget.ObservableWebView;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.component.secure.MBase64;
import com.evneren.gugu.modules.conference.imagepicker.ImagePicker;
import com.evneren.gugu.modules.conference.imagepicker.activity.ImageGridActivity;
import com.evneren.gugu.modules.conference.imagepicker.bean.ImageItem;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.crop.UCrop;
import com.evneren.gugu.modules.crop.util.NewPhotoCropHelp;
import com.evneren.gugu.modules.new_offer_reward.api.NewOfferRewardDownloadApi;
import com.evneren.gugu.modules.web_h5.interfaces.H5ShopJSInterface;
import com.evneren.gugu.modules.web_h5.widget.WebTitleBar;
import com.evneren.lib.app.ContextProxy;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class H5ShopActivity extends BaseActivity{

    /**
     * Intent extra holding the address that onCreateWebView loads; open() fills it.
     */
    public static final String KEY_URL = "key_url";
    protected RelativeLayout mLayout;
    private H5ShopJSInterface h5ShopJSInterface;
    protected WebView webView;
    protected WebTitleBar wtbTitle;

    /**
     * Labels split from the most recent setListTitle call. setListTitleNew indexes into it only
     * after getTabAt returned a tab for that index.
     */
    private String[] tabs;

    public WebView getWebView() {
        return webView;
    }

    /**
     * Target crop size for a picked photo. A width above 0 sends the photo to the cropper at this
     * size. The default of 0 uploads the photo uncropped.
     */
    private int img_width;
    private int img_height;

    public int getImg_width() {
        return img_width;
    }

    public void setImg_width(int img_width) {
        this.img_width = img_width;
    }

    public int getImg_height() {
        return img_height;
    }

    public void setImg_height(int img_height) {
        this.img_height = img_height;
    }

    public static void open(Context context, String url) {
        Intent intent = new Intent();
        intent.putExtra(H5ShopActivity.KEY_URL, url);
        intent.setClass(context, H5ShopActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_RESIZE shrinks the window, and with it the WebView, while the soft keyboard is
        // open.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);//为了键盘不弹出来
        // Stays up until the first onPageFinished or until onDestroy, whichever comes first.
        showLoadingDialog("", true);
        setContentView(R.layout.activity_webview_shop);
        mLayout = (RelativeLayout) findViewById(R.id.layout);
        wtbTitle = (WebTitleBar) findViewById(R.id.titleBar);
        // MODE_FIXED gives every tab an equal share of the bar's width instead of scrolling.
        wtbTitle.setTabLayoutMode(TabLayout.MODE_FIXED);

        wtbTitle.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Forwards the position only while the tab row is visible, as a quoted string;
                // selecting the third tab runs goList('2').
                if (wtbTitle.getTabLayoutVisibility() == View.VISIBLE && webView != null) {
                    webView.loadUrl("javascript:goList('" + tab.getPosition() + "')");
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

        // Must run after mLayout and wtbTitle are found, because the WebView is added to mLayout
        // and placed below the title bar's id.
        onCreateWebView();
    }


    protected void onCreateWebView() {
        h5ShopJSInterface = new H5ShopJSInterface(this);
        // Built in code with the application context and added to mLayout, not inflated from the
        // layout.
        webView = new ObservableWebView(getApplicationContext());

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The BELOW rule keeps the page under the title bar instead of overlapping it.
        params.addRule(RelativeLayout.BELOW,wtbTitle.getId());
        webView.setLayoutParams(params);

        mLayout.addView(webView);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);

        // setAllowUniversalAccessFromFileURLs exists only from API 16. False stops scripts in
        // file: pages from reading content from any origin.
        if (Build.VERSION.SDK_INT >= 16) {
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }

        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Page scripts reach the bridge's exposed methods as window.Android.
        webView.addJavascriptInterface(h5ShopJSInterface, "Android");


        // Together these lay out the page at its viewport meta width and zoom it out to fit the
        // screen.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {

            //Notify the host application that a page has finished loading.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs on every finished page load, so redirects and later navigations just
                // dismiss an already closed dialog.
                dismissLoadingDialog();
            }

            @Override
            @TargetApi(Build.VERSION_CODES.M)
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                CreateUtils.trace(H5ShopActivity.this, "error code = " + error.getDescription());
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
        // The address comes from the launching Intent under KEY_URL.
        webView.loadUrl(getIntent().getStringExtra(KEY_URL));
    }

    @Override
    protected void onDestroy() {
        // Closes the dialog in case the page never finished loading.
        dismissLoadingDialog();
        if (webView != null) {
            // The WebView is cleared and detached from its parent before destroy(). Setting the
            // field to null afterwards makes the null checks in later callbacks skip it.
            webView.removeAllViews();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.setTag(null);
            webView.clearHistory();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    /**
     * Also makes the title visible, so a page can reveal a hidden title just by setting it.
     */
    public void setTitle(final String title) {
        ContextUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                wtbTitle.setTitleVisibility(View.VISIBLE);
                wtbTitle.setTitle(title);
            }
        });
    }

    /**
     * Splits on commas, so "A,B,C" gives three tabs. All tabs are removed first, so repeated calls
     * replace the row instead of appending. Splitting an empty string gives one tab with an empty
     * label.
     */
    public void setListTitle(final String title) {
        ContextUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                wtbTitle.removeAllTabs();
                wtbTitle.setTabLayoutVisibility(View.VISIBLE);
                tabs = title.split(",");
                for (String tab : tabs) {
                    H5ShopActivity.TabHolder tabHolder = new H5ShopActivity.TabHolder();
                    tabHolder.setText(tab);
                    wtbTitle.addTab(wtbTitle.newTab().setCustomView(tabHolder.getRootView()));
                }
            }
        });
    }

    /**
     * Rebuilds the tab at index with the dot image shown and the label from tabs. An index with no
     * tab leaves everything unchanged.
     */
    public void setListTitleNew(final int index) {
        ContextUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                TabLayout.Tab tab = wtbTitle.getTabAt(index);
                if (tab != null) {
                    H5ShopActivity.TabHolder tabHolder = new H5ShopActivity.TabHolder();
                    tabHolder.setImg();
                    tabHolder.setText(tabs[index]);
                    // Clearing the old custom view first detaches it before the new one is set.
                    tab.setCustomView(null).setCustomView(tabHolder.getRootView());
                }
            }
        });
    }

    /**
     * Wraps one inflated tab view: a label plus a dot image that starts hidden until setImg is
     * called.
     */
    private class TabHolder {
        private View mRootView;
        private TextView mTextViewComicTag;
        private ImageView mTextViewNewTag;

        private TabHolder() {
            mRootView = getLayoutInflater().inflate(R.layout.view_weibo_square_tab_title_dot, null);
            mTextViewComicTag = (TextView) mRootView.findViewById(R.id.tab_text);
            mTextViewNewTag = (ImageView) mRootView.findViewById(R.id.imageViewDot);
            mTextViewNewTag.setVisibility(View.GONE);
        }

        public void setImg() {
            mTextViewNewTag.setVisibility(View.VISIBLE);
            Drawable d = ContextCompat.getDrawable(H5ShopActivity.this,R.drawable.spdiy_new);
            // Gives the drawable bounds of its minimum size before it is handed to the ImageView.
            d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
            mTextViewNewTag.setImageDrawable(d);
        }

        public void setText(CharSequence str) {
            // Every label gets the same fixed colour, whether or not the tab has a dot.
            mTextViewComicTag.setTextColor(ContextCompat.getColor(H5ShopActivity.this,R.color.color_222222));
            mTextViewComicTag.setText(str);
        }

        private View getRootView() {
            return mRootView;
        }
    }

    /**
     * The text "0" hides the text action only. A name known to getDrawableRes becomes an icon in
     * the primary menu slot. Any other text becomes a text button. Both the icon and the text
     * button run goRouter() in the page when tapped.
     */
    public void setRightBtnText(final String text, final String url) {
        ContextUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if(!text.equals("0")){
                    int drawable = getDrawableRes(text);
                    if(drawable == -1){//文字
                        // Clears the pill background, 12sp size and left icon that the other
                        // setRightBtnText overload applies, so a text button does not keep that
                        // styling.
                        wtbTitle.getTvAction().setBackgroundResource(0);
                        wtbTitle.getTvAction().setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
                        wtbTitle.getTvAction().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        wtbTitle.setActionVisibility(View.VISIBLE);
                        wtbTitle.setAction(text, new View.OnClickListener(){
                            @Override
                            public void onClick(View v) {
                                if (webView != null) {
                                    webView.loadUrl("javascript:goRouter()");
                                }
                            }
                        });
                    }else{//图
                        wtbTitle.setMenuPrimaryVisibility(View.VISIBLE);
                        wtbTitle.setMenuPrimary(drawable, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (webView != null) {
                                    webView.loadUrl("javascript:goRouter()");
                                }
                            }
                        });
                    }
                }else{
                    wtbTitle.setActionVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Type 1 shows the text as a 12sp button with a rounded bordered background and a left icon,
     * and no click listener. Any other type hides the action.
     */
    public void setRightBtnText(final String text,final int type) {
        ContextUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if(type == 1){
                    wtbTitle.setActionVisibility(View.VISIBLE);
                    wtbTitle.setAction(text,null);
                    wtbTitle.getTvAction().setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
                    wtbTitle.getTvAction().setBackgroundResource(R.drawable.bg_ffffff_corner_15_border_bdbdbd);
                    wtbTitle.getTvAction().setCompoundDrawablePadding(ScreenUtil.dpToPx(5));
                    wtbTitle.getTvAction().setCompoundDrawablesWithIntrinsicBounds(R.drawable.zs_22x22, 0, 0, 0);
                }else{
                    wtbTitle.setActionVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * The method string is appended to "javascript:" as given, so it must be a complete expression
     * such as "refresh()". An unknown menu name hides the primary menu slot.
     */
    public void setPrimaryMenu(final String menu,final String method) {
        ContextUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                int drawable = getDrawableRes(menu);
                if(drawable != -1){
                    wtbTitle.setMenuPrimaryVisibility(View.VISIBLE);
                    wtbTitle.setMenuPrimary(drawable, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (webView != null) {
                                webView.loadUrl("javascript:"+method);
                            }
                        }
                    });
                }else{
                    wtbTitle.setMenuPrimaryVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Works like setPrimaryMenu, but for the minor menu slot.
     */
    public void setMinorMenu(final String menu, final String method) {
        ContextUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                int drawable = getDrawableRes(menu);
                if(drawable != -1){
                    wtbTitle.setMenuMinorVisibility(View.VISIBLE);
                    wtbTitle.setMenuMinor(drawable, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (webView != null) {
                                webView.loadUrl("javascript:"+method);
                            }
                        }
                    });
                }else{
                    wtbTitle.setMenuMinorVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Trims the name and maps four known names to icons. It returns -1 for anything else, and
     * callers treat -1 as "no icon". menu must not be null, because trim() is called on it.
     */
    private int getDrawableRes(String menu){
        int iconId = -1;
        switch (menu.trim()){
            case "share":
                iconId = R.drawable.gugu_sharebtn;
                break;
            case "delete":
                iconId = R.drawable.icon_del;
                break;
            case "sort":
                iconId = R.drawable.icon_sort;
                break;
            case "chuangzuo":
                iconId = R.drawable.icon_chuangzuo;
                break;
            default:
                break;

        }
        return iconId;
    }

    @Override
    public void onBackPressed() {
        // Steps back through the page's history first and closes the activity only when there is
        // no history left; super.onBackPressed is never called.
        ContextUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    H5ShopActivity.this.finish();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // resumeTimers and pauseTimers act on every WebView in the process, so these calls are
        // kept paired with onResume and onPause.
        webView.onResume();
        webView.resumeTimers();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
        webView.pauseTimers();
    }

    /**
     * Does nothing for an empty address. Otherwise it shows a dialog and starts one download, and
     * the dialog is dismissed on either success or failure.
     */
    public void saveImage(String url){
        CreateUtils.trace(this,"saveImage()");
        if (!TPUtil.isStrEmpty(url)) {
            showLoadingDialog(getString(R.string.cloud_loading_text), true);
            NewOfferRewardDownloadApi mDownloadApi = new NewOfferRewardDownloadApi(this, new SingleTypeCallback<Object>(this) {

                @Override
                public void onSuccess(Object data) {
                    dismissLoadingDialog();
                }

                @Override
                public void onFail(String msg) {
                    dismissLoadingDialog();
                }
            });
            mDownloadApi.download("", url);
        }
    }

    /**
     * Takes a comma-separated list and starts one download per entry, each address first passed
     * through QiniuUtil.fixQiniuServerUrl.
     */
    public void saveImageList(final String url){
        CreateUtils.trace(this,"saveImageList()");
        if (!TPUtil.isStrEmpty(url)) {
            showLoadingDialog(getString(R.string.cloud_loading_text), true);
            final String[] lst = url.split(",");
            // Counts the downloads still running. For three addresses it goes 3, 2, 1, 0 as
            // callbacks arrive in any order, and the dialog closes only when it reaches 0.
            // AtomicInteger keeps the count correct even if callbacks run on different threads.
            final AtomicInteger remaining = new AtomicInteger(lst.length);

            for(int i=0;i<lst.length;i++) {
                final int finalI = i;
                NewOfferRewardDownloadApi mDownloadApi = new NewOfferRewardDownloadApi(this, new SingleTypeCallback<Object>(this) {
                    @Override
                    public void onSuccess(Object data) {

                        if(remaining.decrementAndGet() == 0) {
                            dismissLoadingDialog();
                        }

                    }

                    @Override
                    public void onFail(String msg) {
                        if(remaining.decrementAndGet() == 0) {
                            dismissLoadingDialog();
                        }
                    }
                });
                mDownloadApi.download("", QiniuUtil.fixQiniuServerUrl(lst[i]));
            }
        }
    }

    /**
     * mImg holds the storage path of the last uploaded image. mImageItem is the local image Uri
     * that compressUpload sends.
     */
    protected String mImg;
    protected Uri mImageItem;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // onACResult sees every result before the checks below it, so a subclass override still
        // receives the picker and crop codes.
        onACResult(requestCode,resultCode,data);

        // Request code 1005 with RESULT_OK calls payCallBack(1) in the page; 1006 with RESULT_OK
        // calls AppMessage('paySuccess'). Other results reach the page only through onACResult.
        if(resultCode == RESULT_OK && requestCode == 1005){
            ContextUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        webView.loadUrl("javascript:payCallBack(1)");
                    }
                }
            });
        }else if (requestCode == 1006 && resultCode == RESULT_OK) {
            ContextUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        webView.loadUrl("javascript:AppMessage('paySuccess')");
                    }
                }
            });
        }
    }

    protected void onACResult(int requestCode, int resultCode, Intent data){
        // 1008: photo picker request, 1004: photo picker result
        if (requestCode == 1008 && resultCode == 1004) {
            CreateUtils.trace(this,"onActivityResult() REQUEST_CODE_SELECT_PHOTO data == null?" + (data == null));
            if(data != null) {
                // Only the first picked item is used, which matches the single-selection mode set
                // in openPhoto.
                ArrayList<ImageItem> imgList = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if(imgList != null && imgList.size() > 0) {
                    ImageItem imageItem = imgList.get(0);
                    final Uri source = Uri.fromFile(new File(imageItem.path));
                    // The crop output name is tem_ followed by the current time in milliseconds
                    // and .jpg.
                    String resultPath = "tem_" + System.currentTimeMillis() + ".jpg";
                    if (getImg_width()>0) {
                        // The height is passed before the width here.
                        NewPhotoCropHelp.tailor(new ContextProxy(this), null, source, resultPath, "FROM_H5", getImg_height(), getImg_width());
                    }else{
                        mImageItem = source;
                        compressUpload();
                    }
                }
            }
        }
        // 69: crop request
        if (requestCode == 69 && resultCode == RESULT_CANCELED) {
             // Cancelling the crop reopens the picker so another photo can be chosen.
             openPhoto();
        }

        if (requestCode == 69 && resultCode == RESULT_OK) {
            // The cropped file's Uri replaces the picked photo as the one to upload.
            mImageItem = UCrop.getOutput(data);
            compressUpload();
        }
    }

    /**
     * Turns off multi-select on the shared ImagePicker instance before launching it with request
     * code 1008, which onACResult matches.
     */
    public void openPhoto(){
        ImagePicker.getInstance().setMultiMode(false);
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, 1008);
    }

    /**
     * Does nothing when mImageItem is null. Otherwise it uploads that one file and passes the
     * stored path to the page's getImagesUrl on success.
     */
    protected void compressUpload(){
        if (mImageItem != null) {
            showLoadingDialog("正在上传...",  true );

            BatchUploadTask batchUploadTask = new BatchUploadTask();
            String nativeFilePath = mImageItem.getPath();
            // The name combines the user id with a hash of the file's contents, so the same file
            // from the same user always maps to the same storage path.
            final String realFileName = "cover_shop_image_user_id_" + SettingsManagement.getUserId() + "_" + MBase64.getFileHash(mImageItem.getPath());
            // With Android's "/" separator this gives app/users/cover_shop_image/<name>.jpg, and
            // that relative path is what the page receives.
            final String fullQiniuPath = "app/users/cover_shop_image" + File.separator + realFileName + ".jpg";
            batchUploadTask.addTask(nativeFilePath, fullQiniuPath);

            batchUploadTask.setUploadCallback(new IUploadCallback() {
                @Override
                public void onUploadSuccess(ITask task) {
                    dismissLoadingDialog();
                    mImg = fullQiniuPath;
                    // The upload callback's thread is not known here, so the WebView call is
                    // posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CreateUtils.trace(this, "javascript:getImagesUrl('" + mImg+ "')");
                            if (webView != null) {
                                webView.loadUrl("javascript:getImagesUrl('" + mImg + "')");
                            }
                        }
                    });
                }

                @Override
                public void onUploadFailure(ITask task) {
                    dismissLoadingDialog();
                    // On failure the page is not called, so it receives no getImagesUrl for this
                    // attempt.
                    CreateUtils.trace(this, "onPublish() upload fail", "图片上传失败，请重试");
                }
            }).startBatchUpload();
        }
    }

    /**
     * Puts the BELOW rule on the WebView's layout params again, creating match-parent params if
     * there are none, and then shows the bar.
     */
    public void showTitleBar() {
        ContextUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) webView.getLayoutParams();
                    if (params == null) {
                        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    }
                    params.addRule(RelativeLayout.BELOW,wtbTitle.getId());
                    webView.setLayoutParams(params);
                    wtbTitle.show();
                }
            }
        });
    }

    /**
     * Sets the same BELOW rule as showTitleBar, so the two methods differ only in whether the bar
     * is shown or hidden.
     */
    public void hideTitleBar() {
        ContextUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) webView.getLayoutParams();
                    if (params == null) {
                        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    }
                    params.addRule(RelativeLayout.BELOW,wtbTitle.getId());
                    webView.setLayoutParams(params);
                    wtbTitle.hide();
                }
            }
        });
    }

    public WebTitleBar getTitleBar() {
        return wtbTitle;
    }
}
