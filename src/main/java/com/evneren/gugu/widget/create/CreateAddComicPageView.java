/*
 * Shows two buttons, one to add a page and one to open the cloud shop, and turns a tap on either
 * into an EditorEvent. The event is dispatched through the editor view of the EditorOperationView
 * given to setView. Clicks do nothing until setView has been called, because that is where the
 * listeners are attached.
 */
package com.evneren.gugu.widget.create;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.create.events.EditorEvent;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.create.views.android.EditorOperationView;
import com.evneren.gugu.create.views.android.view.util.CreateUmengUtil;

public class CreateAddComicPageView extends FrameLayout implements
        View.OnClickListener {

    private TextView tv_addone;
    private ImageView cluodshop;

    private EditorOperationView mEditorOperationView;

    public CreateAddComicPageView(Context context) {
        super(context);
        initView();
    }

    public CreateAddComicPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CreateAddComicPageView(Context context, AttributeSet attrs,
                                  int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.view_create_add_comic_page, this);
        tv_addone = (TextView) findViewById(R.id.tv_addone);
        cluodshop = (ImageView) findViewById(R.id.cluodshop);

    }

    /**
     * Stores the editor and only then attaches the click listeners, so onClick can run only after
     * this method has stored an editor reference.
     */
    public void setView(EditorOperationView view) {

        this.mEditorOperationView = view;

        tv_addone.setOnClickListener(this);
        cluodshop.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        CreateUtils.trace(this, "onClick=v=");
        // Each case logs a trace, reports the click through its util method, and then sends the
        // event name that the editor acts on: newBlock for the add button and openShop for the
        // shop icon.
        switch (v.getId()) {
            case R.id.tv_addone:
                CreateUtils.trace(this, "onClick==添加一格");
                CreateUmengUtil.clickAddPage();
                mEditorOperationView.get_editorView().dispatchEvent(
                        new EditorEvent("newBlock"));

                break;

            case R.id.cluodshop:
                CreateUtils.trace(this, "onClick==云商店");
                CreateUmengUtil.clickCloudShop();
                mEditorOperationView.get_editorView().dispatchEvent(
                        new EditorEvent("openShop"));

                break;

            default:
                break;
        }

    }
}
