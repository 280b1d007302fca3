/*
 * Shows a shop section built from one PencilData: a "new" area with an optional buy-all material
 * banner and up to three material blocks, and a three-column grid of packages with an optional
 * buy-all banner. bindShopData fills both parts. Each banner appears only when its status is 1,
 * its info is present and its remaining time is positive. When a banner's timer ends, the
 * remaining time is set to zero and that part is bound again, which hides the banner. All clicks
 * go to one Listener, which is checked for null at click time.
 */
package com.evneren.gugu.module.global.createguide.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.model.pencil.MaterialData;
import com.evneren.gugu.data.model.pencil.PencilData;
import com.evneren.gugu.data.model.pencil.PencilShopData;
import com.evneren.gugu.module.global.createguide.register.PencilShopAdapterItem;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.decoration.SpaceItemDecoration;

import java.util.List;

public class ShopBlockView extends LinearLayout {

    private View hasNewContainer;
    private BuyAllClothBlockView buyAllClothBlockView;
    private BuyAllMaterialBlockView buyAllMaterialBlockView;
    private FrameLayout mMaterialContainer;
    private MultipleTypeRecyclerAdapter shopAdapter;
    private Listener mOnItemClickListener;

    public interface Listener {
        void onClickBuyAllSpdiy();

        void onClickSpdiyPackage(@NonNull PencilShopData shopData);

        void onClickBuyAllMaterial();

        void onMaterialClick(@NonNull MaterialData materialData);
    }

    public ShopBlockView(Context context) {
        this(context, null);
    }

    public ShopBlockView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShopBlockView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    private void initView(Context context) {
        inflate(context, R.layout.v_shop_block_view_new, this);
        buyAllClothBlockView = findViewById(R.id.buy_all_cloth);
        buyAllMaterialBlockView = findViewById(R.id.buy_all_material);
        RecyclerView shopList = findViewById(R.id.shop_list);
        shopList.setLayoutManager(new GridLayoutManager(context, 3));
        shopList.addItemDecoration(new SpaceItemDecoration(false, DisplayUtils.dp2px(21), DisplayUtils.dp2px(7)));
        shopList.setNestedScrollingEnabled(false);
        // A package click goes to onClickSpdiyPackage with that package.
        shopAdapter = MultipleTypeRecyclerAdapter.create(context)
                .register(new PencilShopAdapterItem()
                        .itemClick((object, id) -> {
                            if (mOnItemClickListener != null) {
                                mOnItemClickListener.onClickSpdiyPackage(object);
                            }
                        }));
        shopList.setAdapter(shopAdapter);

        hasNewContainer = findViewById(R.id.has_new_container);
        mMaterialContainer = findViewById(R.id.fl_new_material_container);
    }


    public void bindShopData(@NonNull PencilData pencilData) {
        bindMaterialData(pencilData);
        bindSpdiyData(pencilData);
    }

    /**
     * Hiding every container child first means a rebind with fewer materials leaves no blocks from
     * the previous data. The cast below expects a MaterialBlockView at each index up to min(size,
     * 3).
     */
    private void bindMaterialData(@NonNull PencilData pencilData) {
        hasNewContainer.setVisibility(View.VISIBLE);
        for (int i = 0; i < mMaterialContainer.getChildCount(); i++) {
            mMaterialContainer.getChildAt(i).setVisibility(GONE);
        }
        // Example: status 1 with info present but remainingTime 0 gives false, so the banner is
        // hidden.
        boolean buyAllEnable = pencilData.getCloud_package_buy_all_status() == 1 && pencilData.getCloudPackageBuyAllInfo() != null && pencilData.getCloudPackageBuyAllInfo().remainingTime > 0;
        List<MaterialData> materialDataList = pencilData.getNew_resource_list();
        if (buyAllEnable) {
            buyAllMaterialBlockView.setVisibility(View.VISIBLE);
            buyAllMaterialBlockView.setOnBuyClickListener(v -> {
                AnalyticsUtil.trackEvent("cx013");
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onClickBuyAllMaterial();
                }
            });
            // Zeroing remainingTime on the shared PencilData makes the rebind compute buyAllEnable
            // as false. If there are also no materials, the whole "new" area is hidden.
            buyAllMaterialBlockView.setOnTimerOverListener(() -> {
                pencilData.getCloudPackageBuyAllInfo().remainingTime = 0;
                bindMaterialData(pencilData);
            });
            buyAllMaterialBlockView.bindData(pencilData.getCloudPackageBuyAllInfo());
        } else {
            buyAllMaterialBlockView.setVisibility(View.GONE);
        }
        if (!CollectionUtils.isEmpty(materialDataList)) {
            // At most three blocks are filled; with 5 materials only the first three are shown.
            int childCount = Math.min(materialDataList.size(), 3);
            for (int i = 0; i < childCount; i++) {
                MaterialBlockView child = (MaterialBlockView) mMaterialContainer.getChildAt(i);
                child.setVisibility(View.VISIBLE);
                MaterialData data = materialDataList.get(i);
                // data is captured per iteration, so each block reports its own material.
                child.setOnClickListener(v -> {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onMaterialClick(data);
                    }
                });
                child.setMaterialBlock(data);
            }
        }
        // The area is hidden only when there are no materials and no banner. It is made visible
        // again at the start of each bind, so a later bind can show it.
        if (CollectionUtils.isEmpty(materialDataList) && !buyAllEnable) {
            hasNewContainer.setVisibility(GONE);
        }
    }

    private void bindSpdiyData(@NonNull PencilData pencilData) {
        boolean buyAllEnable = pencilData.getSpdiy_buy_all_status() == 1 && pencilData.getSpdiyBuyAllInfo() != null && pencilData.getSpdiyBuyAllInfo().remainingTime > 0;
        if (buyAllEnable) {
            buyAllClothBlockView.setVisibility(View.VISIBLE);
            buyAllClothBlockView.bindData(pencilData.getSpdiyBuyAllInfo());
            buyAllClothBlockView.setOnBuyClickListener(it -> {
                AnalyticsUtil.trackEvent("cx012");
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onClickBuyAllSpdiy();
                }
            });
            // Like the material timer, this zeroes the remaining time and rebinds, which hides the
            // banner.
            buyAllClothBlockView.setOnTimerOverListener(() -> {
                pencilData.getSpdiyBuyAllInfo().remainingTime = 0;
                bindSpdiyData(pencilData);
            });
        } else {
            buyAllClothBlockView.setVisibility(View.GONE);
        }
        // The grid's contents are replaced on every bind, so a null or empty package list leaves
        // the grid empty after the refresh.
        shopAdapter.getContents().clear();
        List<PencilShopData> sShopList = pencilData.getSpdiy_package_list();
        if (!CollectionUtils.isEmpty(sShopList)) {
            shopAdapter.getContents().addAll(sShopList);
        }
        shopAdapter.notifyDataSetChanged();
    }

    /**
     * Null is accepted, because every callback site checks the listener before calling it.
     */
    public void setOnItemClickListener(Listener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }
}
