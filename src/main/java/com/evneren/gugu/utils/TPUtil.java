package com.evneren.gugu.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Xml;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonObject;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.evneren.gugu.activity.WelcomeActivity;
import com.evneren.gugu.api.API;
import com.evneren.gugu.common.utils.FileUtil;
import com.evneren.gugu.create.manager.DIYImportManager;
import com.evneren.gugu.model.ComicGroup;
import com.evneren.gugu.model.comics;
import com.evneren.gugu.model.user;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The old name of the shared {@link com.evneren.gugu.common.utils.TPUtil}, plus the helpers only the
 * old screens use: files, pictures, the progress dialog they share, dialogs and small app facts.
 */
public class TPUtil extends com.evneren.gugu.common.utils.TPUtil {

    private static long sLastClickTime;

    // ---- screens and dialogs ----

    /** Opens the login screen; with finish set it closes itself once the user has logged in. */
    public static void open(Context context, boolean finish) {
        Intent intent = new Intent(context, WelcomeActivity.class);
        intent.putExtra(WelcomeActivity.KEY_FINISH, finish);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** A dialog with a title, a message and up to two buttons (a null text leaves a button out). */
    public static AlertDialog showDialog(Context context, String title, String message,
                                         String positive, DialogInterface.OnClickListener positiveListener,
                                         String negative, DialogInterface.OnClickListener negativeListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message);
        if (positive != null) {
            builder.setPositiveButton(positive, positiveListener);
        }
        if (negative != null) {
            builder.setNegativeButton(negative, negativeListener);
        }
        return builder.show();
    }

    /** Marks the selected tab: its text takes the selected colour, the other tabs in the bar the normal one. */
    public static void setTabSelected(TextView selected, LinearLayout bar, int selectedColorRes, int normalColorRes) {
        Resources res = selected.getResources();
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof TextView) {
                TextView tab = (TextView) bar.getChildAt(i);
                tab.setTextColor(res.getColor(tab == selected ? selectedColorRes : normalColorRes));
                tab.setSelected(tab == selected);
            }
        }
        selected.setTextColor(res.getColor(selectedColorRes));
        selected.setSelected(true);
    }

    /** Marks the selected tab in the given colour; the other tabs in the bar show it dimmed. */
    public static void setTabSelected(TextView selected, LinearLayout bar, int color) {
        int dimmed = (color & 0x00ffffff) | 0x80000000;
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof TextView) {
                TextView tab = (TextView) bar.getChildAt(i);
                tab.setTextColor(tab == selected ? color : dimmed);
                tab.setSelected(tab == selected);
            }
        }
        selected.setTextColor(color);
        selected.setSelected(true);
    }

    /** True when the last call was less than a second ago (a repeated tap). */
    public static boolean isFastClickLong() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = now - sLastClickTime < 1000;
        sLastClickTime = now;
        return fast;
    }

    /** Starts importing the DIY resources; the delegate hears the progress. */
    public static DIYImportManager importDIY(Context context, DIYImportManager.IDIYImportDelegate delegate) {
        return new DIYImportManager(context, delegate);
    }

    /** Hands the download of a new version to the system's download manager. */
    public static void downLoadApk(String url, Context context) {
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (manager != null) {
            manager.enqueue(new DownloadManager.Request(Uri.parse(url)));
        }
    }

    // ---- app and screen facts ----

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getAppName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    public static int getWindowWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    /** Whether the device shows on-screen navigation keys. */
    public static boolean checkDeviceHasNavigationBar(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && res.getBoolean(id);
    }

    public static user getUserProfile() {
        return Settings.getUserProfile();
    }

    /** A date as the server writes it, e.g. "2016-03-01 12:30:00". */
    public static String getSQLDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
    }

    /** A new file name from a prefix, the current time and a suffix, e.g. "gugucomic1456789012345.png". */
    public static String getFileName(String prefix, String suffix) {
        return prefix + System.currentTimeMillis() + suffix;
    }

    // ---- list loading (the old screens' bottom loading view) ----

    /** A request for a list started: the bottom loading view shows. */
    public static void start(Context context, com.evneren.gugu.widget.BottomLoadView load, PullToRefreshListView list) {
        if (load != null) {
            load.display();
        }
    }

    /** A request for a list ended, with or without data: loading views close. */
    public static void end(Context context, com.evneren.gugu.widget.BottomLoadView load, PullToRefreshListView list) {
        if (load != null) {
            load.close();
        }
        if (list != null) {
            list.onRefreshComplete();
        }
    }

    /** Makes the app's folders; the context is the app's. */
    public static void initDirectories(Context context) {
        initDirectories();
        for (String dir : new String[]{Settings.getMobileDirectory(), Settings.getUserBGDirectory(),
                Settings.getMyComicJsonsDirectory(), Settings.getTitlesDirectory(), Settings.getCloudDirectory(),
                Settings.getCharacterTitlesDirectory(), Settings.getCharacterJsonsDirectory(), Settings.getFontsDirectory(),
                Settings.getUsersDirectory(), Settings.getTempImagesDirectory(), Settings.getCacheResources(),
                Settings.getCacheJsonDirectory(), Settings.getCacheUserBGDirectory(), Settings.getAvatarsDirectory()}) {
            new File(dir).mkdirs();
        }
    }

    public static void startGetui(Context context) {
        startGetui();
    }

    public static void stopGetui(Context context) {
        stopGetui();
    }

    /**
     * A user's works list: first one entry per comic strip (its id in group_id, its name and cover,
     * marked with the published flag given), then the comics.
     */
    public static List<comics> groupForeach(List<ComicGroup> groups, List<comics> comicList, String published) {
        List<comics> result = new ArrayList<comics>();
        if (groups != null) {
            for (ComicGroup group : groups) {
                comics entry = new comics();
                entry.setGroup_id(group.getId() == null || group.getId().length() == 0 ? 0 : Integer.parseInt(group.getId()));
                entry.setTitle(group.getName());
                entry.setTitle_image(group.getTitle_image());
                entry.setPublished(published);
                result.add(entry);
            }
        }
        if (comicList != null) {
            result.addAll(comicList);
        }
        return result;
    }

    // ---- texts and addresses ----

    public static String removeString(String text, String regex) {
        return text == null ? null : text.replaceAll(regex, "");
    }

    /** A stored picture path as a full address: kept when it already is one, else put behind the media server. */
    public static String spliting(String path) {
        if (path == null || path.contains("http")) {
            return path;
        }
        return API.getQiniuServerURL() + path;
    }

    // ---- files ----

    public static String stripFilename(String path) {
        return FileUtil.stripFilename(path);
    }

    /** Copies a file; a failed copy is logged and leaves the target as it was. */
    public static void copy(String fromPath, String toPath) {
        try {
            FileUtil.copy(fromPath, toPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static boolean deleteFile(String path) {
        return FileUtil.deleteFile(path);
    }

    public static HttpHandler downFile(String url, String target, RequestCallBack<File> callBack) {
        return FileUtil.downFile(url, target, callBack);
    }

    /** Unpacks a zip into a folder; answers how many entries were skipped. */
    public static int unzipN3(File zip, String toPath) throws IOException {
        return FileUtil.unzipN3(zip, new File(toPath));
    }

    /** The text of a file; throws when it cannot be read. */
    public static String readFile(String path) throws IOException {
        InputStream in = new java.io.FileInputStream(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /** The JSON object in a file, or null when it cannot be read. */
    public static JsonObject loadJson(String path) {
        try {
            return com.evneren.gugu.common.utils.JSONHelper.loadJson(new File(path));
        } catch (Exception e) {
            return null;
        }
    }

    /** The file path of a picture the gallery handed back. */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        }
        try {
            int column = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            return cursor.moveToFirst() ? cursor.getString(column) : null;
        } finally {
            cursor.close();
        }
    }

    public static XmlPullParser getXMLFromAssetFile(String path, Context context) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            InputStream in = context.getAssets().open(path);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                parser.setInput(new ByteArrayInputStream(out.toByteArray()), "UTF-8");
            } finally {
                in.close();
            }
            return parser;
        } catch (Exception e) {
            return null;
        }
    }

    public static Bitmap getBitmapFromAssets(String path, Context context) {
        try {
            InputStream in = context.getAssets().open(path);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Saves the picture at path again at savePath, scaled to width x height; with crop set it keeps
     * the ratio and cuts what stands over the edges.
     */
    public static boolean resaveBitmap(String path, String savePath, int width, int height, boolean crop) {
        Bitmap source = BitmapFactory.decodeFile(path);
        if (source == null) {
            return false;
        }
        Bitmap scaled;
        if (crop) {
            float scale = Math.max((float) width / source.getWidth(), (float) height / source.getHeight());
            Bitmap big = Bitmap.createScaledBitmap(source, Math.max(width, Math.round(source.getWidth() * scale)),
                    Math.max(height, Math.round(source.getHeight() * scale)), true);
            scaled = Bitmap.createBitmap(big, (big.getWidth() - width) / 2, (big.getHeight() - height) / 2, width, height);
        } else {
            scaled = Bitmap.createScaledBitmap(source, width, height, true);
        }
        try {
            File target = new File(savePath);
            if (target.getParentFile() != null) {
                target.getParentFile().mkdirs();
            }
            FileOutputStream out = new FileOutputStream(target);
            boolean png = savePath.toLowerCase(Locale.US).endsWith(".png");
            scaled.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Loads a picture address into an image view through the image loader; the placeholder shows
     * until it arrives, the error picture when it cannot be had.
     */
    public static void loadSrc(Object owner, Context context, ImageView view, String url, int placeholderRes,
                               int errorRes, boolean memoryCache, boolean diskCache, boolean fade) {
        if (url == null || url.length() == 0) {
            view.setImageResource(errorRes);
            return;
        }
        if (view instanceof SimpleDraweeView) {
            ((SimpleDraweeView) view).getHierarchy().setPlaceholderImage(placeholderRes);
            ((SimpleDraweeView) view).getHierarchy().setFailureImage(errorRes);
            ((SimpleDraweeView) view).setImageURI(Uri.parse(url));
        } else {
            view.setImageResource(placeholderRes);
            new com.evneren.gugu.image.ImageLoader().loadImage(url, view.getWidth(), view.getHeight(), view);
        }
    }
}
