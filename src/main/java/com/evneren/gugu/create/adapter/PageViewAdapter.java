/*
 * Backs a DragGridView of book pages plus one extra trailing slot that works as the add-page
 * button. The adapter edits the PageModel list it was given in place: taps select a page and show
 * PageEditView's edit bar, drags swap entries, and copyItem and deleteItem change the list. Each
 * of these changes is reported to PageEditorListener. mCurrentIndex holds the selected position
 * and is also updated while selected models are bound. The listener and edit view must be set
 * through their setters before taps, copies or deletes, which call them directly.
 */
package com.evneren.gugu.create.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.create.models.PageModel;
import com.evneren.gugu.create.views.android.view.edit.PageEditView;
import com.evneren.gugu.create.views.android.view.edit.listener.PageEditorListener;
import com.evneren.gugu.create.views.android.view.util.CreateUmengUtil;
import com.evneren.gugu.image.ImageLoader;
import com.evneren.gugu.image.ImageViewNetwork;
import com.evneren.gugu.utils.ScreenUtil;
import com.evneren.gugu.utils.string.StringUtil;
import com.evneren.gugu.widget.editor.DragGridView;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class PageViewAdapter extends BaseAdapter implements AdapterView.OnItemClickListener,
        DragGridView.DragGridDelegates {

    private static final String TAG = "PageViewAdapter";
    private static int MAX_INDEX_DIGITS = 2;
    /**
     * Tile width is the screen width minus 44dp, divided by this value.
     */
    public static int ROW_COUNT = 3;

    private int mCurrentIndex = -1;
    private Context mContext;
    /**
     * The caller's list object itself, so every edit here is visible to the owner, and destroy
     * empties it.
     */
    private List<PageModel> mPageList;
    private ImageLoader mImageLoader;
    private PageEditView mPageEditView;
    private PageEditorListener mPageEditorListener;
    private android.widget.FrameLayout.LayoutParams mImageLayoutParams;
    private android.widget.AbsListView.LayoutParams mItemLayoutParams;

    public PageViewAdapter(Context context, List<PageModel> pageList) {
        mContext = context;
        mPageList = pageList;
        mImageLoader = new ImageLoader();
        // 书页View的比例 = 480 / 750
        int width = (ScreenUtil.getWidthPixels() - ScreenUtil.dpToPx(44.0f)) / ROW_COUNT;
        int height = (int) (width * 480.0f / 750.0f);
        mItemLayoutParams = new AbsListView.LayoutParams(width, height);
        mImageLayoutParams = new FrameLayout.LayoutParams(width, height);
    }

    public PageEditorListener getmPageEditorListener() {
        return mPageEditorListener;
    }

    public void setmPageEditorListener(PageEditorListener mPageEditorListener) {
        this.mPageEditorListener = mPageEditorListener;
    }

    public PageEditView getmPageEditView() {
        return mPageEditView;
    }

    public void setmPageEditView(PageEditView mPageEditView) {
        this.mPageEditView = mPageEditView;
    }


    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    @Override
    public int getCount() {
        // One slot more than the pages, for the add tile; with no list the grid still shows that
        // single tile.
        return mPageList != null ? mPageList.size() + 1 : 1;
    }

    @Override
    public Object getItem(int position) {
        // Items are just their positions; page data is read from mPageList in getView.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CreateUtils.trace(this, "getView() position " + position);
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_page_view, null);
            convertView.setLayoutParams(mItemLayoutParams);
            viewHolder.mItemImage = (ImageViewNetwork) convertView.findViewById(R.id.item_image);
            viewHolder.mItemImage.setLayoutParams(mImageLayoutParams);
            viewHolder.mItemSelect = convertView.findViewById(R.id.item_select);
            viewHolder.mIndex = (TextView) convertView.findViewById(R.id.item_index);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Positions past the last page are the add tile.
        if (mPageList != null && position < mPageList.size()) {
            viewHolder.mItemImage.setScaleType(ImageView.ScaleType.FIT_XY);
            String remoteUrl = mPageList.get(position).getPicture();
            String localUrl = mPageList.get(position).getLocalPath();
            if (StringUtil.isEmpty(remoteUrl)) {
                CreateUtils.trace(this, "getView() image is empty.");
            } else if (!StringUtil.isEmpty(localUrl)) {
                File file = new File(localUrl);
                if (!file.exists()) {
                    mImageLoader.loadImage(remoteUrl, localUrl, viewHolder.mItemImage);
                } else {
                    mImageLoader.loadImage(localUrl, viewHolder.mItemImage);
                }
            }
            if (mPageList.get(position).isSelected()) {
                viewHolder.mItemSelect.setVisibility(View.VISIBLE);
                // Binding a selected page records its index.
                mCurrentIndex = position;
            } else {
                viewHolder.mItemSelect.setVisibility(View.GONE);
            }
            // One-based label: position 9 becomes "10", passed to wrapString with "0" and
            // MAX_INDEX_DIGITS.
            viewHolder.mIndex.setText(
                    CreateUtils.wrapString(
                            (position + 1) + "",
                            "0",
                            MAX_INDEX_DIGITS
                    )
            );
            viewHolder.mIndex.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mItemImage.setImageResource(R.drawable.gugu_add_page);
            // CENTER replaces the FIT_XY that a recycled page view may carry.
            viewHolder.mItemImage.setScaleType(ImageView.ScaleType.CENTER);
            viewHolder.mIndex.setVisibility(View.GONE);
            viewHolder.mItemSelect.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CreateUtils.trace(this, "onItemClick() position " + position + ", id " + id);
        // Tapping the trailing slot records the click through CreateUmengUtil and asks the
        // listener to add a page.
        if (position == mPageList.size()) {
            CreateUmengUtil.clickNewBlock();
            mPageEditorListener.onAddPage();
        } else {
            // The previous page is unmarked without a redraw before the tapped one is marked; the
            // grid is not notified here.
            if (mCurrentIndex != -1) {
                clearSelect(false);
            }
            mPageList.get(position).setSelected(true);
            mCurrentIndex = position;
            mPageEditView.showEditBar();
        }
    }

    @Override
    public void onChange(int oldPosition, int newPosition) {
        CreateUtils.trace(this, "onVScrollerChanged() from " + oldPosition);
        CreateUtils.trace(this, "onVScrollerChanged() to " + newPosition);
        // Each drag step swaps the two list entries without telling the listener.
        Collections.swap(mPageList, oldPosition, newPosition);
    }

    @Override
    public void onChangeReleased(int oldPosition, int newPosition) {
        CreateUtils.trace(this, "onChangeReleased() from " + oldPosition);
        CreateUtils.trace(this, "onChangeReleased() to " + newPosition);
        Collections.swap(mPageList, oldPosition, newPosition);
        // Only the release reports the move to the listener.
        mPageEditorListener.onExChange(oldPosition, newPosition);
    }

    @Override
    public Boolean isDragAllowed(int position) {
        // The trailing add slot can't be dragged.
        return (position != (getCount() - 1));
    }

    public class ViewHolder {
        TextView mIndex;
        ImageViewNetwork mItemImage;
        View mItemSelect;
    }

    /**
     * Inserts a new PageModel right after the selected page with the same picture and local path;
     * a selection at 2 puts the copy at 3. The index stays on the original page, and that index is
     * given to the listener.
     */
    public void copyItem() {
        if (mCurrentIndex != -1) {
            PageModel pageModel = new PageModel();
            pageModel.setPicture(mPageList.get(mCurrentIndex).getPicture());
            pageModel.setLocalPath(mPageList.get(mCurrentIndex).getLocalPath());
            mPageList.add(mCurrentIndex + 1, pageModel);
            mPageEditorListener.onCopyPage(mCurrentIndex);
            notifyDataSetChanged();
        }
    }

    public void deleteItem() {
        if (mCurrentIndex != -1) {
            // The last remaining page can't be deleted; a message is shown through
            // CreateUtils.trace instead.
            if (mPageList.size() == 1) {
                CreateUtils.trace(this, "", mContext, R.string.gugu_only_page);
            } else {
                mPageList.remove(mCurrentIndex);
                // The listener gets the removed index before the selection is reset to -1.
                mPageEditorListener.onDeletePage(mCurrentIndex);
                mCurrentIndex = -1;
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Drops every reference and empties the caller's list, so the adapter can't be used after
     * this.
     */
    public void destroy() {
        mContext = null;
        mPageList.clear();
        mPageList = null;
        mImageLoader = null;
        mPageEditorListener = null;
        mPageEditView = null;
        mImageLayoutParams = null;
        mItemLayoutParams = null;
    }

    /**
     * Unmarks the page at mCurrentIndex and resets the index; onItemClick calls it only when the
     * index isn't -1. Pass true to redraw at once.
     */
    public void clearSelect(boolean isNotify) {
        if (mPageList != null && mPageList.get(mCurrentIndex) != null)
            mPageList.get(mCurrentIndex).setSelected(false);
        mCurrentIndex = -1;
        if (isNotify)
            notifyDataSetChanged();
    }
}
