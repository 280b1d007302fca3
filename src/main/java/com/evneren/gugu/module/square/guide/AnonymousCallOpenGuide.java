/*
 * Builds a guide page that highlights a host view on a transparent background and places a hint
 * image just above and left of the highlight. show creates the page and calls showInner.
 * onCreateView reads mHighlightItem, which onCreate sets, so it depends on onCreate having run
 * first. A tap anywhere dismisses the guide. The guide is marked as done as soon as its view is
 * built.
 */
package com.evneren.gugu.module.square.guide;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.beginner.BeginnerSettings;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.page.GuidePage;
import com.evneren.gugu.common.widget.guide.page.HighlightItem;
import com.evneren.gugu.common.widget.guide.page.Highlighter;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.lib.core.app.DisplayUtils;

public class AnonymousCallOpenGuide extends GuidePage {
    private static final String EVENT_ID = "HL_ANONYMOUS_CALL_OPEN";

    private Highlighter mHighlightItem;

    /**
     * The static check also requires the user setting key_use_anonymous_call to be false or
     * absent; isShouldShowGuide checks the event flag alone.
     */
    public static boolean shouldShowGuide() {
        return BeginnerSettings.isShouldGuide(EVENT_ID)
                && !SettingsManagement.user().getBoolean("key_use_anonymous_call", false);
    }

    public static void show(View view) {
        new AnonymousCallOpenGuide(view).showInner();
    }

    private AnonymousCallOpenGuide(View view) {
        super(view);
    }

    @Override
    protected void onCreate(@NonNull View host) {
        setBackgroundColor(Color.TRANSPARENT);
        mHighlightItem = HighlightItem.with(host).show(this);
    }

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull final Guide guide) {
        final View view = inflater.inflate(R.layout.guide_anonymous_call_open, null);
        view.setOnClickListener(v -> guide.dismiss());
        final ImageView imageView = view.findViewById(R.id.iv_guide_img);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
        // Left margin is the highlight's left edge minus 20 dp. The top margin is the highlight's
        // top minus the image height, so the image's bottom edge meets the highlight: a top of 600
        // px and a height of 200 px give a margin of 400 px.
        lp.leftMargin = mHighlightItem.getLocation().left - DisplayUtils.dp2px(20.0F);
        lp.topMargin = mHighlightItem.getLocation().top - lp.height;
        imageView.requestLayout();
        // Marked done when the view is built, not when it is dismissed, so it will not show again
        // even if it is closed at once.
        notShouldGuide();
        return view;
    }

    @Override
    public boolean isShouldShowGuide() {
        return BeginnerSettings.isShouldGuide(getEventId());
    }

    @Nullable
    @Override
    protected String getEventId() {
        return EVENT_ID;
    }
}
