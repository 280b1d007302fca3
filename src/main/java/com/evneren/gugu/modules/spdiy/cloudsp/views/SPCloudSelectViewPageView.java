/*
 * Shows one page of shop packages in a GridView and handles selection within it. setDatas stores
 * the page's packages, tab and page index, then installs a new grid adapter sized from the grid's
 * measured height. The adapter calls back onInitData, which selects cell 0. A selection, whether
 * from a touch or from onItemClick(position), saves the tab,page,position location and the
 * package's new state in Settings. It also broadcasts the package id so the header updates, and
 * moves the highlight from the previous cell to the new one.
 */
package com.evneren.gugu.modules.spdiy.cloudsp.views;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.Constants;
import com.evneren.gugu.common.utils.ReceiverUtils;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.analytics.UMAnalyticsManager;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.spdiy.cloudsp.adapters.SPCloudShopSelectGridViewAdapter;
import com.evneren.gugu.modules.spdiy.cloudsp.event.SPCloudShopEvent;
import com.evneren.gugu.modules.spdiy.domain.SpDiyPackage;

import java.util.List;

/**
 * CloudSP Select ViewPageView
 */

public class SPCloudSelectViewPageView extends LinearLayout implements AdapterView.OnItemClickListener, SPCloudShopSelectGridViewAdapter.OnInitFirstViewListener {

    private Context mContext;
    private View mView;
    private List<SpDiyPackage> datas;
    /**
     * The cell currently highlighted on this page, or null before the first selection.
     */
    private SPCloudSelectItemView selectItem;
    private int page;
    private int tabId;
    private GridView mGridView;

    public SPCloudSelectViewPageView(Context context) {
        super(context);

        mContext = context;
        init();
    }

    private void init() {
        mView = View.inflate(getContext(), R.layout.view_spcloud_select_view_page_view, this);

        mGridView = (GridView) mView.findViewById(R.id.gridView);
    }

    public void setDatas(List<SpDiyPackage> datas, int tabId, int page) {
        CreateUtils.trace(this, "setDatas() setData");
        this.datas = datas;
        this.tabId = tabId;
        this.page = page;

        CreateUtils.trace(this, "datas = " + datas);
        //适配器写在 setDatas 中
        int gridViewHeight = mGridView.getMeasuredHeight();
        SPCloudShopSelectGridViewAdapter adapter = new SPCloudShopSelectGridViewAdapter(datas, mContext, gridViewHeight);
        mGridView.setAdapter(adapter);

        mGridView.setOnItemClickListener(this);
    }

    /**
     * 更新云剧商店 头部 礼包 数据
     *
     * @param packageId 礼包 id
     * @param isNew     是否为新礼包 1 新  0 不是
     */
    private void setHeaderViewData(String packageId, int isNew) {
        Bundle bundle = new Bundle();
        bundle.putString(SPCloudShopEvent.KEY_PACKAGE_ID, packageId);
        bundle.putInt(SPCloudShopEvent.KEY_PACKAGE_NEW, isNew);

        ReceiverUtils.sendReceiver(SPCloudShopEvent.EVENT_SP_CLOUD_UPDATE_HEADER_DATA, bundle);
    }

    public SPCloudSelectItemView getSelectItem() {
        return selectItem;
    }

    /**
     * Lets the parent select a cell by index; it passes a null parent and id 0, and the handler
     * reads neither.
     */
    public void onItemClick(int position) {
        if ((SPCloudShopSelectGridViewAdapter) mGridView.getAdapter() == null) {
            CreateUtils.trace(this, "onItemClick(position) adapter = null");
        } else {
            SPCloudSelectItemView itemView = ((SPCloudShopSelectGridViewAdapter) mGridView.getAdapter())
                    .getItemView(position);

            onItemClick(null, itemView, position, 0);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CreateUtils.trace(this, "onItemClick() tabId = " + tabId);
        CreateUtils.trace(this, "onItemClick() selectItem = " + selectItem);
        CreateUtils.trace(this, "onItemClick() tabId = " + tabId + ", page = " + page + ", position = " + position);

        // 记录位置
        StringBuilder sb = new StringBuilder();
        // Stored as, for example, "2,1,5" for tab 2, page 1, position 5, the same page and
        // position pair that SPCloudSelectView.onItemClick takes.
        sb.append(tabId).append(",").append(page).append(",").append(position);
        Settings.setVal(Constants.KEY_SP_DIY_LOCATION, sb.toString());

        // position indexes this page's list, so it must be below that list's size.
        SpDiyPackage spDiyPackage = datas.get(position);

        String packageId = spDiyPackage.getId();
        CreateUtils.trace(this, "onItemClick() packageId = " + packageId);

        setHeaderViewData(packageId, spDiyPackage.getIs_new());

        if (selectItem != null) {
            selectItem.isSelect(false);
        }

        // The view must be a non-null SPCloudSelectItemView, because it is cast and then called
        // directly.
        selectItem = (SPCloudSelectItemView) view;
        CreateUtils.trace(this, "onItemClick() selectItem = " + selectItem);
        selectItem.isSelect(true);

        if (spDiyPackage.getNewTag()) {//小红点
            UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A536);
        }

        // Saved as userId,packageId,isNew, for example "42,7,1" for user 42 and new package 7.
        String keyNew = Settings.getUserId() + "," + packageId + "," + spDiyPackage.getIs_new();
        Settings.setVal(Constants.KEY_SP_DIY_PACKAGE_NEW, keyNew);

        // After 200 ms the cell is selected again and its new marker hidden. The runnable reads
        // the field only when it runs, so if another click lands before then, this applies to the
        // newer cell.
        selectItem.postDelayed(new Runnable() {
            @Override
            public void run() {
                selectItem.isSelect(true);
                selectItem.setNewTag(0);
            }
        },200);
    }

    @Override
    public void onInitData(SPCloudSelectItemView itemView) {
        CreateUtils.trace(this, "onInitData() ");
        onItemClick(null, itemView, 0, 0);
    }
}
