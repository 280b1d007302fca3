/*
 * Defines a guide page that only inflates a fixed layout and reports event id HL_FLASH_3. It
 * appends no highlight, so nothing is spotlighted and no anchor click is forwarded. The class is
 * marked deprecated.
 */
package com.evneren.gugu.modules.creation.guide.flash;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.page.GuidePage;

@Deprecated
public class EditorFlashOthersSerializeGuide extends GuidePage {
    public EditorFlashOthersSerializeGuide() {
    }

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull Guide guide) {
        return inflater.inflate(R.layout.guide_editor_flash_others_serialize, null);
    }

    @Nullable
    @Override
    protected String getEventId() {
        return "HL_FLASH_3";
    }
}
