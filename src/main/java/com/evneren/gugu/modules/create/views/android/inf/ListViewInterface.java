/*
 * Generic callbacks for a list-backed view: create item views, bind data to them, take a list and
 * report its size.
 */
package com.evneren.gugu.modules.create.views.android.inf;

import android.view.View;

import java.util.List;

public interface ListViewInterface<T> {

    void setViewData(View view, int position, T t);

    View createView(int viewType, T t);

    void setAdapter(List<T> mList);

    int getItemCount();

}
