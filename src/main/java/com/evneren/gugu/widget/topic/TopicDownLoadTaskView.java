/*
 * A horizontal list of downloadable packages for a topic. sendRequest asks TopicItemApi for the
 * topic's items with this view as the callback. The results fill a TopicDownloadListViewAdapter,
 * which also handles item clicks, and a HorizontalListViewCallback is told whether anything came
 * back so the host can react.
 */
package com.evneren.gugu.widget.topic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.adapter.topic.TopicDownloadListViewAdapter;
import com.evneren.gugu.api.topic.TopicItemApi;
import com.evneren.gugu.json2model.cloud.PackageList;
import com.evneren.gugu.widget.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:横向listView
 */
public class TopicDownLoadTaskView extends LinearLayout implements View.OnClickListener, TopicItemApi.TopicItemApiCallback {
    /** 横向列表*/
    private HorizontalListView horizontalListView;
    private TopicDownloadListViewAdapter mShopHotListViewAdapter;
    /**
     * Backs the adapter. Later updates go through the adapter's clear and addAll rather than
     * through this list directly.
     */
    private List<PackageList>mShopList=new ArrayList<PackageList>();
    private TopicItemApi topicItemApi;

    /* 构造 */
    public TopicDownLoadTaskView(Context context) {
        super(context);
        initNavigation();
    }
    public TopicDownLoadTaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initNavigation();
    }
    public TopicDownLoadTaskView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initNavigation();
    }

    /**
     * 初始化
     */
    private void initNavigation() {
        LayoutInflater.from(getContext()).inflate(R.layout.include_topic_download_task_view, this);
        horizontalListView = (HorizontalListView) findViewById(R.id.horizontalListView);
        topicItemApi=new TopicItemApi(getContext());
        mShopHotListViewAdapter=new TopicDownloadListViewAdapter(getContext(),mShopList);
        horizontalListView.setAdapter(mShopHotListViewAdapter);
        horizontalListView.setOnItemClickListener(mShopHotListViewAdapter);
    }
    public void sendRequest(String topicId) {
        topicItemApi.initData(topicId,this);
    }


    @Override
    public void onClick(View view) {

    }

    public interface HorizontalListViewCallback{
        public void getTopicListNotZero();
        public void getTopicListZero();
    }
    /**
     * Must be set before a result arrives, because the success and network-error paths call it
     * without checking for null.
     */
    public HorizontalListViewCallback callback;

    public void setCallback(HorizontalListViewCallback callback){
        this.callback=callback;
    }

    @Override
    public void onCategoryPageDiyApiSucceed(List<PackageList> data) {
        // An empty result only reports zero and leaves earlier items in the adapter. A non-empty
        // result reports first, then replaces the whole list and refreshes it.
        if(data.size()==0){
            callback.getTopicListZero();
        }else{
            callback.getTopicListNotZero();
            mShopHotListViewAdapter.clear();
            mShopHotListViewAdapter.addAll(data);
            mShopHotListViewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCategoryPageDiyApiServiceError() {

    }

    @Override
    public void onCategoryPageDiyApiNetworkError() {
        // A network failure is reported the same way as an empty list, while a service error
        // changes nothing.
        callback.getTopicListZero();
    }
}
