/*
 * Shaped like the anonymous-call guide, but with a caller-supplied dismiss listener: show sets
 * that listener on the page before calling showInner, and returns false for a null view. The
 * highlight is a fixed 70dp circle moved 12dp below the view's centre, and tapping it only
 * dismisses. The tip is aligned to its container's right edge. After rendering, onCreateTips
 * passes EVENT_ID to notShouldGuide, the key that isShouldShowGuide and getEventId use.
 */
package com.evneren.gugu.common.widget.beginner;

import android.graphics.Path;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.listener.OnGuidePageDismissListener;
import com.evneren.gugu.common.widget.guide.page.HighlightItem;
import com.evneren.gugu.common.widget.guide.page.Highlighter;
import com.evneren.gugu.common.widget.guide.page.SimpleGuidePage;
import com.evneren.lib.core.app.DisplayUtils;

public class SquareCPGuide extends SimpleGuidePage {
    private static final String EVENT_ID = "HL_SQUARE_CP";

    /**
     * The listener is set before showInner runs, so it is attached for any later dismissal; a null
     * listener is passed straight through.
     */
    public static boolean show(View v, OnGuidePageDismissListener onGuidePageDismissListener) {
        if (v == null) {
            return false;
        }
        return new SquareCPGuide(v)
                .setOnGuidePageDismissListener(onGuidePageDismissListener)
                .showInner();
    }

    private Highlighter highlighter;

    private SquareCPGuide(@NonNull View v) {
        super(v);
        highlighter = createHighlight(() -> HighlightItem.with(v)
                .shape((path, viewRect) -> {
                    // The radius stays 70dp whatever the view's size, and the centre is 12dp below
                    // the view's centre, 3dp higher than in the anonymous-call guide.
                    path.addCircle(viewRect.centerX(), viewRect.centerY() + DisplayUtils.dp2px(12), DisplayUtils.dp2px(70), Path.Direction.CW);
                })
                .setOnClickListener((guide, view) -> guide.dismiss()));
    }

    @Override
    protected void onCreateTips(@NonNull RelativeLayout wrapView, @NonNull Guide guide) {
        setOnBackgroundClickListener((guide1, page) -> guide1.dismiss());

        // The tip is placed relative to the container's right edge rather than the view's left:
        // below the highlight, 58dp further down and 90dp in from the right.
        createTips(highlighter)
                .widthAndHeight(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                )
                .below()
                .alignParentRight()
                .marginTop(DisplayUtils.dp2px(58))
                .marginRight(DisplayUtils.dp2px(90))
                .setOnClickListener(v -> guide.dismiss())
                .render(R.drawable.yd2_2_4);

        BeginnerSettings.notShouldGuide(EVENT_ID);
    }

    @Override
    public boolean isShouldShowGuide() {
        return BeginnerSettings.isLogin() &&
                BeginnerSettings.isFreshUser() &&
                BeginnerSettings.isShouldGuide(EVENT_ID);
    }

    @Nullable
    @Override
    protected String getEventId() {
        return EVENT_ID;
    }
}
