/*
 * Supplies a fixed recycler row, inflated from drama_select_add_item and bound to Integer data,
 * whose tap starts AddDramaSerialsActivity through openCreateForResult. The Integer value is never
 * read; the row exists only for its click.
 */
package com.evneren.gugu.modules.drama.widget;

import android.app.Activity;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.modules.drama.serial.AddDramaSerialsActivity;

public class DramaSelectAddItem extends AbsSingleRecyclerRegister<Integer> {

    public DramaSelectAddItem() {
        super(R.layout.drama_select_add_item);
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
                    // The view's context is cast to Activity because openCreateForResult takes
                    // one, so this row has to be inflated with an Activity context.
                    AddDramaSerialsActivity.openCreateForResult((Activity) v.getContext());
                }
            });
        }
    }
}
