/*
 * Builds a beginner guide that circles a given view and places a tip image below it. show
 * constructs the page around that view and passes it to Guide.with(view); the constructor
 * registers one circular highlight whose tap dismisses the guide. isShouldShowGuide requires a
 * per-user flag written by setAvailable (false until set), the superclass check and a user who is
 * not fresh, so setAvailable(true) must run before the guide can appear. onCreateView calls
 * notShouldGuide while building the tip view.
 */
package com.evneren.gugu.common.widget.beginner;

import android.graphics.Path;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.listener.OnHighlightClickListener;
import com.evneren.gugu.common.widget.guide.page.GuidePage;
import com.evneren.gugu.common.widget.guide.page.HighlightItem;
import com.evneren.gugu.common.widget.guide.shape.CircleShape;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.libraries.app.DisplayUtils;

public class CollegeOldHandGuide extends GuidePage {
    /**
     * Prefixing the class name keeps this key apart from keys built from other class names in the
     * same user settings.
     */
    private static final String EXTRA_AVAILABLE = CollegeOldHandGuide.class.getName() + "_extra_available";
    private static final String EVENT_ID = "HL_SCHOOL_1";

    public static void show(View dramalView) {
        new CollegeOldHandGuide(dramalView).show(Guide.with(dramalView));
    }

    private final HighlightItem highlightDrama;

    private CollegeOldHandGuide(View dramalView) {
        highlightDrama = new HighlightItem(dramalView, new CircleShape() {
            @Override
            public void onCreateHighlight(@NonNull Path path) {
                Rect rect = getRect();
                extend(rect, DisplayUtils.dp2px(10f), DisplayUtils.dp2px(10f));
                // Radius is half the shorter side after extend with 10 dp for both arguments,
                // using int division: an extended rect of 121 x 81 px gives a radius of 40 around
                // its center.
                path.addCircle(rect.centerX(), rect.centerY(), Math.min(rect.width(), rect.height()) / 2, Path.Direction.CW);
            }
        });
        highlightDrama.setOnClickListener(new OnHighlightClickListener() {
            @Override
            public void onClick(Guide guide, View highlight) {
                guide.dismiss();
            }
        });
        appendHighlight(highlightDrama);
    }

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull Guide guide) {
        View tipsView = inflater.inflate(R.layout.v_beginner_home_chuman_college_oldhand, null);
        View ivTips = tipsView.findViewById(R.id.iv_tips);
        ViewGroup.MarginLayoutParams paramsTips = (ViewGroup.MarginLayoutParams) ivTips.getLayoutParams();
        // Shifts the tip down by the highlight's bottom coordinate: a 12 px layout margin with a
        // bottom of 300 becomes 312.
        paramsTips.topMargin += highlightDrama.getLocation().bottom;

        notShouldGuide();

        return tipsView;
    }

    @Nullable
    @Override
    protected String getEventId() {
        return EVENT_ID;
    }

    @Override
    public boolean isShouldShowGuide() {
        return isAvailable() && super.isShouldShowGuide() && !BeginnerSettings.isFreshUser();
    }

    public static void setAvailable(boolean available) {
        SettingsManagement.user().put(EXTRA_AVAILABLE, available);
    }

    private static boolean isAvailable() {
        return SettingsManagement.user().getBoolean(EXTRA_AVAILABLE, false);
    }

}
