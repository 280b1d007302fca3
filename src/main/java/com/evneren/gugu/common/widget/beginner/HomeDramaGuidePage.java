/*
 * Guide page that highlights a drama view with a 6dp rounded rectangle. The next button calls the
 * Listener, and skip marks HL_32, HomeMenuFollowGuidePage's id, as not to be guided. Its own id,
 * HL_53, is one of the ids that ChannelGuidePage's skip suppresses. Tapping the highlight does
 * nothing.
 */
package com.evneren.gugu.common.widget.beginner;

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

public class HomeDramaGuidePage extends GuidePage {
    private final HighlightItem highlightDrama;
    /**
     * Receives the next-button tap; the page never checks it for null.
     */
    private final Listener listener;

    public interface Listener {
        void onClickNext();
    }

    public HomeDramaGuidePage(View dramalView, Listener listener) {
        this.listener = listener;
        // The shape is a plain RoundRectangleShape, so the highlight covers the view's full width.
        this.highlightDrama = new HighlightItem(dramalView, new RoundRectangleShape(ScreenUtil.dpToPx(6)));
        this.highlightDrama.setOnClickListener(new OnHighlightClickListener() {
            @Override
            public void onClick(Guide guide, View highlight) {
                // nothing to do
            }
        }); // 设置可点击高亮组件
        appendHighlight(highlightDrama);
    }

    @Override
    @NonNull
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull Guide guide) {

        View tipsView = inflater.inflate(R.layout.v_beginner_home_drama, null);
        // 设置下一个按钮的上边距
        View btnNext = tipsView.findViewById(R.id.btn_next);
        ViewGroup.MarginLayoutParams paramsNext = (ViewGroup.MarginLayoutParams) btnNext.getLayoutParams();
        // Example: a margin of 24px and a highlight bottom at 700 give 724px, just below the
        // highlight.
        paramsNext.topMargin += highlightDrama.getLocation().bottom;

        // 设置箭头图片的下边距
        View ivTips = tipsView.findViewById(R.id.iv_tips);
        ViewGroup.MarginLayoutParams paramsTips = (ViewGroup.MarginLayoutParams) ivTips.getLayoutParams();
        // Adds screen height minus the highlight top, so the arrow ends at the highlight's top
        // edge.
        paramsTips.bottomMargin += ScreenUtil.getHeightPixels() - highlightDrama.getLocation().top;

        return tipsView;
    }

    @Override
    protected void onClickKnow(View view, Guide guide) {
        listener.onClickNext();
    }

    @Override
    protected void onClickSkip(View view, Guide guide) {
        // Skipping suppresses only the follow-tab page; this page does not mark HL_53 itself here.
        BeginnerSettings.notShouldGuide("HL_32");
    }

    @Override
    @Nullable
    protected String getEventId() {
        return "HL_53";
    }
}
