/*
 * Binds one live-room entry of the recommend list to its row: a half-screen-width cover, a looping
 * SVGA animation, tags, a formatted viewer count, the title and the anchor's nickname. Tapping the
 * row records an analytics event and opens the audience screen for that room's id.
 */
package com.evneren.gugu.modules.home.recommend.live;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.live.LiveBaseInfo;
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

public class RecommendLiveItem extends AdapterItem<LiveBaseInfo> {

    /**
     * Created on the first bind and reused for later rows, so every convert call parses its asset
     * with this one parser.
     */
    private SVGAParser mSVGAParser;

    @Override
    protected int getLayoutResId(@NonNull LiveBaseInfo liveBaseInfo) {
        return R.layout.item_recommend_live_child;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull LiveBaseInfo liveBaseInfo, int position) {
        helper.itemView.setOnClickListener(v -> {
            AnalyticsUtil.trackEvent("ryy335");
            LiveAudienceActivity.open(new ContextProxy(helper.getContext()), liveBaseInfo.id, 0, 1005);
        });
        // The cover is requested at half the getWidthDp width and 0.63 of that as height; for a
        // width of 360 that is 180 by 113, since the cast drops the .4 of 113.4.
        Uri coverUrl = QiniuUtil.fixQiniuServerUrl(liveBaseInfo.cover, DisplayUtils.getWidthDp() / 2,(int)(0.63 *(DisplayUtils.getWidthDp() / 2)));
        helper.setImageURI(R.id.sdv_cover, coverUrl);
        final SVGAImageView svgaImg = helper.getView(R.id.svga_anim);
        if(mSVGAParser==null)mSVGAParser = new SVGAParser(helper.getContext());
        // Parsing runs on every bind, and on completion the result is set on this row's view and
        // the animation starts.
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
        final LiveItemTagContainer tagContainer = helper.getView(R.id.tag_container);
        tagContainer.setTags(liveBaseInfo.tags);
        helper.setText(R.id.tv_hot_num, LiveNumberFormatter.formatW(liveBaseInfo.viewerCount));
        helper.setText(R.id.title, liveBaseInfo.title);
        // With no anchor the nickname view is cleared.
        if (liveBaseInfo.anchor != null) {
            helper.setText(R.id.tv_nickname, liveBaseInfo.anchor.nickname);
        } else {
            helper.setText(R.id.tv_nickname, "");
        }
    }
}
