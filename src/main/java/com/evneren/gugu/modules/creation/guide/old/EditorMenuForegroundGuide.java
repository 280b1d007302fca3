/*
 * Page of the menu chain under event "HL_OLD_005". It circles the tv_menu_tableau child of the
 * main menu and then hands off to EditorMenuFenjingGuide. The MainMenuView is kept in a field for
 * two reasons: the highlight lookup uses it, and it is passed on to the next page. Acknowledging
 * opens that page and clears "HL_OLD_006" once it shows, while skipping clears "HL_OLD_006" so the
 * final page never appears.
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

public class EditorMenuForegroundGuide extends GuidePage {
    /**
     * Typed as MainMenuView so it can be passed to EditorMenuFenjingGuide. The super constructor
     * receives only a View.
     */
    private final MainMenuView menuView;
    private Highlighter highlightItem;

    EditorMenuForegroundGuide(@NonNull MainMenuView menuView) {
        super(menuView);
        this.menuView = menuView;
    }

    @Override
    protected void onCreate(@NonNull View menuView) {
        // The child is looked up through the stored field, not the onCreate parameter that shadows
        // it.
        highlightItem = HighlightItem
                .with(this.menuView.findViewById(R.id.tv_menu_tableau))
                .shape((path, rect) -> {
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
        View view = inflater.inflate(R.layout.v_beginner_old_menu_foreground, null);

        View imageView = view.findViewById(R.id.imageView);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
        // The image is pushed left of the highlight by its full width plus 5dp. A 60 px wide
        // highlight at density 1 gives a right margin of 65 px.
        layoutParams.rightMargin = highlightItem.getLocation().width() + ScreenUtil.dpToPx(5);
        layoutParams.bottomMargin = highlightItem.getLocation().height() - ScreenUtil.dpToPx(5);
        imageView.setLayoutParams(layoutParams);

        return view;
    }

    @Override
    protected void onClickKnow(View view, Guide guide) {
        super.onClickKnow(view, guide);
        toNext(guide);
    }

    /**
     * The next page is built and shown only while "HL_OLD_006" is still set. The flag is cleared
     * here only if showInner returns true.
     */
    private void toNext(Guide guide) {
        if (BeginnerSettings.isShouldGuide("HL_OLD_006") && new EditorMenuFenjingGuide(menuView).showInner()) {
            BeginnerSettings.notShouldGuide("HL_OLD_006");
        }
    }

    @Override
    protected void onClickSkip(View view, Guide guide) {
        super.onClickSkip(view, guide);
        BeginnerSettings.notShouldGuide("HL_OLD_006");
    }

    @Override
    public boolean isShouldShowGuide() {
        return BeginnerSettings.isShouldGuide(getEventId());
    }

    @Nullable
    @Override
    protected String getEventId() {
        return "HL_OLD_005";
    }
}
