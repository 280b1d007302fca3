/*
 * Horizontal strip of top topics. setData takes an untyped object and, when it is not null, treats
 * it as an ArrayList of WeiboTopicTopVal. Each call hides the list when it is empty and attaches a
 * new WeiboTopicTopAdapter and a new horizontal LinearLayoutManager.
 */
package com.evneren.gugu.modules.weibo.item;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.databinding.WeiboTopicTopManagerBinding;
import com.evneren.gugu.modules.weibo.adapter.WeiboTopicTopAdapter;
import com.evneren.gugu.modules.weibo.val.WeiboTopicTopVal;

import java.util.ArrayList;

public class WeiboTopicTopItemManager extends FrameLayout {

    private WeiboTopicTopManagerBinding mBinding;

    private Object mData;

    public WeiboTopicTopItemManager(@NonNull Context context) {
        super(context);
        mBinding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.weibo_topic_top_manager, this, true);
    }

    private void init() {
        // Unchecked cast: the object must be an ArrayList, and the element type is only checked
        // once items are read.
        ArrayList<WeiboTopicTopVal> list = (ArrayList<WeiboTopicTopVal>) mData;
        // An empty list hides the recycler entirely; it still gets an adapter, so later non-empty
        // data shows it again.
        mBinding.topicTop.setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);
        // A new adapter is built on every setData call instead of updating the old one.
        WeiboTopicTopAdapter adapter = new WeiboTopicTopAdapter(list);
        mBinding.topicTop.setAdapter(adapter);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mBinding.topicTop.setLayoutManager(linearLayoutManager);
    }

    public void setData(Object data) {
        mData = data;
        if (mData != null) {
            init();
        }
    }
}
