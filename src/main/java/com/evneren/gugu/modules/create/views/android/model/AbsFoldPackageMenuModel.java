/*
 * Package strip whose entries are FoldMenuItem objects carrying their own name, icon, new-tag,
 * parent, children and selection flags. Each query reads the item at that position.
 */
package com.evneren.gugu.modules.create.views.android.model;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.evneren.gugu.modules.create.views.android.domain.FoldMenuItem;

public abstract class AbsFoldPackageMenuModel extends AbsPackageMenuModel<FoldMenuItem> {
    public AbsFoldPackageMenuModel() {
    }

    @Override
    public String getPackageName(int position) {
        return packageList.get(position).getName();
    }

    @Override
    public Drawable getPackageDrawable(int position) {
        return packageList.get(position).getIcon();
    }

    @Override
    public Uri getPackageUri(int position) {
        // No remote image; the icon comes from getPackageDrawable.
        return null;
    }

    @Override
    public boolean hasNewTag(int position) {
        return packageList.get(position).isHasNewTag();
    }

    @Override
    public boolean isParent(int position) {
        return packageList.get(position).isParent();
    }

    @Override
    public boolean hasChildren(int position) {
        return packageList.get(position).isHasChildren();
    }

    @Override
    public boolean isSelect(int position) {
        return packageList.get(position).isSelected();
    }

    @Override
    public int getPackagePlaceImage(int position) {
        // Returns 0 instead of a drawable id, so no placeholder resource is given.
        return 0;
    }
}
