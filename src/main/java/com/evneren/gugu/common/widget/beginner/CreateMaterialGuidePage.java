/*
 * Builds a beginner-guide page that spotlights three top buttons found under a parent view, each
 * with its own rounded outline, and places a tip image and a skip button above them once they are
 * measured. The static with() looks up the buttons and returns null instead of a page when any
 * lookup fails. isShouldGuide() requires three BeginnerSettings checks, the last keyed on the same
 * "HL_22" id that getEventId() returns. Tapping any highlight dismisses the guide first and then
 * replays the click on the real button. Building the view passes the event id to
 * BeginnerSettings.notShouldGuide.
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
import com.evneren.gugu.common.utils.LogUtils;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.listener.OnHighlightClickListener;
import com.evneren.gugu.common.widget.guide.page.GuidePage;
import com.evneren.gugu.common.widget.guide.page.HighlightItem;
import com.evneren.gugu.common.widget.guide.shape.RoundRectangleShape;

public class CreateMaterialGuidePage extends GuidePage {

    /**
     * Returns null after logging a warning when parent is null or any of the three button ids is
     * not found beneath it, so callers must null-check before handing the result to a guide.
     */
    public static @Nullable GuidePage with(View parent) {
        GuidePage ret = null;
        if (parent == null) {
            LogUtils.w("parent view is NULL.");
        } else {
            View view1 = parent.findViewById(R.id.create_top_btn1);
            View view2 = parent.findViewById(R.id.create_top_btn2);
            View view3 = parent.findViewById(R.id.create_top_btn3);
            if (view1 == null || view2 == null || view3 == null) {
                LogUtils.w("parent view is NULL.");
            } else {
                ret = new CreateMaterialGuidePage(view1, view2, view3);
            }
        }
        return ret;
    }

    /**
     * All three conditions must hold; the literal has to stay equal to getEventId(), or this check
     * and the notShouldGuide call in onCreateView would refer to different entries.
     */
    public static boolean isShouldGuide() {
        return BeginnerSettings.isRegistered() && BeginnerSettings.isFreshUser()
                && BeginnerSettings.isShouldGuide("HL_22");
    }

    private HighlightItem highlightBtn1;
    private HighlightItem highlightBtn2;
    private HighlightItem highlightBtn3;

    private CreateMaterialGuidePage(View btn1, View btn2, View btn3) {
        highlightBtn1 = new HighlightItem(btn1, new LeftLightShape());
        // Dismissing before performClick lets the button's own handler run after the overlay is
        // gone; the other two buttons repeat this pattern.
        highlightBtn1.setOnClickListener(new OnHighlightClickListener() {
            @Override
            public void onClick(Guide guide, View highlight) {
                guide.dismiss();
                highlight.performClick();
            }
        });
        appendHighlight(highlightBtn1);

        highlightBtn2 = new HighlightItem(btn2, new MiddleLightShape());
        highlightBtn2.setOnClickListener(new OnHighlightClickListener() {
            @Override
            public void onClick(Guide guide, View highlight) {
                guide.dismiss();
                highlight.performClick();
            }
        });
        appendHighlight(highlightBtn2);

        highlightBtn3 = new HighlightItem(btn3, new RightLightShape());
        highlightBtn3.setOnClickListener(new OnHighlightClickListener() {
            @Override
            public void onClick(Guide guide, View highlight) {
                guide.dismiss();
                highlight.performClick();
            }
        });
        appendHighlight(highlightBtn3);
    }

    @Override
    protected @NonNull View onCreateView(@NonNull LayoutInflater inflater, @NonNull Guide guide) {
        View view = inflater.inflate(R.layout.v_beginner_create_material, null);

        final View btnSkip = view.findViewById(R.id.btn_skip);
        final View ivTips = view.findViewById(R.id.iv_tips);
        // The tip and skip views have no height until layout, so their positions are computed in a
        // pre-draw callback that runs only once.
        ivTips.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                ViewGroup.MarginLayoutParams pTips = (ViewGroup.MarginLayoutParams) ivTips.getLayoutParams();
                // Places the tip's bottom 16dp above the first highlight's top: with top 800px,
                // tip height 200px and 16dp = 32px at density 2, the margin is 800 - 200 - 32 =
                // 568px.
                pTips.topMargin = highlightBtn1.getLocation().top - ivTips.getHeight() - ScreenUtil.dpToPx(16);
                ivTips.setLayoutParams(pTips);

                ViewGroup.MarginLayoutParams pSkip = (ViewGroup.MarginLayoutParams) btnSkip.getLayoutParams();
                // Stacks the skip button 70dp above the tip: with a 60px button and 70dp = 140px,
                // 568 - 60 - 140 = 368px.
                pSkip.topMargin = pTips.topMargin - btnSkip.getHeight() - ScreenUtil.dpToPx(70);
                btnSkip.setLayoutParams(pSkip);

                // Removing the listener keeps it from running again on every frame; returning
                // false cancels this draw pass so the next frame uses the new margins.
                ivTips.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });

        BeginnerSettings.notShouldGuide(getEventId());
        return view;
    }

    /**
     * Grows the outline 10dp above, below and to the right of the left button while keeping its
     * left edge, with a 10dp corner radius.
     */
    private static class LeftLightShape extends RoundRectangleShape {
        LeftLightShape() {
            super(ScreenUtil.dpToPx(10));
        }

        @Override
        public Path createHighlight(Path path) {
            Rect rect = super.getRect();

            rect.top -= ScreenUtil.dpToPx(10);
            rect.bottom += ScreenUtil.dpToPx(10);

            rect.right += ScreenUtil.dpToPx(10);

            super.setRect(rect);
            return super.createHighlight(path);
        }
    }

    /**
     * Zero corner radius and grown only vertically by 10dp each way, so its left and right edges
     * stay square and at the button's bounds.
     */
    private static class MiddleLightShape extends RoundRectangleShape {
        MiddleLightShape() {
            super(ScreenUtil.dpToPx(0));
        }

        @Override
        public Path createHighlight(Path path) {
            Rect rect = super.getRect();

            rect.top -= ScreenUtil.dpToPx(10);
            rect.bottom += ScreenUtil.dpToPx(10);

            super.setRect(rect);
            return super.createHighlight(path);
        }
    }

    /**
     * Mirror of the left shape: 10dp taller at both ends and 10dp further to the left, with the
     * right edge unchanged.
     */
    private static class RightLightShape extends RoundRectangleShape {
        RightLightShape() {
            super(ScreenUtil.dpToPx(10));
        }

        @Override
        public Path createHighlight(Path path) {
            Rect rect = super.getRect();

            rect.top -= ScreenUtil.dpToPx(10);
            rect.bottom += ScreenUtil.dpToPx(10);

            rect.left -= ScreenUtil.dpToPx(10);

            super.setRect(rect);
            return super.createHighlight(path);
        }
    }

    @Override
    protected @Nullable String getEventId() {
        return "HL_22";
    }
}
