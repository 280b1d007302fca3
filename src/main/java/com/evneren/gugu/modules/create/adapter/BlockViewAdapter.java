/*
 * Grid adapter that shows a list of PageModel pages as fixed-size thumbnails with a page number
 * and a selection overlay, plus an add-page cell for any model whose picture equals ADD_KEY. The
 * constructor sizes cells from the screen width and builds a thumbnail query suffix. getView
 * reuses BlockViewHolder instances through the view tag and calls build. build loads a local cache
 * file when it exists; otherwise it loads a remote thumbnail and starts a download into the local
 * path. Selection lives both in each PageModel's flag and in mCurrentIndex, which setSelected,
 * clearCurrentSelected and build all update.
 */
package com.evneren.gugu.modules.create.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.FileUtil;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.common.widget.supergrid.BaseSuperGridAdapter;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.models.PageModel;

import java.io.File;
import java.util.List;

/**
 * page managing adapter.
 */
public class BlockViewAdapter extends BaseSuperGridAdapter {

    /**
     * A model whose picture equals this string is drawn as the add-page cell instead of a page.
     */
    public static final String ADD_KEY = "KeyAdd";
    public static int COLUMN_COUNT = 3;
    /**
     * Width passed to CreateUtils.wrapString, with fill "0", when formatting the 1-based page
     * number.
     */
    private static int MAX_INDEX_DIGITS = 2;
    private AbsListView.LayoutParams mItemLayoutParams;
    private FrameLayout.LayoutParams mImageLayoutParams;
    /**
     * -1 means nothing is selected; getCurrentItemId and clearCurrentSelected check for it before
     * touching an item.
     */
    private int mCurrentIndex = -1;
    private String mSuffix;

    public BlockViewAdapter(Context context, List<PageModel> list, int itemColumns) {
        super(context, list, itemColumns);

        /* make the whole column width, the height at 480:750 of it */
        int withVal = (ScreenUtil.getWidthPixels() - ScreenUtil.dpToPx(44.0f)) / COLUMN_COUNT;
        // Example: on a 1080 px screen where dpToPx(44) is 132, cells are (1080 - 132) / 3 = 316
        // px wide and 316 * 480 / 750 = 202.24, truncated to 202 px high.
        int heightVal = (int) (withVal * 480.0f / 750);
        mItemLayoutParams = new AbsListView.LayoutParams(withVal, heightVal);
        mImageLayoutParams = new FrameLayout.LayoutParams(withVal, heightVal);

        int width = 144;// px
        // 144 * 480 / 750 = 92.16 truncates to 92, so mSuffix becomes
        // "?imageView2/1/w/144/h/92/q/75", which is appended to each remote picture url this
        // adapter loads.
        int height = (int) (width * 480.0f / 750);
        mSuffix = "?imageView2/1/w/"+ width +"/h/"+ height +"/q/75";
    }

    public int getCurrentSelected() {
        return this.mCurrentIndex;
    }

    /**
     * Marks only the new model; a previously selected model keeps its flag until
     * clearCurrentSelected runs, and the overlay appears when the cell is next bound.
     */
    public void setSelected(int selected) {
        CreateUtils.trace(this, "setSelected() position " + selected);
        this.mCurrentIndex = selected;
        PageModel item = (PageModel)getItem(selected);
        if (null != item) {
            item.setSelected(true);
        }
    }

    /**
     * Get current selected item id.
     *
     * @return The index item id.
     */
    public long getCurrentItemId() {
        // Returns -1 when nothing is selected, otherwise the base adapter's id for the selected
        // position.
        return -1 != mCurrentIndex ? getItemId(mCurrentIndex) : -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BlockViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_page_view, null);
            holder = new BlockViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (BlockViewHolder) convertView.getTag();
        }
        // The cast requires every list entry to be a PageModel; the add cell is recognised by its
        // picture, and build receives null for it.
        if (ADD_KEY.equals(((PageModel)getItem(position)).getPicture())) {
            holder.build(position, null);
        } else {
            holder.build(position, getItem(position));
        }
        return convertView;
    }

    public void destroy() {
        mImageLayoutParams = null;
    }

    /**
     * Resets both the model flag and the index; a visible cell's overlay changes only when that
     * cell is rebound.
     */
    public void clearCurrentSelected() {
        if (-1 != mCurrentIndex) {
            ((PageModel)getItem(mCurrentIndex)).setSelected(false);
        }
        mCurrentIndex = -1;
    }

    public class BlockViewHolder {

        private SimpleDraweeView itemImage;
        private View itemSelect;
        private TextView itemText;

        private BlockViewHolder(View convertView) {
            // Every cell gets the computed image size, and the same LayoutParams object is shared
            // by all holders.
            convertView.setLayoutParams(mImageLayoutParams);
            itemImage = (SimpleDraweeView) convertView.findViewById(R.id.item_image);
            itemSelect = convertView.findViewById(R.id.item_select);
            itemText = (TextView) convertView.findViewById(R.id.item_index);
        }

        public void build(int position, Object itemHolder)
        {
            PageModel item = (PageModel)itemHolder;
            // The scale type is set on every bind because a recycled view may last have shown the
            // add cell, which uses CENTER.
            if (null != item) {
                // resume data.
                itemImage.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
                // resume picture.
                String fullUrl = item.getPicture();
                String filePath = item.getLocalPath();
                if (!StringUtil.isEmpty(fullUrl)) {
                    if (!StringUtil.isEmpty(filePath)) {
                        File cache = new File(filePath);
                        // Starts from the remote thumbnail; if the cache file is missing, the url
                        // without the suffix is downloaded to filePath for later binds, otherwise
                        // the local file replaces the remote uri.
                        Uri theUri = Uri.parse(fullUrl + mSuffix);
                        if (!cache.exists()) {
                            FileUtil.downloadFile(fullUrl, filePath, null);
                        } else {
                            theUri = Uri.fromFile(cache);
                        }
                        itemImage.setImageURI(theUri);
                    } else {
                        itemImage.setImageURI(Uri.parse(fullUrl + mSuffix));
                    }
                } else {
                    CreateUtils.trace(this, "build() full url is empty.");
                }
                // resume selected state.
                if (item.isSelected()) {
                    itemSelect.setVisibility(View.VISIBLE);
                    // Binding a selected model also updates mCurrentIndex, so the index follows
                    // the model flags after scrolling or a refresh.
                    mCurrentIndex = position;
                } else {
                    itemSelect.setVisibility(View.GONE);
                }
                // resume no.
                itemText.setText(CreateUtils.wrapString(
                        "" + (1 + position), "0", MAX_INDEX_DIGITS));
                itemText.setVisibility(View.VISIBLE);
            } else {
                // the "add page" item.
                itemImage.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER);
                // A res uri whose path is the drawable id lets the same SimpleDraweeView load the
                // add-page icon from app resources.
                Uri uri = new Uri.Builder()
                        .scheme("res")
                        .path(String.valueOf(R.drawable.gugu_add_page))
                        .build();
                itemImage.setImageURI(uri);
                itemText.setVisibility(View.GONE);
                itemSelect.setVisibility(View.GONE);
            }
        }

        /**
         * Toggles only the overlay; neither the model flag nor mCurrentIndex changes, and the same
         * holds for unselect.
         */
        public void select() {
            CreateUtils.trace(BlockViewHolder.this, "select()");
            itemSelect.setVisibility(View.VISIBLE);
        }

        public void unselect() {
            CreateUtils.trace(BlockViewHolder.this, "unselect()");
            itemSelect.setVisibility(View.GONE);
        }
    }
}
