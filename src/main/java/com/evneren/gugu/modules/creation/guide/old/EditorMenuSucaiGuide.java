/*
 * Shows a beginner guide step over the main menu that circles the material menu item and places an
 * illustration and a next button next to it. The step then chains to the foreground guide.
 * onCreateView reads the highlighter built in onCreate, so it relies on onCreate having run first;
 * before that, sucaiItem is null. Tapping the know button shows the next step under "HL_OLD_005".
 * Skipping marks both "HL_OLD_005" and "HL_OLD_006" done, and "HL_OLD_004" decides whether this
 * step appears at all.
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

public class EditorMenuSucaiGuide extends GuidePage{
    @NonNull
    private final MainMenuView menuView;
    /**
     * Set in onCreate and read in onCreateView to size the margins from the highlighted item's
     * on-screen height.
     */
    private Highlighter sucaiItem;
    EditorMenuSucaiGuide(@NonNull MainMenuView view) {
        super(view);
        this.menuView = view;
    }

    @Override
    protected void onCreate(@NonNull View parent) {
        sucaiItem = HighlightItem.with(menuView.findViewById(R.id.tv_menu_material))
                .shape((path, rect) -> {
                    // Grows the highlight rect by 10dp on the left and right and 15dp upward,
                    // leaving the bottom edge in place.
                    rect.left -= DisplayUtils.dp2px(10);
                    rect.right += DisplayUtils.dp2px(10);
                    rect.top -= DisplayUtils.dp2px(15);
                    // Half the shorter side keeps the circle inside the enlarged rect; a 90x60 px
                    // rect gives a radius of 30 centred on it.
                    float maxRadius = Math.min(rect.width(), rect.height()) / 2;
                    path.addCircle(rect.centerX(), rect.centerY(), maxRadius, Path.Direction.CW);
                }).show(this);
    }

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull Guide guide) {
        View view = inflater.inflate(R.layout.v_beginner_old_menu_sucai, null);
        ConstraintLayout.LayoutParams ivLp = (ConstraintLayout.LayoutParams) view.findViewById(R.id.imageView).getLayoutParams();
        ivLp.rightMargin = ScreenUtil.dpToPx(80);
        // The margin scales with the highlight, less 5dp; a 120 px height at density 3 gives 120 -
        // 15 = 105.
        ivLp.bottomMargin = sucaiItem.getLocation().height() - ScreenUtil.dpToPx(5);
        view.findViewById(R.id.imageView).setLayoutParams(ivLp);

        ConstraintLayout.LayoutParams btnLp = (ConstraintLayout.LayoutParams) view.findViewById(R.id.btn_next).getLayoutParams();
        btnLp.rightMargin = ScreenUtil.dpToPx(32);
        // Integer arithmetic truncates, so a 121 px height gives 121 * 3 / 2 = 181.
        btnLp.bottomMargin = sucaiItem.getLocation().height() * 3 / 2;
        view.findViewById(R.id.btn_next).setLayoutParams(btnLp);
        return view;
    }

    @Override
    protected void onClickKnow(View view, Guide guide) {
        super.onClickKnow(view, guide);
        toNext(guide);
    }

    private void toNext(Guide showingGuide) {
        if (BeginnerSettings.isShouldGuide("HL_OLD_005")) {
            EditorMenuForegroundGuide guide = new EditorMenuForegroundGuide(menuView);
            // The flag is cleared only when the next guide actually shows, so a failed show leaves
            // it pending for a later attempt.
            if (guide.showInner()) {
                BeginnerSettings.notShouldGuide("HL_OLD_005");
            }
        }
    }

    @Override
    protected void onClickSkip(View view, Guide guide) {
        super.onClickSkip(view, guide);
        // Clearing the next two step flags stops the skipped chain from resuming.
        BeginnerSettings.notShouldGuide("HL_OLD_005");
        BeginnerSettings.notShouldGuide("HL_OLD_006");
    }

    @Override
    public boolean isShouldShowGuide() {
        return BeginnerSettings.isShouldGuide(getEventId());
    }

    @Nullable
    @Override
    protected String getEventId() {
        return "HL_OLD_004";
    }
}
