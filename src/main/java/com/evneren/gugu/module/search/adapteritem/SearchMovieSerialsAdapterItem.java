/*
 * Binds a movie series result: a cover, the title and author nickname with the search key
 * highlighted, and row clicks forwarded to onClickMovieSerials.
 */
package com.evneren.gugu.module.search.adapteritem;

import android.support.annotation.NonNull;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.search.SearchMovieSerials;
import com.evneren.gugu.module.search.presenter.AbsSearchTypePresenter;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

public class SearchMovieSerialsAdapterItem extends AdapterItem<SearchMovieSerials> {
    private AbsSearchTypePresenter presenter;

    public SearchMovieSerialsAdapterItem(AbsSearchTypePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected int getLayoutResId(@NonNull SearchMovieSerials item) {
        // This row uses its own layout, unlike the two comic types, which share one.
        return R.layout.item_search_movie_serials;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper holder, @NonNull final SearchMovieSerials item, int position) {
        SimpleDraweeView imageView = holder.getView(R.id.sdv_cover);
        // The cover is requested at 112 by 162 through QiniuUtil, a taller size than the 112 by 71
        // used by the comic rows.
        imageView.setImageURI(QiniuUtil.fixQiniuServerUrl(item.getTitleImage(), 112, 162));

        holder.setText(R.id.tv_name, StringUtil.formatKeyWords(item.getTitle(), presenter.getSearchKey()));
        // The nickname is highlighted as well as the title, as in the comic rows.
        holder.setText(R.id.tv_author, StringUtil.formatKeyWords(item.getNickName(), presenter.getSearchKey()));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onClickMovieSerials(item);
            }
        });
    }
}
