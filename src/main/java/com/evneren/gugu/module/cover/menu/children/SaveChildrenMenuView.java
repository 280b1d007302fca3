/*
 * Shows a non-expandable panel with a single save button that opens the root view's save dialog.
 * When the dialog reports success, the button switches to its success text and is disabled, and
 * the root view's input pipeline, if present, is told to reset its change tracking. A panel built
 * with saveBtnEnable false starts in that same disabled, saved state.
 */
package com.evneren.gugu.module.cover.menu.children;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Px;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.module.cover.menu.CoverMenuRootView;
import com.evneren.gugu.modules.creation.menu.children.BaseChildrenMenuView;

/**
 * 保存子面板
 */
@SuppressLint("ViewConstructor")
public class SaveChildrenMenuView extends BaseChildrenMenuView implements View.OnClickListener {
    /**
     * Kept as a field so the dialog callback can change its text and enabled state.
     */
    private TextView tvSave;

    public SaveChildrenMenuView(@NonNull Context context, @Px int initHeight, boolean saveBtnEnable) {
        super(context, initHeight);
        View.inflate(context, R.layout.view_cover_menu_children_save, contentLayout);
        // 设置标题栏关闭按钮图标
        ((ImageView) titleLayout.findViewById(R.id.iv_title_close)).setImageResource(R.drawable.ic_menu_shouqi);
        titleLayout.findViewById(R.id.iv_title_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setExpanded(false);
            }
        });
        tvSave = (TextView) findViewById(R.id.tv_save);
        tvSave.setOnClickListener(this);

        // Makes an already saved template show the success text with the button disabled, as after
        // a successful save.
        if (!saveBtnEnable) {
            tvSave.setText(R.string.cover_menu_save_template_success);
            tvSave.setEnabled(false);
        }
    }

    @Override
    protected boolean canExpanded() {
        // Always returns false, so this panel reports that it cannot be expanded.
        return false;
    }

    @Override
    public String getTitle() {
        // The empty string gives this panel no title text.
        return "";
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_save){
            // 显示标题输入框
            showTitleInputDialog();
        }
    }
    /**
     * 显示设置标题输入框
     */
    private void showTitleInputDialog() {
        // Without a CoverMenuRootView root the save dialog cannot be shown, so the click does
        // nothing.
        if (!(getMenuRootView() instanceof CoverMenuRootView)) {
            return;
        }
        final CoverMenuRootView menuRootView = ((CoverMenuRootView) getMenuRootView());
        menuRootView.showSaveDialog(false, new OnResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                // result is auto-unboxed, so it must not be null; false leaves the button enabled
                // so the user can try again.
                if (result) {
                    tvSave.setText(R.string.cover_menu_save_template_success);
                    tvSave.setEnabled(false);
                    // inputPipeline may be null, in which case only the button is updated.
                    if(menuRootView.inputPipeline != null){
                        menuRootView.inputPipeline.resetQueryEditorDataChange();
                    }
                }
            }
        });
    }
}
