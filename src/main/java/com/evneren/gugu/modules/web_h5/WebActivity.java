/*
 * Shows one news article as HTML in a WebView, with a short preview of its newest comments and a
 * bottom bar for liking, commenting and sharing. onCreate runs initView, then init, which reads
 * the intent extras in parseBundle, builds the WebView into a layout that depends on whether a
 * news id was given, and requests the news info. The result arrives in onGetNewsInfoComicData,
 * which loads the body HTML, fills the title and counters, and then fetches the newest comments to
 * render the preview. onPause sets _isInit, so the next onResume refetches through initData, and
 * bottom bar clicks are routed by index in onComicBottomBarViewItemClick.
 */
package com.evneren.gugu.modules.web_h5;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.comics.ComicGetNewsInfoApi;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.IOnekeyShare;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.Constants;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.PullToRefreshUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.ShareUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.common.widget.FoundWebView;
import com.evneren.gugu.common.widget.bottombar.ComicBottomBarView;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.titlebar.BackTitleBarView;
import com.evneren.gugu.common.widget.titlebar.ImageActionTitleBarView;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.comic.Comics;
import com.evneren.gugu.data.model.comment.CommentData;
import com.evneren.gugu.data.model.config.Config;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.comment.CommentActivity;
import com.evneren.gugu.modules.comment.api.CommentV2Api;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.views.android.dialog.publish.ShareDialog;
import com.evneren.gugu.modules.plan.widget.PlanCommentView;
import com.evneren.gugu.modules.web_h5.adapter.WebAdapter;
import com.evneren.gugu.modules.welcome.WelcomeActivity;

import java.util.List;

/**
 * 网页Activity
 */
public class WebActivity extends BaseActivity
        implements AbsListView.OnScrollListener, PullToRefreshBase.OnRefreshListener2<ListView>, FoundWebView.ScrollInterface
        , ComicGetNewsInfoApi.ComicGetNewsInfoCallback, ComicBottomBarView.ComicBottomBarViewCallBack {

    /**
     * Vertical container for the comment preview. init creates it only when a news id is present,
     * it is added as the list footer, and each comment refresh empties and refills it.
     */
    private LinearLayout aw_ll_llCommentContainer;
    /**
     * Inflated from the layout but used only as a scroll host: the WebView layout is its header,
     * the comment container its footer, and pull refresh is disabled.
     */
    private PullToRefreshListView aw_ll_ptrlvListNewsImg;
    private ImageActionTitleBarView titleBarView;

    /**
     * Created in code in init, not inflated. onDestroy sets it to null, so the null checks in
     * onPause and initData skip it afterwards.
     */
    private WebView aw_llXWalkView;
    private ComicBottomBarView mComicBottomBarView;
    /**
     * False at creation, so the first onResume does not fetch a second time (init already
     * fetched). onPause and the retry listener set it true, and it is never reset, so every later
     * resume refetches.
     */
    private boolean _isInit;
    //加载布局
    private ComicLoadingWidget loadingView;

    private CommentV2Api commentV2Api;

    /**
     * Share link built in init from Config.getShareExternal, the news id and mode "official"; it
     * stays null when no id was passed.
     */
    private String mNewsUrl;

    private String _id;
    private String _keyWord;
    private String _url;
    private String _comments;
    private String _likes;
    /**
     * Holds the string "true" or "false"; the like click compares it with "true" to block a second
     * like.
     */
    private String _hasLike;
    /**
     * Set to 1 and 10 in init.
     */
    private int _page;
    private int _pagesize;
    private int _coins;
    private PullToRefreshUtil _pullToRefreshUtil;
    /**
     * Set to "0" before opening comments from the bottom bar, the same value the preview and
     * "check more" views pass; the reply button passes a nickname instead.
     */
    private String _replyTo;
    private ComicGetNewsInfoApi comicGetNewsInfoApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before init, because parseBundle and init touch the title bar, bottom
        // bar and list view that initView looks up.
        super.onCreate(savedInstanceState);
        CreateUtils.trace(this, "onCreate()");
        setContentView(R.layout.activity_web);
        initView();
        init();
    }




    /**
     * Finds the title bar, list, loading widget and bottom bar. Back closes the screen through
     * IntentUtil, and the loading widget starts in state (0,0,0); the failure path later passes 1
     * as the first value together with a retry listener.
     */
    private void initView() {
        titleBarView = (ImageActionTitleBarView) findViewById(R.id.title_bar);
        titleBarView.setOnBackClickListener(new BackTitleBarView.OnBackClickListener() {
            @Override
            public void onClick(View v) {

                IntentUtil.closeActivity(v.getContext());

            }
        });


        aw_ll_ptrlvListNewsImg = (PullToRefreshListView) findViewById(R.id.aw_ll_ptrlvListNewsImg);


        loadingView= (ComicLoadingWidget) findViewById(R.id.loading_view);
        mComicBottomBarView= (ComicBottomBarView) findViewById(R.id.comicBottomBarView);
        mComicBottomBarView.setViewVisibility();
        mComicBottomBarView.setCallBack(this);
        if(loadingView!=null){
            loadingView.setComicLoading(0,0,0);

        }



    }

    @Override
    protected void onPause() {
        super.onPause();

        if (aw_llXWalkView != null) {
            // pauseTimers is global for all WebViews in the process, so initData must call
            // resumeTimers on return or JavaScript timers stay stopped.
            aw_llXWalkView.pauseTimers();
            aw_llXWalkView.onPause();
        }
        // Marks that the screen has been shown once, so the next onResume reloads the news and
        // comments.
        _isInit=true;

    }

    @Override
    protected void onResume() {
        super.onResume();

                // Always runs on resume, including right after onCreate, where only the timer
                // resume takes effect because _isInit is still false.
                initData();




    }

    private void initData(){



        if (aw_llXWalkView != null) {
            aw_llXWalkView.resumeTimers();
            aw_llXWalkView.onResume();
        }

        // Shows the loading state again and refetches only when a non-empty id is known; an empty
        // id leaves the loading widget visible.
        if(_isInit){
            loadingView.setVisibility(View.VISIBLE);
            loadingView.setComicLoading(0,0,0);

            if (!TextUtils.isEmpty(_id)) {
                comicGetNewsInfoApi.getNewsInfo(_id, this);
            }
        }
    }


    @Override
    protected void onDestroy() {

        // The WebView is destroyed before super.onDestroy and set to null so later lifecycle calls
        // do not reach it.
        dismissLoadingDialog();
        if (aw_llXWalkView != null) {
            aw_llXWalkView.destroy();
            aw_llXWalkView = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    protected void onNewIntent(Intent intent) {

    }

    /**
     * 点赞
     *
     * @param hasLike
     */
    @Override
    public void onHasLike(String hasLike) {

    }

    /**
     * 漫画详情获取成功
     *
     * @param mComics
     */
    @Override
    public void onGetNewsInfoComicData(Comics mComics) {

        // Network callbacks can arrive after the screen is gone; once the fragment manager reports
        // destroyed, views are no longer touched.
        if(this.getSupportFragmentManager().isDestroyed())
            return;

        if(mComics==null){
            return;
        }



        // Loads the returned body HTML directly with an empty base URL, text/html and UTF-8,
        // instead of navigating to a page.
        aw_llXWalkView.loadDataWithBaseURL("", mComics.getBody(), "text/html", "UTF-8", "");
        loadingView.setVisibility(View.GONE);

        titleBarView.setTitle(mComics.getTitle());
        _keyWord = mComics.getTitle();
        _likes=""+mComics.getLikes();
        // has_like above zero means already liked, e.g. 1 gives "true" and setLike(false, likes)
        // below; setLike's first argument is the inverse, as in changeLike.
        _hasLike=mComics.getHas_like() > 0 ? "true" : "false";
        _comments= String.valueOf(mComics.getComments());


        mComicBottomBarView.setLike(mComics.getHas_like() > 0 ? false : true, mComics.getLikes());
        mComicBottomBarView.setCommentCount(mComics.getComments());
        mComicBottomBarView.setCommentHint(R.string.comic_bottom_bar_view_comment_short);
        // 初始化
        commentV2Api.initNewsNewestList(_id, new CommentV2Api.ICommentListCallBack() {
            @Override
            public void onStartRefresh() {

            }

            @Override
            public void onRefreshSuccess(final String commentCount, final List<CommentData> commentList) {
                //添加评论
                aw_ll_llCommentContainer.removeAllViews();
                View view_comment_count= getLayoutInflater().inflate(R.layout.view_comic_comment,null);
                ((TextView)view_comment_count.findViewById(R.id.textViewComments)).setText(getString(R.string.web_comments,_comments));
                aw_ll_llCommentContainer.addView(view_comment_count);
                // At most two comments are shown, plus a "check more" link. Example: 5 comments
                // give header, 2 comment views and the link; 1 comment gives header and that one
                // view; 0 gives only the header.
                if (commentList.size() >= 2) {
                    for (int i = 0; i < 2; i++) {
                        final CommentData comment = commentList.get(i);
                        createTalk(comment, aw_ll_llCommentContainer);
                    }

                    //查看全部评论
                    View view_checkMoreComment= getLayoutInflater().inflate(R.layout.view_check_more_bottom,null);
                    view_checkMoreComment.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CommentActivity.openNewsComment(WebActivity.this, _id, "0");
                        }
                    });
                    aw_ll_llCommentContainer.addView(view_checkMoreComment);

                } else {

                    for (int i=0;i<commentList.size();i++){
                        final CommentData comment = commentList.get(i);
                        createTalk(comment, aw_ll_llCommentContainer);
                    }

                }

            }

            @Override
            public void onLoadSuccess(List<CommentData> commentList) {

            }



            @Override
            public void onFail(Exception ex, String message) {

            }

        });
        // Must follow initNewsNewestList so the callback above is in place before the request
        // starts.
        commentV2Api.newsNewestRefresh();
    }

    /**
     * 漫画详情获取失败
     *
     * @param ex
     */
    @Override
    public void onGetNewsInfoFail(Exception ex, String mMessage) {
        // Same guard as the success path: no view work after the screen is destroyed.
        if(this.getSupportFragmentManager().isDestroyed())
            return;

        // Shows the failure state; the retry listener sets _isInit and calls initData, so it
        // refetches without waiting for a pause and resume.
        loadingView.setVisibility(View.VISIBLE);
        loadingView.setComicLoading(1,0,0);
        loadingView.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View view) {
                _isInit=true;
                initData();
            }
        });

    }

    /**
     * Reads extras, resets paging and likes, builds and configures the WebView, then starts the
     * news request.
     */
    private void init() {
        parseBundle();
        _page = 1;
        _pagesize = 10;
        _likes = "0";

        // _likes is forced to "0" after parseBundle, so Integer.parseInt gets a number here
        // whatever the extra held.
        mComicBottomBarView.setLike(true, Integer.parseInt(_likes));
        titleBarView.setTitle(_keyWord);


        comicGetNewsInfoApi = new ComicGetNewsInfoApi(this);
        commentV2Api= CommentV2Api.getCommentApi(this);


        aw_llXWalkView = new WebView(this);

        //内嵌WebView
        LinearLayout linearLayout = new LinearLayout(this);

        // With an id, the WebView's layout becomes the list header and the comment container the
        // footer. Without one, the layout is added to the list's parent FrameLayout filling it and
        // the list is hidden; parseBundle has already hidden the bottom bar.
        if (_id != null) {
            // Example: share base "B" and id "42" give "B?news_id=42&mode=official".
            mNewsUrl=Config.getShareExternal() + "?news_id=" + _id + "&mode=" + "OFFICIAL".toLowerCase();
            CreateUtils.trace(this,"init()=="+mNewsUrl);

            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.addView(aw_llXWalkView);

            aw_ll_llCommentContainer = new LinearLayout(this);
            aw_ll_llCommentContainer.setOrientation(LinearLayout.VERTICAL);
            initPullToRefreshUtil(linearLayout);
        } else {
            FrameLayout fl_root= (FrameLayout) aw_ll_ptrlvListNewsImg.getParent();
            FrameLayout.LayoutParams layoutParams=new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            fl_root.addView(linearLayout,layoutParams);
            linearLayout.addView(aw_llXWalkView);
            aw_ll_ptrlvListNewsImg.setVisibility(View.GONE);
        }

        // JavaScript is enabled for the loaded body, and pages may open windows without a user
        // gesture.
        aw_llXWalkView.getSettings().setJavaScriptEnabled(true);
        aw_llXWalkView.getSettings().setDefaultTextEncodingName("UTF-8");
        aw_llXWalkView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // A download hands the URL to whichever app handles ACTION_VIEW and finishes this screen
        // first.
        aw_llXWalkView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent();

                intent.setAction(Intent.ACTION_VIEW);

                intent.setData(Uri.parse(url));
                WebActivity.this.finish();
                startActivity(intent);
            }

        });

        // Every link tapped in the page is sent to an external ACTION_VIEW handler; returning true
        // keeps the WebView itself from navigating. If no app can open the URL, it is only logged.
        aw_llXWalkView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                UmengTrackUtils.clickLinkInWeb();
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    CreateUtils.trace(WebActivity.this, "no activity for url:" + url);
                }
                return true;
            }
        });




        // The reply lands in onGetNewsInfoComicData or onGetNewsInfoFail.
        comicGetNewsInfoApi.getNewsInfo(_id, this);

    }

    /**
     * Refresh mode is DISABLED with this activity as listener. Header and footer are added before
     * setAdapter, which ListView requires on older Android versions.
     */
    private void initPullToRefreshUtil(LinearLayout linearLayout) {
        _pullToRefreshUtil = new PullToRefreshUtil();
        _pullToRefreshUtil.initPullToRefreshListView(aw_ll_ptrlvListNewsImg, PullToRefreshBase.Mode.DISABLED, this, this);
        aw_ll_ptrlvListNewsImg.getRefreshableView().addHeaderView(linearLayout);
        aw_ll_ptrlvListNewsImg.getRefreshableView().addFooterView(aw_ll_llCommentContainer);
        aw_ll_ptrlvListNewsImg.setAdapter(new WebAdapter(this));
    }

    /**
     * Copies the extras into fields. The bottom bar and the title bar share button appear only
     * when an id was passed.
     */
    private void parseBundle() {

        _id = getIntent().getStringExtra(Constants.KEY_WEB_ID);
        _keyWord = getIntent().getStringExtra(Constants.KEY_WEB_WORD);
        _url = getIntent().getStringExtra(Constants.KEY_WEB_URL);
        _comments = getIntent().getStringExtra(Constants.KEY_WEB_COMMENTS);
        _likes = getIntent().getStringExtra(Constants.KEY_WEB_LIKES);

        mComicBottomBarView.setVisibility(_id == null ? View.GONE : View.VISIBLE);
        if (_id != null) {
            titleBarView.addImageButton(R.drawable.icon_tb_light_share, ContextCompat.getColor(this, R.color.color_222222), new ImageActionTitleBarView.OnActionClickListener() {
                @Override
                public void onClick(View view) {
                    ShareDialog mShareDialog = new ShareDialog(WebActivity.this);
                    mShareDialog.setmIOneKeyShare(new IOnekeyShare() {
                        @Override
                        public void onShareComplete() {
                            mShareDialog.dismiss();

                        }
                    });

                    // mNewsUrl and _keyWord are read at click time, so the share uses the title
                    // from the fetched news once it has arrived.
                    CreateUtils.trace(this,"url=="+mNewsUrl);
                    CreateUtils.trace(this,"_keyWord ===="+_keyWord);


                    mShareDialog.onShowShare(ShareUtil.ShareModel.createNewsShareModel(mNewsUrl, _keyWord));
                    mShareDialog.show();
                }
            });
        }
        if (_url != null) {
            // replaceAll treats the holder constant as a regular expression when swapping in the
            // current user id.
            _url = _url.replaceAll(Constants.KET_UID_HOLDER, SettingsManagement.getUserId());
            CreateUtils.trace(this, "replace uid:" + _url);
        }
    }

    /**
     * 浏览H5文件
     *
     * @param context
     * @param keyWord
     * @param url
     */
    @Deprecated
    public static void open(Context context, String keyWord, String url) {
        // Passes no id, so the opened screen takes the full-screen WebView layout without bottom
        // bar or comments.
        Bundle bundle = new Bundle();
        bundle.putString(Constants.KEY_WEB_WORD, keyWord);
        bundle.putString(Constants.KEY_WEB_URL, url);
        IntentUtil.startActivity(context, WebActivity.class, bundle);
    }

    /***
     *
     * @param context
     * @param tilte
     * @param id
     * @param body
     * @param likes
     * @param comments
     * @deprecated
     */
    @Deprecated
    public static void open(Context context, String tilte, String id, String body, String likes, String comments) {
        // Passes an id, so the opened screen shows the bottom bar, share button and comment
        // preview.
        Bundle bundle = new Bundle();
        bundle.putString(Constants.KEY_WEB_WORD, tilte);
        bundle.putString(Constants.KEY_WEB_ID, id);
        bundle.putString(Constants.KEY_WEB_BODY, body);
        bundle.putString(Constants.KEY_WEB_LIKES, likes);
        bundle.putString(Constants.KEY_WEB_COMMENTS, comments);
        IntentUtil.startActivity(context, WebActivity.class, bundle);
    }


    /**
     * 与上面的方法废除
     * @param context
     * @param title
     * @param id
     */
    public static void open2(Context context,String title,String id){
        // Builds a plain Intent and starts it from the given context, with only title and id as
        // extras.
        Bundle bundle = new Bundle();
        bundle.putString(Constants.KEY_WEB_WORD, title);
        bundle.putString(Constants.KEY_WEB_ID, id);
        Intent intent=new Intent(context,WebActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }


    /**
     * 点赞
     */
    public void changeLike() {
        // Sends the like request and ignores its result; the counter and state change at once
        // without waiting for it.
        CreateUtils.trace(WebActivity.this, "changeLike()");
        RepositoryProvider.providerNewsRepository().likeNews(_id).ignoreElements().subscribe();
        CreateUtils.trace(WebActivity.this, "onLike()");
        // Example: "12" becomes "13"; _hasLike becomes "true", so the bottom bar will not call
        // this again.
        _likes = "" + (Integer.parseInt(_likes) + 1);
        _hasLike = "true";
        mComicBottomBarView.setLike(false, Integer.parseInt(_likes));
    }





    /**
     * Adds one comment view to the list. Tapping it opens the news comments with "0", and its
     * reply button opens them with the commenter's nickname.
     */
    private void createTalk(CommentData comment, LinearLayout talklist) {
        PlanCommentView mAsPlanCommentView = new PlanCommentView(this);
        mAsPlanCommentView.setComment(comment, -1);
        mAsPlanCommentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommentActivity.openNewsComment(WebActivity.this, _id, "0");
            }
        });
        mAsPlanCommentView.setOnReplyClickListener(new PlanCommentView.OnReplyClickListener() {
            @Override
            public void onReply() {
                CommentActivity.openNewsComment(WebActivity.this, _id, comment.getNickname());
            }
        });

        talklist.addView(mAsPlanCommentView);
    }



    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull refresh is disabled, so any refresh is marked complete at once with no reload.
        aw_ll_ptrlvListNewsImg.onRefreshComplete();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Same as pull down: nothing to load, so the indicator is cleared at once.
        aw_ll_ptrlvListNewsImg.onRefreshComplete();
    }



    /**
     * 回调
     */
    @Override
    public void onSChanged(int l, int t, int oldl, int oldt) {

        CreateUtils.trace(this, "onSChanged(int l, int t, int oldl, int oldt)");

        // Content height times scale is the page height in pixels, e.g. 1000 x 2 = 2000.
        float webcontent = aw_llXWalkView.getContentHeight() * aw_llXWalkView.getScale();// webview的高度
        float webnow = aw_llXWalkView.getHeight() + aw_llXWalkView.getScrollY();// 当前webview的高度
        CreateUtils.trace(this, "webcontent=" + webcontent);// 在手机上当前加载的页面实际高度
        CreateUtils.trace(this, "webnow=" + webnow);// 在手机上当前页面已经显示的区域高度

        // Bottom is reached when that height equals view height plus scroll: 2000 - (800 + 1200) =
        // 0. Both branches only log; no state changes.
        if (aw_llXWalkView.getContentHeight() * aw_llXWalkView.getScale() - (aw_llXWalkView.getHeight() + aw_llXWalkView.getScrollY()) == 0) {
            CreateUtils.tracerr(this, "onSChanged=l=" + l + "t==" + t + "oldl==" + oldl + "oldt=" + oldt);
            CreateUtils.tracerr(this, "已经处于底端");
        } else {
            CreateUtils.tracerr(this, "onSChanged=l=" + l + "t==" + t + "oldl==" + oldl + "oldt=" + oldt);
            CreateUtils.tracerr(this, "已经处于中端");
        }
        if (aw_llXWalkView.getScaleY() == 0) {
            CreateUtils.tracerr(this, "onSChanged=l=" + l + "t==" + t + "oldl==" + oldl + "oldt=" + oldt);
            CreateUtils.tracerr(this, "已经处于顶端");
        }
    }



    @Override
    public void onComicBottomBarViewItemClick(int index) {
        // Index 0 opens comments, 1 shares, 3 likes; any other index does nothing.
        switch (index) {
            case 0:
                // Unregistered users are sent to the welcome screen; registered users open the
                // comment screen for this news.
                if (!Settings.isRegistered()) {
                    WelcomeActivity.openWelcome(WebActivity.this, true);
                }else if (Settings.isRegistered()) {
                    _replyTo = "0";
                    CommentActivity.openNewsComment(this, _id, _replyTo);
                } else {
                    WelcomeActivity.openWelcome(WebActivity.this, true);
                }
                break;
            case 3:

                CreateUtils.trace(this,"click _hasLike=="+_hasLike);
                if (!Settings.isRegistered()) {
                    WelcomeActivity.openWelcome(WebActivity.this, true);
                }else {
                    // Liking needs a non-fast click and no earlier like; TPUtil.isFastClick
                    // filters rapid repeated taps.
                    if (!TPUtil.isFastClick() && !"true".equals(_hasLike)) {
                        changeLike();
                    }
                }

                break;
            case 1:

                // Builds the same share dialog as the title bar button, with the current link and
                // title.
                ShareDialog mShareDialog = new ShareDialog(WebActivity.this);
                mShareDialog.setmIOneKeyShare(new IOnekeyShare() {
                    @Override
                    public void onShareComplete() {
                        mShareDialog.dismiss();

                    }
                });

                CreateUtils.trace(this,"url=="+mNewsUrl);
                CreateUtils.trace(this,"_keyWord ===="+_keyWord);


                mShareDialog.onShowShare(ShareUtil.ShareModel.createNewsShareModel(mNewsUrl, _keyWord));
                mShareDialog.show();

                break;
        }
    }
}
