/*
 * Shows the paged comments of one comic with pull-to-refresh and lets a registered user post a
 * comment or a reply. open() passes the comic id and an optional reply target. init loads page 1
 * through CommentApi, and onCommentsData fills the shared list that the adapter shows. Tapping a
 * row makes that comment's commenter the reply target, and sending goes through CommentAddApi,
 * whose success callbacks reload page 1. On leaving, by the back key or the back button, the
 * latest count and a JSON copy of the loaded comments are returned as the activity result.
 */
package com.evneren.gugu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evneren.gugu.R;
import com.evneren.gugu.adapter.ComicCommentAdapter;
import com.evneren.gugu.api.CommentAddApi;
import com.evneren.gugu.api.CommentApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.model.Alerts;
import com.evneren.gugu.model.comment;
import com.evneren.gugu.model.data;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.PullToRefreshUtil;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.utils.TPUtil;
import com.evneren.gugu.widget.home.ComicLoadingWidget;

import java.util.ArrayList;
import java.util.List;

public class ComicCommentActivity extends BaseActivity implements CommentApi.ICommentApiCallback, AbsListView.OnScrollListener, PullToRefreshBase.OnRefreshListener2<ListView>, CommentAddApi.ICommentAddApiCallback, View.OnClickListener {

    //返回评论数和详细信息

    public static final String RESULT_COMMENT_COUNT = "ResultCommentCount";
    /**
     * Extra keys of the result intent: the count string and the JSON of the loaded comments.
     */
    public static final String RESULT_COMMENTS_DATA = "ResultCommentData";
    private CommentApi _commentApi;
    private CommentAddApi _commentAddApi;
    /**
     * Page to request next: reset to 1 by a refresh or after posting, raised by pull-up, and
     * lowered in onFailure.
     */
    private int _page;
    private TextView ct_rl_tvTitle;
    private ImageView ct_rl_ivBack;
    private EditText aw_rl_etComment;
    private PullToRefreshListView lv_comment;
    private List list = new ArrayList<>();
    private ComicCommentAdapter adapter;
    /**
     * Id of the comment being replied to; it stays set after a send until another row is tapped.
     */
    private String _replyTo;
    private String _comicId;
    /**
     * These defaults are what is returned if the user leaves before any comments have loaded.
     */
    private String _comments="0";
    private String _commentsData="";
    private PullToRefreshUtil _pullToRefreshUtil;

    private int _pagesize = 10;
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only the first key-up of the back key is handled here, so the result is set before the
        // page finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            setResultAndClose();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        initView();
        init();
    }

    private void initView() {
        ct_rl_tvTitle = (TextView) findViewById(R.id.ct_rl_tvTitle);
        ct_rl_ivBack = (ImageView) findViewById(R.id.ct_rl_ivBack);
        lv_comment = (PullToRefreshListView) findViewById(R.id.lv_comment);
        aw_rl_etComment = (EditText) findViewById(R.id.aw_rl_etComment);
        ct_rl_ivBack.setOnClickListener(this);
        findViewById(R.id.aw_rl_tvSend).setOnClickListener(this);
        ComicLoadingWidget comicLoadingWidget = new ComicLoadingWidget(ComicCommentActivity.this);
        comicLoadingWidget.setComicLoading(3, R.drawable.empty_comic, R.string.empty_comment);
        lv_comment.setEmptyView(comicLoadingWidget);
    }

    /**
     * 跳到评论页面
     *
     * @param context
     * @param comicId 漫画ID
     * @param replyTo 回复ID
     */
    public static void open(Context context, String comicId, String replyTo) {
        Bundle bundle = new Bundle();
        bundle.putString(Constants.KEY_H5_COMIC_ID, comicId);
        bundle.putString(Constants.KEY_H5_REPLYTO, replyTo);
        TPUtil.startActivity(context, ComicCommentActivity.class, bundle);
    }

    private void init() {
        _pullToRefreshUtil = new PullToRefreshUtil();
        _pullToRefreshUtil.initPullToRefreshListView(lv_comment, PullToRefreshBase.Mode.BOTH, this, this);

        ct_rl_tvTitle.setText(getString(R.string.gugu_activity_comment));
        _page = 1;
        _pagesize = 10;
        // An empty extra becomes "0"; a missing extra stays null because "".equals(null) is false.
        _replyTo = "".equals(getIntent().getStringExtra(Constants.KEY_H5_REPLYTO)) ? "0" : getIntent().getStringExtra(Constants.KEY_H5_REPLYTO);
        _comicId = getIntent().getStringExtra(Constants.KEY_H5_COMIC_ID);
        _commentApi = new CommentApi(this);
        _commentAddApi = new CommentAddApi(this);
        // The request is sent before the adapter is attached, but the reply comes back through
        // onCommentsData.
        _commentApi.commentList(_comicId, _page, _pagesize, 0, this);
        adapter = new ComicCommentAdapter(this);
        lv_comment.setAdapter(adapter);
        adapter.setData(list);
        adapter.notifyDataSetChanged();
        lv_comment.setOnItemClickListener(onItemClickListener);
    }


    @Override

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ct_rl_ivBack:
                setResultAndClose();
                break;
            case R.id.aw_rl_tvSend:
                // An unregistered user is sent to TPUtil.open instead of posting.
                if (!Settings.isRegistered()) {
                    TPUtil.open(this, true);
                } else {
                    if (aw_rl_etComment.getText().length() > 0) {
                        _commentAddApi.sendComment("" + _comicId, aw_rl_etComment.getText().toString(), _replyTo, this);
                        closeKeyboard(aw_rl_etComment);
                    } else {
                        CreateUtils.trace(this, getString(R.string.ha_edit_null), getString(R.string.ha_edit_null));
                        // For empty input, a notice is shown and the keyboard is brought up again.
                        toggleKeyboard(aw_rl_etComment, true);
                    }
                }
                break;
        }
    }

    private void setResultAndClose() {
        Intent intent = new Intent();
        intent.putExtra(RESULT_COMMENT_COUNT, _comments);
        intent.putExtra(RESULT_COMMENTS_DATA, _commentsData);
        // The caller gets result code 1 with both extras, whether or not anything changed.
        setResult(1, intent);
        finish();
    }

    @Override
    public void onFailure(String message) {
        lv_comment.onRefreshComplete();
        // Undoes the pull-up increment so a failed page is asked for again; page 1 stays at 1.
        if (_page > 1) {
            _page--;
        }
    }

    @Override
    public void onIStart() {

    }



    @Override
    public void onAlertsCommentBy(Alerts alerts) {

    }

    @Override
    public void onCommentsData(data commentData, int currentPage) {
        lv_comment.onRefreshComplete();
        // Page 1 replaces the list and later pages append to it, so a reload after posting shows
        // fresh data without duplicates.
        if (_page == 1) {
            list.clear();
        }
        list.addAll(commentData.getComments());
        try{
            // Count is taken from this response, and _commentsData holds all loaded comments.
            _comments=commentData.getCount();
            _commentsData=new Gson().toJson(list);
        }catch (Exception e){
            // If reading the count or building the JSON throws, the result falls back to the same
            // values as before any load.
            _comments="0";
            _commentsData="";
        }

        CreateUtils.trace(this,"onCommentsData() "+_commentsData);
        adapter.setData(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAddComments() {

    }


    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        /**
         * Callback method to be invoked when an item in this AdapterView has
         * been clicked.
         * <p/>
         * Implementers can call getItemAtPosition(position) if they need to access
         * the data associated with the selected item.
         *
         * @param parent   The AdapterView where the click happened.
         * @param view     The view within the AdapterView that was clicked (this
         *                 will be a view provided by the adapter)
         * @param position The position of the view in the adapter.
         * @param id       The row id of the item that was clicked.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Row positions are one ahead of list indexes, so position 1 maps to list index 0.
            if (list != null && position - 1 < list.size()) {

                comment obj = (comment) list.get(position - 1);
                if (obj != null) {
                    // A comment with commenter id 0 falls back to its own id, and the fallback is
                    // written into the object.
                    if (obj.getCommenter_id() == 0) {
                        obj.setCommenter_id(obj.getId());
                    }
                    String commentId = obj.getCommenter_id() + "";

                    String nickname = obj.getNickname();
                    // An empty nickname becomes the placeholder name for the hint.
                    if (nickname != null) {
                        if (nickname.length() == 0) {
                            nickname = getString(R.string.gugu_noname);
                        }
                    }
                    // Repeated quick taps are ignored; unregistered users go to WelcomeActivity
                    // instead of replying.
                    if (!TPUtil.isFastClick()) {
                        if (Settings.isRegistered()) {
                            _replyTo = commentId;
                            aw_rl_etComment.setHint("@" + nickname);
                            popupInputMethodWindow(aw_rl_etComment);
                        } else {
                            TPUtil.startActivity(ComicCommentActivity.this, WelcomeActivity.class);
                        }
                    }
                }

            }
        }
    };

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
        // The list is cleared before the request, so the empty view shows until page 1 arrives.
        _page = 1;
        list.clear();
        adapter.notifyDataSetChanged();
        _commentApi.commentList(_comicId, _page, _pagesize, 0, this);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
        _page++;
        _commentApi.commentList(_comicId, _page, _pagesize, 0, this);
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * 评论成功返回通知步骤1
     *
     * @param alerts
     */
    @Override
    public void onComicCommentAddAlerts(Alerts alerts) {
        // The coins string is parsed to an int for the coin animation shown over the list.
        int _coins = Integer.parseInt(alerts.getCoins());
        animationUtil.coinsShow(_coins, lv_comment);
    }

    /**
     * 评论成功返回通知步骤2
     *
     * @param msg
     */
    @Override
    public void onComicAddComments(String msg) {
        // Three Settings flags are set to TRUE after a successful post.
        Settings.setVal(Constants.KEY_H5_UPDATE, Constants.TRUE);
        Settings.setVal(Constants.KEY_H5_UPDATE_COMMENT, Constants.TRUE);
        Settings.setVal(Constants.KEY_COMMENT, Constants.TRUE);
        aw_rl_etComment.setText("");
        // Reloads from page 1; the old rows are cleared in onCommentsData when page 1 arrives, not
        // here.
        _page = 1;
        _commentApi.commentList(_comicId, _page, _pagesize, 0, this);
    }

    /**
     * 网络错误
     *
     * @param errorMsg
     */
    @Override
    public void onCommentAddNetworkError(String errorMsg) {

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
