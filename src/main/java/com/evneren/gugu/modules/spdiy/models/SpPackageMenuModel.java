package com.evneren.gugu.modules.spdiy.models;

import com.evneren.gugu.R;
import com.evneren.gugu.modules.spdiy.api.GetMySetListApi;

/**
 * Menu model for a category shown as the user's sets (category 3, expressions). The set list
 * comes in one page; a tapped set opens its resources.
 */
public class SpPackageMenuModel extends AbsResMenuModel<SpDIYPackage> {

    private String category;
    private GetMySetListApi getMySetListApi;

    public SpPackageMenuModel(String category, int sex) {
        super(sex);
        this.category = category;
        getMySetListApi = new GetMySetListApi(null, this);
    }

    @Override
    public boolean isItemNewTag(int position) {
        return dataList.get(position).getHas_new() == 1;
    }

    @Override
    public String getItemName(int position) {
        return dataList.get(position).getSet_title();
    }

    @Override
    public int getItemPlaceImg(int position) {
        return R.drawable.emptystate_look;
    }

    @Override
    public String getItemImgUrl(int position) {
        return dataList.get(position).getSet_title_thumb();
    }

    @Override
    public boolean isItemBuyTag(int position) {
        return false;
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // No current resource here, so res_id goes out empty.
        getMySetListApi.initData(category, sex, "");
    }

    @Override
    public void onLoadMore() {
        // The whole list arrives with the refresh; there is no further page to ask for.
    }
}
