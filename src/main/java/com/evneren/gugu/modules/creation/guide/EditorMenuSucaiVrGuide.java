/*
 * Guide page that cuts out a pill-shaped highlight around the host, 8dp larger on every side. It
 * places a tip image above the highlight and a next button below it, both from the highlighter's
 * reported location. onCreate must run before onCreateView, which reads that location. The page
 * says it should show while the "HL_OLD_013" flag is still set.
 */
package com.evneren.gugu.modules.creation.guide;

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

public class EditorMenuSucaiVrGuide extends GuidePage {

    /**
     * Holds the highlight built in onCreate so onCreateView can measure against it; it is null
     * before onCreate.
     */
    private Highlighter highlightItem;

    public EditorMenuSucaiVrGuide(View host) {
        super(host);
    }

    @Override
    protected void onCreate(@NonNull View rootView) {
        highlightItem = HighlightItem.with(rootView)
                .shape((path, rect) -> {
                    // The rect is grown in place by 8dp on all four sides before the path is
                    // built, so the outline leaves a margin around the anchor.
                    rect.left -= DisplayUtils.dp2px(8);
                    rect.right += DisplayUtils.dp2px(8);
                    rect.top -= DisplayUtils.dp2px(8);
                    rect.bottom += DisplayUtils.dp2px(8);
                    // A 70dp corner radius makes the ends of the outline fully round for any
                    // anchor up to 140dp tall.
                    path.addRoundRect(new RectF(rect), DisplayUtils.dp2px(70), DisplayUtils.dp2px(70), Path.Direction.CW);
                })
                .show(this);
    }

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull Guide guide) {
        View view = inflater.inflate(R.layout.v_beginner_sucai_vr, null);
        View imageView = view.findViewById(R.id.imageView);
        // getLayoutParams returns the view's current params object, so the margin written on the
        // next line is already in layoutParams when it is set back.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
        // place the tip image above the highlighted item
        ((ConstraintLayout.LayoutParams) imageView.getLayoutParams()).topMargin = highlightItem.getLocation().top - DisplayUtils.dp2px(40) - (int) (DisplayUtils.dp2px(280) / 1.195);
        // Example with dp2px(280) = 840 and dp2px(40) = 120: 840 / 1.195 truncates to 702, so a
        // highlight top of 1500 gives a topMargin of 1500 − 120 − 702 = 678.
        imageView.setLayoutParams(layoutParams);

        View nextButton = view.findViewById(R.id.btn_next);
        ConstraintLayout.LayoutParams nextBLayoutParams = (ConstraintLayout.LayoutParams) nextButton.getLayoutParams();
        ((ConstraintLayout.LayoutParams) nextButton.getLayoutParams()).topMargin = highlightItem.getLocation().bottom + DisplayUtils.dp2px(40);
        // The button's topMargin, written just above, is the highlight bottom plus 40dp, so the
        // button sits under the highlight. The bottom gap is fixed and does not depend on the
        // image size.
        nextButton.setLayoutParams(nextBLayoutParams);
        return view;
    }

    @Override
    public boolean isShouldShowGuide() {
        return BeginnerSettings.isShouldGuide(getEventId());
    }

    @Nullable
    @Override
    protected String getEventId() {
        return "HL_OLD_013";
    }
}
