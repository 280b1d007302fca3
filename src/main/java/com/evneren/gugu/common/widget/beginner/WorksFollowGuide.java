/*
 * A one-time beginner guide page that highlights the first child of the works tab and shows a tip
 * image below it. show() picks the target view and calls showInner(). The highlight is drawn as a
 * rounded pill around the target's centre, not around its full bounds. A tap on the highlight
 * closes the guide and passes the click on to the target. Eligibility additionally requires a
 * subscribed work, and the event is marked as done as soon as the tips are rendered.
 */
package com.evneren.gugu.common.widget.beginner;

import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.page.HighlightItem;
import com.evneren.gugu.common.widget.guide.page.Highlighter;
import com.evneren.gugu.common.widget.guide.page.SimpleGuidePage;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.home.fragment.ProductionTabView;
import com.evneren.lib.core.app.DisplayUtils;

/**
 * 作品关注引导
 */

public class WorksFollowGuide extends SimpleGuidePage {

    private static final String EVENT_ID = "HL_WORKS_FOLLOW_1";
    private Highlighter highlighter;

    public static boolean show(@NonNull ProductionTabView view) {
        // When the tab view has no children there is nothing to highlight, so show() returns false
        // and no guide is built.
        View target = view.getChildAt(0);
        if (target == null) {
            return false;
        }
        return new WorksFollowGuide(target).showInner();
    }

    /**
     * Lets other code mark this guide as done without ever showing it.
     */
    public static void notShouldShow() {
        BeginnerSettings.notShouldGuide(EVENT_ID);
    }

    private WorksFollowGuide(View target) {
        super(target);
        this.highlighter = createHighlight(() ->
                HighlightItem.with(target)
                        .shape((path, src) -> {
                            // The rectangle is 50dp wide and 30dp tall, centred on the target's
                            // centre, whatever the target's size. For example, a centre at (100,
                            // 60) with 1dp = 1px gives the rectangle (75, 45, 125, 75).
                            RectF rect = new RectF(
                                    src.centerX() - DisplayUtils.dp2px(25),
                                    src.centerY() - DisplayUtils.dp2px(15),
                                    src.centerX() + DisplayUtils.dp2px(25),
                                    src.centerY() + DisplayUtils.dp2px(15));
                            // A corner radius of 15dp is half the 30dp height, so both ends of the
                            // pill are full semicircles.
                            path.addRoundRect(rect, DisplayUtils.dp2px(15), DisplayUtils.dp2px(15), Path.Direction.CW);
                        })
                        .setOnClickListener((guide, v) -> {
                            guide.dismiss();
                            // Forwarding the click after dismissing means a tap on the highlight
                            // still performs the target's own action.
                            v.performClick();
                        }));
    }

    @Override
    protected void onCreateTips(@NonNull RelativeLayout parent, @NonNull Guide guide) {
        setOnBackgroundClickListener((guide1, page) -> guide1.dismiss());

        createTips(highlighter)
                .widthAndHeight(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                .below()
                .marginLeft(DisplayUtils.dp2px(20))
                .setOnClickListener(view -> guide.dismiss())
                .render(R.drawable.yd2_1_0_1);

        // Marked immediately while the tips are built, so the guide will not show again even if it
        // is never dismissed normally.
        BeginnerSettings.notShouldGuide(EVENT_ID);
    }

    @Override
    public boolean isShouldShowGuide() {
        // Unlike the created-works guide, this one also requires that the user has subscribed to
        // at least one work.
        return  BeginnerSettings.isLogin() &&
                BeginnerSettings.isFreshUser() &&
                SettingsManagement.user().isHaveSubscribeWork() &&
                BeginnerSettings.isShouldGuide(EVENT_ID);
    }

    @Nullable
    @Override
    protected String getEventId() {
        return EVENT_ID;
    }
}
