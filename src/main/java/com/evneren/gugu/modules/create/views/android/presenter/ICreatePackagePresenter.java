/*
 * Contract for a package menu presenter that is generic over its package model type. It is always
 * tied to an ICreateComicPackageView and an ICreateMenuPresenter parent. Views read a package list
 * and the resource list of the selected package through position-indexed accessors, report clicks
 * and paging, and models report refresh, loading and failure through the callbacks.
 */
package com.evneren.gugu.modules.create.views.android.presenter;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

import com.evneren.gugu.modules.create.views.android.model.IMenuModel;
import com.evneren.gugu.modules.create.views.android.view.ICreateComicPackageView;

public interface ICreatePackagePresenter<M extends IMenuModel> extends IMenuPresenter<ICreateMenuPresenter, M, ICreateComicPackageView> {
    boolean isShowPackage();

    String getTitle();

    int getPackageCount();

    String getPackageName(int pos);

    int getPackagePlaceImg(int pos);

    Drawable getPackageDrawable(int pos);

    Uri getPackageUri(int pos);

    boolean isPackageParent(int pos);

    boolean hasPackageChildren(int pos);

    boolean hasPackageNewTag(int pos);

    boolean isPackageSelect(int pos);

    int getPackageResCount();

    @DrawableRes
    int getPackageResPlaceImage(int pos);

    Uri getPackageResImage(int pos);

    int getPackageResImageRes(int pos);

    String getPackageResName(int pos);

    void loadMorePackageRes();

    void onClickPackage(int pos);

    void onClickPackageRes(int pos);

    /**
     * Package refreshes are typed to M, while resource callbacks take any IMenuModel;
     * AbsPackageMenuPresenter compares both with its current models.
     */
    void onRefreshPackage(M model);

    void onRefreshPackageRes(IMenuModel menuModel);

    void loading(IMenuModel menuModel);

    void loadFail(IMenuModel menuModel);

    void onClickReload();

    void onClickJumpShop();

    /**
     * May return null, so callers must check before attaching the adapter.
     */
    @Nullable
    RecyclerView.Adapter getPackageAdapter();

    boolean hasItemNewTag(int position);

    /**
     * In AbsPackageMenuPresenter this clears the view's load-more state before a resource list
     * reloads.
     */
    void resetViewStatus();
}
