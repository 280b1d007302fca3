/*
 * Feeds the menu grid with one part category's resources (SpDIYRes) for one sex. Each cell reads
 * its title, thumbnail and isNew flag from dataList. A package item (objType 2) also gets a count
 * badge. Refresh sends the category and sex to the API, and load-more asks for the next page only
 * while isLoadMoreEnable allows it.
 */
package com.evneren.gugu.modules.spdiy.models;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.spdiy.SpDIYPackageCategoryListCharacterApi;
import com.evneren.gugu.modules.spdiy.domain.SpDIYRes;

/**
 * Menu model for one part category (4 clothes, 2 face outline, ...): the category's resources of
 * one sex. An item with objType 2 is a package; its badge shows how many resources it holds.
 */
public class SpResAtomMenuModel extends AbsResMenuModel<SpDIYRes> {

    private String category;
    private SpDIYPackageCategoryListCharacterApi spDIYPackageCategoryListCharacterApi;

    public SpResAtomMenuModel(String category, int sex) {
        super(sex);
        this.category = category;
        spDIYPackageCategoryListCharacterApi = new SpDIYPackageCategoryListCharacterApi(null, this);
    }

    @Override
    public boolean isItemNewTag(int position) {
        return dataList.get(position).getIsNew() == 1;
    }

    @Override
    public String getItemName(int position) {
        return dataList.get(position).getTitle();
    }

    @Override
    public int getItemPlaceImg(int position) {
        // The category is compared as a string. "2" gets the face placeholder, and every other
        // value, null included, gets the clothes one.
        return "2".equals(category) ? R.drawable.emptystate_face : R.drawable.emptystate_clothes;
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
    public int getItemNum(int position) {
        SpDIYRes res = dataList.get(position);
        // A package with objType 2 and resNum 5 shows a badge of 5. A single resource, or any
        // other objType, returns 0.
        return res.getObjType() == 2 ? res.getResNum() : 0;
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // The refresh carries both the category and the sex, so a model built for "4" and sex 1
        // only lists that category for that sex.
        spDIYPackageCategoryListCharacterApi.refresh(category, sex);
    }

    @Override
    public void onLoadMore() {
        super.onLoadMore();
        if (isLoadMoreEnable) {
            spDIYPackageCategoryListCharacterApi.loadMoreData();
        }
    }
}
