/*
 * Lists the gift packs the user owns as the packages of the suit menu, with a recommended entry in
 * front, and provides the suit list model for the package that is clicked. refresh sends one
 * unpaged request with the character's sex. onGetListSuccess fills packageList, puts a blank entry
 * at index 0 and has the presenter click position 0. onClickPackage marks the selection and picks,
 * creates or reuses a cached resource model for that position: the recommended model at 0 and a
 * suit model for the gift pack at any other position.
 */
package com.evneren.gugu.modules.create.views.android.model.sp;

import android.net.Uri;

import com.facebook.common.util.UriUtil;
import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.interfaces.IListCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.modules.create.game.data.CharacterData;
import com.evneren.gugu.modules.create.views.android.model.AbsPackageMenuModel;
import com.evneren.gugu.modules.create.views.android.model.GetUserGiftpackList;
import com.evneren.gugu.modules.create.views.android.model.IPackageResMenuModel;

import java.util.List;

/**
 * 获取自己的套装
 */

public class SpCharacterSuitPartPackageMenuModel extends AbsPackageMenuModel<GetUserGiftpackList> implements IListCallback<GetUserGiftpackList> {
    private CharacterData characterData;
    public SpCharacterSuitPartPackageMenuModel() {
        // request has no initializer, so it is always null here and is built once per instance.
        if (request == null) {
            request = Request.build("?m=Api&c=Giftpack&a=get_user_giftpack_list").setMethod(0)
                    .setRequestCallback(new RequestCallback(null) {
                        @Override
                        protected void onSuccess(ApiResult apiResult) {
                            List<GetUserGiftpackList> list = apiResult.getSuccessList(new TypeToken<List<GetUserGiftpackList>>() {}.getType(), "list");
                            onGetListSuccess(list);
                        }

                        @Override
                        protected void onFail(Exception e, String error) {
                            onGetListFail(error);
                        }
                    });
        }
    }

    private Request request;


    @Override
    public void onBeforeBind() {

    }

    @Override
    public boolean refresh() {
        // Without a character nothing is sent. False is returned even when a request goes out, and
        // loadMore always returns false, so this list has a single page.
        if (characterData != null) {
            isUpdating = true;
            request.addUrlParams("sex", characterData.getGender().equals("male") ? "1" : "0").sendRequest();
        }
        return false;
    }

    public void setCharacterData(CharacterData characterData) {
        if (this.characterData == null || this.characterData != characterData) {
            this.characterData = characterData;
            // A different character object clears the packs and isInit. The same object keeps
            // them.
            packageList.clear();
            isInit = false;
        }
    }

    @Override
    public boolean loadMore() {
        return false;
    }

    @Override
    public Uri getPackageUri(int position) {
        // Position 0 is the blank entry added in onGetListSuccess and shows the recommend icon.
        // Other positions use the pack's title image at w by w.
        if (position != 0) {
            return TPUtil.cloudSpliceUrl(packageList.get(position).getTitle_image(), w, w);
        } else {
            return UriUtil.getUriForResourceId(R.drawable.icon_suit_recommend);
        }
    }

    @Override
    public boolean hasNewTag(int position) {
        return false;
    }

    @Override
    public boolean isSelect(int position) {
        return packageList.get(position).isSelect();
    }

    @Override
    public void onClickPackage(int position) {
        // Afterwards only the clicked position is selected.
        for (int i = 0; i < packageList.size(); i++) {
            packageList.get(i).setSelect(position == i);
        }
        // Models are cached by list position. A cached suit model gets the current gift pack ID on
        // each click, so it follows whichever pack is now at that position. Its setCharacterData
        // clears its list only when the character object changed.
        IPackageResMenuModel model = packageResMenuModelCache.get(position);
        if (position != 0) {
            if (model == null) {
                model = new SpCharacterSuitPackageResMenuModel();
            }
            ((SpCharacterSuitPackageResMenuModel) model).setCharacterData(characterData);
            ((SpCharacterSuitPackageResMenuModel) model).setGiftPackId("" + packageList.get(position).getGiftpack_id());
        } else {
            if (model == null) {
                model = new SpCharacterSuitRecommendPackageResMenuModel();
            }
            ((SpCharacterSuitRecommendPackageResMenuModel) model).setCharacterData(characterData);
        }
        packageResMenuModelCache.put(position, model);
        model.setPresenter(getPresenter());
        currentPackageResMode = model;
    }

    @Override
    public void onGetListSuccess(List<GetUserGiftpackList> allPackageList) {
        isInit = true;
        isUpdating = false;
        packageList.clear();
        packageList.addAll(allPackageList);
        // The blank entry at index 0 is the recommended entry, so a reply with 5 packs gives 6
        // entries. Clicking 0 through the presenter then selects it and sets up its model.
        packageList.add(0, new GetUserGiftpackList());
        presenter.onClickPackage(0);
    }

    @Override
    public void onGetListFail(String massage) {
        // Only isUpdating is cleared. isInit and the current packs are kept.
        isUpdating = false;
    }

    @Override
    public int getPackagePlaceImage(int position) {
        return R.drawable.emptystate_gift;
    }
}
