/*
 * Shows a featured block as a grid of content items under a title with a "more" link. The item
 * holder is picked from the block's type and display spec. configRecyclerView runs on each setData
 * call and repairs a missing or illegal spec. While isHolderReuseData() is false, it also
 * registers the item holder and installs the grid layout manager and the adapter. Type 0 blocks
 * use SingleComicItemHolder. Other types use SerialColumn1ItemHolder for one column and
 * SerialColumnNItemHolder otherwise, with specs wider than two columns capped at two. The returned
 * row × column count caps how many items bindRecyclerView hands to the adapter.
 */
package com.evneren.gugu.modules.home.featured.view;

import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerAdapter;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.decoration.SpaceItemDecoration;
import com.evneren.gugu.modules.home.featured.data.FeaturedItem;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.List;

/**
 * vertical item holder for 精选 [块状，[漫画，小漫剧]]
 */
public class FeaturedGridItemHolder extends BaseRecyclerHolder<FeaturedItem> {

    private TextView mTextViewTitle;
    private View mMoreClickView;

    private RecyclerView mRecyclerView;
    /**
     * Created in the constructor, but attached to mRecyclerView only by configRecyclerView,
     * together with its item register.
     */
    private BaseRecyclerAdapter mAdapter;

    public FeaturedGridItemHolder(View itemView, int layoutRes) {
        super(itemView, layoutRes);
        mTextViewTitle = (TextView) itemView.findViewById(R.id.item_title);
        mMoreClickView = itemView.findViewById(R.id.more);

        mRecyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(false, ScreenUtil.dpToPx(15f), ScreenUtil.dpToPx(10f)));
        //禁止RecyclerView获取焦点
        mRecyclerView.setFocusableInTouchMode(false);
        mAdapter = new BaseRecyclerAdapter();
    }

    @Override
    public void setData(FeaturedItem data) {
        super.setData(data);
        if (data != null) {
            // Runs before the empty check, so the grid is configured even for a block with no
            // items.
            int maxCount = configRecyclerView(mRecyclerView, data);
            if (data.itemList != null && data.itemList.size() > 0) {
                mTextViewTitle.setText(data.title);
                mMoreClickView.setOnClickListener(new FeaturedBlockClickListener(data));
                // e.g. 10 items with a 2×2 spec bind only the first 4; subList is a view of
                // data.itemList.
                bindRecyclerView(data.itemList.size() > maxCount ? data.itemList.subList(0, maxCount) : data.itemList);
            } else {
                CrashReport.postCatchedException(new IllegalStateException("The data from server is null"));
            }
        }
    }

    /**
     * Replaces the adapter's whole contents, then redraws every row.
     */
    private void bindRecyclerView(@NonNull List<FeaturedItem.Content> list) {
        mAdapter.clearData();
        mAdapter.addDataList(list);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * A missing or illegal spec becomes a new 2×2 spec. For types other than 0, a spec wider than
     * 2 columns is cut to 2 in place, which also changes data.displaySpec when it came from there.
     * Example: a legal 3-row, 4-column spec on type 5 is reported, becomes 3×2, and the method
     * returns 6.
     */
    private int configRecyclerView(RecyclerView recyclerView, FeaturedItem data) {
        FeaturedItem.Spec spec = data.displaySpec;
        if (spec == null || !spec.isLegal()) {
            CrashReport.postCatchedException(new IllegalArgumentException("The View's Config Part Lost or illegal! FeaturedItem="+data));
            spec = new FeaturedItem.Spec();
            spec.column = 2;
            spec.row = 2;
        }
        if (!isHolderReuseData()) {
            // Type 0 registers a single-layout holder, so all its items use the display6 layout
            // whatever the column count.
            if (data.type == 0) {//单图单文
                mAdapter.addRegister(new AbsSingleRecyclerRegister(R.layout.recyclerview_home_choiceness_display6_img_item) {
                    @Override
                    public Class<? extends FeaturedItem.Content> getDataClass() {
                        return FeaturedItem.Content.class;
                    }

                    @Override
                    public BaseRecyclerHolder<FeaturedItem.Content> onCreateHolder(View root, int layout) {
                        return new SingleComicItemHolder(root, layout);
                    }
                });
            } else {
                if (spec.column > 2) {
                    CrashReport.postCatchedException(new IllegalArgumentException("Desire layout [type=" + data.type + ", col=" + spec.column + ", row=" + spec.row + "], but design not support column=" + spec.column));
                    spec.column = 2;
                }

                // Copied into a final local so the anonymous register can read it; its value is
                // fixed at registration time.
                final int column = spec.column;
                mAdapter.addRegister(new AbsRecyclerRegister<FeaturedItem.Content>(
                        R.layout.recyclerview_home_choiceness_display3_img_item,
                        R.layout.recyclerview_home_choiceness_display4_img_item) {
                    @Override
                    public Class<? extends FeaturedItem.Content> getDataClass() {
                        return FeaturedItem.Content.class;
                    }

                    @Override
                    public int getLayoutRes(FeaturedItem.Content data) {
                        // One column picks display3, and any other count picks display4.
                        // onCreateHolder uses the same test, so each layout gets the holder that
                        // matches its view ids.
                        return column == 1 ? R.layout.recyclerview_home_choiceness_display3_img_item :
                                R.layout.recyclerview_home_choiceness_display4_img_item;
                    }

                    @Override
                    public BaseRecyclerHolder<FeaturedItem.Content> onCreateHolder(View root, int layout) {
                        return column == 1 ? new SerialColumn1ItemHolder(root, layout) :
                                new SerialColumnNItemHolder(root, layout);
                    }
                });
            }
            // Built after the cap above, so the grid has the column count its items are laid out for.
            recyclerView.setLayoutManager(new GridLayoutManager(itemView.getContext(), spec.column));
            // The adapter is attached only here, so mRecyclerView has none until a call with
            // isHolderReuseData() false.
            recyclerView.setAdapter(mAdapter);
        }
        // Type 0 also returns row × column from its spec, though its column count is never capped.
        return spec.row * spec.column;
    }

    /**
     * col==1列单文
     * use layout display3 rc item
     */
    private class SerialColumn1ItemHolder extends BaseRecyclerHolder<FeaturedItem.Content> {

        private SimpleDraweeView img;
        private TextView textViewTilte;
        private TextView textViewDescribe;

        /**
         * Binds the display3 layout used when the grid has one column.
         */
        private SerialColumn1ItemHolder(View itemView, int layoutRes) {
            super(itemView, layoutRes);
            img = (SimpleDraweeView) itemView.findViewById(R.id.simpledraweeview_home_choiceness_display3_img);
            textViewTilte = (TextView) itemView.findViewById(R.id.textview_display3_title);
            textViewDescribe = (TextView) itemView.findViewById(R.id.textview_display3_describe);
        }

        @Override
        public void setData(FeaturedItem.Content data) {
            super.setData(data);
            if (data != null) {
                // An empty image string skips the load, leaving the view's current image.
                if (!TextUtils.isEmpty(data.image)) {
                    // The image is requested at a fixed 112×71 size, independent of screen width.
                    img.setImageURI(TPUtil.parseImg(data.image, 112, 71));
                }
                textViewTilte.setText(data.title);
                textViewDescribe.setText(data.getResolvedDesc());
                // Clicking opens this content item; no analytics event is attached, unlike
                // Display4ItemHolder.
                itemView.setOnClickListener(new FeaturedContentClickListener(data));
            }
        }
    }

    /**
     * col>1 多列单文
     */
    private class SerialColumnNItemHolder extends BaseRecyclerHolder<FeaturedItem.Content> {

        private SimpleDraweeView img;
        private TextView textViewTilte;
        private TextView textViewDescribe;

        /**
         * Binds the display4 layout used when the grid has more than one column.
         */
        private SerialColumnNItemHolder(View itemView, int layoutRes) {
            super(itemView, layoutRes);
            img = (SimpleDraweeView) itemView.findViewById(R.id.simpledraweeview_home_choiceness_display4_img);
            textViewTilte = (TextView) itemView.findViewById(R.id.textview_display4_title);
            textViewDescribe = (TextView) itemView.findViewById(R.id.textview_display4_describe);
        }

        @Override
        public void setData(FeaturedItem.Content data) {
            super.setData(data);
            if (data != null) {
                // The image is requested at a fixed 173×109 size.
                img.setImageURI(TPUtil.parseImg(data.image, 173, 109));
                textViewTilte.setText(data.title);
                textViewDescribe.setText(data.getResolvedDesc());
                itemView.setOnClickListener(new FeaturedContentClickListener(data));
            }
        }
    }

    /**
     * 单图单文
     */
    private class SingleComicItemHolder extends BaseRecyclerHolder<FeaturedItem.Content> {

        private SimpleDraweeView img;
        private TextView textViewTilte;

        /**
         * Binds an image and a title only; this layout has no description view.
         */
        SingleComicItemHolder(View itemView, int layoutRes) {
            super(itemView, layoutRes);
            img = (SimpleDraweeView) itemView.findViewById(R.id.simpledraweeview_home_choiceness_display6_img);
            textViewTilte = (TextView) itemView.findViewById(R.id.textview_display6_title);
        }

        @Override
        public void setData(FeaturedItem.Content data) {
            super.setData(data);
            if (data != null) {
                if (!TextUtils.isEmpty(data.image)) {
                    // Uses the same fixed 112×71 request size as the one-column holder.
                    img.setImageURI(TPUtil.parseImg(data.image, 112, 71));
                }
                textViewTilte.setText(data.title);
                itemView.setOnClickListener(new FeaturedContentClickListener(data));
            }
        }
    }
}
