/*
 * Manages the app's on-device storage roots and the file operations built on them. At class load
 * it records the internal and external files and cache roots, and init picks one pair as current
 * from the "isUseExternalSpace" setting. Each app-specific directory getter builds a subfolder
 * under the current roots through createDir, which makes the folder on demand. changeStoragePlace
 * moves both roots to the other side on IO threads; only when both moves succeed does it flip the
 * setting and call init, so later getters resolve against the new roots. Other helpers create,
 * delete, move, copy, read and write files, save bitmaps, measure sizes and free space, and attach
 * a file URI to a camera intent.
 */
package com.evneren.gugu.data.center;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.evneren.gugu.data.R;
import com.evneren.lib.core.app.AppInfo;
import com.evneren.lib.core.app.AppUtils;
import com.evneren.lib.core.common.LogUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class FileUtil {
    /**
     * Binary units, so one G here is 1024^3 = 1,073,741,824 bytes; the double type makes the
     * divisions in countByteToG and countByteToM fractional.
     */
    public static final double FILE_SIZE_G = 1024.0 * 1024 * 1024;
    public static final double FILE_SIZE_M = 1024.0 * 1024;
    /**
     * Resolves to <data dir>/data/<package name>/app; only cleanCacheFromOldVersion reads it, to
     * delete that whole tree.
     */
    private static String PROTECTED_GUGU_DATA_PATH =
            Environment.getDataDirectory().getAbsolutePath()+ File.separator + "data" + File.separator
                    + AppUtils.getApplication().getPackageName() + File.separator + "app";

    /**
     * The four root fields are set once in the static block; the external pair can be null when
     * external storage is unavailable, because getExternalFilesDir and getExternalCacheDir return
     * null then.
     */
    private static File insideStorageDir;
    private static File insideCacheDir;
    private static File outsideStorageDir;
    private static File outsideCacheDir;
    /**
     * These two fields hold references to one of the root pairs, and changeStoragePlace tests them
     * with == against the inside and outside fields, so they must be assigned from those fields
     * and never from new File objects.
     */
    private static File currentStorageDir;
    private static File currentCacheDir;

    static {
        // The roots are captured before init() because init only copies from them; calling it
        // first would leave both current fields null.
        insideStorageDir = AppUtils.getApplication().getFilesDir();
        insideCacheDir = AppUtils.getApplication().getCacheDir();
        outsideStorageDir = AppUtils.getApplication().getExternalFilesDir(null);
        outsideCacheDir = AppUtils.getApplication().getExternalCacheDir();
        init();
    }

    /**
     * Re-reads the setting on every call, so it must run again after the setting changes, as
     * changeStoragePlace does. If external space is chosen while the external roots are null, both
     * current fields become null.
     */
    public static void init() {
        if(SettingsManagement.global().getBoolean("isUseExternalSpace")) {
            currentStorageDir = outsideStorageDir;
            currentCacheDir = outsideCacheDir;
        } else {
            currentStorageDir = insideStorageDir;
            currentCacheDir = insideCacheDir;
        }
    }

    public static File getAppDir() {
        // A null root makes this re-run init and return its result without calling mkdirs; an
        // existing root object whose folder is gone is recreated instead.
        if(currentStorageDir == null) {
            init();
        } else  if(!currentStorageDir.exists()) {
            currentStorageDir.mkdirs();
        }
        return currentStorageDir;
    }

    public static File getServerDir() {
        return createDir(getAppDir(), "server");
    }

    public static File getServerPublicDir() {
        return createDir(getServerDir(), "resources");
    }

    public static File getLocalDir() {
        return createDir(getAppDir(), "local");
    }

    public static File getMobileDir() {
        return createDir(getLocalDir(), "mobile");
    }


    public static File getCharacterAvatarDir() {
        // A multi-segment name works here because checkDir uses mkdirs, which creates server/app,
        // server/app/characters and the avatar folder in one call.
        return createDir(getServerDir(), "app/characters/avatar/");
    }

    public static File getLocalFontsDir() {
        return createDir(getLocalDir(), "asset/Fonts");
    }

    public static File getUserIMDir() {
        return createDir(getLocalDir(), "im");
    }

    public static File getUserIMVoiceDir() {
        return createDir(getUserIMDir(), "voice");
    }

    public static File getObjDir() {
        return createDir(getLocalDir(), "obj");
    }

    public static File getSplashImgDir() {
        return createDir(getLocalDir(), "ads");
    }

    public static File getThemeImgDir() {
        return createDir(getLocalDir(), "theme");
    }

    public static File getCacheDir() {
        // A null current dir means the external cache root was null at class load; the inside
        // cache stands in for it.
        File cacheDir = currentCacheDir != null ? currentCacheDir : insideCacheDir;
        // Recreated on demand because cleanTempCache deletes this whole folder.
        if(!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir;
    }

    public static File getHttpCacheDir() {
        return createDir(getCacheDir(), "http");
    }

    public static File getSysHttpCacheDir() {
        return createDir(getCacheDir(), "sys_http");
    }

    public static File getTempCacheDir() {
        return createDir(getCacheDir(), "temp");
    }

    public static File getPreviewCacheDir() {
        return createDir(getCacheDir(), "preview");
    }

    public static File getFrescoCacheDir() {
        return createDir(getCacheDir(), "fresco");
    }

    public static File getGlideCacheDir() {
        return createDir(getCacheDir(), "glide");
    }

    public static File getIMCacheDir() {
        return createDir(getCacheDir(), "im");
    }

    /**
     * Returns null when external storage is not mounted, so callers must check, as
     * saveImageToGallery does.
     */
    public static File getPublicPictureDir() {
        if(isExternalStorageWritable()) {
            return createDir(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "ChuMan");
        }
        return null;
    }

    /**
     * Nested one level inside the same public pictures subfolder that getPublicPictureDir returns.
     */
    public static File getPublicCameraDir() {
        if(isExternalStorageWritable()) {
            return createDir(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "ChuMan/Camera");
        }
        return null;
    }

    public static File getPublicDownloadDir() {
        if(isExternalStorageWritable()) {
            return createDir(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "ChuMan");
        }
        return null;
    }

    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        // Only the fully mounted state counts; a read-only mount or a missing card gives false.
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    public static File getExternalStorageRootDir() {
        if(isExternalStorageWritable()) {
            return Environment.getExternalStorageDirectory();
        }
        return null;
    }

    /**
     * Always leaves a fresh empty file: any existing file at the path is deleted and recreated. A
     * failed createNewFile is only logged, and the File is still returned.
     */
    public static File newFile(File parent, String fileName) {
        File file = new File(parent, fileName);
        if(!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        if(file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
        } catch (Exception e) {
            LogUtils.e(TAG, e);
        }
        return file;
    }

    /**
     * Same as the parent/name overload, built from one full path; the path must have a parent
     * component for getParentFile to be usable.
     */
    public static File newFile(String pathName) {
        File file = new File(pathName);
        if(!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        if(file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
        } catch (Exception e) {
            LogUtils.e(TAG, e);
        }
        return file;
    }

    /**
     * Creates only the parent folders, never the file itself. A null name is swapped out because
     * the File constructor rejects a null child.
     */
    public static File getFile(File parent, String fileName) {
        if(fileName == null) {
            fileName = "";
        }
        File file = new File(parent, fileName);
        if(!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        return file;
    }

    public static File getFile(String pathName) {
        File file = new File(pathName);
        if(!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        return file;
    }

    public static String getFilePath(File parent, String fileName) {
        return getFile(parent, fileName).getAbsolutePath();
    }

    public static File createDir(File parent, String dirName) {
        return checkDir(new File(parent, dirName));
    }
    public static File createDir(String pathName) {
        return checkDir(new File(pathName));
    }

    /**
     * A regular file sitting at the path is deleted first so that mkdirs can create a directory
     * there; an existing directory is left as is.
     */
    public static File checkDir(File dir) {
        if(dir.exists() && dir.isFile()) {
            dir.delete();
        }
        if(!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * The target is cleared first so that renameTo can succeed. When renameTo fails, for example
     * across file systems between internal and external roots, the bytes are copied instead and
     * the source stays in place. moveDir removes sources only after the whole tree has moved.
     */
    public static boolean moveFile(File fromFile, File toFile) throws IOException {
        delete(toFile);
        LogUtils.i(TAG, "move file:"+fromFile + " to "+toFile);
        return fromFile.renameTo(toFile)
            || copy(fromFile, toFile);
    }

    /**
     * For a file, toParent is the destination file path itself, not a folder. For a directory,
     * each child goes to toParent/childName. That target is first made as an empty file by
     * newFile; the recursive call then deletes it, either before moveFile or because a directory
     * child finds a file there and replaces it with mkdirs. A source that is neither a file nor a
     * directory, such as a missing path, gives false.
     */
    public static boolean moveFileOrDir(File from, File toParent) throws IOException {
        if(from.isFile()) {
            if(toParent.exists()) {
                delete(toParent);
            }
            return moveFile(from, toParent);
        } else if(from.isDirectory()) {
            File[] files = from.listFiles();
            if(toParent.exists() && toParent.isFile()) {
                delete(toParent);
            }
            toParent.mkdirs();
            boolean result = true;
            for (File fromFile:files) {
                // The loop keeps going after a failure, so every child is attempted and result is
                // true only if all of them moved.
                if(!moveFileOrDir(fromFile, newFile(toParent, fromFile.getName()))) {
                    result = false;
                }
            }
            return result;
        } else {
            return false;
        }
    }

    /**
     * Runs the move only when subscribed, on an IO thread, and emits one Boolean. On success the
     * source tree is deleted; on failure the destination is deleted, which removes whatever was
     * copied there. An exception thrown by the move reaches the subscriber as onError.
     */
    public static Observable<Boolean> moveDir(final File from, final File toParent) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                boolean result = moveFileOrDir(from, toParent);
                LogUtils.i(TAG, "move dir result:"+result);
                if(result) {
                    FileUtil.delete(from);
                } else {
                    FileUtil.delete(toParent);
                }
                e.onNext(result);
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * An empty name is rejected so the folder itself is never targeted. getFile may create parent
     * folders as a side effect even though the goal is deletion.
     */
    public static boolean deleteFile(File dir, String fileName) {
        if(!TextUtils.isEmpty(fileName)) {
            return deleteFile(getFile(dir, fileName));
        }
        return false;
    }

    public static boolean deleteFile(String pathName) {
        if(!TextUtils.isEmpty(pathName)) {
            return deleteFile(getFile(pathName));
        }
        return false;
    }

    /**
     * Deletes only regular files; deleteDir below is the folder-only counterpart. Both return
     * false for null.
     */
    public static boolean deleteFile(File file) {
        return file != null && file.isFile() && delete(file);
    }

    public static boolean deleteDir(File file) {
        return file != null && file.isDirectory() && delete(file);
    }

    /**
     * Each entry is first renamed to its path plus the current milliseconds, for example b.txt to
     * b.txt123456, and the renamed entry is then deleted, so the original path is released as soon
     * as the rename succeeds. If the rename fails, the entry is deleted in place. A null or
     * missing file gives false.
     */
    public static boolean delete(File file) {
        if(file != null && file.exists()) {
            if(file.isFile()) {
                LogUtils.i(TAG, "delete file:"+file.getAbsolutePath());
                File tempFile = FileUtil.getFile(file.getAbsolutePath()+System.currentTimeMillis());
                if(file.renameTo(tempFile)) {
                    return tempFile.delete();
                }
                return file.delete();
            } else if(file.isDirectory()) {
                // A null listing, which listFiles returns on an I/O error, is treated like an
                // empty folder.
                File[] files = file.listFiles();
                if(files == null || files.length == 0) {
                    LogUtils.i(TAG, "delete dir:"+file.getAbsolutePath());
                    File tempFile = FileUtil.getFile(file.getAbsolutePath()+System.currentTimeMillis());
                    if(file.renameTo(tempFile)) {
                        return tempFile.delete();
                    }
                    return file.delete();
                } else {
                    // Children are removed first because File.delete only removes empty
                    // directories. Their results are ignored, so the return value reflects only
                    // the final removal of the folder itself.
                    for (File temp:files) {
                        delete(temp);
                    }
                    LogUtils.i(TAG, "delete dir:"+file.getAbsolutePath());
                    File tempFile = FileUtil.getFile(file.getAbsolutePath()+System.currentTimeMillis());
                    if(file.renameTo(tempFile)) {
                        return tempFile.delete();
                    }
                    return file.delete();
                }
            }
        }
        return false;
    }

    /**
     * Streams the whole file through the channels, from 0 to the source size. It returns true
     * whenever no exception occurs, and an IOException from opening or transferring goes to the
     * caller. Errors on close are only printed.
     */
    public static boolean copy(@NonNull File fromFile, @NonNull File toFile) throws IOException {
        FileInputStream inStream = null;
        FileOutputStream outStream = null;
        try {
            if(toFile.exists()) {
                toFile.delete();
            }
            inStream = new FileInputStream(fromFile);
            outStream = new FileOutputStream(toFile);
            FileChannel inChannel = inStream.getChannel(),
                    outChannel = outStream.getChannel();
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } finally {
            try {
                if(inStream != null) {
                    inStream.close();
                }
                if(outStream != null) {
                    outStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    public static void copy(String fromPathName, String toPathName) throws IOException {
        // getFile creates the parent folders of both paths, so the output stream can open even
        // when the destination folder did not exist.
        copy(FileUtil.getFile(fromPathName), FileUtil.getFile(toPathName));
    }

    public static String stripFilename(String string){
        if(!TextUtils.isEmpty(string)) {
            // Takes the text after the last '/': "a/b/c.png" gives "c.png". With no slash,
            // lastIndexOf returns -1, so the substring starts at 0 and the whole string comes
            // back.
            return string.substring(string.lastIndexOf("/") + 1);
        }
        return "";
    }

    public static String newFileNameWithTime(String prefix, String suffix) {
        // For example ("IMG_", ".jpg") gives "IMG_" + the current milliseconds + ".jpg", so names
        // made at different milliseconds never clash.
        return prefix + System.currentTimeMillis() + suffix;
    }

    public static String getFileNameFromUrl(String url) {
        int start = getFileNameStartPositionFromPath(url);
        if(start == -1) {
            return String.valueOf(System.currentTimeMillis());
        }
        return url.substring(start + 1);
    }

    private static int getFileNameStartPositionFromPath(String pathName){
        if(pathName == null ||pathName.trim().length() == 0){
            return -1;
        }
        int windowsStart = pathName.lastIndexOf('\\');
        int unixStart = pathName.lastIndexOf('/');
        // Uses whichever separator occurs later: in "a/b\\c" the backslash at index 3 beats the
        // slash at 1, giving 3. The result is -1 when neither separator occurs.
        return (windowsStart > unixStart) ? windowsStart : unixStart;
    }

    public static String getFileNameNotSuffix(String fileNameAndSuffix){
        if(fileNameAndSuffix ==null || fileNameAndSuffix.trim().length()==0){
            return String.valueOf(System.currentTimeMillis());
        }
        // Cuts at the last dot only: "archive.tar.gz" gives "archive.tar", ".hidden" gives an
        // empty name, and a name without a dot is returned unchanged.
        int index = fileNameAndSuffix.lastIndexOf('.');
        return index >= 0 ? fileNameAndSuffix.substring(0, index)
            : fileNameAndSuffix;
    }

    public static String getFileNameFromUrlNotSuffix(String url) {
        return getFileNameNotSuffix(getFileNameFromUrl(url));
    }

    /**
     * Only the JPG suffix changes the encoding in the save methods; any other value, including
     * ".webp" and ".gif", is written as PNG.
     */
    public static final String MEDIA_SUFFIX_PNG = ".png";
    public static final String MEDIA_SUFFIX_JPG = ".jpg";
    public static final String MEDIA_SUFFIX_GIF = ".gif";
    public static final String MEDIA_SUFFIX_JSON = ".json";
    public static final String MEDIA_SUFFIX_WEBP = ".webp";

    /**
     * Quality 100 gives the least JPEG compression; PNG is lossless, so it ignores the quality
     * value.
     */
    public static void saveBitmapToFile(Bitmap bitmap, String suffix, File toFile) throws IOException {
        FileOutputStream out = new FileOutputStream(toFile);
        if(MEDIA_SUFFIX_JPG.equalsIgnoreCase(suffix)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } else {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        out.flush();
        out.close();
    }

    public static boolean saveBitmapToFileSilent(Bitmap bitmap, String suffix, File toFile) {
        try {
            saveBitmapToFile(bitmap, suffix, toFile);
            return true;
        } catch (IOException| NullPointerException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean saveImageToGallery(Bitmap bitmap, String namePrefix, String nameSuffix) {
        //先保存到公共图片目录，然后利用MediaStore Insert到系统相册，并Scan
        File publicPictures = getPublicPictureDir();
        if(publicPictures == null) {
            return false;
        }
        // The timestamped name keeps repeated saves with the same prefix from overwriting each
        // other.
        String filename = newFileNameWithTime(namePrefix,nameSuffix);
        File toFile = getFile(publicPictures, filename);
        try {
            FileOutputStream out = new FileOutputStream(toFile);
            if(MEDIA_SUFFIX_JPG.equalsIgnoreCase(nameSuffix)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } else {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            out.flush();
            out.close();
        } catch (IOException |NullPointerException e) {
            e.printStackTrace();
            return false;
        }
        try {
            // The same filename is used as the gallery title, with no description. If the insert
            // fails the method returns false, but the file already written to the public folder
            // stays there.
            MediaStore.Images.Media.insertImage(AppUtils.getApplication().getContentResolver(), toFile.getAbsolutePath(), filename, null);
        } catch (FileNotFoundException e) {
            LogUtils.e(e);
            return false;
        }

        // 最后通知图库更新
        AppUtils.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(toFile)));
        return true;
    }

    public static String readStrFromFile(String pathName) throws IOException {
        return readStrFromFile(getFile(pathName));
    }

    public static String readStrFromFile(File file) throws IOException {
        // The buffer is sized from available() and filled by a single read, then decoded as UTF-8.
        InputStream in = new FileInputStream(file);
        int size = in.available();
        byte[] buffer = new byte[size];
        in.read(buffer);
        String content = new String(buffer, StandardCharsets.UTF_8);
        in.close();
        return content;
    }

    public static String readStrFromAssetFile(String assetName) throws IOException {
        // Reads a bundled asset the same way, sizing the buffer from available() and using one
        // read.
        InputStream in = AppUtils.getApplication().getAssets().open(assetName);
        int size = in.available();
        byte[] buffer = new byte[size];
        in.read(buffer);
        String content = new String(buffer, Charset.forName("UTF_8"));
        in.close();
        return content;
    }

    public static void writeStrToFile(String str, File file) throws IOException {
        FileOutputStream fos = new FileOutputStream(file);
        // No charset is given, so the platform default is used, which is UTF-8 on Android. The
        // stream is not in append mode, so any existing content is replaced.
        OutputStreamWriter write = new OutputStreamWriter(fos);
        write.append(str);
        write.close();
        fos.close();
    }

    public static long getFileSize(String filePath) {
        File file = new File(filePath);
        return getFileSize(file);
    }
    public static long getFileSize(File file) {
        // A missing file gives 0. For the total size of a folder tree use countFileSize.
        if(file.exists()) {
            return file.length();
        }
        return 0;
    }

    /**
     * Sums file lengths recursively through subfolders; a null or missing file gives 0.
     */
    public static long countFileSize(File file) {
        long size = 0;
        if(file != null && file.exists()) {
            if(file.isDirectory()) {
                File[] files = file.listFiles();
                for(File temp :files) {
                    size += countFileSize(temp);
                }
            } else {
                size += file.length();
            }
        }
        return size;
    }


    /**
     * A null or missing folder gives 0, which is how an absent external root is reported.
     */
    public static long getFreeSpace(File dir) {
        if(dir != null && dir.exists()) {
            return dir.getFreeSpace();
        }
        return 0;
    }

    public static long getTotalSpace(File dir) {
        if(dir != null && dir.exists()) {
            return dir.getTotalSpace();
        }
        return 0;
    }

    public static long getInsideFreeSpace() {
        // The folder is created first because getFreeSpace returns 0 for a path that does not
        // exist.
        if(!insideStorageDir.exists()) {
            insideStorageDir.mkdirs();
        }
        return getFreeSpace(insideStorageDir);
    }

    public static long getInsideTotalSpace() {
        if(!insideStorageDir.exists()) {
            insideStorageDir.mkdirs();
        }
        return getTotalSpace(insideStorageDir);
    }

    public static long getOutsideFreeSpace() {
        // Guarded for null because the external root may not have been resolved at class load;
        // getFreeSpace then returns 0.
        if(outsideStorageDir != null && !outsideStorageDir.exists()) {
            outsideStorageDir.mkdirs();
        }
        return getFreeSpace(outsideStorageDir);
    }

    public static long getOutsideTotalSpace() {
        if(outsideStorageDir != null && !outsideStorageDir.exists()) {
            outsideStorageDir.mkdirs();
        }
        return getTotalSpace(outsideStorageDir);
    }

    public static double countByteToG(long byteCount) {
        // For example 1,610,612,736 bytes / 1,073,741,824 = 1.5.
        return byteCount / FILE_SIZE_G;
    }

    public static double countByteToM(long byteCount) {
        return byteCount / FILE_SIZE_M;
    }

    public static String countByteToHumanRead(long byteCount) {
        // Below one G the value goes to the MB string: 524,288,000 bytes / 1,048,576 = 500.0. From
        // 1,073,741,824 bytes upward the GB string is used.
        if(byteCount < FILE_SIZE_G) {
            return AppUtils.getApplication().getString(R.string.storage_format_mb, countByteToM(byteCount));
        } else {
            return AppUtils.getApplication().getString(R.string.storage_format_gb, countByteToG(byteCount));
        }
    }


    public static Observable<Boolean> changeStoragePlace(final boolean changeToOutside) {
        // The reference check means nothing moves when the data is already on the requested side,
        // or when the current root is null; both cases fall through to false.
        if(changeToOutside && currentStorageDir == insideStorageDir) {
            // Each moveDir subscribes on its own IO thread, so the cache and files moves run at
            // the same time, and zip waits for both results before combining them.
            return Observable.zip(moveDir(insideCacheDir, outsideCacheDir), moveDir(insideStorageDir, outsideStorageDir), new BiFunction<Boolean, Boolean, Boolean>() {
                @Override
                public Boolean apply(Boolean cache, Boolean storage) throws Exception {
                    LogUtils.i("changeStoragePlace:"+cache+";"+storage);
                    return cache && storage;
                }
            }).doOnNext(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean result) throws Exception {
                    LogUtils.i(TAG, "changeStoragePlace result:"+result);
                    if(result) {
                        // The setting and the roots change only when both moves succeeded. This
                        // callback and the emitted value run on an IO thread unless the caller
                        // adds observeOn.
                        SettingsManagement.global().put("isUseExternalSpace", changeToOutside);
                        FileUtil.init();
                    }
                }
            });
        } else if(!changeToOutside && currentStorageDir == outsideStorageDir) {
            // Mirror of the branch above, moving both roots from external storage back to internal
            // storage.
            return Observable.zip(moveDir(outsideCacheDir, insideCacheDir), moveDir(outsideStorageDir, insideStorageDir), new BiFunction<Boolean, Boolean, Boolean>() {
                @Override
                public Boolean apply(Boolean cache, Boolean storage) throws Exception {
                    LogUtils.i("changeStoragePlace:"+cache+";"+storage);
                    return cache && storage;
                }
            }).doOnNext(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean result) throws Exception {
                    LogUtils.i(TAG, "changeStoragePlace result:"+result);
                    if(result) {
                        SettingsManagement.global().put("isUseExternalSpace", changeToOutside);
                        FileUtil.init();
                    }
                }
            });
        }
        return Observable.just(false);

    }

    public static void cleanCacheFromOldVersion() {
        // Deletes the protected data tree, a fixed list of folders directly under the app root,
        // the local mobile folder and the public ChuMan folder. getFile only creates parent
        // folders, so a listed name that does not exist is simply skipped by delete.
        delete(getFile(PROTECTED_GUGU_DATA_PATH));
        delete(getFile(getAppDir(), "mobile"));
        delete(getFile(getAppDir(), "Fonts"));
        delete(getFile(getAppDir(), "obj"));
        delete(getFile(getAppDir(), "music"));
        delete(getFile(getAppDir(), "sound"));
        delete(getFile(getAppDir(), "resources"));
        delete(getFile(getAppDir(), "images"));
        delete(getFile(getAppDir(), "ads"));
        delete(getFile(getAppDir(), "theme"));
        delete(getFile(getAppDir(), "Pictures"));
        delete(getFile(getAppDir(), "comics"));
        delete(getFile(getAppDir(), "characters"));
        delete(getFile(getAppDir(), "user"));

        // getMobileDir creates the folder before it is deleted, so this call always finds it
        // present.
        delete(getMobileDir());
        // getExternalStorageRootDir also returns null when storage is not mounted, so both checks
        // guard the same case.
        if(isExternalStorageWritable() && getExternalStorageRootDir() != null) {
            delete(getFile(getExternalStorageRootDir(), "ChuMan"));
        }
    }

    public static boolean cleanTempCache() {
        // Removes the whole current cache root with all of its subfolders; getCacheDir recreates
        // the root on its next call.
        return delete(getCacheDir());
    }

    public static boolean cleanResCache() {
        boolean solution = true;

        // Each getter recreates its folder just before deletion. All three deletions are attempted
        // even when one fails, and the result is true only if all of them succeeded. The server
        // folder also holds the resources and avatar subfolders.
        if(!delete(getSplashImgDir())) {
            solution = false;
        }
        if(!delete(getThemeImgDir())) {
            solution = false;
        }
        if(!delete(getServerDir())) {
            solution = false;
        }

        return solution;
    }

    //相机需要用到外部接口
    public static Intent addFileUriToCameraIntent(Intent intent, File file) {
        Uri fileUri;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            fileUri = FileProvider.getUriForFile(AppUtils.getApplication(),
                    AppInfo.getPackageName() + ".provider", file);
            List<ResolveInfo> resInfoList = AppUtils.getApplication().getPackageManager()
                    .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            // Each activity that can handle the intent gets write access to the URI, so whichever
            // camera app the user picks can store the photo.
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                AppUtils.getApplication().grantUriPermission(packageName, fileUri,
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        } else {
            fileUri = Uri.fromFile(file);
        }
        // EXTRA_OUTPUT tells the camera to write the full-size image to this URI instead of
        // returning a thumbnail.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        return intent;
    }


    /**
     * Declared last but used throughout; as a compile-time constant it is inlined, so it is
     * already available to the code that runs during static initialisation.
     */
    public static final String TAG = "FileUtils";
}
