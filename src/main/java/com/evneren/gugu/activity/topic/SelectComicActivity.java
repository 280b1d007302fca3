/*
 * Lets the user pick from a list of comics for a topic passed in as JSON, filled page by page from
 * GetMineNotTopicComicApi. Each request turns off pull-to-refresh and load-more first, and each of
 * the four callbacks turns pull-to-refresh back on. A first-page result replaces the adapter's
 * list, and a load-more result is appended to it. The data is fetched again on every onResume, so
 * the list reloads whenever the screen comes back to the foreground.
 */
package com.evneren.gugu.activity.topic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.evneren.gugu.R;
import com.evneren.gugu.activity.store.LeiLeiBaseActivity;
import com.evneren.gugu.adapter.GuguBaseAdapter;
import com.evneren.gugu.adapter.topic.SelectComicAdapter;
import com.evneren.gugu.api.topic.GetMineNotTopicComicApi;
import com.evneren.gugu.model.comics;
import com.evneren.gugu.model.home.TopicModel;
import com.evneren.gugu.utils.TPUtil;
import com.evneren.gugu.widget.HeadBottomGridView;

import java.util.List;

public class SelectComicActivity extends LeiLeiBaseActivity implements SwipeRefreshLayout.OnRefreshListener, GuguBaseAdapter.OnLoadMoreListener, GetMineNotTopicComicApi.GetMineComicCallback{
    private SwipeRefreshLayout mRefreshContainer;
    private HeadBottomGridView mGridView;

    private SelectComicAdapter mSelectComicAdapter;

    /**
     * Intent extra key shared by open() and onCreate() for the JSON-encoded TopicModel.
     */
    static final private String KEY_TOPIC = "topic";

    private TopicModel mTopicModel;

    private GetMineNotTopicComicApi mGetMineNotTopicComicApi;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String data = getIntent().getStringExtra(KEY_TOPIC);
        Gson gson = new Gson();
        // With no extra, mTopicModel stays null and is still passed to the adapter in setView().
        if (data != null) {
            mTopicModel = gson.fromJson(data, TopicModel.class);
        }
        // This activity is both the context and the callback, so results come back through the
        // onGetMineComic* methods below.
        mGetMineNotTopicComicApi = new GetMineNotTopicComicApi(this,this);
        setContentView(R.layout.activity_select_comic);
        // Views must be looked up before setView() uses mRefreshContainer and mGridView.
        initChildView();
        setView();
    }

    public static void open(Context ctx, TopicModel topicModel){
        Intent intent = new Intent(ctx, SelectComicActivity.class);
        // The model travels as a Gson JSON string and is parsed back in onCreate().
        intent.putExtra(KEY_TOPIC,new Gson().toJson(topicModel));
        TPUtil.startActivity(ctx, intent);
    }
    private void initChildView() {
        mRefreshContainer = (SwipeRefreshLayout) findViewById(R.id.refresh_container);
        mGridView = (HeadBottomGridView) findViewById(R.id.gridView);
    }

    private void setView() {
        mRefreshContainer.setOnRefreshListener(this);
        mRefreshContainer.setColorSchemeResources(R.color.primary_color);
        mSelectComicAdapter = new SelectComicAdapter(this);
        mSelectComicAdapter.setmTopicModel(mTopicModel);
        mSelectComicAdapter.setmOnLoadMoreListener(this);
        // The adapter itself handles grid item clicks.
        mGridView.setOnItemClickListener(mSelectComicAdapter);
        mBarTitle.setText(R.string.gugu_select_topic_comics);
        mHome.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from the first page every time the activity resumes, including the first time
        // after onCreate.
        initData();
    }

    private void initData() {
        // Swipe is turned off while a request runs, so the user cannot start a second one; every
        // callback turns it back on.
        mRefreshContainer.setEnabled(false);
        mSelectComicAdapter.disableLoadMore();
        mGetMineNotTopicComicApi.initData();
    }

    @Override
    public void onRefresh() {
        initData();
    }

    @Override
    public void onLoadMore() {
        mRefreshContainer.setEnabled(false);
        mSelectComicAdapter.disableLoadMore();
        mGetMineNotTopicComicApi.loadMore();
    }
    @Override
    public void onGetMineComicRefresh(List<comics> comicses) {
        mRefreshContainer.setEnabled(true);
        mRefreshContainer.setRefreshing(false);
        mSelectComicAdapter.getmList().clear();
        // Load-more is turned on again only when exactly 23 items arrive; a batch of 10 leaves it
        // off, so paging stops.
        if (comicses != null && comicses.size() == 23){
            mSelectComicAdapter.enableLoadMore();
        }
        if (comicses != null){
            // An empty comics object is inserted at index 0 of the received list before it is
            // added, so the grid shows one more cell than the server returned.
            comicses.add(0,new comics());
            mSelectComicAdapter.addAll(comicses);
        }
        // The adapter is attached only on the first result; later refreshes reuse it and only
        // change its list.
        if(mGridView.getOriginalAdapter() == null ){
            mGridView.setAdapter(mSelectComicAdapter);
        }
    }

    @Override
    public void onGetMineComicLoadMore(List<comics> comicses) {
        mRefreshContainer.setEnabled(true);
        // Uses the same count check as a refresh, but no placeholder is added when appending.
        if (comicses.size() == 23){
            mSelectComicAdapter.enableLoadMore();
        }
        mSelectComicAdapter.addAll(comicses);
    }

    @Override
    public void onGetMineComicNetWorkError(HttpException error, String errMsg) {
        // On a network failure the spinner stops and paging stays off until the next refresh.
        mRefreshContainer.setEnabled(true);
        mRefreshContainer.setRefreshing(false);
        mSelectComicAdapter.disableLoadMore();
    }

    @Override
    public void onGetMineComicError() {

        mRefreshContainer.setEnabled(true);
        mRefreshContainer.setRefreshing(false);
        mSelectComicAdapter.disableLoadMore();
    }
}
