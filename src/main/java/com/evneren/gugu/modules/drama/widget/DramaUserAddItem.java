/*
 * Supplies a recycler row from drama_user_add_item, bound to Integer data, that on tap posts a
 * DramaAddEvent of kind 2 with the bound Integer to the default EventBus, for whichever subscriber
 * handles it.
 */
package com.evneren.gugu.modules.drama.widget;

import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.modules.drama.event.DramaAddEvent;

import org.greenrobot.eventbus.EventBus;

public class DramaUserAddItem extends AbsSingleRecyclerRegister<Integer> {

    public DramaUserAddItem() {
        super(R.layout.drama_user_add_item);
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

            // The listener is attached once at creation, but getData() is read at click time, so
            // the event carries whatever value the row was last bound to.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    EventBus.getDefault().post(new DramaAddEvent(2, getData()));
                }
            });
        }
    }
}
