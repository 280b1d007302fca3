/*
 * Contract for a package's resource grid: a title and, per position, a remote image or resource id
 * with placeholder, a name, a new tag and a click hook. It also has flags for a shop entry and for
 * handling an empty list.
 */
package com.evneren.gugu.modules.create.views.android.model;

import android.net.Uri;
import android.support.annotation.DrawableRes;

import com.evneren.gugu.modules.create.views.android.presenter.ICreatePackagePresenter;

public interface IPackageResMenuModel extends IMenuModel<ICreatePackagePresenter> {
    String getTitle();

    int getPackageResCount();

    Uri getPackageResImage(int position);

    int getPackageResImageRes(int position);

    /**
     * Must be a drawable resource id.
     */
    @DrawableRes
    int getPackageResPlaceImage(int position);

    boolean hasItemNewTag(int position);

    boolean hasShop();

    void onClickPackageRes(int position);

    String getPackageResName(int position);

    boolean needHandleEmpty();
}
