/*
 * Shows one category of stored push messages for the current user, chosen by the integer type
 * passed through open, and lets the user clear that category or reply to a comment. onCreate binds
 * the views and reads the title and type from the intent. initData then loads rows from the local
 * database through getList, binds them to the adapter, toggles the empty-state widget, and in
 * autoClearHint sets each loaded row's flag and writes it back. The field _geTuiList is shared by
 * the adapter, the clear handler, analytics and autoClearHint, so each of them sees whatever
 * getList last stored. To reply, onCommentClick must run first: it stores the target message that
 * the send button passes to CommentAddApi, whose callbacks hide the input row and show a coin
 * animation.
 */
package com.evneren.gugu.activity.message;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.evneren.gugu.R;
import com.evneren.gugu.activity.BaseActivity;
import com.evneren.gugu.adapter.MessageInfoListAdapter;
import com.evneren.gugu.analytics.UMActionId;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.api.CommentAddApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.model.Alerts;
import com.evneren.gugu.model.GeTui;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.utils.TPUtil;
import com.evneren.gugu.widget.home.ComicLoadingWidget;

import java.util.Arrays;
import java.util.List;

/**
 * 消息的详情列表
 */
public class MessageInfoListActivity extends BaseActivity implements MessageInfoListAdapter.IMessageInfoListAdapter, CommentAddApi.ICommentAddApiCallback{
    //Widget
    private ListView gugu_amil_ll_lvMessageInfoList;
    private TextView ct_rl_tvTitle;
    private TextView ct_rl_tvRightBtn;
    private RelativeLayout comicsSearchDiv;
    private EditText ah_rl_et_comment;
    private ComicLoadingWidget comicLoadingWidget;
    //Object
    private MessageInfoListAdapter _adapter;
    /**
     * Message the user tapped to reply to. It is set only in onCommentClick, and the send button
     * reads its comic id and comment id.
     */
    private GeTui _callBackGeTui;
    private CommentAddApi _commentAddApi;
    private Handler _handler;
    private PopupWindow _popupWindow;

    /**
     * Held per instance; getList replaces it only for types 2, 4, 5, 6, 8 and 13, and for any
     * other type it stays null.
     */
    private List<GeTui> _geTuiList = null;
    /**
     * Message category taken from the intent. It is 0 when the extra is missing, which matches no
     * getList case and leaves the list null.
     */
    private int _type;
    private String _title;
    /**
     * Last coin count parsed from a comment-add alert.
     */
    private int _coins;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messageinfolist);

        // Views must be bound before parseBundle can close the screen, and before initData writes
        // the title and wires up the adapter.
        initView();

        if (parseBundle()) {
            initData();

        }else{
            // An empty or missing title ends the screen before any data is loaded.
            TPUtil.closeActivity(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with pauseActivity in onPause, so the analytics manager gets both the resume and
        // the pause of this activity.
        UMAnalyticsManager.getInstance().resumeActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UMAnalyticsManager.getInstance().pauseActivity(this);
    }

    /**
     * Fills the header, loads and binds the list, creates the comment API and then flags the
     * loaded messages. It runs once from onCreate, after a successful parseBundle.
     */
    private void initData() {
        _handler = new Handler();
        ct_rl_tvTitle.setText(_title);
        // The right header button becomes this screen's clear button.
        ct_rl_tvRightBtn.setVisibility(View.VISIBLE);
        ct_rl_tvRightBtn.setText(R.string.gugu_mila_clear);
        // getList may leave _geTuiList null, either for an unknown type or after a failed read. In
        // that case no adapter is set and only the empty-state widget shows.
        getList();
        if(_geTuiList!= null){
            _adapter = new MessageInfoListAdapter(MessageInfoListActivity.this, _geTuiList, _type,this);
            gugu_amil_ll_lvMessageInfoList.setAdapter(_adapter);
            gugu_amil_ll_lvMessageInfoList.setOnItemClickListener(_adapter);

            // The empty-state widget is visible for an empty list and hidden when there is at
            // least one message.
            if (_geTuiList.size() == 0) {
                comicLoadingWidget.setVisibility(View.VISIBLE);
            } else {
                comicLoadingWidget.setVisibility(View.GONE);
            }
        }else{
            comicLoadingWidget.setVisibility(View.VISIBLE);
        }

        // This activity receives the API's callbacks, and the send handler relies on this instance
        // existing.
        _commentAddApi = new CommentAddApi(this);

        // Runs after the list is bound, so every message shown on this screen gets its flag set
        // and saved.
        autoClearHint();

    }

    private void initView() {
        gugu_amil_ll_lvMessageInfoList = (ListView) findViewById(R.id.gugu_amil_ll_lvMessageInfoList);
        ct_rl_tvTitle = (TextView) findViewById(R.id.ct_rl_tvTitle);
        ct_rl_tvRightBtn = (TextView) findViewById(R.id.ct_rl_tvRightBtn);
        comicsSearchDiv = (RelativeLayout) findViewById(R.id.comicsSearchDiv);
        ah_rl_et_comment = (EditText) findViewById(R.id.ah_rl_et_comment);

        ct_rl_tvRightBtn.setOnClickListener(onClickListener);
        findViewById(R.id.ct_rl_ivBack).setOnClickListener(onClickListener);
        findViewById(R.id.ah_rl_tv_send).setOnClickListener(onClickListener);

        comicLoadingWidget = (ComicLoadingWidget) findViewById(R.id.comicLoadingWidget);
        comicLoadingWidget.setComicLoading(3, R.drawable.empty_comic, R.string.empty_message);
    }

    /**
     * Dispatches by view id to the back button, the comment send button and the clear button.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ct_rl_ivBack:
                    TPUtil.closeActivity(MessageInfoListActivity.this);
                    break;
                case R.id.ah_rl_tv_send:// 资源评论发送
                    // Uses the message stored by onCommentClick for the comic id and the parent
                    // comment id. The outcome comes back through the ICommentAddApiCallback
                    // methods at the end of the class.
                    _commentAddApi.sendComment(_callBackGeTui.getComic_id(), ah_rl_et_comment.getText().toString(), _callBackGeTui.getComment_id(), MessageInfoListActivity.this);
                    break;
                case R.id.ct_rl_tvRightBtn:// clear Notice data.
                    // Analytics runs before deletion because it reads the first list item, which
                    // the clear step removes.
                    analytics();
                    // An empty list skips deletion; analytics above does nothing for it either.
                    if (_geTuiList != null && _geTuiList.size() > 0) {

                        // A type 6 screen lists rows of types 6 and 7, and a type 2 screen lists
                        // 2, 14, 15, 16 and 17, so each delete covers the same set that getList
                        // read. The in-memory list is cleared only when deleteTable returns true.
                        if (_type == 6) {

                            if (_dbManager.deleteTable(GeTui.class, WhereBuilder.b("messageType", "in", Arrays.asList(6, 7)).and("guguUserId", "=", Settings.getUserId()))) {
                                _geTuiList.clear();
                                _adapter.notifyDataSetChanged();
                                CreateUtils.trace(MessageInfoListActivity.this, "清空数据", getString(R.string.gugu_mila_clear_message));
                                comicLoadingWidget.setVisibility(View.VISIBLE);
                            }
                        } else if (_type == 2) {
                            if (_dbManager.deleteTable(GeTui.class, WhereBuilder.b("messageType", "in", Arrays.asList(2, 14, 15, 16, 17)).and("guguUserId", "=", Settings.getUserId()))) {
                                _geTuiList.clear();
                                _adapter.notifyDataSetChanged();
                                CreateUtils.trace(MessageInfoListActivity.this, "清空数据", getString(R.string.gugu_mila_clear_message));
                                comicLoadingWidget.setVisibility(View.VISIBLE);
                            }
                        } else {

                            // Other screens hold a single message type, so the first item's type
                            // names them all. For a type 4 screen, this deletes every type 4 row
                            // of the current user.
                            String messageType = _geTuiList.get(0).getMessageType();
                            if (_dbManager.deleteTable(GeTui.class, WhereBuilder.b("messageType", "=", messageType).and("guguUserId", "=", Settings.getUserId()))) {
                                _geTuiList.clear();
                                _adapter.notifyDataSetChanged();
                                CreateUtils.trace(MessageInfoListActivity.this, "清空数据", getString(R.string.gugu_mila_clear_message));
                                comicLoadingWidget.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    break;
            }
        }
    };


    /**
     * Reads this screen's messages for the current user from the local database into _geTuiList,
     * choosing the query by _type.
     */
    private void getList() {
        CreateUtils.trace(this, "getList");
        CreateUtils.trace(this, "userid=="+ Settings.getUserId());
        switch (_type) {
            case 2:
                CreateUtils.trace(this, "getList()");
                try {
                    CreateUtils.trace(this, "getList() NEWS_TYPE");
                    // Builds one list in blocks: type 2 rows come first, then rows of 14, 15, 16
                    // and 17 are appended in that order. Each block is filtered by the current
                    // user, and null or empty extra results are skipped.
                    _geTuiList = _dbManager.readTable(GeTui.class, WhereBuilder.b("messageType","=", "2").and("guguUserId","=", Settings.getUserId()), "datetime", true);
                    List<GeTui> geTuiNewsList14 = _dbManager.readTable(GeTui.class, WhereBuilder.b("messageType","=",Integer.valueOf(14)).and("guguUserId","=", Settings.getUserId()), "datetime", true);
                    List<GeTui> geTuiNewsList15 = _dbManager.readTable(GeTui.class, WhereBuilder.b("messageType","=",Integer.valueOf(15)).and("guguUserId","=", Settings.getUserId()), "datetime", true);
                    List<GeTui> geTuiCloudShop = _dbManager.readTable(GeTui.class, WhereBuilder.b("messageType","=",Integer.valueOf(16)).and("guguUserId","=", Settings.getUserId()), "datetime", true);
                    List<GeTui> geTuiDiyShop = _dbManager.readTable(GeTui.class, WhereBuilder.b("messageType","=",Integer.valueOf(17)).and("guguUserId","=", Settings.getUserId()),  "datetime", true);

                    if(geTuiNewsList14 != null && geTuiNewsList14.size()>0) _geTuiList.addAll(geTuiNewsList14);
                    if(geTuiNewsList15 != null && geTuiNewsList15.size()>0) _geTuiList.addAll(geTuiNewsList15);
                    if(geTuiCloudShop != null && geTuiCloudShop.size()>0) _geTuiList.addAll(geTuiCloudShop);
                    if(geTuiDiyShop != null && geTuiDiyShop.size()>0) _geTuiList.addAll(geTuiDiyShop);
                    CreateUtils.trace(this, "_geTuiNewsList=="+_geTuiList);
                    CreateUtils.trace(this, "getList() NEWS_TYPE==="+_geTuiList.size());
                } catch (Exception e) {
                    e.printStackTrace();
                    CreateUtils.trace(this, "getList()",e.getMessage());
                }
                break;
            case 6:
                CreateUtils.trace(this, "getList()");
                try {
                    CreateUtils.trace(this, "getList() COMMENT_TYPE");
                    // Type 6 rows come first and type 7 rows are appended after them.
                    _geTuiList = _dbManager.readTable(GeTui.class, WhereBuilder.b("messageType","=","6").and("guguUserId","=", Settings.getUserId()), "datetime", true);
                    List<GeTui> geTuiCommentList = _dbManager.readTable(GeTui.class, WhereBuilder.b("messageType","=","7").and("guguUserId","=", Settings.getUserId()), "datetime", true);
                    _geTuiList.addAll(geTuiCommentList);
                    CreateUtils.trace(this, "userid=="+Settings.getUserId());
                    CreateUtils.trace(this, "getList==" + _geTuiList);
                } catch (DbException e) {
                    e.printStackTrace();
                    CreateUtils.trace(this, "getList()",e.getMessage());
                }
                break;
            case 4:
                try {
                    // Types 4, 5, 8 and 13 each read a single message type. Since getList runs
                    // once from initData, a read failure leaves the list null.
                    _geTuiList = _dbManager.readTable(GeTui.class, WhereBuilder.b("messageType","=","4").and("guguUserId","=", Settings.getUserId()), "datetime", true);
                    CreateUtils.trace(this, "getList=LIKE_TYPE=" + _geTuiList);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                break;
            case 5:
                try {
                    _geTuiList = _dbManager.readTable(GeTui.class, WhereBuilder.b("messageType","=","5").and("guguUserId","=", Settings.getUserId()), "datetime", true);
                    CreateUtils.trace(this, "getList=FOLLOW_TYPE=" + _geTuiList);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                break;
            case 8:
                try {
                    _geTuiList = _dbManager.readTable(GeTui.class, WhereBuilder.b("messageType","=","8").and("guguUserId","=", Settings.getUserId()), "datetime", true);
                    CreateUtils.trace(this, "getList=_geTuiList=" + _geTuiList);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                break;
            case 13:
                try {
                    _geTuiList = _dbManager.readTable(GeTui.class, WhereBuilder.b("messageType","=","13").and("guguUserId","=", Settings.getUserId()), "datetime", true);
                    CreateUtils.trace(this, "getList=SERIALIZE_TYPE=" + _geTuiList);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * 元素是否消除Hint
     */
    private void autoClearHint() {
        // Sets flag to true on each loaded message and saves each one with its own update call. A
        // failed save is printed and the loop continues with the next item.
        CreateUtils.trace(this, "autoClearHint");
        if (_geTuiList != null && _geTuiList.size() > 0) {
            CreateUtils.trace(this, "_geTuiList autoClearHint true");
            for (int i = 0; i < _geTuiList.size(); i++) {
                GeTui item = _geTuiList.get(i);
                item.setFlag(true);
                try {
                    _dbManager.updateTable(item, null);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends one tracking event keyed by the first item's message type, and only for types 4, 5, 6
     * and 8. A type 2 screen starts with type 2 rows, or with a later type if there are none, so
     * it sends nothing. A type 6 screen whose rows are all type 7 also sends nothing.
     */
    private void analytics(){
        if(_geTuiList != null && _geTuiList.size()>0){
            String messageType = _geTuiList.get(0).getMessageType();
            int type = Integer.valueOf(messageType);
            switch (type) {
                case 4://喜欢
                    UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A150);
                    break;
                case 5://关注
                    UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A152);
                    break;
                case 6://评论
                    UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A148);
                    break;
                case 8:
                    UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A154);
                    break;
            }
        }
    }

    /**
     * 点击评论后显示评论输入框
     * @param item
     */
    @Override
    public void onCommentClick(GeTui item) {
        // Remembers the target for the send button, then shows the input row and opens the
        // keyboard on the comment field.
        _callBackGeTui = item;
        comicsSearchDiv.setVisibility(View.VISIBLE);
        TPUtil.toggleKeyboard(ah_rl_et_comment, true);
    }

    /**
     * 打开页面:
     *
     * @param activity  Context
     * @param title     标题
     * @param type      消息类型
     */
    public static void open(Context activity, String title, int type) {
        // The keys written here must match the ones parseBundle reads: the title constant and the
        // literal "type".
        Bundle bundle = new Bundle();
        bundle.putString(Constants.KEY_MESSAGEINFOLISTACTIVITY_TITLE, title);
        bundle.putInt("type", type);
        TPUtil.startActivity(activity, MessageInfoListActivity.class, bundle);
    }
    private boolean parseBundle() {
        _title = getIntent().getStringExtra(Constants.KEY_MESSAGEINFOLISTACTIVITY_TITLE);
        _type = getIntent().getIntExtra("type", 0);
        // Only the title decides whether the screen stays open; the type is not checked here.
        return !(TPUtil.isStrEmpty(_title));
    }
    @Override
    public void onCommentAddNetworkError(String message) {
    }
    @Override
    public void onComicCommentAddAlerts(Alerts alerts) {
        // The alert carries coins as a string, which is parsed to int before the animation plays
        // over the list.
        _coins = Integer.parseInt(alerts.getCoins());
        animationUtil.coinsShow(_coins, gugu_amil_ll_lvMessageInfoList);
    }
    @Override
    public void onComicAddComments(String data) {
        // After a comment is added, the input row is hidden and the field is emptied for the next
        // reply.
        comicsSearchDiv.setVisibility(View.GONE);
        ah_rl_et_comment.setText("");
    }
}
