/*
 * Last page of the menu chain, under event "HL_OLD_006". It circles the tv_menu_block child of the
 * main menu and anchors an image above and to the left of it. onCreate builds the highlight that
 * onCreateView measures, so onCreate must run first. Acknowledging clears "HL_OLD_006" here, and
 * the foreground page that opened it clears the same flag again after showInner succeeds.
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
import com.evneren.gugu.modules.creation.menu.classify.MainMenuView;
import com.evneren.lib.core.app.DisplayUtils;

public class EditorMenuFenjingGuide extends GuidePage {
    private Highlighter highlightItem;

    EditorMenuFenjingGuide(@NonNull MainMenuView menuView) {
        super(menuView);
    }

    @Override
    protected void onCreate(@NonNull View menuView) {
        // The child is found inside the view handed to onCreate, not inside a stored field.
        highlightItem = HighlightItem
                .with(menuView.findViewById(R.id.tv_menu_block))
                .shape((path, rect) -> {
                    // The bounds are widened by 10dp on each side and raised 15dp before the
                    // circle is drawn. A 40x30 px child at density 1 becomes 60x45 px, which gives
                    // a 22.5 px radius.
                    rect.left -= DisplayUtils.dp2px(10);
                    rect.right += DisplayUtils.dp2px(10);
                    rect.top -= DisplayUtils.dp2px(15);
                    path.addCircle(rect.centerX(), rect.centerY(), Math.min(rect.width(), rect.height()) / 2, Path.Direction.CW);
                })
                .show(this);
    }

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull Guide guide) {
        View view = inflater.inflate(R.layout.v_beginner_old_menu_fenjing, null);
        View imageView = view.findViewById(R.id.imageView);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
        layoutParams.rightMargin = ScreenUtil.dpToPx(50);
        // The bottom margin is the highlight height minus 5dp, so the image overlaps the top of
        // the circled area slightly.
        layoutParams.bottomMargin = highlightItem.getLocation().height() - ScreenUtil.dpToPx(5);
        imageView.setLayoutParams(layoutParams);
        return view;
    }

    @Override
    protected void onClickKnow(View view, Guide guide) {
        super.onClickKnow(view, guide);
        BeginnerSettings.notShouldGuide("HL_OLD_006");
    }

    @Override
    public boolean isShouldShowGuide() {
        return BeginnerSettings.isShouldGuide(getEventId());
    }

    @Nullable
    @Override
    protected String getEventId() {
        return "HL_OLD_006";
    }
}
