/*
 * Binds a comic series result exactly as the comic-play series row does, with the same layout, the
 * same cover size and the same highlighting. Only the presenter callback differs: a tap on the row
 * calls onClickComicSerials.
 */
package com.evneren.gugu.module.search.adapteritem;

import android.support.annotation.NonNull;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.data.model.search.SearchComicSerials;
import com.evneren.gugu.module.search.presenter.AbsSearchTypePresenter;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

public class SearchComicSerialsAdapterItem extends AdapterItem<SearchComicSerials> {
    private AbsSearchTypePresenter presenter;
    public SearchComicSerialsAdapterItem(AbsSearchTypePresenter presenter) {
        this.presenter = presenter;
    }
    @Override
    protected int getLayoutResId(@NonNull SearchComicSerials item) {
        return R.layout.item_search_comic_serials;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper holder, @NonNull final SearchComicSerials item, int position) {
        SimpleDraweeView imageView = holder.getView(R.id.sdv_cover);
        // The cover is requested at 112 by 71 through TPUtil.parseImg.
        imageView.setImageURI(TPUtil.parseImg(item.getTitleImage(), 112, 71));

        holder.setText(R.id.tv_name, StringUtil.formatKeyWords(item.getTitle(), presenter.getSearchKey()));
        holder.setText(R.id.tv_author, StringUtil.formatKeyWords(item.getNickname(), presenter.getSearchKey()));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the only place where this row type differs from the comic-play series
                // row.
                presenter.onClickComicSerials(item);
            }
        });
    }
}
