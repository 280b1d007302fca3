/*
 * Contract for a package strip. Each position gives a name, a drawable or image URI with a
 * placeholder, and new-tag, tree and selection flags, plus a click hook. The resource model of the
 * current package is exposed for the grid.
 */
package com.evneren.gugu.modules.create.views.android.model;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.DrawableRes;

import com.evneren.gugu.modules.create.views.android.presenter.ICreatePackagePresenter;

public interface ICreateComicPackageModel extends IMenuModel<ICreatePackagePresenter> {
    int getPackageCount();

    String getPackageName(int position);

    Drawable getPackageDrawable(int position);

    Uri getPackageUri(int position);

    /**
     * Must return a drawable resource id, as the annotation requires.
     */
    @DrawableRes
    int getPackagePlaceImage(int position);

    boolean hasNewTag(int position);

    boolean isParent(int position);

    boolean hasChildren(int position);

    boolean isSelect(int position);

    void onClickPackage(int position);

    IPackageResMenuModel getCurrentPackageResMenuModel();
}
