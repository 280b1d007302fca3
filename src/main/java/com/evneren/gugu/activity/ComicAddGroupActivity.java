/*
 * Lets the current user pick comics from their own paged list and add them to a group, then closes
 * the page. The group id comes from the intent built by open(), and the user id comes from
 * Settings. Data for the list flows through ProductionPublishApi into _listComics, which the
 * adapter shows. Tapping the right button sends one ComicToGroupApi request per checked comic.
 * onComicToGroupSucceed counts the replies and finishes only when all of them have succeeded.
 */
package com.evneren.gugu.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evneren.gugu.R;
import com.evneren.gugu.adapter.ComicAddGroupAdapter;
import com.evneren.gugu.api.production.ComicToGroupApi;
import com.evneren.gugu.api.production.ProductionPublishApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.model.MyComicsData;
import com.evneren.gugu.model.comics;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.PullToRefreshUtil;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.utils.TPUtil;
import com.evneren.gugu.utils.string.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 加入动漫群组页面
 */
public class ComicAddGroupActivity extends BaseActivity implements AbsListView.OnScrollListener, PullToRefreshBase.OnRefreshListener2<ListView>, ProductionPublishApi.IProductionPublishApiCallback, ComicAddGroupAdapter.IComicAddGroupAdapter, ComicToGroupApi.IComicToGroupApiCallback, View.OnClickListener {

    private PullToRefreshListView gugu_ag_ll_pTRListView;
    private PullToRefreshUtil _pullToRefreshUtil;
    private TextView ct_rl_tvTitle;
    private TextView ct_rl_tvRightBtn;
    /**
     * Page to request next: starts at 1, pull-up adds one, a failed load takes one back, and a
     * refresh resets it to 1.
     */
    private int _currPage = 1;
    private int _pagesize = 10;
    private ProductionPublishApi _productionPublishApi;
    private List<comics> _listComics;//漫画列表
    private List<comics> _addListComics;//加入动漫的列表
    private ComicAddGroupAdapter _groupAdapter;
    private String _userId;
    private String _title;
    private int _gropupId;
    /**
     * Number of join requests that succeeded in the current submit, reset by comicToGroup and
     * compared with _addListComics.size().
     */
    private int count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group);
        // The views and the first request are set up only if the bundle parsed; otherwise the page
        // closes and a message is traced.
        if (parseBundle()) {
            initView();
        } else {
            TPUtil.closeActivity(this);
            CreateUtils.trace(this,"数据为空");
        }
    }

    /**
     * 初始化数据和View
     */
    private void initView() {
        gugu_ag_ll_pTRListView = (PullToRefreshListView) findViewById(R.id.gugu_ag_ll_pTRListView);
        ct_rl_tvTitle = (TextView) findViewById(R.id.ct_rl_tvTitle);
        ct_rl_tvRightBtn = (TextView) findViewById(R.id.ct_rl_tvRightBtn);
        ct_rl_tvTitle.setText(_title);
        ct_rl_tvRightBtn.setVisibility(View.VISIBLE);
        ct_rl_tvRightBtn.setText(getString(R.string.gugu_caga_tab_finish));
        _listComics = new ArrayList<comics>();
        _addListComics = new ArrayList<comics>();
        _pullToRefreshUtil = new PullToRefreshUtil();
        _pullToRefreshUtil.initPullToRefreshListView(gugu_ag_ll_pTRListView, PullToRefreshBase.Mode.BOTH, this, this);
        _productionPublishApi = new ProductionPublishApi(this);
        // First load of page 1; the reply arrives in onProductionPublishData.
        _productionPublishApi.getUserComicsData("1", _currPage, _pagesize, 0, _userId, this);
        findViewById(R.id.ct_rl_ivBack).setOnClickListener(this);
        ct_rl_tvRightBtn.setOnClickListener(this);
    }

    /**
     * 跳到加入动漫
     *
     * @param context
     * @param groupId 群组id
     */
    public static void open(Context context, String groupId) {
        Bundle bundle = new Bundle();
        bundle.putString(Constants.KEY_GROUPACTIVITY_GROUPID, groupId);
        TPUtil.startActivity(context, ComicAddGroupActivity.class, bundle);
    }

    /**
     * 接收bundle值
     *
     * @return 判断intent传值是否为null
     */
    private boolean parseBundle() {
        _title = getString(R.string.gugu_caga_tab_title);
        // Integer.valueOf throws for a null or non-numeric extra, so the group id must be passed
        // as a numeric string.
        _gropupId = Integer.valueOf(getIntent().getStringExtra(Constants.KEY_GROUPACTIVITY_GROUPID));
        _userId = Settings.getUserId();
        CreateUtils.trace(this, "_gropupid===" + _gropupId + "userid==" + _userId);
        // An int turned into a string is never empty, so in practice the result depends only on
        // the title and the user id.
        return !(TPUtil.isStrEmpty(_title) || TPUtil.isStrEmpty(_gropupId+"") || TPUtil.isStrEmpty(_userId));
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * 下拉刷新
     *
     * @param pullToRefreshBase
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
        initGetUserComicsData();
    }

    /**
     * 上拉加载更多
     *
     * @param pullToRefreshBase
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
        // The reply to this request is appended to the list; if it fails, onProductionFailed moves
        // the page back so the same page is asked for again.
        _currPage++;
        _productionPublishApi.getUserComicsData("1", _currPage, _pagesize, 0, _userId, this);
    }

    @Override
    public void onProductionPublishData(MyComicsData myComicsData) {
        gugu_ag_ll_pTRListView.onRefreshComplete();
        if (myComicsData != null) {
            // Each reply is appended; a refresh has already cleared the list in
            // initGetUserComicsData, so page 1 does not double up.
            _listComics.addAll(myComicsData.getComic_list());
            // Page 1, whether first load or refresh, or the first page to arrive when none exists
            // yet, builds a new adapter over the same list; later pages only notify it.
            if (_currPage == 1 || _groupAdapter == null) {
                _groupAdapter = new ComicAddGroupAdapter(this, _listComics, 0,this);
                gugu_ag_ll_pTRListView.setAdapter(_groupAdapter);
            } else {
                _groupAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onProductionDraftBoxData(MyComicsData myComicsData) {

    }
@Override
    public void onComicToGroupSucceed() {
        // Only successes are counted, so with three checked comics the page closes only after the
        // third success; any error leaves it open.
        count++;
        if(count==_addListComics.size()){
            CreateUtils.trace(this, "onComicToGroupSucceed", this, R.string.caga_toast_succeed);
            initGetUserComicsData();
            TPUtil.closeActivity(this);
        }

    }private void initGetUserComicsData(){
    // Clearing and notifying before the request keeps the adapter from showing old rows while page
    // 1 loads.
    _currPage=1;
    _listComics.clear();
    if (_groupAdapter != null) {
        _groupAdapter.notifyDataSetChanged();
    }
    _productionPublishApi.getUserComicsData("1", _currPage, _pagesize, 0, _userId, this);
}

    @Override
    public void onComicToGroupNetworkError() {
        CreateUtils.trace(this, "onComicToGroupNetworkError()", this, R.string.common_network_error);
    }

    @Override
    public void onComicToGroupServiceError() {
        CreateUtils.trace(this, "onComicToGroupServiceError()", this, R.string.common_api_failure);
    }

    @Override
    public void onProductionNetworkError() {
        onProductionFailed();
    }

    @Override
    public void onProductionServiceError() {
        onProductionFailed();
    }

    private void onProductionFailed() {
        gugu_ag_ll_pTRListView.onRefreshComplete();
        // For example, a failed load of page 3 sets _currPage back to 2, so the next pull-up asks
        // for page 3 again.
        if (_currPage > 1) {
            _currPage--;
        }
    }

    /**
     * 选中的漫画列表
     *
     * @param listComic
     */
    @Override
    public void onCheckedComics(List<comics> listComic) {
        // The adapter's list replaces the shown one, and comicToGroup reads the checked flags from
        // it.
        _listComics = listComic;
    }

    /**
     * 加入群组
     */
    private void comicToGroup() {
        String ids = "";
        // The counter and the added list are reset so a repeated submit is counted on its own.
        count = 0;
        _addListComics.clear();
        for (int i = 0; i < _listComics.size(); i++) {
            if (_listComics.get(i).isChecked()) {
                // ids holds only the current comic's id and is overwritten on each pass; after the
                // loop it is non-empty only if some comic was checked.
                ids = _listComics.get(i).getComic_id() + (i == _listComics.size() ? "" : ",");
                _addListComics.add(_listComics.get(i));
                // One request per checked comic, each with its own new ComicToGroupApi.
                new ComicToGroupApi(this).ComicToGroup(ids, _gropupId+"", this);
            }
        }
        // Nothing was checked, so no request was sent and a notice is shown instead.
        if (StringUtil.isEmpty(ids)) {
            CreateUtils.trace(this, "",this,R.string.gugu_empty_select);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ct_rl_ivBack:
                TPUtil.closeActivity(this);
                break;
            case R.id.ct_rl_tvRightBtn:
                comicToGroup();
                break;
        }
    }

}
