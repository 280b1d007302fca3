package com.evneren.gugu.create.views.android.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.List;

/**
 * A list adapter over a list of elements that a subclass turns into views (newView once, bindView
 * for every showing). With loading more enabled, a last row shows progress and, when it comes
 * into view, asks the {@link LoadMoreListener} for the next page.
 */
public abstract class BucketListAdapter<T> extends BaseAdapter {

    public interface LoadMoreListener {
        void onLoadMore();
    }

    private static final int TYPE_ELEMENT = 0;
    private static final int TYPE_LOAD_MORE = 1;

    protected final Context mContext;
    protected List<T> elements;
    private LoadMoreListener mLoadMoreListener;
    private boolean mLoadMoreEnabled;
    private View mLoadMoreView;

    public BucketListAdapter(Context ctx, List<T> elements) {
        mContext = ctx;
        this.elements = elements;
    }

    protected abstract View newView(int position, T element);

    protected abstract void bindView(View view, int position, T element);

    public void setLoadMoreListener(LoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    public void enableLoadMore() {
        mLoadMoreEnabled = true;
        notifyDataSetChanged();
    }

    public void disableLoadMore() {
        mLoadMoreEnabled = false;
        notifyDataSetChanged();
    }

    public boolean isLoadMoreEnabled() {
        return mLoadMoreEnabled;
    }

    private boolean showsLoadMore() {
        return mLoadMoreEnabled && mLoadMoreListener != null && elements != null && elements.size() > 0;
    }

    @Override
    public int getCount() {
        int count = elements == null ? 0 : elements.size();
        return showsLoadMore() ? count + 1 : count;
    }

    @Override
    public Object getItem(int position) {
        return elements != null && position < elements.size() ? elements.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return showsLoadMore() && position == elements.size() ? TYPE_LOAD_MORE : TYPE_ELEMENT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == TYPE_LOAD_MORE) {
            mLoadMoreListener.onLoadMore();
            return loadMoreView(parent);
        }
        T element = elements.get(position);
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
