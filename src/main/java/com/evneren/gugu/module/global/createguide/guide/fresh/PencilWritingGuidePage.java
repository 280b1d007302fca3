/*
 * Shows the guide_pencil_writing layout as a full guide page for logged-in fresh users who have
 * not yet been guided for HL_PENCIL_FRESH_2. The tab guide opens it after switching to tab 1.
 * isShouldGuide evaluates the same condition on a page built without a view.
 */
package com.evneren.gugu.module.global.createguide.guide.fresh;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.beginner.BeginnerSettings;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.page.GuidePage;

public class PencilWritingGuidePage extends GuidePage {

    public static void show(View rv) {
        new PencilWritingGuidePage(rv).showInner();
    }

    public static boolean isShouldGuide() {
        return new PencilWritingGuidePage(null).isShouldShowGuide();
    }

    private PencilWritingGuidePage(View rv) {
        super(rv);
    }

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull Guide guide) {
        View v = inflater.inflate(R.layout.guide_pencil_writing, null);
        // The event is marked as soon as the view is created, rather than when the know action is
        // taken.
        notShouldGuide();
        return v;
    }

    @Override
    protected void onClickKnow(View refView, Guide guide) {
        super.onClickKnow(refView, guide);
    }

    @Override
    public boolean isShouldShowGuide() {
        return BeginnerSettings.isLogin() && BeginnerSettings.isFreshUser() && BeginnerSettings.isShouldGuide(getEventId());
    }

    @Nullable
    @Override
    protected String getEventId() {
        return "HL_PENCIL_FRESH_2";
    }
}
