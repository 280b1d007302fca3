/*
 * Caches views by id for one page. getView searches the page's view tree the first time an id is
 * asked for and serves later requests from a SparseArray. The setters chain by returning this, and
 * each casts the found view to the type it needs.
 */
package com.evneren.gugu.common.base.adapter;

import android.net.Uri;
import android.support.annotation.IdRes;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Holds one page view of a {@link QuickPagerAdapter} and the views found in it, so each id is
 * looked up once.
 */
public class ItemViewHelper {
    private final SparseArray<View> views = new SparseArray<>();
    private final View convertView;
    /**
     * Index of the page when it was bound; it is not updated if items move.
     */
    private final int position;

    public ItemViewHelper(View convertView, int position) {
        this.convertView = convertView;
        this.position = position;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(@IdRes int viewId) {
        // A lookup that finds nothing caches null, so the next call searches again, and the
        // setters then fail with a NullPointerException.
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        // Unchecked cast: asking for the wrong type throws ClassCastException at the caller's
        // assignment, not here.
        return (T) view;
    }

    public View getConvertView() {
        return convertView;
    }

    public int getPosition() {
        return position;
    }

    public ItemViewHelper setText(@IdRes int viewId, CharSequence text) {
        // The view under viewId must be a TextView or a subclass of it.
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    /**
     * Shows the view, or hides it as GONE.
     */
    public ItemViewHelper setVisible(@IdRes int viewId, boolean visible) {
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public ItemViewHelper setImageURI(@IdRes int viewId, String uri) {
        // Needs a Fresco SimpleDraweeView under this id; Fresco fetches and shows the image
        // itself.
        SimpleDraweeView view = getView(viewId);
        view.setImageURI(uri);
        return this;
    }

    public ItemViewHelper setImageURI(@IdRes int viewId, Uri uri) {
        SimpleDraweeView view = getView(viewId);
        view.setImageURI(uri);
        return this;
    }
}
