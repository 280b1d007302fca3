/*
 * Shows a full-screen guide whose image is positioned from the bounds of a highlighted target
 * view. onCreate makes the background transparent and registers a highlight that dismisses on tap.
 * onCreateView inflates the layout and uses the highlight's location to set the image's margins.
 * onCreate must therefore run before onCreateView. Eligibility requires a logged-in fresh user
 * whose flag for this key is still set.
 */
package com.evneren.gugu.common.widget.beginner;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.listener.OnGuidePageDismissListener;
import com.evneren.gugu.common.widget.guide.page.GuidePage;
import com.evneren.gugu.common.widget.guide.page.HighlightItem;
import com.evneren.gugu.common.widget.guide.page.Highlighter;
import com.evneren.lib.core.app.DisplayUtils;

public class ExpansionChooseSexGuide extends GuidePage {
    private static final String EVENT_ID = "HL_DISCOVER_EXPANSION_SEX";
    private Highlighter mHighlightItem;

    public static void show(View target, OnGuidePageDismissListener listener) {
        // The caller's dismiss listener is attached before showInner, so it is in place for any
        // dismissal of this page.
        new ExpansionChooseSexGuide(target).setOnGuidePageDismissListener(listener).showInner();
    }

    private ExpansionChooseSexGuide(final View target) {
        super(target);
    }

    @Override
    protected void onCreate(@NonNull final View target) {
        setBackgroundColor(Color.TRANSPARENT);
        // mHighlightItem is read in onCreateView, so it must be assigned here first.
        mHighlightItem = createHighlight(() ->
                HighlightItem.with(target)
                        .setOnClickListener((guide, v) -> guide.dismiss()));
    }

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull Guide guide) {
        View view = inflater.inflate(R.layout.guide_expansion_choose_sex, null);
        // Tapping anywhere on the inflated layout closes the guide.
        view.setOnClickListener(v -> guide.dismiss());
        View img = view.findViewById(R.id.guide_img);
        // The cast requires that the image's parent in this layout is a FrameLayout.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) img.getLayoutParams();
        lp.topMargin = mHighlightItem.getLocation().bottom;
        // This aligns the image's right edge 5dp inside the highlight's right edge. For example,
        // right 600px, width 200px and 5dp of 15px give a left margin of 385. lp.width must be a
        // fixed pixel size, because the negative wrap or match constants would skew the result.
        lp.leftMargin = mHighlightItem.getLocation().right - lp.width - DisplayUtils.dp2px(5);
        notShouldGuide();
        return view;
    }

    @Override
    public boolean isShouldShowGuide() {
        return BeginnerSettings.isLogin() && BeginnerSettings.isFreshUser() && BeginnerSettings.isShouldGuide(getEventId());
    }

    @Nullable
    @Override
    protected String getEventId() {
        return EVENT_ID;
    }
}
