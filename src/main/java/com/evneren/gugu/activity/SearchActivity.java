/*
 * Runs a paged comic search. Tapping the search button clears the shown results and asks for page
 * 1 of the typed text, and pulling up at the end of the list asks for the next page of the same
 * keyword. Results come back through getSearchComicsData, which appends them to list_totalData,
 * the one list the adapter is built over. currPage and currKeyword are shared by loadData,
 * onRefresh and the callback, and the callback uses currPage to choose between attaching the
 * adapter and only refreshing it.
 */
package com.evneren.gugu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evneren.gugu.R;
import com.evneren.gugu.adapter.SearchListViewAdapter;
import com.evneren.gugu.analytics.UMActionId;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.analytics.UMEventKey;
import com.evneren.gugu.analytics.UMLocationKey;
import com.evneren.gugu.api.comics.ComicSearchComicsDataApi;
import com.evneren.gugu.model.comics;
import com.evneren.gugu.utils.TPUtil;
import com.evneren.gugu.widget.home.ComicLoadingWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索界面
 *
 */
public class SearchActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView>, ComicSearchComicsDataApi.ComicSearchComicsDataCallback, View.OnClickListener
{
    /**
     * Empty-state view: hidden as soon as any page of results arrives, shown again by
     * getSearchComicsNull.
     */
    private ComicLoadingWidget comicLoadingWidget;
    /** 输入栏 */
    private EditText editText_comicsSearch;
    /** 结果列表 */
    private PullToRefreshListView pullToRefreshListView__result;
    private ComicSearchComicsDataApi comicSearchComicsDataApi;
    private ILoadingLayout startLabels;

    /**
     * Reset to 1 by loadData and raised by onRefresh before its request, so the callback sees the
     * page that was just asked for.
     */
    private int currPage;//当前加载的页数
    /** Keyword of the current search, reused when later pages are loaded. */
    private String currKeyword;
    private SearchListViewAdapter adapter;

    /** 总数据 */
    private List<comics> list_totalData;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activty_search);
        mInfo = UMAnalyticsManager.getInstance().setmInfo(UMLocationKey.UM_L14, false, false);

        initView();
    }

    private void initView()
    {
        pullToRefreshListView__result = (PullToRefreshListView)findViewById(R.id.pullToRefreshListView__result);
        editText_comicsSearch = (EditText)findViewById(R.id.editText_comicsSearch);

        initListener();

        comicSearchComicsDataApi = new ComicSearchComicsDataApi(this);

        editText_comicsSearch.setHint(R.string.gugu_search_hint);
        list_totalData = new ArrayList<>();

        // Only a pull up from the bottom triggers onRefresh, so a refresh here always means
        // loading the next page, never reloading from the top.
        pullToRefreshListView__result.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        pullToRefreshListView__result.setOnRefreshListener(this);

        initIndicator();
        comicLoadingWidget = (ComicLoadingWidget) findViewById(R.id.comicLoadingWidget);
        // Gives the empty-state widget the empty-comic image and the empty-search text that
        // getSearchComicsNull later makes visible.
        comicLoadingWidget.setComicLoading(3,R.drawable.empty_comic,R.string.empty_search);
    }

    private void initListener()
    {
        findViewById(R.id.comicsSearch).setOnClickListener(this);
        findViewById(R.id.imageView_back).setOnClickListener(this);
    }

    @SuppressWarnings("deprecation")
    private void initIndicator()
    {
        // The arguments pick the end (pull-up) loading layout rather than the start one.
        startLabels   = pullToRefreshListView__result.getLoadingLayoutProxy(false, true);//刷新栏上拉效果
    }

    /**
     * @param keyword
     *          搜索关键字
     */
    private void loadData(String keyword)
    {
        currPage = 1;
        currKeyword = keyword;
        // Page size is fixed at 10 here and in onRefresh. The first request passes null where
        // paging requests pass the pull-to-refresh list.
        comicSearchComicsDataApi.SearchComicsData(keyword, currPage, 10, null, null, this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {
            case R.id.imageView_back:
                TPUtil.closeActivity(this);
                break;
            case R.id.comicsSearch:
                /** 点击搜索的 */
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A66);
                // The second event records the typed text as its value.
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A69,UMEventKey.UM_E69, editText_comicsSearch.getText().toString());
                // Clearing the shared list and notifying the adapter removes old results at once;
                // without the clear, the new search's results would be appended after the previous
                // ones.
                list_totalData.clear();
                if(adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
                // Concatenating with an empty string turns the Editable into a String; an empty
                // box still sends a request with an empty keyword.
                loadData(""+editText_comicsSearch.getText());
                break;

            default:
                break;
        }
    }


    /** 上拉加载下一页 */
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView)
    {
        // Later pages use the keyword of the last search, so text edited without pressing search
        // does not change the keyword partway through paging.
        currPage ++;

        // Example: after a search currPage is 1, the first pull-up sends page 2 and the next sends
        // page 3, always with the keyword saved by loadData.
        comicSearchComicsDataApi.SearchComicsData(currKeyword, currPage, 10, null, pullToRefreshListView__result, this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Hides the keyboard for the search box as the screen is destroyed.
        toggleKeyboard(editText_comicsSearch,false);
    }



    /** 加载数据 */
    @Override
    public void getSearchComicsData(List<comics> list_data)
    {
        comicLoadingWidget.setVisibility(View.GONE);
        // Appends rather than replaces, so pages pile up until the next search clears the list.
        list_totalData.addAll(list_data);
        // The adapter is created once over list_totalData, so later addAll calls reach it through
        // notifyDataSetChanged alone.
        if(adapter == null)
        {
            adapter = new SearchListViewAdapter(list_totalData, this);
        }

        // Example: for page 1 the adapter is attached to the list view, which shows the data; for
        // page 2 and later the attached adapter is only told that rows were added.
        if(currPage > 1)
        {
            adapter.notifyDataSetChanged();
        }

        if(currPage == 1)
        {
            pullToRefreshListView__result.setAdapter(adapter);
        }
    }

    @Override
    public void getSearchComicsNull()
    {
        comicLoadingWidget.setVisibility(View.VISIBLE);
    }
}
