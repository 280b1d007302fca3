/*
 * Highlights an arbitrary rectangle rather than an existing view by inserting an empty placeholder
 * view of that size into the activity's content area and spotlighting it with a circle. Tapping
 * dismisses the guide and performs a click on the placeholder. The skip button and tip image are
 * offset from the placeholder's top and bottom edges; the event id is "HL_18".
 */
package com.evneren.gugu.common.widget.beginner;

import android.app.Activity;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.listener.OnHighlightClickListener;
import com.evneren.gugu.common.widget.guide.page.GuidePage;
import com.evneren.gugu.common.widget.guide.page.HighlightItem;
import com.evneren.gugu.common.widget.guide.shape.CircleShape;

public class CreateSelectedCharacterGuidePage extends GuidePage {

    /**
     * The placeholder is sized rect.width() by rect.height() and moved into place by the wrapper's
     * left and top padding inside the content view. Any exception, such as a null rect or
     * activity, gives null with nothing logged.
     */
    public static GuidePage with(Activity activity, Rect rect) {
        GuidePage result = null;
        try {
            ViewGroup parent = new RelativeLayout(activity);
            View view = new View(activity);
            parent.addView(view, new ViewGroup.MarginLayoutParams(rect.width(), rect.height()));
            parent.setPadding(rect.left, rect.top, 0, 0);
            ViewGroup container = (ViewGroup) activity.findViewById(android.R.id.content);
            container.addView(parent);

            result = new CreateSelectedCharacterGuidePage(view);
        } catch (Exception ignored) {
        }
        return result;
    }

    private HighlightItem highlightButton;

    private CreateSelectedCharacterGuidePage(View button) {
        highlightButton = new HighlightItem(button, new CircleShape());
        highlightButton.setOnClickListener(new OnHighlightClickListener() {
            @Override
            public void onClick(Guide guide, View view) {
                guide.dismiss();
                view.performClick();
            }
        });
        appendHighlight(highlightButton);
    }

    @Override
    protected @NonNull View onCreateView(@NonNull LayoutInflater inflater, @NonNull Guide guide) {
        View view = inflater.inflate(R.layout.v_beginner_create_selected_character, null);

        View btnSkip = view.findViewById(R.id.btn_skip);
        ViewGroup.MarginLayoutParams pSkip = (ViewGroup.MarginLayoutParams) btnSkip.getLayoutParams();
        // Adds the highlight's top minus 45dp to the layout's top margin, e.g. 600 - 90 = 510px
        // more at density 2, so the skip button follows the circle's top.
        pSkip.topMargin += highlightButton.getLocation().top - ScreenUtil.dpToPx(45);

        View ivTips = view.findViewById(R.id.iv_tips);
        ViewGroup.MarginLayoutParams pTips = (ViewGroup.MarginLayoutParams) ivTips.getLayoutParams();
        // The tip's top margin grows by the highlight's bottom, putting it below the circle, e.g.
        // 700px more for a bottom edge at 700px.
        pTips.topMargin += highlightButton.getLocation().bottom;

        return view;
    }

    @Override
    protected @Nullable String getEventId() {
        return "HL_18";
    }
}
