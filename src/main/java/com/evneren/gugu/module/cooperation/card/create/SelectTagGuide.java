/*
 * A beginner guide page for the tag step. It inflates the guide layout, and a tap anywhere on it
 * dismisses the guide and reports this page's event id to BeginnerSettings.notShouldGuide.
 */
package com.evneren.gugu.module.cooperation.card.create;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.beginner.BeginnerSettings;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.page.GuidePage;

class SelectTagGuide extends GuidePage{

    SelectTagGuide(View container) {
        super(container);
    }

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull final Guide guide) {
        // The layout is inflated with no parent, so the layout parameters of its root are not
        // applied here.
        View layout = inflater.inflate(R.layout.v_beginner_select_tag, null);
        layout.setOnClickListener(v -> {
            guide.dismiss();
            BeginnerSettings.notShouldGuide(getEventId());
        });
        return layout;
    }

    @Nullable
    @Override
    protected String getEventId() {
        return "HL_233";
    }

    @Override
    public boolean isShouldShowGuide() {
        return false;
    }
}
