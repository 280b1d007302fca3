/*
 * One beginner-guide page that points at the character-creation button. It spotlights the button
 * with a plain CircleShape and places a tips image and a skip button above it once their heights
 * are known. The tips image leaves a small gap above the spotlight. Tapping the spotlight closes
 * the guide and forwards the tap to the button.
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
 * 新手指引 - 角色创作
 */
public class CreateCharacterCreationGuidePage extends GuidePage {

    private HighlightItem highlightButton;

    public CreateCharacterCreationGuidePage(View button) {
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
        View tipsView = inflater.inflate(R.layout.v_beginner_create_character_creation, null);
        final View btnSkip = tipsView.findViewById(R.id.btn_skip);
        final View ivTips = tipsView.findViewById(R.id.iv_tips);
        // The listener runs once, before the first draw, when getHeight returns measured values.
        // Returning false drops that frame so the new margins take effect on the next one.
        ivTips.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                ViewGroup.MarginLayoutParams paramsTips = (ViewGroup.MarginLayoutParams) ivTips.getLayoutParams();
                // The tips image ends 6 dp above the highlight's top, and the skip button sits 55
                // dp above the tips. With a top of 800, tips height 200, skip height 40 and 1 px
                // per dp, the tips margin is 594 and the skip margin is 594 - 40 - 55 = 499.
                paramsTips.topMargin = highlightButton.getLocation().top - ivTips.getHeight() - ScreenUtil.dpToPx(6);
                ivTips.setLayoutParams(paramsTips);
                ViewGroup.MarginLayoutParams paramsSkip = (ViewGroup.MarginLayoutParams) btnSkip.getLayoutParams();
                paramsSkip.topMargin = paramsTips.topMargin - btnSkip.getHeight() - ScreenUtil.dpToPx(55);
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
        return "HL_15";
    }

}
