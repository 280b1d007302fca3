/*
 * Package strip for dialogue resources, filled from the user's package categories. refresh marks
 * the model loaded and busy, then requests categories for spType. On success the list is replaced
 * and a selected placeholder with package id "0" is put in front. The presenter is then told that
 * position 0 was clicked.
 */
package com.evneren.gugu.modules.create.views.android.model;

import android.net.Uri;

import com.facebook.common.util.UriUtil;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.interfaces.IListCallback;
import com.evneren.gugu.common.json2model.cloud.MyPackageCategoryData;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.modules.create.views.android.api.MyPackageCategoryApi;

import java.util.List;

public abstract class AbsDialoguePackageMenuModel extends AbsPackageMenuModel<MyPackageCategoryData> implements IListCallback<MyPackageCategoryData> {
    protected String spType;

    private MyPackageCategoryApi api = new MyPackageCategoryApi(null);

    public AbsDialoguePackageMenuModel() {
    }

    @Override
    public boolean refresh() {
        // Set before the response arrives, so the model counts as loaded while the request is in
        // flight and even after it fails.
        isInit = true;
        isUpdating = true;
        api.myPackageCategory("3", spType, String.valueOf(1), this);

        return false;
    }

    @Override
    public boolean loadMore() {
        return false;
    }

    @Override
    public void onGetListSuccess(List<MyPackageCategoryData> list) {
        isUpdating = false;
        packageList.clear();
        packageList.addAll(list);

        MyPackageCategoryData temp = new MyPackageCategoryData();
        temp.setPackage_id("0");
        temp.setSelect(true);
        // Shifts every fetched package by one: with 4 fetched packages the list holds 5, and
        // fetched package k sits at index k+1.
        packageList.add(0, temp);

        // presenter must be set before the response arrives, as it is used without a null check.
        this.presenter.onClickPackage(0);

    }

    @Override
    public void onGetListFail(String message) {
        // Only the busy flag is cleared; the list keeps whatever it held before.
        isUpdating = false;
    }

    @Override
    public int getPackagePlaceImage(int position) {
        return R.drawable.create_comic_default;
    }

    @Override
    public Uri getPackageUri(int position) {
        // Index 0 shows a bundled icon. Other indexes load a w by w thumbnail, w being 40 dp in
        // px.
        return position == 0 ? UriUtil.getUriForResourceId(R.drawable.icon_recent_normal) : TPUtil.cloudSpliceUrl(packageList.get(position).getTitle_image(), w, w);
    }

    @Override
    public boolean hasNewTag(int position) {
        // A null entry counts as having no new tag.
        return packageList.get(position) != null && packageList.get(position).getNewTag();
    }

    @Override
    public boolean isSelect(int position) {
        return packageList.get(position).isSelect();
    }
}
