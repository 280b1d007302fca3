/*
 * Deprecated recycler holder bound to PlaceHolderData that also keeps a list of HomeAddVal active
 * blocks supplied from outside through setListActiveBlock. Binding only delegates to
 * BaseRecyclerHolder, and getmListActiveBlock returns the exact reference that was last set, or
 * null if nothing was set.
 */
package com.evneren.gugu.modules.home.view;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.placeholder.PlaceHolderData;
import com.evneren.gugu.modules.home.val.HomeAddVal;

import java.util.List;

@Deprecated
public class ChoicenessActivitiesItemHolder extends BaseRecyclerHolder<PlaceHolderData> {


    private RecyclerView.ItemDecoration mItemDecoration;
    private GridLayoutManager mGridLayoutManager;
    private List<HomeAddVal> mListActiveBlock;

    public void setListActiveBlock(List<HomeAddVal> list) {
        mListActiveBlock = list;
    }
    public List<HomeAddVal> getmListActiveBlock(){
        return mListActiveBlock;
    }

    public ChoicenessActivitiesItemHolder(View itemView, int layoutRes) {
        super(itemView, layoutRes);
    }

    /**
     * The stored active block list plays no part in binding; only the base class receives the
     * data.
     */
    @Override
    public void setData(PlaceHolderData homeAddVal) {
        super.setData(homeAddVal);


    }
}
