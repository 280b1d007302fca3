/*
 * Points a circular highlight, once, at the course cover in the first row of a college list. show
 * walks from the RecyclerView's first view holder down to the cover view, and onCreate builds the
 * circle around it. onCreateView then places the tip image below the circle and clears both stop
 * flags. The guide is due only while the per-user key and the user setting from SettingsManagement
 * are both still true.
 */
package com.evneren.gugu.common.widget.beginner;

import android.graphics.Path;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.page.GuidePage;
import com.evneren.gugu.common.widget.guide.page.HighlightItem;
import com.evneren.gugu.common.widget.guide.page.Highlighter;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.module.school.home.view.ModuleItemLinearView;
import com.evneren.gugu.module.school.home.view.ModuleItemTreeView;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.LogUtils;

public class ChumanCollegeStudyGuide extends GuidePage {

    private static final String EVENT_ID = "HL_COLLEGE_3";

    private Highlighter highlightItem;

    public static void show(@NonNull RecyclerView recyclerView) {
        if (!isShouldGuide()) return;
        try {
            // Only the holder at adapter position 0 is used; if it is not currently laid out this
            // returns null and nothing is shown.
            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(0);
            if (viewHolder != null) {
                View view = viewHolder.itemView.findViewById(R.id.level_tree);
                // For the tree view its first child is taken; only a ModuleItemLinearView is then
                // searched for the cover.
                if (view instanceof ModuleItemTreeView) {
                    view = ((ModuleItemTreeView) view).getChildAt(0);
                }
                View view2 = null;
                if (view instanceof ModuleItemLinearView) {
                    view2 = view.findViewById(R.id.course_cover);
                }
                if (view2 == null) {
                    LogUtils.w("find view is NULL.");
                    return;
                }
                new ChumanCollegeStudyGuide(view2).showInner();
            }
        }catch (Exception e) {
            // Any exception while finding views or showing is logged and swallowed, so a failure
            // only skips the guide.
            LogUtils.w(e);
        }
    }

    private ChumanCollegeStudyGuide(@NonNull View view) {
        super(view);
    }

    @Override
    protected void onCreate(@NonNull View targetView) {
        setOnBackgroundClickListener((backgroundOwner, page) -> {
            backgroundOwner.dismiss();
        });
        highlightItem = HighlightItem.with(targetView)
                .shape((path, rect) -> {
                    // Grows the target bounds by 25 dp on every side, moves them 15 dp down, and
                    // draws a circle whose diameter is the shorter side. For example, at 3 px per
                    // dp a 200x120 px cover becomes 350x270 px, giving a 135 px radius.
                    rect.left -= DisplayUtils.dp2px(25F);
                    rect.top -= DisplayUtils.dp2px(25F);
                    rect.right += DisplayUtils.dp2px(25F);
                    rect.bottom += DisplayUtils.dp2px(25F);
                    rect.offset(0, DisplayUtils.dp2px(15F));
                    path.addCircle(rect.centerX(), rect.centerY(), Math.min(rect.width(), rect.height()) / 2, Path.Direction.CW);
                })
                .setOnClickListener((guide, targetView1) -> {
                    guide.dismiss();
                    // Dismisses first, then forwards the tap to the cover so it still receives its
                    // click.
                    targetView1.performClick();
                })
                .show(this);
    }

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull Guide guide) {
        View view = inflater.inflate(R.layout.v_beginner_chuman_college_study, null);
        ViewGroup.MarginLayoutParams guideImgLp = (ViewGroup.MarginLayoutParams) view.findViewById(R.id.iv_guide_img).getLayoutParams();
        // Pushes the image down by the highlight's bottom edge so it sits below the circle; this
        // reads the highlight assigned in onCreate.
        guideImgLp.topMargin += highlightItem.getLocation().bottom;
        // Clears both the guide key and the user setting here, so isShouldGuide returns false from
        // then on for this user.
        notShouldGuide();
        SettingsManagement.user().setShouldChumanCollegeGuide(false);
        return view;
    }

    @Override
    public boolean isShouldShowGuide() {
        return isShouldGuide();
    }

    public static boolean isShouldGuide() {
        return BeginnerSettings.isShouldGuide(EVENT_ID) && SettingsManagement.user().isShouldChumanCollegeGuide();
    }

    @Nullable
    @Override
    protected String getEventId() {
        return EVENT_ID;
    }
}
