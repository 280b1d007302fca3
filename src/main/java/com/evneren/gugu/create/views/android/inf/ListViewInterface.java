/*
 * Interface for binding a list of beans to views: it reports the item count, creates a view for
 * each position, fills that view with its bean and takes the backing list.
 */
package com.evneren.gugu.create.views.android.inf;

import android.view.View;

import java.util.List;

public interface ListViewInterface<T> {
    int getItemCount();
    View createView(final int position, final T bean);
    void setViewData(final View view, final int position, final T bean);

    public void setAdapter(List<T> list);
}
