/*
 * Binds FootHolderData to one of three footer layouts chosen by footType and shows the item's
 * count with a 部 suffix, so a count of 3 shows 3部. Taps pass the item to the OnFooterClickListener
 * given at construction.
 */
package com.evneren.gugu.module.global.createguide.register;

import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.support.recycler.AbsRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;

public class CreationFooterRegister extends AbsRecyclerRegister<FootHolderData> {
    /**
     * This listener is called on every footer tap without a null check, so it must be supplied.
     */
    private OnFooterClickListener onFooterClickListener;

    public CreationFooterRegister(OnFooterClickListener onFooterClickListener) {
        super(R.layout.item_creation_comic_footer, R.layout.item_creation_movie_footer, R.layout.item_creation_drama_footer);
        this.onFooterClickListener = onFooterClickListener;
    }

    @Override
    public Class<? extends FootHolderData> getDataClass() {
        return FootHolderData.class;
    }

    @Override
    public int getLayoutRes(FootHolderData itemData) {
        // Each type maps to its own layout. A footType outside the three constants returns 0.
        switch (itemData.footType) {
            case FootHolderData.TYPE_COMIC:
                return R.layout.item_creation_comic_footer;
            case FootHolderData.TYPE_DRAMA:
                return R.layout.item_creation_drama_footer;
            case FootHolderData.TYPE_MOVIE:
                return R.layout.item_creation_movie_footer;
        }
        return 0;
    }

    @Override
    public BaseRecyclerHolder<FootHolderData> onCreateHolder(View itemView, int viewType) {
        return new FooterHolder(itemView, viewType);
    }

    private class FooterHolder extends BaseRecyclerHolder<FootHolderData> {

        public FooterHolder(View itemView, int viewType) {
            super(itemView, viewType);
        }

        @Override
        public void setData(final FootHolderData itemData) {
            super.setData(itemData);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener receives the whole item, so it can branch on footType or read
                    // count.
                    onFooterClickListener.onFooterClick(itemData);
                }
            });
            final TextView tvCount = (TextView) itemView.findViewById(R.id.tv_count);
            tvCount.setText(itemData.count + "部");
        }
    }
}
