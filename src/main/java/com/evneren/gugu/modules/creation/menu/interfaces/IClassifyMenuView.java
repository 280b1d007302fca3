/*
 * Contract for a classify menu that hosts child menu views and node views. It shows resource
 * packages, including a hairstyle variant that takes the current clothing position and a pixel
 * size for outer hair, and it returns the result through OnResultCallback. It also switches child
 * menus by type and exposes the current child menu and node view. The child menu and the root view
 * may be null. Back presses and activity results are forwarded to it as well.
 */
package com.evneren.gugu.modules.creation.menu.interfaces;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.annotation.Px;

import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.data.model.menu.ResourceInfoAtom;
import com.evneren.gugu.data.model.menu.ResourcePackageInfo;
import com.evneren.gugu.modules.creation.menu.IMenuRootView;

public interface IClassifyMenuView {

    void setVisible(boolean visible);

    boolean isShown();

    /**
     * 显示资源包
     *
     * @param info     资源包信息
     * @param callback 回调
     */
    void showResourcePackage(ResourcePackageInfo info, OnResultCallback<ResourceInfoAtom> callback);

    /**
     * 显示发型资源包
     *
     * @param resourcePackageInfo 资源包信息
     * @param clothingPosition    资源包里的当前使用的衣服位置
     * @param outerHair           外接头发
     * @param callback            回调
     */
    void showResourcePackageByHairstyle(ResourcePackageInfo resourcePackageInfo,
                                        int clothingPosition,
                                        @Px int outerHair,
                                        OnResultCallback<ResourcePackageInfo> callback);

    void setLastChildrenMenuViewVisible();

    void update(Class<? extends IChildrenMenuView> type);

    @Nullable
    IChildrenMenuView getCurrentChildrenMenuView();

    INodeView getCurrentNodeView();

    boolean onBackPressed();

    boolean onActivityResult_2(int requestCode, int resultCode, Intent data);

    void closeChildrenMenu();

    @Nullable
    IMenuRootView getMenuRootView();
}
