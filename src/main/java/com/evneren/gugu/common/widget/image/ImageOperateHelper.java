/*
 * Static entry points for picking, cropping and previewing images. Each open method starts an
 * activity through a ContextProxy. A matching handle method, called from the caller's
 * activity-result handling, turns the result into files passed to an OnResultCallback.
 * handleChooseOnResult, handleCropOnResult and handlePreviewOnResult return true only after
 * calling the callback, so callers can try them in turn and stop at the first that handles the
 * result. The older picker is configured through the shared ImagePicker instance before
 * ImageGridActivity starts; the newer picker hands both launch and result handling to
 * ImageSelectorActivity.
 */
package com.evneren.gugu.common.widget.image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.component.photo.ImageSelectorActivity;
import com.evneren.gugu.component.photo.ImageSelectorConfig;
import com.evneren.gugu.modules.conference.imagepicker.ImagePicker;
import com.evneren.gugu.modules.conference.imagepicker.activity.ImageGridActivity;
import com.evneren.gugu.modules.conference.imagepicker.activity.ImagePreviewDelOrSaveActivity;
import com.evneren.gugu.modules.conference.imagepicker.bean.ImageItem;
import com.evneren.gugu.modules.crop.UCrop;
import com.evneren.gugu.modules.crop.util.NewPhotoCropHelp;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 操作图片的帮助类，图片的选择预览查看裁剪
 */
public class ImageOperateHelper {

    /**
     * Not instantiable; every member is static.
     */
    private ImageOperateHelper() {
    }

    /**
     * Crop uses the literal request code 69 rather than a constant here.
     */
    private static final int REQUEST_CODE_CHOOSE         = 1001;
    private static final int REQUEST_CODE_PREVIEW        = 1003;

    /**
     * Values for the preview activity's mode extra, together with MODE_DEL and MODE_SAVE below.
     */
    private static final int MODE_NONE                   = 3;

    /**
     * 图片相关操作 - 打开选择图片
     *
     * @param context   上下文
     * @param maxLength 支持选择的图片量，最少支持一张。
     */
    public static void openChoose(@NonNull ContextProxy context, @IntRange(from = 1) int maxLength) {
        openChoose(context, maxLength, REQUEST_CODE_CHOOSE);
    }

    /**
     * 图片相关操作 - 打开选择图片
     *
     * @param context     上下文
     * @param maxLength   支持选择的图片量，最少支持一张。
     *                    如果最终选择的图片需要回调到ImageOperateHelper#handleChooseOnResult中，
     *                    且为一张图片时，请使用最终得到的list.get(0)
     * @param requestCode 请求的requestCode
     */
    public static void openChoose(@NonNull ContextProxy context, @IntRange(from = 1) int maxLength, int requestCode) {
        context.startActivityForResult(getChooseIntent(context,maxLength),requestCode);
    }

    /**
     * Configures the shared ImagePicker instance, so these settings stay in place for later
     * launches of the older picker. maxLength 3 gives multi mode with a limit of 3; 1, or any
     * value below it, gives single mode with a limit of 1.
     */
    public static Intent getChooseIntent(@NonNull ContextProxy context, @IntRange(from = 1) int maxLength) {
        if (maxLength > 1) {
            ImagePicker.getInstance().setMultiMode(true);
            ImagePicker.getInstance().setSelectLimit(maxLength);
        } else {
            ImagePicker.getInstance().setMultiMode(false);
            ImagePicker.getInstance().setSelectLimit(1);
        }

        return new Intent(context.getContext(), ImageGridActivity.class);
    }

    /**
     * 新的图片选择器
     *
     * @param context context
     * @param maxLength   支持选择的图片量，最少支持一张。
     */
    public static void openChooseByNew(@NonNull ContextProxy context, @IntRange(from = 1) int maxLength) {
        openChooseByNew(context, maxLength, REQUEST_CODE_CHOOSE);
    }

    public static void openChooseByNew(@NonNull ContextProxy context, @NonNull ImageSelectorConfig config) {
        openChooseByNew(context, config, REQUEST_CODE_CHOOSE);
    }

    /**
     * 新的图片选择器
     *
     * @param context     context
     * @param maxLength   支持选择的图片量，最少支持一张。
     * @param requestCode 请求的requestCode
     */
    public static void openChooseByNew(@NonNull ContextProxy context, @IntRange(from = 1) int maxLength, int requestCode) {
        openChooseByNew(context, new ImageSelectorConfig(maxLength), requestCode);
    }

    /**
     * 新的图片选择器
     *
     * @param context context
     * @param config config
     * @param requestCode 请求的requestCode
     */
    public static void openChooseByNew(@NonNull ContextProxy context, @NonNull ImageSelectorConfig config,
                                       int requestCode) {
        // Both the launch and the matching result handling live in ImageSelectorActivity; pair it
        // with handleChooseOnResultByNew.
        ImageSelectorActivity.open(context, config, requestCode);
    }

    /**
     * 图片相关操作 - 选择图片的回调处理，如果处理到了相关操作这个方法会返回true，并调用callback.onResult
     *
     * @param requestCode handleOnActivityResult带过来的requestCode
     * @param resultCode  handleOnActivityResult带过来的resultCode
     * @param data        handleOnActivityResult带过来的data
     * @param callback    回调
     * @return 是否处理了一次图片选择的回显，如果处理了则返回true
     */
    public static boolean handleChooseOnResult(int requestCode, int resultCode, Intent data, OnResultCallback<List<File>
    > callback) {
        // A null callback makes the result count as unhandled without inspecting it.
        if (callback == null) return false;

        // requestCode is not compared, so any result carrying code 1004 and data is treated as a
        // pick.
        if (resultCode == 1004) {
            if (data != null) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                List<File> list = new ArrayList<>();
                // A missing or empty list still reaches the callback as an empty list and returns
                // true.
                if (images != null && !images.isEmpty()) {
                    for (ImageItem item : images) {
                        list.add(new File(item.path));
                    }
                }
                callback.onResult(list);
                return true;
            }
        }

        return false;
    }

    /**
     * 新的图片选择器的回调处理，如果处理到了相关操作这个方法会返回true，并调用callback.onResult
     *
     * @param requestCode handleOnActivityResult带过来的requestCode
     * @param resultCode  handleOnActivityResult带过来的resultCode
     * @param data        handleOnActivityResult带过来的data
     * @param callback    回调
     * @return 是否处理了一次图片选择的回显，如果处理了则返回true
     */
    public static boolean handleChooseOnResultByNew(int requestCode, int resultCode, Intent data,
                                                    OnResultCallback<List<File>> callback) {
        return ImageSelectorActivity.handleOnResult(requestCode, resultCode, data, callback);
    }

    /**
     * 图片相关操作 - 裁剪传入的图片，如果成功则打开裁剪界面跳转到裁剪界面
     *
     * @param context   上下文
     * @param input     需要裁剪的图片
     * @param maxWidth  最大的输出尺寸宽度，大于0
     * @param maxHeight 最大的输出尺寸高度，大于0
     * @throws IllegalArgumentException maxWidth和maxHeight必须大于0
     */
    public static void openCrop(ContextProxy context, @NonNull File input, @IntRange(from = 1) int maxWidth, @IntRange(from = 1) int
            maxHeight) {
        // The default request code 69 is the only one handleCropOnResult accepts; crops started
        // with another code need getCropOutput instead.
        openCrop(context, input, maxWidth, maxHeight, 69);
    }

    /**
     * 图片相关操作 - 裁剪传入的图片，如果成功则打开裁剪界面跳转到裁剪界面
     *
     * @param context     上下文
     * @param input       需要裁剪的图片
     * @param maxWidth    最大的输出尺寸宽度，大于0
     * @param maxHeight   最大的输出尺寸高度，大于0
     * @param requestCode 请求的requestCode
     * @throws IllegalArgumentException maxWidth和maxHeight必须大于0
     */
    public static void openCrop(ContextProxy context, @NonNull File input, @IntRange(from = 1) int maxWidth, @IntRange(from = 1) int
            maxHeight, int requestCode) {
        openCrop(context, input, maxWidth, maxHeight, requestCode, false);
    }

    /**
     * 图片相关操作 - 裁剪传入的图片，如果成功则打开裁剪界面跳转到裁剪界面
     *
     * @param context     上下文
     * @param input       需要裁剪的图片
     * @param maxWidth    最大的输出尺寸宽度，大于0
     * @param maxHeight   最大的输出尺寸高度，大于0
     * @param requestCode 请求的requestCode
     * @param lockAspect  是否锁定比例
     * @throws IllegalArgumentException maxWidth和maxHeight必须大于0
     */
    public static void openCrop(ContextProxy context, @NonNull File input, @IntRange(from = 1) int maxWidth, @IntRange(from = 1) int
            maxHeight, int requestCode, boolean lockAspect) {
        // Runtime checks back the IntRange annotations, which only lint enforces; zero is rejected
        // too.
        if (maxWidth <= 0) {
            throw new IllegalArgumentException("'width' must not be less than 0");
        }
        if (maxHeight <= 0) {
            throw new IllegalArgumentException("'height' must not be less than 0");
        }

        // The output name is unique per millisecond, so two crops started in the same millisecond
        // share it.
        String name = "tem_" + System.currentTimeMillis() + ".jpg";

        // maxHeight goes before maxWidth in this call.
        NewPhotoCropHelp.tailor(context, null, Uri.fromFile(input), name, "", maxHeight, maxWidth, requestCode, lockAspect);
    }

    /**
     * 图片相关操作 - 裁剪图片的回调处理，如果处理到了相关操作这个方法会返回true，并调用callback.onResult
     *
     * @param requestCode handleOnActivityResult带过来的requestCode
     * @param resultCode  handleOnActivityResult带过来的resultCode
     * @param data        handleOnActivityResult带过来的data
     * @param callback    回调
     * @return 是否处理了一次裁剪的回显，如果处理了则返回true
     */
    public static boolean handleCropOnResult(int requestCode, int resultCode, Intent data, OnResultCallback<File>
            callback) {
        // Each check below returns false without calling the callback: wrong request code, a
        // non-OK result, no data, no output URI or path, or no file on disk.
        if (callback == null) return false;
        if (requestCode != 69) return false;
        if (resultCode == Activity.RESULT_OK) {
            if (data == null) return false;
            android.net.Uri uri = UCrop.getOutput(data);
            if (uri == null || uri.getPath() == null) return false;
            File file = new File(uri.getPath());
            if (!file.exists()) return false;
            callback.onResult(file);
            return true;
        }


        return false;
    }

    /**
     * 图片相关操作 - 获取裁剪后的图片
     *
     * @param data handleOnActivityResult带过来的data
     * @return 裁剪成功的图片，如果失败则返回null
     */
    @Nullable
    public static File getCropOutput(Intent data) {
        // Unlike handleCropOnResult, this checks no request or result code, so any intent whose
        // crop output points at an existing file yields that file.
        if (data == null) {
            return null;
        }
        android.net.Uri uri = UCrop.getOutput(data);
        if (uri == null || uri.getPath() == null) {
            return null;
        }
        File result = new File(uri.getPath());
        if (FileUtils.exists(result)) {
            return result;
        }
        return null;
    }

    private static final int MODE_DEL = 1;
    private static final int MODE_SAVE = 2;

    /**
     * 图片相关操作 - 图片预览操作
     *
     * @param context 上下文
     * @param urls    需要预览的图片地址，地址支持网络和本地
     */
    public static void openPreview(@NonNull ContextProxy context, @NonNull List<android.net.Uri> urls) {
        // Opens without expecting a result, so the mode extra is MODE_NONE.
        openPreview(context, urls, false);
    }

    /**
     * 图片相关操作 - 图片预览操作
     *
     * @param context       上下文
     * @param urls          需要预览的图片地址，地址支持网络和本地
     * @param shouldResult  是否有结果返回，如果为true：本地的图片可以删除，网络图片不能保存和删除
     */
    public static void openPreview(@NonNull ContextProxy context, @NonNull List<android.net.Uri> urls,
                                   boolean shouldResult) {
        // -1 is clamped to the first image by getPreviewIntent.
        openPreview(context, urls, shouldResult, -1);
    }

    /**
     * 图片相关操作 - 图片预览操作
     *
     * @param context       上下文
     * @param urls          需要预览的图片地址，地址支持网络和本地
     * @param shouldResult  是否有结果返回，如果为true：本地的图片可以删除，网络图片不能保存和删除
     * @param defaultIndex  默认预览的图片坐标
     */
    public static void openPreview(@NonNull ContextProxy context, @NonNull List<android.net.Uri> urls,
                                   boolean shouldResult, int defaultIndex) {
        Intent intent = getPreviewIntent(context.getContext(), urls, shouldResult, defaultIndex);
        // A result is requested only when shouldResult is true, under REQUEST_CODE_PREVIEW, which
        // handlePreviewOnResult checks.
        if (shouldResult) {
            context.startActivityForResult(intent, REQUEST_CODE_PREVIEW);
        } else {
            context.startActivity(intent);
        }
    }

    public static Intent getPreviewIntent(Context context, @NonNull List<android.net.Uri> urls,
                                          boolean shouldResult, int defaultIndex) {
        // Clamps into range: index 5 with 3 URIs becomes 2, and -1 becomes 0. With an empty list,
        // an index of 0 or more becomes -1.
        if (defaultIndex < 0) {
            defaultIndex = 0;
        } else if (defaultIndex >= urls.size()) {
            defaultIndex = urls.size() - 1;
        }
        ArrayList<ImageItem> images = new ArrayList<>();
        boolean hasIMG = false;
        for (android.net.Uri url : urls) {
            ImageItem item = new ImageItem();
            // Only the file scheme counts as local. Any other scheme, or none, is stored as a full
            // remote path and marks the list as containing a remote image.
            if ("file".equals(url.getScheme())) {
                item.path = url.getPath();
            } else {
                hasIMG = true;
                item.fullQiniuPath = url.toString();
            }
            images.add(item);
        }
        Intent intent = new Intent(context, ImagePreviewDelOrSaveActivity.class);
        intent.putExtra("extra_image_items", images);
        intent.putExtra("selected_image_position", defaultIndex);

        // Delete mode needs both a requested result and all-local images; a single remote URI
        // drops the whole preview to MODE_NONE.
        if (shouldResult && !hasIMG) {
            intent.putExtra("mode", MODE_DEL);
        } else {
            intent.putExtra("mode", MODE_NONE);
        }
        return intent;
    }

    /**
     * 图片相关操作 - 预览图片的回调处理，如果处理到了相关操作这个方法会返回true，并调用callback.onResult
     *
     * @param requestCode handleOnActivityResult带过来的requestCode
     * @param resultCode  handleOnActivityResult带过来的resultCode
     * @param data        handleOnActivityResult带过来的data
     * @param callback    回调
     * @return 是否处理了一次预览的回显，如果处理了则返回true
     */
    public static boolean handlePreviewOnResult(int requestCode, int resultCode, Intent data, OnResultCallback<List<File>>
            callback) {
        if (callback == null) return false;
        if (requestCode != REQUEST_CODE_PREVIEW) return false;
        // Only result code 1005 with data counts.
        if (resultCode == 1005) {
            if (data == null) return false;
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_image_items");
            List<File> list = new ArrayList<>();
            if (images != null && !images.isEmpty()) {
                for (ImageItem item : images) {
                    // One item without a local path aborts with false and no callback, discarding
                    // the files gathered so far. An empty or missing list still calls back with an
                    // empty list.
                    if (TextUtils.isEmpty(item.path)) {
                        return false;
                    }
                    list.add(new File(item.path));
                }
            }
            callback.onResult(list);
            return true;
        }
        return false;
    }

}
