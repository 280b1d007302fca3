/*
 * Shows a hint centred near the top of a highlighted item. It is only for logged-in fresh users
 * who have not joined a club and whose flag for this key is set. The highlight is registered in
 * the constructor, so it already exists when onCreateTips anchors the tip to it. onCreateTips
 * clears the key before rendering, and taps on the tip, the background or the highlight all
 * dismiss the guide.
 */
package com.evneren.gugu.common.widget.beginner;

import android.graphics.Color;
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

public class LinkItemClubInfoGuide extends SimpleGuidePage {
    private static final String EVENT_ID = "HL_FRIEND_3";
    private Highlighter highlightItem;

    public static boolean show(@NonNull View target) {
        // Returns whatever showInner reports, so callers can tell whether the guide was started.
        return new LinkItemClubInfoGuide(target).showInner();
    }

    public static boolean isShouldShow() {
        // The null target only feeds the constructor; the settings check never reads it.
        return new LinkItemClubInfoGuide(null).isShouldShowGuide();
    }

    private LinkItemClubInfoGuide(View target) {
        super(target);
        // The highlight forwards the tap to the real view after dismissing, so the hinted action
        // still happens.
        highlightItem = createHighlight(() -> HighlightItem.with(target)
                .setOnClickListener((guide, v) -> {
                    guide.dismiss();
                    v.performClick();
                }));
    }

    @Override
    protected void onCreateTips(@NonNull RelativeLayout root, @NonNull Guide guide) {
        setBackgroundColor(Color.TRANSPARENT);
        notShouldGuide();
        setOnBackgroundClickListener((guide1, page) -> guide1.dismiss());
        // The tip is aligned to the highlight's top edge, centred horizontally and moved 20dp
        // down.
        createTips(highlightItem).alignTop().centerHorizontal().marginTop(DisplayUtils.dp2px(20))
                .setOnClickListener(v -> guide.dismiss())
                .render(R.drawable.yd2_4);
    }

    @Nullable
    @Override
    protected String getEventId() {
        return EVENT_ID;
    }

    @Override
    public boolean isShouldShowGuide() {
        // The club condition comes from the user settings rather than BeginnerSettings, so joining
        // a club suppresses the hint even while the flag is still set.
        return BeginnerSettings.isLogin() && BeginnerSettings.isFreshUser()
                && !SettingsManagement.user().isHasJoinClub()
                && BeginnerSettings.isShouldGuide(EVENT_ID);
    }
}
