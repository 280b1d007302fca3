/*
 * Opens the camera app and asks it to write the photo to capture/tem.jpg under a cache directory.
 * The result returns to the activity under MYINFOACTIVITY_PHOTOHRAPH.
 */
package com.evneren.gugu.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.evneren.gugu.image.FileUtil;

import java.io.File;

/**
 * 调用相机的util
 */
public class CaptureUtil {
    //调用相机拍照
    public static void openCapture(Activity context) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File dir = new File(FileUtil.getSDCardCachePath("ChuMan") + "/capture");
        dir.mkdirs();// 创建文件夹
        // The file name is fixed, so each capture replaces the previous photo.
        File file = new File(dir, "tem.jpg");
        Uri uri = Uri.fromFile(file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);// 指定图片输出地址
        context.startActivityForResult(intent, Constants.MYINFOACTIVITY_PHOTOHRAPH);
    }
}
