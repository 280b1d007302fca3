/*
 * Shows a titled, closable panel with a horizontal list of storyboard resources. setData asks
 * StoryboardResListApi for the resources of a direction id. A successful result replaces the
 * adapter's items, and a null list just empties it. The close button hides the panel and then
 * tells the optional IStoryboardRecyclerView callback.
 */
package com.evneren.gugu.modules.create.views.android.view.menu;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.modules.create.api.StoryboardResListApi;
import com.evneren.gugu.modules.create.models.bean.StoryboardBean;
import com.evneren.gugu.modules.create.views.android.adapter.StoryboardRecyclerViewAdapter;

import java.util.List;

public class StoryboardRecyclerView extends LinearLayout implements StoryboardResListApi.IStoryboardResListApi, View.OnClickListener {
    private StoryboardRecyclerViewAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    private StoryboardResListApi mStoryboardResListApi;
    private TextView mTextViewTitle;
    private IStoryboardRecyclerView mCallBack;
    private ImageView mImageViewCloseMenu;


    public void setCallBack(IStoryboardRecyclerView callBack) {
        mCallBack = callBack;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public StoryboardRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public StoryboardRecyclerView(Context context) {
        super(context);
        initView();
    }

    public StoryboardRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }


    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_storyboard_recycler, this);
        // The inflated layout stacks its children vertically, while the list inside scrolls
        // horizontally.
        setOrientation(LinearLayout.VERTICAL);
        mTextViewTitle = (TextView) findViewById(R.id.textViewTitle);
        mImageViewCloseMenu = (ImageView) findViewById(R.id.closeMenu);
        mImageViewCloseMenu.setOnClickListener(this);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerViewColorChoose);
        mAdapter = new StoryboardRecyclerViewAdapter(getContext());
        mLayoutManager = new LinearLayoutManager(getContext());
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The context must be an Activity, or this cast throws while the view is constructed.
        mStoryboardResListApi = new StoryboardResListApi((Activity) getContext());
    }

    public void setTitle(String title) {
        mTextViewTitle.setText(title);
    }

    //设置数据源
    public void setData(String directionId) {
        // This view is the result listener, so the items arrive later in
        // onStoryboardResListApiSuccess.
        mStoryboardResListApi.getStoryboardResList(directionId, this);
    }

    public StoryboardRecyclerViewAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void onStoryboardResListApiSuccess(List<StoryboardBean> listData) {
        // The previous items are cleared before the new ones are added, so the result always
        // replaces the list rather than appending to it.
        mAdapter.getDataList().clear();
        if (listData != null) {
            mAdapter.getDataList().addAll(listData);
        }
        mAdapter.notifyDataSetChanged();


    }

    @Override
    public void onStoryboardResListApiFail(String msg) {

    }

    @Override
    public void onClick(View v) {
        // The view hides itself before notifying the callback, so the callback runs with the panel
        // already gone.
        setVisibility(GONE);
        if (mCallBack != null) {
            mCallBack.onCloseStoryboardRecyclerView();
        }
    }

    /**
     * Notified after the close button has hidden the panel.
     */
    public interface IStoryboardRecyclerView {
        void onCloseStoryboardRecyclerView();
    }
}
