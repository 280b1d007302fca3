/*
 * Binds the feed header row that shows followed users' live streams as a horizontal strip.
 * onViewCreated builds a nested RecyclerView with its own adapter and avatar binder. convert then
 * replaces that adapter's contents with the item's liveInfos, so convert relies on onViewCreated
 * having run first. Each avatar shows the anchor's picture and name and plays an SVGA animation. A
 * tap on an avatar opens that stream.
 */
package com.evneren.gugu.module.friend.circleofconcern.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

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

public class ConcernHeaderLiveAdapterItem extends AdapterItem<FollowLiveInfo> {

    /**
     * Adapter of the nested strip. It is created in onViewCreated and refilled in convert.
     */
    private MultipleTypeRecyclerAdapter mAdapter;

    @Override
    protected void onViewCreated(@NonNull View itemView) {
        super.onViewCreated(itemView);

        final RecyclerView rvLive = (RecyclerView) itemView.findViewById(R.id.rv_live);
        rvLive.addItemDecoration(new SpaceItemDecoration(false, 0, DisplayUtils.dp2px(20)));
        rvLive.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        mAdapter = MultipleTypeRecyclerAdapter.create(itemView.getContext());
        mAdapter.register(new AdapterItem<LiveBaseInfo>() {
            @Override
            public void convert(@NonNull ViewHolderHelper helper, @NonNull LiveBaseInfo item, int position) {
                // The avatar URL is requested at 25 by 25 through QiniuUtil.
                helper.setImageURI(R.id.avatar, QiniuUtil.fixQiniuServerUrl(item.anchor.avatar, 25, 25));
                helper.setText(R.id.tv_title, item.anchor.nickname);

                // A tap logs an analytics event and then opens the audience screen for the stream
                // id. It is skipped while TPUtil.isFastClick() returns true.
                helper.itemView.setOnClickListener(v -> {
                    if (!TPUtil.isFastClick()) {
                        AnalyticsUtil.trackEvent("jy389");
                        LiveAudienceActivity.open(new ContextProxy(helper.getContext()), item.id);
                    }
                });
                SVGAImageView svga = (SVGAImageView) helper.getView(R.id.svga_view);
                // The animation asset is parsed again on each bind and started once parsing
                // completes. On a parse error the view is left without an animation.
                new SVGAParser(helper.getContext())
                        .parse("anim/live_volumn_anim.svga", new SVGAParser.ParseCompletion() {
                            @Override
                            public void onComplete(SVGAVideoEntity videoItem) {
                                SVGADrawable drawable = new SVGADrawable(videoItem);
                                svga.setImageDrawable(drawable);
                                svga.startAnimation();
                            }

                            @Override
                            public void onError() {

                            }
                        });
            }

            @Override
            protected int getLayoutResId(@NonNull LiveBaseInfo data) {
                return R.layout.item_circle_of_concern_live_header_avatar;
            }
        });
        rvLive.setAdapter(mAdapter);
    }

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull FollowLiveInfo item, int position) {
        // Clearing before adding replaces the strip's content instead of appending to what an
        // earlier bind left.
        mAdapter.getContents().clear();
        mAdapter.getContents().addAll(item.liveInfos);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected int getLayoutResId(@NonNull FollowLiveInfo data) {
        return R.layout.item_circle_of_concern_live_header;
    }
}
