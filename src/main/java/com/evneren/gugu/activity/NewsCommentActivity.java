/*
 * Lists the comments on one news item, whose id comes from the intent, in a pull-to-refresh list,
 * and lets a registered user post a comment or a reply. CommentApi fetches pages of _pagesize
 * comments; onCommentsData replaces the shared list on page 1 and appends to it on later pages,
 * and the adapter reads that same list. Pulling down reloads page 1, pulling up asks for the next
 * page, and a failed load steps the page back. Tapping a comment makes its commenter the reply
 * target for the next send, and a successful send clears the box and reloads page 1.
 */
package com.evneren.gugu.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.evneren.gugu.R;
import com.evneren.gugu.adapter.NewsCommentAdapter;
import com.evneren.gugu.api.CommentApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.model.Alerts;
import com.evneren.gugu.model.comment;
import com.evneren.gugu.model.data;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.PullToRefreshUtil;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.utils.TPUtil;

import java.util.ArrayList;
import java.util.List;

public class NewsCommentActivity extends BaseActivity implements
        CommentApi.ICommentApiCallback,
        AbsListView.OnScrollListener,
        PullToRefreshBase.OnRefreshListener2<ListView>,
        View.OnClickListener {
    private Handler _handler;
    private PullToRefreshListView lv_comment;
    private EditText aw_rl_etComment;
    private NewsCommentAdapter adapter;
    private PullToRefreshUtil _pullToRefreshUtil;
    private CommentApi _commentApi;
    //标题显示
    private TextView ct_rl_tvTitle;
    @ViewInject(R.id.ct_rl_ivBack)
    private ImageView ct_rl_ivBack;
    /* 评论提供者的ID */
    private String _id;
    /* 列表中的评论 */
    private List list = new ArrayList();
    /**
     * One-based number of the page last requested.
     */
    private int _page;
    private int _pagesize = 10;
    /**
     * Commenter id sent with a new comment as its reply target; it is "0" until a comment is
     * tapped.
     */
    private String _replyTo;
    private String _people;
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // List positions run one ahead of list indexes (position 1 is comment 0), so a
            // position past the end returns without doing anything.
            if (list == null || (position - 1) >= list.size()) {
                return;
            }
            comment c = (comment) list.get(position - 1);
            if (c != null) {
                // A commenter id of 0 is replaced by the comment's own id, and the change is
                // written back into the list item.
                if (c.getCommenter_id() == 0) {
                    c.setCommenter_id(c.getId());
                }
                String mCommenterID = c.getCommenter_id() + "";
                String people = c.getNickname();
                // An empty nickname is shown as a placeholder name in the hint.
                if (people != null) {
                    if (people.length() == 0) {
                        people = getString(R.string.gugu_noname);
                    }
                }
                if (!TPUtil.isFastClick()) {
                    // Unregistered users go to the welcome screen instead of getting the input
                    // box.
                    if (Settings.isRegistered()) {
                        _replyTo = mCommenterID;
                        aw_rl_etComment.setHint("@" + people);
                        popupInputMethodWindow(aw_rl_etComment);
                    } else {
                        TPUtil.startActivity(NewsCommentActivity.this, WelcomeActivity.class);
                    }
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        initView();
        init();
    }

    private void initView() {
        ct_rl_tvTitle = (TextView) findViewById(R.id.ct_rl_tvTitle);
        aw_rl_etComment = (EditText) findViewById(R.id.aw_rl_etComment);
        lv_comment = (PullToRefreshListView) findViewById(R.id.lv_comment);
        findViewById(R.id.ct_rl_ivBack).setOnClickListener(this);
        findViewById(R.id.aw_rl_tvSend).setOnClickListener(this);
    }

    private void init() {
        _pullToRefreshUtil = new PullToRefreshUtil();
        // Mode.BOTH enables both pull directions, which arrive in onPullDownToRefresh and
        // onPullUpToRefresh.
        _pullToRefreshUtil.initPullToRefreshListView(lv_comment, PullToRefreshBase.Mode.BOTH, this,
                this);
        ct_rl_tvTitle.setText(getString(R.string.gugu_activity_comment));
        _page = 1;
        _pagesize = 10;
        _replyTo = "0";
        // The news id from the intent is used both to list comments and to post them.
        _id = getIntent().getStringExtra(Constants.KEY_WEB_ID);
        _people = getIntent().getStringExtra(Constants.KEY_ANOTHERACTIVITY_USERID);
        // A user name from the intent only fills in the hint; _replyTo stays "0".
        if (_people != null) {
            aw_rl_etComment.setHint("@" + _people);
        }
        _commentApi = new CommentApi(this);
        _commentApi.commentListNews(_id, _page, _pagesize, this);
        adapter = new NewsCommentAdapter(NewsCommentActivity.this);
        lv_comment.setAdapter(adapter);
        // The adapter holds the list object that the callbacks later clear and refill.
        adapter.setData(list);
        adapter.notifyDataSetChanged();
        lv_comment.setOnItemClickListener(onItemClickListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.aw_rl_tvSend:
                // Sending requires registration; otherwise TPUtil.open is called and nothing is
                // posted.
                if (!Settings.isRegistered()) {
                    TPUtil.open(NewsCommentActivity.this, true);
                    return;
                }
                // Any text longer than zero characters, spaces included, is sent. A blank box
                // shows the empty-input message and reopens the keyboard.
                if (aw_rl_etComment.getText().length() > 0) {
                    _commentApi.commentAddNews(_id, aw_rl_etComment.getText()
                            .toString(), _replyTo, this);
                    closeKeyboard(aw_rl_etComment);
                } else {
                    CreateUtils.trace(NewsCommentActivity.this, getString(R.string.ha_edit_null),
                            getString(R.string.ha_edit_null));
                    toggleKeyboard(aw_rl_etComment, true);
                }
                break;
            case R.id.ct_rl_ivBack:
                TPUtil.closeActivity(NewsCommentActivity.this);
                break;
        }
    }

    @Override
    public void onIStart() {

    }

    @Override
    public void onAlertsCommentBy(Alerts alerts) {
    }

    @Override
    public void onFailure(String alerts) {
        // A failed load rolls the page back only during a refresh past page 1. For example, a
        // pull-up that moved _page from 2 to 3 and then failed sets it back to 2, so the next
        // pull-up asks for page 3 again.
        if (lv_comment.isRefreshing() && _page > 1) {
            _page--;
        }
        lv_comment.onRefreshComplete();
    }

    @Override
    public void onCommentsData(data commentData,
                               int count) {
        lv_comment.onRefreshComplete();
        // Page 1 replaces the list, and later pages append to it.
        if (_page == 1) {
            list.clear();
        }
        list.addAll(commentData.getComments());
        adapter.setData(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAddComments() {
        aw_rl_etComment.setText("");
        // After a post, page 1 is reloaded, so the list is rebuilt from the start.
        _page = 1;
        _commentApi.commentListNews(_id, _page, _pagesize, this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        _page = 1;
        // The list is emptied at once, before the reply arrives.
        list.clear();
        _commentApi.commentListNews(_id, _page, _pagesize, this);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The page is advanced before the request, and onFailure steps it back.
        _page++;
        _commentApi.commentListNews(_id, _page, _pagesize, this);
    }
}
