/*
 * Guide page whose content is the pencil drawing tips layout and whose tracking event id is
 * HL_PENCIL_FRESH_1; the acknowledge tap is handled entirely by the base class.
 */
package com.evneren.gugu.module.global.createguide.guide.fresh;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.page.GuidePage;

public class PencilDrawingGuidePage extends GuidePage {
    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull Guide guide) {
        // Inflated with no parent, so the layout's root layout_ attributes are not applied here;
        // the base class attaches the view.
        View tipsView = inflater.inflate(R.layout.guide_pencil_drawing, null);
        return tipsView;
    }

    @Override
    protected void onClickKnow(View know, Guide guide) {
        super.onClickKnow(know, guide);
    }

    @Nullable
    @Override
    protected String getEventId() {
        return "HL_PENCIL_FRESH_1";
    }
}
