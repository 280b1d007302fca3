/*
 * Deprecated recycler holder for ChoicenessNewData that adds only a constructor and inherits all
 * binding from BaseRecyclerHolder.
 */
package com.evneren.gugu.modules.home.view;

import android.view.View;

import com.evneren.gugu.common.model.home.ChoicenessNewData;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;

@Deprecated
public class ChoicenessPlaysItemHolder extends BaseRecyclerHolder<ChoicenessNewData> {

    public ChoicenessPlaysItemHolder(View itemView, int layoutRes) {
        super(itemView, layoutRes);
    }

}
