/*
 * A RecyclerView holder that caches child views by id in a SparseArray, so each id is looked up
 * once through findViewById. Setters fetch the view through getView, cast it to TextView or
 * ImageView where needed, and return this so calls can be chained.
 */
package com.evneren.lib.recyclerview;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * View helper
 */
public class ViewHolderHelper extends RecyclerView.ViewHolder {
    /**
     * The cache is keyed by view id and filled on first use.
     */
    private final @NonNull SparseArray<View> views = new SparseArray<>();

    public ViewHolderHelper(@NonNull View itemView) {
        super(itemView);
    }

    /**
     * The cast is unchecked: asking for the wrong type fails with ClassCastException at the
     * caller's assignment, not here.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(@IdRes int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            // The search is limited to this row's itemView, so ids that repeat across rows resolve
            // to this row's own child.
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T)view;
    }

    public ViewHolderHelper setTag(@IdRes int viewId, Object tag) {
        getView(viewId).setTag(tag);
        return this;
    }

    public ViewHolderHelper setTag(@IdRes int viewId, @IdRes int key, Object tag) {
        getView(viewId).setTag(key, tag);
        return this;
    }

    public ViewHolderHelper setVisible(@IdRes int viewId, boolean visible) {
        // A false value maps to GONE, not INVISIBLE, so the hidden view takes no space; use
        // setVisibility for INVISIBLE.
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public ViewHolderHelper setVisibility(@IdRes int viewId, int visibility) {
        getView(viewId).setVisibility(visibility);
        return this;
    }

    /**
     * The id must name a TextView or subclass, or the cast throws ClassCastException; the same
     * holds for the other setText overload and setTextColor.
     */
    public ViewHolderHelper setText(@IdRes int viewId, CharSequence text) {
        ((TextView)getView(viewId)).setText(text);
        return this;
    }

    public ViewHolderHelper setText(@IdRes int viewId, @StringRes int textResId) {
        ((TextView)getView(viewId)).setText(textResId);
        return this;
    }

    public ViewHolderHelper setTextColor(@IdRes int viewId, @ColorInt int color) {
        ((TextView)getView(viewId)).setTextColor(color);
        return this;
    }

    /**
     * The id must name an ImageView here and in setImageURI.
     */
    public ViewHolderHelper setImageResource(@IdRes int viewId, @DrawableRes int resId) {
        ((ImageView)getView(viewId)).setImageResource(resId);
        return this;
    }

    public ViewHolderHelper setImageURI(@IdRes int viewId, Uri uri) {
        ((ImageView)getView(viewId)).setImageURI(uri);
        return this;
    }

    public ViewHolderHelper setBackgroundResource(@IdRes int viewId, @DrawableRes int resId) {
        getView(viewId).setBackgroundResource(resId);
        return this;
    }

    public ViewHolderHelper setBackgroundColor(@IdRes int viewId, @ColorInt int color) {
        getView(viewId).setBackgroundColor(color);
        return this;
    }

    public ViewHolderHelper setSelected(@IdRes int viewId, boolean selected) {
        getView(viewId).setSelected(selected);
        return this;
    }

    public ViewHolderHelper setOnClickListener(@IdRes int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }

    /**
     * Returns the row root that the holder was built with.
     */
    public @NonNull View getContentView() {
        return itemView;
    }

    public @NonNull Context getContext() {
        return getContentView().getContext();
    }
}
