/*
 * Renders a custom-shop block in a recycler list as a title, a "more" link and a nested
 * three-column grid of goods. The outer register creates a CustomShopHolder, which owns its own
 * EmptyRecyclerAdapter registered with CustomShopItemRegister, so each entry of data.list is drawn
 * by CustomShopItemHolder. Tapping the more link or a goods cell logs an analytics event and opens
 * that entry's url in GuguWebActivity.
 */
package com.evneren.gugu.module.custom_shop;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.empty.EmptyRecyclerAdapter;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.custom_shop.CustomShopInfo;
import com.evneren.gugu.modules.web_h5.GuguWebActivity;
import com.evneren.lib.app.ContextProxy;

/**
 * Register for CustomShopInfo rows; it inflates view_custom_shop and hands each inflated view to a
 * CustomShopHolder.
 */
public class CustomShopRegister extends AbsSingleRecyclerRegister<CustomShopInfo> {

    public CustomShopRegister() {
        super(R.layout.view_custom_shop);
    }

    @Override
    public Class<? extends CustomShopInfo> getDataClass() {
        return CustomShopInfo.class;
    }

    @Override
    public BaseRecyclerHolder<CustomShopInfo> onCreateHolder(View view, int type) {
        return new CustomShopHolder(view, type);
    }

    class CustomShopHolder extends BaseRecyclerHolder<CustomShopInfo> {
        private TextView tvMore;
        private RecyclerView recyclerView;
        private EmptyRecyclerAdapter adapter;
        private TextView tvTitle;

        /**
         * The nested adapter and grid are built once per holder and reused on every rebind;
         * setHasFixedSize tells RecyclerView that adapter changes will not alter the grid's own
         * size.
         */
        CustomShopHolder(View itemView, int viewType) {
            super(itemView, viewType);
            adapter = new EmptyRecyclerAdapter();
            adapter.addRegister(new CustomShopItemRegister());
            recyclerView = itemView.findViewById(R.id.recycler_view);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new GridLayoutManager(itemView.getContext(), 3));
            recyclerView.setAdapter(adapter);

            tvTitle = itemView.findViewById(R.id.tv_title);

            tvMore = itemView.findViewById(R.id.tv_more);
        }

        @Override
        public void setData(final CustomShopInfo data) {
            super.setData(data);
            // The holder is recycled between shops, so the old goods must be cleared before adding
            // the new list, or items from an earlier binding would stay in the grid;
            // notifyDataSetChanged then redraws the whole grid.
            adapter.clearData();
            adapter.addDataList(data.list);
            adapter.notifyDataSetChanged();
            tvTitle.setText(data.title);
            // A new listener is set on every bind so the click captures the url of the shop bound
            // now, not one from an earlier binding.
            tvMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsUtil.trackEvent("w133");
                    GuguWebActivity.open(new ContextProxy(v.getContext()), data.url);
                }
            });
        }
    }

    /**
     * Register for single goods cells; it is added only to each CustomShopHolder's nested adapter,
     * not to the outer list.
     */
    class CustomShopItemRegister extends AbsSingleRecyclerRegister<CustomShopInfo.GoodsInfo> {

        CustomShopItemRegister() {
            super(R.layout.view_custom_shop_item);
        }

        @Override
        public Class<? extends CustomShopInfo.GoodsInfo> getDataClass() {
            return CustomShopInfo.GoodsInfo.class;
        }

        @Override
        public BaseRecyclerHolder<CustomShopInfo.GoodsInfo> onCreateHolder(View view, int type) {
            return new CustomShopItemHolder(view, type);
        }

        class CustomShopItemHolder extends BaseRecyclerHolder<CustomShopInfo.GoodsInfo> {
            private SimpleDraweeView simpleDraweeView;
            private TextView tvName;

            CustomShopItemHolder(View itemView, int viewType) {
                super(itemView, viewType);
                simpleDraweeView = itemView.findViewById(R.id.sdv_img);
                tvName = itemView.findViewById(R.id.tv_name);
            }

            @Override
            public void setData(final CustomShopInfo.GoodsInfo data) {
                super.setData(data);
                simpleDraweeView.setImageURI(QiniuUtil.fixQiniuServerUrl(data.title_image, 105, 81));
                tvName.setText(data.title);
                // The whole cell is clickable, and like the outer holder the listener is replaced
                // per bind so it uses the current item's url.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsUtil.trackEvent("w134");
                        GuguWebActivity.open(new ContextProxy(v.getContext()), data.url);
                    }
                });
            }
        }
    }
}
