/*
 * Grid adapter that shows book pages as thumbnails on top of BaseSuperGridAdapter, one PageModel
 * per item. A model whose picture equals ADD_KEY is drawn as an add-page tile instead of a page.
 * Page tiles load from a local file when it exists; otherwise they load the remote URL with a
 * thumbnail query and start a download to the local path. mCurrentIndex holds the selected
 * position; setSelected and the binding of a selected model set it, and clearCurrentSelected
 * resets it.
 */
package com.evneren.gugu.create.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.create.models.PageModel;
import com.evneren.gugu.utils.ScreenUtil;
import com.evneren.gugu.utils.TPUtil;
import com.evneren.gugu.utils.string.StringUtil;
import com.evneren.gugu.widget.supergrid.BaseSuperGridAdapter;

import java.io.File;
import java.util.List;

/**
 * 书页的Adapter
 */
public class BlockViewAdapter extends BaseSuperGridAdapter {
    /**
     * Tile width is the screen width minus 44dp, divided by this many columns.
     */
    public static int COLUMN_COUNT = 3;
    private static int MAX_INDEX_DIGITS = 2;

    /**
     * Marker stored as a PageModel picture to mean the add-page tile.
     */
    public static final String ADD_KEY = "KeyAdd";

    /**
     * -1 means nothing is selected.
     */
    private int mCurrentIndex = -1;
    private FrameLayout.LayoutParams mImageLayoutParams;
    private AbsListView.LayoutParams mItemLayoutParams;

    /**
     * Query appended to every remote picture URL, built once in the constructor.
     */
    private String mSuffix;

    public BlockViewAdapter(Context context, List<PageModel> dataBeans, int span) {
        super(context, dataBeans, span);
        // 书页View的比例 = 480 / 750
        int width = (ScreenUtil.getWidthPixels() - ScreenUtil.dpToPx(44.0f)) / COLUMN_COUNT;
        int height = (int) (width * 480.0f / 750.0f);

        int reqWidth = 144;
        int reqHeight = (int) (reqWidth * 480.0f / 750.0f);
        // 144 * 480 / 750 = 92.16 truncates to 92, so the suffix carries width 144, height 92 and
        // quality 75.
        mSuffix = "?imageView2/1/w/" + reqWidth + "/h/" + reqHeight + "/q/75";

        mItemLayoutParams = new AbsListView.LayoutParams(width, height);
        mImageLayoutParams = new FrameLayout.LayoutParams(width, height);
    }

    public int getCurrentSelected() {
        return mCurrentIndex;
    }

    /**
     * Marks the model at this position and records the index; it does not unmark any other model,
     * which clearCurrentSelected does only for the recorded one.
     */
    public void setSelected(int position) {
        CreateUtils.trace(this, "setSelected() position " + position);
        mCurrentIndex = position;
        PageModel pageModel = (PageModel) getItem(position);
        if (pageModel != null) {
            pageModel.setSelected(true);
        }
    }

    public long getCurrentItemId() {
        // Returns -1 when nothing is selected, otherwise the base adapter's id for that position.
        return mCurrentIndex != -1 ? getItemId(mCurrentIndex) : -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BlockViewHolder viewHolder = null;
        // Views are recycled, so a holder is created once per inflated view and read back from its
        // tag after that.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_page_view, null);
            viewHolder = new BlockViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (BlockViewHolder) convertView.getTag();
        }

        PageModel pageModel = (PageModel) getItem(position);

        // The marker picture turns this slot into the add-page tile by binding with null.
        if (ADD_KEY.equals(pageModel.getPicture())) {
            viewHolder.build(position, null);
        } else {
            viewHolder.build(position, getItem(position));
        }

        return convertView;
    }

    public class BlockViewHolder {
        private SimpleDraweeView itemImage;
        private View itemSelect;
        private TextView itemText;
        private GenericDraweeHierarchy pageHierarchy;

        private BlockViewHolder(View rootView) {
            // Every root gets the shared width and height computed in the constructor.
            rootView.setLayoutParams(mImageLayoutParams);
            itemImage = (SimpleDraweeView) rootView.findViewById(R.id.item_image);
            // The original hierarchy is saved so that a view reused after showing the add tile can
            // be switched back.
            pageHierarchy = itemImage.getHierarchy();
            itemSelect = rootView.findViewById(R.id.item_select);
            itemText = (TextView) rootView.findViewById(R.id.item_index);
        }

        public void build(int position, Object obj) {
            itemImage.setScaleType(ImageView.ScaleType.FIT_XY);
            PageModel pageModel = (PageModel) obj;
            if (pageModel != null) {
                // The add-page branch installs a different hierarchy, so page tiles restore the
                // saved one.
                if (itemImage.getHierarchy() != pageHierarchy) {
                    itemImage.setHierarchy(pageHierarchy);
                }
                String remoteUrl = pageModel.getPicture();
                String localUrl = pageModel.getLocalPath();

                // An empty remote URL is only traced; the image keeps whatever it showed before,
                // which may be a recycled page.
                if (StringUtil.isEmpty(remoteUrl)) {
                    CreateUtils.trace(this, "build() full url is empty.");
                } else if (!StringUtil.isEmpty(localUrl)) {
                    File file = new File(localUrl);
                    Uri uri = Uri.parse(remoteUrl + mSuffix);
                    // If the local file is missing, the remote thumbnail is shown and
                    // TPUtil.downFile is started toward the local path, so a later bind can find
                    // the file.
                    if (!file.exists()) {
                        TPUtil.downFile(remoteUrl, localUrl, null);
                    } else {
                        uri = Uri.fromFile(file);
                    }
                    itemImage.setImageURI(uri);
                } else {
                    itemImage.setImageURI(Uri.parse(remoteUrl + mSuffix));
                }
                if (pageModel.isSelected()) {
                    itemSelect.setVisibility(View.VISIBLE);
                    // Binding a selected model also records its index, so mCurrentIndex follows
                    // the last selected page drawn.
                    mCurrentIndex = position;
                } else {
                    itemSelect.setVisibility(View.GONE);
                }
                // One-based label: position 0 becomes "1", passed to CreateUtils.wrapString with
                // "0" and MAX_INDEX_DIGITS.
                itemText.setText(
                        CreateUtils.wrapString(
                                (position + 1) + "",
                                "0",
                                MAX_INDEX_DIGITS
                        )
                );
                itemText.setVisibility(View.VISIBLE);
            } else {
                // A res-scheme URI whose path is the drawable's resource id.
                Uri uri = new Uri.Builder().scheme("res").path(String.valueOf(R.drawable
                        .gugu_add_page)).build();
                itemImage.setImageURI(uri);
                GenericDraweeHierarchyBuilder builder =
                        GenericDraweeHierarchyBuilder.newInstance(Resources.getSystem());
                GenericDraweeHierarchy hierarchy = builder.setActualImageScaleType(ScalingUtils
                        .ScaleType.CENTER_INSIDE).build();
                itemImage.setHierarchy(hierarchy);

                itemText.setVisibility(View.GONE);
                itemSelect.setVisibility(View.GONE);
            }
        }

        public void select() {
            CreateUtils.trace(this, "select()");
            itemSelect.setVisibility(View.VISIBLE);
        }

        public void unselect() {
            CreateUtils.trace(this, "unselect()");
            itemSelect.setVisibility(View.GONE);
        }
    }

    public void destroy() {
        mImageLayoutParams = null;
    }

    public void clearCurrentSelected() {
        // Unmarks the recorded model before dropping the index; other models marked through
        // setSelected keep their flag.
        if (mCurrentIndex != -1) {
            PageModel pageModel = (PageModel) getItem(mCurrentIndex);
            pageModel.setSelected(false);
        }
        mCurrentIndex = -1;
    }

}
