/*
 * Deprecated recycler holder for ChoicenessNewData; its setData override adds nothing beyond
 * calling BaseRecyclerHolder.
 */
package com.evneren.gugu.modules.home.view;

import android.view.View;

import com.evneren.gugu.common.model.home.ChoicenessNewData;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;

@Deprecated
public class ChoicenessPlanItemHolder extends BaseRecyclerHolder<ChoicenessNewData> {

    public ChoicenessPlanItemHolder(View itemView, int layoutRes) {
        super(itemView, layoutRes);
    }

    @Override
    public void setData(ChoicenessNewData data) {
        super.setData(data);

    }

}
