/*
 * Shows the featured page footer with a refresh button and a more-channels button, and forwards
 * each click to the Listener given at construction. Both click handlers are attached in
 * onViewCreated. convert binds nothing, because the PlaceHolderData it receives is not read.
 */
package com.evneren.gugu.modules.home.recommend.adapter;

import android.support.annotation.NonNull;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.support.recycler.placeholder.PlaceHolderData;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

/**
 * 精选页面底部的更频道和换一批等按钮
 */

public class FeaturedFooterAdapterItem extends AdapterItem<PlaceHolderData> {
    /**
     * Set once in the constructor and called by both click handlers without a null check.
     */
    @NonNull
    private Listener listener;

    public FeaturedFooterAdapterItem(@NonNull Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void onViewCreated(@NonNull View contentView) {
        super.onViewCreated(contentView);
        contentView.findViewById(R.id.hot_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClickRefresh();
            }
        });

        contentView.findViewById(R.id.more_channel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onOpenMoreChannelPage();
            }
        });
    }

    @Override
    public void convert(@NonNull ViewHolderHelper holderHelper, @NonNull PlaceHolderData data, int positionInList) {

    }

    @Override
    protected int getLayoutResId(@NonNull PlaceHolderData data) {
        return R.layout.component_home_featured_refresh_more;
    }

    /**
     * Callbacks for the two footer buttons, each invoked on the UI click that triggers it.
     */
    public interface Listener {
        /** 点击更多按钮*/
        void onOpenMoreChannelPage();

        void onClickRefresh();
    }
}
