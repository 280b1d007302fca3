/*
 * Lists the user's characters from CharacterListApi behind an add button at index 0. The
 * constructor creates the API with a callback and calls getCharacters at once, so loading starts
 * when the model is built, and refresh later calls refreshList. Each successful result replaces
 * resList and puts null at index 0, which shows the btn_create_menu_add drawable. Clicking that
 * entry asks the editor controller to add a character, and other clicks go to clickMyDIYPerson.
 */
package com.evneren.gugu.modules.create.views.android.model.clound.reslist;

import android.content.Context;
import android.net.Uri;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.diy.CharacterListApi;
import com.evneren.gugu.common.utils.ContextUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.model.clothing.Character;
import com.evneren.gugu.modules.create.views.android.presenter.ICreateMenuPresenter;

import java.util.ArrayList;

public class QPackageResMenuModel extends AbsCharacterPackageResMenuModel<Character> {

    /**
     * Created in the constructor; its callback writes this model's resList, isInit and isUpdating.
     */
    private CharacterListApi api;

    public QPackageResMenuModel() {
        api = new CharacterListApi(null, new CharacterListApi.ICharacterListCallback() {
            @Override
            public void onRefresh(ArrayList<Character> list) {
                isInit = true;
                isUpdating = false;
                resList.clear();
                resList.addAll(list);
                // Inserted after the results so index 0 is the add entry even when the list is
                // empty.
                resList.add(0, null);
                if (presenter != null) {
                    presenter.onRefreshPackageRes(QPackageResMenuModel.this);
                }
            }

            @Override
            public void onLoadMore(ArrayList<Character> list) {}

            @Override
            public void onNoMoreData() {}

            @Override
            public void onCharacterListError() {
                isUpdating = false;
                if (presenter != null) {
                    presenter.loadFail(QPackageResMenuModel.this);
                }
            }
        });
        api.getCharacters();
    }

    @Override
    public void onBeforeBind() {

    }

    @Override
    public String getTitle() {
        Context context = ContextUtil.getApplication();
        return context.getString(R.string.create_res_type_menu_view_package_qdiy);
    }

    @Override
    public boolean hasShop() {
        return false;
    }

    @Override
    public Uri getPackageResImage(int position) {
        // A null Uri at 0 leaves the picture to getPackageResImageRes.
        return position == 0 ? null : TPUtil.parseImg(resList.get(position).getTitle_thumb(), w, w);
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
            // The controller is reached through the parent presenter, which must be an
            // ICreateMenuPresenter with an editor view and a controller. Otherwise the click does
            // nothing.
            if (getPresenter() != null
                    && getPresenter().getParentPresenter() != null
                    && getPresenter().getParentPresenter() instanceof ICreateMenuPresenter) {
                ICreateMenuPresenter pre = (ICreateMenuPresenter) getPresenter().getParentPresenter();
                if (pre.getEditorView() != null && pre.getEditorView().getController() != null) {
                    // Set before close(9), so the value is already stored when close runs.
                    pre.getEditorView().getController().setAddCharacterType(2);
                    pre.getEditorView().getController().close(9);
                }
            }
        } else {
            clickMyDIYPerson(resList.get(position));
        }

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
        api.refreshList();
        return super.refresh();
    }

    @Override
    public boolean needHandleEmpty() {
        return true;
    }
}
