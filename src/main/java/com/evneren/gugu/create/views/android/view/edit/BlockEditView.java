/*
 * Edits the ordered pages of a comic in a drag-and-drop grid whose last cell is an add-page cell
 * rather than a page. Grid callbacks (click, long click, drag, drop) and the edit bar buttons
 * update the BlockViewAdapter and report each change to a PageEditorListener, which is also cast
 * and kept as the ListController. The adapter holds the selection. mWobbleMode, mRevert and
 * mRevertFrom carry drag state from onDragStarted through onDragPositionsChanged to onActionDrop.
 * initBlockData must run before the grid is used, because it creates the adapter and registers the
 * listeners.
 */
package com.evneren.gugu.create.views.android.view.edit;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.create.adapter.BlockViewAdapter;
import com.evneren.gugu.create.controllers.ListController;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.create.manager.UserDraftManager;
import com.evneren.gugu.create.models.PageModel;
import com.evneren.gugu.create.views.android.view.edit.listener.PageEditorListener;
import com.evneren.gugu.create.views.android.view.util.CreateUmengUtil;
import com.evneren.gugu.model.comics;
import com.evneren.gugu.widget.supergrid.SuperGridView;

import java.util.List;

public class BlockEditView extends FrameLayout implements View.OnClickListener, SuperGridView.OnDragListener, SuperGridView.OnDropListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private LinearLayout mEditorBar;
    private SuperGridView mPageListView;
    private BlockViewAdapter mPageViewAdapter;
    /**
     * Built with no Looper argument, so it posts to the thread that constructed the view.
     * Visibility changes and adapter setup go through it and run in the order they were posted.
     */
    private Handler mHandler = new Handler();
    private SuperGridView.OnDragListener mDragListener;
    /**
     * True between a drag start and the drop; only then are position changes reported as page
     * swaps.
     */
    private Boolean mWobbleMode = false;
    /**
     * Set when a page is dragged onto the add cell, so the drop undoes that move. mRevertFrom
     * keeps the page's index from before it reached the add cell, or -1 when there is none.
     */
    private Boolean mRevert = false;
    private int mRevertFrom = -1;
    private PageEditorListener mPageEditorListener;
    private PublishDialog mPublishDialog;
    private LinearLayout mEditorTip;
    private ListController mListController;
    private boolean isPreview;

    public BlockEditView(Context context) {
        super(context);
        initView();
    }

    public BlockEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BlockEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BlockEditView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }


    public ListController getListController() {
        return mListController;
    }

    public void setListController(ListController mListController) {
        this.mListController = mListController;
    }

    public PageEditorListener getPageEditorListener() {
        return mPageEditorListener;
    }

    /**
     * The listener must also be a ListController, since it is cast and stored as one; setting a
     * new listener replaces the controller too.
     */
    public void setPageEditorListener(PageEditorListener mPageEditorListener) {
        this.mPageEditorListener = mPageEditorListener;
        mListController = (ListController) this.mPageEditorListener;
    }

    /**
     * Ends drag mode on drop. If the page was last left on the add cell, the grid's undo puts it
     * back, which relies on the undo support enabled in initBlockData.
     */
    @Override
    public void onActionDrop() {
        CreateUtils.trace(this, "onActionDrop()");
        mWobbleMode = false; // Drop finished, exit wabbling mode
        mPageListView.stopEditMode();
        if (mRevert) {
            CreateUtils.trace(this, "onActionDrop() undo last.");
            mPageListView.undoLastModificationTransition();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Each drag start clears the revert flag and flips wobble mode, so a second start before a
     * drop turns it off. A drag from the add cell, the last position, never leaves it on.
     */
    @Override
    public void onDragStarted(int position) {
        CreateUtils.trace(this, "onDragStarted() " + position);
        mRevert = false;
        if (!mWobbleMode) {
            mWobbleMode = true; // Activate wabbling mode
        } else {
            mWobbleMode = false;
            mPageListView.stopEditMode();
        }
        if (position == mPageListView.getCount() - 1) {
            mWobbleMode = false;
            mPageListView.stopEditMode();
        }
    }

    /**
     * Turns grid moves into page swaps and keeps the add cell at count - 1 out of them. With 4
     * pages, count is 5. Moving 1 to 3 calls onExChange(1, 3). Moving 2 onto 4 reports nothing but
     * sets mRevert and mRevertFrom = 2. Moving back from 4 to 1 then calls onExChange(2, 1) with
     * the saved index and resets it to -1. Each change first clears mRevert, so only the last move
     * decides whether the drop undoes.
     */
    @Override
    public void onDragPositionsChanged(int oldPosition, int newPosition) {
        CreateUtils.trace(this, "onDragPositionsChanged() from " + oldPosition + " to " + newPosition + ".");
        if (mWobbleMode) {
            mRevert = false;
            if (newPosition < mPageListView.getCount() - 1 && oldPosition < mPageListView.getCount() - 1) {
                CreateUtils.trace(this, "onDragPositionsChanged() revert false ");
                mPageEditorListener.onExChange(oldPosition, newPosition);
            } else if (newPosition >= (mPageListView.getCount() - 1) && oldPosition < mPageListView.getCount() - 1) {
                CreateUtils.trace(this, "onDragPositionsChanged() revert true ");
                mRevert = true;
                mRevertFrom = oldPosition;
            } else if (oldPosition >= (mPageListView.getCount() - 1) && newPosition < mPageListView.getCount() - 1 && mRevertFrom != -1) {
                CreateUtils.trace(this, "onDragPositionsChanged() back from add cell ");
                mPageEditorListener.onExChange(mRevertFrom, newPosition);
                mRevertFrom = -1;
            }

        }
    }

    /**
     * Starts drag mode only on a page cell. Returning true on both paths consumes every long
     * press, so no click follows it.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (position != mPageListView.getCount() - 1){
            mPageListView.startEditMode(position);
            return true;
        }
        return true;
    }

    /**
     * Every click shows the edit bar. The add cell asks the listener for a new page. A page cell
     * takes the selection: the old cell is unhighlighted without a full adapter refresh, and the
     * new one is highlighted through its view holder.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mPageListView.stopEditMode();
        showEditBar();
        if (position == mPageListView.getCount() - 1) {
            CreateUmengUtil.clickNewBlock();
            mPageEditorListener.onAddPage();
        } else {
            if(mPageViewAdapter.getCurrentSelected() != -1) clearCurrentSelected(false);
            mPageViewAdapter.setSelected(position);
            View itemView = mPageListView.getViewForId(id);
            BlockViewAdapter.BlockViewHolder holder = (BlockViewAdapter.BlockViewHolder) itemView.getTag();
            if(holder != null) {
                CreateUtils.trace(this, "onItemClick() " + position + ", " + id);
                holder.select();
            }
        }
    }

    /**
     * page_edit hides this view and jumps to the selected page, or to page 0 when nothing is
     * selected (-1). Delete also closes the bar through the handler, while cancel clears the
     * selection and hides the bar at once.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.page_edit:
                CreateUmengUtil.clickBarEdit();
                setVisibility(GONE);
                CreateUtils.trace(this, "onClick() page edit selected index " + mPageViewAdapter.getCurrentSelected());
                mPageEditorListener.onJumpToPage(mPageViewAdapter.getCurrentSelected() != -1 ? mPageViewAdapter.getCurrentSelected() : 0);
                break;
            case R.id.page_copy:
                CreateUmengUtil.clickBarCopy();
                copyCurrentSelected();
                break;
            case R.id.page_delete:
                CreateUmengUtil.clickBarDelete();
                deleteCurrentSelected();
                closeEditBar();
                break;
            case R.id.page_cancel:
                CreateUmengUtil.clickBarCancel();
                clearCurrentSelected(false);
                mEditorBar.setVisibility(GONE);
                break;
            case R.id.overview_back:
                mListController.close();
                break;
        }
    }

    /**
     * The selected cell's view may not exist, so its holder is unhighlighted only when found. The
     * adapter's selection is cleared in every case, and the data refresh happens only when notify
     * is true.
     */
    private void clearCurrentSelected(Boolean notify){
        long itemId = mPageViewAdapter.getCurrentItemId();
        View view = mPageListView.getViewForId(itemId);
        BlockViewAdapter.BlockViewHolder holder = null;
        if(view != null) holder= (BlockViewAdapter.BlockViewHolder) view.getTag();
        if(holder != null) {
            holder.unselect();
        }
        mPageViewAdapter.clearCurrentSelected();
        if(notify) mPageViewAdapter.notifyDataSetChanged();
    }
    /**
     * A count of 2 means one page plus the add cell, so the last page is kept and a message is
     * shown instead. Otherwise the adapter drops the item before the listener hears the index.
     */
    private void deleteCurrentSelected() {
        int selected = mPageViewAdapter.getCurrentSelected();
        CreateUtils.trace(this, "deleteCurrentSelected() " + selected);
        CreateUtils.trace(this, "deleteCurrentSelected() mPageViewAdapter.getCount() = " + mPageViewAdapter.getCount());
        if (selected != -1) {
            if(mPageViewAdapter.getCount() == 2) {
                CreateUtils.trace(this,"", getContext(), R.string.gugu_only_page);
            } else {
                Object targetModel = mPageViewAdapter.getItem(selected);
                mPageViewAdapter.remove(targetModel);
                mPageEditorListener.onDeletePage(selected);
            }
        }
    }

    /**
     * The copy takes only the picture and local path of the selected page and goes right after it.
     * With page 2 selected, the copy lands at 3 and the listener is told the source index 2.
     */
    private void copyCurrentSelected() {
        int selected = mPageViewAdapter.getCurrentSelected();
        CreateUtils.trace(this, "copyCurrentSelected() " + selected);
        if (selected != -1) {
            PageModel targetModel = (PageModel) mPageViewAdapter.getItem(selected);
            PageModel pageModel = new PageModel();
            pageModel.setPicture(targetModel.getPicture());
            pageModel.setLocalPath(targetModel.getLocalPath());
            mPageViewAdapter.add(selected + 1, pageModel);
            mPageEditorListener.onCopyPage(selected);
        }
    }

    /**
     * Closes the edit bar, then on the handler either replaces the list of the existing adapter
     * or, on the first call, creates the adapter with the column count. The listeners are
     * registered again on every call.
     */
    public void initBlockData(final List<PageModel> pageList) {
        CreateUtils.trace(this, "initBlockData() " + pageList.size());
        closeEditBar();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(mPageViewAdapter != null) {
                    mPageViewAdapter.set(pageList);
                } else {
                    mPageViewAdapter = new BlockViewAdapter(getContext(), pageList, BlockViewAdapter.COLUMN_COUNT);
                    mPageListView.setAdapter(mPageViewAdapter);
                }
                mPageListView.setOnDragListener(BlockEditView.this);
                mPageListView.setOnDropListener(BlockEditView.this);
                mPageListView.setOnItemLongClickListener(BlockEditView.this);
                mPageListView.setOnItemClickListener(BlockEditView.this);
                mPageListView.setUndoSupportEnabled(true);
            }
        });
    }

    /**
     * Inflates the page editor layout into this view and routes the four edit bar buttons and the
     * back button to onClick.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_page_editor, this);
        mEditorBar = (LinearLayout) findViewById(R.id.page_editor_bar);
        mPageListView = (SuperGridView) findViewById(R.id.page_list_view);
        findViewById(R.id.page_edit).setOnClickListener(BlockEditView.this);
        findViewById(R.id.page_copy).setOnClickListener(BlockEditView.this);
        findViewById(R.id.page_delete).setOnClickListener(BlockEditView.this);
        findViewById(R.id.page_cancel).setOnClickListener(BlockEditView.this);
        findViewById(R.id.overview_back).setOnClickListener(BlockEditView.this);
    }

    /**
     * The dialog is created once and receives the listener only then, so a listener set later does
     * not reach it. The comic is looked up in UserDraftManager by the id the listener reports.
     */
    public void showPublishStep1() {
        if (mPublishDialog == null) {
            mPublishDialog = new PublishDialog(getContext());
            mPublishDialog.setmPageEditorListener(mPageEditorListener);
        }
        int comic_id = mPageEditorListener.getComicId();
        CreateUtils.trace(this, "showPublishStep1() comic_id " + comic_id);
        comics comic = UserDraftManager.getInstance().getComicById(comic_id);
        mPublishDialog.show(comic);
    }

    public void showEditBar() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mEditorBar.setVisibility(View.VISIBLE);
            }
        });
    }

    public void closeEditBar() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mEditorBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * INVISIBLE keeps the view's space in the layout, unlike the GONE used when jumping to a page.
     */
    public void hide() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                setVisibility(View.INVISIBLE);
            }
        });
    }

    public void show() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * In preview mode the listener handles it and the flag is cleared. Otherwise the dialog must
     * already have been created by showPublishStep1.
     */
    public void completeShare(comics comics) {
        if (isPreview) {
            mPageEditorListener.onPreview();
            isPreview = false;
        } else {
            mPublishDialog.completeShare(comics);
        }
    }

    /**
     * Consumes every touch that reaches this view, so none passes to views beneath it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
