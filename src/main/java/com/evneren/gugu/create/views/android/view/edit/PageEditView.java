/*
 * Provides the page-list editor of the comic creator: a drag-and-drop grid of pages, an action bar
 * for the selected page, and the entry point to the publish dialog. setPageData builds a
 * PageViewAdapter that acts as the grid's adapter, item-click listener and drag delegate. The
 * grid's four bar buttons act on that adapter and report through the PageEditorListener.
 * Visibility changes are posted to a Handler, so they run in posting order on the thread that
 * built the view. showPublishStep1 lazily creates a PublishDialog, and completeShare forwards
 * share results to it.
 */
package com.evneren.gugu.create.views.android.view.edit;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.create.activity.CreateActivity;
import com.evneren.gugu.create.adapter.PageViewAdapter;
import com.evneren.gugu.create.controllers.ListController;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.create.manager.UserDraftManager;
import com.evneren.gugu.create.models.PageModel;
import com.evneren.gugu.create.views.android.view.edit.listener.PageEditorListener;
import com.evneren.gugu.create.views.android.view.util.CreateUmengUtil;
import com.evneren.gugu.model.comics;
import com.evneren.gugu.widget.editor.DragGridView;

import java.util.List;

public class PageEditView extends FrameLayout implements View.OnClickListener {

    /**
     * Filled by casting the view's context, so this view can only be inflated inside a
     * CreateActivity; any other context throws ClassCastException.
     */
    private CreateActivity    mContext;
    private PageViewAdapter   mPageViewAdapter;
    private DragGridView      mPageListView;
    private LinearLayout      mEditorBar;
    private LinearLayout      mEditorTip;
    /**
     * Bound to the looper of the thread that constructs the view, which is where every posted
     * visibility or adapter change runs.
     */
    private Handler           mHandler = new Handler();
    private PublishDialog     mPublishDialog;
    private boolean                  isPreview;
    private PageEditorListener       mPageEditorListener;
    private ListController           mListController;

    public PageEditView(Context context) {
        super(context);
        initView();
    }

    public PageEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PageEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PageEditView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }


    public ListController getmListController() {
        return mListController;
    }

    /**
     * setmPageEditorListener overwrites this field with the listener itself, so a value set here
     * lasts only until the next listener is set.
     */
    public void setmListController(ListController mListController) {
        this.mListController = mListController;
    }

    private void initView(){
        mContext = (CreateActivity) getContext();
        LayoutInflater.from(getContext()).inflate(R.layout.view_page_editor,this);
        mEditorBar = (LinearLayout) findViewById(R.id.page_editor_bar);
        mPageListView = (DragGridView) findViewById(R.id.page_list_view);
        findViewById(R.id.page_edit).setOnClickListener(this);
        findViewById(R.id.page_copy).setOnClickListener(this);
        findViewById(R.id.page_delete).setOnClickListener(this);
        findViewById(R.id.page_cancel).setOnClickListener(this);
    }

    public PageEditorListener getmPageEditorListener() {
        return mPageEditorListener;
    }

    public void setmPageEditorListener(PageEditorListener mPageEditorListener) {
        this.mPageEditorListener = mPageEditorListener;
        // The listener must also implement ListController, or this cast throws ClassCastException.
        this.mListController = (ListController) mPageEditorListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.page_edit:{
                CreateUmengUtil.clickBarEdit();
                setVisibility(GONE);
                // Uses the adapter's current index, falling back to the first page when it reports
                // -1. For example, -1 opens page 0 and 3 opens page 3. This view is hidden before
                // the jump.
                mPageEditorListener.onJumpToPage(mPageViewAdapter.getCurrentIndex() == -1 ? 0 : mPageViewAdapter.getCurrentIndex());
            }break;
            case R.id.page_copy:{
                CreateUmengUtil.clickBarCopy();
                // All page actions need the adapter, which exists only after the runnable posted
                // by setPageData has run.
                mPageViewAdapter.copyItem();
            }break;
            case R.id.page_delete:{
                CreateUmengUtil.clickBarDelete();
                mPageViewAdapter.deleteItem();
                // The bar is hidden after deleting, through a post, so it disappears after any
                // already queued visibility change.
                closeEditBar();
            }break;
            case R.id.page_cancel:{
                CreateUmengUtil.clickBarCancel();
                mPageViewAdapter.clearSelect(true);
                // Unlike closeEditBar, this hides the bar immediately rather than through the
                // Handler.
                mEditorBar.setVisibility(GONE);
            }break;
        }
    }

    /**
     * 展示第一步发布
     */
    public void showPublishStep1(){
        // The dialog is built once, and the listener is passed only at that point. A listener set
        // later on this view does not reach an existing dialog.
        if (mPublishDialog == null){
            mPublishDialog = new PublishDialog(getContext());
            mPublishDialog.setmPageEditorListener(mPageEditorListener);
        }
        int comic_id = mPageEditorListener.getComicId();
        CreateUtils.trace(this,"showPublishStep1() comic_id " +comic_id);
        // Looks the comic up by id in the draft manager on every call, so the dialog shows the
        // stored draft rather than a cached copy.
        mPublishDialog.show(UserDraftManager.getInstance().getComicById(comic_id));
    }

    /**
     * 设置之前作品存在的
     */
    public void setPageData(final List<PageModel> pageList) {
        // Queued before the adapter rebuild, so the bar is hidden before the new adapter is
        // installed.
        closeEditBar();
        final PageEditView thisView = this;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPageViewAdapter != null){
                    // The previous adapter is destroyed before being replaced, so only one adapter
                    // is ever attached to the grid.
                    mPageViewAdapter.destroy();
                }
                mPageViewAdapter = new PageViewAdapter(getContext(),pageList);
                // The adapter receives this view and the same listener, so selections made in the
                // grid drive this view's bar and page jumps.
                mPageViewAdapter.setmPageEditView(thisView);
                mPageViewAdapter.setmPageEditorListener(mPageEditorListener);
                mPageListView.setOnItemClickListener(mPageViewAdapter);
                mPageListView.setAdapter(mPageViewAdapter);
                mPageListView.setDragGridDelegates(mPageViewAdapter);
            }
        });
    }

    public void showEditBar(){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mEditorBar.setVisibility(VISIBLE);
            }
        });
    }

    public void closeEditBar(){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mEditorBar.setVisibility(GONE);
            }
        });
    }

    public void hide() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // INVISIBLE keeps the view's layout space, whereas the edit button uses GONE,
                // which removes it from layout.
                PageEditView.this.setVisibility(View.INVISIBLE);
            }
        });
    }

    public void show(){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                PageEditView.this.setVisibility(View.VISIBLE);
            }
        });
    }

    public void completeShare(comics comics) {
        // When the preview flag is set, the result goes to onPreview and the flag is cleared.
        // Otherwise it goes to the dialog, and it is dropped when no dialog has been created yet.
        if (isPreview){
            mPageEditorListener.onPreview();
            isPreview = false;
        }else if (mPublishDialog != null){
            mPublishDialog.completeShare(comics);
        }
    }
}
