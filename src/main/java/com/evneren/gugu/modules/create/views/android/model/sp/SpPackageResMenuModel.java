/*
 * Lists the user's own DIY characters as a package menu, loaded through SpDIYCharacterListApi.
 * refresh marks the model as updating and starts the request. On success the callback replaces
 * resList with the returned characters behind a null add entry at index 0 and notifies the
 * presenter; on failure it clears isUpdating and reports the error. Position 0 is drawn from a
 * drawable and, when clicked, passes control to the editor controller, while other positions open
 * the chosen character. Paging is not supported and there is no shop.
 */
package com.evneren.gugu.modules.create.views.android.model.sp;

import android.net.Uri;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.spdiy.SpDIYCharacterListApi;
import com.evneren.gugu.common.utils.ContextUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.model.clothing.Character;
import com.evneren.gugu.modules.create.views.EditorView;
import com.evneren.gugu.modules.create.views.android.model.clound.reslist.AbsCharacterPackageResMenuModel;
import com.evneren.gugu.modules.create.views.android.presenter.ICreateMenuPresenter;
import com.evneren.gugu.modules.spdiy.domain.SpDIYCharacterData;

import java.util.List;

public class SpPackageResMenuModel extends AbsCharacterPackageResMenuModel<Character> {

    private int height = 60;
    /**
     * Thumbnails keep a fixed aspect ratio at a height of 60: 60 times 417.6/998 is about 25.1,
     * which is truncated to a width of 25.
     */
    private int width = (int) (height * (417.6 / 998));

    private SpDIYCharacterListApi api = new SpDIYCharacterListApi(null, new SpDIYCharacterListApi.SpDIYCharacterListApiCallback() {
        @Override
        public void onSpDIYCharacterListApiSucceed(SpDIYCharacterData spDIYCharacterData) {
            isInit = true;
            isUpdating = false;
            // The list is rebuilt rather than appended to, and the null at index 0 is the add
            // entry that getPackageResImageRes draws.
            resList.clear();
            resList.addAll(spDIYCharacterData.getCharacters());
            resList.add(0, null);
            presenter.onRefreshPackageRes(SpPackageResMenuModel.this);
            //添加热点提示
            addTips(spDIYCharacterData.getCharacters());
        }

        @Override
        public void onSpDIYCharacterListApiFail() {
            isUpdating = false;
            if (presenter != null) {
                presenter.loadFail(SpPackageResMenuModel.this);
            }

        }
    });

    private void addTips(List<Character> characters) {
        EditorView e = getEditorView();
        if(e != null){
            // Passes 1 when at least one character came back and 0 when the list is empty.
            e.getActivity().clickCharacterTips(characters.size() > 0 ? 1 : 0);
        }
    }

    @Override
    public String getTitle() {
        return ContextUtil.getApplication().getString(R.string.create_res_type_menu_view_package_spdiy);
    }

    @Override
    public void onBeforeBind() {

    }

    @Override
    public boolean refresh() {
        if (presenter != null) {
            presenter.loading(this);
        }
        isUpdating = true;
        api.initData();
        return super.refresh();
    }

    @Override
    public boolean hasShop() {
        return false;
    }

    @Override
    public Uri getPackageResImage(int position) {
        // The two image methods split the work: position 0 has no Uri and uses a drawable, while
        // every other position gets a thumbnail Uri from TPUtil.parseImg and resource 0.
        return position == 0 ? null : TPUtil.parseImg(resList.get(position).getTitle_thumb(), width, height);
    }

    @Override
    public int getPackageResImageRes(int position) {
        return position == 0 ? R.drawable.btn_create_menu_add : 0;
    }

    @Override
    public String getPackageResName(int position) {
        return null;
    }

    @Override
    public void onClickPackageRes(int position) {
        if (position == 0) {
            // Proceeds only when the parent presenter is an ICreateMenuPresenter whose editor view
            // and controller exist; otherwise a click on position 0 does nothing.
            if (getPresenter() != null && getPresenter().getParentPresenter() != null && getPresenter().getParentPresenter() instanceof ICreateMenuPresenter) {
                ICreateMenuPresenter createMenuPresenter = (ICreateMenuPresenter) getPresenter().getParentPresenter();
                if (createMenuPresenter.getEditorView() != null && createMenuPresenter.getEditorView().getController() != null) {
                    // The add-character type is set on the controller before close is called.
                    createMenuPresenter.getEditorView().getController().setAddCharacterType(1);
                    createMenuPresenter.getEditorView().getController().close(9);
                }
            }

        } else {
            // The character is flagged as a DIY one before it is passed to clickMyDIYPerson.
            resList.get(position).setSpdiy(true);
            clickMyDIYPerson(resList.get(position));
        }
    }

    @Override
    public boolean loadMore() {
        return false;
    }

    @Override
    public boolean needHandleEmpty() {
        return true;
    }


}
