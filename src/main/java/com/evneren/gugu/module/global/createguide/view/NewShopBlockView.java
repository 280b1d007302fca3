/*
 * Shop block that shows up to three new material blocks above a three-column grid of shop
 * packages. setShopData fills both parts from one PencilData, and clicks on either are passed to
 * the registered OnItemClickListener. Each grid cell is bound by ShopHolder, which picks which
 * price, tag and bought views to show from the item's style code and builds the price text with
 * currency icons.
 */
package com.evneren.gugu.module.global.createguide.view;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.PlaceImageUtil;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerAdapter;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.decoration.SpaceItemDecoration;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.pencil.MaterialData;
import com.evneren.gugu.data.model.pencil.PencilData;
import com.evneren.gugu.data.model.pencil.PencilShopData;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.pencel.MaterialTag;

import java.util.List;

public class NewShopBlockView extends LinearLayout {

    public NewShopBlockView(Context context) {
        this(context, null);
    }

    public NewShopBlockView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other constructors delegate here, so initView runs exactly once whichever constructor is
     * used.
     */
    public NewShopBlockView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private RecyclerView rvShop;
    private BaseRecyclerAdapter shopAdapter;
    private FrameLayout mMaterialContainer;
    /**
     * Set through setOnItemClickListener; grid cell clicks are ignored while it is null.
     */
    private OnItemClickListener mOnItemClickListener;
    private TextView tagNewResource;

    private void initView(Context context){
        // Adds the layout as children of this view; the findViewById lookups below depend on this
        // running first.
        inflate(context, R.layout.v_shop_block_view_new, this);
        rvShop = (RecyclerView) findViewById(R.id.shop_list);
        rvShop.setLayoutManager(new GridLayoutManager(context, 3));
        rvShop.addItemDecoration(new SpaceItemDecoration(false, ScreenUtil.dpToPx(21), ScreenUtil.dpToPx(7)));
        // Turns off nested scrolling, so the grid does not take nested scroll events itself.
        rvShop.setNestedScrollingEnabled(false);
        shopAdapter = new BaseRecyclerAdapter();
        // Maps each PencilShopData item to the view_create_fragment_material layout, bound by
        // ShopHolder.
        shopAdapter.addRegister(new AbsSingleRecyclerRegister<PencilShopData>(R.layout.view_create_fragment_material) {
            @Override
            public Class<? extends PencilShopData> getDataClass() {
                return PencilShopData.class;
            }

            @Override
            public BaseRecyclerHolder<PencilShopData> onCreateHolder(View root, int layout) {
                return new ShopHolder(root, layout);
            }
        });
        rvShop.setAdapter(shopAdapter);
        mMaterialContainer = (FrameLayout) findViewById(R.id.fl_new_material_container);

        tagNewResource = (TextView) findViewById(R.id.tv_tag_new_resource);
    }

    public void setShopData(@NonNull final PencilData data){
        final List<MaterialData> materialList = data.getNew_resource_list();
        if (materialList != null && materialList.size() > 0) {
            mMaterialContainer.setVisibility(VISIBLE);
            tagNewResource.setVisibility(VISIBLE);
            int count ;
            // Caps the count at three slots: 5 materials give count 3, and 2 materials give count
            // 2. The container must hold at least three MaterialBlockView children for the cast
            // and the index lookups to work.
            if(materialList.size() >= 3){
                count = 3;
            }else{
                count = materialList.size();
            }
            for(int i = 0; i< count; i++){
                MaterialBlockView view = (MaterialBlockView) mMaterialContainer.getChildAt(i);
                view.setVisibility(VISIBLE);
                // An effectively final copy is needed so the anonymous listener can capture the
                // index.
                final int finalI = i;
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickListener.onMaterialClick(v, data.getNew_resource_list().get(finalI));
                    }
                });
                view.setMaterialBlock(materialList.get(i));
            }
            // Hides the unused slots, for example children 1 and 2 when count is 1, so blocks from
            // an earlier call don't stay visible.
            for (int i = count; i < 3; i++) {
                mMaterialContainer.getChildAt(i).setVisibility(GONE);
            }
        }else{
            // A null or empty list hides the whole section; the visibility of the child blocks is
            // left as it was.
            mMaterialContainer.setVisibility(GONE);
            tagNewResource.setVisibility(GONE);
        }
        List<PencilShopData> dataList = data.getSpdiy_package_list();
        // Clearing first makes repeated calls replace the grid contents instead of appending; a
        // null list leaves the grid empty.
        shopAdapter.clearData();
        if (dataList != null) {
            shopAdapter.addDataList(dataList);
        }
        shopAdapter.notifyDataSetChanged();
    }
    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * An inner, non-static class, so holders can reach the view's click listener.
     */
    private class ShopHolder extends BaseRecyclerHolder<PencilShopData> {
        MaterialTag mtTagView;
        SimpleDraweeView sdvTitleImg;
        TextView tvName;

        View priceView;
        TextView tvSourcePrice;
        TextView tvDiscountPrice;

        View buyView;

        /**
         * One builder per holder, reused on every bind; it is cleared before each text it builds.
         */
        HtmlStringBuilder builder = new HtmlStringBuilder();

        ShopHolder(View itemView, int layoutRes) {
            super(itemView, layoutRes);
            mtTagView = (MaterialTag) itemView.findViewById(R.id.tag);
            sdvTitleImg = (SimpleDraweeView) itemView.findViewById(R.id.icon);
            tvName = (TextView) itemView.findViewById(R.id.name);

            priceView = itemView.findViewById(R.id.price_view);
            tvSourcePrice = (TextView) itemView.findViewById(R.id.source_price);
            tvDiscountPrice = (TextView) itemView.findViewById(R.id.discount_price);

            buyView = itemView.findViewById(R.id.buy_ed);

            // getData() is read at click time, so a recycled holder reports the item it currently
            // shows.
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mOnItemClickListener != null){
                        mOnItemClickListener.onClick(v, getData());
                    }
                }
            });

        }

        @Override
        public void setData(PencilShopData data) {
            super.setData(data);
            // Everything is reset to hidden first because recycled holders keep their old
            // visibility and each style case only turns its own parts on. The price row uses
            // INVISIBLE, so it keeps its space.
            priceView.setVisibility(View.INVISIBLE);
            tvSourcePrice.setVisibility(View.GONE);
            tvDiscountPrice.setVisibility(View.GONE);
            buyView.setVisibility(View.GONE);
            mtTagView.setVisibility(View.GONE);

            if (data != null) {
                // Styles 0–3 show prices (the original price only for 1 and 2). Styles 10–13 show
                // the bought view instead. A last digit of 1, 2 or 3 adds a red, blue or yellow
                // tag. Any other code leaves everything hidden.
                switch (data.getStyle()) {
                    case 0: {
                        priceView.setVisibility(View.VISIBLE);
                        tvDiscountPrice.setVisibility(View.VISIBLE);
                    }
                    break;
                    case 1: {
                        mtTagView.setVisibility(View.VISIBLE);
                        priceView.setVisibility(View.VISIBLE);
                        tvSourcePrice.setVisibility(View.VISIBLE);
                        tvDiscountPrice.setVisibility(View.VISIBLE);
                        mtTagView.setDrawableRes(R.drawable.red_tag);
                    }
                    break;
                    case 2: {
                        mtTagView.setVisibility(View.VISIBLE);
                        priceView.setVisibility(View.VISIBLE);
                        tvSourcePrice.setVisibility(View.VISIBLE);
                        tvDiscountPrice.setVisibility(View.VISIBLE);
                        mtTagView.setDrawableRes(R.drawable.blue_tag);
                    }
                    break;

                    case 3: {
                        mtTagView.setVisibility(View.VISIBLE);
                        priceView.setVisibility(View.VISIBLE);
                        tvDiscountPrice.setVisibility(View.VISIBLE);
                        mtTagView.setDrawableRes(R.drawable.yellow_tag);
                    }
                    break;

                    case 10: {
                        buyView.setVisibility(View.VISIBLE);
                    }
                    break;
                    case 11: {
                        buyView.setVisibility(View.VISIBLE);
                        mtTagView.setVisibility(View.VISIBLE);
                        mtTagView.setDrawableRes(R.drawable.red_tag);
                    }
                    break;
                    case 12: {
                        buyView.setVisibility(View.VISIBLE);
                        mtTagView.setVisibility(View.VISIBLE);
                        mtTagView.setDrawableRes(R.drawable.blue_tag);
                    }
                    break;
                    case 13: {
                        buyView.setVisibility(View.VISIBLE);
                        mtTagView.setVisibility(View.VISIBLE);
                        mtTagView.setDrawableRes(R.drawable.yellow_tag);
                    }
                    break;
                }

                builder.clear();
                mtTagView.setText(data.getTag(getContext()));

                PlaceImageUtil.setResPlaceHolder(sdvTitleImg, data.getShop_type(), data.getCategory_id());
                // Logs the corrected thumbnail URL, which is the same URL loaded on the next line.
                CreateUtils.trace(this, "img = " + QiniuUtil.fixQiniuPublicUrl(data.getThumbnail()));
                sdvTitleImg.setImageURI(Uri.parse(QiniuUtil.fixQiniuPublicUrl(data.getThumbnail())));
                tvName.setText(data.getPackage_name());

                int imgId1 = 0;
                int imgId2 = 0;
                // Currency 1 or 2 picks an icon pair: the first for the original price, the second
                // for the discounted price. Any other value leaves both ids at 0.
                switch (data.getCurrency()){
                    case 1:
                        imgId1 = R.drawable.icon_diamond_gary_26;
                        imgId2 = R.drawable.zs_26x26;
                        break;
                    case 2:
                        imgId1 = R.drawable.shop_coin_grey;
                        imgId2 = R.drawable.cloud_gold;
                        break;
                }

                // Both price texts are built even when the style hides them.
                builder.appendDrawable(imgId1).appendSpace().appendInt(data.getOriginal_cost());
                tvSourcePrice.setText(builder.build());
                // Clearing between the two builds keeps the original price out of the discount
                // text.
                builder.clear();
                builder.appendDrawable(imgId2).appendSpace().appendInt(data.getDiscount_cost());
                tvDiscountPrice.setText(builder.build());
            }
        }
    }
    /**
     * Receives taps on grid packages (onClick) and on new material blocks (onMaterialClick).
     */
    public interface OnItemClickListener{
        void onClick(View v, PencilShopData data);
        void onMaterialClick(View v, MaterialData data);
    }
}
