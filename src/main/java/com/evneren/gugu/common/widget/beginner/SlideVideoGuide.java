/*
 * A custom guide inflated from a layout, with no highlight; tapping its root view dismisses it.
 * onCreateView passes EVENT_ID to the inherited notShouldGuide. isShouldShowGuide reads the same
 * key back through getEventId and checks it with BeginnerSettings.
 */
package com.evneren.gugu.common.widget.beginner;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.page.GuidePage;

public class SlideVideoGuide extends GuidePage {
    private static final String EVENT_ID = "HL_SCHOOL_2";

    /**
     * showInner's result is discarded, and there is no null or visibility check before the page is
     * built.
     */
    public static void show(@NonNull View v) {
        new SlideVideoGuide(v).showInner();
    }

    private SlideVideoGuide(View v) {
        super(v);
    }

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull Guide guide) {
        View contentView = inflater.inflate(R.layout.v_beginner_school_slide_video, null);
        contentView.findViewById(R.id.guide_root_view).setOnClickListener(v -> guide.dismiss());
        // Uses the inherited notShouldGuide rather than calling BeginnerSettings directly, with
        // the same key that isShouldShowGuide checks.
        notShouldGuide(EVENT_ID);
        return contentView;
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
