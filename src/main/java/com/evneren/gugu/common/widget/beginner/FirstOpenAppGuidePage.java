/*
 * The first of two chained guide pages. It inflates a static layout, and acknowledging it opens
 * the login guide on the same author view. It is offered while the HL_1 flag is set, with no login
 * or fresh-user condition.
 */
package com.evneren.gugu.common.widget.beginner;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.page.GuidePage;

public class FirstOpenAppGuidePage extends GuidePage {

    public FirstOpenAppGuidePage(View authorView) {
        super(authorView);
    }

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull Guide guide) {
        return inflater.inflate(R.layout.v_beginner_first_open_app, null);
    }

    @Override
    protected void onClickKnow(View view, Guide guide) {
        // The next page is built on the same author view and goes through its own showInner, so
        // the HL_2 flag alone decides whether it appears.
        new LoginGuidePage(getAuthorView()).showInner();
    }

    @Override
    public boolean isShouldShowGuide() {
        return BeginnerSettings.isShouldGuide(getEventId());
    }

    @Nullable
    @Override
    protected String getEventId() {
        return "HL_1";
    }
}
