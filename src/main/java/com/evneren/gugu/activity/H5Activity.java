/*
 * Shows a comic in an embedded web page and bridges that page to native actions such as liking,
 * following, favouriting, tipping, sharing, commenting and moving through a series. Static open
 * and make methods pack a comic model or loose fields into a Bundle. onCreate then runs
 * parseBundle, prepareH5 and loadWebPage in that order: the fields are filled and the APIs built
 * before the H5Interface is attached and the local index.html is loaded. Server replies arrive
 * through the implemented callback interfaces and update shared state (_canLike, _canFollow,
 * _canFavorite, _groupIndex, _tempComic) before it is pushed to the page through _webInterface.
 * Jstart fires once both the page has finished and the comic data is set, whichever comes last.
 */
package com.evneren.gugu.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.evneren.gugu.R;
import com.evneren.gugu.adapter.H5MoreButtonGridViewAdapter;
import com.evneren.gugu.analytics.UMActionId;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.analytics.UMEventKey;
import com.evneren.gugu.analytics.UMLocationKey;
import com.evneren.gugu.api.API;
import com.evneren.gugu.api.CommentAddApi;
import com.evneren.gugu.api.CommentApi;
import com.evneren.gugu.api.ShareComicApi;
import com.evneren.gugu.api.comicgroup.GroupOrderListApi;
import com.evneren.gugu.api.comics.ComicFavoriteOneApi;
import com.evneren.gugu.api.comics.ComicGetComicDataApi;
import com.evneren.gugu.api.comics.ComicGiftPointsApi;
import com.evneren.gugu.api.comics.ComicInfoApi;
import com.evneren.gugu.api.comics.ComicLikeApi;
import com.evneren.gugu.api.comics.ComicReportComicApi;
import com.evneren.gugu.api.production.ProductionPublishApi;
import com.evneren.gugu.api.users.UserFollowUserApi;
import com.evneren.gugu.core.H5Interface;
import com.evneren.gugu.create.activity.CreateActivity;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.create.manager.UserDraftManager;
import com.evneren.gugu.create.views.android.view.edit.publish.ShareDialog;
import com.evneren.gugu.db.managers.GroupListCacheSQLDataManager;
import com.evneren.gugu.interfaces.IDialogUtil;
import com.evneren.gugu.interfaces.IOnekeyShare;
import com.evneren.gugu.model.Alerts;
import com.evneren.gugu.model.GroupOderListData;
import com.evneren.gugu.model.GroupOrderListInfo;
import com.evneren.gugu.model.Groups;
import com.evneren.gugu.model.MyComicsData;
import com.evneren.gugu.model.comics;
import com.evneren.gugu.model.comment;
import com.evneren.gugu.model.data;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.ContextUtils;
import com.evneren.gugu.utils.DialogUtil;
import com.evneren.gugu.utils.HttpDownloadHandler;
import com.evneren.gugu.utils.IHttpDownload;
import com.evneren.gugu.utils.JSONHelper;
import com.evneren.gugu.utils.SecureUtil;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.utils.ShareUtil;
import com.evneren.gugu.utils.TPUtil;
import com.evneren.gugu.utils.TagUtil;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Serves as the activity and also as the callback target for every API it creates, so each API
 * result lands back in this single instance.
 */
@SuppressWarnings("deprecation")
public class H5Activity extends BaseActivity implements ComicGetComicDataApi.ComicGetComicDataCallback,
        CommentApi.ICommentApiCallback, ComicGiftPointsApi.ComicGiftPointsCallback, IDialogUtil,
        UserFollowUserApi.iUserFollowUserCallback, IOnekeyShare, H5Interface.IH5Delegate,
        ProductionPublishApi.IProductionPublishApiCallback, PopupWindow.OnDismissListener,
        CommentAddApi.ICommentAddApiCallback, GroupOrderListApi.IGroupOrderListApiCallback,
        ShareComicApi.IShareComicApiCallback, ComicInfoApi.ComicInfoCallback, View.OnClickListener,
        ComicFavoriteOneApi.ComicFavoriteOneCallback, ComicReportComicApi.ComicReportComicCallback,
        ComicLikeApi.ComicLikeCallback {
    /**
     * Request code passed to startActivityForResult for the comment screen and checked again in
     * onActivityResult.
     */
    public static final int REQUEST_COMMENTS = 0x81;
    public static final int REQUEST_PREVIEW = 0x80;
    /**
     * Inside this class this constant hides Activity.RESULT_OK, so publish() and the comparison in
     * onActivityResult both use this value rather than the platform one.
     */
    public static final int RESULT_OK = 0x01;
    @Deprecated
    public comics _modelComic;
    public comics _tempComic;
    /**
     * Amount field of whichever award popup is currently shown; showAward rebinds it each time a
     * layout is inflated.
     */
    private EditText daRLETAwardContent;// 里面的数字

    private TextView _tvCommonCoins;
    private TextView comment_count;
    private ImageView ctLLRLIVMore;
    private TextView ctLLRLTVTitle, ah_ll_tv_like;
    public EditText ah_rl_et_comment;// 评论框
    private ProgressBar dca_ll_pbSigninCount;// 是否签到的框
    private RelativeLayout dca_ll_rlSignin;// 是否签到的按钮
    final private int FAVORITE = 1;
    final private int FOLLOW = 2;
    private String _authorId;
    private String _authorName;
    @Deprecated
    private String _hasMore; // 数据库已经上传字段废弃.
    private String _mode;
    private File _jsonFile;
    private String _jsonPath;// 草稿箱获取json路径
    private String _comicId;
    private String _comicTitle;// 作品标题
    private boolean _isFromDraftBox;
    private String _imageUrl;// 作品标题图片标题
    /**
     * Result of parseBundle; prepareH5 loads nothing and closes the screen when it is false.
     */
    private Boolean _bundleValidated = false;
    private CommentApi _commentApi;
    private CommentAddApi _commentAddApi;
    private ProductionPublishApi _productionPublishApi;
    private GroupOrderListApi _grouporderListApi;
    private ShareComicApi _shareComicApi;
    private ComicInfoApi _comicInfoApi;
    private UserFollowUserApi userFollowUserApi;
    private ComicGiftPointsApi comicGiftPointsApi;
    private ComicFavoriteOneApi comicFavoriteOneApi;
    private ComicReportComicApi comicReportComicApi;
    private ComicLikeApi comicLikeApi;
    private ComicGetComicDataApi comicGetComicDataApi;
    private ShareDialog _shareDialog;

    private int _page;
    private int _pagesize;
    /**
     * Holds Constants.TRUE while the user may still like the comic and Constants.FALSE once liked;
     * setLikeDrawable shows the liked look when it equals FALSE.
     */
    private String _canLike = Constants.FALSE;
    /**
     * Set by parseBundle to TRUE when has_favorite > 0, but onGetComicComicData and onHasFavorite
     * store the raw server value instead, so its content depends on which path ran last.
     */
    private String _canFavorite = Constants.FALSE; // 用户是否收藏 1 已收藏 0未收藏
    /**
     * TRUE means the follow action is still available; parseBundle and onGetComicComicData set
     * FALSE when already following or when the viewer is the author.
     */
    private String _canFollow = Constants.FALSE; // 用户是否关注作者 1 已关注 0未关注

    /**
     * Stays "-1" until parseBundle copies the model's group id into it.
     */
    private String _groupId = "-1";

    private String _replyTo;
    private String _data;
    private int _coins;
    private String _url;
    private comics _goComics;
    /**
     * Labels for the more-menu grid, loaded from R.array.hmbgva_tvtext; index 1 is the favourite
     * label and index 2 the follow label, and callbacks swap them so that the next setupMenuDialog
     * shows the current state.
     */
    private String[] _arrayTextViewText;

    /**
     * Set once by onWebPageLoaded; loadH5App and onGetComicComicData check it so Jstart also runs
     * when data arrives after the page has finished.
     */
    private Boolean _pageFinished = false;
    private H5Interface _webInterface;
    private WebView _webView;
    private View _publish;
    private AlertDialog _menuDialog;
    private H5MoreButtonGridViewAdapter _h5MoreButtonGridViewAdapter;
    private FrameLayout _webParent;
    private View _bottomBar;
    private View _share;
    private PopupWindow _popupWindow;
    private PopupWindow _pwComment;
    private List<GroupOrderListInfo> _comicsList;
    /**
     * One-based position of this comic within its series, taken from group_index; -1 means
     * parseGroup has not yet found it.
     */
    private int _groupIndex = -1;
    /**
     * Each request handler is kept so that cancelRequest can stop pending calls.
     */
    private HttpHandler<String> _shareComicApiHandler;
    private com.lidroid.xutils.http.HttpHandler<String> comicGiftPointsApiHandler;
    private com.lidroid.xutils.http.HttpHandler<String> comicFavoriteOneApiHandler;
    private com.lidroid.xutils.http.HttpHandler<String> comicReportComicApiHandler;
    private com.lidroid.xutils.http.HttpHandler<String> comicLikeApiHandler;
    private com.lidroid.xutils.http.HttpHandler<String> userFollowUserApiHandler;
    private com.lidroid.xutils.http.HttpHandler<String> grouporderListApiHandler;
    private com.lidroid.xutils.http.HttpHandler<String> comicGetComicDataApiHandler;
    private HttpHandler<String> comicInfoApiHandler;
    private HttpHandler<String> commentApiHandler;
    private HttpHandler<String> commentAddApiHandler;

    /**
     * Cancels every request that has been issued; onDestroy calls it first so replies cannot reach
     * views or APIs that are about to be released.
     */
    private void cancelRequest() {
        if (commentApiHandler != null) {
            commentApiHandler.cancel();
        }
        if (commentAddApiHandler != null) {
            commentAddApiHandler.cancel();
        }
        if (comicGetComicDataApiHandler != null) {
            comicGetComicDataApiHandler.cancel();
        }
        if (comicInfoApiHandler != null) {
            comicInfoApiHandler.cancel();
        }
        if (userFollowUserApiHandler != null) {
            userFollowUserApiHandler.cancel();
        }
        if (comicGiftPointsApiHandler != null) {
            comicGiftPointsApiHandler.cancel();
        }
        if (comicFavoriteOneApiHandler != null) {
            comicFavoriteOneApiHandler.cancel();
        }
        if (comicReportComicApiHandler != null) {
            comicReportComicApiHandler.cancel();
        }
        if (comicLikeApiHandler != null) {
            comicLikeApiHandler.cancel();
        }
        if (_shareComicApiHandler != null) {
            _shareComicApiHandler.cancel();
        }
        if (grouporderListApiHandler != null) {
            grouporderListApiHandler.cancel();
        }
    }

    /**
     * Opens a published comic with no series info attached.
     */
    public static void open(Context context, comics modelComic) {
        open(context, modelComic, false, null);
    }

    /**
     * Puts the whole model in the Bundle; parseBundle then prefers it over the loose string
     * extras.
     */
    public static void open(Context context, comics modelComic, boolean isFromDraftBox, Groups groups) {

        // A model carrying only id gets it copied into comic_id, because parseBundle and every API
        // call rely on comic_id.
        if (modelComic.getComic_id() == 0)
            modelComic.setComic_id(modelComic.getId());
        Bundle bundle = new Bundle();
        bundle.putSerializable(Constants.KEY_H5_COMIC_MODEL, modelComic);
        // Draft-box entries open in draft mode, which loads a local JSON file; the series Groups
        // object is attached only in published mode.
        if (isFromDraftBox) { // 我的作品传的是草稿箱
            bundle.putString(Constants.KEY_H5_PUBLISH_MODE, Constants.MODE_DRAFT);
            bundle.putBoolean(Constants.KEY_H5_DRAFT_STATE, isFromDraftBox);
        } else {
            bundle.putString(Constants.KEY_H5_PUBLISH_MODE, Constants.MODE_PUBLISHED);
            bundle.putBoolean(Constants.KEY_H5_DRAFT_STATE, isFromDraftBox);
            // Stored under the key "groups", which parseBundle does not read.
            if (groups != null) {// 连载
                bundle.putSerializable("groups", groups);
            }
        }
        TPUtil.startActivity(context, H5Activity.class, bundle);
    }

    /**
     * Convenience form that passes Constants.FALSE for all three like, favourite and follow flags.
     */
    public static void open(Context context, int comicId, String jsonPath, String mode, String authorName,
                            String authorId, String comicTitle, String imageUrl) {
        open(context, comicId, jsonPath, mode, authorName, authorId, comicTitle, imageUrl,
                Constants.FALSE, Constants.FALSE, Constants.FALSE);
    }

    /**
     * Starts H5Activity with the loose-field Bundle built by make().
     */
    public static void open(Context context, int comicId, String jsonPath, String mode, String authorName,
                            String authorId, String comicTitle, String imageUrl, String canLike, String canFavorite,
                            String canFollow) {
        Bundle bundle = make(comicId, jsonPath, mode, authorName, authorId, comicTitle, imageUrl, canLike, canFavorite,
                canFollow);
        TPUtil.startActivity(context, H5Activity.class, bundle);
    }

    /**
     * Builds the loose-field Bundle; parseBundle later turns comicId and authorId back into ints
     * with Integer.parseInt, so both must be numeric.
     */
    public static Bundle make(int comicId, String jsonPath, String mode, String authorName, String authorId,
                              String comicTitle, String imageUrl, String canLike, String canFavorite, String canFollow) {
        Bundle bundle = new Bundle();
        // Ids are stored as strings because parseBundle reads every field with getStringExtra.
        bundle.putString(Constants.KEY_H5_COMIC_ID, "" + comicId);
        bundle.putString(Constants.KEY_H5_JSON_PATH, jsonPath);
        bundle.putString(Constants.KEY_H5_PUBLISH_MODE, mode);
        bundle.putString(Constants.KEY_H5_AUTHOR_NAME, authorName);
        bundle.putString(Constants.KEY_H5_AUTHOR_ID, "" + authorId);
        bundle.putString(Constants.KEY_H5_COMIC_TITLE, comicTitle);
        bundle.putString(Constants.KEY_H5_COMIC_IMAGEURL, imageUrl);
        bundle.putString(Constants.KEY_H5_COMIC_HASLIKE, canLike);
        bundle.putString(Constants.KEY_H5_COMIC_HASFAVORITE, canFavorite);
        bundle.putString(Constants.KEY_H5_COMIC_HASFOLLOW, canFollow);
        return bundle;
    }

    @Override
    public void onIStart() {
    }

    @Override
    public void onFailure(String errorCode) {
    }

    @Override
    public void onFollowUserAlerts(Alerts alerts) {
    }

    /**
     * Runs after a follow succeeds; the page receives the old flag value before the flag and the
     * menu label flip.
     */
    @Override
    public void onFollow() {
        _webInterface.JonFollow(_canFollow);
        CreateUtils.trace(this, "followOne",
                TPUtil.parseResString(this, R.string.success_follow));
        // FALSE marks the author as followed, so the next menu shows the cancel-follow label at
        // index 2.
        _canFollow = Constants.FALSE;
        _arrayTextViewText[2] = TPUtil.parseResString(this, R.string.hmbgva_follow_cancel);
        _webInterface.setCanFollow(_canFollow);
        // Asks the page to re-read only the canFollow setting, passed as a quoted JS string
        // literal.
        _webInterface.JrefreshSettings("'canFollow'");
    }

    /**
     * Mirror of onFollow: after an unfollow the flag becomes TRUE again and the menu label returns
     * to follow.
     */
    @Override
    public void onUnFollow() {
        _webInterface.JonFollow(_canFollow);
        CreateUtils.trace(this, "onUnFollow",
                getString(R.string.hmbgva_toast_unfollowed));
        _canFollow = Constants.TRUE;
        _arrayTextViewText[2] = TPUtil.parseResString(this, R.string.hmbgva_follow);
        _webInterface.setCanFollow(_canFollow);
        _webInterface.JrefreshSettings("'canFollow'");
    }

    @Override
    public void onAlertsCommentBy(Alerts alerts) {
    }


    @Deprecated
    @Override
    public void onCommentsData(data datalist, int cursor) {
        CreateUtils.trace(this, "onCommentsData() " + _data);
        if (datalist.getComments().size() != 0) {
            List<comment> list_comment = new ArrayList<comment>();
            // The count arrives as a string and must be numeric, or Integer.valueOf throws
            // NumberFormatException.
            int i_count = Integer.valueOf(datalist.getCount());
            _tempComic.setComments(i_count);
            if (i_count > 0) {
                comment_count.setVisibility(View.VISIBLE);
                comment_count.setText(i_count + "");
                // The empty list is attached by reference here, so the comments added just below
                // also appear on _tempComic.
                _tempComic.setList_comment(list_comment);
            }
            // Example: 5 comments returned gives the first two plus the TRUE marker; 1 comment
            // gives that one with the FALSE marker. The marker is wrapped in double quotes so it
            // reaches JS as a string literal.
            if (datalist.getComments().size() < 2) {
                _hasMore = "\"" + Constants.FALSE + "\"";
                list_comment.addAll(datalist.getComments());
            } else {
                _hasMore = "\"" + Constants.TRUE + "\"";
                for (int i = 0; i < 2; i++) {
                    list_comment.add(datalist.getComments().get(i));
                }
            }
            // A null result from the JSON helper skips the page update.
            _data = JSONHelper.getStringFromObject(list_comment);

            if (_data != null) {
                _webInterface.JaddComments(_data, _hasMore, 1);
            }
        }
    }

    @Deprecated
    @Override
    public void onAddComments() {
        CreateUtils.trace(this, "onAddComments()");
    }

    /**
     * A tip succeeded: the input popup is replaced by a thanks popup that closes itself one second
     * later.
     */
    @Override
    public void onGiftPoints() {
        dismissWindow();
        showAward(R.layout.dialog_award_thanks);
        // _handler is created in setupAPIs, so this path needs prepareH5 to have run with a valid
        // bundle.
        _handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissWindow();
            }
        }, 1000);
    }

    /**
     * Stores the server flag as given; "0" maps to the favourite label and any other value to the
     * cancel label.
     */
    @Override
    public void onHasFavorite(String hasFavorite) {
        _canFavorite = hasFavorite;
        if (hasFavorite.equals("0")) {
            _arrayTextViewText[1] = TPUtil.parseResString(this, R.string.hmbgva_collect);
        } else {
            _arrayTextViewText[1] = TPUtil.parseResString(this, R.string.hmbgva_collect_cancel);
        }
    }


    @Override
    public void oncFavoriteFailure(String errorCode) {
    }

    @Override
    public void oncFavoriteIStart() {
    }

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _bundleValidated = parseBundle();
        // Loaded before prepareH5 because callbacks write into this array.
        _arrayTextViewText = getResources().getStringArray(R.array.hmbgva_tvtext);
        setContentView(R.layout.activity_h5);
        mInfo = UMAnalyticsManager.getInstance().setmInfo(UMLocationKey.UM_L28, false, false);
        initView();
        // The WebView is built in code and inserted at child index 0 of web_parent, so views
        // declared in the layout are drawn above it.
        _webView = new WebView(this);
        _webView.setHorizontalScrollBarEnabled(false);
        _webView.setVerticalScrollBarEnabled(false);
        FrameLayout.LayoutParams fl_params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        _webView.setLayoutParams(fl_params);
        _webParent.addView(_webView, 0);

        _webView.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= 16) {
            _webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        }
        _webView.getSettings().setDefaultTextEncodingName("UTF-8");
        _webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);


        // Parses nothing itself; it uses the bundle result to choose draft or published loading,
        // or closes the screen.
        prepareH5();// 处理数据


        // Any download the page starts is handed to an external ACTION_VIEW handler, and this
        // screen closes first.
        _webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {
                CreateUtils.trace(H5Activity.this, "onDownloadStart() " + url);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                closeActivity();
                startActivity(intent);
            }
        });

        _webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                CreateUtils.trace(H5Activity.this, "onReceivedError() " + description);
            }

            // Returning true consumes every navigation request, so the page can never leave
            // index.html; such requests are only logged.
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                CreateUtils.trace(H5Activity.this, "shouldOverrideUrlLoading() " + url);
                return true;
            }

            // onPageFinished can fire more than once (for example on hash changes), so
            // onWebPageLoaded guards with _pageFinished.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                CreateUtils.trace(H5Activity.this, "onPageFinished() " + url);
                onWebPageLoaded();
            }
        });

        _webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
        // Loads index.html#/home from the mobile directory; bridge data is pushed later through
        // _webInterface.
        loadWebPage();

    }

    /**
     * Binds the title bar, like button, comment field and bottom bar, and routes their clicks to
     * onClick.
     */
    private void initView() {
        ctLLRLTVTitle = (TextView) findViewById(R.id.ct_rl_tvTitle);// 顶部标题
        ctLLRLIVMore = (ImageView) findViewById(R.id.ct_rl_ivMore);// 右上角更多
        ah_ll_tv_like = (TextView) findViewById(R.id.ah_ll_tv_like);// 喜欢
        ah_rl_et_comment = (EditText) findViewById(R.id.ah_rl_et_comment);// 评论框

        dca_ll_pbSigninCount = (ProgressBar) findViewById(R.id.dca_ll_pbSigninCount);
        dca_ll_rlSignin = (RelativeLayout) findViewById(R.id.dca_ll_rlSignin);// 是否签到的按钮
        // 编辑,发布
        _publish = findViewById(R.id.preview_publish);
        _webParent = (FrameLayout) findViewById(R.id.web_parent);
        // 底部按钮
        _bottomBar = findViewById(R.id.bottom_bar);
        // 分享
        _share = findViewById(R.id.share);
        comment_count = (TextView) findViewById(R.id.comment_count);// 底部导航中的评论中所有的人的数量
        // The same ids are bound again in later switch cases, so adding a button here also needs a
        // matching case in onClick.
        findViewById(R.id.ct_rl_ivMore).setOnClickListener(this);
        findViewById(R.id.ah_ll_tv_like).setOnClickListener(this);
        findViewById(R.id.preview_publish).setOnClickListener(this);
        findViewById(R.id.share).setOnClickListener(this);
        findViewById(R.id.ct_rl_ivBack).setOnClickListener(this);
        findViewById(R.id.ah_ll_tv_share).setOnClickListener(this);
        findViewById(R.id.ah_ll_tv_comment).setOnClickListener(this);
        findViewById(R.id.ah_ll_tvAward).setOnClickListener(this);
    }


    /**
     * Back simply finishes; no page history is used, since in-page navigation is blocked.
     */
    @Override
    public void onBackPressed() {
        closeActivity();
    }

    /**
     * Receives the comment screen result and forwards the new count and list to the page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CreateUtils.trace(this, "onActivityResult() " + requestCode + ", " + resultCode);

        // RESULT_OK here is this class's constant, so the comment screen must return that value
        // for the update to happen.
        if (requestCode == REQUEST_COMMENTS && resultCode == RESULT_OK) {
            String count = data.getStringExtra("ResultCommentCount");
            String list = data.getStringExtra("ResultCommentData");
            CreateUtils.trace(this, "onActivityResult() comments " + count + ", " + list);
            // An empty count is skipped so the page's totals are not overwritten with nothing.
            if (_webInterface != null && !TPUtil.isStrEmpty(count)) {
                _webInterface.JupdateComments(count, list);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Timer pausing is global to all WebViews in the process, which is why it is paired with
     * resumeTimers in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (_webView != null) {
            _webView.pauseTimers();
            _webView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        CreateUtils.trace(this, "onResume()");
        if (_webView != null) {
            _webView.resumeTimers();
            _webView.onResume();
        }
    }


    /**
     * Order: pending requests are cancelled, then the JS bridge is destroyed before the WebView
     * that holds it, then the API objects are released.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelRequest();
        CreateUtils.trace(this, "onDestroy()");
        if (_webInterface != null) {
            _webInterface.destroy();
            _webInterface = null;
        }
        if (_webView != null) {
            _webView.destroy();
            _webView = null;
        }
        _menuDialog = null;
        _shareDialog = null;
        _h5MoreButtonGridViewAdapter = null;
        _popupWindow = null;
        _pwComment = null;
        _jsonFile = null;
        // Currently an empty method.
        stopService();
        if (_productionPublishApi != null) {
            _productionPublishApi.destroy();
        }

        _productionPublishApi = null;
        if (_grouporderListApi != null) {
            _grouporderListApi.destroy();
        }
        _grouporderListApi = null;
        if (_commentAddApi != null) {
            _commentAddApi.destroy();
        }
        _commentAddApi = null;
        if (_commentApi != null) {
            _commentApi.destroy();
        }
        _commentApi = null;
        if (userFollowUserApi != null) {
            userFollowUserApi.destroy();
        }
        userFollowUserApi = null;
        if (_shareComicApi != null) {
            _shareComicApi.destroy();
        }
        _shareComicApi = null;
        _goComics = null;
        if (_comicInfoApi != null) {
            _comicInfoApi.destroy();
        }
        _comicInfoApi = null;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Single dispatcher for the layout buttons and the award popup buttons bound in showAward.
     */
    @Override
    public void onClick(View v) {
        CreateUtils.trace(this, "onclick" + v.getId());
        switch (v.getId()) {
            // 返回
            case R.id.ct_rl_ivBack:
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A282);
                TPUtil.closeActivity(this);
                break;
            // Sends the typed comment only for registered users with non-empty text; the popup is
            // dismissed either way once the user is registered.
            case R.id.ah_rl_tv_send:
                if (!Settings.isRegistered()) {
                    TPUtil.open(this, true);
                    return;
                }
                // 摇起该软键盘
                closeKeyboard(ah_rl_et_comment);
                if (ah_rl_et_comment.getText().length() > 0) {
                    commentAddApiHandler = _commentAddApi.sendComment(_comicId, ah_rl_et_comment.getText().toString(),
                            _replyTo, this);

                } else {
                    CreateUtils.trace(this, "click()", TPUtil.parseResString(_baseContext, R.string.ha_edit_null));
                }
                _pwComment.dismiss();
                break;
            // One button does two jobs: from the draft box it opens the editor, otherwise it
            // returns a publish result to the caller.
            case R.id.preview_publish:
                CreateUtils.trace(this, "onclick publish" + v.getId());
                if (_isFromDraftBox) {
                    edit();
                } else {
                    publish();
                }
                break;
            // 分享
            case R.id.ah_ll_tv_share:
                // isFastClick throttles repeat taps; ShareDialog is created once and reused, with
                // this activity as its share-complete listener.
                if (!TPUtil.isFastClick()) {
                    UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A70);
                    TPUtil.trackEvent("shareEvent", this);
                    if (_shareDialog == null) {
                        _shareDialog = new ShareDialog(this);
                        _shareDialog.setmIOneKeyShare(this);
                    }
                    _shareDialog.onShowShare(ShareUtil.getComicShareModel(_tempComic));
                    _shareDialog.show();
                }
                break;
            // 评论
            case R.id.ah_ll_tv_comment:
                if (Settings.isRegistered()) {
                    _replyTo = "0";
                    prepareCommentActivity();
                } else {
                    TPUtil.open(this, true);
                }
                break;
            // 点赞
            case R.id.ah_ll_tv_like:
                // Needs login; a tap does nothing once _canLike is FALSE, and like() flips it
                // before the request goes out.
                if (!Settings.isRegistered()) {
                    TPUtil.open(this, true);
                    return;
                }
                if(!TPUtil.isFastClick()){
                    if (!Constants.FALSE.equals(_canLike)) {
                        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A72);
                        like();
                        _tvCommonCoins = ah_ll_tv_like;
                    }
                }
                break;
            // 打赏
            case R.id.ah_ll_tvAward:
                // Opens the full award layout; the amount buttons and the submit button inside it
                // come back to this method.
                if (Settings.isRegistered()) {
                    if(!TPUtil.isFastClick()) {
                        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A73);
                        showAward(R.layout.dialog_award);
                    }
                } else {
                    TPUtil.open(this, true);
                }
                break;
            // Separate share button whose dialog is set to "mine" mode and gets no share-complete
            // listener when first created here; if the other share button created the dialog
            // first, that instance is reused unchanged.
            case R.id.share:
                TPUtil.trackEvent("shareEvent", this);
                if (_shareDialog == null) {
                    _shareDialog = new ShareDialog(this);
                    _shareDialog.setMode("mine");
                }
                _shareDialog.onShowShare(ShareUtil.getComicShareModel(_tempComic));
                _shareDialog.show();
                break;
            // Rebuilds the menu each time, so label changes in _arrayTextViewText take effect on
            // the next open.
            case R.id.ct_rl_ivMore:
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A76);
                setupMenuDialog();
                break;



            // 一打赏金额
            case R.id.daLLTVAward1:
                daRLETAwardContent.setText("1");
                break;
            // 10打赏金额
            case R.id.daLLTVAward10:
                daRLETAwardContent.setText("10");
                break;
            // 100打赏金额
            case R.id.daLLTVAward100:
                daRLETAwardContent.setText("100");
                break;
            // 关闭

            case R.id.daRLIVClose:
                dismissWindow();
                break;
            // 点击打赏
            case R.id.daRLLLAward:
                // Submits a tip to the author; isFastClickLong uses a longer throttle than the
                // other buttons.
                if (!Settings.isRegistered()) {
                    TPUtil.open(this, true);
                    return;
                }
                if(!TPUtil.isFastClickLong()) {
                    UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A74, UMEventKey.UM_E74, daRLETAwardContent.getText().toString());
                    // The literal "0" and an empty field are refused with a message; any other
                    // text is sent as the amount.
                    if (!("0").equals(daRLETAwardContent.getText().toString()) && daRLETAwardContent.getText().toString().length() != 0) {
                        comicGiftPointsApiHandler = comicGiftPointsApi.giftPoints(daRLETAwardContent.getText().toString(),
                                "0", _authorId, this);
                    } else {
                        CreateUtils.trace(this, "打赏", getResources().getString(R.string.gugu_award_money_null));
                    }
                }
                break;
            // 关闭
            case R.id.dca_fl_iv_close:
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A75);
                dismissWindow();
                break;

        }
    }

    /**
     * Only logs the back press for analytics; default handling then leads on to onBackPressed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            CreateUtils.trace(this, "onKeyDown() h5Activity 退出");
            UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A282);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Positions follow the label order in R.array.hmbgva_tvtext: 0 copy link, 1 favourite, 2
     * follow, 3 save image, 4 report.
     */
    @Override
    public void onItemClickListener(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            // 保存连接
            case 0:
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A79);
                // The share link carries the comic id encoded with SecureUtil.simpleSecure and the
                // lowercased mode "official".
                _url = Constants.QINIU_SHARE_URL + "json_id=" + SecureUtil.simpleSecure(_comicId) + "&mode="
                        + "OFFICIAL".toLowerCase();// 复制链接
                TPUtil.copyToClipboardManager(_url, this);
                CreateUtils.trace(this, "onItemClickListener", TPUtil.parseResString(this, R.string.gugu_copy_link_tip));
                _menuDialog.dismiss();
                break;
            // 点击收藏
            case 1:
                if (!Settings.isRegistered()) {
                    TPUtil.open(this, true);
                    return;
                }
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A80);
                // Sends the current _canFavorite so the server can toggle; onHasFavorite later
                // stores the new state.
                comicFavoriteOneApiHandler = comicFavoriteOneApi.favoriteOne(_comicId, _canFavorite, this);
                _menuDialog.dismiss();
                break;
            // 点击关注
            case 2:
                clickFollow();
                _menuDialog.dismiss();
                break;
            // 保存到本地
            case 3:
                // The menu is dismissed inside saveComicImage, after the worker thread starts.
                saveComicImage();
                break;
            case 4:
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A84);
                comicReportComicApiHandler = comicReportComicApi.reportComic(_comicId, this);
                _menuDialog.dismiss();
                break;
        }
    }

    /**
     * Starts the export and download on a new thread, since resolving the export address is a
     * network call that cannot run on the main thread.
     */
    private void saveComicImage() {
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A83);
        new Thread(newtWorkRunnable).start();
        _menuDialog.dismiss();
    }

    /**
     * Resolves the comic's JSON URL to an exported image address, then downloads it into the
     * public Pictures folder.
     */
    Runnable newtWorkRunnable = new Runnable() {

        @Override
        public void run() {
            CreateUtils.trace(this, "jsonurl==" + API.getQiniuServerURL() + "/" + Constants.QINIU_COMICS_JSONS_PATH + "/"
                    + TPUtil.stripFilename(_jsonPath));
            // The JSON URL uses only the file name of _jsonPath, because stripFilename removes any
            // local directory part.
            String jsonUrl = API.getQiniuServerURL() + "/" + Constants.QINIU_COMICS_JSONS_PATH + "/"
                    + TPUtil.stripFilename(_jsonPath);
            String url2 = "";
            try {
                String url = "http://export.comics.example/export/" + URLEncoder.encode(jsonUrl, "utf-8");
                CreateUtils.trace(this, "url==" + url);
                // The export endpoint answers with a redirect; the final address is the image
                // source and also supplies the file name.
                url2 = TPUtil.getRedirectUrl(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            CreateUtils.trace(this, "url2==" + url2);
            // 没有拿到导出地址时不再继续
            if (TPUtil.isStrEmpty(url2)) {
                CreateUtils.trace(this, "saveComicImage() no export url");
                return;
            }
            final String url2Final = url2;
            // Example: a redirect ending in "/abc123" saves to Pictures/abc123.jpg; the slash is
            // kept from substring and joins folder and name.
            final String imagePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                    .getPath()
                    + (url2Final.substring(url2Final.lastIndexOf("/"))) + ".jpg";
            CreateUtils.trace(this, "imagePath==" + imagePath);
            File file = new File(imagePath);
            // An existing file with that name counts as already exported and no download is made.
            if (file.exists()) {
                CreateUtils.trace(H5Activity.this, "saveComicImage() saved successed==", _baseContext,
                        getResources().getString(R.string.exported));
            } else {
                TPUtil.downFile(url2Final, imagePath, new RequestCallBack<File>() {
                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        CreateUtils.trace(H5Activity.this, "saveComicImage() saved success.", _baseContext,
                                getResources().getString(R.string.exported));
                        // The media scanner broadcast makes the new image visible to gallery apps.
                        H5Activity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
                                + imagePath)));
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        CreateUtils.trace(H5Activity.this, "saveComicImage() save faile==e==" + e);
                        CreateUtils.trace(H5Activity.this, "saveComicImage() save faile==s==" + s);
                        CreateUtils.trace(H5Activity.this, "saveComicImage() save failed.", _baseContext,
                                getResources().getString(R.string.export_failed));
                        CreateUtils.trace(H5Activity.this, "saveComicImage() save failed.====" + getRequestUrl());
                    }
                });
            }

        }
    };


    /**
     * Called by ShareDialog after a share; it flags the H5 update setting, bumps the local share
     * count and reports the share.
     */
    @Override
    public void onShareComplete() {
        CreateUtils.trace(this, "onShareComplete");
        Settings.setVal(Constants.KEY_H5_UPDATE, Constants.TRUE);
        // The share count is a numeric string; for example "7" becomes "8". A null count is left
        // alone.
        if (_tempComic.getShare() != null) {
            int i_temp = Integer.parseInt(_tempComic.getShare());
            i_temp++;
            _tempComic.setShare(i_temp + "");
        }
        _shareComicApiHandler = _shareComicApi.shareComic(_comicId, this);
    }

    @Override
    public void onReplyComment(String replyTo) {
        showComments(replyTo);
    }

    /**
     * Opens the previous episode by fetching its info; onComicInfoSuccess then restarts this
     * screen for it.
     */
    @Override
    public void onGoBack() {
        CreateUtils.trace(this, "onGoBack()");
        if (_comicsList != null && _comicsList.size() > 0) {
            // Index 1 is the first episode, so values of 1 or less (including -1 when not found)
            // have no previous one.
            if (_groupIndex <= 1) {
                CreateUtils.trace(this, "onGoBack() groupIndex " + _groupIndex, getString(R.string.h5_no_back));
                return;
            }
            // With one-based indexes, the previous episode sits at list position index - 2; for
            // index 3 that is position 1. This holds when the list order follows group_index.
            GroupOrderListInfo listInfo = _comicsList.get(_groupIndex - 2);// 跳出上一个
            if (listInfo != null) {
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A280);
                comicInfoApiHandler = _comicInfoApi.initData(listInfo.getComic_id());
            }
        }
    }

    /**
     * Opens the next episode the same way onGoBack opens the previous one.
     */
    @Override
    public void onGoNext() {
        CreateUtils.trace(this, "onGoNext()");
        if (_comicsList != null && _comicsList.size() > 0) {
            // At index == size the comic is last; for example index 3 in a list of 3 stops here.
            if (_groupIndex >= _comicsList.size()) {
                CreateUtils.trace(this, "onGoNext() groupIndex " + _groupIndex, getString(R.string.h5_no_next));
                return;
            }
            // A one-based index used directly as a zero-based position picks the following entry:
            // index 2 gives position 2, the third episode.
            GroupOrderListInfo listInfo = _comicsList.get(_groupIndex);
            if (listInfo != null) {
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A281);
                comicInfoApiHandler = _comicInfoApi.initData(listInfo.getComic_id());
            }
        }
    }


    @Override
    public void onProductionPublishData(MyComicsData data) {
    }

    @Override
    public void onProductionDraftBoxData(MyComicsData data) {
    }

    @Override
    public void onProductionNetworkError() {
    }

    @Override
    public void onProductionServiceError() {
    }

    /**
     * Restores the dimmed background when the award popup is closed by any means.
     */
    @Override
    public void onDismiss() {
        DialogUtil.setbackgroundNormal(this);
    }


    @Deprecated
    @Override
    public void onComicCommentAddAlerts(Alerts alerts) {
        // The coin count arrives as a string and must be numeric for parseInt.
        _coins = Integer.parseInt(alerts.getCoins());
        animationUtil.coinsShow(_coins, _webView);
    }


    @Deprecated
    @Override
    public void onComicAddComments(String comicId) {
        CreateUtils.trace(this, "onComicAddComments() " + comicId);
        Settings.setVal(Constants.KEY_COMMENT, Constants.TRUE);
        TPUtil.toggleKeyboard(ah_rl_et_comment, false);
    }

    @Deprecated
    @Override
    public void onCommentAddNetworkError(String errorCode) {

    }

    @Override
    public void onGroupOrderListFailure(HttpException error, String msg) {

    }

    /**
     * Parses the series list with Gson; empty lists are ignored and parse errors are only printed.
     */
    @Override
    public void onGroupOrderListSuccess(JsonElement jsonObject) {
        if (jsonObject != null) {
            try {
                Gson gson = new Gson();
                GroupOderListData dataList = gson.fromJson(jsonObject, GroupOderListData.class);
                if (dataList != null) {
                    List<GroupOrderListInfo> list = dataList.getList();
                    if (list != null && list.size() != 0) {
                        CreateUtils.trace(this, "onGroupOrderListSuccess() count " + list.size());
                        parseGroup(list);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Marks the share setting and animates the coins from the first alert only.
     */
    @Override
    public void onShareAlerts(List<Alerts> alertsList) {
        Settings.setVal(Constants.KEY_SHARE, Constants.TRUE);
        if (alertsList != null && alertsList.size() > 0) {
            Alerts _alerts = alertsList.get(0);
            _coins = Integer.parseInt(_alerts.getCoins());
            animationUtil.coinsShow(_coins, _webView);
        }
    }

    /**
     * Saves this comic as the last-read one for its series under "KEYREAD" plus the group id, then
     * replaces this screen with a fresh one for that comic.
     */
    @Override
    public void onComicInfoSuccess(comics modelComic) {
        if (modelComic.getComic_id() == 0)
            modelComic.setComic_id(modelComic.getId());
        Settings.setVal("KEYREAD" + modelComic.getGroup_id(), modelComic.getComic_id() + "");
        // A new activity is started and this one closed, instead of reloading in place, so all
        // state is rebuilt from the new model.
        open(this, modelComic);
        TPUtil.closeActivity(this);
    }

    @Override
    public void onComicInfoNetworkError() {
    }

    @Override
    public void onComicInfoServerError() {
    }

    /**
     * Reply entry point from the page; unregistered users are sent to WelcomeActivity here, while
     * other paths use TPUtil.open.
     */
    public void showComments(String replyTo) {

        if (Settings.isRegistered()) {
            _replyTo = replyTo;
            prepareCommentActivity();
        } else {
            TPUtil.startActivity(this, WelcomeActivity.class);
        }
    }

    /**
     * Passes the current _canFollow so the server chooses follow or unfollow; the reply arrives at
     * onFollow or onUnFollow.
     */
    public void clickFollow() {
        if (!Settings.isRegistered()) {
            TPUtil.open(this, true);
        } else {
            CreateUtils.trace(this, "click follow==" + _canFollow);
            userFollowUserApiHandler = userFollowUserApi.followOne(_authorId, _canFollow, this);
        }
    }

    // 跳到评论页
    private void prepareCommentActivity() {
        // Sends the comic id and reply target to ComicCommentActivity; _replyTo "0" is used for a
        // top-level comment.
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A71);
        CreateUtils.trace(this, "prepareCommentActivity()");
        Bundle bundle = new Bundle();
        bundle.putString(Constants.KEY_H5_COMIC_ID, _comicId);
        bundle.putString(Constants.KEY_H5_REPLYTO, _replyTo);
        Intent intent = new Intent();
        intent.setClass(this, ComicCommentActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_COMMENTS);
    }

    /**
     * Runs at most once after the page loads; it needs _tempComic, which parseBundle always sets.
     */
    private void onWebPageLoaded() {
        if (_pageFinished)
            return;

        if (_tempComic != null) {
            _pageFinished = true;
            if (_webInterface != null) {
                _webInterface.Jstart();
            }
            // Group id 0 means the comic is not part of a series, so no episode list is fetched
            // and back/next stay unset.
            if (_tempComic.getGroup_id() != 0) {
                grouporderListApiHandler = _grouporderListApi.getGroupOrderList(_tempComic.getGroup_id() + "",
                        H5Activity.this);// 漫画栏目列表
            }
        }
    }

    /**
     * Makes sure the draft cache holds this comic before the editor opens it, writing _tempComic
     * there when it is missing.
     */
    private void edit() {
        if (UserDraftManager.getInstance().getComicById(_tempComic.getComic_id()) == null) {
            CreateUtils.trace(this, "edit() comic not found in cache ... force saving");
            UserDraftManager.getInstance().updateComic(_tempComic);
        }
        CreateActivity.open(this, _tempComic.getId(), _tempComic.getTitle(), _tempComic.getData_json(), false);
    }

    /**
     * Returns a publish request to the screen that started this one, then closes.
     */
    protected void publish() {
        Intent intent = new Intent(this, CreateActivity.class);
        intent.putExtra("RequestResult", "KeyResultPublish");
        setResult(RESULT_OK, intent);
        closeActivity();
    }

    /**
     * Needs a valid bundle; a mode other than draft or published sets up the layout and APIs but
     * loads no content.
     */
    protected void prepareH5() {
        if (_bundleValidated) {
            CreateUtils.trace(this, "prepareH5() mode " + _mode);
            setupLayout();// 设置标题和点赞状态
            setupAPIs();
            if (_mode.equals(Constants.MODE_DRAFT)) {
                prepareDraftMode();
            } else if (_mode.equals(Constants.MODE_PUBLISHED)) {
                preparePublishMode();
            }
        } else {
            CreateUtils.trace(this, "prepareH5() missing bundle information", this, R.string.h5_load_failed);
            onH5Failed();
        }
    }

    /**
     * Draft preview hides the publish button, removes the bottom bar and its margin, and picks the
     * JSON source in three steps.
     */
    private void prepareDraftMode() {// 草稿
        _publish.setVisibility(View.GONE);
        // From the draft box the hidden publish view is restyled as an edit button; otherwise
        // share and more are hidden as well.
        if (_isFromDraftBox) {
            _bottomBar.setVisibility(View.GONE);
            _publish.setBackgroundResource(R.drawable.gugu_preview_edit);
            ((TextView) (((ViewGroup) _publish).getChildAt(0))).setText(R.string.btnedit);
        } else {
            _bottomBar.setVisibility(View.GONE);
            _share.setVisibility(View.GONE);
            ctLLRLIVMore.setVisibility(View.GONE);
        }
        // The bottom margin is zeroed because the bottom bar is gone, so the web view fills that
        // space.
        FrameLayout.LayoutParams lp_webparent = (FrameLayout.LayoutParams) _webParent.getLayoutParams();
        lp_webparent.bottomMargin = 0;
        _webParent.setLayoutParams(lp_webparent);
        String fileName = TPUtil.stripFilename(_jsonPath);
        File draftBoxFileName = new File(Settings.getMyComicJsonsDirectory() + File.separator + fileName);
        _jsonFile = new File(_jsonPath);
        // Case 1: not from the draft box, and the JSON exists at _jsonPath itself.
        if (_jsonFile.exists() && !_isFromDraftBox) {
            loadH5App();
        } else if (_isFromDraftBox && draftBoxFileName.exists()) {
            // Case 2: from the draft box, and a copy exists in the user's comic JSON folder.
            CreateUtils.trace(this, "prepareDraftMode() json draft box found " + _jsonFile.getPath());
            _jsonFile = draftBoxFileName;
            loadH5App();
        } else {
            // Case 3: the file is downloaded into the draft folder first, and loading waits for
            // onSuccess; a failure closes the screen.
            CreateUtils.trace(this, "prepareDraftMode() json not found " + _jsonFile.getPath());
            // json not found
            _jsonFile = draftBoxFileName;
            HttpUtils httpUtils = new HttpUtils();
            HttpDownloadHandler httpDownloadHandler = new HttpDownloadHandler(new IHttpDownload() {

                @Override
                public void onSuccess(ResponseInfo<File> responseInfo) {
                    CreateUtils.trace(H5Activity.this, "prepareDraftMode() json download success");
                    loadH5App();
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    onDownloadFailed(error, msg);
                }
            });
            // The download URL uses the same file name that the local copy will be stored under.
            String fileUrl = API.getQiniuServerURL() + Constants.QINIU_COMICS_JSONS_PATH + File.separator + fileName;
            httpUtils.download(fileUrl, draftBoxFileName.getPath(), httpDownloadHandler);
        }
    }

    /**
     * Published mode loads the bridge at once and gets its counters from the server in loadH5App.
     */
    private void preparePublishMode() {
        _publish.setVisibility(View.GONE);
        loadH5App();
    }

    public void cacheResources(String resourcesUrl) {
        CreateUtils.trace(this, "cacheResources() " + resourcesUrl);
    }

    /**
     * Any JSON download failure shows a load-failed message and closes the screen.
     */
    public void onDownloadFailed(HttpException error, String msg) {
        CreateUtils.trace(this, "onDownloadFailed() " + error.getLocalizedMessage(), this, R.string.h5_load_failed);
        closeActivity();
    }

    private void closeActivity() {// 草稿箱h5关闭
        finish();
    }

    /**
     * Sets up the bridge; published mode waits for onGetComicComicData to fill counts, while draft
     * mode fills them from _tempComic right away.
     */
    private void loadH5App() {
        _webInterface = configure(_webView);
        if (_mode.equals(Constants.MODE_PUBLISHED)) {
            comicGetComicDataApiHandler = comicGetComicDataApi.getComicData(_comicId, this);
        } else if (_webInterface != null) {
            _webInterface.setComments(_tempComic.getComments());
            _webInterface.setViews(_tempComic.getViews());
            _webInterface.setLikes(_tempComic.getLikes());
            _webInterface.setTags(TagUtil.getTagName(_tempComic.getTags()));
            _webInterface.setCanFavorite(_canFavorite);
            _webInterface.setCanFollow(_canFollow);
            _webInterface.setCanLike(_canLike);
            // Covers the case where the page finished before the bridge was ready, so
            // onWebPageLoaded could not start it.
            if (_pageFinished) {
                _webInterface.Jstart();
            }
        }

    }

    /**
     * The page is always the local index.html; the comic JSON location reaches it through the
     * bridge's dataPath.
     */
    private void loadWebPage() {
        if (_webView != null) {
            _webView.loadUrl("file:///" + Settings.getMobileDirectory() + File.separator + "index.html" + "#/home",
                    null);
        }
    }

    /**
     * Builds the bridge that the page calls as window.android and seeds it with ids, series info
     * and the JSON location.
     */
    private H5Interface configure(WebView webView) {
        _webInterface = new H5Interface(this, webView);
        String env = "production";
        CreateUtils.trace(H5Activity.this, "configure==" + env);
        _webInterface.setJsonId(SecureUtil.simpleSecure(_comicId));// 作品id
        String st_has_group;
        // Group id 0 means no series; the TRUE or FALSE string is passed to init.
        if (_tempComic.getGroup_id() == 0)
            st_has_group = Constants.FALSE;
        else {
            st_has_group = Constants.TRUE;
        }
        _webInterface.setGroupId(_tempComic.getGroup_id() + "");// 有栏目id
        _webInterface.setGroupName(_tempComic.getGroupName());// 栏目名称
        String dataPath = API.getQiniuServerURL() + "/" + Constants.QINIU_COMICS_JSONS_PATH + "/"
                + TPUtil.stripFilename(_jsonPath);
        if (_mode.equals(Constants.MODE_DRAFT)) {
            dataPath = _jsonFile.getPath();
            File file = new File(dataPath);
            dataPath = "file://" + file.getPath();// 不同的url前缀
        }
        CreateUtils.trace(this, "configure() dataPath " + dataPath);
        _webInterface.setUserid(_authorId);
        _webInterface.init(Constants.DEVICE_MOBILE, _mode, env, _authorName, dataPath,
                "3.0.1", st_has_group);

        // Registered under the name "android"; the page calls the H5Interface methods through that
        // name.
        webView.addJavascriptInterface(_webInterface, "android");

        return _webInterface;
    }

    /**
     * Fills the fields from either the serialized comic model or the loose extras, and reports
     * whether the essentials are present.
     */
    private Boolean parseBundle() {
        _comicId = getIntent().getStringExtra(Constants.KEY_H5_COMIC_ID);
        _jsonPath = getIntent().getStringExtra(Constants.KEY_H5_JSON_PATH);
        _mode = getIntent().getStringExtra(Constants.KEY_H5_PUBLISH_MODE);
        _authorName = getIntent().getStringExtra(Constants.KEY_H5_AUTHOR_NAME);
        _authorId = getIntent().getStringExtra(Constants.KEY_H5_AUTHOR_ID);

        _comicTitle = getIntent().getStringExtra(Constants.KEY_H5_COMIC_TITLE);
        _imageUrl = getIntent().getStringExtra(Constants.KEY_H5_COMIC_IMAGEURL);

        _canLike = getIntent().getStringExtra(Constants.KEY_H5_COMIC_HASLIKE);
        _canFavorite = getIntent().getStringExtra(Constants.KEY_H5_COMIC_HASFAVORITE);
        _canFollow = getIntent().getStringExtra(Constants.KEY_H5_COMIC_HASFOLLOW);
        _isFromDraftBox = getIntent().getBooleanExtra(Constants.KEY_H5_DRAFT_STATE, false);

        // When a model is present, its values replace everything read above, including the flags.
        _tempComic = (comics) getIntent().getSerializableExtra(Constants.KEY_H5_COMIC_MODEL);
        if (_tempComic != null) {
            _comicId = _tempComic.getComic_id() + "";
            _jsonPath = _tempComic.getData_json();
            _authorName = _tempComic.getNickname();
            _authorId = _tempComic.getAuthor_id() + "";
            _comicTitle = _tempComic.getTitle();
            _imageUrl = API.getQiniuServerURL() + _tempComic.getTitle_image();
            _groupId = _tempComic.getGroup_id() + "";
            // The model holds has_* counts while the fields hold ability flags: a liked or
            // followed comic gives FALSE, while favourite keeps the positive sense.
            _canLike = _tempComic.getHas_like() > 0 ? Constants.FALSE : Constants.TRUE;
            _canFavorite = _tempComic.getHas_favorite() > 0 ? Constants.TRUE : Constants.FALSE;
            _canFollow = _tempComic.getHas_follow() > 0 ? Constants.FALSE : Constants.TRUE;
        } else {
            // Without a model, a comics object is built from the extras; comic id and author id
            // must parse as ints or this throws.
            _tempComic = new comics();
            _tempComic.setComic_id(Integer.parseInt(_comicId));
            _tempComic.setData_json(_jsonPath);
            _tempComic.setNickname(_authorName);
            _tempComic.setAuthor_id(Integer.parseInt(_authorId));
            _tempComic.setTitle(_comicTitle);
            _tempComic.setTitle_image(_imageUrl);
        }
        // An empty group name is stored as "" so the bridge never sends null to the page.
        if (TPUtil.isStrEmpty(_tempComic.getGroupName())) {
            _tempComic.setGroupName("");// 为了传到H5中防止为null
        }
        CreateUtils.trace(this, "parseBundle() " + _comicId + ", " + _jsonPath + ", " + _mode + ", " + _authorName
                + ", " + _authorId);
        // Valid only when JSON path, mode and comic id are all non-empty.
        return !TPUtil.isStrEmpty(_jsonPath) && !TPUtil.isStrEmpty(_mode) && !TPUtil.isStrEmpty(_comicId);
    }


    public void stopService() {
    }

    @Deprecated
    public void onJIcomplete() {
    }

    @Deprecated
    public void onJIready() {
    }

    /**
     * Paged comment fetch from the page; draft mode has no server comments, so it does nothing
     * there.
     */
    public void getComments(int page, int pagesize) {
        CreateUtils.trace(this, "getComments() " + page + ", " + pagesize);
        if (_mode.equals(Constants.MODE_PUBLISHED)) {
            commentApiHandler = _commentApi.commentList(_comicId, page, pagesize, 0, this);
        }
    }


    /**
     * Shows the more button and title and sets the like button from the bundle state before any
     * server data arrives.
     */
    private void setupLayout() {
        ctLLRLIVMore.setVisibility(View.VISIBLE);
        ctLLRLIVMore.setImageResource(R.drawable.ah_more);
        ctLLRLIVMore.setScaleType(ImageView.ScaleType.CENTER);

        ctLLRLTVTitle.setText(_comicTitle);
        setLikeDrawable(ah_ll_tv_like, Constants.FALSE.equals(_canLike));
    }

    // 加载more的数据
    public void setupMenuDialog() {
        // Builds a new adapter and dialog on each call from the current labels; item taps come
        // back to onItemClickListener.
        _h5MoreButtonGridViewAdapter = new H5MoreButtonGridViewAdapter(this, false, _arrayTextViewText);
        View customView = getLayoutInflater().inflate(R.layout.dialog_h5_more, null);
        _menuDialog = DialogUtil.createDialog(customView, this, _h5MoreButtonGridViewAdapter, this);
    }

    @Override
    public void closeKeyboard(EditText _rlEtComment) {
        // Hides the soft keyboard shown for the given field, using that field's window token.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(_rlEtComment.getWindowToken(), 0);
    }

    /**
     * Shows a full-screen popup from the given layout; only the award layout gets click handlers,
     * while the thanks layout is just shown.
     */
    public void showAward(int layoutId) {
        // 得到打赏布局
        final View awardView = getLayoutInflater().inflate(layoutId, null);
        daRLETAwardContent = (EditText) awardView.findViewById(R.id.daRLETAwardContent);
        if (layoutId == R.layout.dialog_award) {
            awardView.findViewById(R.id.daLLTVAward1).setOnClickListener(this);
            awardView.findViewById(R.id.daLLTVAward10).setOnClickListener(this);
            awardView.findViewById(R.id.daLLTVAward100).setOnClickListener(this);
            awardView.findViewById(R.id.daLLTVAwardX).setOnClickListener(this);
            awardView.findViewById(R.id.daRLIVClose).setOnClickListener(this);
            awardView.findViewById(R.id.daRLLLAward).setOnClickListener(this);
        }
        // A focusable popup so the amount field can take keyboard input.
        _popupWindow = new PopupWindow(awardView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        /** 设置背景色,透明色 */
        ColorDrawable cd = new ColorDrawable(0x000000);
        // The colour has alpha 0, so the background is fully transparent; a background is what
        // lets a PopupWindow close on outside touches on older Android versions.
        _popupWindow.setBackgroundDrawable(cd);

        // 弹出新窗口后成灰色
        DialogUtil.setbackgroundDark(this);

        // 点击外部消失
        _popupWindow.setOutsideTouchable(true);
        // onDismiss restores the dimmed activity background on every close path.
        _popupWindow.setOnDismissListener(this);
        // 设置可以获得焦点
        _popupWindow.setFocusable(true);
        _popupWindow.showAtLocation(awardView, Gravity.CENTER, 0, 0);// 全屏
        _popupWindow.update();
    }

    /**
     * Closes the current award popup; does nothing if none has been shown.
     */
    public void dismissWindow() {
        if (_popupWindow != null) {
            _popupWindow.dismiss();
            DialogUtil.setbackgroundNormal(this);
        }
    }

    /**
     * Sends a like only while _canLike is TRUE, and clears it first so fast repeat calls cannot
     * send twice.
     */
    public void like() {
        if (_canLike.equals(Constants.TRUE)) {
            _canLike = Constants.FALSE;
            comicLikeApiHandler = comicLikeApi.Like(_comicId, this);
        }
    }

    /**
     * Switches icon, text and colour between the liked and not-liked looks.
     */
    private void setLikeDrawable(TextView textViewLike, boolean islike) {
        Drawable drawable_like = ContextUtils.getInstance().getResources()
                .getDrawable(islike ? R.drawable.ah_likes : R.drawable.ah_like);
        // 文字居中在按钮左边
        drawable_like.setBounds(0, 0, drawable_like.getMinimumWidth(), drawable_like.getMinimumHeight());
        // setCompoundDrawables draws nothing without bounds, which is why setBounds uses the
        // minimum size first.
        textViewLike.setCompoundDrawables(drawable_like, null, null, null);
        textViewLike.setText(islike ? R.string.ha_like_already : R.string.ha_like);
        textViewLike.setTextColor(islike ? getResources().getColor(R.color.data4) : getResources()
                .getColor(R.color.white));

    }

    /**
     * Creates the handler and every API object; prepareH5 runs it only with a valid bundle, so
     * later calls depend on that.
     */
    private void setupAPIs() {
        _handler = new Handler();
        comicGetComicDataApi = new ComicGetComicDataApi(this);
        comicGiftPointsApi = new ComicGiftPointsApi(this);
        comicFavoriteOneApi = new ComicFavoriteOneApi(this);
        comicReportComicApi = new ComicReportComicApi(this);
        comicLikeApi = new ComicLikeApi(this);

        _comicInfoApi = new ComicInfoApi(this, this);
        _shareComicApi = new ShareComicApi(this);// 分享
        _productionPublishApi = new ProductionPublishApi(this);
        _grouporderListApi = new GroupOrderListApi(this);// 获取系列漫画列表api
        userFollowUserApi = new UserFollowUserApi(this);// 关注用户
        _commentApi = new CommentApi(this);// 获取评论列表
        _commentAddApi = new CommentAddApi(this);// 添加评论

        // Comment paging starts at page 1 with 10 per page.
        _page = 1;
        _pagesize = 10;
        _hasMore = Constants.FALSE;
    }

    public void onH5Failed() {
        closeActivity();

    }

    /**
     * Caches the series list, then finds this comic in it and tells the page whether back and next
     * exist.
     */
    private void parseGroup(final List<GroupOrderListInfo> list) {// 查找当前作品在栏目中的位置
        CreateUtils.trace(H5Activity.this, "parseGroup() comic list size " + list.size());
        CreateUtils.trace(H5Activity.this, "parseGroup() found comic at group index " + list.toString());
        GroupListCacheSQLDataManager.getInstance().updateAll(list);
        _comicsList = list;
        for (int i = 0; i < _comicsList.size(); i++) {
            GroupOrderListInfo info = _comicsList.get(i);
            CreateUtils.trace(H5Activity.this, "parseGroup() found comic at group index " + info);
            // Entries whose comic id does not equal _comicId are skipped; if none match,
            // _groupIndex stays -1.
            if (_comicId == null || !_comicId.equals(info.getComic_id())) {
                continue;
            }
            // group_index must be a numeric string.
            _groupIndex = Integer.parseInt(info.getGroup_index());
            if (_webInterface != null) {
                // Example: index 2 in a list of 3 gives both back and next; index 3 gives back
                // only.
                if (_groupIndex > 1) {
                    _webInterface.setHasBack(Constants.TRUE);
                } else {
                    _webInterface.setHasBack(Constants.FALSE);
                }
                if (_groupIndex == _comicsList.size()) {
                    _webInterface.setHasNext(Constants.FALSE);
                } else {
                    _webInterface.setHasNext(Constants.TRUE);
                }
                _webInterface.JupdateGroupInfo();
            }
            break;
        }

    }

    /**
     * 作品详情
     */
    @Override
    public void onGetComicComicData(comics comicData) {
        // Applies the server state for this viewer, updates the like button and menu labels, then
        // fills the bridge.
        CreateUtils.trace(this, "onComicData() ");
        _canFavorite = comicData.getHas_favorite() + "";
        _arrayTextViewText[1] = comicData.getHas_favorite() == 0 ? TPUtil.parseResString(this, R.string.hmbgva_collect) : TPUtil
                .parseResString(this, R.string.hmbgva_collect_cancel);// 用户是否收藏 1 已收藏 0未收藏
        // The viewer's own comic always gets FALSE so the follow action is hidden, whatever
        // has_follow says.
        _canFollow = comicData.getHas_follow() > 0 ? Constants.FALSE : Constants.TRUE;
        if (Settings.getUserId().equals(comicData.getAuthor_id() + "")) {// 自己的作品就隐藏关注的按钮
            _canFollow = Constants.FALSE;
        }
        // The menu label uses the raw has_follow value, so it can differ from _canFollow on the
        // viewer's own comic.
        _arrayTextViewText[2] = comicData.getHas_follow() == 0 ? TPUtil.parseResString(this, R.string.hmbgva_follow) : TPUtil
                .parseResString(this, R.string.hmbgva_follow_cancel);
        _canLike = comicData.getHas_like() > 0 ? Constants.FALSE : Constants.TRUE;
        setLikeDrawable(ah_ll_tv_like, Constants.FALSE.equals(_canLike));// 更新点赞按钮

        if (_webInterface != null) {
            List<comment> list_comment = comicData.getComment_list();
            CreateUtils.trace(this, "onComicData() " + list_comment.toString());
            // The list is reversed in place before it is turned into JSON, so the page gets the
            // opposite of the server order.
            Collections.reverse(list_comment);
            String _data = JSONHelper.getStringFromObject(list_comment);
            CreateUtils.trace(this, "onComicData() " + _data);
            _webInterface.setCommentsData(_data);
            _webInterface.setComments(comicData.getComments());// 设置评论
            _webInterface.setAuthorName(comicData.getNickname());
            CreateUtils.trace(this, "comics.getNickname()==" + comicData.getNickname());
            CreateUtils.trace(this, "comics.getAvatar()==" + comicData.getAvatar());
            _webInterface.setAvatar(comicData.getAvatar());
            // Sex "0" maps to female and every other value to male; a null sex throws here.
            _webInterface.setGender(comicData.getSex().equals("0") ? "female" : "male");
            _webInterface.setViews(comicData.getViews());
            _webInterface.setLikes(comicData.getLikes());
            _webInterface.setTags(TagUtil.getTagName(comicData.getTags()));
            _webInterface.setCanFavorite(_canFavorite);
            _webInterface.setCanFollow(_canFollow);
            _webInterface.setCanLike(_canLike);
            // If the page has not finished yet, onWebPageLoaded will call Jstart later.
            if (_pageFinished) {
                _webInterface.Jstart();
            }
        }
    }


    @Override
    public void onGetComicFailure(String errorCode) {
    }


    @Override
    public void onReportComicFailure(String errorCode) {
    }



    @Override
    public void onLikeSuccess() {
        // Local state is updated at once so the count shows +1 without another request, and
        // has_like blocks a second like.
        _tempComic.setHas_like(1);// 改变状态不能在点击成功了
        _tempComic.setLikes(_tempComic.getLikes() + 1);
        _canLike = Constants.FALSE;
        _webInterface.setCanLike(Constants.FALSE);
        _webInterface.setLikes(_tempComic.getLikes());
        // Only the likes and canLike settings are refreshed on the page, passed as a JS array
        // literal.
        _webInterface.JrefreshSettings("['likes', 'canLike']");
        setLikeDrawable(ah_ll_tv_like, true);// 更新点赞按钮
    }

    @Override
    public void onComicLikeAlerts(Alerts alerts) {
        // The coin count must be a numeric string; coins are animated over the web view.
        _coins = Integer.parseInt(alerts.getCoins());
        animationUtil.coinsShow(_coins, _webView);
    }

}
