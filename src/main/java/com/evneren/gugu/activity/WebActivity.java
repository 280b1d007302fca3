/*
 * Shows either a news article or a plain web page in a WebView built in code, adding a like,
 * comment and share bar only when a news id arrives in the Intent. onCreate finds views, wires
 * clicks, then init reads the extras and sets up the WebView. With an id, the WebView becomes the
 * header of a pull-to-refresh list whose footer previews comments; without one, it is laid over
 * that list, which is hidden. Loading HTML from the body extra requests news info, whose callback
 * sets title, counts and like state and then requests comment page one, which onCommentsData
 * renders. Like count and like state live in _likes and _hasLike, shared by the like callbacks and
 * setLikeDrawable.
 */
package com.evneren.gugu.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evneren.gugu.R;
import com.evneren.gugu.adapter.WebAdapter;
import com.evneren.gugu.api.API;
import com.evneren.gugu.api.CommentApi;
import com.evneren.gugu.api.comics.ComicGetNewsInfoApi;
import com.evneren.gugu.api.comics.ComicLikeNewsApi;
import com.evneren.gugu.api.qiniu.QiniuApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.create.views.android.view.edit.publish.ShareDialog;
import com.evneren.gugu.interfaces.IDialogUtil;
import com.evneren.gugu.interfaces.IOnekeyShare;
import com.evneren.gugu.model.Alerts;
import com.evneren.gugu.model.comics;
import com.evneren.gugu.model.comment;
import com.evneren.gugu.model.data;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.ContextUtils;
import com.evneren.gugu.utils.H5Util;
import com.evneren.gugu.utils.PullToRefreshUtil;
import com.evneren.gugu.utils.ScreenUtil;
import com.evneren.gugu.utils.SecureUtil;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.utils.ShareUtil;
import com.evneren.gugu.utils.TPUtil;
import com.evneren.gugu.widget.FoundWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * 程序包名:com.evneren.gugu.activity
 * 类名称:WebActivity
 * 类实现描述：H5 页面
 */
public class WebActivity extends BaseActivity implements CommentApi.ICommentApiCallback, ComicLikeNewsApi.ComicLikeNewsCallback, IDialogUtil, AbsListView.OnScrollListener, PullToRefreshBase.OnRefreshListener2<ListView>, FoundWebView.ScrollInterface, View.OnClickListener, ComicGetNewsInfoApi.ComicGetNewsInfoCallback {

    /**
     * Created in init rather than taken from the layout, so the lifecycle methods null-check it
     * before use.
     */
    private WebView aw_llXWalkView;
    private String _keyWord;
    private String _id;
    /**
     * Page address from the Intent; onItemClickListener overwrites it with a share link that is
     * only copied, not loaded.
     */
    private String _url;
    private PopupWindow _popupWindow;   //弹框


    private String mNewsUrl;

    private TextView ct_rl_tvTitle;
    private ImageView ct_rl_ivMore;

    private LinearLayout aw_ll_llCommentContainer;
    private EditText aw_rl_etComment;
    private RelativeLayout aw_ll_rlComment;
    private TextView aw_ll_tvComment;
    private TextView aw_ll_tvLike;
    /**
     * Comment page number: init and onAddComments set it to 1, and onCommentsData replaces rather
     * than appends while it is 1.
     */
    private int _page;
    private int _pagesize;
    private String _body;
    private PullToRefreshUtil _pullToRefreshUtil;
    private PullToRefreshListView aw_ll_ptrlvListNewsImg;
    private LinearLayout gugu_aw_ll_llContainer;
    private Handler _handler;
    private String _comments;
    /**
     * Like count kept as a decimal string because onNewsLikeSuccess parses it with
     * Integer.parseInt and setLikeDrawable shows it as text.
     */
    private String _likes;
    /**
     * Holds Constants.TRUE or Constants.FALSE; when TRUE the like button sends no further request.
     */
    private String _hasLike;

    private ComicLikeNewsApi comicLikeNewsApi;
    private ComicGetNewsInfoApi comicGetNewsInfoApi;
    private CommentApi _commentApi;
    /**
     * Comment id the next posted comment replies to; set to "0" when the comment screen is opened
     * from the bar, or to a comment's id when a comment row is tapped.
     */
    private String _replyTo;
    private List<comment> _listComment;

    private int _coins;
    /**
     * Stays false until the first onPause, so the first onResume makes no extra request and only
     * later returns refresh the counts.
     */
    private boolean _isInit;
    private boolean _commentOnOff = false;

    private final String TAG = "WebActivity";

    /**
     * 方法描述：   onCreate 生命周期
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before init, because parseBundle inside init changes the visibility of
        // views that initView looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        initView();
        initListener();
        init();
    }

    /**
     * 方法描述：   初始化控件
     */
    private void initView() {
        ct_rl_tvTitle = (TextView) findViewById(R.id.ct_rl_tvTitle);
        ct_rl_ivMore = (ImageView) findViewById(R.id.ct_rl_ivMore);
        aw_ll_rlComment = (RelativeLayout) findViewById(R.id.aw_ll_rlComment);
        aw_ll_tvComment = (TextView) findViewById(R.id.aw_ll_tvComment);
        aw_ll_tvLike = (TextView) findViewById(R.id.aw_ll_tvLike);
        aw_rl_etComment = (EditText) findViewById(R.id.aw_rl_etComment);
        aw_ll_ptrlvListNewsImg = (PullToRefreshListView) findViewById(R.id.aw_ll_ptrlvListNewsImg);
        gugu_aw_ll_llContainer = (LinearLayout) findViewById(R.id.gugu_aw_ll_llContainer);
    }

    /**
     * 方法描述：   初始化事件
     */
    private void initListener() {
        findViewById(R.id.ct_rl_ivBack).setOnClickListener(this);
        findViewById(R.id.ct_rl_ivMore).setOnClickListener(this);
        findViewById(R.id.aw_ll_tvComment).setOnClickListener(this);
        findViewById(R.id.aw_ll_tvLike).setOnClickListener(this);
        findViewById(R.id.aw_rl_tvSend).setOnClickListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // pauseTimers pauses JavaScript timers for every WebView in the process, not just this
        // one; onResume undoes both calls.
        if (aw_llXWalkView != null) {
            aw_llXWalkView.pauseTimers();
            aw_llXWalkView.onPause();
        }
        _isInit = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (aw_llXWalkView != null) {
            aw_llXWalkView.resumeTimers();
            aw_llXWalkView.onResume();
        }
        if (_isInit) {
            // Refetches news info after returning, for example from the comment screen, so counts
            // and like state are current again.
            comicGetNewsInfoApi.getNewsInfo(_id, this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (aw_llXWalkView != null) {
            aw_llXWalkView.destroy();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    protected void onNewIntent(Intent intent) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.aw_rl_tvSend://发表评论
                // Unregistered users are sent to TPUtil.open and nothing is posted.
                if (!Settings.isRegistered()) {
                    TPUtil.open(this, true);
                    break;
                }
                // Empty input posts nothing; it shows a message and reopens the keyboard instead.
                if (aw_rl_etComment.getText().length() > 0) {
                    _commentApi.commentAddNews(_id, aw_rl_etComment.getText().toString(), _replyTo, this);
                    closeKeyboard(aw_rl_etComment);
                } else {
                    CreateUtils.trace(this, getString(R.string.ha_edit_null), getString(R.string.ha_edit_null));
                    toggleKeyboard(aw_rl_etComment, true);
                }
                // Runs on both send branches, collapsing the comment layout whether or not a
                // request went out.
                H5Util.openOrCloseCommentLayout(false, aw_ll_rlComment, aw_ll_tvComment, this);
                break;
            case R.id.ct_rl_ivBack://返回
                TPUtil.closeActivity(this);
                break;
            case R.id.aw_ll_tvComment://点击打开评论
                if (!Settings.isRegistered()) {
                    TPUtil.open(this, true);
                } else if (Settings.isRegistered()) {
                    // "0" marks the next comment as top-level rather than a reply.
                    _replyTo = "0";
                    Bundle bundle = new Bundle();
                    bundle.putString(Constants.KEY_WEB_ID, _id);
                    Intent intent = new Intent(this, NewsCommentActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    TPUtil.startActivity(this, WelcomeActivity.class);
                }
                break;
            case R.id.aw_ll_tvLike:
                CreateUtils.trace(this, "click _hasLike==" + _hasLike);
                if (!Settings.isRegistered()) {
                    TPUtil.open(this, true);
                } else if (!TPUtil.isFastClick()) {
                    if (!Constants.TRUE.equals(_hasLike)) {
                        changeLike();//点赞
                    }
                }
                break;
            case R.id.ct_rl_ivMore://分享
                // The dialog's callback dismisses it when sharing completes; the share model uses
                // the news link built in init and the current title.
                final ShareDialog shareDialog = new ShareDialog(this);
                shareDialog.setmIOneKeyShare(new IOnekeyShare() {
                    @Override
                    public void onShareComplete() {
                        shareDialog.dismiss();
                    }
                });
                CreateUtils.trace(this, "url==" + mNewsUrl);
                CreateUtils.trace(this, "_keyWord ====" + _keyWord);
                shareDialog.onShowShare(ShareUtil.getNewsShareModel(mNewsUrl, _keyWord));
                shareDialog.show();
                break;
        }
    }

    /**
     * 方法描述：   服务数据请求错误
     */
    @Override
    public void onFailure(String message) {
    }

    /**
     * 方法描述：   开始请求数据
     */
    @Override
    public void onIStart() {
    }





    @Override
    public void onHasLike(String hasLike) {

    }

    @Override
    public void onGetNewsInfoComicData(comics comicsInfo) {
        // The title from the server is used only if the Intent gave none; _keyWord follows it so
        // the share text matches the header.
        if (TPUtil.isStrEmpty(ct_rl_tvTitle.getText().toString())) {
            ct_rl_tvTitle.setText(comicsInfo.getTitle());
            _keyWord = comicsInfo.getTitle();
        }
        aw_ll_tvComment.setText(comicsInfo.getComments() + "");
        _likes = comicsInfo.getLikes() + "";
        // has_like is compared as text, so a value of 1 gives TRUE whether the server sends a
        // number or a string, and anything else gives FALSE.
        _hasLike = "1".equals("" + comicsInfo.getHas_like()) ? Constants.TRUE : Constants.FALSE;
        setLikeDrawable(aw_ll_tvLike, "1".equals("" + comicsInfo.getHas_like()));//是否喜欢，true=喜欢
        // Chains the first comment page request after news info, so comments load only on the body
        // path or after a resume.
        _commentApi.commentListNews(_id, _page, _pagesize, this);
    }

    @Override
    public void onAlertsCommentBy(Alerts alerts) {
        Settings.setVal(Constants.KEY_COMMENT, Constants.TRUE);
        // The coins value must be numeric or parseInt throws NumberFormatException; the amount is
        // animated over the WebView.
        _coins = Integer.parseInt(alerts.getCoins());
        animationUtil.coinsShow(_coins, aw_llXWalkView);
    }

    @Override
    public void onCommentsData(data commentData, int position) {
        CreateUtils.trace("WebActivity", commentData.getComments().toString());
        // Page 1 replaces the cached list; any other page appends to it.
        if (_page == 1) {
            _listComment.clear();
        }
        _listComment.addAll(commentData.getComments());
        // The footer is rebuilt from the whole list on every response.
        aw_ll_llCommentContainer.removeAllViews();
        // At most two comments are previewed: with 5 cached comments, items 0 and 1 plus a "check
        // more" row are added; with 1, only that one; with 0, the footer stays empty.
        if (_listComment.size() >= 2) {
            for (int i = 0; i < 2; i++) {
                comment commentItem = _listComment.get(i);
                createTalk(commentItem.getUser_id() + "", commentItem.getId() + "", commentItem.getReply_to_user(), API.getQiniuServerURL() + commentItem.getAvatar(), commentItem.getNickname(),
                        commentItem.getMessage(),
                        commentItem.getCreated(),
                        aw_ll_llCommentContainer);
            }
            // The "check more" row opens the full comment screen for the same news id.
            View view_checkMoreComment = getLayoutInflater().inflate(R.layout.view_check_more_bottom, null);
            view_checkMoreComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putString(Constants.KEY_WEB_ID, _id);
                    Intent intent = new Intent(WebActivity.this, NewsCommentActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            aw_ll_llCommentContainer.addView(view_checkMoreComment);
        } else {
            for (comment commentItem : _listComment) {
                createTalk(commentItem.getUser_id() + "", commentItem.getId() + "", commentItem.getReply_to_user(), API.getQiniuServerURL() + commentItem.getAvatar(), commentItem.getNickname(),
                        commentItem.getMessage(),
                        commentItem.getCreated(),
                        aw_ll_llCommentContainer);
            }
        }
    }

    @Override
    public void onAddComments() {
        // Clears the input and reloads page 1 so the preview includes the comment just posted.
        aw_rl_etComment.setText("");
        _page = 1;
        _commentApi.commentListNews(_id, _page, _pagesize, this);
    }

    /**
     * 方法描述：   初始化变量/事件/服务/适配等
     */
    private void init() {
        parseBundle();
        _page = 1;
        // Ten comments per page, though the preview shows at most two.
        _pagesize = 10;
        // Counts and title from the Intent appear until onGetNewsInfoComicData replaces them.
        aw_ll_tvComment.setText(_comments);
        aw_ll_tvLike.setText(_likes);
        ct_rl_tvTitle.setText(_keyWord);
        comicLikeNewsApi = new ComicLikeNewsApi(this);
        comicGetNewsInfoApi = new ComicGetNewsInfoApi(this);
        _commentApi = new CommentApi(this);
        _listComment = new ArrayList<comment>();
        _handler = new Handler();
        /**创建webView*/
        aw_llXWalkView = new WebView(this);
        LinearLayout linearLayout = new LinearLayout(this);
        if (_id != null) {
            // Share link for the news item, built from the id and the lower-cased mode.
            mNewsUrl = Constants.QINIU_SHARE_NEWS_URL + "json_id=" + _id + "&mode=" + "OFFICIAL".toLowerCase();
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.addView(aw_llXWalkView);
            aw_ll_llCommentContainer = new LinearLayout(this);
            aw_ll_llCommentContainer.setOrientation(LinearLayout.VERTICAL);
            // News mode: the WebView sits in a vertical LinearLayout used as the list header, and
            // the comment container becomes the footer.
            initPullToRefreshUtil(linearLayout);
        } else {
            // Web page mode: the list's parent must be a FrameLayout, or this cast throws
            // ClassCastException; the WebView fills it and the list is hidden.
            FrameLayout frameLayout = ((FrameLayout) aw_ll_ptrlvListNewsImg.getParent());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            frameLayout.addView(linearLayout, layoutParams);
            linearLayout.addView(aw_llXWalkView);
            aw_ll_ptrlvListNewsImg.setVisibility(View.GONE);
        }
        aw_llXWalkView.getSettings().setJavaScriptEnabled(true);
        aw_llXWalkView.getSettings().setDefaultTextEncodingName("UTF-8");
        aw_llXWalkView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Downloads are passed to another app through an ACTION_VIEW Intent for the URL, and this
        // activity finishes first.
        aw_llXWalkView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                WebActivity.this.finish();
                WebActivity.this.startActivity(intent);
            }
        });
        aw_llXWalkView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        aw_llXWalkView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                super.onProgressChanged(webView, newProgress);
            }

            @Override
            public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
                return super.onJsAlert(webView, url, message, jsResult);
            }
        });
        // A body means news mode: the HTML loads with an empty base URL and the news info request
        // starts the count and comment chain; otherwise _url loads as a plain page.
        if (_body != null) {
            aw_llXWalkView.loadDataWithBaseURL("", _body, "text/html", "UTF-8", "");
            comicGetNewsInfoApi.getNewsInfo(_id, this);
        } else {
            aw_llXWalkView.loadUrl(_url, null);
        }
    }

    private void initPullToRefreshUtil(LinearLayout linearLayout) {
        _pullToRefreshUtil = new PullToRefreshUtil();
        // Mode.DISABLED turns off pulling, so the refresh callbacks below only close the
        // indicator.
        _pullToRefreshUtil.initPullToRefreshListView(aw_ll_ptrlvListNewsImg, PullToRefreshBase.Mode.DISABLED, this, this);
        // Header and footer are added before setAdapter, which older ListView versions require.
        aw_ll_ptrlvListNewsImg.getRefreshableView().addHeaderView(linearLayout);
        aw_ll_ptrlvListNewsImg.getRefreshableView().addFooterView(aw_ll_llCommentContainer);
        WebAdapter webAdapter = new WebAdapter(this);
        aw_ll_ptrlvListNewsImg.setAdapter(webAdapter);
    }

    /**
     * 方法描述：   从Intent解析参数
     */
    private void parseBundle() {
        _id = getIntent().getStringExtra(Constants.KEY_WEB_ID);
        _keyWord = getIntent().getStringExtra(Constants.KEY_WEB_WORD);
        _url = getIntent().getStringExtra(Constants.KEY_WEB_URL);
        _body = getIntent().getStringExtra(Constants.KEY_WEB_BODY);
        _comments = getIntent().getStringExtra(Constants.KEY_WEB_COMMENTS);
        _likes = getIntent().getStringExtra(Constants.KEY_WEB_LIKES);
        // The comment bar and share button appear only when an id is present, matching the
        // news-mode branch in init.
        gugu_aw_ll_llContainer.setVisibility(_id == null ? View.GONE : View.VISIBLE);
        ct_rl_ivMore.setVisibility(_id != null ? View.VISIBLE : View.GONE);
        ct_rl_ivMore.setImageResource(R.drawable.ah_share);
    }

    /**
     * 方法描述：   打开Activity
     */
    public static void open(Context context, String keyWord, String url) {
        // Starts plain web page mode, since no id or body is supplied.
        Bundle bundle = new Bundle();
        bundle.putString(Constants.KEY_WEB_WORD, keyWord);
        bundle.putString(Constants.KEY_WEB_URL, url);
        TPUtil.startActivity(context, WebActivity.class, bundle);
    }

    /**
     * 方法描述：   打开Activity
     */
    public static void open(Context context, String tilte, String id, String body, String likes, String comments) {
        // Starts news mode; body is loaded as HTML and likes and comments seed the bar until the
        // server replies.
        Bundle bundle = new Bundle();
        bundle.putString(Constants.KEY_WEB_WORD, tilte);
        bundle.putString(Constants.KEY_WEB_ID, id);
        bundle.putString(Constants.KEY_WEB_BODY, body);
        bundle.putString(Constants.KEY_WEB_LIKES, likes);
        bundle.putString(Constants.KEY_WEB_COMMENTS, comments);
        TPUtil.startActivity(context, WebActivity.class, bundle);
    }

    @Override
    public void onNewsLikeSuccess() {
        CreateUtils.trace(this, "onLike()");
        // Increments the text count, for example "12" becomes "13"; a null or non-numeric _likes
        // makes parseInt throw.
        _likes = "" + (Integer.parseInt(_likes) + 1);
        _hasLike = Constants.TRUE;
        setLikeDrawable(aw_ll_tvLike, true);
    }

    /**
     * 方法描述：   点赞
     */
    public void changeLike() {
        CreateUtils.trace(this, "changeLike()");
        // The response arrives in onNewsLikeSuccess, which updates count, state and icon.
        comicLikeNewsApi.likeNews(_id, this);
    }

    private void createTalk(String userID, final String commentID, String reply_to_user, String url, String people, String msg, String datetime, LinearLayout talklist) {
        // Builds one comment row and appends it to talklist, which is the footer container in this
        // class.
        View viewItem = getLayoutInflater().inflate(R.layout.listview_comment_news_item, null);
        final SimpleDraweeView headimg = (SimpleDraweeView) viewItem.findViewById(R.id.imgHeader);
        // Avatar URL is run through QiniuApi.getImagePressUrl sized to 40dp square in pixels.
        headimg.setImageURI(Uri.parse(QiniuApi.getImagePressUrl(url, ScreenUtil.dpToPx(40.0F), ScreenUtil.dpToPx(40.0F))));
        TextView title = (TextView) viewItem.findViewById(R.id.txtName);
        TextView timeandfrom = (TextView) viewItem.findViewById(R.id.txtTime);

        // An empty nickname becomes the default name; a null one stays null and prints as "null"
        // in the HTML.
        if (people != null && people.length() == 0) {
            people = getString(R.string.gugu_noname);
        }
        // A null reply_to_user leaves the name line unset; an empty one shows "name: message"; any
        // other shows "name 回复 target: message".
        if (reply_to_user != null) {//X 回复 ，区分回复消息
            if (reply_to_user.length() > 0) {
                title.setText(Html.fromHtml("<font color=#c99065>" + people + "</font> <font color=#737373>回复</font> <font color=#c99065>" + reply_to_user + "：</font> <font color=#737373>" + msg + "</font>"));
            } else {
                title.setText(Html.fromHtml("<font color=#c99065>" + people + "：</font><font color=#737373>" + msg + "</font>"));
            }
        }
        timeandfrom.setText(Html.fromHtml("<font color=#9d9d9d>" + datetime + "</font>"));
        // Copied into final locals so the anonymous listeners below can capture them.
        final String finalPeople = people;
        final String finalUserID = userID;

        // Tapping a row sets _replyTo to this comment's id and opens the comment screen, passing
        // the display name under the user-id key; unregistered users go to the welcome screen.
        viewItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TPUtil.isFastClick()) {
                    if (Settings.isRegistered()) {
                        _replyTo = commentID;
                        Bundle bundle = new Bundle();
                        bundle.putString(Constants.KEY_WEB_ID, _id);
                        bundle.putString(Constants.KEY_ANOTHERACTIVITY_USERID, finalPeople);
                        Intent intent = new Intent(WebActivity.this, NewsCommentActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        TPUtil.startActivity(WebActivity.this, WelcomeActivity.class);
                    }
                }
            }
        });
        // Tapping the avatar opens the author's profile with the numeric user id.
        headimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TPUtil.isFastClick()) {
                    Bundle b = new Bundle();
                    b.putString(Constants.KEY_ANOTHERACTIVITY_USERID, finalUserID);
                    TPUtil.startActivity(WebActivity.this, AnotherActivity.class, b);
                }
            }
        });
        talklist.addView(viewItem);
    }

    private void setLikeDrawable(TextView textViewLike, boolean like) {
        CreateUtils.trace(this, "setLikeDrawable(TextView textViewLike, boolean islike) ");
        Drawable drawable_like = ContextUtils.getInstance().getResources().getDrawable(like ? R.drawable.ah_likes : R.drawable.ah_like);
        // setCompoundDrawables draws nothing without bounds, so they are set to the drawable's
        // minimum size.
        drawable_like.setBounds(0, 0, drawable_like.getMinimumWidth(), drawable_like.getMinimumHeight());
        textViewLike.setCompoundDrawables(drawable_like, null, null, null);
        // Shows _likes, so callers must update that field before calling this.
        textViewLike.setText(_likes);
        textViewLike.setTextColor(like ? getResources().getColor(R.color.data4) : getResources().getColor(R.color.white));
    }

    @Override
    public void onItemClickListener(AdapterView<?> parent, View view, int position, long id) {
        // Only position 5 is handled: it builds a share link from the id passed through
        // SecureUtil.simpleSecure and copies it to the clipboard.
        switch (position) {
            case 5:
                _url = Constants.QINIU_SHARE_URL + "json_id=" + SecureUtil.simpleSecure(_id) + "&mode=" + "OFFICIAL".toLowerCase();
                TPUtil.copyToClipboardManager(_url, this);
                CreateUtils.trace(this, "onItemClickListener", TPUtil.parseResString(this, R.string.gugu_copy_link_tip));
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Nothing is loaded on pull, so the indicator is closed at once.
        aw_ll_ptrlvListNewsImg.onRefreshComplete();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Same as pull-down: the indicator closes with no request.
        aw_ll_ptrlvListNewsImg.onRefreshComplete();
    }

    @Override
    public void onSChanged(int l, int t, int oldl, int oldt) {
        CreateUtils.trace(this, "onSChanged(int l, int t, int oldl, int oldt)");
        // Content height is in CSS pixels, so multiplying by scale gives screen pixels comparable
        // with view height plus scroll offset.
        float webcontent = (aw_llXWalkView.getContentHeight()) * aw_llXWalkView.getScale();
        float webnow = aw_llXWalkView.getHeight() + aw_llXWalkView.getScrollY();

        CreateUtils.trace(this, "webcontent=" + webcontent);
        CreateUtils.trace(this, "webnow=" + webnow);

        // Exact float equality: content 1000 at scale 2.0 gives 2000, and height 800 plus scrollY
        // 1200 gives 2000, so the bottom is logged; any fractional gap logs middle. The method
        // only logs.
        if (((aw_llXWalkView.getContentHeight()) * aw_llXWalkView.getScale() - (aw_llXWalkView.getHeight() + aw_llXWalkView.getScrollY()) == 0)) {
            CreateUtils.tracerr(this, "onSChanged=l=" + l + "t==" + t + "oldl==" + oldl + "oldt=" + oldt);
            CreateUtils.tracerr(this, "已经处于底端");
        } else {
            CreateUtils.tracerr(this, "onSChanged=l=" + l + "t==" + t + "oldl==" + oldl + "oldt=" + oldt);
            CreateUtils.tracerr(this, "已经处于中端");
        }
        // A scroll offset of 0 means the top is visible, logged in addition to the
        // bottom-or-middle message.
        if (aw_llXWalkView.getScrollY() == 0) {
            CreateUtils.tracerr(this, "onSChanged=l=" + l + "t==" + t + "oldl==" + oldl + "oldt=" + oldt);
            CreateUtils.tracerr(this, "已经处于顶端");
        }
    }

    @Override
    public void onNewsLikeAlerts(Alerts alerts) {

    }

}
