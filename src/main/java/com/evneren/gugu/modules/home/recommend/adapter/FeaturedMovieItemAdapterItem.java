/*
 * Shows a featured block as a grid of at most three columns and two rows of movie contents inside
 * a nested RecyclerView, with a "more" button for the whole block. onViewCreated builds the nested
 * list and its single-register adapter, and convert reuses that adapter on every bind. Each bind
 * calls configRecyclerView first, which installs a layout manager and returns the cell limit. It
 * then trims itemList to that limit and replaces the adapter data. A bad layout spec or an empty
 * list is reported through CrashReport, and the row falls back instead of throwing.
 */
package com.evneren.gugu.modules.home.recommend.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerAdapter;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.home.recommend.FeaturedItem;
import com.evneren.gugu.modules.home.featured.view.FeaturedBlockClickListener;
import com.evneren.gugu.modules.home.featured.view.FeaturedContentClickListener;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;
import com.evneren.lib.recyclerview.decoration.SpaceItemDecoration;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.List;

public class FeaturedMovieItemAdapterItem extends AdapterItem<FeaturedItem> {
    @Override protected void onViewCreated(@NonNull View itemView) {
        super.onViewCreated(itemView);
        RecyclerView recyclerView = itemView.findViewById(R.id.recyclerview_home_choiceness_item);

        recyclerView.setFocusable(false);
        recyclerView.setFocusableInTouchMode(false);
        // The decoration is added at view creation, not in convert, where each bind would stack
        // one more spacing on top of the last.
        recyclerView.addItemDecoration(new SpaceItemDecoration(false, DisplayUtils.dp2px(15), DisplayUtils.dp2px(10)));
        recyclerView.setHasFixedSize(true);

        BaseRecyclerAdapter adapter = new BaseRecyclerAdapter();
        // The single register turns every FeaturedItem.Content into a Display6ItemHolder, which
        // uses the vertical movie cell layout.
        adapter.addRegister(new AbsSingleRecyclerRegister<FeaturedItem.Content>(R.layout.recyclerview_home_recommand_movie_vertical_item) {

            @Override
            public Class<? extends FeaturedItem.Content> getDataClass() {
                return FeaturedItem.Content.class;
            }

            @Override
            public BaseRecyclerHolder<FeaturedItem.Content> onCreateHolder(View view, int viewType) {
                return new Display6ItemHolder(view, viewType);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull FeaturedItem data, int position) {
        View btnMore = helper.getView(R.id.btn_plays_more);
        RecyclerView recyclerView = helper.getView(R.id.recyclerview_home_choiceness_item);
        // This cast relies on onViewCreated having installed a BaseRecyclerAdapter on this same
        // nested list.
        BaseRecyclerAdapter adapter = (BaseRecyclerAdapter) recyclerView.getAdapter();

        // This must run before the data is bound, because it supplies both the grid layout and the
        // cell limit.
        int limitSize = configRecyclerView(recyclerView, data);
        if (data.itemList != null && data.itemList.size() > 0) {
            // Only the first row*column entries are shown. With the 3×2 limit of 6, a list of 8
            // items shows items 0 to 5, and a list of 4 items shows all four.
            bindRecyclerView(adapter, data.itemList.size() > limitSize ? data.itemList.subList(0, limitSize) : data.itemList);
            btnMore.setOnClickListener(new FeaturedBlockClickListener(data));
        } else {
            // A null or empty itemList clears the grid and the more button, and reports a caught exception.
            adapter.clearData();
            adapter.notifyDataSetChanged();
            btnMore.setOnClickListener(null);
            CrashReport.postCatchedException(new IllegalStateException("The data from server is null"));
        }
    }

    /**
     * Always ends with three columns and two rows and returns 6. A null spec or one failing
     * isLegal is replaced by a new spec. A legal spec with another shape, such as row 1 and column
     * 4, is overwritten in place, so data.displaySpec itself is changed.
     */
    private int configRecyclerView(RecyclerView recyclerView, FeaturedItem data) {
        FeaturedItem.Spec spec = data.displaySpec;
        if (spec == null || !spec.isLegal()) {
            CrashReport.postCatchedException(new IllegalArgumentException("The View's Config Part Lost or illegal!"));
            spec = new FeaturedItem.Spec();
            spec.column = 3;
            spec.row = 2;
        } else {
            if (spec.row != 2 || spec.column != 3) {
                CrashReport.postCatchedException(new IllegalArgumentException("Current View only support column=3"));
                spec.column = 3;
                spec.row = 2;
            }
        }
        // A new GridLayoutManager is set on every bind, so the column count always follows the
        // final spec.
        GridLayoutManager layoutManager = new GridLayoutManager(recyclerView.getContext(), spec.column);
        recyclerView.setLayoutManager(layoutManager);
        return spec.row * spec.column;
    }

    /**
     * The adapter is cleared before the new list is added, so a recycled row never keeps cells
     * from its previous block. The full refresh redraws every cell.
     */
    private void bindRecyclerView(BaseRecyclerAdapter adapter, @NonNull List<FeaturedItem.Content> contents) {
        adapter.clearData();
        adapter.addDataList(contents);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected int getLayoutResId(@NonNull FeaturedItem data) {
        return R.layout.item_home_recommand_movie;
    }

    /**
     * The second constructor argument receives the viewType that onCreateHolder is given.
     */
    private class Display6ItemHolder extends BaseRecyclerHolder<FeaturedItem.Content> {
        private SimpleDraweeView img;
        private TextView textViewTitle;
        private TextView textViewDescribe;

        private Display6ItemHolder(View itemView, int position) {
            super(itemView, position);
            img = itemView.findViewById(R.id.image);
            textViewTitle = itemView.findViewById(R.id.textview_display4_title);
            textViewDescribe = itemView.findViewById(R.id.textview_display4_describe);
        }

        @Override
        public void setData(FeaturedItem.Content data) {
            super.setData(data);
            // A null content returns before any view is set, so a recycled cell keeps its earlier
            // image, text and click listener.
            if (data == null) {
                return;
            }
            // The image is requested at 112×162.
            img.setImageURI(QiniuUtil.fixQiniuServerUrl(data.image, 112, 162));
            textViewTitle.setText(data.title);
            textViewDescribe.setText(data.getResolvedDesc());
            itemView.setOnClickListener(new FeaturedContentClickListener(data));
        }
    }
}
