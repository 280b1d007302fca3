/*
 * Guide page that highlights a channel view with a rounded rectangle, 12dp corners, narrowed by
 * 6dp on each side. onCreateView places the tips layout's next button below the highlight and its
 * arrow above it. The next button hands control to the Listener. Skip marks HL_53 and HL_32 as not
 * to be guided; these are the event ids that HomeDramaGuidePage and HomeMenuFollowGuidePage
 * return. Tapping the highlight itself does nothing.
 */
package com.evneren.gugu.common.widget.beginner;

import android.graphics.Path;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.listener.OnHighlightClickListener;
import com.evneren.gugu.common.widget.guide.page.GuidePage;
import com.evneren.gugu.common.widget.guide.page.HighlightItem;
import com.evneren.gugu.common.widget.guide.shape.RoundRectangleShape;

/**
 * 频道高亮提示页
 */
public class ChannelGuidePage extends GuidePage {
    private final HighlightItem highlightChannel;
    private final Listener listener;

    public ChannelGuidePage(View channelView, Listener listener) {
        this.listener = listener;
        highlightChannel = new HighlightItem(channelView, new LightShape());
        // An empty handler: unlike the pages that dismiss the guide and forward the click, this
        // one keeps the guide open.
        highlightChannel.setOnClickListener(new OnHighlightClickListener() {
            @Override
            public void onClick(Guide guide, View highlight) {
                // nothing to do
            }
        });
        appendHighlight(highlightChannel);
    }

    @Override
    @NonNull
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull Guide guide) {

        View tipsView = inflater.inflate(R.layout.v_beginner_channel, null);
        // 设置下一个按钮的上边距
        View btnNext = tipsView.findViewById(R.id.btn_next);
        ViewGroup.MarginLayoutParams paramsNext = (ViewGroup.MarginLayoutParams) btnNext.getLayoutParams();
        // Example: a layout top margin of 20px and a highlight bottom at 600 give 620px, so the
        // button starts below the highlight.
        paramsNext.topMargin += highlightChannel.getLocation().bottom;

        // 设置箭头图片的下边距
        View ivTips = tipsView.findViewById(R.id.iv_tips);
        ViewGroup.MarginLayoutParams paramsTips = (ViewGroup.MarginLayoutParams) ivTips.getLayoutParams();
        // Example: a screen height of 1920 and a highlight top at 500 add 1420px. Measured from
        // the bottom, the arrow then ends at the highlight's top edge.
        paramsTips.bottomMargin += ScreenUtil.getHeightPixels() - highlightChannel.getLocation().top;

        return tipsView;
    }

    @Override
    protected void onClickKnow(View view, Guide guide) {
        listener.onClickNext();
    }

    @Override
    protected void onClickSkip(View view, Guide guide) {
        // Skipping here also suppresses the two pages that use these ids.
        BeginnerSettings.notShouldGuide("HL_53");
        BeginnerSettings.notShouldGuide("HL_32");
    }

    @Override
    @Nullable
    protected String getEventId() {
        return "HL_52";
    }

    public interface Listener {
        void onClickNext();
    }

    private static class LightShape extends RoundRectangleShape {
        LightShape() {
            super(ScreenUtil.dpToPx(12));
        }

        @Override
        public Path createHighlight(Path path) {
            // 左右两侧各向内收缩 6dp
            Rect rect = getRect();
            rect.left += ScreenUtil.dpToPx(6);
            rect.right -= ScreenUtil.dpToPx(6);

            setRect(rect);
            return super.createHighlight(path);
        }
    }

}
