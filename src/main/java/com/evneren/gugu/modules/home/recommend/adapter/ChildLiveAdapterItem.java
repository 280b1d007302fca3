/*
 * Binds a live-stream recommendation card: cover, looping sound animation, tags, formatted view
 * total, title and host nickname, and a tap that opens the live audience screen. One SVGAParser is
 * created lazily on the first bind and reused by later binds of this adapter item.
 */
package com.evneren.gugu.modules.home.recommend.adapter;

import android.support.annotation.NonNull;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.home.recommend.RecommendSerial;
import com.evneren.gugu.module.live.LiveNumberFormatter;
import com.evneren.gugu.module.live.audience.LiveAudienceActivity;
import com.evneren.gugu.modules.home.view.LiveItemTagContainer;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

/**
 * 直播推荐
 */
public class ChildLiveAdapterItem extends AdapterItem<RecommendSerial> {

    @Override
    protected int getLayoutResId(@NonNull RecommendSerial object) {
        return R.layout.item_recommend_live_child;
    }

    private SVGAParser mSVGAParser;

    @Override
    public void convert(@NonNull ViewHolderHelper holder, @NonNull RecommendSerial item, int position) {
        // The listener is set again on every bind so it captures the current item's id. sy317 is
        // tracked on every tap, and sy318 only when open returns true.
        holder.itemView.setOnClickListener(v -> {
            AnalyticsUtil.trackEvent("sy317");
            if (LiveAudienceActivity.open(new ContextProxy(holder.getContext()), item.id)) {
                AnalyticsUtil.trackEvent("sy318");
            }
        });

        // The cover is requested at half the screen width in dp, with a height of 0.63 of that.
        // Example: 360dp gives 180x113 (180*0.63 = 113.4, truncated).
        holder.setImageURI(R.id.sdv_cover, QiniuUtil.fixQiniuServerUrl(item.image, DisplayUtils.getWidthDp() / 2, (int) (DisplayUtils.getWidthDp() / 2 * 0.63)));
        SVGAImageView svgaImg = (SVGAImageView) holder.getView(R.id.svga_anim);
        if (mSVGAParser == null) {
            mSVGAParser = new SVGAParser(holder.getContext());
        }
        // The asset is parsed again on every bind. On success the animation plays on the view
        // captured for this bind; on error nothing happens and the view gets no animation.
        mSVGAParser.parse("anim/live_volumn_anim.svga", new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(@NonNull SVGAVideoEntity videoItem) {
                svgaImg.setVideoItem(videoItem);
                svgaImg.startAnimation();
            }

            @Override
            public void onError() {

            }
        });

        ((LiveItemTagContainer) holder.getView(R.id.tag_container)).setTags(item.tags);
        holder.setText(R.id.tv_hot_num, LiveNumberFormatter.formatW(item.viewsTotal));
        holder.setText(R.id.title, item.title);
        // With no author, this bind leaves the nickname view unchanged.
        if (item.author != null) {
            holder.setText(R.id.tv_nickname, item.author.nickname);
        }
    }
}
