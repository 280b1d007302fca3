/*
 * Guide page that inflates a single resize tip and chooses its picture by whether BeginnerSettings
 * reports a fresh user. It says it should show only while the flag stored under its event id still
 * asks for guidance.
 */
package com.evneren.gugu.modules.creation.guide;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.beginner.BeginnerSettings;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.page.GuidePage;

public class EditorCanvasResizeGuide extends GuidePage {

    public EditorCanvasResizeGuide(View host) {
        super(host);
    }

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull Guide guide) {
        View view = inflater.inflate(R.layout.v_beginner_resize_block, null);
        ImageView imageView = view.findViewById(R.id.imageView);
        // The image is chosen each time the view is inflated, so a change in fresh-user status is
        // picked up on the next showing.
        if (BeginnerSettings.isFreshUser()) {
            imageView.setImageResource(R.drawable.guide_fresh_editor_1_1_4);
        } else {
            imageView.setImageResource(R.drawable.beginner_1_5);
        }
        return view;
    }

    @Override
    public boolean isShouldShowGuide() {
        // Reads the flag keyed by getEventId, so changing the id there also changes which stored
        // flag gates this page.
        return BeginnerSettings.isShouldGuide(getEventId());
    }

    @Nullable
    @Override
    protected String getEventId() {
        return "HL_OLD_008";
    }
}
