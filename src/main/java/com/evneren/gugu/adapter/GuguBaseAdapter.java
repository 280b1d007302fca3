/*
 * Keeps its own list, which is added to only through addAll, and lays out rows of two view types:
 * elements, and one trailing load-more row. The load-more row exists only while loading more is
 * enabled, a listener is set and the list is not empty. getCount, getItemViewType and getView all
 * check this through showsLoadMore, so they agree on where that row is. Each time the list view
 * asks for that row, the listener is called and the same cached progress view is handed back.
 */
package com.evneren.gugu.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter that owns its list; a subclass turns elements into views (newView once, bindView
 * for every showing). With loading more enabled, a last row shows progress and, when it comes
 * into view, asks the {@link OnLoadMoreListener} for the next page.
 */
public abstract class GuguBaseAdapter<T> extends BaseAdapter {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private static final int TYPE_ELEMENT = 0;
    private static final int TYPE_LOAD_MORE = 1;

    protected final Context mContext;
    /**
     * Owned here and never replaced. getmList hands out this live list, so changes made through it
     * reach the screen only after notifyDataSetChanged.
     */
    private final List<T> mList = new ArrayList<T>();
    private OnLoadMoreListener mOnLoadMoreListener;
    private boolean mLoadMoreEnabled;
    private View mLoadMoreView;

    public GuguBaseAdapter(Context context) {
        mContext = context;
    }

    protected abstract View newView(int position, T element);

    protected abstract void bindView(View convertView, int position, T element);

    public List<T> getmList() {
        return mList;
    }

    public void addAll(List<T> list) {
        if (list != null) {
            mList.addAll(list);
        }
        // Called even for a null list, so the list view redraws in every case.
        notifyDataSetChanged();
    }

    public void setmOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    public void enableLoadMore() {
        mLoadMoreEnabled = true;
        notifyDataSetChanged();
    }

    public void disableLoadMore() {
        mLoadMoreEnabled = false;
        notifyDataSetChanged();
    }

    private boolean showsLoadMore() {
        // With an empty list no load-more row shows, so onLoadMore is never called for an empty
        // list.
        return mLoadMoreEnabled && mOnLoadMoreListener != null && mList.size() > 0;
    }

    @Override
    public int getCount() {
        return showsLoadMore() ? mList.size() + 1 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        // The load-more position has no element, so it gives null.
        return position < mList.size() ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types keep the list view from passing a progress row to bindView as
        // convertView, or an element row to the load-more slot.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return showsLoadMore() && position == mList.size() ? TYPE_LOAD_MORE : TYPE_ELEMENT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == TYPE_LOAD_MORE) {
            // Fires on every request for this row, each time it is laid out while showing; the
            // listener is non-null here because showsLoadMore checked it.
            mOnLoadMoreListener.onLoadMore();
            return loadMoreView(parent);
        }
        T element = mList.get(position);
        // Thanks to the view types, convertView here is always an element row, so newView runs
        // once per recycled view and bindView runs on every showing.
        View view = convertView != null ? convertView : newView(position, element);
        bindView(view, position, element);
        return view;
    }

    /** A list row that shows the list is loading more; showing it asks the listener for more. */
    private View loadMoreView(ViewGroup parent) {
        if (mLoadMoreView == null) {
            FrameLayout frame = new FrameLayout(mContext);
            ProgressBar bar = new ProgressBar(mContext);
            frame.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            frame.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            mLoadMoreView = frame;
        }
        return mLoadMoreView;
    }
}
