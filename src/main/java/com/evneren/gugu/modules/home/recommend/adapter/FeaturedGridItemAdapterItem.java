/*
 * Renders a featured comic block as a grid, with a title and a more button; the cell layout
 * depends on the block type and the column count. Each convert builds a new BaseRecyclerAdapter.
 * configRecyclerView then sets the grid manager, registers the matching cell holder on that
 * adapter, attaches the adapter and returns the row-times-column cap. convert trims itemList to
 * that cap and fills the adapter through bindRecyclerView. Type 0 uses SingleComicItemHolder;
 * other types use SerialColumn1ItemHolder for one column and SerialColumnNItemHolder otherwise.
 */
package com.evneren.gugu.modules.home.recommend.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerAdapter;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.data.model.home.recommend.FeaturedItem;
import com.evneren.gugu.modules.home.featured.view.FeaturedBlockClickListener;
import com.evneren.gugu.modules.home.featured.view.FeaturedContentClickListener;
import com.evneren.lib.core.app.AppUtils;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;
import com.evneren.lib.recyclerview.decoration.SpaceItemDecoration;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.List;

/**精选 漫画Item模块*/

public class FeaturedGridItemAdapterItem extends AdapterItem<FeaturedItem> {
    @Override
    protected void onViewCreated(@NonNull View contentView) {
        super.onViewCreated(contentView);
        RecyclerView recyclerView = contentView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        //设置item之间的间隔
        SpaceItemDecoration spaceItemDecoration = new SpaceItemDecoration(false, DisplayUtils.dp2px(15), DisplayUtils.dp2px(10));
        // Decorations add up with each addItemDecoration call, so spacing is added once with the
        // view instead of on every bind.
        recyclerView.addItemDecoration(spaceItemDecoration);
        recyclerView.setFocusable(false);
        recyclerView.setFocusableInTouchMode(false);
    }

    @Override
    public void convert(@NonNull ViewHolderHelper holderHelper, @NonNull FeaturedItem data, int positionInList) {
        // A new adapter per bind means no cells from a previously bound block survive, and the
        // registration in configRecyclerView never runs twice on one adapter.
        BaseRecyclerAdapter adapter = new BaseRecyclerAdapter();
        TextView tvTitle = holderHelper.getView(R.id.item_title);
        View more = holderHelper.getView(R.id.more);
        // This call must come before binding, because it both attaches the new adapter and
        // supplies the display limit.
        int limit = configRecyclerView(holderHelper.getView(R.id.recycler_view), adapter, data);
        tvTitle.setText(data.title);
        if(data.itemList != null && data.itemList.size() > 0) {
            // Example: row 2 and column 2 give a limit of 4, so 6 items show as the first 4.
            List<FeaturedItem.Content> list = data.itemList.size() > limit ? data.itemList.subList(0, limit) : data.itemList;
            more.setOnClickListener(new FeaturedBlockClickListener(data));
            bindRecyclerView(adapter, list);
        }else {
            // On an empty list the freshly attached adapter stays empty. The report is posted only
            // when AppUtils.isDebug() returns false.
            more.setOnClickListener(null);
            if(!AppUtils.isDebug())
                CrashReport.postCatchedException(new IllegalStateException("The data from server is null"));
        }
    }

    private class SingleComicItemHolder extends BaseRecyclerHolder<FeaturedItem.Content> {
        private SimpleDraweeView img;
        private TextView textViewTilte;

        SingleComicItemHolder(View itemView, int position) {
            super(itemView, position);
            img = itemView.findViewById(R.id.simpledraweeview_home_choiceness_display6_img);
            textViewTilte = itemView.findViewById(R.id.textview_display6_title);
        }

        @Override
        public void setData(FeaturedItem.Content data) {
            super.setData(data);
            if (data == null)
                return;
            // An empty image string skips loading, so the image view keeps whatever it last
            // showed.
            if(!TextUtils.isEmpty(data.image)) {
                // The single-comic holder and the one-column holder both request 112 by 71 from
                // TPUtil.parseImg.
                img.setImageURI(TPUtil.parseImg(data.image, 112, 71));
            }

            textViewTilte.setText(data.title);
            itemView.setOnClickListener(new FeaturedContentClickListener(data));
        }
    }

    private class SerialColumn1ItemHolder extends BaseRecyclerHolder<FeaturedItem.Content> {
        private SimpleDraweeView img;
        private TextView textViewTilte;
        private TextView textViewDescribe;

        private SerialColumn1ItemHolder(View itemView, int position) {
            super(itemView, position);
            img = (SimpleDraweeView) itemView.findViewById(R.id.simpledraweeview_home_choiceness_display3_img);
            textViewTilte = itemView.findViewById(R.id.textview_display3_title);
            textViewDescribe = itemView.findViewById(R.id.textview_display3_describe);
        }

        @Override
        public void setData(FeaturedItem.Content data) {
            super.setData(data);
            if (data == null)
                return;
            if(!TextUtils.isEmpty(data.image)) {
                img.setImageURI(TPUtil.parseImg(data.image, 112, 71));
            }

            textViewTilte.setText(data.title);
            textViewDescribe.setText(data.getResolvedDesc());
            itemView.setOnClickListener(new FeaturedContentClickListener(data));
        }
    }

    private class SerialColumnNItemHolder extends BaseRecyclerHolder<FeaturedItem.Content> {
        private SimpleDraweeView img;
        private TextView textViewTilte;
        private TextView textViewDescribe;

        private SerialColumnNItemHolder(View itemView, int position) {
            super(itemView, position);
            img = itemView.findViewById(R.id.simpledraweeview_home_choiceness_display4_img);
            textViewTilte = itemView.findViewById(R.id.textview_display4_title);
            textViewDescribe = itemView.findViewById(R.id.textview_display4_describe);
        }

        @Override
        public void setData(FeaturedItem.Content data) {
            super.setData(data);
            if (data == null)
                return;

            // Unlike the other two holders, this one loads the image without checking for an empty
            // string, and it requests 173 by 109.
            img.setImageURI(TPUtil.parseImg(data.image, 173, 109));
            textViewTilte.setText(data.title);
            textViewDescribe.setText(data.getResolvedDesc());
            itemView.setOnClickListener(new FeaturedContentClickListener(data));
        }
    }

    private void bindRecyclerView(BaseRecyclerAdapter adapter, @NonNull List<FeaturedItem.Content> itemList) {
        adapter.clearData();
        adapter.addDataList(itemList);
        adapter.notifyDataSetChanged();
    }

    private int configRecyclerView(RecyclerView rv, BaseRecyclerAdapter adapter, FeaturedItem item) {
        FeaturedItem.Spec spec = item.displaySpec;
        // A missing or illegal spec is reported with the item's string form and replaced by a
        // local 2x2 default that is not stored back on the item.
        if(spec == null || !spec.isLegal()) {
            CrashReport.postCatchedException(new IllegalArgumentException("The View's Config Part Lost or illegal! FeaturedItem=" + item));
            spec = new FeaturedItem.Spec();
            spec.column = 2;
            spec.row = 2;
        }
        GridLayoutManager gridLayoutManager = new GridLayoutManager(rv.getContext(), spec.column);
        rv.setLayoutManager(gridLayoutManager);

        // Type 0 takes the spec's column count without a cap and uses one layout for every cell.
        if(item.type == 0) {
            adapter.addRegister(new AbsSingleRecyclerRegister(R.layout.recyclerview_home_choiceness_display6_img_item) {
                @Override
                public Class<? extends FeaturedItem.Content> getDataClass() {
                    return FeaturedItem.Content.class;
                }

                @Override
                public BaseRecyclerHolder<FeaturedItem.Content> onCreateHolder(View view, int i) {
                    return new SingleComicItemHolder(view, i);
                }
            });
        } else {
            // Other types cap the column count at 2 by writing it onto the spec, which is the
            // item's own displaySpec when that spec was legal. Example: row 2 and column 3 are
            // reported, become column 2, and yield a limit of 4.
            if(spec.column > 2) {
                CrashReport.postCatchedException(new IllegalArgumentException("Desire layout [type=" + item.type + ", col=" + spec.column + ", row=" + spec.row + "], " +
                        "but design not support column=" + spec.column));
                spec.column = 2;//目前漫画模块最大只支持2列布局
            }

            // The capped count is copied into a final local so the anonymous register can read it.
            // Both getLayoutRes and onCreateHolder switch on column == 1, which keeps each layout
            // paired with its holder.
            final int column = spec.column;
            adapter.addRegister(new AbsRecyclerRegister<FeaturedItem.Content>(
                    R.layout.recyclerview_home_choiceness_display3_img_item,
                    R.layout.recyclerview_home_choiceness_display4_img_item) {
                @Override
                public Class<? extends FeaturedItem.Content> getDataClass() {
                    return FeaturedItem.Content.class;
                }

                @Override
                public int getLayoutRes(FeaturedItem.Content data) {
                    return column == 1 ? R.layout.recyclerview_home_choiceness_display3_img_item : R.layout.recyclerview_home_choiceness_display4_img_item;
                }

                @Override
                public BaseRecyclerHolder<FeaturedItem.Content> onCreateHolder(View inflatedView, int holderType) {
                    return column == 1 ?
                            new SerialColumn1ItemHolder(inflatedView, holderType) :
                            new SerialColumnNItemHolder(inflatedView, holderType);
                }
            });
        }
        rv.setAdapter(adapter);
        // For type 0 the uncapped column count is used in full, so row 3 and column 3 return 9.
        return spec.row * spec.column;//返回当前模块行，列相乘后的数值，表示最大展示的个数
    }

    @Override
    protected int getLayoutResId(@NonNull FeaturedItem featuredItem) {
        return R.layout.component_home_featured_item_grid;
    }
}
