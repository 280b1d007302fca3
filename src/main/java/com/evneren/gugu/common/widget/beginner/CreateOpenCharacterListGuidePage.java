/*
 * Spotlights a single button with a fixed-size square outline centred on it, and positions a tip
 * image and a skip button above it once their heights are known. Tapping the outline dismisses the
 * guide and forwards the click to the button. Unlike the material pages it has a public
 * constructor with no null check and makes no BeginnerSettings call itself; its event id is
 * "HL_16".
 */
package com.evneren.gugu.common.widget.beginner;

import android.graphics.Path;
import android.graphics.Rect;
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
import com.evneren.gugu.common.widget.guide.shape.RoundRectangleShape;

public class CreateOpenCharacterListGuidePage extends GuidePage {

    private HighlightItem highlightButton;

    public CreateOpenCharacterListGuidePage(View button) {
        highlightButton = new HighlightItem(button, new LightShape());
        highlightButton.setOnClickListener(new OnHighlightClickListener() {
            @Override
            public void onClick(Guide guide, View view) {
                guide.dismiss();
                view.performClick();
            }
        });
        appendHighlight(highlightButton);
    }

    @Override
    protected @NonNull View onCreateView(@NonNull LayoutInflater inflater, @NonNull Guide guide) {
        View view = inflater.inflate(R.layout.v_beginner_create_open_character_list, null);

        final View btnSkip = view.findViewById(R.id.btn_skip);
        final View ivTips = view.findViewById(R.id.iv_tips);
        // Pre-draw runs after layout, so ivTips and btnSkip have real heights here; the listener
        // removes itself and returns false to drop this one frame.
        ivTips.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                ViewGroup.MarginLayoutParams pTips = (ViewGroup.MarginLayoutParams) ivTips.getLayoutParams();
                // The tip ends 9dp above the button: with top 1000px, tip height 180px and 9dp =
                // 18px at density 2, the margin is 802px.
                pTips.topMargin = highlightButton.getLocation().top - ivTips.getHeight() - ScreenUtil.dpToPx(9);
                ivTips.setLayoutParams(pTips);

                ViewGroup.MarginLayoutParams pSkip = (ViewGroup.MarginLayoutParams) btnSkip.getLayoutParams();
                // The skip button goes a further 83dp above the tip: 802 - 60 - 166 = 576px for a
                // 60px button at density 2.
                pSkip.topMargin = pTips.topMargin - btnSkip.getHeight() - ScreenUtil.dpToPx(83);
                btnSkip.setLayoutParams(pSkip);

                ivTips.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });
        return view;
    }

    private static class LightShape extends RoundRectangleShape {
        public LightShape() {
            super(ScreenUtil.dpToPx(4));
        }

        /**
         * Ignores the button's size and keeps only its centre: the box reaches 20dp left and 19dp
         * right, 19dp up and 20dp down, 39dp each way. At density 2 with centre (300, 500) it
         * becomes left 260, right 338, top 462, bottom 540.
         */
        @Override
        public Path createHighlight(Path path) {
            Rect rect = getRect();
            int centerX = rect.centerX();
            int centerY = rect.centerY();
            rect.left = centerX - ScreenUtil.dpToPx(20);
            rect.right = centerX + ScreenUtil.dpToPx(19);
            rect.top = centerY - ScreenUtil.dpToPx(19);
            rect.bottom = centerY + ScreenUtil.dpToPx(20);

            setRect(rect);
            return super.createHighlight(path);
        }
    }

    @Override
    protected @Nullable String getEventId() {
        return "HL_16";
    }
}
