/*
 * Feeds the menu grid with hair resources, kept as SpDIYRes in the inherited dataList. Each cell
 * shows only the thumbnail URL and the isNew flag, with no caption and no buy tag. Refresh and
 * load-more run the inherited step first and then call the hair API for this model's sex.
 */
package com.evneren.gugu.modules.spdiy.models;

import com.evneren.gugu.R;
import com.evneren.gugu.modules.spdiy.api.GetSpHairResForCreateCharacterApi;
import com.evneren.gugu.modules.spdiy.domain.SpDIYRes;

/**
 * Menu model for the hair category (category 1): the hair resources of one sex, a thumbnail each.
 */
public class SpHairResMenuModel extends AbsResMenuModel<SpDIYRes> {

    private GetSpHairResForCreateCharacterApi getSpHairResForCreateCharacterApi;

    public SpHairResMenuModel(int sex) {
        super(sex);
        // The model passes itself as the API's second argument, and the first argument stays null.
        getSpHairResForCreateCharacterApi = new GetSpHairResForCreateCharacterApi(null, this);
    }

    @Override
    public boolean isItemNewTag(int position) {
        return dataList.get(position).getIsNew() == 1;
    }

    @Override
    public String getItemName(int position) {
        // An empty string rather than null, so the cell's text is blank.
        return "";
    }

    @Override
    public int getItemPlaceImg(int position) {
        return R.drawable.emptystate_haircut;
    }

    @Override
    public String getItemImgUrl(int position) {
        return dataList.get(position).getTitleThumb();
    }

    @Override
    public boolean isItemBuyTag(int position) {
        return false;
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        getSpHairResForCreateCharacterApi.refreshList(sex);
    }

    @Override
    public void onLoadMore() {
        super.onLoadMore();
        // Checked after super.onLoadMore() has run, so a page is only asked for while the
        // inherited flag still allows it.
        if (isLoadMoreEnable) {
            getSpHairResForCreateCharacterApi.loadMoreList();
        }
    }
}
