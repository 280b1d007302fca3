/*
 * Describes one picked image and the names used to store and find it, and as a BaseAttachmentData
 * it can sit in the same list as other attachments. setFullQiniuPath builds the remote object name
 * from the user id, a caller-given type and a suffix. checkLocal and checkCache look for a
 * readable copy of such a name on the device, in the public Pictures directory or in the preview
 * cache.
 */
package com.evneren.gugu.modules.conference.imagepicker.bean;

import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import com.evneren.gugu.common.utils.Constants;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.conference.model.BaseAttachmentData;

import java.io.File;
import java.io.Serializable;

public class ImageItem extends BaseAttachmentData implements Serializable {
    public String path; //图片的路径
    public long id;
    public String name; //图片的名字
    public long size; //图片的大小
    public int width; //图片的宽度
    public int height; //图片的高度
    public String mimeType; //图片的类型
    public long addTime; //图片的创建时间

    public boolean equals(Object o) {
        try {
            ImageItem other = (ImageItem) o;
            // Items match only when paths agree ignoring case and addTime is identical, so the
            // same file with another time counts as different.
            return this.path.equalsIgnoreCase(other.path) && this.addTime == other.addTime;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return super.equals(o);
    }
    
    @Override
    public String toString() {
        return path;
    }

    /**
     * Any type other than JPEG or PNG, including null, yields ".jpg".
     */
    public String getMimeTypeText() {
        if ("image/jpeg".equals(mimeType))
            return ".jpg";
        else if ("image/png".equals(mimeType))
            return ".png";
        return ".jpg";
    }
    
    public String fullCompressPath;//压缩后相机拍摄文件位置
    public String fullQiniuPath;//七牛储存名称

    public String getFullQiniuPath() {
        return fullQiniuPath;
    }

    /**
     * suffix is appended as given, so it needs its leading dot, e.g. from getMimeTypeText; null or
     * empty becomes ".jpg". User 121 with type "abc" gives the prefix followed by pic_121_abc.jpg.
     */
    public void setFullQiniuPath(String type,String suffix) {
        this.fullQiniuPath = Constants.BLOG_IMG_QINIU_PREFIX + "pic_" + SettingsManagement.getUserId() + "_" + type + (TextUtils.isEmpty(suffix) ? ".jpg": suffix);
    }

    /**
     * 检查本地是否存在此文件
     * @param fullPath closeTaskSuccess(项目名)/catedata/pic_121(用户ID)_113139963104420720201(上传图片的时间戳).jpg
     * @return bool
     */
    public boolean checkLocal(String fullPath) {
        // A name with no slash, or ending in a slash, yields no file name and counts as absent.
        if (TextUtils.isEmpty(slipPath(fullPath)))
            return false;
        String localPath = localPath(fullPath);
        File targetFile = new File(localPath);
        if (targetFile.exists()) {
            // 存在后进行校验
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the header is parsed, so no pixel memory is allocated; an empty outMimeType
            // means the decoder did not recognise the file as an image.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(localPath, options);
            if (TextUtils.isEmpty(options.outMimeType)) {
                return false;
            }
        }
        // A missing file returns false here; an existing one reaches this only after passing the
        // header check.
        return targetFile.exists();
    }

    public boolean checkCache(String fullPath) {
        if (TextUtils.isEmpty(slipPath(fullPath)))
            return false;
        // Same check as checkLocal, but cachePath is given the whole fullPath, not just its file
        // name.
        String localPath = cachePath(fullPath);
        File targetFile = new File(localPath);
        if (targetFile.exists()) {
            // 存在后进行校验
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(localPath, options);
            if (TextUtils.isEmpty(options.outMimeType)) {
                return false;
            }
        }
        return targetFile.exists();
    }

    /**
     * 截取文件名称
     * @param path endata/pic_121_113139963104420720201.jpg
     * @return pic_121_113139963104420720201.jpg
     */
    private String slipPath(String path) {
        // "endata/pic_1_2.jpg" has its last slash at index 6, so start is 7 and "pic_1_2.jpg" is
        // returned; "abc/" gives start 4, equal to the length, so "" is returned.
        if (path.contains("/")) {
            int start = path.lastIndexOf("/") + 1;
            if (start > 0 && start < path.length()) {
                return path.substring(start);
            }
        }
        return "";
    }

    public String localPath(String fullPath) {
        File sdcardDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return sdcardDir.getPath() + "/ChuMan/" + File.separator + slipPath(fullPath);
    }

    public String cachePath(String fullPath) {
        return FileUtil.getFilePath(FileUtil.getPreviewCacheDir(), fullPath);
    }
}
