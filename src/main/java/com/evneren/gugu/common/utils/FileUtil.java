/*
 * Manages the app's on-device files. It picks the current storage and cache roots, builds named
 * subfolders and file names under them, and offers helpers to copy, move, delete, unzip, read,
 * write, measure sizes and check permissions. A static initializer reads four root directories
 * from the application context and calls init(). init() picks the internal or external pair from
 * the Settings flag and passes it to DataLayer. Each folder getter goes through getAppDir() or
 * getCacheDir() and then createDir(), so asking for a folder also creates it. changeStoragePlace()
 * moves both roots on IO threads and re-runs init() only when both moves succeed.
 */
package com.evneren.gugu.common.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.downloader.Callback;
import com.evneren.gugu.common.api.core.downloader.FileDownloader;
import com.evneren.gugu.common.api.core.xutils.XUtilsNetHandler;
import com.evneren.gugu.common.interfaces.ICopyFileCallback;
import com.evneren.gugu.common.utils.event.WriteStorageStateEvent;
import com.evneren.gugu.common.utils.secure.SecureUtil;
import com.evneren.gugu.data.DataLayer;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.manager.CacheManager;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

import org.greenrobot.eventbus.EventBus;

public class FileUtil {

    public static final String TAG = "FileUtils";

    public static final String MEDIA_SUFFIX_PNG = ".png";
    public static final String MEDIA_SUFFIX_JPG = ".jpg";
    public static final String MEDIA_SUFFIX_JSON = ".json";
    /**
     * The 1024d literal makes the whole product a double, 1073741824.0, while FILE_SIZE_M is an
     * int product, 1048576, widened to double; both let the byte conversions below divide without
     * integer truncation.
     */
    public static final double FILE_SIZE_G = 1024d * 1024 * 1024;
    public static final double FILE_SIZE_M = 1024 * 1024;
    /**
     * 控网内部存储空间
     */
    private static File insideStorageDir;
    /**
     * 控网内部缓存空间
     */
    private static File insideCacheDir;
    /**
     * 控网外部存储空间
     */
    private static File outsideStorageDir;
    /**
     * 控网外部缓存空间
     */
    private static File outsideCacheDir;
    /**
     * 当前存储目录
     */
    private static File currentStorageDir;
    /**
     * 当前缓存目录
     */
    private static File currentCacheDir;

    static {
        // The static block runs on the class's first use, so ContextUtil must already hold the
        // application by then; the four roots are fixed here and init() only chooses between them.
        insideStorageDir = ContextUtil.getApplication().getFilesDir();
        insideCacheDir = ContextUtil.getApplication().getCacheDir();
        outsideStorageDir = ContextUtil.getApplication().getExternalFilesDir("");
        outsideCacheDir = ContextUtil.getApplication().getExternalCacheDir();
        // init() runs after all four roots are assigned, because it copies one of the two pairs
        // into the current fields.
        init();
    }

    /**
     * Sets both current fields together from the same pair, so storage and cache always sit on the
     * same side. changeStoragePlace() calls this again after a successful move, which repoints
     * every later getter.
     */
    public static void init() {
        if (Settings.isUseExternalSpace()) {
            currentStorageDir = outsideStorageDir;
            currentCacheDir = outsideCacheDir;
        } else {
            currentStorageDir = insideStorageDir;
            currentCacheDir = insideCacheDir;
        }
        // DataLayer receives the new cache and storage roots on every call, so its paths follow
        // each switch of location.
        DataLayer.changeStorageDir(currentCacheDir, currentStorageDir);
    }

    /**
     * 获取应用存储空间
     * @return 应用存储空间
     */
    public static File getAppDir() {
        // A null root makes init() run again. A root that exists as a field but has been removed
        // on disk, for example by cleanResCache() or delete(), is re-created here before it is
        // returned.
        if (currentStorageDir == null) {
            init();
        } else if (!currentStorageDir.exists()) {
            currentStorageDir.mkdirs();
        }
        return currentStorageDir;
    }

    /**
     * 获取移动端资源根目录
     * @return
     */
    public static File getMobileDir() {
        // Every folder getter below has the same shape: a fixed child name under a parent getter,
        // with createDir() making each level that is missing, so nested getters such as
        // getComicBGDir() create comics and then bgs.
        return createDir(getAppDir(), "mobile");
    }

    /**
     * 获取漫画相关文件根目录
     * @return
     */
    public static File getComicDir() {
        return createDir(getAppDir(), "comics");
    }

    /**
     * 获取控网背景存放目录
     * @return
     */
    public static File getComicBGDir() {
        return createDir(getComicDir(), "bgs");
    }

    /**
     * 生成新的背景文件名称
     * @param mediaSuffix 媒体文件后缀
     * @return
     */
    public static String newUserBGFileName(String mediaSuffix) {
        // The random part comes from SecureUtil.getRandomInt(); for user id 42 and suffix .png the
        // result looks like bg_42_<random int>.png.
        return "bg" + "_" + SettingsManagement.getUserId() + "_" + SecureUtil.getRandomInt() + mediaSuffix;
    }

    /**
     * 获得编辑数据存放目录
     * @return
     */
    public static File getComicJsonDir() {
        return createDir(getComicDir(), "json");
    }

    /**
     * 生成新的编辑数据文件名称
     * @return
     */
    public static String newComicJsonFileName(String temp) {
        // The caller supplies the varying part; with user id 42, newComicJsonFileName("1700")
        // gives json_42_1700.json.
        return "json" + "_" + SettingsManagement.getUserId() + "_" + temp + MEDIA_SUFFIX_JSON;
    }

    /**
     * 获取漫画标题目录
     * @return
     */
    public static File getComicTitlesDir() {
        return createDir(getComicDir(), "titles");
    }

    /**
     * 生成漫画标题文件名称
     * @param comicID 漫画id
     * @param index 页码
     * @param temp 时间戳
     * @param mediaSuffix 媒体文件后缀
     * @return
     */
    public static String newComicTitleFileName(int comicID, int index, String temp, String mediaSuffix) {
        // Joins the parts with underscores; user 42, comic 7, page 3, temp "abc", suffix .png give
        // title_42_7_3_abc.png.
        return "title" + "_" + SettingsManagement.getUserId() + "_" + comicID
                + "_" + index + "_" + temp + mediaSuffix;
    }

    /**
     * 获取资源商城资源类
     *
     * @return
     */
    public static File getResDir() {
        return createDir(getAppDir(), "resources");
    }

    /**
     * 获取角色存放目录
     *
     * @return
     */
    public static File getCharactersDir() {
        return createDir(getAppDir(), "characters");
    }

    /**
     * 获取角色标题存储目录
     */
    public static File getCharacterTitlesDir() {
        return createDir(getCharactersDir(), "titles");
    }

    /**
     * 生成新的角色标题文件名
     *
     * @param isSpCharacter
     * @param temp
     * @param mediaSuffix
     * @return
     */
    public static String newCharacterTitleFileName(boolean isSpCharacter, String temp, String mediaSuffix) {
        // The flag picks the sp_ or q_ prefix, followed by the fixed version text, the user id and
        // the caller's temp value; a false flag, user 42 and temp "t" with .png give
        // q_thumb_android_4.2.0_42_t.png.
        return (isSpCharacter ? "sp_" : "q_")
                + "thumb_android_"
                + "4.2.0" + "_"
                + SettingsManagement.getUserId() + "_"
                + temp
                + mediaSuffix;
    }

    /**
     * 获取角色头像存储目录
     */
    public static File getCharacterAvatarDir() {
        return createDir(getCharactersDir(), "avatar");
    }

    /**
     * 生成新的角色头像文件名
     *
     * @param isSpCharacter
     * @param temp
     * @param mediaSuffix
     * @return
     */
    public static String newCharacterAvatarFileName(boolean isSpCharacter, String temp, String mediaSuffix) {
        // Same layout as the title name, with avatar in place of thumb, e.g.
        // sp_avatar_android_4.2.0_42_t.jpg for a true flag.
        return (isSpCharacter ? "sp_" : "q_")
                + "avatar_android_"
                + "4.2.0" + "_"
                + SettingsManagement.getUserId() + "_"
                + temp
                + mediaSuffix;
    }

    /**
     * 获取角色json文件存放目录
     */
    public static File getCharacterJsonDir() {
        return createDir(getCharactersDir(), "json");
    }

    /**
     * 生成新的角色json文件名称
     *
     * @param isSpCharacter
     * @param temp
     * @return
     */
    public static String newCharacterJsonFileName(boolean isSpCharacter, String temp) {
        // Here the user id follows the version text directly; a true flag, user 42 and temp "t"
        // give sp_character_android_4.2.042_t.json.
        return (isSpCharacter ? "sp_" : "q_")
                + "character_android_"
                + "4.2.0"
                + SettingsManagement.getUserId() + "_"
                + temp
                + MEDIA_SUFFIX_JSON;
    }

    /**
     * 获取主题字体存放目录
     *
     * @return
     */
    public static File getFontsDir() {
        return createDir(getAppDir(), "Fonts");
    }

    /**
     * 获取用户相关根目录
     *
     * @return
     */
    public static File getUserDir() {
        return createDir(getAppDir(), "user");
    }

    /**
     * 获取控网头像存放目录
     * @return
     */
    public static File getAvatarsDir() {
        return createDir(getUserDir(), "avatars");
    }

    /**
     * 生成新的控网头像文件名称
     * @param mediaSuffix 媒体文件后缀
     * @return
     */
    public static String newAvatarFileName(String mediaSuffix) {
        // The time part comes from TimeUtil.getCurrentTimeStr(), so two names made for the same
        // user share a prefix and differ only by that time text.
        return "avatar" + "_" + SettingsManagement.getUserId() + "_" + TimeUtil.getCurrentTimeStr() + mediaSuffix;
    }

    /**
     * 获取即时信息目录
     *
     * @return
     */
    public static File getUserIMDir() {
        return createDir(getUserDir(), "im");
    }

    /**
     * 获取即时信息语音存放目录
     *
     * @return
     */
    public static File getUserIMVoiceDir() {
        return createDir(getUserIMDir(), "voice");
    }

    /**
     * 获取群漫标题存储目录
     */
    public static File getGroupComicTitleDir() {
        return createDir(getUserDir(), "groupTitleImage");
    }

    /**
     * 生成新的群漫标题
     *
     * @param mediaSuffix
     * @return
     */
    public static String newGroupComicTitleFileName(String mediaSuffix) {
        return "groupTitleImage" + "_" + SettingsManagement.getUserId() + "_" + TimeUtil.getCurrentTimeStr() + mediaSuffix;
    }

    /**
     * 获取创建协会图标存储目录
     */
    public static File getClubIconDir() {
        return createDir(getUserDir(), "createClubIcon");
    }

    /**
     * 生成新的创建协会图标文件名称
     *
     * @param mediaSuffix
     * @return
     */
    public static String newClubIconFileName(String mediaSuffix) {
        // Uses the club id from Settings rather than the user id, giving names such as
        // createClubIcon_<club id>_<time>.png.
        return "createClubIcon" + "_" + Settings.getComicClubId() + "_" + TimeUtil.getCurrentTimeStr() + mediaSuffix;
    }

    /**
     * 获取创建杂志图标存储目录
     */
    public static File getMagazineTitleDir() {
        return createDir(getUserDir(), "magazineTitleImage");
    }

    /**
     * 生成新的杂志标题文件名称
     *
     * @param mediaSuffix
     * @return
     */
    public static String newMagazineTitleDir(String mediaSuffix) {
        // Despite its name, this returns a file name built from the club id and current time text,
        // not a directory.
        return "magazineTitleImage" + "_" + Settings.getComicClubId() + "_" + TimeUtil.getCurrentTimeStr() + mediaSuffix;
    }

    /**
     * 获取3D模型存放目录
     */
    public static File getObjDir() {
        return createDir(getAppDir(), "obj");
    }

    /**
     * 获取App内置图片存放目录
     *
     * @return
     */
    public static File getAppImageDir() {
        return createDir(getAppDir(), "images");
    }

    /**
     * 获取广告位图片存放目录
     *
     * @return
     */
    public static File getSplashImgDir() {
        return createDir(getAppDir(), "ads");
    }

    /**
     * 获取主题广告位图片存放目录
     *
     * @return
     */
    public static File getThemeImgDir() {
        return createDir(getAppDir(), "theme");
    }

    /**
     * 获取缓存根目录
     *
     * @return
     */
    public static File getCacheDir() {
        // Unlike getAppDir(), a null current directory falls back to the internal cache instead of
        // re-running init(); the directory is re-created when it is missing.
        File cacheDir = currentCacheDir != null ? currentCacheDir : insideCacheDir;
        if (!cacheDir.exists()) cacheDir.mkdirs();
        return cacheDir;
    }

    /**
     * 获取缓存类临时存放目录
     *
     * @return
     */
    public static File getTempCacheDir() {
        // Temp files live under the cache root, so cleanTempCache(), which deletes that root,
        // removes them as well.
        return createDir(getCacheDir(), "temp");
    }

    /**
     * 获取预览缓存目录
     * @return
     */
    public static File getPreviewCacheDir(){
        return createDir(getCacheDir(), "preview");
    }

    /**
     * 获取Fresco框架的缓存目录
     *
     * @return
     */
    public static File getFrescoCacheDir() {
        return createDir(getCacheDir(), "fresco");
    }

    /**
     * 获取Glide框架的缓存目录
     *
     * @return
     */
    public static File getGlideCacheDir() {
        return createDir(getCacheDir(), "glide");
    }

    /**
     * 获取web缓存目录
     *
     * @return
     */
    public static File getWebViewCacheDir() {
        return createDir(getCacheDir(), "web");
    }

    /**
     * 获取控网相关图片根目录
     *
     * @return
     */
    public static File getPicturesDir() {
        return createDir(getAppDir(), "Pictures");
    }

    /**
     * 获取控网专属系统图片存储目录
     *
     * @return
     */
    public static File getPublicPictureDir() {
        // Points into the shared Pictures folder rather than the app's own roots, and returns null
        // when external storage is not mounted, so callers must check for null as
        // saveImageToGallery() does.
        return isExternalStorageWritable() ? createDir(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "ChuMan") : null;
    }

    /**
     * 获取控网专属相机拍摄图片存储目录
     *
     * @return
     */
    public static File getPublicCameraDir() {
        // The child name holds a slash, so mkdirs in checkDir() creates both the parent and its
        // Camera subfolder in one call.
        return isExternalStorageWritable() ? createDir(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "ChuMan/Camera") : null;
    }

    /**
     * 获取控网专用下载目录
     * @return
     */
    public static File getPublicDownloadDir() {
        return isExternalStorageWritable() ? createDir(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "ChuMan") : null;
    }

    /**
     * 判断外部存储器读写状况
     *
     * @return
     */
    public static boolean isExternalStorageWritable() {
        // Only the fully mounted state counts; a read-only mount or a missing card reports false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 获取外部存储器根目录
     *
     * @return
     */
    public static File getExternalStorageRootDir() {
        return isExternalStorageWritable() ? Environment.getExternalStorageDirectory() : null;
    }

    /**
     * @return 临时编辑数据文件
     * @see {@link FileUtil#getTempCacheDir()}
     */
    public static File getTempComicFile() {
        // getFile() keeps whatever the temp editing file already holds, while newTempComicFile()
        // below empties it by deleting and re-creating it.
        return getFile(getTempCacheDir(), Constants.TEMP_EDITING_JSON);
    }

    /**
     * 新建临时漫画文件
     *
     * @return
     */
    public static File newTempComicFile() {
        return newFile(getTempCacheDir(), Constants.TEMP_EDITING_JSON);
    }

    /**
     * @return 临时编辑数据备份文件
     * @see {@link FileUtil#getTempCacheDir()}
     */
    public static File getTempComicBackupFile() {
        return getFile(getTempCacheDir(), Constants.TEMP_BACKUP_EDITING_JSON);
    }

    /**
     * create a new file, delete previous file when it exists
     *
     * @param fileName 文件名
     * @return 新文件
     */
    public static File newFile(File parent, String fileName) {
        // Parents are created first because createNewFile() cannot make missing folders. Any old
        // file is deleted so the caller always starts with an empty file. A failure to create is
        // only logged, so the returned File may not exist on disk.
        File file = new File(parent, fileName);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
        } catch (Exception e) {
            CreateUtils.traceError(TAG, "new file fail", e);
        }
        return file;
    }

    /**
     * Same steps as the overload above, but the path arrives as one string; a bare name with no
     * parent folder would give a null parent here.
     */
    public static File newFile(String filePath) {
        File file = new File(filePath);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
        } catch (Exception e) {
            CreateUtils.traceError(TAG, "new file fail", e);
        }
        return file;
    }

    /**
     * get file, creating its parent directory when it doesn't exist
     *
     * @param fileName 文件名
     * @return 文件
     */
    public static File getFile(File parent, String fileName) {
        // Only the parent folder is ensured; the file itself is neither created nor changed, so
        // reading an existing file is still possible.
        File file = new File(parent, fileName);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        return file;
    }

    public static File getFile(String filePath) {
        File file = new File(filePath);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        return file;
    }

    public static String getFilePath(File parent, String name) {
        return getFile(parent, name).getAbsolutePath();
    }

    /**
     * @param name 置于程序默认文件目录底下的目录名称
     * @return 手机文件目录
     */
    public static File createDir(File parent, String name) {
        // The name may contain slashes, as in unzipN3 where zip entry paths are passed, and each
        // missing level is created.
        File dir = new File(parent, name);
        return checkDir(dir);
    }

    public static File createDir(String filePath) {
        File dir = new File(filePath);
        return checkDir(dir);
    }

    public static File checkDir(File dir) {
        // A plain file sitting at the folder path is deleted first so mkdirs() can put a folder
        // there; an existing folder is left as it is.
        if (dir.exists() && dir.isFile()) {
            dir.delete();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * The target is cleared first because a rename onto an existing file can fail. When renameTo()
     * fails, for example when source and target lie on different file systems as internal and
     * external storage do, the content is copied and the source stays in place.
     */
    public static boolean moveFile(File src, File dest) throws IOException {
        delete(dest);
        CreateUtils.trace(TAG, "move file:" + src + " to " + dest);
        // copy() only runs when the rename returns false; it returns true or throws, so a false
        // result here cannot come from the copy.
        return src.renameTo(dest) || copy(src, dest);
    }

    /**
     * 移动文件或文件夹
     * @param src
     * @param dest
     * @return
     */
    public static boolean moveFileOrDir(File src, File dest) throws IOException {
        // Recurses through folders, moving each file with moveFile(). A failed child makes the
        // result false, but the loop still tries the remaining children.
        boolean result;
        if (src.isFile()) {
            if (dest.exists()) {
                delete(dest);
            }
            result = moveFile(src, dest);
        } else if (src.isDirectory()) {
            File[] files = src.listFiles();
            if (dest.exists() && dest.isFile()) {
                delete(dest);
            }
            dest.mkdirs();
            result = true;
            for (File src1 : files) {
                // newFile() leaves an empty file at each child's target. For a file child,
                // moveFile() deletes it before moving. For a folder child, the recursive call sees
                // a plain file at dest, deletes it and then makes the folder.
                if (!moveFileOrDir(src1, newFile(dest, src1.getName()))) {
                    result = false;
                }
            }
        } else {
            // A source that is neither a file nor a folder, such as a path that no longer exists,
            // counts as a failed move.
            result = false;
        }
        return result;
    }

    /**
     * Nothing moves until someone subscribes, and the work then runs on an IO thread. On success
     * the whole source tree is deleted. On failure the partly filled destination is deleted, so
     * the data stays only at the source.
     */
    public static Observable<Boolean> moveDir(final File srcDir, final File destDir) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                boolean result = moveFileOrDir(srcDir, destDir);
                CreateUtils.trace(TAG, "move dir result:" + result);
                if (result) {
                    delete(srcDir);
                } else {
                    delete(destDir);
                }
                e.onNext(result);
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * 删除文件
     *
     * @param fileName
     * @return 是否删除成功
     */
    public static boolean deleteFile(File parent, String fileName) {
        // An empty name returns false without touching disk; otherwise getFile() ensures the
        // parent folder exists before the delete is tried.
        return TextUtils.isEmpty(fileName) ? false : deleteFile(getFile(parent, fileName));
    }

    public static boolean deleteFile(String filePath) {
        return !TextUtils.isEmpty(filePath) && deleteFile(getFile(filePath));
    }

    /**
     * 删除文件
     *
     * @param file 需要删除的文件
     * @return 是否删除成功
     */
    public static boolean deleteFile(File file) {
        // Only regular files pass the check, so a folder returns false here and must go through
        // deleteDir() or delete().
        return file != null && file.isFile() && delete(file);
    }

    /**
     * 删除文件夹
     *
     * @param file 文件夹路径
     * @return 是否删除成功
     */
    public static boolean deleteDir(File file) {
        return file != null && file.isDirectory() && delete(file);
    }

    /**
     * 删除文件或者文件夹
     *
     * @param file
     * @return
     */
    public static boolean delete(File file) {
        // Removes a file or a whole tree and returns false for null or a missing path. Each entry
        // is first renamed to its path with the current millisecond count appended, e.g. a.json
        // becomes a.json1700000000000, and the renamed copy is deleted; when the rename fails the
        // entry is deleted under its own name.
        boolean result = false;
        if (file != null && file.exists()) {
            if (file.isFile()) {
                CreateUtils.trace(TAG, "delete file:" + file.getAbsolutePath());
                File temp = getFile(file.getAbsolutePath() + System.currentTimeMillis());
                result = file.renameTo(temp) ? temp.delete() : file.delete();
            } else if (file.isDirectory()) {
                File[] files = file.listFiles();
                // Children are deleted first because a folder that still has entries cannot be
                // deleted, so the result for a folder is false whenever any child was left behind.
                if (files != null && files.length != 0) {
                    for (File value : files) {
                        delete(value);
                    }
                    //when dir has been deleted successfully, return true
                    CreateUtils.trace(TAG, "delete dir:" + file.getAbsolutePath());
                    File temp = getFile(file.getAbsolutePath() + System.currentTimeMillis());
                    result = file.renameTo(temp) ? temp.delete() : file.delete();
                } else {
                    CreateUtils.trace(TAG, "delete dir:" + file.getAbsolutePath());
                    File temp = getFile(file.getAbsolutePath() + System.currentTimeMillis());
                    result = file.renameTo(temp) ? temp.delete() : file.delete();
                }
            }
        }
        return result;
    }

    /**
     * Clears the target, then moves the bytes with one FileChannel.transferTo() call from offset 0
     * over the source's full size. Open and transfer errors are thrown to the caller. Errors while
     * closing are only printed, so the method otherwise always returns true.
     */
    public static boolean copy(@NonNull File fromFile, @NonNull File toFile) throws IOException {
        FileInputStream ins = null;
        FileOutputStream out = null;
        try {
            if (toFile.exists()) {
                toFile.delete();
            }
            ins = new FileInputStream(fromFile);
            out = new FileOutputStream(toFile);
            FileChannel inChannel = ins.getChannel();
            FileChannel outChannel = out.getChannel();
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } finally {
            try {
                if (ins != null) {
                    ins.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    public static void copy(String fromPath, String toPath) throws IOException {
        // Both paths go through getFile(), which creates the parent folders of the source and the
        // target before the copy.
        copy(getFile(fromPath), getFile(toPath));
    }

    /**
     * Never throws. newFile() first empties the target, and any failure during opening or transfer
     * goes to callback.copyFail(); success calls copySuccess(). A null callback is allowed, and
     * the outcome is then only visible as a printed stack trace.
     */
    public static void copy(String fromPath, String toPath, ICopyFileCallback callback) {
        FileInputStream ins = null;
        FileOutputStream out = null;
        try {
            File toFile = newFile(toPath);
            ins = new FileInputStream(fromPath);
            out = new FileOutputStream(toFile);
            FileChannel inChannel = ins.getChannel();
            FileChannel outChannel = out.getChannel();
            inChannel.transferTo(0, inChannel.size(), outChannel);
            if (callback != null) callback.copySuccess(fromPath, toPath);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) callback.copyFail(fromPath, toPath, e);
        } finally {
            try {
                if (ins != null) {
                    ins.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * getFileNameFull
     *
     * @param fullPath
     * @return
     */
    public static String stripFilename(String fullPath) {
        // Keeps the text after the last '/'. With no slash, lastIndexOf gives -1 and the +1 keeps
        // the whole string, so a/b/c.png gives c.png and c.png stays c.png; null or empty gives
        // "".
        return !TextUtils.isEmpty(fullPath) ? fullPath.substring(fullPath.lastIndexOf("/") + 1) : "";
    }

    /**
     * prefix + System.currentTimeMillis() + type
     *
     * @param prefix
     * @param type
     * @return
     */
    public static String newFileNameWithTime(String prefix, String type) {
        // For example, newFileNameWithTime("img_", ".png") gives img_ followed by the current
        // millisecond count and .png.
        return prefix + System.currentTimeMillis() + type;
    }

    /**
     * getFileNameFromUrl
     *
     * @param url
     * @return
     */
    public static String getFileNameFromUrl(String url) {
        int startPos = getFileNameStartPositionFromPath(url);
        return startPos == -1 ? System.currentTimeMillis() + "" : url.substring(startPos + 1, url.length());
    }

    /**
     * getFileNameStartPositionFromPath
     *
     * @param fullPath
     * @return
     */
    private static int getFileNameStartPositionFromPath(String fullPath) {
        // Both separators are searched so Windows-style and URL-style paths work; the larger index
        // wins, and -1 means neither was found.
        int index = -1;
        if (fullPath != null && fullPath.trim().length() != 0) {
            int argumentIndex = fullPath.lastIndexOf('\\');
            int secondArgumentIndex = fullPath.lastIndexOf('/');
            index = argumentIndex > secondArgumentIndex ? argumentIndex : secondArgumentIndex;
        }
        return index;
    }

    /**
     * Cuts at the last dot only, so a.b.png gives a.b, a name with no dot is returned unchanged,
     * and .hidden gives "". A null or blank name falls back to the current millisecond count.
     */
    public static String getFileNameNotSuffix(String fileName) {
        if (fileName == null || fileName.trim().length() == 0) {
            return System.currentTimeMillis() + "";
        } else {
            int index = fileName.lastIndexOf('.');
            if (index >= 0) {
                fileName = fileName.substring(0, index);
            }
            return fileName;
        }
    }

    public static String getFileNameFromUrlNotSuffix(String url) {
        return getFileNameNotSuffix(getFileNameFromUrl(url));
    }

    /**
     * 保存位图到文件(直接在调用过程中发生的异常交给外部处理)
     *
     * @param bmp
     * @param mediaType
     * @param targetFile
     * @throws IOException
     */
    public static void saveBitmapToFile(Bitmap bmp, String mediaType, File targetFile) throws IOException {
        // The stream is opened before the try, so an open failure throws without anything to
        // close. After that, finally closes the stream even when compress() or flush() throws. The
        // suffix is compared to .jpg ignoring case, and anything else, including .jpeg, is written
        // as PNG.
        FileOutputStream fos;
        fos = new FileOutputStream(targetFile);
        try {
            if (MEDIA_SUFFIX_JPG.equalsIgnoreCase(mediaType)) {
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            } else {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }
            fos.flush();
        } finally {
            fos.close();
        }
    }

    /**
     * 保存位图到文件(静默处理调用过程中发生的异常)
     *
     * @param bmp
     * @param mediaType
     * @param targetFile
     * @return
     */
    public static boolean saveBitmapToFileSilent(Bitmap bmp, String mediaType, File targetFile) {
        // Also turns a NullPointerException, such as from a null bitmap, into false; other runtime
        // exceptions still reach the caller.
        boolean result = true;
        try {
            saveBitmapToFile(bmp, mediaType, targetFile);
        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * 保存图片到相册
     *
     * @param bmp
     * @param prefix
     * @param mediaType
     * @return
     */
    public static boolean saveImageToGallery(Bitmap bmp, String prefix, String mediaType) {
        // Writes the bitmap into the shared Pictures subfolder under a time-based name, then
        // registers it with MediaStore and asks the media scanner to index the file. It returns
        // false if storage is not mounted, if writing fails or if the MediaStore insert throws.
        FileOutputStream fos;
        File appDir = getPublicPictureDir();
        if (appDir != null) {
            String fileName = newFileNameWithTime(prefix, mediaType);
            File file = getFile(appDir, fileName);
            try {
                fos = new FileOutputStream(file);
                // Same suffix test as saveBitmapToFile(): only .jpg in any case gives JPEG, all
                // others give PNG at quality 100.
                if (".jpg".equalsIgnoreCase(mediaType)) {
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                } else {
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                }
                fos.flush();
                fos.close();
            } catch (IOException | NullPointerException e) {
                e.printStackTrace();
                return false;
            }
            // update to system image lib
            try {
                MediaStore.Images.Media.insertImage(ContextUtil.getApplication().getContentResolver(),
                        file.getAbsolutePath(), fileName, null);
            } catch (FileNotFoundException e) {
                CreateUtils.traceError(TAG, "insert image to system image lib fail", e);
                return false;
            }
            // The scan broadcast is only sent after the MediaStore insert succeeds, since any
            // failure above has already returned false.
            ContextUtil.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(file)));
            return true;
        } else {
            return false;
        }
    }

    /**
     * 从文件读取字符串(直接在调用过程中发生的异常交给外部处理)
     *
     * @param fileName 文件名称
     * @return 字符串内容
     * @throws IOException
     */
    public static String readStrFromFile(String fileName) throws IOException {
        // The path goes through getFile(), so its parent folders are created even though this call
        // only reads.
        return readStrFromFile(getFile(fileName));
    }

    /**
     * 从文件读取字符串
     *
     * @param file
     * @return
     * @throws IOException
     */
    public static String readStrFromFile(File file) throws IOException {
        // Sizes the buffer from available() and fills it with a single read(), then decodes the
        // bytes as UTF-8.
        FileInputStream fis = new FileInputStream(file);
        int length = fis.available();
        byte[] buffer = new byte[length];
        fis.read(buffer);
        String res = new String(buffer, "UTF-8");
        fis.close();
        return res;
    }

    /**
     * 从资源文件中读取字符串(直接在调用过程中发生的异常交给外部处理)
     *
     * @param filePath
     * @return
     * @throws IOException
     */
    public static String readStrFromAssetFile(String filePath) throws IOException {
        // Same single-buffer read as readStrFromFile(), but from the APK's assets through
        // AssetManager, with the path relative to the assets root.
        AssetManager assetManager = ContextUtil.getApplication().getAssets();
        InputStream is = assetManager.open(filePath);
        int length = is.available();
        byte[] buffer = new byte[length];
        is.read(buffer);
        String str = new String(buffer, "UTF-8");
        is.close();
        return str;
    }

    /**
     * 将字符串写入到文件(直接在调用过程中发生的异常交给外部处理)
     *
     * @param str  需要保存的字符串
     * @param file 文件
     */
    public static void writeStrToFile(String str, File file) throws IOException {
        // Opening the stream replaces any old content. The writer uses the platform default
        // charset, which is UTF-8 on Android, matching the readers above. Closing the writer also
        // closes fOut, so the second close has no further effect.
        FileOutputStream fOut = new FileOutputStream(file);
        OutputStreamWriter myOutWriter =
                new OutputStreamWriter(fOut);
        myOutWriter.append(str);
        myOutWriter.close();
        fOut.close();
    }

    public static void downloadFile(String httpUrl, String filePath, Callback callback) {
        // getFile() creates the target's parent folders before FileDownloader starts writing, and
        // the callback receives the download's outcome.
        FileDownloader.create().download(httpUrl).to(getFile(filePath), callback);
    }

    /**
     * 下载文件
     *
     * @param path
     * @param target
     * @param callBack
     * @return
     */
    @Deprecated
    public static HttpHandler downFile(String path, String target, RequestCallBack<File> callBack) {
        // Passes the request to the xUtils core downloader and returns its HttpHandler to the
        // caller.
        return XUtilsNetHandler.getInstance().getCore().download(path, target, callBack);
    }

    /**
     * 获取指定文件大小
     *
     * @param path
     * @return
     */
    public static long getFileSize(String path) {
        File file = new File(path);
        return getFileSize(file);
    }

    public static long getFileSize(File file) {
        // A missing path counts as 0 bytes. For folder totals use countFileSize(), because
        // length() on a folder does not sum its contents.
        return file.exists() ? file.length() : 0;
    }

    /**
     * Sums the lengths of all regular files under the path by recursion; null or a missing path
     * gives 0, and a single file gives its own length.
     */
    public static long countFileSize(File file) {
        long size = 0;
        if (file != null && file.exists()) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                for (File f : files) {
                    size += countFileSize(f);
                }
            } else {
                size += file.length();
            }
        }
        return size;
    }

    /**
     * 获取指定目录的未使用空间
     * @param file
     * @return
     */
    public static long getFreeSpace(File file) {
        // Reports the free bytes of the partition that holds the path; null or a missing path
        // gives 0 rather than failing.
        return file != null && file.exists() ? file.getFreeSpace() : 0;
    }

    /**
     * 获取指定目录的总空间
     * @param file
     * @return
     */
    public static long getTotalSpace(File file) {
        return file != null && file.exists() ? file.getTotalSpace() : 0;
    }

    /**
     * 获取内部空间剩余空间
     * @return
     */
    public static long getInsideFreeSpace() {
        // The folder is re-created first so the query reports the partition's space instead of the
        // 0 that a missing path would give.
        if (!insideStorageDir.exists()) {
            insideStorageDir.mkdirs();
        }
        return getFreeSpace(insideStorageDir);
    }

    /**
     * 获取内部空间总空间
     * @return
     */
    public static long getInsideTotalSpace() {
        if (!insideStorageDir.exists()) {
            insideStorageDir.mkdirs();
        }
        return getTotalSpace(insideStorageDir);
    }

    /**
     * 获取外部空间剩余空间
     * @return
     */
    public static long getOutsideFreeSpace() {
        if (!outsideStorageDir.exists()) {
            outsideStorageDir.mkdirs();
        }
        return getFreeSpace(outsideStorageDir);
    }

    /**
     * 获取外部空间总空间
     * @return
     */
    public static long getOutsideTotalSpace() {
        if (!outsideStorageDir.exists()) {
            outsideStorageDir.mkdirs();
        }
        return getTotalSpace(outsideStorageDir);
    }


    /**
     * 数据存储单位换算
     * @param size
     * @return
     */
    public static double countByteToG(long size) {
        // Divides by 1024^3 in double, so 1610612736 bytes give 1.5.
        return (size / FILE_SIZE_G);
    }

    public static double countByteToM(long size) {
        return (size / FILE_SIZE_M);
    }

    public static String countByteToHumanRead(long size) {
        // Sizes below 1 GiB go to the MB format, e.g. 524288000 bytes become 500.0 in
        // storage_format_mb; 1 GiB and above use storage_format_gb.
        if (size < FILE_SIZE_G) {
            return ContextUtil.getApplication().getString(R.string.storage_format_mb, countByteToM(size));
        } else {
            return ContextUtil.getApplication().getString(R.string.storage_format_gb, countByteToG(size));
        }
    }


    /**
     * 解压模式(n3,部分升级包,auto背景,背景)
     *
     * @param zipPath  zip文件路径
     * @param toPath   解压目标路径
     */
    public static int unzipN3(File zipPath, File toPath) throws IOException {
        // Extracts every entry of the zip into toPath and returns how many entries failed to
        // write. A ZipException stops extraction early and is only logged, keeping the entries
        // already written. The zip is deleted after any run that reaches the end of the method,
        // but an exception such as a missing zip is thrown before that step.
        CreateUtils.trace(TAG, "unzipN3() toPath==" + toPath);
        CreateUtils.trace(TAG, "unzipN3() starts " + zipPath);
        ZipInputStream zin = null;
        // The target folder must exist, and not be a plain file, before isInsideDir() can resolve
        // its canonical path.
        checkDir(toPath);
        int response = 0;
        try {
            FileInputStream fin = new FileInputStream(zipPath);
            zin = new ZipInputStream(fin);
            ZipEntry ze;
            // skip __MACOSX folders and hidden entries
            byte[] buf = new byte[2048];
            while ((ze = zin.getNextEntry()) != null) {
                String zipName = ze.getName();
                // skip entries that would be written outside the target directory
                if (!isInsideDir(toPath, new File(toPath, zipName))) {
                    continue;
                }
                // Folder entries are created directly unless their names contain __MACOSX or a /.
                // segment that marks a hidden entry.
                if (ze.isDirectory() && (!zipName.contains("__MACOSX")) && (!zipName.contains("/."))) {
                    createDir(toPath, zipName);
                    continue;
                }
                // files
                if ((!zipName.contains("__MACOSX")) && (!zipName.contains("/.")) && (!zipName.contains("thumbs._dbManager"))) {
                    try {
                        File file = newFile(toPath, zipName);
                        OutputStream os = new BufferedOutputStream(new FileOutputStream(file));
                        try {
                            // The buffered wrapper is not closed, since that would close zin.
                            // ZipInputStream reports end of data at the end of the current entry,
                            // so the loop copies exactly one entry.
                            InputStream is = new BufferedInputStream(zin);
                            int readLen = 0;
                            while ((readLen = is.read(buf, 0, buf.length)) > 0) {
                                os.write(buf, 0, readLen);
                            }
                        } finally {
                            os.close();
                        }
                    } catch (IOException e) {
                        // An entry that fails to write is counted and skipped, and the loop goes
                        // on with the next entry.
                        response++;
                    }
                    // Entries with a recorded size of 0 add nothing; others add their compressed
                    // size to the running TPUtil.curr total.
                    if (ze.getSize() != 0) {
                        TPUtil.curr += ze.getCompressedSize();
                    }
                }
            }
        } catch (ZipException e) {
            CreateUtils.traceError(TAG, "unzipN3() fail", e);
        } finally {
            if (zin != null) {
                zin.close();
            }
        }
        CreateUtils.trace(TAG, "unzipN3() finishes " + response);
        // delete the zip file once extracted
        zipPath.delete();
        return response;
    }

    /**
     * 判断文件是否位于指定目录之内
     */
    private static boolean isInsideDir(File dir, File file) {
        // Canonical paths resolve ".." and symbolic links, so an entry named ../x resolves outside
        // dir and fails. Appending the separator keeps a sibling such as /data/out2 from matching
        // /data/out. Any IOException while resolving counts as outside.
        try {
            String dirPath = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(dirPath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Copies mobile.zip from the APK assets into the temp cache folder, then unzips it into the
     * mobile folder. unzipN3() deletes the temp copy when it finishes. IOExceptions are sent to
     * the crash reporter and not rethrown.
     */
    public static void unzipMobile() {
        try {
            String zipName = "mobile.zip";
            // newFile() empties any leftover copy from an earlier run before the asset is streamed
            // in.
            File file = FileUtil.newFile(getTempCacheDir(), zipName);
            CreateUtils.trace(TAG, "mobile.zip is exist:" + file.exists());
            InputStream is = ContextUtil.getApplication().getAssets().open(zipName);
            try {
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[2048];
                    int count = 0;
                    while ((count = is.read(buffer, 0, buffer.length)) > 0) {
                        fos.write(buffer, 0, count);
                    }
                } finally {
                    fos.close();
                }
            } finally {
                is.close();
            }
            int failedFiles = FileUtil.unzipN3(file, getMobileDir());
            CreateUtils.trace(TAG, "unzipMobile() failed files:" + failedFiles);
        } catch (IOException e) {
            CrashReport.postCatchedException(e);
        }
    }

    /**
     * Moves both roots only when the request points away from the current side. The check compares
     * references, which works because init() assigns the same File objects held in the inside and
     * outside fields. Both moveDir() calls start on IO threads when the result is subscribed, and
     * zip pairs their single results. Any other request emits false at once.
     */
    public static Observable<Boolean> changeStoragePlace(final boolean isExternal) {
        if (isExternal && currentStorageDir == insideStorageDir) {
            return Observable.zip(moveDir(insideCacheDir, outsideCacheDir), moveDir(insideStorageDir, outsideStorageDir), new BiFunction<Boolean, Boolean, Boolean>() {
                @Override
                public Boolean apply(Boolean aBoolean, Boolean aBoolean2) throws Exception {
                    CreateUtils.trace(this, "changeStoragePlace:" + aBoolean + ";" + aBoolean2);
                    // Both moves must succeed; a single failure leaves the setting unchanged,
                    // while each failed moveDir() has already deleted its partial destination.
                    return aBoolean && aBoolean2;
                }
            }).doOnNext(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean result) throws Exception {
                    CreateUtils.trace(TAG, "changeStoragePlace result:" + result);
                    if (result) {
                        // The setting is saved before init() runs because init() reads the flag to
                        // pick the new pair of roots.
                        Settings.setUserExternalSpace(isExternal);
                        init();
                    }
                }
            });
        } else if (!isExternal && currentStorageDir == outsideStorageDir) {
            return Observable.zip(moveDir(outsideCacheDir, insideCacheDir), moveDir(outsideStorageDir, insideStorageDir), new BiFunction<Boolean, Boolean, Boolean>() {
                @Override
                public Boolean apply(Boolean aBoolean, Boolean aBoolean2) throws Exception {
                    CreateUtils.trace(this, "changeStoragePlace:" + aBoolean + ";" + aBoolean2);
                    return aBoolean && aBoolean2;
                }
            }).doOnNext(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean result) throws Exception {
                    CreateUtils.trace(TAG, "changeStoragePlace result:" + result);
                    if (result) {
                        // Same completion step as the external branch: save the inside choice,
                        // then re-run init() to point back at the internal roots.
                        Settings.setUserExternalSpace(isExternal);
                        init();
                    }

                }
            });
        } else {
            // Requests that match the current location, or a state where neither comparison holds,
            // report false without moving anything.
            return Observable.just(false);
        }

    }

    /**
     * 清除旧版本数据
     * 1.ChuMan外部存储
     * 2.老版本缓存
     */
    public static void cleanCacheFromOldVersion() {
        // getFile() only ensures the parent folder exists, and delete() does nothing when the
        // target is missing, so this cleanup can run on every start.
        File gugu = getFile(Constants.PROTECTED_GUGU_DATA_PATH);
        delete(gugu);
        if (isExternalStorageWritable() && getExternalStorageRootDir() != null) {
            // A folder with this name at the root of shared storage is removed only when storage
            // is mounted and the root can be resolved.
            File chuman = getFile(getExternalStorageRootDir(), "ChuMan");
            delete(chuman);
        }
    }

    public static boolean cleanTempCache() {
        // Removes the whole current cache root, including temp, preview and the image and web
        // cache subfolders; getCacheDir() re-creates the root on its next call.
        return delete(getCacheDir());
    }

    public static boolean cleanResCache() {
        // Each folder getter creates its folder before delete() runs, so a folder that removes
        // cleanly reports true. Every delete is tried even after a failure, and the result is
        // false if any of them failed.
        boolean isSuccess = true;
        /** 删除图片 */
        if (!delete(getAppImageDir())) {
            isSuccess = false;
        }
        /** 删除广告图片 */
        if (!delete(getSplashImgDir())) {
            isSuccess = false;
        }
        /** 删除主题图片 */
        if (!delete(getThemeImgDir())) {
            isSuccess = false;
        }
        /** 删除用户缓存 */
        if (!delete(getUserDir())) {
            isSuccess = false;
        }
        /** 删除角色缓存 */
        if (!delete(getCharactersDir())) {
            isSuccess = false;
        }
        /** 删除创作缓存 */
        if (!delete(getComicDir())) {
            isSuccess = false;
        }
        /** 删除云端同步文件 */
        CacheManager.cleanCloudCacheRes("create_res_prefix01");
        if (!delete(getResDir())) {
            isSuccess = false;
        }
        if (!delete(getFontsDir())) {
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * 开始创作时清除缓存目录
     *
     * @return
     */
    public static boolean cleanCacheWhenCreateComic() {
        // Clears the image, web, preview, user, splash and theme folders but keeps comics,
        // characters, resources and fonts. As above, every step runs and any single failure makes
        // the result false.
        boolean isSuccess = true;
        if (!delete(getPreviewCacheDir())) {
            isSuccess = false;
        }
        if (!delete(getFrescoCacheDir())) {
            isSuccess = false;
        }
        if (!delete(getGlideCacheDir())) {
            isSuccess = false;
        }
        if (!delete(getWebViewCacheDir())) {
            isSuccess = false;
        }
        if (!delete(getAppImageDir())) {
            isSuccess = false;
        }
        if (!delete(getUserDir())) {
            isSuccess = false;
        }
        if (!delete(getSplashImgDir())) {
            isSuccess = false;
        }
        if (!delete(getThemeImgDir())) {
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * 请求外部存储权限
     *
     * @param activity
     */
    public static boolean checkExternalStoragePermission(Activity activity) {
        // Returns true only when write access is already granted. Otherwise it starts an
        // asynchronous request with code 1015 and returns false. The answer arrives later through
        // the activity's permission callback, which checkExternalStorageRequestPermissionResult()
        // handles using the same code.
        boolean result = false;
        if (ContextCompat.checkSelfPermission(ContextUtil.getApplication(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1015);
            CreateUtils.trace(TAG, "no granted external storage permission");

        } else {
            CreateUtils.trace(TAG, "have granted external storage permission");
            result = true;
        }
        return result;
    }

    /**
     * 检测外部权限请求结果
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     * @return
     */
    public static boolean checkExternalStorageRequestPermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        boolean result = false;
        // Other request codes are ignored, returning false and posting no event. Posted codes are
        // 0 when access is granted and storage is mounted, 2 when granted but not mounted, and 1
        // when denied. Sticky posts also reach subscribers that register later.
        if (requestCode == 1015) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                CreateUtils.trace(TAG, "have granted external storage permission");
                result = true;
                if (isExternalStorageWritable()) {
                    EventBus.getDefault().postSticky(new WriteStorageStateEvent(0));
                } else {
                    EventBus.getDefault().postSticky(new WriteStorageStateEvent(2));
                }
            } else {
                CreateUtils.trace(TAG, "no granted external storage permission");
                EventBus.getDefault().postSticky(new WriteStorageStateEvent(1));
            }
        }
        return result;
    }

    /**
     * 检测当前目录可读可写状态
     *
     * @return 返回值参见 {@link WriteStorageStateEvent}
     */
    public static int checkCurrentStorageEnable(Activity activity) {
        // Internal storage always yields 0. For external storage, a missing permission gives 1 and
        // posts no event here, because the permission result handler posts it later. A granted
        // permission gives 2 when storage is not mounted and 0 when it is.
        int result = 2;
        if (Settings.isUseExternalSpace()) {
            if (!checkExternalStoragePermission(activity)) {
                result = 1;
            } else if (!isExternalStorageWritable()) {
                result = 2;
                EventBus.getDefault().postSticky(new WriteStorageStateEvent(result));
            } else {
                result = 0;
                EventBus.getDefault().postSticky(new WriteStorageStateEvent(result));
            }
        } else {
            result = 0;
            EventBus.getDefault().postSticky(new WriteStorageStateEvent(result));
        }
        return result;
    }

    public static Intent addFileUriToCameraIntent(Intent intent, File imageFile) {
    	 /*
		 * android 7.0 Starting Camera application, adding image directory to intent via FileProvider. 
		 * Camera application starts on android7.0 or higher,pass the contentUri to Intent extra data
		 */
        Uri imageUri;
        // From API 24, file URIs may not be passed to other apps, so the image gets a content URI
        // from the FileProvider authority. That authority must match the provider declared for
        // this app. Write permission is granted to every activity that can handle the intent, so
        // whichever camera app the user picks can write the image.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile(ContextUtil.getApplication(), "com.evneren.gugu.app.provider", imageFile);
            List<ResolveInfo> resInfoList = ContextUtil.getApplication().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                ContextUtil.getApplication().grantUriPermission(packageName, imageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        } else {
            // Before API 24 a plain file URI is passed, and no permission grant is needed.
            imageUri = Uri.fromFile(imageFile);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        return intent;
    }
}
