/*
 * Cuts out three views at once for event HL_111: the text field as a rounded rectangle, and the
 * font and colour controls as circles. onCreate builds the three highlights from the stored views,
 * and onCreateView then places one tip image per highlight from their locations. A tap inside any
 * highlight closes the hint and forwards the click to that view. The text field is also the author
 * view handed to the base class.
 */
package com.evneren.gugu.modules.creation.guide.fresh;

import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.beginner.BeginnerSettings;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.page.GuidePage;
import com.evneren.gugu.common.widget.guide.page.HighlightItem;
import com.evneren.gugu.common.widget.guide.page.Highlighter;
import com.evneren.lib.core.app.DisplayUtils;

/**
 * 文字编辑对话框
 */
public class EditorDialogGuide extends GuidePage {

    private View editTextView;
    private View fontView;
    private View colorView;
    /**
     * Each highlighter is set by onCreate and read by onCreateView, which depends on it being
     * non-null.
     */
    private Highlighter highlightEditText;
    private Highlighter highlightFont;
    private Highlighter highlightColor;

    public EditorDialogGuide(View editTextView, View fontView, View colorView) {
        super(editTextView);
        this.editTextView = editTextView;
        this.fontView = fontView;
        this.colorView = colorView;
    }

    @Override
    protected void onCreate(@NonNull View targetView) {
        // targetView is unused; each highlight is built from its own stored view. The text field
        // is narrowed 6dp on the left and right and drawn with 2dp corners.
        highlightEditText = HighlightItem.with(editTextView).shape((path, location) -> {
            location.left += DisplayUtils.dp2px(6f);
            location.right -= DisplayUtils.dp2px(6f);
            path.addRoundRect(new RectF(location),
                    DisplayUtils.dp2px(2f),
                    DisplayUtils.dp2px(2f),
                    Path.Direction.CW);
        }).setOnClickListener((guide, guideView) -> {
            // Each listener dismisses the hint, then passes the tap to the view it covers.
            guide.dismiss();
            guideView.performClick();
        }).show(this);

        highlightFont = HighlightItem.with(fontView).shape((path, location) -> {
            // The font and colour highlights grow 5dp on each side and draw a circle of half the
            // shorter side. With dp2px(5) of 15, a 60 by 40 pixel control becomes 90 by 70, so its
            // radius is 35.
            location.top -= DisplayUtils.dp2px(5);
            location.bottom += DisplayUtils.dp2px(5);
            location.left -= DisplayUtils.dp2px(5);
            location.right += DisplayUtils.dp2px(5);
            path.addCircle(location.centerX(), location.centerY(),
                    Math.min(location.width(), location.height()) / 2,
                    Path.Direction.CW);
        }).setOnClickListener((guide, guideView) -> {
            guide.dismiss();
            guideView.performClick();
        }).show(this);

        highlightColor = HighlightItem.with(colorView).shape((path, location) -> {
            location.top -= DisplayUtils.dp2px(5);
            location.bottom += DisplayUtils.dp2px(5);
            location.left -= DisplayUtils.dp2px(5);
            location.right += DisplayUtils.dp2px(5);
            path.addCircle(location.centerX(), location.centerY(),
                    Math.min(location.width(), location.height()) / 2,
                    Path.Direction.CW);
        }).setOnClickListener((guide, guideView) -> {
            guide.dismiss();
            guideView.performClick();
        }).show(this);
    }

    @Override
    @NonNull
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull Guide guide) {
        // The text tip sits 140dp above the top of the text field's highlight.
        View view = inflater.inflate(R.layout.guide_editor_dialog, null);
        ((ViewGroup.MarginLayoutParams)view.findViewById(R.id.iv_tips)
                .getLayoutParams()).topMargin =
                highlightEditText.getLocation().top - DisplayUtils.dp2px(140f);

        ViewGroup.MarginLayoutParams fontParams = (ViewGroup.MarginLayoutParams)view.findViewById(R.id.iv_font).getLayoutParams();
        // The font tip starts 2dp below the font circle, with its left edge 2dp right of the
        // circle's centre.
        fontParams.topMargin = highlightFont.getLocation().bottom + DisplayUtils.dp2px(2);
        fontParams.leftMargin = highlightFont.getLocation().centerX() + DisplayUtils.dp2px(2);

        ViewGroup.MarginLayoutParams colorParams = (ViewGroup.MarginLayoutParams)view.findViewById(R.id.iv_color).getLayoutParams();
        // The colour tip overlaps the colour circle: its top is 11dp above the circle's bottom and
        // its left edge 11dp right of its centre.
        colorParams.topMargin = highlightColor.getLocation().bottom - DisplayUtils.dp2px(11);
        colorParams.leftMargin = highlightColor.getLocation().centerX() + DisplayUtils.dp2px(11);
        return view;
    }

    @Override
    public boolean isShouldShowGuide() {
        return BeginnerSettings.isShouldGuide(getEventId());
    }

    @Nullable
    @Override
    protected String getEventId() {
        return "HL_111";
    }
}
