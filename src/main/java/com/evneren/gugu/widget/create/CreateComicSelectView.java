/*
 * Hosts the comic editor's bottom panel and switches between three children: the resource widget,
 * the free background picker and a color list. initView wires the resource widget to a
 * CreateComicSelectViewController, which owns the title and the dismiss callback. init(EditorView)
 * must run before any color is picked, because it creates the EditorSendEvent that receives
 * background colors and passes it to the controller. setData loads the controller for a bottom/top
 * tab pair, and setColorView then decides which child is visible.
 */
package com.evneren.gugu.widget.create;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.create.controllers.fresh.CreateComicSelectViewController;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.create.views.EditorView;
import com.evneren.gugu.create.views.android.db.EditorSendEvent;
import com.evneren.gugu.create.views.android.view.util.ColorChooseListView;
import com.evneren.gugu.json2model.cloud.MyPackageCategory;

public class CreateComicSelectView extends FrameLayout implements View.OnClickListener, ColorChooseListView.OnColorCLickListener {
    private ComicCreateWidget mComicCreateWidget;
    private ImageView mImageViewDissmiss;
    private TextView mTextViewTitle;
    private CreateComicSelectViewController mCreateComicSelectViewController;
    private int bottomIndex;
    private int topIndex;
    private ColorChooseListView mColorChooseListView;
    private EditorSendEvent mEditorSendEvent;
    private EditorView mEditorView;
    private CreateComicFreedomBgView createComicFreedomBgView;

    public CreateComicSelectView(Context context) {
        super(context);
        initView();
    }

    public CreateComicSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CreateComicSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public EditorSendEvent getmEditorSendEvent() {
        return mEditorSendEvent;
    }

    public CreateComicFreedomBgView getCreateComicFreedomBgView() {
        return createComicFreedomBgView;
    }

    /**
     * 关闭时清空数据
     */
    public void clearData() {
        // Empties the resource widget's page and dot lists, removes the pager's children and
        // points the pager adapter at the now empty list before notifying it. Any exception along
        // the way is printed and swallowed, so the clear can stop partway.
        try {
            mComicCreateWidget.getArrayList().clear();
            mComicCreateWidget.getArrayDots().clear();
            mComicCreateWidget.getVp().removeAllViews();
            mComicCreateWidget.getViewPagerAdapter().setmListViews(mComicCreateWidget.getArrayList());
            mComicCreateWidget.getViewPagerAdapter().notifyDataSetChanged();
            mComicCreateWidget.emojiTitleListAdapterNotity();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public TextView getmTextViewTitle() {
        return mTextViewTitle;
    }

    public CreateComicSelectViewController getCreateComicSelectViewController() {
        return mCreateComicSelectViewController;
    }

    public EditorSendEvent getEditorSendEvent() {
        return mEditorSendEvent;
    }

    public void init(EditorView view) {
        CreateUtils.trace(this, "init() editor view is set here. " + view);
        // Only the first non-null EditorView is kept; later calls reuse the stored one.
        if (mEditorView == null) {
            this.mEditorView = view;
        }

        // The event helper is built once and afterwards only re-pointed at mEditorView, so the
        // controller keeps receiving the same instance.
        if (mEditorSendEvent == null) {
            mEditorSendEvent = new EditorSendEvent(getContext(), mEditorView);
        } else {
            mEditorSendEvent.setEditorView(mEditorView);
        }

        mCreateComicSelectViewController.setEditorSendEvent(mEditorSendEvent);
    }

    private void initView() {
        CreateUtils.trace(this, " initView()");
        View.inflate(getContext(), R.layout.view_create_comic_select, this);
        mTextViewTitle = (TextView) findViewById(R.id.titletextview);
        mImageViewDissmiss = (ImageView) findViewById(R.id.dissmiss);
        mComicCreateWidget = (ComicCreateWidget) findViewById(R.id.comicCreateWidget);
        mColorChooseListView = (ColorChooseListView) findViewById(R.id.color_Choose_ListView);
        // The controller is created only after the widget and title have been found, because it
        // takes both; it is then set as the widget's input listener.
        mCreateComicSelectViewController = new CreateComicSelectViewController(getContext(), mComicCreateWidget, mTextViewTitle);
        mComicCreateWidget.setOnInputComicClickListener(mCreateComicSelectViewController);
        mColorChooseListView.setOnColorClickLister(this);
        mImageViewDissmiss.setOnClickListener(this);
        createComicFreedomBgView = (CreateComicFreedomBgView) findViewById(R.id.createComicFreedomBgView);
    }

    public void setColorView(int bottomIndex, int topIndex) {
        // Every branch starts with all three children hidden, so indices that match no case leave
        // the panel empty.
        closeAll();
        // Bottom tab 0 picks the child by top button: BTN1 shows resources, BTN2 the background
        // picker and BTN3 the color list. Tabs 1 to 4 always show resources. For example,
        // setColorView(0, CreateTopView.CREATE_TOP_BTN2) ends with only createComicFreedomBgView
        // visible.
        switch (bottomIndex) {
            case 0:
                switch (topIndex) {
                    case CreateTopView.CREATE_TOP_BTN1:
                        showRes();
                        break;
                    case CreateTopView.CREATE_TOP_BTN2:
                        showSelectFile();
                        break;
                    case CreateTopView.CREATE_TOP_BTN3:
                        showColorListView();
                        break;
                }
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                showRes();
                break;
        }
    }

    public void setPackageCategoryData(MyPackageCategory.MyPackageCategoryData data) {
        mCreateComicSelectViewController.setPackageCategoryData(data);
    }

    public void setData(int bottomIndex, int topIndex) {
        CreateUtils.trace(this, "setData()==");
        // Loads the controller's content for this tab pair; it does not change which child is
        // visible, which is setColorView's job.
        mCreateComicSelectViewController.init(bottomIndex, topIndex);
        this.bottomIndex = bottomIndex;
        this.topIndex = topIndex;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dissmiss:
                // The dismiss button does not hide this view itself; it calls the controller's
                // callback, if one is set.
                if (mCreateComicSelectViewController.getCallBack() != null) {
                    mCreateComicSelectViewController.getCallBack().onCreateComicSelectViewShow();
                }
                break;
        }
    }

    @Override
    public void onColorListener(int color) {
        // Relies on init having created mEditorSendEvent.
        mEditorSendEvent.setBgColor(color);

    }

    @Override
    public void onMoveBackgroundColor() {

    }

    /**
     * 显示选择背景气泡颜色
     */
    private void showColorListView() {
        CreateUtils.trace(this, "---show  color  view--");
        // The color list is shown and hidden through its parent view, both here and in closeAll,
        // showSelectFile and showRes.
        mComicCreateWidget.setVisibility(View.GONE);
        createComicFreedomBgView.setVisibility(View.GONE);
        ((View) mColorChooseListView.getParent()).setVisibility(View.VISIBLE);
    }

    private void closeAll() {
        mComicCreateWidget.setVisibility(View.GONE);
        createComicFreedomBgView.setVisibility(View.GONE);
        ((View) mColorChooseListView.getParent()).setVisibility(View.GONE);
    }

    private void showSelectFile() {
        mComicCreateWidget.setVisibility(View.GONE);
        createComicFreedomBgView.setVisibility(View.VISIBLE);
        ((View) mColorChooseListView.getParent()).setVisibility(View.GONE);
    }

    /**
     * Public so that callers can switch back to the resource widget without going through
     * setColorView.
     */
    public void showRes() {
        mComicCreateWidget.setVisibility(View.VISIBLE);
        createComicFreedomBgView.setVisibility(View.GONE);
        ((View) mColorChooseListView.getParent()).setVisibility(View.GONE);
    }
}
