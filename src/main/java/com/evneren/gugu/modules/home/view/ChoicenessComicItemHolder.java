/*
 * Deprecated recycler holder for ChoicenessNewData whose setData only forwards to
 * BaseRecyclerHolder, so any view updates come from the base class.
 */
package com.evneren.gugu.modules.home.view;

import android.view.View;

import com.evneren.gugu.common.model.home.ChoicenessNewData;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;

@Deprecated
public class ChoicenessComicItemHolder  extends BaseRecyclerHolder<ChoicenessNewData> {

    public ChoicenessComicItemHolder(View itemView, int layoutRes) {
        super(itemView, layoutRes);
    }

    @Override
    public void setData(ChoicenessNewData data) {
        super.setData(data);
    }

}
