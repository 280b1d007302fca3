/*
 * One beginner-guide page that points at the button for adding a character to the canvas. It
 * spotlights the button with a plain CircleShape and places a tips image and a skip button above
 * it once their heights are known. The tips image overlaps the spotlight slightly. Tapping the
 * spotlight closes the guide and forwards the tap to the button.
 */
package com.evneren.gugu.common.widget.beginner;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.listener.OnHighlightClickListener;
import com.evneren.gugu.common.widget.guide.page.GuidePage;
import com.evneren.gugu.common.widget.guide.page.HighlightItem;
import com.evneren.gugu.common.widget.guide.shape.CircleShape;

/**
 * 新手指引 - 给角色加戏
 */
public class CreateCharacterAddtoCanvasGuidePage extends GuidePage {

    private HighlightItem highlightButton;

    public CreateCharacterAddtoCanvasGuidePage(View button) {
        highlightButton = new HighlightItem(button, new CircleShape());
        highlightButton.setOnClickListener(new OnHighlightClickListener() {
            @Override
            public void onClick(Guide guide, View highlight) {
                guide.dismiss();
                highlight.performClick();
            }
        });
        appendHighlight(highlightButton);
    }

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull Guide guide) {
        View tipsView = inflater.inflate(R.layout.v_beginner_create_character_addto_canvas, null);
        final View btnSkip = tipsView.findViewById(R.id.btn_skip);
        final View ivTips = tipsView.findViewById(R.id.iv_tips);
        // The listener runs once, before the first draw, when both views have been measured. It
        // returns false so that frame is skipped and the moved views appear at their new place on
        // the next one.
        ivTips.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                ViewGroup.MarginLayoutParams paramsTips = (ViewGroup.MarginLayoutParams) ivTips.getLayoutParams();
                // The tips image ends 10 dp below the highlight's top, and the skip button sits 83
                // dp above the tips. With a top of 800, tips height 200, skip height 40 and 1 px
                // per dp, the tips margin is 610 and the skip margin is 610 - 40 - 83 = 487.
                paramsTips.topMargin = highlightButton.getLocation().top - ivTips.getHeight()+ ScreenUtil.dpToPx(10);
                ivTips.setLayoutParams(paramsTips);
                ViewGroup.MarginLayoutParams paramsSkip = (ViewGroup.MarginLayoutParams) btnSkip.getLayoutParams();
                paramsSkip.topMargin = paramsTips.topMargin - btnSkip.getHeight() - ScreenUtil.dpToPx(83);
                btnSkip.setLayoutParams(paramsSkip);
                ivTips.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });
        return tipsView;
    }

    @Nullable
    @Override
    protected String getEventId() {
        return "HL_17";
    }

}
