/*
 * Shows a tip above the given view with no highlight. The constructor keeps the view so that
 * onCreateView() can read its on-screen position and set the tip image's top margin 85 dp above
 * the view's top. show() builds the page and calls showInner() with no flag check of its own and
 * ignores the result. The inherited notShouldGuide() is called while the tip view is being built,
 * so the id is marked at that point rather than after showInner() returns. Any tap on the tip
 * layout dismisses the page.
 */
package com.evneren.gugu.module.movie.guide;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.beginner.BeginnerSettings;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.page.GuidePage;
import com.evneren.lib.core.app.DisplayUtils;

public class MovieModifyTemplateGuide extends GuidePage {
    /**
     * The view the tip points at; its window position drives the tip's top margin.
     */
    private View modifyView;

    public static void show(View view) {
        new MovieModifyTemplateGuide(view).showInner();
    }

    private MovieModifyTemplateGuide(View modifyView) {
        super(modifyView);
        // Unlike the sibling guides, the background is set in the constructor, and no onCreate()
        // override creates a highlight.
        this.setBackgroundColor(Color.TRANSPARENT);
        this.modifyView = modifyView;
    }

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull Guide guide) {
        final View view = inflater.inflate(R.layout.guide_movie_modify_template, null);

        final View ivTips = view.findViewById(R.id.iv_tips);
        final ViewGroup.MarginLayoutParams tipsLayoutParams = (ViewGroup.MarginLayoutParams) ivTips.getLayoutParams();
        int[] location = new int[2];
        // getLocationInWindow() writes x into location[0] and y into location[1]; only y is used.
        modifyView.getLocationInWindow(location);
        // For example, a view top at y = 900 with 85 dp = 255 px at density 3 gives a margin of
        // 645. A view less than 85 dp from the window top yields a negative margin.
        tipsLayoutParams.topMargin = location[1] - DisplayUtils.dp2px(85);

        view.setOnClickListener(view1 -> guide.dismiss());

        // Marking happens as soon as the view is created, independent of showInner()'s return
        // value.
        notShouldGuide();

        return view;
    }

    @Override
    public boolean isShouldShowGuide() {
        return BeginnerSettings.isShouldGuide(getEventId());
    }

    @Nullable
    @Override
    protected String getEventId() {
        return "HL_MOVIE_EDITOR_14";
    }
}
