/*
 * Last step of the cover flow, with a use/save button and a previous button that returns to the
 * filter menu. For empty content the constructor rebinds the use button to a toast and adds no
 * children menu. Otherwise it adds a SaveChildrenMenuView as the single current child under key 0.
 * The use button's label and action both depend on CoverOpenConfig's isFromPencil flag, and the
 * action goes through the root's input pipeline.
 */
package com.evneren.gugu.module.cover.menu.classify;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Px;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.module.cover.CoverOpenConfig;
import com.evneren.gugu.module.cover.menu.CoverMenuRootView;
import com.evneren.gugu.module.cover.menu.children.SaveChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.classify.BaseClassifyMenuView;
import com.evneren.gugu.modules.creation.menu.interfaces.IChildrenMenuView;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.ToastUtils;

@SuppressLint("ViewConstructor")
public class SaveClassifyMenuView extends BaseClassifyMenuView implements View.OnClickListener {
    public SaveClassifyMenuView(@NonNull Context context, @Px int peekHeight, boolean save, boolean isEmptyContent) {
        super(context);
        // This listener replaces the one set in createContentView, so for empty content onClick
        // never handles tv_use and only the toast is shown.
        if (isEmptyContent) {
            findViewById(R.id.tv_use).setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v) {
                    ToastUtils.show(R.string.cover_menu_template_save_not_content);
                }
            });
        } else {
            // The save flag is passed through to the child unchanged; with no child created,
            // createChildrenMenuView returns null.
            SaveChildrenMenuView menuView = new SaveChildrenMenuView(getContext(), peekHeight, save);
            contentLayout.addView(menuView);
            childrenMenuViews.put(0, menuView);
            currentChildrenMenuView = menuView;
            menuView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected View createContentView() {
        View view = View.inflate(getContext(), R.layout.view_cover_menu_classify_save, null);
        view.findViewById(R.id.iv_previous).setOnClickListener(this);
        TextView tvUseTemplate = (TextView) view.findViewById(R.id.tv_use);
        // The label is picked once at inflation. The click reads the same flag again, so label and
        // action match as long as the config does not change while the menu is shown.
        tvUseTemplate.setText(ResourcesUtils.getString(CoverOpenConfig.getInstance().isFromPencil() ? R.string.cover_menu_save_template_img : R.string.cover_menu_use_template));
        tvUseTemplate.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_previous:
                if (getMenuRootView() instanceof CoverMenuRootView) {
                    ((CoverMenuRootView) getMenuRootView()).showFilterMenu();
                }
                break;
            case R.id.tv_use:
                if (getMenuRootView() instanceof CoverMenuRootView) {
                    CoverMenuRootView menuRootView = (CoverMenuRootView) getMenuRootView();
                    // Without an input pipeline the click does nothing, not even logging an
                    // analytics event.
                    if (menuRootView.inputPipeline == null) {
                        return;
                    }
                    // When not from pencil, the editor image file is generated; when from pencil,
                    // the image is saved as a photo with true. Each branch logs its own event
                    // after the pipeline call.
                    if (!CoverOpenConfig.getInstance().isFromPencil()) {
                        menuRootView.inputPipeline.generateEditorImageFile();
                        AnalyticsUtil.trackEvent("xqb157");
                    } else {
                        menuRootView.inputPipeline.saveImageAsPhoto(true);
                        AnalyticsUtil.trackEvent("xqb155");
                    }
                }
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back collapses an expanded child first. Otherwise a cover root returns to the filter
        // menu and consumes the event, and any other root gets false.
        if (currentChildrenMenuView != null && currentChildrenMenuView.isExpanded()) {
            currentChildrenMenuView.setExpanded(false);
            return true;
        }
        if (getMenuRootView() instanceof CoverMenuRootView) {
            ((CoverMenuRootView) getMenuRootView()).showFilterMenu();
            return true;
        }
        return false;
    }

    @Nullable
    @Override
    protected IChildrenMenuView createChildrenMenuView(@IdRes int menuId) {
        return null;
    }
}
