/*
 * Last page of the flash guide chain, reached only through the static show method. show checks the
 * "HL_FLASH_2" flag, waits 100ms on the anchor's message queue, builds the page and clears the
 * flag only when showInner reports success. isShouldShowGuide checks the same flag.
 */
package com.evneren.gugu.modules.creation.guide.flash;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.beginner.BeginnerSettings;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.page.GuidePage;

public class EditorFlashTrackGuide extends GuidePage {

    /**
     * Private so that every instance goes through show, which checks the flag and schedules the
     * page.
     */
    private EditorFlashTrackGuide(View host) {
        super(host);
    }

    public static void show(View anchor){
        // Checking here avoids posting a delayed task when the step is already done.
        if (BeginnerSettings.isShouldGuide("HL_FLASH_2")){
            anchor.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The flag is cleared only when showInner returns true, so a failed attempt
                    // leaves the step to be shown again later.
                    if (new EditorFlashTrackGuide(anchor).showInner()){
                        BeginnerSettings.notShouldGuide("HL_FLASH_2");
                    }
                }
            }, 100);
        }
    }

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull Guide guide) {
        return inflater.inflate(R.layout.guide_editor_flash_track, null);
    }

    @Override
    public boolean isShouldShowGuide() {
        return BeginnerSettings.isShouldGuide(getEventId());
    }

    @Nullable
    @Override
    protected String getEventId() {
        return "HL_FLASH_2";
    }
}
