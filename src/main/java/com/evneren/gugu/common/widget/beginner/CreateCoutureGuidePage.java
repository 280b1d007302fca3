/*
 * Rings a given view with a circle and places a tip image below it, near the right edge. Tapping
 * the circle, the background or the tip dismisses the guide. Unlike several sibling pages, show
 * does not check isShouldShow; it refuses only a null view. The highlight is registered in the
 * constructor rather than in onCreate.
 */
package com.evneren.gugu.common.widget.beginner;

import android.graphics.Path;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.page.HighlightItem;
import com.evneren.gugu.common.widget.guide.page.Highlighter;
import com.evneren.gugu.common.widget.guide.page.SimpleGuidePage;
import com.evneren.lib.core.app.DisplayUtils;

public class CreateCoutureGuidePage extends SimpleGuidePage {

    public static void show(View authorView) {
        if (authorView == null) return;
        new CreateCoutureGuidePage(authorView).showInner();
    }

    public static boolean isShouldShow() {
        CreateCoutureGuidePage page = new CreateCoutureGuidePage(null);
        return page.isShouldShowGuide();
    }

    private Highlighter highlightCouture;

    private CreateCoutureGuidePage(View authorView) {
        super(authorView);
        highlightCouture = createHighlight(() -> HighlightItem
                .with(authorView)
                .shape((path, location) -> {
                    // The box grows 10 dp on the left, top and right and 18 dp at the bottom
                    // before the circle is fitted. For a 40×40 dp view that gives a 60×68 box, so
                    // the circle has radius 30 and its centre sits 4 dp below the view's centre.
                    location.left -= DisplayUtils.dp2px(10);
                    location.top -= DisplayUtils.dp2px(10);
                    location.right += DisplayUtils.dp2px(10);
                    location.bottom += DisplayUtils.dp2px(18);
                    path.addCircle(location.centerX(), location.centerY(), Math.min(location.width(), location.height()) / 2, Path.Direction.CW);
                })
                .setOnClickListener((guide, view) -> guide.dismiss()));
    }

    @Override
    protected void onCreateTips(@NonNull RelativeLayout rootParentView, @NonNull Guide guide) {
        setOnBackgroundClickListener((guide1, page) -> guide1.dismiss());
        createTips(highlightCouture)
                .below()
                .alignParentRight()
                .marginRight(DisplayUtils.dp2px(43))
                .setOnClickListener(v -> guide.dismiss())
                .render(R.drawable.yd2_3_1_2);
        // The once-only flag is set when the tips are built, so showing the page once is enough to
        // retire it.
        notShouldGuide();
    }

    @Override
    public boolean isShouldShowGuide() {
        return BeginnerSettings.isShowCreateCouture();
    }

    @Nullable
    @Override
    protected String getEventId() {
        return "HL_7";
    }
}
