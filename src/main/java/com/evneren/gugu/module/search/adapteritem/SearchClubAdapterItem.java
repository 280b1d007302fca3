/*
 * Binds a club search result: the logo, the name with the search key highlighted and a member
 * count line, with row clicks forwarded to the presenter's onClickClub.
 */
package com.evneren.gugu.module.search.adapteritem;

import android.support.annotation.NonNull;
import android.text.Html;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.search.SearchClub;
import com.evneren.gugu.module.search.presenter.AbsSearchTypePresenter;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

public class SearchClubAdapterItem extends AdapterItem<SearchClub> {
    private AbsSearchTypePresenter presenter;

    public SearchClubAdapterItem(AbsSearchTypePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected int getLayoutResId(@NonNull SearchClub item) {
        return R.layout.item_search_club;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper holder, @NonNull final SearchClub item, int position) {
        SimpleDraweeView imageView = holder.getView(R.id.sdv_avatar);
        // The logo URL is requested at 60 by 60 through QiniuUtil.
        imageView.setImageURI(QiniuUtil.fixQiniuServerUrl(item.getLogoUrl(), 60, 60));

        holder.setText(R.id.tv_name, StringUtil.formatKeyWords(item.getName(), presenter.getSearchKey()));
        // memberNum and allowMemberNum fill the format string in that order, for example 12 and
        // 50, and the result is parsed with Html.fromHtml, so the string resource's markup is
        // rendered rather than shown as text.
        holder.setText(R.id.tv_club_member, Html.fromHtml(ResourcesUtils.getString(R.string.search_format_club_member, item.getMemberNum(), item.getAllowMemberNum())));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the whole club item to the presenter.
                presenter.onClickClub(item);
            }
        });
    }
}
