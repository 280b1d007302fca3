/*
 * Shows a one-time beginner tip over a given view; it appears only while a beginner flag for this
 * event is still set and the user setting KEY_HAS_FRIEND is true. show() builds a page around the
 * view and displays it, while shouldShowGuide() builds a page with no view only to run the same
 * check. The constructor registers the view as the highlight, and onCreateTips anchors a drawable
 * tip to it.
 */
package com.evneren.gugu.module.live.guide;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.beginner.BeginnerSettings;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.page.HighlightItem;
import com.evneren.gugu.common.widget.guide.page.Highlighter;
import com.evneren.gugu.common.widget.guide.page.SimpleGuidePage;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.lib.core.app.DisplayUtils;

public class FriendCallGuide extends SimpleGuidePage {

    public static void show(View view) {
        new FriendCallGuide(view).showInner();
    }

    public static boolean shouldShowGuide() {
        return new FriendCallGuide(null).isShouldShowGuide();
    }

    private static final String EVENT_ID = "HL_FRIEND_CALL";
    private Highlighter highlightItem;

    private FriendCallGuide(View wrapView) {
        super(wrapView);
        // Tapping the highlighted view closes the guide first and then replays the click on that
        // view, so the tap still triggers the view's normal action.
        highlightItem = createHighlight(() -> HighlightItem.with(wrapView)
                .setOnClickListener((guide, view) -> {
                    guide.dismiss();
                    view.performClick();
                }));
    }
    @Override
    protected void onCreateTips(@NonNull RelativeLayout wrapLayout, @NonNull Guide guide) {
        setBackgroundColor(Color.TRANSPARENT);
        setOnBackgroundClickListener((guide1, page) -> {
            guide1.dismiss();
        });
        // The flag is cleared when the tip is built, not when it is dismissed, so the guide stays
        // off even if the user closes it by tapping the background.
        BeginnerSettings.notShouldGuide(EVENT_ID);
        createTips(highlightItem)
                .below()
                .marginLeft(DisplayUtils.dp2px(20))
                .marginTop(-DisplayUtils.dp2px(60))
                .setOnClickListener(v -> {
                    guide.dismiss();
                })
                .render(R.drawable.yd2_4_1);
    }

    @Override
    public boolean isShouldShowGuide() {
        return BeginnerSettings.isShouldGuide(EVENT_ID) && SettingsManagement.user().getBoolean("KEY_HAS_FRIEND");
    }

    @Nullable
    @Override
    protected String getEventId() {
        return EVENT_ID;
    }
}
