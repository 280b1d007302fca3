/*
 * Registers the item_part_empty layout with the recycler adapter for PartEmpty items; there is no
 * holder or binding of its own.
 */
package com.evneren.gugu.module.subscribe.view;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.module.subscribe.data.PartEmpty;

public class PartEmptyRegister extends AbsSingleRecyclerRegister<PartEmpty> {

    public PartEmptyRegister() {
        super(R.layout.item_part_empty);
    }

    @Override
    public Class<? extends PartEmpty> getDataClass() {
        return PartEmpty.class;
    }
}
