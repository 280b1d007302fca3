/*
 * Lists the characters returned by GetWorkCharacterApi and hands a clicked one to clickMyDIYPerson
 * after flagging it spdiy. refresh marks isUpdating and starts the request. On success the
 * anonymous callback replaces resList and notifies the presenter, and on failure it reports
 * loadFail. The paging callbacks do nothing.
 */
package com.evneren.gugu.modules.create.views.android.model.clound.reslist;

import android.content.Context;
import android.net.Uri;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ContextUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.data.model.clothing.Character;
import com.evneren.gugu.modules.plan.api.GetWorkCharacterApi;

import java.util.List;

public class PlanPackageResMenuModel extends AbsCharacterPackageResMenuModel<Character> {
    public PlanPackageResMenuModel() {}

    @Override
    public void onBeforeBind() {

    }

    @Override
    public String getTitle() {
        Context context = ContextUtil.getApplication();
        return context.getString(R.string.create_res_type_menu_view_package_plan_character);
    }

    @Override
    public boolean hasShop() {
        return false;
    }

    /**
     * Built at construction with this model's callback, which writes isInit, isUpdating and
     * resList of the enclosing instance.
     */
    private GetWorkCharacterApi mGetWorkCharacterApi = new GetWorkCharacterApi(null, new GetWorkCharacterApi.IGetWorkCharacterApi() {
        @Override
        public void onRefreshSuccess(List<Character> listData) {
            isInit = true;
            isUpdating = false;
            resList.clear();
            // No placeholder is inserted, so positions match the returned list directly.
            resList.addAll(listData);
            presenter.onRefreshPackageRes(PlanPackageResMenuModel.this);
        }

        @Override
        public void onLoadMoreSuccess(List<Character> listData) {

        }

        @Override
        public void onNoMoreData() {

        }

        @Override
        public void onFail(String msg) {
            isUpdating = false;
            if (presenter != null)
                presenter.loadFail(PlanPackageResMenuModel.this);
        }
    });

    private int height = 60;
    /**
     * Thumbnail box: (int)(60 * 417.6 / 998.0) = (int)25.1 = 25 wide by 60 high.
     */
    private int width = (int) (height * 417.6 / 998.0);

    @Override
    public Uri getPackageResImage(int position) {
        return TPUtil.parseImg(resList.get(position).getTitle_thumb(), width, height);
    }

    @Override
    public int getPackageResImageRes(int position) {
        return 0;
    }

    @Override
    public String getPackageResName(int position) {
        return null;
    }

    @Override
    public void onClickPackageRes(int position) {
        // The item in resList is marked spdiy before being passed on. This is the flag
        // DIYCharacterHistoryPackageResMenuModel checks to pick its 25 by 60 thumbnail.
        resList.get(position).setSpdiy(true);
        clickMyDIYPerson(resList.get(position));
        UmengTrackUtils.clickPlanRole();
    }

    @Override
    public boolean loadMore() {
        return false;
    }

    @Override
    public boolean refresh() {
        if (presenter != null)
            presenter.loading(this);

        isUpdating = true;
        mGetWorkCharacterApi.refreshList();
        // The parent refresh result is returned right after the request is started.
        return super.refresh();
    }

    @Override
    public boolean needHandleEmpty() {
        return true;
    }
}
