/*
 * Lists the resources inside one background package. Tapping an item records it in the background
 * history cache under "10_" plus the block size, the same "key_blockSize" form the history list
 * reads. It then downloads the item's first resource file into the resource directory and passes
 * it to TPUtil.openTailor with the big-block flag. A loading dialog is shown while the download
 * runs.
 */
package com.evneren.gugu.modules.create.views.android.model.clound.reslist;

import com.evneren.gugu.common.api.core.downloader.Callback;
import com.evneren.gugu.common.api.core.downloader.Result;
import com.evneren.gugu.common.json2model.cloud.ResList;
import com.evneren.gugu.common.utils.FileUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.modules.config.Config;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.manager.CacheManager;
import com.evneren.gugu.modules.create.views.EditorView;
import com.evneren.gugu.modules.create.views.android.model.AbsCloudPackageInfoResListMenuModel;

import java.io.File;

public class BgCloudPackageInfoResListMenuModel extends AbsCloudPackageInfoResListMenuModel {

    @Override
    public boolean needHandleEmpty() {
        return true;
    }

    @Override
    public void onClickPackageRes(int position) {
        // The clicked position indexes resList directly; there is no placeholder slot here, unlike
        // the category lists.
        openImg(resList.get(position));
    }

    @Override
    public boolean hasShop() {
        return false;
    }

    /**
     * 获得用户下载并打开图片，显示在设计区
     */
    public void openImg(final ResList resList) {
        // 缓存背景
        CacheManager.saveCloudCacheRes(resList, "10_" + getBlockSize());

        // The dialog is shown before the asynchronous download starts, and both callbacks dismiss
        // it.
        final EditorView editorView = getEditorView();
        if(editorView != null) {
            editorView.showLoadingDialog();
        }

        // Only the first resource atom is used: its full filename forms the download URL and its
        // stripped name the local file.
        final String file_name = FileUtil.stripFilename(resList.getResatom_list().get(0).getFilename());
        final String url = Config.getQiniuPublicUrl() + resList.getResatom_list().get(0).getFilename();
        File target = FileUtil.getFile(FileUtil.getResDir(), file_name);
        FileUtil.downloadFile(url, target.getAbsolutePath(), new Callback() {
            @Override
            public void onSuccess(Result result) {
                CreateUtils.trace(this, "downLoadRes onSuccess");
                // The editor view is looked up again at callback time, and the file is not opened
                // if none exists.
                EditorView editorView = getEditorView();
                if(editorView != null) {
                    TPUtil.openTailor(result.target, BgCloudPackageInfoResListMenuModel.this.isBigBlock(), editorView.getActivity());
                    editorView.dismissLoadingDialog();
                }
            }

            @Override
            public void onFailed(Exception ex) {
                CreateUtils.trace(this, "downLoadRes onFailure");
                EditorView editorView = getEditorView();
                if(editorView != null) {
                    editorView.dismissLoadingDialog();
                }
            }
        });
    }
}
