/*
 * Circles one view with an oval cutout and shows a tip below it, plus static helpers to query or
 * clear the guide's flag without showing anything. show builds the page and returns showInner's
 * result. isShouldShow builds a throwaway page with a null view only to reach the instance method
 * isShouldShowGuide, so constructing with a null view must not fail. The show condition adds a
 * creation-action check from the user settings to the login, fresh-user and EVENT_ID checks.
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
import com.evneren.lib.core.app.DisplayUtils;

public class SchoolGuide extends SimpleGuidePage {
    /**
     * Package-private rather than private, so this key is visible across the beginner package.
     */
    static final String EVENT_ID = "HL_SCHOOL_1";

    public static boolean show(@NonNull View v) {
        return new SchoolGuide(v).showInner();
    }

    public static boolean isShouldShow() {
        return new SchoolGuide(null).isShouldShowGuide();
    }

    /**
     * Makes the same notShouldGuide call with EVENT_ID that onCreateTips makes when the page is
     * built, letting callers do this without showing the page.
     */
    public static void notShouldShow() {
        BeginnerSettings.notShouldGuide(EVENT_ID);
    }

    private Highlighter highlighter;

    private SchoolGuide(View v) {
        super(v);
        highlighter = createHighlight(() -> HighlightItem.with(v)
                .shape((path, viewRect) -> {
                    // Grows the view's rect by 12dp on every side and draws an oval inside it, so
                    // the cutout rings the view with room to spare; for example, a 40x40dp view
                    // gets a 64x64dp oval.
                    viewRect.left -= DisplayUtils.dp2px(12);
                    viewRect.right += DisplayUtils.dp2px(12);
                    viewRect.top -= DisplayUtils.dp2px(12);
                    viewRect.bottom += DisplayUtils.dp2px(12);
                    path.addOval(new RectF(viewRect), Path.Direction.CW);
                })
                .setOnClickListener((guide, view) -> {
                    guide.dismiss();
                    view.performClick();
                }));
    }

    @Override
    protected void onCreateTips(@NonNull RelativeLayout wrapView, @NonNull Guide guide) {
        setOnBackgroundClickListener((guide1, page) -> guide1.dismiss());

        BeginnerSettings.notShouldGuide(EVENT_ID);
        // The tip is sized to its image, placed 3dp below the highlight and 65dp in from the left.
        createTips(highlighter)
                .widthAndHeight(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                )
                .below()
                .marginTop(DisplayUtils.dp2px(3))
                .marginLeft(DisplayUtils.dp2px(65))
                .setOnClickListener(v -> guide.dismiss())
                .render(R.drawable.yd2_1_0_2);
    }

    @Override
    public boolean isShouldShowGuide() {
        // All four checks must pass. Because && short-circuits, later lookups are skipped once one
        // returns false.
        return BeginnerSettings.isLogin() &&
                BeginnerSettings.isFreshUser() &&
                SettingsManagement.user().isHaveCreationAction() &&
                BeginnerSettings.isShouldGuide(EVENT_ID);
    }

    @Nullable
    @Override
    protected String getEventId() {
        return EVENT_ID;
    }
}
