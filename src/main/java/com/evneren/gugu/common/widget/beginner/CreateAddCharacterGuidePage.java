/*
 * One beginner-guide page that points at the add-character button. It spotlights the button with a
 * circle inside a square of 46 dp and anchors a tips image and a skip button above it. Their
 * heights are only known once they have been measured, so the positions are set in a one-shot
 * pre-draw listener. Tapping the spotlight closes the guide and forwards the tap to the button.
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
import com.evneren.gugu.common.widget.guide.shape.CircleShape;

/**
 * 新手指引 - 添加角色指引
 */
public class CreateAddCharacterGuidePage extends GuidePage {

    private HighlightItem highlightButton;

    public CreateAddCharacterGuidePage(View button) {
        highlightButton = new HighlightItem(button, new LightShape());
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
        View tipsView = inflater.inflate(R.layout.v_beginner_create_add_character, null);
        final View btnSkip = tipsView.findViewById(R.id.btn_skip);
        final View ivTips = tipsView.findViewById(R.id.iv_tips);
        // onPreDraw runs after measure and layout, so getHeight is real there. Returning false
        // cancels this frame and lets the new margins show on the next one, and removing the
        // listener keeps it from running more than once.
        ivTips.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                ViewGroup.MarginLayoutParams paramsTips = (ViewGroup.MarginLayoutParams) ivTips.getLayoutParams();
                // The tips image's bottom edge is placed on the highlight's top edge, and the skip
                // button sits 45 dp above the tips. Take a highlight top of 800, tips height 200,
                // skip height 40 and dpToPx(45) = 45: tips margin 600, skip margin 600 - 40 - 45 =
                // 515.
                paramsTips.topMargin = highlightButton.getLocation().top - ivTips.getHeight();
                ivTips.setLayoutParams(paramsTips);
                ViewGroup.MarginLayoutParams paramsSkip = (ViewGroup.MarginLayoutParams) btnSkip.getLayoutParams();
                paramsSkip.topMargin = paramsTips.topMargin - btnSkip.getHeight() - ScreenUtil.dpToPx(45);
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
        return "HL_13";
    }

    private static class LightShape extends CircleShape {

        /**
         * The centre is moved 4 dp left and a 46 dp square is built whose bottom sits 6 dp below
         * the original bottom. With a centerX of 100, a bottom of 200 and 1 px per dp, this gives
         * left 73, right 119, bottom 206 and top 160.
         */
        @Override
        public Path createHighlight(Path path) {
            Rect rect = getRect();
            int centerX = rect.centerX();

            centerX -= ScreenUtil.dpToPx(4);
            rect.left = centerX - ScreenUtil.dpToPx(23);
            rect.right = centerX + ScreenUtil.dpToPx(23);

            rect.bottom += ScreenUtil.dpToPx(6);
            rect.top = rect.bottom - ScreenUtil.dpToPx(46);
            setRect(rect);
            return super.createHighlight(path);
        }

    }

}
