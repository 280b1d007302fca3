/*
 * Row that shows a topic name between hash marks and opens that topic's page when tapped. setData
 * stores the object and, when it is not null, casts it to WeiboTopicTopVal and binds it.
 */
package com.evneren.gugu.modules.weibo.item;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.databinding.WeiboTopicTopItemBinding;
import com.evneren.gugu.modules.weibo.WeiboTopicActivity;
import com.evneren.gugu.modules.weibo.val.WeiboTopicTopVal;

public class WeiboTopicTopItem extends FrameLayout {

    public WeiboTopicTopItem(Context context) {
        super(context);
        mItemBinding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.weibo_topic_top_item, this, true);
    }

    private WeiboTopicTopItemBinding mItemBinding;

    private Object mData;

    private void init() {
        final WeiboTopicTopVal val = (WeiboTopicTopVal) mData;
        // For example a name of "abc" is displayed as "#abc#".
        String str = "#" + val.name + "#";
        mItemBinding.text.setText(str);
        // The listener is set on the whole row, and each setData call replaces it.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The topic id is converted to a string before it is passed along with the raw
                // name.
                WeiboTopicActivity.open(getContext(), String.valueOf(val.topic_id), val.name);
            }
        });
    }

    public void setData(Object data) {
        mData = data;
        if (mData != null) {
            init();
        }
    }
}
