/*
 * Binds a topic search result. It shows a 60x60 avatar, a highlighted title, a post count
 * formatted through search_format_topic_post_count, and a follow button.
 */
package com.evneren.gugu.module.search.adapteritem;

import android.support.annotation.NonNull;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.search.SearchTopic;
import com.evneren.gugu.module.search.presenter.AbsSearchTypePresenter;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

public class SearchTopicAdapterItem extends AdapterItem<SearchTopic> {
    private AbsSearchTypePresenter presenter;
    public SearchTopicAdapterItem(AbsSearchTypePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected int getLayoutResId(@NonNull SearchTopic searchTopic) {
        return R.layout.item_search_topic_or_channel;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull SearchTopic item, int position) {
        SimpleDraweeView sdvAvatar = helper.getView(R.id.sdv_avatar);
        sdvAvatar.setImageURI(QiniuUtil.fixQiniuServerUrl(item.getTitleImage(), 60, 60));
        helper.setText(R.id.tv_name, StringUtil.formatKeyWords(item.getTitle(),
                presenter.getSearchKey()))
                .setText(R.id.tv_info,
                        ResourcesUtils.getString(R.string.search_format_topic_post_count,
                                item.getContentCount()));
        TextView tvAction = helper.getView(R.id.tv_action);
        // A getHasFollow() value of exactly 1 means followed: the button is selected and shows
        // has_follow. Any other value shows the unselected follow state, which also resets a
        // reused row.
        if (item.getHasFollow() == 1) {
            //已关注
            tvAction.setSelected(true);
            tvAction.setText(R.string.has_follow);
        } else {
            tvAction.setSelected(false);
            tvAction.setText(R.string.follow);
        }
        // The button and the row have separate targets. The button passes the whole SearchTopic so
        // the presenter can act on its follow state, while the row opens the topic by id.
        tvAction.setOnClickListener(v -> presenter.onClickTopicAction(item));
        helper.itemView.setOnClickListener(v -> presenter.onClickTopic(item.getTopicId()));
    }
}
