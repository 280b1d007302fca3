package com.evneren.gugu.modules.spdiy.adapter;

import android.content.Context;

/**
 * The sp-DIY module's list adapter base; the shared com.evneren.gugu.adapter.GuguBaseAdapter
 * does the work.
 */
public abstract class GuguBaseAdapter<T> extends com.evneren.gugu.adapter.GuguBaseAdapter<T> {

    public GuguBaseAdapter(Context context) {
        super(context);
    }
}
