/*
 * Extends the root menu contract with what the creation menu adds on top of it. It opens the
 * operation panels (color, VR, VR scene, resource package, face toggle) and navigates to the cloud
 * shop. It also requests previews at a given width and exposes the presenter's preview subjects,
 * selected data and loading/lifecycle transformer.
 */
package com.evneren.gugu.modules.creation.menu;

import android.graphics.Bitmap;
import android.support.annotation.Nullable;

import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.data.model.menu.ResourceInfo;
import com.evneren.gugu.data.model.menu.ResourceInfoAtom;
import com.evneren.gugu.data.model.menu.ResourcePackageInfo;
import com.evneren.gugu.modules.creation.data.MetaData;

import io.reactivex.ObservableTransformer;
import io.reactivex.subjects.PublishSubject;

public interface ICreationMenuRootView extends IMenuRootView {
    void showOperationByColor();
    void showOperationByVr();
    void showOperationByChooseVrScene(ResourceInfo data, boolean isCanDel);
    /**
     * The listener receives the resource atom the user chooses to use from the package.
     */
    void showOperationByChooseResource(ResourcePackageInfo packageInfo, boolean isCanDel, OnResultCallback<ResourceInfoAtom> listener);
    void showToggleFace(int blockPos, String path);

    void gotoCloudShop(int selectPackageId, int selectInfoId);

    void previewCurrentEditBlockScaleByWidth(int previewWidth);

    void previewCurrentSelectedEntityByWidth(int previewWidth);

    /**
     * Previews requested by the two preview methods are delivered as Bitmaps here. The subject may
     * be null, so callers must check it before subscribing.
     */
    @Nullable
    PublishSubject<Bitmap> getCurrentEditBlockPreviewSubject();

    @Nullable
    PublishSubject<Bitmap> getCurrentSelectedEntityPreviewSubject();

    @Nullable
    MetaData getCurrentSelectedMetaData();

    <T> ObservableTransformer<T, T> bindLoadingAndLife();
}
