/*
 * Container for the editor's bottom menus: a resource-type bar, a text dialog editor, a category
 * menu and a package list, all inflated from one layout. setPresenter wires the presenter in both
 * directions and gives it to the bar as the bar's click listener, so it must be called before the
 * menus are used. showDialogMenu fills the text editor from a DialogData. Back key presses go
 * first to the presenter and then to the bar.
 */
package com.evneren.gugu.modules.create.views.android.view.menu;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.modules.create.game.data.DialogData;
import com.evneren.gugu.modules.create.views.EditorView;
import com.evneren.gugu.modules.create.views.android.presenter.ICreateMenuPresenter;
import com.evneren.gugu.modules.create.views.android.view.CreateCategoryMenuView;
import com.evneren.gugu.modules.create.views.android.view.CreateComicPackageView;
import com.evneren.gugu.modules.create.views.android.view.ICreateCategoryMenuView;
import com.evneren.gugu.modules.create.views.android.view.ICreateComicPackageView;
import com.evneren.gugu.modules.create.views.android.view.ICreateMenuView;

public class CreateMenuView extends FrameLayout implements ICreateMenuView {

    public static final String TAG = "CreateMenuView";
    private ICreateMenuPresenter presenter;
    private CreateResTypeMenuView mCreateResTypeMenuView;
    private TextSelectView mTextSelectView;
    private CreateCategoryMenuView createCategoryMenuView;
    private CreateComicPackageView createComicPackageView;

    public CreateMenuView(Context context) {
        super(context);
        initView();
    }

    public CreateMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_create_menu, this);
        mCreateResTypeMenuView = (CreateResTypeMenuView) findViewById(R.id.cmv_bar);
        mTextSelectView = (TextSelectView) findViewById(R.id.text_control);
        createCategoryMenuView = (CreateCategoryMenuView) findViewById(R.id.ccsv_create_res_select);
        createComicPackageView = (CreateComicPackageView) findViewById(R.id.ccsv_create_pagckage_res_list);
    }

    @Override
    public void setPresenter(ICreateMenuPresenter presenter) {
        this.presenter = presenter;
        this.presenter.setView(this);
        mCreateResTypeMenuView.setOnClickResTypeMenuListener(presenter);
        createCategoryMenuView.setPresenter(presenter.getCreateCategoryMenuPresenter());
    }

    @Override
    public ICreateMenuPresenter getPresenter() {
        return presenter;
    }

    @Override
    public ICreateCategoryMenuView getCreateCategoryMenuView() {
        return createCategoryMenuView;
    }

    @Override
    public ICreateComicPackageView getCreateComicPackageView() {
        return createComicPackageView;
    }


    @Override
    public void showDialogMenu(DialogData resData, EditorView editorView) {
        // Resets the editor before loading the new data; a text size other than small, medium or
        // large sets no size here.
        if (mTextSelectView != null) {
            mTextSelectView.resetView();
            mTextSelectView.setEditorView(editorView);
            mTextSelectView.setVisibility(View.VISIBLE);
            mTextSelectView.setResData(resData);
            switch (resData.getTextSize()) {
                case "small":
                    mTextSelectView.setCurrentTextSize(10);
                    break;
                case "medium":
                    mTextSelectView.setCurrentTextSize(30);
                    break;
                case "large":
                    mTextSelectView.setCurrentTextSize(50);
                    break;
            }
            // Color matrix channels are read as 0..1 and scaled to 0..255 with truncation; for
            // example, 0.5 gives (int) 127.5 = 127.
            float r = resData.getColormatrixR();
            float g = resData.getColormatrixG();
            float b = resData.getColormatrixB();
            int color = Color.rgb((int)(r*255), (int)(g*255), (int)(b*255));
            mTextSelectView.setCurrentColor(color);
            mTextSelectView.setTextContent(resData.getText());
            // Type 0 for an "adjustable" dialog, 1 for any other type string.
            if (resData.getDialogType().equals("adjustable")) {
                mTextSelectView.setType(0);
            } else {
                mTextSelectView.setType(1);
            }
        }
    }

    @Override
    public void closeDialogMenu() {
        if (mTextSelectView != null) {
            mTextSelectView.setVisibility(GONE);
        }
    }

    @Override
    public void setHasStoryboard(boolean showCreateStoryboard) {
        // Resets the bar and passes the flag on to its adapter.
        if (mCreateResTypeMenuView != null) {
            mCreateResTypeMenuView.init(showCreateStoryboard);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Short-circuit order: the bar's onBackPress runs only when the presenter did not consume
        // the back press. Returning true tells the caller the key was handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((presenter != null && presenter.onBack()) ||
                    (mCreateResTypeMenuView != null && mCreateResTypeMenuView.onBackPress())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isShowingDialogMenu() {
        return mTextSelectView != null && mTextSelectView.getVisibility() == View.VISIBLE;
    }
}
