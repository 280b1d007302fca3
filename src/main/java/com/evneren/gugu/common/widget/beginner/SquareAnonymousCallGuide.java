/*
 * Cuts a fixed-size circle around one view and shows a tip below and to the right of it. show
 * rejects only a null view. onCreateTips attaches the tip to the stored highlighter and then
 * passes EVENT_ID to notShouldGuide. isShouldShowGuide requires login, a fresh user and that
 * EVENT_ID, which getEventId also returns.
 */
package com.evneren.gugu.common.widget.beginner;

import android.graphics.Path;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.common.util.UriUtil;
import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.page.HighlightItem;
import com.evneren.gugu.common.widget.guide.page.Highlighter;
import com.evneren.gugu.common.widget.guide.page.SimpleGuidePage;
import com.evneren.lib.core.app.DisplayUtils;

public class SquareAnonymousCallGuide extends SimpleGuidePage {
    private static final String EVENT_ID = "HL_ANONYMOUS_CALL";

    public static boolean show(View v) {
        if (v == null) {
            return false;
        }
        return new SquareAnonymousCallGuide(v).showInner();
    }

    private Highlighter highlighter;

    private SquareAnonymousCallGuide(@NonNull View v) {
        super(v);
        highlighter = createHighlight(() -> HighlightItem.with(v)
                .shape((path, viewRect) -> {
                    // The radius is a fixed 70dp whatever the view's size, and the centre is the
                    // view's centre moved 15dp down, so a small view sits in the upper part of the
                    // circle.
                    path.addCircle(viewRect.centerX(), viewRect.centerY() + DisplayUtils.dp2px(15), DisplayUtils.dp2px(70), Path.Direction.CW);
                })
                .setOnClickListener((guide, view) -> guide.dismiss()));
    }

    @Override
    protected void onCreateTips(@NonNull RelativeLayout wrapView, @NonNull Guide guide) {
        setOnBackgroundClickListener((guide1, page) -> guide1.dismiss());

        // The tip is 210dp wide, placed below and to the right of the highlight, then pulled back
        // 15dp to the left. It renders a URI built from a drawable resource id, unlike the guides
        // that pass the id directly.
        createTips(highlighter)
                .widthAndHeight(
                        DisplayUtils.dp2px(210),
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                )
                .below()
                .toRightOf()
                .marginLeft(-DisplayUtils.dp2px(15))
                .setOnClickListener(v -> guide.dismiss())
                .render(UriUtil.getUriForResourceId(R.drawable.gif_guide));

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
