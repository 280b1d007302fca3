/*
 * Make step of the cover editor, with background, character and material tabs, a label button, and
 * previous/next navigation. Tab clicks go through forceShowChildrenMenuView, which shows the child
 * and then logs the tab and sets the root's top title. createChildrenMenuView builds the
 * background and material views from the template id, and the character view from peekHeight
 * alone. showResourcePackage overlays a package node view and hides the current child. Back closes
 * that node first, then collapses an expanded child, then leaves the step. onVisibilityChanged
 * restores the title that matches the current child.
 */
package com.evneren.gugu.module.cover.menu.classify;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Px;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.model.cover.menu.CoverResourcePackage;
import com.evneren.gugu.module.cover.menu.CoverMenuRootView;
import com.evneren.gugu.module.cover.menu.children.BackgroundChildrenMenuView;
import com.evneren.gugu.module.cover.menu.children.CharacterChildrenMenuView;
import com.evneren.gugu.module.cover.menu.children.MaterialChildrenMenuView;
import com.evneren.gugu.module.cover.menu.data.CoverTemplateInfo;
import com.evneren.gugu.module.cover.menu.listeners.OnUseCoverResourceListener;
import com.evneren.gugu.module.cover.menu.node.CoverResourcePackageNodeView;
import com.evneren.gugu.modules.creation.menu.classify.BaseClassifyMenuView;
import com.evneren.gugu.modules.creation.menu.interfaces.IChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.model.ResourceType;

@SuppressLint("ViewConstructor")
public class MakeClassifyMenuView extends BaseClassifyMenuView implements View.OnClickListener {
    @NonNull
    private CoverTemplateInfo coverTemplateInfo;
    private int coverType;
    @Px
    private int peekHeight;

    public MakeClassifyMenuView(@NonNull Context context, @NonNull CoverTemplateInfo coverTemplateInfo, int coverType, @Px int peekHeight) {
        super(context);
        this.coverTemplateInfo = coverTemplateInfo;
        this.coverType = coverType;
        this.peekHeight = peekHeight;
        // The fields above are set first because building the character child reads peekHeight.
        // The override below also runs here, so a cover root already attached gets the character
        // title and event at construction.
        forceShowChildrenMenuView(R.id.tv_menu_make_character);
    }

    @Override
    protected View createContentView() {
        View view = View.inflate(getContext(), R.layout.view_cover_menu_classify_make, null);
        view.findViewById(R.id.tv_menu_make_bg).setOnClickListener(this);
        view.findViewById(R.id.tv_menu_make_character).setOnClickListener(this);
        view.findViewById(R.id.tv_menu_make_label).setOnClickListener(this);
        view.findViewById(R.id.tv_menu_make_material).setOnClickListener(this);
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
                AnalyticsUtil.trackEvent("xqb151");
                if (getMenuRootView() instanceof CoverMenuRootView) {
                    ((CoverMenuRootView) getMenuRootView()).showFilterMenu();
                }
                break;
            // The label button creates a default label on the root instead of opening a child, so
            // it never becomes the current tab.
            case R.id.tv_menu_make_label:
                if (getMenuRootView() instanceof CoverMenuRootView) {
                    AnalyticsUtil.trackEvent("xqb148", "点击底部功能按钮", "文字");
                    ((CoverMenuRootView) getMenuRootView()).createNewDefaultLabel();
                }
                break;
            // The background, character and material tabs fall through to here. Any other id would
            // also be passed on.
            default:
                forceShowChildrenMenuView(v.getId());
                break;
        }
    }

    @Override
    protected void forceShowChildrenMenuView(int menuId) {
        // The base class shows the child first. The switch then only adds the analytics event and
        // the top title for the three tabs, and both need a cover root.
        super.forceShowChildrenMenuView(menuId);
        switch (menuId) {
            case R.id.tv_menu_make_bg:
                if (getMenuRootView() instanceof CoverMenuRootView) {
                    AnalyticsUtil.trackEvent("xqb148", "点击底部功能按钮", "底图");
                    ((CoverMenuRootView) getMenuRootView()).showTopTitle("添加底图");
                }
                break;
            case R.id.tv_menu_make_character:
                if (getMenuRootView() instanceof CoverMenuRootView) {
                    AnalyticsUtil.trackEvent("xqb148", "点击底部功能按钮", "角色");
                    ((CoverMenuRootView) getMenuRootView()).showTopTitle("添加角色");
                }
                break;
            case R.id.tv_menu_make_material:
                if (getMenuRootView() instanceof CoverMenuRootView) {
                    AnalyticsUtil.trackEvent("xqb148", "点击底部功能按钮", "装饰");
                    ((CoverMenuRootView) getMenuRootView()).showTopTitle("添加装饰");
                }
                break;
        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Only on becoming visible with a cover root does the current child's class pick the
        // title. Returning from another step therefore shows the same title the tab set, and a
        // child of another class leaves the title unchanged.
        if (visibility == View.VISIBLE && getMenuRootView() instanceof CoverMenuRootView) {
            if (getCurrentChildrenMenuView() instanceof BackgroundChildrenMenuView) {
                ((CoverMenuRootView) getMenuRootView()).showTopTitle("添加底图");
            }
            if (getCurrentChildrenMenuView() instanceof CharacterChildrenMenuView) {
                ((CoverMenuRootView) getMenuRootView()).showTopTitle("添加角色");
            }
            if (getCurrentChildrenMenuView() instanceof MaterialChildrenMenuView) {
                ((CoverMenuRootView) getMenuRootView()).showTopTitle("添加装饰");
            }
        }
    }

    @Override
    protected IChildrenMenuView createChildrenMenuView(int menuId) {
        IChildrenMenuView menuView = null;
        switch (menuId) {
            case R.id.tv_menu_make_bg:
                // Background and material children are loaded for this template's id, while the
                // character child ignores the template.
                menuView = new BackgroundChildrenMenuView(getContext(), coverTemplateInfo.templateId, peekHeight);
                break;
            case R.id.tv_menu_make_character:
                menuView = new CharacterChildrenMenuView(getContext(), peekHeight);
                break;
            case R.id.tv_menu_make_material:
                menuView = new MaterialChildrenMenuView(getContext(), coverTemplateInfo.templateId, peekHeight);
                break;
        }
        return menuView;
    }

    public void showResourcePackage(@NonNull ResourceType resourceType, @NonNull CoverResourcePackage resourcePackage, @NonNull OnUseCoverResourceListener listener) {
        // An open node view is closed before the new one is shown, so a second package replaces
        // the first rather than stacking on it. The current child is then hidden behind the node.
        closeNodeView();
        showNodeView(new CoverResourcePackageNodeView(getContext(), resourceType, resourcePackage, peekHeight).setListener(listener));
        if (currentChildrenMenuView != null) {
            currentChildrenMenuView.setVisible(false);
        }
    }

    private void clickQuit() {
        // This quit event is logged for both the previous button and a back press that falls
        // through.
        AnalyticsUtil.trackEvent("xqb149");
        if (getMenuRootView() instanceof CoverMenuRootView) {
            ((CoverMenuRootView) getMenuRootView()).popBackStack();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back order: close an open node and clear the reference, else collapse an expanded child,
        // else quit the step. Every path returns true.
        if (currentNodeView != null) {
            currentNodeView.close();
            currentNodeView = null;
            return true;
        } else if (currentChildrenMenuView != null && currentChildrenMenuView.isExpanded()) {
            currentChildrenMenuView.setExpanded(false);
            return true;
        }
        clickQuit();
        return true;
    }
}
