/*
 * Lists backgrounds from the local cloud cache under key "11", behind a fixed first entry. refresh
 * rebuilds resList synchronously and puts null at index 0. Position 0 therefore shows the
 * btn_create_bg_photo drawable, and a click on it closes the editor controller with code 8. Other
 * entries show a scaled copy of their thumbnail file, made once in the cache directory and then
 * reused. A click on one of them passes the unscaled file to TPUtil.openTailor.
 */
package com.evneren.gugu.modules.create.views.android.model.clound.reslist;

import android.content.Context;
import android.net.Uri;

import com.evneren.gugu.R;
import com.evneren.gugu.common.json2model.cloud.ResList;
import com.evneren.gugu.common.utils.ContextUtil;
import com.evneren.gugu.common.utils.FileUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.libraries.common.BitmapUtils;
import com.evneren.gugu.modules.create.manager.CacheManager;
import com.evneren.gugu.modules.create.views.EditorView;
import com.evneren.gugu.modules.create.views.android.model.AbsPackageResMenuModel;

import java.io.File;
import java.util.List;

public class CameraPackageResMenuModel extends AbsPackageResMenuModel<ResList> {

    @Override
    public void onBeforeBind() {

    }

    @Override
    public String getTitle() {
        Context context = ContextUtil.getApplication();
        return context.getString(R.string.create_mybg);
    }

    @Override
    public boolean hasShop() {
        return false;
    }

    @Override
    public Uri getPackageResImage(int position) {
        Uri data;
        if (position == 0) {data = null;}
        else {
            File mFile = FileUtil.getFile(resList.get(position).getThumbnail());
            File _mFile = null;
            {
                String url = resList.get(position).getThumbnail();
                String fileItem = "";
                // The copy is named after the thumbnail's last path segment. For
                // "dir/sub/pic.jpg", lastIndexOf gives 7, s is 8 and fileItem is "pic.jpg". A
                // trailing "/" makes s equal the length, so no substring is taken.
                if (url.contains("/")) {
                    int s = url.lastIndexOf("/") + 1;
                    if (s > 0 && s < url.length()) {
                        fileItem = url.substring(s, url.length());
                    }
                }
                _mFile = FileUtil.getFile(FileUtil.getCacheDir(), fileItem);
            }
            // A copy made by an earlier call is reused, so scaling runs once per name.
            if (_mFile.exists()) {
                data = Uri.fromFile(_mFile);
            } else {

                // scale the original down into the cache file
                File f = BitmapUtils.scale(Uri.fromFile(mFile), _mFile.getPath(), ".jpg", 100 * 1024);
                data = Uri.fromFile(f);
            }
        }
        return data;
    }

    @Override
    public int getPackageResImageRes(int position) {
        return position == 0 ? R.drawable.btn_create_bg_photo : 0;
    }

    @Override
    public String getPackageResName(int position) {
        return null;
    }

    @Override
    public void onClickPackageRes(int position) {
        EditorView editorView = getEditorView();
        if (position == 0) {
            if (editorView != null && editorView.getController() != null) {
                editorView.getController().close(8);
            }
        } else {
            if (editorView != null && editorView.getActivity() != null) {
                // Passes the unscaled thumbnail file, not the cache copy, with the current
                // isBigBlock() value.
                TPUtil.openTailor(FileUtil.getFile(resList.get(position).getThumbnail()), isBigBlock(), editorView.getActivity());
            }
        }
    }

    @Override
    public boolean refresh() {
        if (presenter != null)
            presenter.loading(this);

        isInit = false;
        isUpdating = false;

        resList.clear();
        List<ResList> cloudCache = CacheManager.getCloudCacheRes("11");
        if (cloudCache != null) {
            resList.addAll(cloudCache);
        }
        // Added after the cache load so that index 0 is the placeholder even when the cache is
        // null or empty.
        resList.add(0, null);

        if (presenter != null)
            presenter.onRefreshPackageRes(this);

        // isInit turns true only after the presenter has the new list.
        isInit = true;
        return false;
    }

    @Override
    public boolean loadMore() {
        return false;
    }

    @Override
    public boolean needHandleEmpty() {
        return false;
    }

}
