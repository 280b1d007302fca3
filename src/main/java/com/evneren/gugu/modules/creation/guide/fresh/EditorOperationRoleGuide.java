package com.evneren.gugu.modules.creation.guide.fresh;

import android.app.Activity;
import android.graphics.Path;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.beginner.BeginnerSettings;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.page.GuidePage;
import com.evneren.gugu.common.widget.guide.page.HighlightItem;
import com.evneren.gugu.common.widget.guide.page.Highlighter;
import com.evneren.gugu.modules.creation.menu.children.main.CharacterChildrenMenuView;
import com.evneren.lib.core.app.DisplayUtils;

/**
 * HL_103
 */
public class EditorOperationRoleGuide extends GuidePage {

    private Highlighter highlightItem;
    private static final Object ANCHOR_TAG = new Object();

    private EditorOperationRoleGuide(View decorView) {
        super(decorView);
    }

    @Override
    protected void onCreate(@NonNull View targetView) {
        // A circle whose diameter is the smaller side of the target. Tapping it dismisses the
        // guide first, then forwards the click to the target.
        highlightItem = HighlightItem.with(targetView)
                .shape((path, location) -> path.addCircle(location.centerX(), location.centerY(), Math.min(location.width(), location.height()) / 2, Path.Direction.CW))
                .setOnClickListener((guide, targetView1) -> {
                    guide.dismiss();
                    targetView1.performClick();
                }).show(this);
    }

    /**
     * Builds an invisible 200dp square anchor for the highlight and adds it to the activity's
     * content view. It is centred horizontally and sits 79dp above the vertical centre. If 200dp
     * is 600px on a 1080px-wide screen, left = 540 - 300 = 240 and right = 840. Returns null on
     * any exception, such as a context that is not an Activity.
     */
    public static GuidePage create(CharacterChildrenMenuView decorView) {
        try {
            Activity activity = (Activity) decorView.getContext();
            int size = DisplayUtils.dp2px(200f);
            Rect rect = new Rect();
            rect.left = DisplayUtils.getWidthPixels() / 2 -  size / 2;
            rect.right = rect.left + size;
            rect.top = DisplayUtils.getHeightPixels() / 2 -  size / 2 - DisplayUtils.dp2px(79f);
            rect.bottom = rect.top + size;
            FrameLayout frameLayout = new FrameLayout(activity);
            frameLayout.setTag(ANCHOR_TAG);
            View view = new View(activity);
            frameLayout.addView(view, new ViewGroup.MarginLayoutParams(rect.width(), rect.height()));
            // Padding equal to the rect's left and top places the child view exactly at the rect
            // inside the full-screen frame.
            frameLayout.setPadding(rect.left, rect.top, 0, 0);
            ViewGroup contentView = activity.findViewById(android.R.id.content);
            for (int i = contentView.getChildCount() - 1; i >= 0; i--) {
                if (contentView.getChildAt(i).getTag() == ANCHOR_TAG) {
                    contentView.removeViewAt(i);
                }
            }
            contentView.addView(frameLayout);
            return new EditorOperationRoleGuide(view);
        } catch (Exception e) {
            return null;
        }
    }

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull Guide guide) {
        View view = inflater.inflate(R.layout.guide_editor_operation_role, null);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.findViewById(R.id.btn_skip).getLayoutParams();
        // highlightItem is only assigned in onCreate; if this ran first, getLocation would throw a
        // NullPointerException.
        params.topMargin = highlightItem.getLocation().top - DisplayUtils.dp2px(50F);
        ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) view.findViewById(R.id.iv_tips).getLayoutParams();
        mp.topMargin = highlightItem.getLocation().bottom + DisplayUtils.dp2px(12F);
        return view;
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        // Removes the anchor frame that create added to the activity content.
        View view = getAuthorView();
        View frameLayout = view != null ? (View) view.getParent() : null;
        if (frameLayout != null && frameLayout.getParent() instanceof ViewGroup) {
            ((ViewGroup) frameLayout.getParent()).removeView(frameLayout);
        }
    }

    @Override
    protected void onClickSkip(View view, Guide guide) {
        super.onClickSkip(view, guide);
        // Skipping here also retires the later steps HL_105 to HL_107.
        BeginnerSettings.notShouldGuide("HL_105");
        BeginnerSettings.notShouldGuide("HL_106");
        BeginnerSettings.notShouldGuide("HL_107");
    }

    @Override
    public boolean isShouldShowGuide() {
        return BeginnerSettings.isShouldGuide(getEventId());
    }

    @Nullable
    @Override
    protected String getEventId() {
        return "HL_103";
    }
}
