/*
 * Links two lists through shared BaseData tags: a narrow index list and a main list whose items
 * are grouped by those same tag values. Tapping an index entry marks it selected and jumps the
 * main list to the first item with that tag. While the main list is dragged or flung, the tag of
 * its top visible item selects and reveals the matching index entry. The selected flag is stored
 * on the data items and redrawn through the index adapter, so both setIndexListView and
 * setMainListView must be given data before the two lists stay in step.
 */
package com.evneren.gugu.widget.elementshop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evneren.gugu.R;

import java.util.List;

public class IndexListview<T extends BaseData> extends LinearLayout implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    private ListView indexListView;
    private ListView mainListView;
    private View mView;
    private Context mContext;
    private List<T> indexList;
    private List<T> mainList;
    private BaseAdapter indexAdapter;

    private String currentTag;
    /**
     * Index of the entry currently flagged as selected; it starts at 0 and changes only inside
     * selectIndexList.
     */
    private int selectPosition = 0;

    private BaseAdapter mainAdapter;
    /**
     * Last state reported by onScrollStateChanged; its initial 0 equals SCROLL_STATE_IDLE, so
     * scroll callbacks that arrive before any state change are treated as idle.
     */
    private int scrollState;

    private OnMainListviewScrollListener onMainListviewScrollListener;

    public IndexListview(Context context) {
        this(context, null);
    }

    public IndexListview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexListview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }

    private void init() {
        mView = View.inflate(mContext, R.layout.indexlist_layout, this);
        indexListView = (ListView) mView.findViewById(R.id.list_index);
        mainListView = (ListView) mView.findViewById(R.id.list_main);
    }

    public void setOnMainListviewScrollListener(OnMainListviewScrollListener onMainListviewScrollListener) {
        this.onMainListviewScrollListener = onMainListviewScrollListener;
    }

    public void setIndexListView(List<T> indexList, BaseAdapter indexAdapter) {
        this.indexList = indexList;
        this.indexAdapter = indexAdapter;
        indexListView.setAdapter(this.indexAdapter);
        indexListView.setOnItemClickListener(this);

        // Runs after the adapter is stored because selectIndexList returns early while
        // indexAdapter is null.
        selectIndexList(0);
    }

    public void setMainListView(List<T> mainList, BaseAdapter mainAdapter) {

        this.mainList = mainList;
        this.mainAdapter = mainAdapter;
        mainListView.setAdapter(this.mainAdapter);
        mainListView.setOnScrollListener(this);
    }

    public String getCurrentTag() {
        return currentTag;
    }

    public void setIndexTag(String indexTag) {
        // This local variable shadows the field of the same name, and an unknown tag returns
        // before either list is touched.
        int selectPosition = getIndexPositionByTag(indexTag);
        if (selectPosition < 0) return;
        selectIndexList(selectPosition);
        BaseData baseData = indexList.get(selectPosition);
        int pos = getMainPositionByTag(baseData.getTag());
        // If no main item carries the tag, the main list falls back to its top.
        if (pos < 0) pos = 0;
        mainListView.setSelection(pos);
    }

    /**
     * 设置IndexList的宽度
     *
     * @param width
     */
    public void setIndexListWidth(int width){
        // The cast requires the index list's parent in the inflated layout to be a LinearLayout.
        LinearLayout.LayoutParams params = (LayoutParams) indexListView.getLayoutParams();
        params.width = width;
        indexListView.setLayoutParams(params);
    }
    private void selectIndexList(int position) {
        if (indexList == null || indexList.size() == 0 || position >= indexList.size() || indexAdapter == null)
            return;
        // The old flag is cleared only if its index is still in range, because the list may have
        // been replaced by a shorter one.
        if (selectPosition < indexList.size()) indexList.get(selectPosition).setIsSelect(false);
        selectPosition = position;
        indexList.get(selectPosition).setIsSelect(true);
        indexAdapter.notifyDataSetChanged();
    }

    /**
     * 根据标签获取位置
     *
     * @return
     */
    private int getMainPositionByTag(String indexTag) {
        if (mainList == null || mainList.size() == 0) return -1;
        // The scan returns the first match, so with main tags A, A, B, C, C the tag C gives 3;
        // indexTag must be non-null because equals is called on it.
        for (int i = 0; i < mainList.size(); i++) {
            String mainTag = mainList.get(i).getTag();
            if (indexTag.equals(mainTag)) {
                return i;
            }
        }

        return -1;
    }

    private int getIndexPositionByTag(String mainTag) {
        if (indexList == null || indexList.size() == 0)
            return -1;
        for (int i = 0; i < indexList.size(); i++) {
            String indexTag = indexList.get(i).getTag();
            // Here each index item's own tag is the receiver of equals, so every index entry needs
            // a non-null tag.
            if (indexTag.equals(mainTag)) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (indexList == null || indexList.size() == 0 || mainListView == null) return;
        selectIndexList(position);
        BaseData baseData = indexList.get(position);
        int pos = getMainPositionByTag(baseData.getTag());
        if (pos < 0) pos = 0;
        mainListView.setSelection(pos);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // When the list is idle, the outside listener is notified on every scroll callback; index
        // syncing below runs only during touch scrolling or flinging.
        if (this.scrollState == SCROLL_STATE_IDLE) {
            if (this.onMainListviewScrollListener != null)
                this.onMainListviewScrollListener.onScroll();
        }
        if (this.scrollState != SCROLL_STATE_IDLE) {
            if (mainList == null || indexListView == null) return;

            BaseData baseData = mainList.get(firstVisibleItem);
            currentTag = baseData.getTag();

            int selectPosition = getIndexPositionByTag(currentTag);
            if (selectPosition != -1) {
                selectIndexList(selectPosition);
                // The index list is scrolled to the row above the match, so the match shows second
                // from the top; match 2 scrolls to row 1, and match 0 clamps to 0.
                int pos = selectPosition - 1;
                if (pos < 0) pos = 0;
                indexListView.setSelection(pos);
            }


        }
    }

    public interface OnMainListviewScrollListener {
        void onScroll();
    }
}
