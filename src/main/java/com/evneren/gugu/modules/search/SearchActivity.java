/*
 * Lets the user search comics by keyword and pages the results into a pull-to-refresh list.
 * Tapping the search button clears the shown results and asks ComicSearchComicsDataApi for page 1,
 * ten items at a time. Pulling up from the end asks for the next page with the stored keyword. The
 * API answers through getSearchComicsData, which appends results, or getSearchComicsNull, which
 * decides whether the empty-result widget shows. currPage, searchKeyword and list_totalData are
 * shared by these paths; until a button search has run, paging falls back to the box's current
 * text.
 */
package com.evneren.gugu.modules.search;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.comics.ComicSearchComicsDataApi;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.model.comics;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.analytics.UMAnalyticsManager;
import com.evneren.gugu.modules.analytics.UMEventKey;
import com.evneren.gugu.modules.search.adapter.SearchListViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ## 搜索页面
 */
public class SearchActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView>, ComicSearchComicsDataApi.ComicSearchComicsDataCallback, View.OnClickListener {
    /**
     * 关键词输入框
     */
    private EditText editText_comicsSearch;
    /**
     * 搜索结果列表
     */
    private PullToRefreshListView pullToRefreshListView__result;
    /**
     * 上拉加载的提示布局
     */
    private ILoadingLayout startLabels;
    private SearchListViewAdapter adapter;
    /**
     * Holds every result received since the last button search, in order. The adapter is built on
     * this same list, so clearing or appending to it changes what the list shows after a notify.
     */
    private List<comics> list_totalData;

    private ComicSearchComicsDataApi comicSearchComicsDataApi;
    private int currPage;
    /**
     * Keyword of the last search started from the button, used when loading more pages.
     */
    private String searchKeyword;
    //// 没有数据显示
    private ComicLoadingWidget comicLoadingWidget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activty_search);
        initView();
    }

    private void initView() {
        pullToRefreshListView__result = (PullToRefreshListView) this.findViewById(R.id.pullToRefreshListView__result);
        editText_comicsSearch = (EditText) this.findViewById(R.id.editText_comicsSearch);
        initListener();
        comicSearchComicsDataApi = new ComicSearchComicsDataApi(SearchActivity.this);

        editText_comicsSearch.setHint(R.string.gugu_search_hint);
        list_totalData = new ArrayList<comics>();
        // Only a pull from the end of the list triggers onRefresh, so the list never reloads from
        // the top; a new search needs the button.
        pullToRefreshListView__result.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        // 设置列表刷新方式
        pullToRefreshListView__result.setOnRefreshListener(this);
        // 获取上拉加载的提示布局
        initIndicator();
        //// 没有数据显示
        comicLoadingWidget = (ComicLoadingWidget) this.findViewById(R.id.comicLoadingWidget);
        // Sets the empty-result image and message. getSearchComicsNull shows this widget when
        // nothing has been loaded, and getSearchComicsData hides it.
        comicLoadingWidget.setComicLoading(3, R.drawable.empty_comic, R.string.empty_search);
    }

    private void initListener() {
        this.findViewById(R.id.comicsSearch).setOnClickListener(this);
        this.findViewById(R.id.imageView_back).setOnClickListener(this);
    }

    /**
     * 获取上拉加载的提示布局
     */
    private void initIndicator() {
        startLabels = pullToRefreshListView__result.getLoadingLayoutProxy(false, true);
    }

    /**
     * 加载漫画列表数据
     *
     * @param comicName_keyWorld 漫画名称搜索关键字
     */
    private void loadData(String comicName_keyWorld) {
        // Each button search starts over at page 1 and remembers its keyword. Later pull-ups
        // continue the same query even if the box text has been edited since.
        currPage = 1;
        searchKeyword = comicName_keyWorld;
        comicSearchComicsDataApi.SearchComicsData(comicName_keyWorld, currPage, 10, null, null, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageView_back:
                TPUtil.closeActivity(SearchActivity.this);
                break;
            case R.id.comicsSearch:
                // 点击搜索按钮事件
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A66);
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A69, UMEventKey.UM_E69, editText_comicsSearch.getText().toString());

                // Old results are cleared and the list is redrawn at once, so they vanish before
                // the new page arrives. The adapter can still be null before the first result.
                list_totalData.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                loadData("" + editText_comicsSearch.getText());
                break;

            default:
                break;
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // 上拉加载下一页
        currPage++;
        // The keyword is the one last searched, not the current text of the box. After a first
        // search on page 1, the first pull-up requests page 2.
        comicSearchComicsDataApi.SearchComicsData(searchKeyword == null ? "" + editText_comicsSearch.getText() : searchKeyword, currPage,
                10, null, pullToRefreshListView__result, SearchActivity.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 隐藏软键盘
        toggleKeyboard(editText_comicsSearch, false);
    }

    /**
     * 填充搜索漫画的数据
     *
     * @param list_data 返回的数据
     */
    @Override
    public void getSearchComicsData(List<comics> list_data) {
        // 隐藏无数据提示
        comicLoadingWidget.setVisibility(View.GONE);

        // Results are appended, so page 2 follows page 1; a button search empties the list first.
        list_totalData.addAll(list_data);
        if (adapter == null) {
            adapter = new SearchListViewAdapter(list_totalData, SearchActivity.this);
        }
        // On later pages the existing adapter only needs a redraw, and on page 1 it is attached to
        // the list view. For example, a search followed by two pull-ups sets the adapter on page 1
        // and calls notifyDataSetChanged for pages 2 and 3.
        if (currPage > 1) {
            adapter.notifyDataSetChanged();
        }
        if (currPage == 1) {
            pullToRefreshListView__result.setAdapter(adapter);
        }
    }

    /**
     * 数据为空的情况下的操作
     */
    @Override
    public void getSearchComicsNull() {
        // 列表为空时显示无数据提示
        if (list_totalData.size() == 0) {
            // Shown only when nothing has accumulated. With 10 results already loaded, an empty
            // next page keeps the widget hidden and the results visible.
            comicLoadingWidget.setVisibility(View.VISIBLE);
        } else {
            comicLoadingWidget.setVisibility(View.GONE);
        }
    }
}
