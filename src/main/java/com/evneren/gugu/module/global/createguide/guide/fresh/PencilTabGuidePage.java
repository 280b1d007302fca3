/*
 * Guides fresh, logged-in users to a tab bar by spotlighting it in a padded rounded rectangle,
 * with a tip image below it. Tapping the spotlight switches to tab index 1 and chains
 * PencilWritingGuidePage. Dismissing through the know action while tab 0 is still selected chains
 * CreateWorksGuide on the list instead. isShouldShow builds a throwaway page with null views only
 * to evaluate the gating condition.
 */
package com.evneren.gugu.module.global.createguide.guide.fresh;

import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.beginner.BeginnerSettings;
import com.evneren.gugu.common.widget.beginner.CreateWorksGuide;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.page.HighlightItem;
import com.evneren.gugu.common.widget.guide.page.Highlighter;
import com.evneren.gugu.common.widget.guide.page.SimpleGuidePage;
import com.evneren.gugu.common.widget.titlebar.MultiColorsTabView;
import com.evneren.lib.core.app.DisplayUtils;

public class PencilTabGuidePage extends SimpleGuidePage {
    private RecyclerView rvComic;
    private Highlighter highlightTabView;
    private MultiColorsTabView tabView;

    public static void show(@NonNull RecyclerView rvComic, @NonNull MultiColorsTabView tabView) {
        new PencilTabGuidePage(rvComic, tabView).showInner();
    }

    public static boolean isShouldShow() {
        return new PencilTabGuidePage(null, null).isShouldShowGuide();
    }

    private PencilTabGuidePage(RecyclerView rvComic, MultiColorsTabView tabView) {
        super(rvComic);
        this.rvComic = rvComic;
        this.tabView = tabView;
        // The highlight grows by 7dp above, 5dp below and 8dp on each side, then gets a 25dp
        // corner radius. At 2x density, a tab 100px wide becomes 132px wide.
        highlightTabView = createHighlight(() -> HighlightItem.with(tabView).shape((path, rect) -> {
            rect.top -= DisplayUtils.dp2px(7);
            rect.bottom += DisplayUtils.dp2px(5);
            rect.left -= DisplayUtils.dp2px(8);
            rect.right += DisplayUtils.dp2px(8);
            path.addRoundRect(new RectF(rect), DisplayUtils.dp2px(25), DisplayUtils.dp2px(25), Path.Direction.CW);
        }).setOnClickListener((guide, v) -> {
            guide.dismiss();
            // The tab is switched and the writing guide chained only when tab 1 is not already
            // selected, so the next guide follows a real tab change.
            if (tabView.getSelectTabIndex() != 1) {
                tabView.selectTab(1);
                PencilWritingGuidePage.show(tabView);
            }
        }));
    }

    @Override
    protected void onCreateTips(@NonNull RelativeLayout refView, @NonNull Guide guide) {
        setOnBackgroundClickListener((g, v) -> g.dismiss());
        // The event id is recorded as soon as the tips are built, before the user dismisses
        // anything.
        BeginnerSettings.notShouldGuide(getEventId());
        createTips(highlightTabView)
                .widthAndHeight(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                .below()
                .marginLeft(DisplayUtils.dp2px(30))
                .setOnClickListener(v -> guide.dismiss())
                .render(R.drawable.yd2_3_0_3);
    }

    @Override
    protected void onClickKnow(View refView, Guide guide) {
        super.onClickKnow(refView, guide);
        if (null != tabView && tabView.getSelectTabIndex() == 0) {
            CreateWorksGuide.show(rvComic);
        }
        // Both references are dropped once used, so the finished page no longer holds the views.
        tabView = null;
        rvComic = null;
    }

    @Override
    public boolean isShouldShowGuide() {
        // Unlike the drama guide's check, this one requires a fresh user who is also logged in.
        return BeginnerSettings.isLogin() && BeginnerSettings.isFreshUser() && BeginnerSettings.isShouldGuide(getEventId());
    }

    @Nullable
    @Override
    protected String getEventId() {
        return "HL_PENCIL_FRESH_0";
    }
}
