package com.evneren.gugu.modules.spdiy.adapter;

public abstract class GuguBaseAdapter<T> extends android.widget.BaseAdapter {
}
