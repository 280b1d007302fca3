/*
 * Binds a channel search result into the shared topic-or-channel row: a cover image, the title
 * with the search key highlighted, the nickname and an optional action button. Whether the button
 * shows, its text and its selected state come from an IActionConfig set after construction. Button
 * taps go to onClickChannelAction, and taps elsewhere on the row go to onClickChannel.
 */
package com.evneren.gugu.module.search.adapteritem;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.search.SearchChannel;
import com.evneren.gugu.module.search.presenter.AbsSearchTypePresenter;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

public class SearchChannelAdapterItem extends AdapterItem<SearchChannel> {
    private AbsSearchTypePresenter presenter;
    /**
     * Stays null unless setActionConfig is called. It is read on every bind, so a change only
     * affects rows bound after it.
     */
    private IActionConfig actionConfig;

    public SearchChannelAdapterItem(AbsSearchTypePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected int getLayoutResId(@NonNull SearchChannel item) {
        return R.layout.item_search_topic_or_channel;
    }

    public IActionConfig getActionConfig() {
        return actionConfig;
    }

    public void setActionConfig(IActionConfig actionConfig) {
        this.actionConfig = actionConfig;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper holder, @NonNull final SearchChannel item, int position) {
        SimpleDraweeView imageView = holder.getView(R.id.sdv_avatar);
        // The title image is requested at 60 by 60 through QiniuUtil, the same size as the author
        // avatar.
        imageView.setImageURI(QiniuUtil.fixQiniuServerUrl(item.getTitleImage(), 60, 60));

        holder.setText(R.id.tv_name, StringUtil.formatKeyWords(item.getTitle(), presenter.getSearchKey()));
        holder.setText(R.id.tv_info, item.getNickName());

        TextView tvAction = holder.getView(R.id.tv_action);
        // Without a config the button is set to GONE, but the click listener below is still
        // attached on every bind.
        if (actionConfig != null) {
            tvAction.setSelected(actionConfig.isActionSelected(item));
            tvAction.setText(actionConfig.getActionText(item));
            tvAction.setVisibility(View.VISIBLE);
        } else {
            tvAction.setVisibility(View.GONE);
        }

        tvAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onClickChannelAction(item);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onClickChannel(item);
            }
        });
    }

    /**
     * Decides per channel item whether the action button is drawn selected and what text it shows.
     */
    public interface IActionConfig {

        boolean isActionSelected(SearchChannel item);

        CharSequence getActionText(SearchChannel item);
    }
}
