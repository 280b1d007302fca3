/*
 * A grid of res items binds each cell with the inherited setResDataToView; getItemCount reports 0
 * and its click handler has no behavior.
 */
package com.evneren.gugu.modules.create.views.android.view.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.evneren.gugu.common.model.res;

public class GuguResGridsView extends GuguEditGridsView<res> implements View.OnClickListener {

    public GuguResGridsView(Context context) {
        super(context);
    }

    public GuguResGridsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView() {
        super.initView();
    }

    @Override
    public void setViewData(View view, final int position, res val) {
        // position is ignored; only the res value drives the cell contents.
        setResDataToView(view, val);
    }

    @Override
    public int getItemCount() {
        return 0;
    }

    @Override
    public void onClick(View view) {

    }
}
