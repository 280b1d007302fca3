/*
 * Builds a guide page that circles one view and shows a tips image, raising the image's bottom
 * margin by the highlighted view's height. Tapping the circle dismisses the guide and then
 * forwards the click to the real view. Placement needs only the highlight's bounds, so it is done
 * directly while the view is created, with no pre-draw step.
 */
package com.evneren.gugu.common.widget.beginner;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.listener.OnHighlightClickListener;
import com.evneren.gugu.common.widget.guide.page.GuidePage;
import com.evneren.gugu.common.widget.guide.page.HighlightItem;
import com.evneren.gugu.common.widget.guide.shape.CircleShape;

public class CreatorGuidePage extends GuidePage {
    private HighlightItem highlightPencil;

    public CreatorGuidePage(@NonNull View pencilView) {
        highlightPencil = new HighlightItem(pencilView, new CircleShape());
        highlightPencil.setOnClickListener(new OnHighlightClickListener() {
            @Override
            public void onClick(@NonNull Guide guide, @NonNull View highlight) {
                guide.dismiss();
                highlight.performClick();
            }
        });
        appendHighlight(highlightPencil);
    }

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull Guide guide) {
        View tipsView = inflater.inflate(R.layout.v_beginner_creator, null);
        View ivTips = tipsView.findViewById(R.id.iv_tips);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) ivTips.getLayoutParams();
        // The params object is changed in place without setLayoutParams; the tips view has only
        // just been inflated, so the new margin applies at its first layout. Example: a highlight
        // 120px tall adds 120 to bottomMargin.
        params.bottomMargin += highlightPencil.getLocation().height();
        return tipsView;
    }

    @Nullable
    @Override
    protected String getEventId() {
        return "HL_57";
    }
}
