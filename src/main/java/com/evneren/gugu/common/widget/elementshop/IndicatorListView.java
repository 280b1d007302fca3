/*
 * Hosts two ListViews inflated from a layout: an index column and a main content list, linked by
 * the string tags of their BaseData items. Clicking an index row selects it and jumps the main
 * list to the first main item with the same tag. When the main list comes to rest after a scroll,
 * the tag of its first visible item picks the matching index row and scrolls the index list to it.
 * The two-way link relies on both setIndexListView and setMainListView having been called.
 * Selection is shown by flipping setIsSelect on index items and refreshing the index adapter.
 */
package com.evneren.gugu.common.widget.elementshop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evneren.gugu.R;
import com.evneren.gugu.modules.cloud.domain.IndexData;

import java.util.List;

/**
 * Title:左右listView
 */

public class IndicatorListView<T extends BaseData> extends LinearLayout implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    private Context mContext;
    private ListView indexListView;
    private ListView mainListView;
    private View mView;

    private List<T> indexList;      // index list data
    private List<T> mainList;       // main list data
    private BaseAdapter indexAdapter, mainAdapter;

    /**
     * Position in indexList of the item currently flagged selected; selectIndexList clears this
     * item before flagging a new one, so it must stay a valid position in the current list.
     */
    private int selectPosition = 0;
    /**
     * Last scroll state reported by the main list; onScroll reads it.
     */
    private int scrollState = SCROLL_STATE_IDLE;
    /**
     * Tag of the first visible main item, updated only when a main-list scroll settles to idle.
     */
    private String currentTag;
    /**
     * Cached from onScroll because onScrollStateChanged does not receive the first visible
     * position.
     */
    private int firstVisibleItem;

    public IndicatorListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }

    public IndicatorListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndicatorListView(Context context) {
        this(context, null);
    }

    private void init() {
        // The layout must contain ListViews with ids list_index and list_main; passing this as
        // root attaches them to this view.
        mView = inflate(mContext, R.layout.indexlist_layout, this);
        indexListView = (ListView) mView.findViewById(R.id.list_index);
        mainListView = (ListView) mView.findViewById(R.id.list_main);
    }

    private OnMainListScrollListener onMainListScrollListener;


    public void setOnMainListScrollListener(OnMainListScrollListener onMainListScrollListener) {
        this.onMainListScrollListener = onMainListScrollListener;
    }

    /**
     * 设置索引数据
     * @param indexData
     * @param indexAdapter
     */
    public void setIndexListView(List<T> indexData, final BaseAdapter indexAdapter) {
        this.indexList = indexData;
        this.indexAdapter = indexAdapter;
        indexListView.setAdapter(this.indexAdapter);
        indexListView.setOnItemClickListener(this);
        // Reset before selecting so the clearing step in selectIndexList touches position 0 of the
        // new list rather than a stale position from the old one.
        this.selectPosition = 0;
        this.selectIndexList(0);
    }

    /**
     * 设置内容数据
     * @param mainData
     * @param mainAdapter
     */
    public void setMainListView(List<T> mainData, final BaseAdapter mainAdapter) {
        this.mainList = mainData;
        this.mainAdapter = mainAdapter;
        mainListView.setAdapter(this.mainAdapter);
        // The main list's scroll callbacks drive the index selection.
        mainListView.setOnScrollListener(this);
    }

    /**
     * 获取内容当前页
     * @return
     */
    public String getCurrentTag() {
        return currentTag;
    }

    /**
     * 获取右侧Listview
     * @return
     */
    public ListView getMainListView() {
        return mainListView;
    }

    /**
     * 根据索引Tag定位
     * @param tag
     */
    public void setIndexTag(String tag) {
        if (indexList == null || indexList.size() == 0) {
            return;
        }
        // An unknown tag falls back to position 0, so the first index entry is selected.
        int indexPosition = this.getIndexPositionByTag(tag);
        selectIndexList(indexPosition);
        // Looks up the main position through the chosen index item's tag, so an unknown tag still
        // lands on the first index entry's section.
        int mainPosition = this.getMainPositionByTag(this.indexList.get(indexPosition).getTag());
        if (mainPosition < 0) {
            mainPosition = 0;
        }
        mainListView.setSelection(mainPosition);
    }

    /**
     * 设置左侧List宽度
     * @param width
     */
    public void setIndexListWidth(int width) {
        // The cast assumes the index list's parent uses LinearLayout params; width is in pixels.
        LayoutParams indexParams = (LayoutParams)indexListView.getLayoutParams();
        indexParams.width = width;
        indexListView.setLayoutParams(indexParams);
    }

    /**
     * 选择某一个item时进行索引变换
     * @param position
     */
    private void selectIndexList(int position) {
        // With no data, or a position past the end, the current selection is left unchanged.
        if(indexList == null || indexList.size() == 0 || position >= indexList.size()) {
            return;
        }

        if(indexAdapter == null) {
            return;
        }

        // Clear the old flag before setting the new one, then notify so the adapter redraws rows
        // from the flags.
        indexList.get(selectPosition).setIsSelect(false);
        this.selectPosition = position;
        indexList.get(selectPosition).setIsSelect(true);
        indexAdapter.notifyDataSetChanged();
    }

    /**
     * 通过预留TAG获取正确对应的主内容索引
     * @param tag
     * @return
     */
    private int getMainPositionByTag(String tag) {
        if(mainList == null || mainList.size() == 0) {
            return 0;
        }
        // Linear scan that returns the first matching main item, or 0 (the top) when nothing
        // matches.
        for(int i = 0; i < mainList.size() ; i++) {
            if(tag.equals(mainList.get(i).getTag())) {
                return i;
            }
        }
        return 0;
    }

    /**
     * 通过tag获取正确的对应的索引栏索引
     * @param tag
     * @return
     */
    private int getIndexPositionByTag(String tag) {
        if(indexList == null || indexList.size() == 0) {
            return 0;
        }

        // Returns the first index item whose tag equals the given tag, or 0 when none does.
        for(int i = 0; i < indexList.size(); i++) {
            if(indexList.get(i).getTag().equals(tag)) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(indexList == null || indexList.size() == 0) {
            return;
        }
        if(mainListView == null) {
            return;
        }

        // For example, tapping index row 2 tagged "B" selects row 2 and moves the main list to the
        // first main item tagged "B", say item 7.
        selectIndexList(position);

        int mainListPosition = getMainPositionByTag(indexList.get(position).getTag());
        if(mainListPosition < 0) {
            mainListPosition = 0;
        }

        mainListView.setSelection(mainListPosition);

    }

    public interface OnMainListScrollListener {
        void onScroll();
    }

    /**
     * 根据定位信息定位父项
     * @param locatePosition
     */
    public void setLocatePosition(int locatePosition) {
        // A value of -1 means there is no location. Only IndexData entries are followed, by
        // re-locating through their tag.
        if (indexList == null || mainList == null || locatePosition == -1) {
            return;
        }

        if (indexList.get(locatePosition) instanceof IndexData) {
            setIndexTag(indexList.get(locatePosition).getTag());
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        if (mainList == null || indexListView == null) {
            return;
        }
        // Example: the scroll stops with main item 7 (tag "B") first, and index row 2 has tag "B".
        // Row 2 becomes selected and the index list puts row 1 at the top, leaving one row above
        // it; row 0 stays at 0.
        if (scrollState == SCROLL_STATE_IDLE) {
            currentTag = mainList.get(firstVisibleItem).getTag();
            int indexPosition = getIndexPositionByTag(currentTag);
            if (indexPosition != -1) {
                selectIndexList(indexPosition);
                if (indexPosition - 1 < 0) {
                    indexPosition = 0;
                } else {
                    indexPosition -= 1;
                }

                indexListView.setSelection(indexPosition);
            }
            // Fired after each settle to idle, once the main list and index view exist.
            if (onMainListScrollListener != null) {
                onMainListScrollListener.onScroll();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only stores the position here; the index sync happens when the scroll settles.
        this.firstVisibleItem = firstVisibleItem;
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL || mainList == null || indexListView != null) {
            return;
        }

    }
}
