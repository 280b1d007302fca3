/*
 * Deprecated recycler holder for ChoicenessNewData whose setData only forwards to
 * BaseRecyclerHolder, leaving any binding work to the base class.
 */
package com.evneren.gugu.modules.home.view;

import android.view.View;

import com.evneren.gugu.common.model.home.ChoicenessNewData;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;

@Deprecated
public class ChoicenessSerializeItemHolder  extends BaseRecyclerHolder<ChoicenessNewData> {

    public ChoicenessSerializeItemHolder(View itemView, int layoutRes) {
        super(itemView, layoutRes);
    }

    @Override
    public void setData(ChoicenessNewData data) {
        super.setData(data);
    }

}
