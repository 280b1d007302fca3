/*
 * Binds a comic-play series result into the comic series row layout, which it shares with
 * SearchComicSerialsAdapterItem. It shows the cover and the highlighted title and author, and a
 * tap on the row calls onClickComicPlaySerials.
 */
package com.evneren.gugu.module.search.adapteritem;

import android.support.annotation.NonNull;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.data.model.search.SearchComicPlaySerials;
import com.evneren.gugu.module.search.presenter.AbsSearchTypePresenter;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

public class SearchComicPlaySerialsAdapterItem extends AdapterItem<SearchComicPlaySerials> {
    private AbsSearchTypePresenter presenter;

    public SearchComicPlaySerialsAdapterItem(AbsSearchTypePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected int getLayoutResId(@NonNull SearchComicPlaySerials item) {
        // This layout must provide sdv_cover, tv_name and tv_author, because both comic row types
        // look them up.
        return R.layout.item_search_comic_serials;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper holder, @NonNull final SearchComicPlaySerials item, int position) {
        SimpleDraweeView imageView = holder.getView(R.id.sdv_cover);
        // The cover URL goes through TPUtil.parseImg at 112 by 71, not through QiniuUtil as the
        // author and channel rows do.
        imageView.setImageURI(TPUtil.parseImg(item.getTitleImage(), 112, 71));

        holder.setText(R.id.tv_name, StringUtil.formatKeyWords(item.getTitle(), presenter.getSearchKey()));
        // The author nickname is also highlighted, so a match in either the title or the nickname
        // shows in the row.
        holder.setText(R.id.tv_author, StringUtil.formatKeyWords(item.getNickname(), presenter.getSearchKey()));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onClickComicPlaySerials(item);
            }
        });
    }
}
