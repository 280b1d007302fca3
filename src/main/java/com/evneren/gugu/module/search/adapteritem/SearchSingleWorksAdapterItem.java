/*
 * Binds one search result for a single work. It shows a 112x71 cover, a highlighted title and
 * author, and a type badge, and sends row taps to the presenter.
 */
package com.evneren.gugu.module.search.adapteritem;

import android.support.annotation.NonNull;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.data.model.search.SearchSingleWorks;
import com.evneren.gugu.data.model.works.WorksType;
import com.evneren.gugu.module.search.presenter.AbsSearchTypePresenter;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

public class SearchSingleWorksAdapterItem extends AdapterItem<SearchSingleWorks> {
    private AbsSearchTypePresenter presenter;
    public SearchSingleWorksAdapterItem(AbsSearchTypePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected int getLayoutResId(@NonNull SearchSingleWorks searchSingleWorks) {
        return R.layout.item_search_single_works;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull SearchSingleWorks item, int position) {
        SimpleDraweeView sdvCover = helper.getView(R.id.sdv_cover);
        sdvCover.setImageURI(TPUtil.parseImg(item.getTitleImage(), 112, 71));
        helper.setText(R.id.tv_name, StringUtil.formatKeyWords(item.getTitle(), presenter.getSearchKey()))
                .setText(R.id.tv_author, StringUtil.formatKeyWords(item.getNickname(), presenter.getSearchKey()));
        // The result's type is mapped through WorksType. Only ComicSingle and PlaysSingle get a
        // badge; any other type hides iv_type, so a reused row drops an earlier badge.
        WorksType type = WorksType.valueOf(item.getType());
        if (WorksType.ComicSingle == type) {
            helper.setImageResource(R.id.iv_type, R.drawable.biaoqian_manhua)
                    .setVisible(R.id.iv_type, true);
        } else if (WorksType.PlaysSingle == type) {
            helper.setImageResource(R.id.iv_type, R.drawable.manqian_duihuaju)
                    .setVisible(R.id.iv_type, true);
        } else {
            helper.setVisible(R.id.iv_type, false);
        }

        // The click hands the whole SearchSingleWorks to the presenter rather than just an id.
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onClickSingleWorks(item);
            }
        });
    }
}
