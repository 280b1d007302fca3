/*
 * Guide page that only inflates a fixed layout, with no highlight. It says it should show while
 * the "HL_OLD_014" flag is still set.
 */
package com.evneren.gugu.modules.creation.guide;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.beginner.BeginnerSettings;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.page.GuidePage;

public class EditorVrGuide extends GuidePage {

    public EditorVrGuide(View host) {
        super(host);
    }

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull Guide guide) {
        return inflater.inflate(R.layout.v_beginner_vr_editor, null);
    }

    @Override
    public boolean isShouldShowGuide() {
        // Reads the flag named by getEventId, so the id must stay the same in both places.
        return BeginnerSettings.isShouldGuide(getEventId());
    }

    @Nullable
    @Override
    protected String getEventId() {
        return "HL_OLD_014";
    }
}
