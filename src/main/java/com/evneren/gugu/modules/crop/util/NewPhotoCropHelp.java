/*
 * Starts UCrop cropping of a source image into a file in the temp cache directory, and reads back
 * the cropped path. Every tailor overload funnels into getUCrop, which then starts the crop
 * through a ContextProxy. getUCrop prepares the output file, caps the result at the screen size,
 * and picks the aspect ratio from the from tag and dialogX/dialogY. Overloads without dialogY pass
 * 0. cutResultImage pulls the output path from the result Intent.
 */
package com.evneren.gugu.modules.crop.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.evneren.gugu.common.utils.Constants;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.modules.crop.UCrop;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.LogUtils;

import java.io.File;
import java.io.IOException;

public class NewPhotoCropHelp {

    /**
     * Values for from; only FROM_USER, FROM_TOPIC, FROM_COMIC_CLUB_INCO_ADD and
     * FROM_COMIC_CLUB_INCO_EDIT force a square crop.
     */
    public static final String KEY_FROM = "from";
    public static final String FROM_H5 = "FROM_H5";// H5裁剪
    public static final String FROM_USER = "user"; // 修改头像
    public static final String FROM_GROUP = "group"; // 修改漫团头像
    public static final String FROM_TOPIC = "newtask"; //新建任务封面
    public static final String FROM_COMIC_CLUB_INCO_ADD = "from_comic_club_inco_add"; //投稿详情
    public static final String FROM_COMIC_CLUB_INCO_EDIT = "from_comic_club_inco_edit"; //编辑投稿
    public static final String FROM_CREATE = "create"; //漫画创作

    /**
     * 裁剪
     *
     * @param proxy
     * @param sourceUri 源图片Uri
     * @param from
     */
    public static void tailor(ContextProxy proxy, Uri sourceUri, String from, int dialogX) {
        // Always writes to Constants.TEMP_PHOTO, so crops through this overload reuse the same
        // output file.
        tailor(proxy, sourceUri, Constants.TEMP_PHOTO, from, dialogX);
    }

    public static void tailor(Context context, Uri sourceUri, String fileName, String from, int dialogX) {
        tailor(new ContextProxy(context), sourceUri, fileName, from, dialogX);
    }

    /**
     * 裁剪
     *
     * @param proxy
     * @param sourceUri 源图片Uri
     * @param fileName  裁剪写入文件名
     * @param from
     */
    public static void tailor(ContextProxy proxy, Uri sourceUri, String fileName, String from, int dialogX) {
        tailor(proxy, null, sourceUri, fileName, from, dialogX, 0);
    }

    public static void tailor(ContextProxy proxy, String title, Uri sourceUri, String fileName, String from, int dialogX) {
        tailor(proxy, title, sourceUri, fileName, from, dialogX, 0);
    }

    /**
     * 裁剪并指定宽高比例
     *
     * @param proxy
     * @param title
     * @param sourceUri
     * @param fileName
     * @param from
     * @param dialogX
     * @param dialogY
     */
    public static void tailor(ContextProxy proxy, String title, Uri sourceUri, String fileName, String from, int dialogX, int dialogY) {
        getUCrop(title, sourceUri, fileName, from, dialogX, dialogY)
                .start(proxy);
    }

    public static void tailor(ContextProxy proxy, String title, Uri sourceUri, String fileName, String from, int dialogX, int dialogY, int requestCode) {
        getUCrop(title, sourceUri, fileName, from, dialogX, dialogY)
                .start(proxy,requestCode);
    }

    public static void tailor(ContextProxy proxy, String title, Uri sourceUri, String fileName, String from, int dialogX, int dialogY, int requestCode,boolean isLock) {
        getUCrop(title, sourceUri, fileName, from, dialogX, dialogY)
                .start(proxy,requestCode,isLock);
    }

    @NonNull
    private static UCrop getUCrop(String title, Uri sourceUri, String fileName, String from, int dialogX, int dialogY) {
        // An existing file is reused as the destination; a failed create is only printed, and the
        // crop still starts with that Uri.
        File photo = FileUtil.getFile(FileUtil.getTempCacheDir(), fileName);
        if (photo.exists()) {
            LogUtils.d("tem.jpg 文件存在");
        } else {
            LogUtils.d("tem.jpg 文件不存在");
            try {
                photo.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // 创建uCrop
        UCrop newUCrop = UCrop.of(sourceUri, Uri.fromFile(photo)).withMaxResultSize(ScreenUtil.getWidthPixels(), ScreenUtil.getHeightPixels()).withTitle(title);
        // The from check wins, so a square-crop tag ignores dialogX and dialogY.
        if (setCutSquareSize(from)) {
            newUCrop.withAspectRatio(1, 1);
        } else {
            if(dialogY > 0){
                // Integer math: dialogX 320 and dialogY 480 give 320 * 640 / 480 = 426, so the
                // ratio is 640:426.
                newUCrop.withAspectRatio(640, dialogX * 640 / dialogY);
            }else{
                // dialogY不大于0时直接以dialogX作为高度比例
                newUCrop.withAspectRatio(640, dialogX);
            }
        }
        return newUCrop;
    }

    /**
     * 裁剪结果的文件路径, null when the crop result carries no output
     *
     * @param data 裁剪页面返回的数据
     * @param from 发起裁剪时传入的from
     */
    public static String cutResultImage(Intent data, String from) {
        // from is only logged; it does not change the result.
        Uri output = data == null ? null : UCrop.getOutput(data);
        LogUtils.d("裁剪结果 from=" + from + " output=" + output);
        return output == null ? null : output.getPath();
    }

    public static boolean setCutSquareSize(String from) {
        // A null from throws NullPointerException from the string switch, so every tailor call
        // needs a non-null from.
        switch (from) {
            case FROM_USER:
            case FROM_TOPIC:
            case FROM_COMIC_CLUB_INCO_ADD:
            case FROM_COMIC_CLUB_INCO_EDIT:
                return true;
            default:
                return false;
        }
    }
}
