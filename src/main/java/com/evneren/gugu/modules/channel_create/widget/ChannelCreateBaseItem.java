/*
 * Base for create-channel form sections that wrap an already inflated view; the constructor runs
 * the init hook, and setData calls CommitData only for non-null data.
 */
package com.evneren.gugu.modules.channel_create.widget;

import android.content.Context;
import android.view.View;

/**
 * 创建频道item基类
 */

public class ChannelCreateBaseItem {
    protected Context mContext;
    protected View mView;
    protected Object mData;

    public ChannelCreateBaseItem(Context context, View view) {
        mContext = context;
        mView = view;
        // Runs before subclass field initializers, so subclasses set their fields inside init.
        init();
    }

    protected void init(){

    }

    public void setData(Object data){
        this.mData = data;
        if(this.mData != null){
            CommitData();
        }
    }

    protected void CommitData(){

    }
}
