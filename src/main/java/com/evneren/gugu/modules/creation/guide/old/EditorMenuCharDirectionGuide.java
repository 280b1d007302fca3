/*
 * Highlights the target view with a rounded rectangle and puts the hint image just below it, under
 * event "HL_OLD_011". The highlight is built in onCreate and read again in onCreateView, so
 * onCreate must run first or highlightItem is still null. This page has no click overrides, so it
 * starts no next page.
 */
package com.evneren.gugu.modules.creation.guide.old;

import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.beginner.BeginnerSettings;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.page.GuidePage;
import com.evneren.gugu.common.widget.guide.page.HighlightItem;
import com.evneren.gugu.common.widget.guide.page.Highlighter;
import com.evneren.lib.core.app.DisplayUtils;

public class EditorMenuCharDirectionGuide extends GuidePage {
    private Highlighter highlightItem;

    public EditorMenuCharDirectionGuide(View targetView) {
        super(targetView);
    }

    @Override
    protected void onCreate(@NonNull View targetView) {
        // The shape narrows the target bounds by 10dp on each side and widens them by 3dp at the
        // top and 4dp at the bottom. With a 300x48 px target at density 1, the pill is 280x55 px
        // with 40dp corner radii.
        highlightItem = HighlightItem
                .with(targetView)
                .shape((path, rect) -> {
                    rect.left += DisplayUtils.dp2px(10);
                    rect.right -= DisplayUtils.dp2px(10);
                    rect.top -= DisplayUtils.dp2px(3);
                    rect.bottom += DisplayUtils.dp2px(4);
                    path.addRoundRect(new RectF(rect), DisplayUtils.dp2px(40), DisplayUtils.dp2px(40), Path.Direction.CW);
                })
                .show(this);
    }

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull Guide guide) {
        View view = inflater.inflate(R.layout.v_beginner_old_char_direction, null);
        View imageView = view.findViewById(R.id.imageView);
        // The cast assumes the image sits directly in a ConstraintLayout in this layout. Any other
        // parent type throws ClassCastException.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
        // Places the image 14dp below the bottom of the highlighted location.
        layoutParams.topMargin = highlightItem.getLocation().bottom + DisplayUtils.dp2px(14);
        imageView.setLayoutParams(layoutParams);
        return view;
    }

    @Override
    public boolean isShouldShowGuide() {
        return BeginnerSettings.isShouldGuide(getEventId());
    }

    @Nullable
    @Override
    protected String getEventId() {
        return "HL_OLD_011";
    }
}
