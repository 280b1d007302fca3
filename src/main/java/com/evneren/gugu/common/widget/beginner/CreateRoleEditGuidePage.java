/*
 * Guide page that circles a button on the role-editing screen. Tapping the circle dismisses the
 * guide and performs the button's own click. isShouldGuide decides whether to show the page: the
 * user must be registered and fresh, must have created a role, and HL_9 must still be pending.
 * Building the view marks HL_9 as done, so the page appears once.
 */
package com.evneren.gugu.common.widget.beginner;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.listener.OnHighlightClickListener;
import com.evneren.gugu.common.widget.guide.page.GuidePage;
import com.evneren.gugu.common.widget.guide.page.HighlightItem;
import com.evneren.gugu.common.widget.guide.shape.CircleShape;

public class CreateRoleEditGuidePage extends GuidePage {
    private HighlightItem highlight;

    public CreateRoleEditGuidePage(View button) {

        this.highlight = new HighlightItem(button, new CircleShape());
        this.highlight.setOnClickListener(new OnHighlightClickListener() {
            @Override
            public void onClick(Guide guide, View highlight) {
                // 关闭提示后，把点击传给高亮的组件
                guide.dismiss();
                // Dismissing first lets the button's action run without the overlay still on top.
                highlight.performClick();
            }
        }); // 设置可点击高亮组件
        appendHighlight(this.highlight);
    }

    public static boolean isShouldGuide() {
        // All four checks must pass; evaluation stops at the first false.
        return BeginnerSettings.isRegistered()
                && BeginnerSettings.isFreshUser()
                && Settings.hasCreatedRole()
                && BeginnerSettings.isShouldGuideNotDistinguishUser("HL_9");
    }

    @Override
    @NonNull
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull Guide guide) {
        View tipsView = inflater.inflate(R.layout.v_beginner_create_role_edit, null, false);
        View ivTips = tipsView.findViewById(R.id.iv_tips);
        ViewGroup.MarginLayoutParams paramsTips = (ViewGroup.MarginLayoutParams) ivTips.getLayoutParams();
        // The arrow's bottom edge lines up with the top of the circled button, measured from the
        // screen bottom.
        paramsTips.bottomMargin += ScreenUtil.getHeightPixels() - highlight.getLocation().top;
        // Marked done when the view is built, not on a click, so closing the guide any other way
        // still counts as shown.
        BeginnerSettings.notShouldGuide(getEventId());
        return tipsView;
    }

    @Override
    @Nullable
    protected String getEventId() {
        return "HL_9";
    }
}
