/*
 * Shows one news item: a WebView header renders the HTML body fetched by ComicGetNewsInfoApi, a
 * footer container lists up to two of the newest comments from CommentV2Api, and a bottom bar
 * handles comment, share and like. onCreate wires the views, reads the intent extras and issues
 * the first fetch. onGetNewsInfoComicData then fills the title, counts and WebView, and starts the
 * comment refresh. Fields such as _keyWord, likeNum, hasLike and mNewsUrl are shared state between
 * the fetch callback, the share dialogs and the like handler. After any pause, onResume fetches
 * the item again, and a failed fetch shows a retry control that fetches it the same way.
 */
package com.evneren.gugu.modules.web_h5;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.comics.ComicGetNewsInfoApi;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.interfaces.OnShareResultListener;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.ShareUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.bottombar.ComicBottomBarView;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.common.widget.titlebar.ImageActionTitleBar;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.comic.Comics;
import com.evneren.gugu.data.model.comment.CommentData;
import com.evneren.gugu.data.model.config.Config;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.comment.CommentActivity;
import com.evneren.gugu.modules.comment.api.CommentV2Api;
import com.evneren.gugu.modules.create.views.android.dialog.publish.ShareDialog;
import com.evneren.gugu.modules.plan.widget.PlanCommentView;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.LogUtils;

import java.util.List;

/**
 * Acts as the receiver of both the news fetch callbacks and the bottom bar clicks, passing itself
 * as the callback to each.
 */
public class NewsActivity extends BaseActivity implements ComicGetNewsInfoApi.ComicGetNewsInfoCallback, ComicBottomBarView.ComicBottomBarViewCallBack {

    private ImageActionTitleBar titleBarView;
    private ListView lvContent;
    private WebView webView;

    private ComicLoadingWidget loadingView;

    private String newsId;

    private CommentV2Api commentV2Api;

    /**
     * Counts copied from the last fetched item. hasLike holds 1 when the item is liked, and
     * changeLike sets it to 1 locally.
     */
    private int commentNum;
    private int likeNum;
    private int hasLike;

    /**
     * Item title, used as the page title and as share text. It stays null until the first fetch
     * succeeds, so a share before then passes null.
     */
    private String _keyWord;
    /**
     * Share link, built in init only when newsId is non-empty. It stays null otherwise.
     */
    private String mNewsUrl;
    /**
     * Set by onPause and by the retry control, and never cleared. Once it is true, every onResume
     * fetches again, so only the first onResume after onCreate skips the fetch.
     */
    private boolean _isInit;

    private LinearLayout llCommentContainer;

    private ComicBottomBarView mComicBottomBarView;
    private ComicGetNewsInfoApi comicGetNewsInfoApi;

    /**
     * Intent extra keys for optional analytics event ids, fired on a bottom bar share and on a
     * successful share.
     */
    private static final String SHARE_ANALYTICS_ID = "extra_share_analytics_id";
    private static final String SHARE_SUCCESS_ANALYTICS_ID = "extra_share_success_analytics_id";
    private String shareAnalyticsId;
    private String shareSuccessAnalyticsId;

    /**
     * Convenience overloads that end in the four-argument open with null analytics ids, so no
     * share events are tracked.
     */
    public static void open(Context context, String newsId) {
        open(new ContextProxy(context), newsId);
    }

    public static void open(ContextProxy contextProxy, String newsId) {
        open(contextProxy, newsId, null, null);
    }

    /**
     * Packs the news id and both analytics ids into the intent that init reads back.
     */
    public static void open(ContextProxy contextProxy, String newsId, String shareAnalyticsId, String shareSuccessAnalyticsId) {
        Intent intent = new Intent(contextProxy.getContext(), NewsActivity.class);
        intent.putExtra("extra_news_id", newsId);
        intent.putExtra(SHARE_ANALYTICS_ID, shareAnalyticsId);
        intent.putExtra(SHARE_SUCCESS_ANALYTICS_ID, shareSuccessAnalyticsId);
        contextProxy.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_news);
        // initView must run before init, because init uses mComicBottomBarView and titleBarView.
        // init must run before the fetch, because it sets newsId and creates comicGetNewsInfoApi.
        initView();
        init();

        // First fetch. The following onResume does not repeat it, because _isInit is still false
        // at that point.
        comicGetNewsInfoApi.getNewsInfo(newsId, this);
    }

    /**
     * Builds the scrolling page from a ListView whose only rows are a WebView header and a comment
     * footer.
     */
    private void initView() {
        titleBarView = findViewById(R.id.title_bar);
        titleBarView.setOnBackClickListener(new BackTitleBar.OnBackClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lvContent = findViewById(R.id.lv_content);
        // Uses the application context for the WebView, which onDestroy destroys and then nulls.
        webView = new WebView(getApplicationContext());
        llCommentContainer = new LinearLayout(this);
        llCommentContainer.setOrientation(LinearLayout.VERTICAL);
        lvContent.addHeaderView(webView);
        lvContent.addFooterView(llCommentContainer);
        // An adapter with zero items, so the list only scrolls the header and footer together.
        // Both are added before setAdapter, which older platform versions require.
        lvContent.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return 0;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return null;
            }
        });
        loadingView = findViewById(R.id.loading_view);
        if (loadingView != null) {
            // Puts the loading widget in its initial state. initData makes the same call before
            // each later fetch, and the fail path passes 1 as the first argument instead.
            loadingView.setComicLoading(0, 0, 0);
        }
        mComicBottomBarView = findViewById(R.id.comicBottomBarView);
        mComicBottomBarView.setViewVisibility();
        mComicBottomBarView.setCallBack(this);
        mComicBottomBarView.setCommentHint(R.string.comic_bottom_bar_view_comment_short);
    }

    /**
     * Reads the extras, then sets up the share button, the share URL and the WebView behavior.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        newsId = getIntent().getStringExtra("extra_news_id");
        shareAnalyticsId = getIntent().getStringExtra(SHARE_ANALYTICS_ID);
        shareSuccessAnalyticsId = getIntent().getStringExtra(SHARE_SUCCESS_ANALYTICS_ID);

        // Without a news id, the bottom bar is hidden and neither the share button nor the share
        // URL is set up.
        mComicBottomBarView.setVisibility(TextUtils.isEmpty(newsId) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(newsId)) {
            // Title-bar share button. Unlike the bottom bar share, it tracks no analytics events.
            titleBarView.addImageButton(R.drawable.icon_tb_light_share, ContextCompat.getColor(this, R.color.color_222222), new ImageActionTitleBar.OnActionClickListener() {
                @Override
                public void onClick(View v) {
                    final ShareDialog shareDialog = new ShareDialog(NewsActivity.this);
                    shareDialog.setOnShareResultListener(new OnShareResultListener() {
                        @Override
                        public void onShareComplete(String arg0) {
                            shareDialog.dismiss();
                        }

                        @Override
                        public void onShareCancel() {

                        }

                        @Override
                        public void onShareFail(String arg0) {

                        }
                    });
                    LogUtils.d("url==" + mNewsUrl);
                    LogUtils.d("_keyWord ====" + _keyWord);
                    shareDialog.setShareModel(ShareUtil.ShareModel.createNewsShareModel(
                            mNewsUrl, _keyWord));
                    shareDialog.show();
                }
            });
        }
        // Placeholder state until the fetch returns: zero likes, and a title from _keyWord, which
        // is still null here.
        likeNum = 0;
        mComicBottomBarView.setLike(true, likeNum);
        titleBarView.setTitle(_keyWord);

        comicGetNewsInfoApi = new ComicGetNewsInfoApi(this);

        commentV2Api = CommentV2Api.getCommentApi(this);

        if (!TextUtils.isEmpty(newsId)) {
            // Example: for news id 42, the URL is the configured share base followed by
            // ?news_id=42&mode=official.
            mNewsUrl = Config.getShareExternal() + "?news_id=" + newsId + "&mode=" + "OFFICIAL".toLowerCase();
            LogUtils.d("init()==" + mNewsUrl);
        }

        webView.getSettings().setJavaScriptEnabled(true);
        WebSettings webSettings = webView.getSettings();
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // A download started inside the page is handed to IntentUtil.openWebUrl, and the activity
        // finishes if that call returns true.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                if (IntentUtil.openWebUrl(new ContextProxy(NewsActivity.this), url)) {
                    finish();
                }
            }
        });
        // Every link navigation is sent out through IntentUtil.openWebUrl. Returning true keeps
        // the WebView on the loaded body.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                IntentUtil.openWebUrl(new ContextProxy(NewsActivity.this), url);
                return true;
            }
        });
    }

    /**
     * Pauses the WebView's JavaScript timers, which are process-wide, and marks the page to be
     * fetched again on resume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.pauseTimers();
            webView.onPause();
        }
        _isInit = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    /**
     * Resumes the WebView, then fetches again only if _isInit is set. It shows the loading state
     * first, so that state covers the old content until the success callback hides it.
     */
    private void initData() {
        if (webView != null) {
            webView.resumeTimers();
            webView.onResume();
        }
        if (_isInit) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.setComicLoading(0, 0, 0);
            comicGetNewsInfoApi.getNewsInfo(newsId, this);
        }
    }

    /**
     * Tears down the WebView before super.onDestroy and nulls the field, which the null checks in
     * onPause and initData rely on.
     */
    @Override
    protected void onDestroy() {
        dismissLoadingDialog();
        if (webView != null) {
            webView.removeAllViews();
            webView.setTag(null);
            webView.clearHistory();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    /**
     * Success callback. It returns early once the fragment manager is destroyed, so a result that
     * arrives after the activity has ended touches no views.
     */
    @Override
    public void onGetNewsInfoComicData(Comics comics) {
        if (getSupportFragmentManager().isDestroyed()) {
            return;
        }
        loadingView.setVisibility(View.GONE);
        titleBarView.setTitle(comics.getTitle());
        _keyWord = comics.getTitle();
        likeNum = comics.getLikes();
        commentNum = comics.getComments();
        hasLike = comics.getHas_like();
        // Example: has_like 1 with 5 likes calls setLike(false, 5), the same form changeLike uses
        // after a local like.
        mComicBottomBarView.setLike(comics.getHas_like() == 1 ? false : true, comics.getLikes());
        mComicBottomBarView.setCommentCount(comics.getComments());
        // The body arrives as HTML text and is loaded with an empty base URL, rather than fetched
        // from a URL.
        webView.loadDataWithBaseURL("", comics.getBody(), "text/html", "UTF-8", "");

        // Registers the comment list callback again on every successful fetch. newsNewestRefresh
        // then triggers the load.
        commentV2Api.initNewsNewestList(newsId, new CommentV2Api.ICommentListCallBack() {
            @Override
            public void onStartRefresh() {

            }

            @Override
            public void onLoadSuccess(List<CommentData> datas) {

            }

            @Override
            public void onRefreshSuccess(final String s, List<CommentData> list) {
                // Rebuilds the footer from scratch, so repeated refreshes do not stack comments.
                llCommentContainer.removeAllViews();

                View cLabel = getLayoutInflater().inflate(R.layout.view_comic_comment, null);
                TextView tvComments = cLabel.findViewById(R.id.textViewComments);
                // The header count uses commentNum from the news item, not the size of the
                // returned list.
                tvComments.setText(getString(R.string.web_comments, commentNum));
                llCommentContainer.addView(cLabel);

                // Example: 5 comments show the first two plus a "check more" row, 1 comment shows
                // just that one, and 0 shows only the header.
                if (list.size() >= 2) {
                    for (int i = 0; i < 2; i++) {
                        createTalk(list.get(i), llCommentContainer);
                    }
                    View view = getLayoutInflater().inflate(R.layout.view_check_more_bottom, null);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommentActivity.openNewsComment(NewsActivity.this, newsId, "0");
                        }
                    });
                    llCommentContainer.addView(view);
                } else {
                    for (int i = 0; i < list.size(); i++) {
                        createTalk(list.get(i), llCommentContainer);
                    }
                }
            }

            @Override
            public void onFail(Exception e, String msg) {

            }
        });
        commentV2Api.newsNewestRefresh();
    }

    @Override
    public void onHasLike(String uid) {

    }

    /**
     * Failure callback. It shows the loading widget in its retry state, and retrying sets _isInit
     * so that initData fetches again.
     */
    @Override
    public void onGetNewsInfoFail(Exception e, String msg) {
        if (getSupportFragmentManager().isDestroyed()) {
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        loadingView.setComicLoading(1, 0, 0);
        loadingView.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View v) {
                _isInit = true;
                initData();
            }
        });
    }

    public void changeLike() {
        // This is an optimistic like: the request result is ignored and the count is bumped
        // locally. hasLike is also set locally until the next fetch.
        RepositoryProvider.providerNewsRepository().likeNews(newsId).ignoreElements().subscribe();
        hasLike = 1;
        likeNum++;
        mComicBottomBarView.setLike(false, likeNum);
    }

    /**
     * Adds one comment view to the layout. Tapping it opens the news comment screen with "0", and
     * a reply opens that screen with the commenter's nickname.
     */
    private void createTalk(final CommentData c, LinearLayout layout) {
        PlanCommentView talk = new PlanCommentView(this);
        talk.setComment(c, -1);
        talk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommentActivity.openNewsComment(NewsActivity.this, newsId, "0");
            }
        });
        talk.setOnReplyClickListener(new PlanCommentView.OnReplyClickListener() {
            @Override
            public void onReply() {
                CommentActivity.openNewsComment(NewsActivity.this, newsId, c.getNickname());
            }
        });
        layout.addView(talk);
    }

    @Override
    public void onComicBottomBarViewItemClick(int position) {
        // 0: comment, 1: share, 3: like
        switch (position) {
            // Commenting needs a login. Without one, the welcome screen opens instead.
            case 0:
                if (SettingsManagement.isLogin()) {
                    CommentActivity.openNewsComment(this, newsId, "0");
                } else {
                    WelcomeActivity.openWelcome(NewsActivity.this, true);
                }
                break;
            // Fires the optional share event on every tap. The success event fires only from
            // onShareComplete.
            case 1: {
                if (!TextUtils.isEmpty(shareAnalyticsId)) {
                    AnalyticsUtil.trackEvent(shareAnalyticsId);
                }
                final ShareDialog shareDialog = new ShareDialog(this);
                shareDialog.setOnShareResultListener(new OnShareResultListener() {
                    @Override
                    public void onShareComplete(String arg0) {
                        if (!TextUtils.isEmpty(shareSuccessAnalyticsId)) {
                            AnalyticsUtil.trackEvent(shareSuccessAnalyticsId);
                        }
                        shareDialog.dismiss();
                    }

                    @Override
                    public void onShareCancel() {
                    }

                    @Override
                    public void onShareFail(String arg0) {
                    }
                });
                shareDialog.setShareModel(ShareUtil.ShareModel.createNewsShareModel(
                        mNewsUrl, _keyWord));
                shareDialog.show();
                break;
            }
            case 3: {
                if (!SettingsManagement.isLogin()) {
                    WelcomeActivity.openWelcome(NewsActivity.this, true);
                } else {
                    // Liking requires a login, a click that is not a repeat fast click, and a
                    // like state that is not already liked.
                    if (!TPUtil.isFastClick() && hasLike != 1) {
                        changeLike();
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Returns a fixed page name string for this screen.
     */
    @Override
    public String getPageName() {
        return "4hyxxtztz";
    }
}
