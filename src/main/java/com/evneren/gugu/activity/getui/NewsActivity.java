/*
 * Shows one news item: its HTML body in a WebView, a like counter, a comment counter, a share
 * button and a short preview of its comments. onCreate wires the views, reads the news id from the
 * intent, builds the WebView and then asks for the news info. The info callback fills the title,
 * counters and like state, loads the body, and then asks for the first page of comments. The
 * comment callback redraws the preview. Click handlers and API callbacks share the page, like and
 * reply fields, so a reply or like depends on what earlier callbacks stored.
 */
package com.evneren.gugu.activity.getui;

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

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evneren.gugu.R;
import com.evneren.gugu.activity.AnotherActivity;
import com.evneren.gugu.activity.BaseActivity;
import com.evneren.gugu.activity.NewsCommentActivity;
import com.evneren.gugu.activity.WelcomeActivity;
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
 * Acts as its own callback for the news-info, like and comment requests, and as listener for list
 * refresh, list scroll and web-view scroll; init creates each request object with this activity
 * and passes it back as the callback.
 */
public class NewsActivity extends BaseActivity implements CommentApi.ICommentApiCallback, ComicLikeNewsApi.ComicLikeNewsCallback, ComicGetNewsInfoApi.ComicGetNewsInfoCallback, IDialogUtil, AbsListView.OnScrollListener, PullToRefreshBase.OnRefreshListener2<ListView>, FoundWebView.ScrollInterface {
    private TextView ct_rl_tvTitle;
    private ImageView ct_rl_ivMore;
    private RelativeLayout aw_ll_rlComment;
    private TextView aw_ll_tvComment;
    private TextView aw_ll_tvLike;
    private EditText aw_rl_etComment;
    private LinearLayout gugu_aw_ll_llContainer;
    private PullToRefreshListView aw_ll_ptrlvListNewsImg;
    private WebView aw_llXWalkView;
    private LinearLayout aw_ll_llCommentContainer;

    /**
     * Coin count parsed from the alert after commenting and handed to animationUtil.coinsShow.
     */
    private int _coins;
    /**
     * 1-based page of comments; onAddComments resets it to 1 so the preview is rebuilt from the
     * first page.
     */
    private int _page;
    private int _pagesize;
    /**
     * Like count kept as decimal text; onNewsLikeSuccess parses it and adds one, so it must hold
     * an integer string before a like succeeds, and the like button is ignored while it is still
     * null.
     */
    private String _likes;
    private String _comments;

    /**
     * Set to "0" by the comment counter and to a comment id by tapping a preview row; sent with
     * commentAddNews.
     */
    private String _replyTo;//回复对象    0 表示直接回复资讯，否则为被回复的评论 id
    private String _id; //资讯id
    /**
     * Null until news info arrives, then Constants.TRUE or Constants.FALSE; a like click only
     * proceeds when it is not Constants.TRUE.
     */
    private String _hasLike; //资讯是否已点赞

    private String _body;
    private ComicLikeNewsApi comicLikeNewsApi;
    private CommentApi _commentApi;
    private List<comment> _listComment;
    private Handler _handler;
    private ComicGetNewsInfoApi comicGetNewsInfoApi;
    private PopupWindow _popupWindow;
    private boolean _commentOnOff = false;
    /**
     * Title text reused as the share keyword; filled from the news title only when the title view
     * was still empty.
     */
    private String _keyWord;
    private PullToRefreshUtil _pullToRefreshUtil;
    private String _url;
    /**
     * Share link for the news item; built in init only when an id was passed, otherwise left null.
     */
    private String mNewsUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        initView();
        init();
        comicGetNewsInfoApi.getNewsInfo(_id, this);
    }

    /**
     * Looks up the views and attaches the single shared onClickListener to back, share, comment
     * counter, like and send.
     */
    private void initView() {
        ct_rl_tvTitle = ((TextView) findViewById(R.id.ct_rl_tvTitle));
        ct_rl_ivMore=((ImageView) findViewById(R.id.ct_rl_ivMore));
        aw_ll_rlComment = ((RelativeLayout) findViewById(R.id.aw_ll_rlComment));
        aw_ll_tvComment = ((TextView) findViewById(R.id.aw_ll_tvComment));
        aw_ll_tvLike = ((TextView) findViewById(R.id.aw_ll_tvLike));
        aw_rl_etComment = ((EditText) findViewById(R.id.aw_rl_etComment));
        aw_ll_ptrlvListNewsImg =  ((PullToRefreshListView) findViewById(R.id.aw_ll_ptrlvListNewsImg));
        gugu_aw_ll_llContainer =  ((LinearLayout) findViewById(R.id.gugu_aw_ll_llContainer));
        findViewById(R.id.ct_rl_ivBack).setOnClickListener(onClickListener);
        ct_rl_ivMore.setOnClickListener(onClickListener);
        aw_ll_tvComment.setOnClickListener(onClickListener);
        aw_ll_tvLike.setOnClickListener(onClickListener);
        findViewById(R.id.aw_rl_tvSend).setOnClickListener(onClickListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(aw_llXWalkView!=null) {
            aw_llXWalkView.pauseTimers();
            aw_llXWalkView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(aw_llXWalkView!=null) {
            aw_llXWalkView.resumeTimers();
            aw_llXWalkView.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(aw_llXWalkView!=null) {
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
    public void onFailure(String msg) {

    }

    @Override
    public void onIStart() {

    }

    @Override
    public void onHasLike(String hasLike) {

    }

    @Override
    public void onGetNewsInfoComicData(comics news) {
        // setText(null) in init leaves the title empty, so the first response sets both title and
        // share keyword; a title already shown is kept.
        if (TPUtil.isStrEmpty(ct_rl_tvTitle.getText().toString())) {
            ct_rl_tvTitle.setText(news.getTitle());
            _keyWord=news.getTitle();
        }
        aw_ll_tvComment.setText("" + news.getComments());
        _likes = "" + news.getLikes();
        // has_like is compared as text, so a numeric 1 or a string "1" both give TRUE and anything
        // else gives FALSE; _likes is set first because setLikeDrawable writes it into the view.
        _hasLike = "1".equals("" + news.getHas_like()) ? Constants.TRUE : Constants.FALSE;
        setLikeDrawable(aw_ll_tvLike, "1".equals("" + news.getHas_like()));
        _body = news.getBody();
        // Loads the body as an HTML string with UTF-8 and empty base and history URLs, not as a
        // page URL.
        aw_llXWalkView.loadDataWithBaseURL("", _body, "text/html", "UTF-8", "");
        _commentApi.commentListNews(_id, _page, _pagesize, this);
    }

    @Override
    public void onAlertsCommentBy(Alerts alerts) {
        Settings.setVal(Constants.KEY_COMMENT, Constants.TRUE);
        _coins = Integer.parseInt(alerts.getCoins());
        animationUtil.coinsShow(_coins, aw_llXWalkView);
    }

    @Override
    public void onCommentsData(data commentData, int position) {
        CreateUtils.trace(this,commentData.getComments().toString());
        if (_page == 1) {
            _listComment.clear();
        }
        _listComment.addAll(commentData.getComments());
        aw_ll_llCommentContainer.removeAllViews();
        // Example: five loaded comments give two rows plus the see-more footer; one comment gives
        // a single row and no footer; none leaves the container empty.
        if (_listComment.size()>=2){// 只显示前两条评论，其余通过“查看更多”进入评论页
            for (int i = 0; i < 2; i++) {
                comment commentItem = _listComment.get(i);
                createTalk(commentItem.getUser_id()+"", commentItem.getId()+"", commentItem.getReply_to_user(), API.getQiniuServerURL() + commentItem.getAvatar(), commentItem.getNickname(), commentItem.getMessage(), commentItem.getCreated(), aw_ll_llCommentContainer);
            }
            View view_checkMoreComment= getLayoutInflater().inflate(R.layout.view_check_more_bottom,null);
            // The see-more footer opens NewsCommentActivity with this news id.
            view_checkMoreComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString(Constants.KEY_WEB_ID, _id);
                    Intent intent = new Intent(NewsActivity.this, NewsCommentActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            aw_ll_llCommentContainer.addView(view_checkMoreComment);

        }else {
            for (comment commentItem : _listComment) {
                createTalk(commentItem.getUser_id()+"", commentItem.getId()+"", commentItem.getReply_to_user(), API.getQiniuServerURL() + commentItem.getAvatar(), commentItem.getNickname(), commentItem.getMessage(), commentItem.getCreated(), aw_ll_llCommentContainer);
            }
        }

    }

    @Override
    public void onAddComments() {
        aw_rl_etComment.setText("");
        _page = 1;
        _commentApi.commentListNews(_id, _page, _pagesize, this);
    }

    /**
     * parseBundle runs first because the id it reads decides the layout below; the counters and
     * title read fields that are still null here, so they show empty until the info arrives.
     */
    private void init() {
        parseBundle();
        _page = 1;
        _pagesize = 10;
        aw_ll_tvComment.setText(_comments);
        aw_ll_tvLike.setText(_likes);
        ct_rl_tvTitle.setText(_keyWord);
        comicLikeNewsApi = new ComicLikeNewsApi(this);
        comicGetNewsInfoApi = new ComicGetNewsInfoApi(this);
        _commentApi = new CommentApi(this);
        _listComment = new ArrayList<comment>();
        _handler = new Handler();
        aw_llXWalkView = new WebView(this);
        LinearLayout linearLayout = new LinearLayout(this);
        // With an id, the WebView becomes the list's header and the comment container its footer,
        // so the article and comments scroll as one list.
        if (_id!=null){
            // The share link is the news share base URL plus the raw id and mode=official.
            mNewsUrl=Constants.QINIU_SHARE_NEWS_URL+"json_id=" + _id+"&mode="+ "OFFICIAL".toLowerCase();
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.addView(aw_llXWalkView);
            aw_ll_llCommentContainer=new LinearLayout(this);
            aw_ll_llCommentContainer.setOrientation(LinearLayout.VERTICAL);
            initPullToRefreshUtil(linearLayout);
        }else {
            // Without an id, the WebView fills the list's parent and the list is hidden; the cast
            // requires the layout to keep the list directly inside a FrameLayout.
            FrameLayout frameLayout = (FrameLayout) aw_ll_ptrlvListNewsImg.getParent();
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            frameLayout.addView(linearLayout, layoutParams);
            linearLayout.addView(aw_llXWalkView);
            aw_ll_ptrlvListNewsImg.setVisibility(View.GONE);
        }
        aw_llXWalkView.getSettings().setJavaScriptEnabled(true);
        aw_llXWalkView.getSettings().setDefaultTextEncodingName("UTF-8");
        aw_llXWalkView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Any download link closes this screen and hands the URL to whichever app handles
        // ACTION_VIEW; startActivity throws ActivityNotFoundException when no app can handle it.
        aw_llXWalkView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                finish();
                startActivity(intent);
            }
        });
        // Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
        // to a browser; the overrides only defer to the defaults.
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
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
    }
    /**
     * Refresh mode is DISABLED, so pull gestures do nothing; header and footer are added before
     * setAdapter, which older ListView versions require.
     */
    private void initPullToRefreshUtil(LinearLayout linearLayout) {
        _pullToRefreshUtil = new PullToRefreshUtil();
        _pullToRefreshUtil.initPullToRefreshListView(aw_ll_ptrlvListNewsImg, PullToRefreshBase.Mode.DISABLED, this, this);
        aw_ll_ptrlvListNewsImg.getRefreshableView().addHeaderView(linearLayout);
        aw_ll_ptrlvListNewsImg.getRefreshableView().addFooterView(aw_ll_llCommentContainer);
        aw_ll_ptrlvListNewsImg.setAdapter(new WebAdapter(this));

    }

    /**
     * The id decides whether the comment bar and share button are shown; the share icon is set
     * either way.
     */
    private void parseBundle() {
        _id = getIntent().getStringExtra(Constants.KEY_WEB_ID);
        gugu_aw_ll_llContainer.setVisibility(_id == null ? View.GONE : View.VISIBLE);
        ct_rl_ivMore.setVisibility(_id != null ? View.VISIBLE : View.GONE);
        ct_rl_ivMore.setImageResource(R.drawable.ah_share);
    }

    android.view.View.OnClickListener onClickListener = new android.view.View.OnClickListener() {
        @Override
        public void onClick(android.view.View v) {
            switch (v.getId()) {
                case R.id.ct_rl_ivBack: {
                    TPUtil.closeActivity(NewsActivity.this);
                }
                break;
                case R.id.ct_rl_ivMore: {
                    final ShareDialog shareDialog = new ShareDialog(NewsActivity.this);
                    shareDialog.setmIOneKeyShare(new IOnekeyShare() {
                        @Override
                        public void onShareComplete() {
                            shareDialog.dismiss();
                        }
                    });
                    CreateUtils.trace(NewsActivity.this,"url=="+mNewsUrl);
                    CreateUtils.trace(NewsActivity.this,"_keyWord ===="+_keyWord);
                    shareDialog.onShowShare(ShareUtil.getNewsShareModel(mNewsUrl,_keyWord));
                    shareDialog.show();

                }
                break;
                case R.id.aw_ll_tvComment: {
                    // Comment, like and send all check registration first and call TPUtil.open,
                    // then return, for unregistered users.
                    if (!Settings.isRegistered()) {
                        TPUtil.open(NewsActivity.this,true);
                        return;
                    } else if (Settings.isRegistered()) {
                        // "0" marks a reply to the news itself rather than to a comment.
                        _replyTo = "0";
                        Bundle bundle = new Bundle();
                        bundle.putString(Constants.KEY_WEB_ID, _id);
                        Intent intent = new Intent(NewsActivity.this, NewsCommentActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        TPUtil.startActivity(NewsActivity.this, WelcomeActivity.class);
                    }
                }
                break;

                case R.id.aw_ll_tvLike: {
                    CreateUtils.trace(NewsActivity.this,"click _hasLike=="+_hasLike);
                    if (!Settings.isRegistered()) {
                        TPUtil.open(NewsActivity.this,true);
                        return;
                    } else {
                        // A like is sent only after the fast-click guard passes, when the item is
                        // not already liked and _likes has loaded; this handler never removes a
                        // like.
                        if (!TPUtil.isFastClick()) {
                            if (!Constants.TRUE.equals(_hasLike) && _likes != null)
                                changeLike();
                        }
                    }
                }
                break;
                case R.id.aw_rl_tvSend: {
                    if (!Settings.isRegistered()) {
                        TPUtil.open(NewsActivity.this,true);
                        return;
                    } else {
                        // Non-empty text is posted with the current _replyTo and the keyboard
                        // closes; empty text passes the empty-input message to CreateUtils.trace
                        // and reopens the keyboard. Either way the comment layout is closed after.
                        if (aw_rl_etComment.getText().length() > 0) {
                            _commentApi.commentAddNews(_id, aw_rl_etComment.getText().toString(), _replyTo, NewsActivity.this);
                            closeKeyboard(aw_rl_etComment);
                        } else {
                            CreateUtils.trace(NewsActivity.this, getString(R.string.ha_edit_null), getString(R.string.ha_edit_null));
                            toggleKeyboard(aw_rl_etComment, true);
                        }
                        H5Util.openOrCloseCommentLayout(false, aw_ll_rlComment, aw_ll_tvComment, NewsActivity.this);
                    }
                }
                break;

                default:
                    break;
            }

        }
    };

    /**
     * Sends the like request; the count and icon change only in onNewsLikeSuccess.
     */
    public void changeLike() {
        CreateUtils.trace(this,"changeLike()");
        comicLikeNewsApi.likeNews(_id, this);
    }


    @Override
    public void onItemClickListener(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case 5:
                _url = Constants.QINIU_SHARE_URL+"json_id=" + SecureUtil.simpleSecure(_id)+"&mode="+ "OFFICIAL".toLowerCase();
                TPUtil.copyToClipboardManager(_url, this);// 复制分享链接到剪贴板
                CreateUtils.trace(this, "onItemClickListener", TPUtil.parseResString(this, R.string.gugu_copy_link_tip));
                break;
        }
    }

    /**
     * Inflates one comment row, loads a round 40dp avatar sized through QiniuApi, binds the click
     * targets and appends the row to the given container.
     */
    private void createTalk(String userID, final String commentID, String replyUser, String url, String people, final String msg, String datetime, LinearLayout talklist) {
        View viewItem = getLayoutInflater().inflate(R.layout.listview_comment_news_item, null);
        final SimpleDraweeView headimg = (SimpleDraweeView) viewItem.findViewById(R.id.imgHeader);
        RoundingParams roundingParams = headimg.getHierarchy().getRoundingParams();
        roundingParams.setRoundAsCircle(true);
        headimg.getHierarchy().setRoundingParams(roundingParams);
        headimg.setImageURI(Uri.parse(QiniuApi.getImagePressUrl(url, ScreenUtil.dpToPx(40), ScreenUtil.dpToPx(40))));
        final TextView title = (TextView) viewItem.findViewById(R.id.txtName);
        TextView timeandfrom = (TextView) viewItem.findViewById(R.id.txtTime);
        // An empty nickname becomes the placeholder string; a null one is left as is.
        if (people != null) {
            if (people.length() == 0) {
                people = getString(R.string.gugu_noname);
            }
        }
        // Example: nickname A replying to B with "hi" shows "A 回复 B： hi"; an empty reply_to_user
        // shows "A：hi"; a null reply_to_user leaves the title unset.
        if (replyUser != null) {
            if (replyUser.length() > 0) {
                String finalNickname = people;
                title.setText(Html.fromHtml("<font color=#c99065>" + finalNickname + "</font> <font color=#737373>回复</font> <font color=#c99065>" + replyUser + "：</font> <font color=#737373>" + msg + "</font>"));
            } else {

                String finalNickname = people;
                title.setText(Html.fromHtml("<font color=#c99065>" + finalNickname + "：</font><font color=#737373>" + msg + "</font>"));
            }
        }
        timeandfrom.setText(Html.fromHtml("<font color=#9d9d9d>" + datetime + "</font>"));
        final String finalPeople = people;

        // Tapping a row makes this comment the reply target and opens the comment page with the
        // news id and the row's nickname; unregistered users go to WelcomeActivity instead.
        viewItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!TPUtil.isFastClick()) {
                    if (Settings.isRegistered()) {
                        _replyTo = commentID;
                        Bundle bundle = new Bundle();
                        bundle.putString(Constants.KEY_WEB_ID, _id);
                        bundle.putString(Constants.KEY_ANOTHERACTIVITY_USERID, finalPeople);
                        Intent intent = new Intent(NewsActivity.this, NewsCommentActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);

                    } else {
                        TPUtil.startActivity(NewsActivity.this, WelcomeActivity.class);
                    }
                }

            }
        });
        // Tapping the avatar opens AnotherActivity with the commenter's user id, without a
        // registration check.
        headimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TPUtil.isFastClick()) {
                    Bundle b = new Bundle();
                    b.putString(Constants.KEY_ANOTHERACTIVITY_USERID, userID);
                    TPUtil.startActivity(NewsActivity.this, AnotherActivity.class, b);
                }

            }
        });
        talklist.addView(viewItem);


    }

    /**
     * setCompoundDrawables draws with the bounds already on the drawable, so they are set to its
     * minimum size first; the view text is refreshed from _likes.
     */
    private void setLikeDrawable(TextView textViewLike, boolean islike) {
        CreateUtils.trace(this,"setLikeDrawable(TextView textViewLike, boolean islike) ");
        Drawable drawable_like = ContextUtils.getInstance().getResources().getDrawable(islike ? R.drawable.ah_likes : R.drawable.ah_like);
        drawable_like.setBounds(0, 0, drawable_like.getMinimumWidth(), drawable_like.getMinimumHeight());
        textViewLike.setCompoundDrawables(drawable_like, null, null, null);
        textViewLike.setText(_likes);
        textViewLike.setTextColor(islike ? getResources().getColor(R.color.data4) : getResources().getColor(R.color.white));
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        aw_ll_ptrlvListNewsImg.onRefreshComplete();

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        aw_ll_ptrlvListNewsImg.onRefreshComplete();
    }

    @Override
    public void onSChanged(int l, int t, int oldl, int oldt) {
        CreateUtils.trace(this,"onSChanged(int l, int t, int oldl, int oldt)");
        float webcontent=aw_llXWalkView.getContentHeight() * aw_llXWalkView.getScale();
        float webnow=aw_llXWalkView.getHeight() + aw_llXWalkView.getScrollY();
        CreateUtils.trace(this,"webcontent="+webcontent);
        CreateUtils.trace(this,"webnow="+webnow);

        if (aw_llXWalkView.getContentHeight() * aw_llXWalkView.getScale() - (aw_llXWalkView.getHeight() + aw_llXWalkView.getScrollY()) == 0) {
            CreateUtils.tracerr(this, "onSChanged=" + "l=" + l + "t==" + t + "oldl==" + oldl + "oldt=" + oldt);
            CreateUtils.tracerr(this, "已经处于底端");
        } else {
            CreateUtils.tracerr(this, "onSChanged=" + "l=" + l + "t==" + t + "oldl==" + oldl + "oldt=" + oldt);
            CreateUtils.tracerr(this, "已经处于中端");
        }
        if (aw_llXWalkView.getScrollY() == 0) {
            CreateUtils.tracerr(this, "onSChanged=" + "l=" + l + "t==" + t + "oldl==" + oldl + "oldt=" + oldt);
            CreateUtils.tracerr(this, "已经处于顶端");
        }
    }

    @Override
    public void onNewsLikeAlerts(Alerts alerts) {

    }

    @Override
    public void onNewsLikeSuccess() {
        CreateUtils.trace(this, "onLike()");
        _likes = "" + (Integer.parseInt(_likes) + 1);
        _hasLike = Constants.TRUE;
        setLikeDrawable(aw_ll_tvLike, true);
    }
}
