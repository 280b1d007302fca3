/*
 * Lists the background history, cached per block size, with slot 0 as the leading entry. Tapping
 * slot 0 posts an EditorEvent on the EventBus. Tapping another entry downloads that item's first
 * resource file into the resource directory and, once it arrives, passes the file to
 * TPUtil.openTailor with the current big-block flag. A loading dialog covers the download and is
 * dismissed on either outcome if an editor view exists.
 */
package com.evneren.gugu.modules.create.views.android.model.clound.reslist;

import com.evneren.gugu.common.api.core.downloader.Callback;
import com.evneren.gugu.common.api.core.downloader.Result;
import com.evneren.gugu.common.json2model.cloud.ResList;
import com.evneren.gugu.common.utils.FileUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.modules.config.Config;
import com.evneren.gugu.modules.create.events.EditorEvent;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.views.EditorView;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class BgCategoryHistoryResModel extends AbsCategoryHistoryResModel {

    public BgCategoryHistoryResModel(int cacheResKey) {
        super(cacheResKey);
    }

    @Override
    public void onClickPackageRes(int position) {
        super.onClickPackageRes(position);
        if (position == 0) {
            EventBus.getDefault().post(new EditorEvent(2, 2));
        } else {
            openImg(position);
        }
    }

    @Override
    protected boolean isBlockSizeDiff() {
        // Background history is stored per block size, so the cache key gets the "_" plus block
        // size suffix.
        return true;
    }

    /**
     * 获得用户下载并打开图片，显示在设计区
     */
    public void openImg(final int position) {
        final EditorView editorView = getEditorView();
        if(editorView != null) {
            editorView.showLoadingDialog();
        }

        // Only the first resource atom is used: its full filename is appended to the public URL
        // for the download, and the stripped name becomes the local file name.
        final String file_name = FileUtil.stripFilename(dataList.get(position).getResatom_list().get(0).getFilename());
        final String url = Config.getQiniuPublicUrl() + dataList.get(position).getResatom_list().get(0).getFilename();
        File target = FileUtil.getFile(FileUtil.getResDir(), file_name);
        FileUtil.downloadFile(url, target.getAbsolutePath(), new Callback() {
            @Override
            public void onSuccess(Result result) {
                CreateUtils.trace(this, "downLoadRes onSuccess");
                // The editor view is looked up again when the download ends, and the file is not
                // opened if none exists at that time.
                EditorView editorView = getEditorView();
                if(editorView != null) {
                    TPUtil.openTailor(result.target, BgCategoryHistoryResModel.this.isBigBlock(), editorView.getActivity());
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
