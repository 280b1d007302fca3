/*
 * Builds a beginner guide page that highlights one anchor view and draws the pic_liaotian image
 * above it, inset 16 dp from the left, on a transparent background. Tapping the highlight closes
 * the guide and then clicks the anchor, so the user's tap still reaches it; tapping the tip or the
 * background only closes the guide. It is offered only to logged-in users for whom
 * BeginnerSettings.isShouldGuide(EVENT_ID) holds.
 */
package com.evneren.gugu.module.live.audience.guide;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.beginner.BeginnerSettings;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.page.HighlightItem;
import com.evneren.gugu.common.widget.guide.page.Highlighter;
import com.evneren.gugu.common.widget.guide.page.SimpleGuidePage;
import com.evneren.lib.core.app.DisplayUtils;

/**
 * 观众页聊天引导
 */
@Deprecated
public class LiveChatGuide extends SimpleGuidePage {

    private static final String EVENT_ID = "HL_LIVE_AUDIENCE_CHAT";

    /**
     * Returns whatever showInner reports; the page is not kept, so each call builds a fresh one.
     */
    public static boolean show(@NonNull View anchor) {
        return new LiveChatGuide(anchor).showInner();
    }

    private Highlighter highlighter;

    private LiveChatGuide(View anchor) {
        super(anchor);
        highlighter = createHighlight(() -> HighlightItem.with(anchor)
                .setOnClickListener((guide, view) -> {
                    guide.dismiss();
                    view.performClick();
                }));
    }

    @Override
    protected void onCreateTips(@NonNull RelativeLayout tipsLayout, @NonNull Guide guide) {
        setBackgroundColor(Color.TRANSPARENT);
        setOnBackgroundClickListener((g, page) -> g.dismiss());
        // Recorded through notShouldGuide while the tips are built rather than on dismissal, using
        // the same EVENT_ID that isShouldShowGuide checks.
        BeginnerSettings.notShouldGuide(EVENT_ID);
        createTips(highlighter)
                .widthAndHeight(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .above()
                .marginLeft(DisplayUtils.dp2px(16))
                .setOnClickListener(v -> guide.dismiss())
                .render(R.drawable.pic_liaotian);
    }

    @Override
    public boolean isShouldShowGuide() {
        return BeginnerSettings.isLogin() &&
                BeginnerSettings.isShouldGuide(EVENT_ID);
    }

    @Nullable
    @Override
    protected String getEventId() {
        return EVENT_ID;
    }
}
