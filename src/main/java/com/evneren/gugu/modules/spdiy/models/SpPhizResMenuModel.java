/*
 * Supplies a paged list of SpDIYRes items for a resource menu. Pages are fetched through
 * GetMySetPackageListCharacterApi for one set id and the sex passed to the parent. Each item shows
 * only its title thumbnail over a fixed placeholder, with no name, new tag or buy tag. Refresh
 * always requests the list from the start, while load-more reaches the API only when the parent's
 * isLoadMoreEnable flag allows it.
 */
package com.evneren.gugu.modules.spdiy.models;

import com.evneren.gugu.R;
import com.evneren.gugu.modules.spdiy.api.GetMySetPackageListCharacterApi;
import com.evneren.gugu.modules.spdiy.domain.SpDIYRes;

public class SpPhizResMenuModel extends AbsResMenuModel<SpDIYRes> {

    private String setId;
    private GetMySetPackageListCharacterApi getMySetPackageListCharacterApi;
	public SpPhizResMenuModel(String setId, int sex) {
		super(sex);
		this.setId = setId;

		getMySetPackageListCharacterApi = new GetMySetPackageListCharacterApi(null, this);
	}

	@Override
	public boolean isItemNewTag(int position) {
		return false;
	}

	@Override
	public String getItemName(int position) {
		return "";
	}

	@Override
	public int getItemPlaceImg(int position) {
		return R.drawable.emptystate_look;
	}

	@Override
	public String getItemImgUrl(int position) {
		// Position must be a valid index into dataList, or get throws.
		return dataList.get(position).getTitleThumb();
	}

	@Override
	public boolean isItemBuyTag(int position) {
		return false;
	}


	@Override
    public void onRefresh() {
        super.onRefresh();
        getMySetPackageListCharacterApi.refreshList(setId, sex);
    }

    @Override
    public void onLoadMore() {
        super.onLoadMore();
        if (isLoadMoreEnable) {
            getMySetPackageListCharacterApi.loadMoreList();
        }
    }
}
