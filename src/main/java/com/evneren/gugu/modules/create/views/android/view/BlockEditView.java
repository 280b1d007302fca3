/*
 * Overlay panel that shows the pages in a draggable SuperGridView grid, with an edit bar offering
 * edit, copy, delete and cancel on the selected page. The grid's last cell is an add cell:
 * clicking it asks for a new page, long-pressing it starts no edit mode, and drags onto or off it
 * are handled apart from moves between pages. Copy and delete change the adapter first and then
 * report to PageEditorListener, which setPageEditorListener also casts to the BlockListController
 * used by the back button. initBlockData must run before interaction, since it creates or refills
 * the adapter and wires the grid listeners on a posted runnable; visibility changes are posted as
 * well.
 */
package com.evneren.gugu.modules.create.views.android.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.supergrid.SuperGridView;
import com.evneren.gugu.modules.create.adapter.BlockViewAdapter;
import com.evneren.gugu.modules.create.controllers.BlockListController;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.models.PageModel;
import com.evneren.gugu.modules.create.utils.CreateUmengUtil;
import com.evneren.gugu.modules.create.views.android.view.listener.PageEditorListener;

import java.util.List;

public class BlockEditView extends LinearLayout implements View.OnClickListener, SuperGridView.OnDragListener, SuperGridView.OnDropListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private SuperGridView.OnDragListener mDragListener;
    private BlockViewAdapter mPageViewAdapter;
    private LinearLayout mEditorBar;
    /**
     * True while a drag edit session is running; onDragStarted toggles it and onActionDrop clears
     * it.
     */
    private Boolean mWobbleMode = false;
    /**
     * Set when the latest move put a page onto the add cell, so that the drop undoes that move.
     */
    private Boolean mRevert = false;
    /**
     * Position a page left when moved onto the add cell, or -1 when none is pending.
     */
    private int mRevertFrom = -1;

    private PageEditorListener mPageEditorListener;
    private BlockListController mBlockListController;

    //mBlockListController get
    public BlockListController getListController() {
        return mBlockListController;
    }

    //mBlockListController set
    public void setListController(BlockListController mBlockListController) {
        this.mBlockListController = mBlockListController;
    }

    private LinearLayout mEditorTip;
    private SuperGridView mPageListView;

    public PageEditorListener getPageEditorListener() {
        return mPageEditorListener;
    }

    public void setPageEditorListener(PageEditorListener mPageEditorListener) {
        this.mPageEditorListener = mPageEditorListener;
        // The listener must also be a BlockListController, otherwise this cast throws
        // ClassCastException.
        this.mBlockListController = (BlockListController) mPageEditorListener;
    }

    public BlockEditView(Context context) {
        super(context);
        initView();
    }

    public BlockEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BlockEditView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BlockEditView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * Returns true for every touch that reaches the panel itself, so it does not fall through to
     * views beneath the overlay.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * Ends edit mode on drop; if the last move landed on the add cell, the grid's last transition
     * is rolled back, which relies on undo support enabled in initBlockData.
     */
    @Override
    public void onActionDrop() {
        CreateUtils.trace(this, "onActionDrop()");
        mWobbleMode = false;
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
     * A first drag start enters wobble mode and a second one while in it leaves it; a drag from
     * the add cell always leaves it, for example position 4 when the grid has 5 cells.
     */
    @Override
    public void onDragStarted(int position) {
        CreateUtils.trace(this, "onDragStarted() " + position);
        mRevert = false;
        if (!mWobbleMode) {
            mWobbleMode = true;
        } else {
            mWobbleMode = false;
            mPageListView.stopEditMode();
        }
        if (position == (mPageListView.getCount() - 1)) {
            mWobbleMode = false;
            mPageListView.stopEditMode();
        }
    }

    @Override
    public void onDragPositionsChanged(int oldPosition, int newPosition) {
        CreateUtils.trace(this, "onDragPositionsChanged() from " + oldPosition + " to " + newPosition + ".");
        // Example with 5 cells (4 pages plus the add cell at 4): a move from 1 to 3 reports
        // onExChange(1, 3); a move from 3 to 4 sets mRevert and mRevertFrom = 3; a later move from
        // 4 to 2 reports onExChange(3, 2) and clears mRevertFrom.
        if (mWobbleMode) {
            // Cleared on every move, so only a move that ends on the add cell leaves it set for
            // the drop.
            mRevert = false;
            // Only moves between real pages reach the listener. A page moved onto the add cell is
            // flagged for undo, and a move back from it reaches the listener from where it left.
            if (newPosition < mPageListView.getCount() - 1 && oldPosition < mPageListView.getCount() - 1) {
                CreateUtils.trace(this, "onDragPositionsChanged() revert false ");
                mPageEditorListener.onExChange(oldPosition, newPosition);
            } else if (newPosition >= mPageListView.getCount() - 1 && oldPosition < mPageListView.getCount() - 1) {
                CreateUtils.trace(this, "onDragPositionsChanged() revert true ");
                mRevert = true;
                mRevertFrom = oldPosition;
            } else if (oldPosition >= mPageListView.getCount() - 1 && newPosition < mPageListView.getCount() - 1 && mRevertFrom != -1) {
                CreateUtils.trace(this, "onDragPositionsChanged() back from add cell ");
                mPageEditorListener.onExChange(mRevertFrom, newPosition);
                mRevertFrom = -1;
            }
        }
    }

    /**
     * Long-press on a real page starts edit mode there; returning true consumes the long click so
     * no item click follows, even on the add cell.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long itemId) {
        if (position != mPageListView.getCount() - 1) {
            mPageListView.startEditMode(position);
        }
        return true;
    }

    /**
     * Any click ends edit mode and shows the bar; the add cell asks for a new page, and any other
     * cell becomes the single selection and is highlighted through its on-screen view holder.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
        mPageListView.stopEditMode();
        showEditBar();
        if (position == mPageListView.getCount() - 1) {
            CreateUmengUtil.clickNewBlock();
            mPageEditorListener.onAddPage();
        } else {
            if (mPageViewAdapter.getCurrentSelected() != -1) {
                // Notify is false, so the old cell is unselected directly instead of rebinding the
                // whole grid.
                clearCurrentSelected(false);
            }
            mPageViewAdapter.setSelected(position);
            View pageView = mPageListView.getViewForId(itemId);
            BlockViewAdapter.BlockViewHolder vh = (BlockViewAdapter.BlockViewHolder) pageView.getTag();
            if (vh != null) {
                CreateUtils.trace(this, "onItemClick() " + position + ", " + itemId);
                vh.select();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.page_edit: {
                CreateUmengUtil.clickBarEdit();
                setVisibility(View.GONE);
                CreateUtils.trace(this, "onClick() page edit selected index " + mPageViewAdapter.getCurrentSelected());
                // Hides the panel and opens the selected page, or page 0 when nothing is selected.
                this.mPageEditorListener.onJumpToPage(mPageViewAdapter.getCurrentSelected() != -1 ? mPageViewAdapter.getCurrentSelected() : 0);
                break;
            }
            case R.id.page_copy: {
                CreateUmengUtil.clickBarCopy();
                copyCurrentSelected();
                break;
            }
            case R.id.page_delete: {
                CreateUmengUtil.clickBarDelete();
                deleteCurrentSelected();
                closeEditBar();
                break;
            }
            case R.id.page_cancel: {
                CreateUmengUtil.clickBarCancel();
                clearCurrentSelected(false);
                mEditorBar.setVisibility(View.INVISIBLE);
                break;
            }
            // Last case in the switch, so no break is needed.
            case R.id.overview_back: {
                this.mBlockListController.close();
            }
        }
    }

    /**
     * Unselects the holder of the selected item only if its view is currently on screen, then
     * clears the adapter's selection; notify true also rebinds every cell.
     */
    private void clearCurrentSelected(Boolean notify) {
        BlockViewAdapter.BlockViewHolder vh = null;
        long currentItemId = mPageViewAdapter.getCurrentItemId();
        View currentSelectedView = mPageListView.getViewForId(currentItemId);
        if (null != currentSelectedView) {
            vh = (BlockViewAdapter.BlockViewHolder) currentSelectedView.getTag();
        }
        if (null != vh) {
            vh.unselect();
        }
        mPageViewAdapter.clearCurrentSelected();
        if (notify) {
            mPageViewAdapter.notifyDataSetChanged();
        }
    }

    private void deleteCurrentSelected() {
        int mIndex = mPageViewAdapter.getCurrentSelected();

        CreateUtils.trace(this, "deleteCurrentSelected() " + mIndex);

        CreateUtils.trace(this, "deleteCurrentSelected() mPageViewAdapter.getCount() = " + mPageViewAdapter.getCount());

        if (mIndex != -1) {
            // The adapter count includes the add cell, so a count of 2 means only one page is
            // left; deletion is refused and gugu_only_page is passed to CreateUtils.trace instead.
            if (mPageViewAdapter.getCount() == 2) {
                CreateUtils.trace(this, "", getContext(), R.string.gugu_only_page);
            } else {
                // The adapter item is removed before the listener is told, and the listener
                // receives the index it had before removal.
                Object item = mPageViewAdapter.getItem(mIndex);
                mPageViewAdapter.remove(item);
                mPageEditorListener.onDeletePage(mIndex);
            }
        }
    }

    private void copyCurrentSelected() {
        int mIndex = mPageViewAdapter.getCurrentSelected();
        CreateUtils.trace(this, "copyCurrentSelected() " + mIndex);
        if (mIndex != -1) {
            // The copy shares the source's picture and local path and is inserted right after it;
            // for a selection of 2 the copy lands at 3 while the listener receives 2.
            PageModel sourcePageModel = (PageModel) mPageViewAdapter.getItem(mIndex);
            PageModel targetPageModel = new PageModel();

            targetPageModel.setPicture(sourcePageModel.getPicture());
            targetPageModel.setLocalPath(sourcePageModel.getLocalPath());
            mPageViewAdapter.add(mIndex + 1, targetPageModel);
            mPageEditorListener.onCopyPage(mIndex);
        }
    }

    public void initBlockData(final List<PageModel> pageList) {
        CreateUtils.trace(this, "initBlockData() " + pageList.size());
        closeEditBar();
        // Runs on the view's message queue, so the adapter exists only after this runnable has
        // run; the first call creates it with BlockViewAdapter.COLUMN_COUNT and later calls refill
        // it with the new list.
        this.post(new Runnable() {
            @Override
            public void run() {
                if (mPageViewAdapter != null) {
                    mPageViewAdapter.set(pageList);
                } else {
                    mPageViewAdapter = new BlockViewAdapter(getContext(), pageList, BlockViewAdapter.COLUMN_COUNT);
                    mPageListView.setAdapter(mPageViewAdapter);
                }

                mPageListView.setOnDragListener(BlockEditView.this);
                mPageListView.setOnDropListener(BlockEditView.this);
                mPageListView.setOnItemLongClickListener(BlockEditView.this);
                mPageListView.setOnItemClickListener(BlockEditView.this);
                // Needed for undoLastModificationTransition in onActionDrop to have a transition
                // to roll back.
                mPageListView.setUndoSupportEnabled(true);
            }
        });

    }

    /**
     * Shared by every constructor: paints the dark backdrop, inflates the editor layout into this
     * panel and routes all five buttons to onClick.
     */
    private void initView() {
        setBackgroundResource(R.color.transparent_black_93);
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.view_page_editor, this);
        mEditorBar = (LinearLayout) findViewById(R.id.page_editor_bar);
        mPageListView = (SuperGridView) findViewById(R.id.page_list_view);
        findViewById(R.id.page_edit).setOnClickListener(this);
        findViewById(R.id.page_copy).setOnClickListener(this);
        findViewById(R.id.page_delete).setOnClickListener(this);
        findViewById(R.id.page_cancel).setOnClickListener(this);
        findViewById(R.id.overview_back).setOnClickListener(this);
    }

    /**
     * Posted, so it runs after any pending work on this view's queue, such as the closeEditBar
     * posted by initBlockData.
     */
    public void showEditBar() {
        this.post(new Runnable() {
            @Override
            public void run() {
                mEditorBar.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * INVISIBLE keeps the bar's layout space, so the grid does not shift when the bar hides.
     */
    public void closeEditBar() {
        this.post(new Runnable() {
            @Override
            public void run() {
                mEditorBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Posted like the other visibility calls; INVISIBLE keeps the panel's layout space, unlike the
     * GONE set by the edit button.
     */
    public void hide() {
        this.post(new Runnable() {
            @Override
            public void run() {
                BlockEditView.this.setVisibility(View.INVISIBLE);
            }
        });
    }

    public void show() {
        this.post(new Runnable() {
            @Override
            public void run() {
                BlockEditView.this.setVisibility(View.VISIBLE);
            }
        });
    }

}
