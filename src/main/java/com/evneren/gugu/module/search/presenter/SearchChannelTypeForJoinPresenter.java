/*
 * Channel search tab used to apply to join channels rather than subscribe to them. It reuses the
 * parent's parsing but keeps every loaded SearchChannel, so a ChannelCreateEvent received over
 * EventBus can find the channel that was applied to and mark it. EventBus registration follows the
 * presenter's subscribe and unSubscribe calls, and the row's action button is driven by
 * getAllowApply().
 */
package com.evneren.gugu.module.search.presenter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.evneren.gugu.R;
import com.evneren.gugu.data.model.search.SearchChannel;
import com.evneren.gugu.data.model.search.SearchResult;
import com.evneren.gugu.module.search.SearchTypeView;
import com.evneren.gugu.module.search.adapteritem.SearchChannelAdapterItem;
import com.evneren.gugu.modules.channel.dialog.ChannelApplyDialog;
import com.evneren.gugu.modules.channel.event.ChannelCreateEvent;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.recyclerview.AdapterItem;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 搜索频道，用于加入频道
 * 搜索频道列表，用于申请加入
 */
public class SearchChannelTypeForJoinPresenter extends SearchChannelTypePresenter {
    /**
     * Every channel shown so far: cleared on page 1 and appended on later pages. Only
     * onApplyChannel reads it.
     */
    private final List<SearchChannel> searchChannelList = new ArrayList<>();

    public SearchChannelTypeForJoinPresenter(@NonNull SearchTypeView view) {
        super(view);
    }

    @Override
    protected <T extends AdapterItem> T configAdapterItem(T adapterItem) {
        // Replaces the subscription rule: the button is selected unless getAllowApply() is 1. It
        // shows the applied label for 2 and the join label for any other value, including 1.
        if (adapterItem instanceof SearchChannelAdapterItem) {
            ((SearchChannelAdapterItem) adapterItem).setActionConfig(new SearchChannelAdapterItem.IActionConfig() {
                @Override
                public boolean isActionSelected(SearchChannel searchChannel) {
                    return searchChannel.getAllowApply() != 1;
                }

                @Override
                public CharSequence getActionText(SearchChannel searchChannel) {
                    if (searchChannel.getAllowApply() == 2) {
                        return ResourcesUtils.getString(R.string.search_has_apply);
                    } else {
                        return ResourcesUtils.getString(R.string.search_join);
                    }
                }
            });
        }
        return adapterItem;
    }

    @Override
    protected List parseData(int page, SearchResult searchResult) {
        List list = super.parseData(page, searchResult);
        if (page == 1) {
            searchChannelList.clear();
        }
        for (Object o : list) {
            if (o instanceof SearchChannel) {
                searchChannelList.add((SearchChannel) o);
            }
        }
        return list;
    }

    @Override
    public void subscribe() {
        super.subscribe();
        // The isRegistered guards avoid EventBus's error when the same subscriber registers twice,
        // and make a repeated unregister harmless.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void unSubscribe() {
        super.unSubscribe();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Runs on the main thread. For a successful add_member_apply event, it marks the first channel
     * with a matching id as applied (allowApply 2) and redraws, which switches that button to the
     * applied label. Ids that match nothing are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApplyChannel(ChannelCreateEvent event) {
        if ("add_member_apply".equals(event.type)) {
            if (event.action) {
                String channel_id = event.channel_id;
                for (SearchChannel searchChannel : searchChannelList) {
                    if (TextUtils.equals(channel_id, searchChannel.getChannelId())) {
                        searchChannel.setAllowApply(2);
                        getView().updateView();
                        return;
                    }
                }
            }
        }
    }

    /**
     * Does not call the parent, so there is no login check and no analytics here. The apply dialog
     * opens only when getAllowApply() is 1 and a context is available.
     */
    @Override
    public void onClickChannelAction(SearchChannel searchChannel) {
        Context context = getView().getContextProxy().getContext();
        if (context != null) {
            if (searchChannel.getAllowApply() == 1) {
                ChannelApplyDialog.setView(context, searchChannel.getChannelId());
            }
        }
    }
}
