/*
 * Shows the editor's hint for event HL_100, attached to the classify menu view. On acknowledgement
 * it moves on to EditorRoleGuide for HL_101.
 */
package com.evneren.gugu.modules.creation.guide.fresh;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.beginner.BeginnerSettings;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.page.GuidePage;
import com.evneren.gugu.modules.creation.menu.classify.MainMenuView;
import com.evneren.gugu.modules.creation.menu.interfaces.IClassifyMenuView;

/**
 * 1、第一次注册进入编辑器，分类主选项，选择角色
 * 场景：编辑器分类选项
 */
public class EditorBeginGuide extends GuidePage {

    @Nullable
    private final IClassifyMenuView menuView;

    /**
     * The menu is cast to View for the base class, so a non-null menu that is not a View throws
     * ClassCastException here.
     */
    public EditorBeginGuide(@Nullable IClassifyMenuView menuView) {
        super((View)menuView);
        this.menuView = menuView;
    }

    @Override
    @NonNull
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull Guide guide) {
        return inflater.inflate(R.layout.guide_editor_begin, null);
    }

    @Override
    public boolean isShouldShowGuide() {
        return BeginnerSettings.isShouldGuide(getEventId());
    }

    @Override
    protected void onClickKnow(View guideView, Guide guide) {
        super.onClickKnow(guideView, guide);
        // 下一条 101
        if (BeginnerSettings.isShouldGuide("HL_101")) {
            // The follow-up needs a MainMenuView to find the character entry. For any other menu
            // type HL_101 stays pending, as it also does when showInner returns false.
            if (this.menuView instanceof MainMenuView &&
                    new EditorRoleGuide(((MainMenuView) this.menuView).findViewById(R.id.tv_menu_character))
                            .showInner()) BeginnerSettings.notShouldGuide("HL_101");
        }
    }

    @Nullable
    @Override
    protected String getEventId() {
        return "HL_100";
    }

}
