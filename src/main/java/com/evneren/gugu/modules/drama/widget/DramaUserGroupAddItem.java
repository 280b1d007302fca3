/*
 * Supplies a recycler row from drama_user_group_add_item, bound to Integer data, whose tap posts a
 * DramaAddEvent of kind 1 with the bound Integer on the default EventBus. It matches the other add
 * row except for that kind and its layout.
 */
package com.evneren.gugu.modules.drama.widget;

import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.modules.drama.event.DramaAddEvent;

import org.greenrobot.eventbus.EventBus;

public class DramaUserGroupAddItem extends AbsSingleRecyclerRegister<Integer> {

    public DramaUserGroupAddItem() {
        super(R.layout.drama_user_group_add_item);
    }

    @Override
    public Class<? extends Integer> getDataClass() {
        return Integer.class;
    }

    @Override
    public BaseRecyclerHolder<Integer> onCreateHolder(View itemView, int type) {
        return new DramaUserAddHolder(itemView, type);
    }

    private class DramaUserAddHolder extends BaseRecyclerHolder<Integer> {

        DramaUserAddHolder(View itemView, int type) {
            super(itemView, type);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // getData() is read when the tap happens rather than when the listener is set,
                    // so the event reflects the latest bind.
                    EventBus.getDefault().post(new DramaAddEvent(1, getData()));
                }
            });
        }
    }
}
