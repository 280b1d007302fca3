/*
 * Circles up to two views, an optional left one and a required right one, and puts an image next
 * to each, under event "HL_OLD_012". The right view is the page target passed to super. onCreate
 * decides whether the left highlight exists, and onCreateView shows or hides the left image based
 * on that same null check, so the two methods stay in step. This page adds no click handling and
 * opens no next page.
 */
package com.evneren.gugu.modules.creation.guide.old;

import android.graphics.Path;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.widget.beginner.BeginnerSettings;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.page.GuidePage;
import com.evneren.gugu.common.widget.guide.page.HighlightItem;
import com.evneren.gugu.common.widget.guide.page.Highlighter;

public class EditorMenuCharFaceGuide extends GuidePage {
    @Nullable
    private Highlighter highlightLeft;
    private Highlighter highlightRight;
    @Nullable
    private View left;
    @NonNull
    private View right;

    public EditorMenuCharFaceGuide(@Nullable View left, @NonNull View right) {
        super(right);
        this.left = left;
        this.right = right;
    }

    @Override
    protected void onCreate(@NonNull View targetView) {
        // The left view is circled only when it is non-null and VISIBLE. An invisible or GONE view
        // leaves highlightLeft null, which later hides its image.
        if (left != null && left.getVisibility() == View.VISIBLE) {
            highlightLeft = HighlightItem
                    .with(this.left)
                    .shape((path, rect) -> path.addCircle(rect.centerX(), rect.centerY(), Math.min(rect.width(), rect.height()) / 2, Path.Direction.CW))
                    .show(this);
        } else {
            highlightLeft = null;
        }
        // The right view is always circled. The radius is half the smaller side, so a 60x40 px
        // bounds gives a 20 px circle centred in it.
        highlightRight = HighlightItem
                .with(this.right)
                .shape((path, rect) -> path.addCircle(rect.centerX(), rect.centerY(), Math.min(rect.width(), rect.height()) / 2, Path.Direction.CW))
                .show(this);

    }

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull Guide guide) {
        View view = inflater.inflate(R.layout.v_beginner_old_char_face, null);
        View imageViewLeft = view.findViewById(R.id.imageViewLeft);
        if (highlightLeft != null) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) imageViewLeft.getLayoutParams();
            // The left image overlaps the highlight bottom by 4dp and sits 117dp from the right
            // edge.
            layoutParams.topMargin = highlightLeft.getLocation().bottom - ScreenUtil.dpToPx(4);
            layoutParams.rightMargin = ScreenUtil.dpToPx(117);
            imageViewLeft.setLayoutParams(layoutParams);
            imageViewLeft.setVisibility(View.VISIBLE);
        } else {
            imageViewLeft.setVisibility(View.GONE);
        }


        View imageViewRight = view.findViewById(R.id.imageViewRight);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) imageViewRight.getLayoutParams();
        // The image top is lifted above the highlight by 240dp divided by 2.241 and truncated to
        // int. At density 1 that is 107 px.
        layoutParams.topMargin = highlightRight.getLocation().top - (int) (ScreenUtil.dpToPx(240) / 2.241);
        // The right margin is half the highlight width, so with a 60 px wide highlight the image
        // sits 30 px from the right.
        layoutParams.rightMargin = highlightRight.getLocation().width() / 2;
        imageViewRight.setLayoutParams(layoutParams);
        return view;
    }

    @Override
    public boolean isShouldShowGuide() {
        return BeginnerSettings.isShouldGuide(getEventId());
    }

    @Nullable
    @Override
    protected String getEventId() {
        return "HL_OLD_012";
    }
}
