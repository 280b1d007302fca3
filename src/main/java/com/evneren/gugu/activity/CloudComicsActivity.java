/*
 * Shows one cloud comic, chosen by a comic id passed in the intent, as a pull-to-refresh list of
 * image pages. Under the pages sits a footer with an info header and the comments, and a bottom
 * bar offers like, comment and share. onCreate reads the id and builds the views and API helpers,
 * or finishes with a network-error message when the id is empty, and onResume then requests the
 * comic info and the comments. Results come back through the overridden callbacks:
 * onCloudComicData fills the list and title bar, and onCommentsData rebuilds the footer. Shared
 * fields such as _page, _replyTo, _hasLike and _commentOnOff carry state between the click
 * handlers and those callbacks.
 */
package com.evneren.gugu.activity;

import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.evneren.gugu.R;
import com.evneren.gugu.adapter.CloudComicsAdapter;
import com.evneren.gugu.adapter.H5MoreButtonGridViewAdapter;
import com.evneren.gugu.api.API;
import com.evneren.gugu.api.CommentApi;
import com.evneren.gugu.api.ShareComicApi;
import com.evneren.gugu.api.comics.ComicCloudrFavoriteRemoveApi;
import com.evneren.gugu.api.comics.ComicGetCloudrComicInfoApi;
import com.evneren.gugu.api.comics.ComicLikeCloudApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.interfaces.IDialogUtil;
import com.evneren.gugu.interfaces.IOnekeyShare;
import com.evneren.gugu.model.Alerts;
import com.evneren.gugu.model.CloudComicData;
import com.evneren.gugu.model.CloudComicsContent;
import com.evneren.gugu.model.comment;
import com.evneren.gugu.model.data;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.ContextUtils;
import com.evneren.gugu.utils.DialogUtil;
import com.evneren.gugu.utils.DisplayUtil;
import com.evneren.gugu.utils.H5Util;
import com.evneren.gugu.utils.PullToRefreshUtil;
import com.evneren.gugu.utils.SecureUtil;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.utils.TPUtil;
import com.evneren.gugu.utils.ThirdPartyLogin;
import com.evneren.gugu.widget.store.GuguCircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is the callback target for the API helpers it creates in initUI, since each helper
 * is built with this and reports back through the overridden methods below.
 */
public class CloudComicsActivity extends BaseActivity implements ComicLikeCloudApi.ComicLikeCloudCallback,CommentApi.ICommentApiCallback, IDialogUtil,IOnekeyShare,AbsListView.OnScrollListener, PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener, ShareComicApi.IShareComicApiCallback, ComicGetCloudrComicInfoApi.IGetCloudComicInfoCallback, ComicCloudrFavoriteRemoveApi.IComicCloudFavoriteRemoveCallback {
    private final String TAG = "CloudComicsActivity";


    private PullToRefreshListView ac_ll_ptrlvListCloudImg;
    private ImageView ct_rl_ivMore;
    private TextView ct_rl_tvTitle, vci_rl_tvReadNum, vci_rl_tvLikeNum, vci_rl_tvTagName, ac_ll_tv_comment, ac_ll_tv_like;
    private RelativeLayout ac_ll_rl_comment;
    private EditText ac_rl_et_comment;

    private CloudComicsAdapter _cloudComicsAdapter;

    private H5MoreButtonGridViewAdapter _h5MoreButtonGridViewAdapter;
    private AlertDialog _menuDialog;
    private PopupWindow _popupWindow;
    private ComicLikeCloudApi comicLikeCloudApi;
    /**
     * Values from the server are kept as text; _hasLike holds Constants.TRUE or Constants.FALSE
     * rather than the raw server value.
     */
    private String _comicTitle, _url, _comicId, _hasFavorite, _tags, _likes, _views, _data, _imageUrl, _hasLike;
    private int _coins;

    private List<comment> _listComment;
    private CommentApi _commentApi;
    /**
     * _page is the 1-based comment page last requested; _pagesize is set to 10 in initUI.
     */
    private int _page, _pagesize;
    private PullToRefreshUtil _pullToRefreshUtil;
    /**
     * Footer of the image list; it is emptied and rebuilt on every comments response.
     */
    private LinearLayout _llContainerComment;
    private Handler _handler;
    private String[] _arrayTextViewText;
    private ComicGetCloudrComicInfoApi comicGetCloudrComicInfoApi;
    private ShareComicApi _shareComicApi;
    /**
     * True while the comment input layout is open; toggled by the comment button and cleared after
     * sending.
     */
    private boolean _commentOnOff= false;
    /**
     * Id of the comment being replied to; "0" means a top-level comment, and tapping a comment row
     * sets it to that row's id.
     */
    private String _replyTo;

    private ComicCloudrFavoriteRemoveApi comicCloudrFavoriteRemoveApi;
    private ThirdPartyLogin _thirdPartyLogin = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When no comic id is present, initUI is skipped and the two-argument onFailure shows the
        // network-error text and finishes the activity.
        if(parseBundle()){
            initUI();
        }else{
            onFailure(null,null);
        }

    }

    /**
     * Views are looked up from the content view, so this must run after setContentView in initUI.
     */
    private void initView(){
        ac_ll_ptrlvListCloudImg = (PullToRefreshListView) findViewById(R.id.ac_ll_ptrlvListCloudImg);
        ac_ll_tv_comment = (TextView) findViewById(R.id.ac_ll_tv_comment);
        ac_ll_tv_like = (TextView) findViewById(R.id.ac_ll_tv_like);
        ac_ll_rl_comment = (RelativeLayout) findViewById(R.id.ac_ll_rl_comment);
        ac_rl_et_comment = (EditText) findViewById(R.id.ac_rl_et_comment);
        ct_rl_tvTitle = (TextView) findViewById(R.id.ct_rl_tvTitle);
        ct_rl_ivMore = (ImageView) findViewById(R.id.ct_rl_ivMore);

        ct_rl_ivMore.setOnClickListener(this);
        findViewById(R.id.ct_rl_ivBack).setOnClickListener(this);
        findViewById(R.id.ac_ll_tv_share).setOnClickListener(this);

        findViewById(R.id.ac_rl_tv_send).setOnClickListener(this);

        ac_ll_tv_like.setOnClickListener(this);
        ac_ll_tv_comment.setOnClickListener(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground. It reloads the comic info and reloads the
        // comments from page 1.
        comicGetCloudrComicInfoApi.getCloudComicInfo(_comicId,this);
        _page = 1;
        _commentApi.commentListCloud(_comicId, _page, _pagesize, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    /**
     * Positions follow the entries of the hmbgva_tvtext_cloud array shown by menuDialog: 0 copies
     * a share link and 1 sends a favorite request.
     */
    @Override
    public void onItemClickListener(AdapterView<?> parent, View view, int position, long id) {
        switch (position){
            case 0:
                // The link joins the share base URL, the comic id passed through
                // SecureUtil.simpleSecure and a mode parameter, which is always "official" after
                // lowercasing.
                _url = Constants.QINIU_SHARE_URL
                        +"json_id="+SecureUtil.simpleSecure(_comicId)
                        +"&mode="+ "OFFICIAL".toLowerCase();

                TPUtil.copyToClipboardManager(_url,this);
                CreateUtils.trace(this, "onItemClickListener", TPUtil.parseResString(this, R.string.gugu_copy_link_tip));

                _menuDialog.dismiss();
                break;
            case 1:
                // The favorite flag from the latest comic-info response is sent along with the id.
                comicCloudrFavoriteRemoveApi.favoriteOrRemoveCloud(_comicId,_hasFavorite,this);
                _menuDialog.dismiss();
                break;
            case 2:

                break;
            case 3:

                _menuDialog.dismiss();
                break;
        }
    }

    @Override
    public void onFailure(String msg) {

    }
    @Override
    public void onIStart() {

    }

    @Override
    public void onAlertsCommentBy(Alerts alerts) {
        // Records in Settings that a comment reward was seen, then shows the coin animation;
        // Integer.parseInt throws NumberFormatException if the coins text is not a whole number.
        Settings.setVal(Constants.KEY_COMMENT, Constants.TRUE);
        _coins = Integer.parseInt(alerts.getCoins());
        animationUtil.coinsShow(_coins, ac_ll_ptrlvListCloudImg);
    }

    @Override
    public void onCommentsData(data data, int page) {
        // Ends the refresh indicator first so that another pull-up can start a new page request.
        ac_ll_ptrlvListCloudImg.onRefreshComplete();
        Log.e(TAG, data.getComments().toString());

        // Page 1 replaces the stored comments and later pages append to them; for example, page 1
        // with 10 comments and then page 2 with 10 more gives 20 stored comments, and all 20 rows
        // are recreated.
        if (_page == 1) {
            _listComment.clear();
        }
        _listComment.addAll(data.getComments());
        // The whole footer is rebuilt: a new info header goes at index 0, which also repoints the
        // vci_ text views, and then one row follows for each stored comment.
        _llContainerComment.removeAllViews();
        _llContainerComment.addView(createCloudComicsInfo(),0);
        for (comment comment : _listComment) {
            // Numeric ids become strings by concatenation with "", and the avatar path is prefixed
            // with the Qiniu server URL to form a full image address.
            createTalk("" + comment.getUser_id(), "" + comment.getId(), comment.getReply_to_user(), API.getQiniuServerURL() + comment.getAvatar(), comment.getNickname(), comment.getMessage(), comment.getCreated(), _llContainerComment);
        }


    }

    @Override
    public void onAddComments() {
        // After a comment is posted, the input is cleared and the comments reload from page 1, so
        // page 1 clears the list and the new comment appears.
        ac_rl_et_comment.setText("");
        _page = 1;
        _commentApi.commentListCloud(_comicId, _page, _pagesize, this);
    }

    @Override
    public void onCloudFavoriteRemoveFailure(String msg) {

    }

    @Override
    public void onCloudFavoriteRemoveStart() {

    }

    @Override
    public void onHasFavorite(String hasFavorite) {

    }

    @Override
    public void onCloudComicData(CloudComicData cloudComicData) {
        _hasFavorite = cloudComicData.getHas_favorite();
        _tags = cloudComicData.getTags();
        _likes = cloudComicData.getLikes();
        _views = cloudComicData.getViews();
        // The header text views exist only after a comments response has built the header; until
        // then these values are kept in fields and applied when createCloudComicsInfo runs.
        if (vci_rl_tvReadNum != null) {
            vci_rl_tvReadNum.setText(_views);
            vci_rl_tvLikeNum.setText(_likes);
            vci_rl_tvTagName.setText(_tags);
        }
        // A server value of "0" maps to Constants.FALSE and any other value maps to
        // Constants.TRUE.
        _hasLike = cloudComicData.getHas_like().equals("0") ? Constants.FALSE : Constants.TRUE;
        // The first page image becomes the share thumbnail; an empty content list makes get(0)
        // throw IndexOutOfBoundsException.
        _imageUrl = cloudComicData.getContent().get(0).getImage();
        // A new adapter is set on each info response, replacing the pages shown before.
        _cloudComicsAdapter = new CloudComicsAdapter(this, cloudComicData.getContent());
        ac_ll_ptrlvListCloudImg.setAdapter(_cloudComicsAdapter);



        // Called after _hasLike is set, so the like button reflects the fresh state.
        setLayout();
    }

    @Override
    public void onCloudComicStart() {

    }

    @Override
    public void onCloudComicFailure(String msg) {

    }

    @Override
    public void onShareComplete() {
        // Once the share completes, it is reported to the server; any reward then arrives through
        // onShareAlerts.
        _shareComicApi.shareComic(_comicId,this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pulling up at the end asks for the next page, which onCommentsData appends because _page
        // is no longer 1.
        _page++;
        _commentApi.commentListCloud(_comicId, _page, _pagesize, this);
    }


    private void initUI() {
        setContentView(R.layout.activity_cloud);
        initView();

        _page = 1;
        _pagesize = 10;
        _listComment = new ArrayList<>();
        _llContainerComment = new LinearLayout(this);
        _llContainerComment.setOrientation(LinearLayout.VERTICAL);

        _pullToRefreshUtil = new PullToRefreshUtil();

        // PULL_FROM_END allows only pull-up, which is how more comment pages are loaded.
        _pullToRefreshUtil.initPullToRefreshListView(ac_ll_ptrlvListCloudImg, PullToRefreshBase.Mode.PULL_FROM_END, this, this);
        // The comment container is added as a footer of the inner ListView, so the comments scroll
        // below the comic pages.
        ac_ll_ptrlvListCloudImg.getRefreshableView().addFooterView(_llContainerComment);


        // The helpers are created here so that they exist before onResume makes the first
        // requests.
        _thirdPartyLogin = new ThirdPartyLogin(this);
        comicLikeCloudApi = new ComicLikeCloudApi(this);
        comicGetCloudrComicInfoApi = new ComicGetCloudrComicInfoApi(this);
        comicCloudrFavoriteRemoveApi = new ComicCloudrFavoriteRemoveApi(this);
        _shareComicApi = new ShareComicApi(this);
        _commentApi = new CommentApi(this);
        _handler = new Handler();

    }

    /**
     * A new header is inflated on every rebuild, and the fields are repointed to it so that
     * onCloudComicData updates the header that is on screen.
     */
    private View createCloudComicsInfo() {
        Log.e(TAG,"createCloudComicsInfo");
        View cloudComicsInfoHeadView = getLayoutInflater().inflate(R.layout.view_cloudcomics_info, null);
        vci_rl_tvReadNum = (TextView) cloudComicsInfoHeadView.findViewById(R.id.vci_rl_tvReadNum);
        vci_rl_tvLikeNum = (TextView) cloudComicsInfoHeadView.findViewById(R.id.vci_rl_tvLikeNum);
        vci_rl_tvTagName = (TextView) cloudComicsInfoHeadView.findViewById(R.id.vci_rl_tvTagName);

        vci_rl_tvReadNum.setText(_views);
        vci_rl_tvLikeNum.setText(_likes);
        vci_rl_tvTagName.setText(_tags);
        return cloudComicsInfoHeadView;
    }

    private Boolean parseBundle() {
        _comicId = getIntent().getStringExtra(Constants.KEY_CLOUDACTIVITY_COMIC_ID);
        _comicTitle = getIntent().getStringExtra(Constants.KEY_CLOUDACTIVITY_TITLE);
        Log.e(TAG, "parseBundle() comicId== " + _comicId+", _comicTitle=="+_comicTitle);

        // Returns false when TPUtil.isStrEmpty reports the comic id empty, which sends onCreate to
        // the failure path.
        return TPUtil.isStrEmpty(_comicId) ? false : true;
    }

    /**
     * This two-argument overload is separate from the one-argument callback and is called from
     * onCreate when the intent has no comic id; it shows the network-error text and finishes.
     */
    public void onFailure(HttpException exception, String msg) {
        CreateUtils.trace(this, "onFailure", TPUtil.parseResString(_baseContext, R.string.net_work_error));

        goBack();
    }

    private void goBack() {
        finish();
    }

    private void setLayout() {

        ct_rl_ivMore.setVisibility(View.VISIBLE);
        ct_rl_ivMore.setImageResource(R.drawable.ah_more);

        ct_rl_tvTitle.setText(_comicTitle);

        // Calling equals on the constant means a null _hasLike shows the not-liked look instead of
        // throwing.
        setLikeDrawable(ac_ll_tv_like, Constants.TRUE.equals(_hasLike));


    }

    /**
     * Closes the popup and returns the window background to normal through DialogUtil; reached
     * from the dca_fl_iv_close button.
     */
    public void dismissWindow() {
        _popupWindow.dismiss();
        DialogUtil.setbackgroundNormal(this);
    }


    private void setLikeDrawable(TextView textViewLike, boolean islike) {
        Drawable drawable_like = ContextUtils.getInstance().getResources().getDrawable(islike ? R.drawable.ah_likes : R.drawable.ah_like);
        // setCompoundDrawables needs explicit bounds, so the drawable's minimum size is set here;
        // without it the icon would not show.
        drawable_like.setBounds(0, 0, drawable_like.getMinimumWidth(), drawable_like.getMinimumHeight());
        textViewLike.setCompoundDrawables(drawable_like, null, null, null);
        textViewLike.setText(islike ? R.string.ha_like_already : R.string.ha_like);
        textViewLike.setTextColor(islike ? getResources().getColor(R.color.data4)
                : getResources().getColor(R.color.white));
    }

    /**
     * A new dialog is built on each tap of the more button; taps on its items come back to
     * onItemClickListener by position.
     */
    public void menuDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_h5_more, null);
        _arrayTextViewText = getResources().getStringArray(R.array.hmbgva_tvtext_cloud);
        _h5MoreButtonGridViewAdapter = new H5MoreButtonGridViewAdapter(this, true, _arrayTextViewText);
        _menuDialog = DialogUtil.createDialog(view, this, _h5MoreButtonGridViewAdapter, this);
    }
    public void changeLike() {


        // The like state is stored in Settings under the comic id itself, as written by
        // onLikeCloudSuccess.
        String likeState = Settings.getVal(_comicId);

        // A request is sent only when no like is stored for this id or it is stored as FALSE, so a
        // comic already liked on this device is not sent again.
        if (likeState.equals("") || likeState.equals(Constants.FALSE)) {
            comicLikeCloudApi.likeCloud(_comicId,this);
        }


    }
    /**
     * Builds one comment row: a horizontal container with a 40dp round avatar and a vertical
     * column holding the message line and the time, then appends it to talklist.
     */
    private void createTalk(String userID, String commentID, String replyUser, String url, String nickname, String info, String time, LinearLayout talklist) {

        //主容器
        LinearLayout rLayout = new LinearLayout(this);
        rLayout.setOrientation(LinearLayout.HORIZONTAL);
        rLayout.setBackgroundResource(R.drawable.opusborder);
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // 5dp is the gap below each row and 10dp is the inner padding and the gap between avatar
        // and text.
        int hspace = DisplayUtil.dp2px(this, 5);
        int pading = DisplayUtil.dp2px(this, 10);
        lparams.setMargins(0, 0, 0, hspace);
        rLayout.setLayoutParams(lparams);
        rLayout.setPadding(pading, pading, pading, pading);

        //头像
        GuguCircleImageView headimg = new GuguCircleImageView(this);
        RelativeLayout.LayoutParams headparams = new RelativeLayout.LayoutParams(DisplayUtil.dp2px(this, 40), DisplayUtil.dp2px(this, 40));
        headimg.setLayoutParams(headparams);
        rLayout.addView(headimg);
        TPUtil.loadSrc(null, this, headimg, url, R.drawable.img, R.drawable.img, true, true, true);

        //中标题部分
        LinearLayout titleLayout = new LinearLayout(this);
        titleLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams titleparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleparams.setMargins(pading, 0, 0, 0);
        titleLayout.setLayoutParams(titleparams);
        TextView title = new TextView(this);
        TextView timeandfrom = new TextView(this);

        LinearLayout.LayoutParams tparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        title.setLayoutParams(tparams);
        timeandfrom.setLayoutParams(tparams);

        //消息用户名
        title.setTextSize(16);
        // An empty nickname is replaced with the placeholder string before it is displayed or
        // captured for replies.
        if (nickname.length() == 0) {
            nickname = getString(R.string.gugu_noname);
        }
        // With a reply target, the line reads nickname, "回复" (reply) and target, then the message;
        // htmlEncode escapes user text so any tags in it are shown literally instead of being
        // parsed.
        if (replyUser.length() > 0) {
            title.setText(Html.fromHtml("<font color=#c99065>" + TextUtils.htmlEncode(nickname) + "</font> <font color=#737373>回复</font> <font color=#c99065>" + TextUtils.htmlEncode(replyUser) + "：</font> <font color=#737373>" + TextUtils.htmlEncode(info) + "</font>"));
        } else {
            title.setText(Html.fromHtml("<font color=#c99065>" + TextUtils.htmlEncode(nickname) + "：</font><font color=#737373>" + TextUtils.htmlEncode(info) + "</font>"));
        }

        //时间
        timeandfrom.setTextSize(14);
        timeandfrom.setText(Html.fromHtml("<font color=#9d9d9d>" + TextUtils.htmlEncode(time) + "</font>"));

        titleLayout.addView(title);
        titleLayout.addView(timeandfrom);

        rLayout.addView(titleLayout);
        rLayout.setBackgroundResource(R.drawable.btn_my_common);
        // A final copy is needed because the anonymous listener can only capture a variable that
        // is not reassigned, and nickname may be reassigned above.
        final String  finalNickname = nickname;
        rLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For registered users, tapping a row opens the comment box, sets _replyTo to this
                // comment's id and prefills "@nickname" for the send button; other users are sent
                // to WelcomeActivity.
                if (!TPUtil.isFastClick()) {
                    if (Settings.isRegistered()) {
                        H5Util.openOrCloseCommentLayout(true, ac_ll_rl_comment, ac_ll_tv_comment, CloudComicsActivity.this);

                        _replyTo = commentID;
                        ac_rl_et_comment.setText("@" + finalNickname);
                        toggleKeyboard(ac_rl_et_comment, true);

                    } else {
                        TPUtil.startActivity(CloudComicsActivity.this, WelcomeActivity.class);
                    }
                }
            }
        });

        headimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the avatar opens AnotherActivity with this commenter's user id in the
                // bundle.
                if (!TPUtil.isFastClick()) {
                    Bundle bundle = new Bundle();
                    bundle.putString(Constants.KEY_ANOTHERACTIVITY_USERID, userID);
                    TPUtil.startActivity(CloudComicsActivity.this, AnotherActivity.class, bundle);
                }
            }
        });

        talklist.addView(rLayout);
    }

    @Override
    public void onShareAlerts(List<Alerts> listAlerts) {
        Settings.setVal(Constants.KEY_SHARE, Constants.TRUE);
        // Coins come only from the first alert, and only when the list is non-empty; the share
        // flag is set either way.
        if(null != listAlerts && listAlerts.size() > 0){
            Alerts alerts = listAlerts.get(0);
            _coins = Integer.parseInt(alerts.getCoins());
            animationUtil.coinsShow(_coins, ac_ll_ptrlvListCloudImg);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ct_rl_ivMore:
                menuDialog();
                break;
            case R.id.ct_rl_ivBack:
                TPUtil.closeActivity(this);
                break;
            case R.id.dca_fl_iv_close:
                dismissWindow();
                break;
            case R.id.ac_ll_tv_share:
                if(!TPUtil.isFastClick()){
                    TPUtil.trackEvent("shareEvent", this);
                    // The regex removes the 《 and 》 title brackets from the comic title before
                    // sharing.
                    String title = TPUtil.removeString(_comicTitle, "[\u300a\u300b]");
                    String content = TPUtil.removeString("", "[\u300a\u300b]");
                    _thirdPartyLogin.showShare(title, content, _imageUrl, _comicId,this);

                }
                break;
            case R.id.ac_ll_tv_comment:
                if(Settings.isRegistered()){
                    // Resetting _replyTo makes a send from this button a top-level comment.
                    _replyTo = "0";
                    if (_commentOnOff) {
                        _commentOnOff = false;
                        closeKeyboard(ac_rl_et_comment);
                        H5Util.openOrCloseCommentLayout(false, ac_ll_rl_comment, ac_ll_tv_comment, this);
                    } else {
                        H5Util.openOrCloseCommentLayout(true, ac_ll_rl_comment, ac_ll_tv_comment, this);
                        _commentOnOff = true;
                    }
                }else{
                    TPUtil.startActivity(this,WelcomeActivity.class);
                }
                break;

            case R.id.ac_ll_tv_like:

                if (!TPUtil.isFastClick()) {
                    // Skipped when the latest info response or this screen already marks the comic
                    // as liked.
                    if (!Constants.TRUE.equals(_hasLike)) {
                        changeLike();

                    }
                }
                break;
            case R.id.ac_rl_tv_send:
                // The keyboard and comment layout close whether or not text was entered; empty
                // input shows a hint and sends nothing.
                closeKeyboard(ac_rl_et_comment);
                if (ac_rl_et_comment.getText().length() > 0) {
                    _commentApi.commentAddCloud(_comicId, ac_rl_et_comment.getText().toString(), _replyTo, this);

                } else {
                    CreateUtils.trace(this, "click", TPUtil.parseResString(_baseContext, R.string.ha_edit_null));
                }
                H5Util.openOrCloseCommentLayout(false, ac_ll_rl_comment, ac_ll_tv_comment, this);
                _commentOnOff = false;
                break;

        }

    }

    @Override
    public void onLikeCloudSuccess() {
        // Storing the like under the comic id is what changeLike checks to avoid sending the same
        // like again.
        Settings.setVal(_comicId, Constants.TRUE);
        setLikeDrawable(ac_ll_tv_like,true);
    }

    @Override
    public void onLikeCloudAlerts(Alerts alerts) {
        Settings.setVal(Constants.KEY_LIKE, Constants.TRUE);
        // Same coin flow as the comment and share alerts, with the like flag recorded in Settings
        // first.
        _coins = Integer.parseInt(alerts.getCoins());
        animationUtil.coinsShow(_coins, ac_ll_ptrlvListCloudImg);
    }


}
