/*
 * Highlights two views with circles and places an illustration below the left one, gated by the
 * "HL_OLD_009" flag. The left view also serves as the page's anchor through the super constructor.
 * onCreateView positions the illustration from the left highlighter's location, so it depends on
 * onCreate having already run.
 */
package com.evneren.gugu.modules.creation.guide.old;

import android.graphics.Path;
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

public class EditorMenuSucaiPackageGuide extends GuidePage {
    @NonNull
    private View leftArrow;
    @NonNull
    private View rightView;
    /**
     * Only the left highlighter is kept, because onCreateView measures against it; the right one's
     * result is not stored.
     */
    private Highlighter highlightLeft;
    public EditorMenuSucaiPackageGuide(@NonNull View left, @NonNull View right) {
        super(left);
        leftArrow = left;
        rightView = right;
    }

    @Override
    protected void onCreate(@NonNull View parent) {
        highlightLeft = HighlightItem.with(leftArrow)
                .shape((path, rect) -> {
                    // The circle is inscribed in the view's own bounds with no padding: half the
                    // shorter side, centred on the rect.
                    float maxRadius = Math.min(rect.width(), rect.height()) / 2;
                    path.addCircle(rect.centerX(), rect.centerY(), maxRadius, Path.Direction.CW);
                }).show(this);

        HighlightItem.with(rightView)
                .shape((path, rect) -> {
                    float maxRadius = Math.min(rect.width(), rect.height()) / 2;
                    path.addCircle(rect.centerX(), rect.centerY(), maxRadius, Path.Direction.CW);
                }).show(this);
    }

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull Guide guide) {
        View view = inflater.inflate(R.layout.v_beginner_old_sucai_package, null);
        ConstraintLayout.LayoutParams ivLp = (ConstraintLayout.LayoutParams) view.findViewById(R.id.imageView).getLayoutParams();
        // Puts the illustration 20dp below the left highlight's bottom edge; a bottom of 400 px at
        // density 3 gives 400 + 60 = 460.
        ivLp.topMargin = highlightLeft.getLocation().bottom + DisplayUtils.dp2px(20);
        view.findViewById(R.id.imageView).setLayoutParams(ivLp);
        return view;
    }

    @Override
    public boolean isShouldShowGuide() {
        return BeginnerSettings.isShouldGuide(getEventId());
    }

    @Nullable
    @Override
    protected String getEventId() {
        return "HL_OLD_009";
    }
}
