/*
 * Character step of the cover editor's bottom menu, holding a single CharacterChildrenMenuView
 * that the constructor builds and makes current. The previous button and the back key pop the
 * root's back stack, and the next button asks the root to show the make menu. Each root action
 * runs only when the root view is a CoverMenuRootView.
 */
package com.evneren.gugu.module.cover.menu.classify;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Px;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.module.cover.menu.CoverMenuRootView;
import com.evneren.gugu.module.cover.menu.children.CharacterChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.classify.BaseClassifyMenuView;
import com.evneren.gugu.modules.creation.menu.interfaces.IChildrenMenuView;

@SuppressLint("ViewConstructor")
public class CharacterClassifyMenuView extends BaseClassifyMenuView implements View.OnClickListener {
    public CharacterClassifyMenuView(@NonNull Context context, @Px int peekHeight) {
        super(context);
        // The child is added to contentLayout, stored under key 0 and set as current here.
        // createChildrenMenuView below returns null, so this constructor is the only place in the
        // class that creates a child.
        CharacterChildrenMenuView menuView = new CharacterChildrenMenuView(getContext(), peekHeight);
        contentLayout.addView(menuView);
        childrenMenuViews.put(0, menuView);
        currentChildrenMenuView = menuView;
        menuView.setVisibility(View.VISIBLE);
    }

    @Override
    protected View createContentView() {
        View view = View.inflate(getContext(), R.layout.view_cover_menu_classify_character, null);
        view.findViewById(R.id.iv_previous).setOnClickListener(this);
        view.findViewById(R.id.iv_next).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_previous:
                clickQuit();
                break;
            case R.id.iv_next:
                if (getMenuRootView() instanceof CoverMenuRootView) {
                    ((CoverMenuRootView) getMenuRootView()).showMakeMenu();
                }
                break;
        }
    }

    private void clickQuit() {
        if (getMenuRootView() instanceof CoverMenuRootView) {
            ((CoverMenuRootView) getMenuRootView()).popBackStack();
        }
    }

    @Override
    public boolean onBackPressed() {
        // An expanded child is collapsed first and the event is consumed, so only a collapsed
        // child lets back leave the step. Both paths return true, so back is consumed even when
        // the root is not a CoverMenuRootView and nothing navigates.
        if (currentChildrenMenuView != null && currentChildrenMenuView.isExpanded()) {
            currentChildrenMenuView.setExpanded(false);
            return true;
        }
        clickQuit();
        return true;
    }

    @Nullable
    @Override
    protected IChildrenMenuView createChildrenMenuView(@IdRes int menuId) {
        // No menu id maps to a child in this class; the single child comes from the constructor.
        return null;
    }
}
