/*
 * Renders one featured block as a two-column grid of image cards with a more button. onViewCreated
 * adds spacing to the inner RecyclerView and attaches a BaseRecyclerAdapter registered for a
 * single card layout. convert then reuses that adapter through recyclerView.getAdapter(), so
 * onViewCreated must already have run on the same view. configRecyclerView installs a
 * GridLayoutManager and returns the row-times-column cap, which convert uses to trim itemList
 * before bindRecyclerView replaces the adapter's data. Display4ItemHolder sizes each card from the
 * screen width and binds its image, title, description and click listener.
 */
package com.evneren.gugu.modules.home.recommend.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerAdapter;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.data.model.home.recommend.FeaturedItem;
import com.evneren.gugu.modules.home.featured.view.FeaturedBlockClickListener;
import com.evneren.gugu.modules.home.featured.view.FeaturedContentClickListener;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;
import com.evneren.lib.recyclerview.decoration.SpaceItemDecoration;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.List;

/**
 * 精选 剧情专区 模块
 */

public class FeaturedDramaItemAdapterItem extends AdapterItem<FeaturedItem>{

    @Override
    protected void onViewCreated(@NonNull View view) {
        super.onViewCreated(view);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerview_home_choiceness_item);
        //设置item之间的间隔
        SpaceItemDecoration spaceItemDecoration = new SpaceItemDecoration(false,DisplayUtils.dp2px(15),DisplayUtils.dp2px(10));
        // Each addItemDecoration call adds another decoration, so spacing is set up once with the
        // view rather than in convert, where every bind would stack more spacing.
        recyclerView.addItemDecoration(spaceItemDecoration);
        recyclerView.setHasFixedSize(true);
        recyclerView.setFocusable(false);
        recyclerView.setFocusableInTouchMode(false);

        BaseRecyclerAdapter adapter = new BaseRecyclerAdapter();
        // The register maps FeaturedItem.Content to Display4ItemHolder. getLayoutRes returns the
        // same layout for any content, so every cell in this grid shares one holder type.
        adapter.addRegister(new AbsRecyclerRegister<FeaturedItem.Content>(R.layout.recyclerview_home_choiceness_display4_img_item) {

            @Override
            public Class<? extends FeaturedItem.Content> getDataClass() {
                return FeaturedItem.Content.class;
            }

            @Override
            public BaseRecyclerHolder<FeaturedItem.Content> onCreateHolder(View inflatedView, int holderType) {
                return new Display4ItemHolder(inflatedView, holderType);
            }

            @Override
            public int getLayoutRes(FeaturedItem.Content content) {
                return R.layout.recyclerview_home_choiceness_display4_img_item;
            }
        });
        recyclerView.setAdapter(adapter);
    }


    /**
     * Lays out the grid from displaySpec, shows at most row*column contents and wires the more
     * button. A null or empty itemList clears the grid and the more button, and posts a report.
     */
    @Override
    public void convert(@NonNull ViewHolderHelper holderHelper, @NonNull FeaturedItem item, int positionInList) {
        View btnMore = holderHelper.getView(R.id.btn_plays_more);
        RecyclerView recyclerView = holderHelper.getView(R.id.recyclerview_home_choiceness_item);
        // The cast relies on onViewCreated having attached a BaseRecyclerAdapter to this same
        // view.
        BaseRecyclerAdapter adapter = (BaseRecyclerAdapter) recyclerView.getAdapter();
        // Layout is configured before the data check, so even an empty block gets its grid manager
        // and its spec reports.
        int limit = configRecyclerView(recyclerView, item);
        if (item.itemList != null && item.itemList.size() > 0) {
            // Example: row 3 and column 2 give a limit of 6. A list of 8 items shows the first 6
            // through a subList view, while a list of 4 is passed whole.
            List<FeaturedItem.Content> list = item.itemList.size() > limit ?
                    item.itemList.subList(0, limit) : item.itemList;
            bindRecyclerView(adapter, list);
            btnMore.setOnClickListener(new FeaturedBlockClickListener(item));
        } else {
            // Cells left from a block this view was previously bound to are dropped, so a recycled
            // view shows nothing stale.
            adapter.clearData();
            adapter.notifyDataSetChanged();
            btnMore.setOnClickListener(null);
            CrashReport.postCatchedException(new IllegalStateException("The data from server is null"));
        }
    }

    private int configRecyclerView(RecyclerView rv, FeaturedItem item) {
        FeaturedItem.Spec spec = item.displaySpec;
        // A missing or illegal spec is reported and replaced by a local 2x2 default. The default
        // is not written back to item, so the report repeats on every bind of that item.
        if (spec == null || !spec.isLegal()) {
            CrashReport.postCatchedException(new IllegalArgumentException("The View's Config Part Lost or illegal!"));
            spec = new FeaturedItem.Spec();
            spec.column = 2;
            spec.row = 2;
        }

        // The column count is forced to 2 on the spec object itself, which is the item's own
        // displaySpec when that spec was legal. Later binds of the same item then see 2 and do not
        // report again. Example: row 3 and column 4 become column 2 and a limit of 6.
        if (spec.column != 2) {
            CrashReport.postCatchedException(new IllegalArgumentException("Current View only support column=2"));
            spec.column = 2;
        }

        // A new GridLayoutManager is installed on every bind, so its span count follows the spec
        // of the item being bound.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(rv.getContext(), spec.column);
        rv.setLayoutManager(gridLayoutManager);
        //剧情专区展示总数 = 行 * 列
        int limit = spec.row * spec.column;
        return limit;
    }

    private void bindRecyclerView(BaseRecyclerAdapter adapter, @NonNull List<FeaturedItem.Content> itemList) {
        // Clearing before adding replaces the data rather than appending to it. This matters
        // because one adapter serves every item this view is recycled for.
        adapter.clearData();
        adapter.addDataList(itemList);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected int getLayoutResId(@NonNull FeaturedItem featuredItem) {
        return R.layout.item_home_choiceness_comic_plays;
    }

    private class Display4ItemHolder extends BaseRecyclerHolder<FeaturedItem.Content> {
        private SimpleDraweeView img;
        private TextView textViewTitle;
        private TextView textViewDescribe;

        /**
         * Card width is half of the screen width minus 29dp, and the height keeps a 346:218 ratio.
         * Example: on a 1080px screen where dp2px(29) is 87, w = 993/2 = 496 and h = 496*218/346 =
         * 312 after integer division.
         */
        private int w = (DisplayUtils.getWidthPixels() - DisplayUtils.dp2px(29)) / 2;
        private int h = w * 218 / 346;

        private Display4ItemHolder(View itemView, int position) {
            super(itemView, position);
            // The width is written straight into the inflated view's layout params, so it takes
            // effect when the cell is first laid out.
            itemView.getLayoutParams().width = w;
            img = (SimpleDraweeView) itemView.findViewById(R.id.simpledraweeview_home_choiceness_display4_img);
            textViewTitle = itemView.findViewById(R.id.textview_display4_title);
            LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) textViewTitle.getLayoutParams();
            // Each margin subtracts a tenth of dp2px(14) from a dp value. With a factor of 3, the
            // top margin is (int)(30 - 4.2) = 25 and the bottom margin is (int)(27 - 4.2) = 22.
            titleParams.setMargins(0, (int) (DisplayUtils.dp2px(16 - 6) - 0.1f * DisplayUtils.dp2px(14)), 0, (int) (DisplayUtils.dp2px(14 - 5) - 0.1f * DisplayUtils.dp2px(14)));
            textViewDescribe = itemView.findViewById(R.id.textview_display4_describe);
            // With a factor of 3 this gives a top padding of (int)(-3.3) = -3, which moves the
            // text upward.
            textViewDescribe.setPadding(0, (int) (-0.1f * DisplayUtils.dp2px(11)), 0, 0);
        }

        @Override
        public void setData(FeaturedItem.Content data) {
            super.setData(data);
            // A null content keeps whatever the cell last showed, including its click listener.
            if (data == null)
                return;
            // The image is requested at the holder's computed w and h, so it matches the card
            // size.
            img.setImageURI(TPUtil.parseImg(data.image, w, h));
            textViewTitle.setText(data.title);
            textViewDescribe.setText(data.getResolvedDesc());
            itemView.setOnClickListener(new FeaturedContentClickListener(data));
        }


    }
}
