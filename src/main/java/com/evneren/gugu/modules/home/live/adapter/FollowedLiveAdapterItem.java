/*
 * Shows the followed-lives row: a fixed title above a horizontal inner list with one card per
 * followed live. onViewCreated builds the inner list and its adapter once for each created item
 * view. convert then refills that adapter from FollowLiveInfo.liveInfos on every bind. Each inner
 * card shows the anchor's avatar and nickname and plays an SVGA animation. Tapping a card opens
 * the audience screen for that live's id.
 */
package com.evneren.gugu.modules.home.live.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.live.FollowLiveInfo;
import com.evneren.gugu.data.model.live.LiveBaseInfo;
import com.evneren.gugu.module.live.audience.LiveAudienceActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.ViewHolderHelper;
import com.evneren.lib.recyclerview.decoration.SpaceItemDecoration;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

public class FollowedLiveAdapterItem extends AdapterItem<FollowLiveInfo> {
    /**
     * Created in onViewCreated and refilled in convert, so convert relies on onViewCreated having
     * run first for this item view.
     */
    private MultipleTypeRecyclerAdapter mAdapter;

    @Override
    protected void onViewCreated(@NonNull View itemView) {
        super.onViewCreated(itemView);
        RecyclerView liveListView = itemView.findViewById(R.id.rv_live);
        ((TextView)itemView.findViewById(R.id.tv_main_title)).setText(R.string.fa_myfollow);
        // Adds a decoration built with a 20dp value converted to pixels.
        liveListView.addItemDecoration(new SpaceItemDecoration(false, 0, DisplayUtils.dp2px(20)));
        // Horizontal, not reversed, so cards run left to right in list order.
        liveListView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), RecyclerView.HORIZONTAL, false));
        mAdapter = MultipleTypeRecyclerAdapter.create(itemView.getContext());
        mAdapter.register(new AdapterItem<LiveBaseInfo>() {
            @Override
            protected int getLayoutResId(@NonNull LiveBaseInfo content) {
                return R.layout.item_circle_of_concern_live_header_avatar;
            }

            @Override
            public void convert(@NonNull ViewHolderHelper helper, @NonNull final LiveBaseInfo content, int position) {
                // Reads content.anchor directly, so every LiveBaseInfo here must carry a non-null
                // anchor.
                helper.setImageURI(R.id.avatar, QiniuUtil.fixQiniuServerUrl(content.anchor.avatar, 25, 25));
                helper.setText(R.id.tv_title, content.anchor.nickname);
                // The listener is replaced on every bind, so it always captures the content
                // currently shown in this card.
                helper.itemView.setOnClickListener((v) -> {
                    // Clicks that isFastClick reports as too quick are dropped. Any other click
                    // first tracks the event, then opens the audience screen with this live's id.
                    if(!TPUtil.isFastClick()) {
                        AnalyticsUtil.trackEvent("sy334");
                        LiveAudienceActivity.open(new ContextProxy(helper.getContext()), content.id);
                    }
                });
                SVGAImageView view = helper.getView(R.id.svga_view);
                // A new parser is made on each bind and the asset is parsed again. The result
                // arrives through the callback, which sets the drawable on this bind's view and
                // starts the animation. On error the view is left as it was.
                SVGAParser svgaParser =new SVGAParser(helper.getContext());
                svgaParser.parse("anim/live_volumn_anim.svga",new SVGAParser.ParseCompletion(){
                    @Override
                    public void onComplete(@org.jetbrains.annotations.NotNull SVGAVideoEntity videoItem) {
                        SVGADrawable drawable = new SVGADrawable(videoItem);
                        view.setImageDrawable(drawable);
                        view.startAnimation();
                    }

                    @Override
                    public void onError() {

                    }
                });
            }
        });
        liveListView.setAdapter(mAdapter);
    }

    @Override
    protected int getLayoutResId(@NonNull FollowLiveInfo content) {
        return R.layout.item_circle_of_concern_live_header;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull FollowLiveInfo content, int position) {
        // Clearing and then adding replaces the inner list with this bind's liveInfos, and
        // notifyDataSetChanged redraws all inner cards.
        mAdapter.getContents().clear();
        mAdapter.getContents().addAll(content.liveInfos);
        mAdapter.notifyDataSetChanged();
    }
}
