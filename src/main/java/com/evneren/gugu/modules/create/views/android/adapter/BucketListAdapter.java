package com.evneren.gugu.modules.create.views.android.adapter;

public abstract class BucketListAdapter<T> extends android.widget.BaseAdapter {
}
