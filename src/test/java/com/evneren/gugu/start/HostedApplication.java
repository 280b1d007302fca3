package com.evneren.gugu.start;

import android.content.Context;
import android.content.SharedPreferences;

import com.evneren.gugu.GuguApplication;
import com.evneren.gugu.data.center.SettingsManagement;

import java.io.File;
import java.io.IOException;

import stubserver.StubServer;

/**
 * The application as the start and the tests host it: the replacement back end runs on 127.0.0.1
 * and the app's own settings point at it before GuguApplication.onCreate reads them. As on a device,
 * the app has a native library folder (Fresco's SoLoader lists it at init), a gallery (DeviceGallery), mounted
 * shared storage, a camera app (DeviceCamera) and a package installer (installer());
 * its display, activity manager and service manager are DeviceFrames, DeviceActivities and DeviceServices
 * (robolectric.properties; the app's running task is DeviceActivities.tasks).
 */
public class HostedApplication extends GuguApplication {
    private static StubServer server;
    /** Applications hosted so far in this class loader (one per test). */
    private static int hosted;

    public static synchronized StubServer server() {
        if (server == null) {
            try {
                String seed = System.getProperty("seed");
                server = StubServer.start(0, seed == null ? null : new File(seed));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    @Override
    public void onCreate() {
        File nativeLibraries = new File(getFilesDir(), "lib");
        nativeLibraries.mkdirs();
        getApplicationInfo().nativeLibraryDir = nativeLibraries.getAbsolutePath();
        StubServer s = server();
        SharedPreferences.Editor settings = getSharedPreferences("chuman_settings", Context.MODE_PRIVATE).edit();
        if (hosted++ > 0) {
            // The app holds its settings stores in static fields, made once per process with the
            // first hosted application. Each test is a new install: empty those stores (logged-out
            // user's too) and write the settings through them.
            SettingsManagement.user().clear();
            SettingsManagement.global().clear();
            SettingsManagement.user().clear();
            settings = SettingsManagement.global().edit();
            // as are the holders of the running application
            forget(com.evneren.gugu.common.utils.GuGuContextUtil.class, "sGuGuContextUtil");
            forget(com.evneren.gugu.common.utils.ContextUtil.class, "sInstance");
            // and the uploaders, which hold a token request of the previous install
            forget(com.evneren.gugu.common.utils.qiniu.QiniuManager.class, "instance");
            forget(com.evneren.gugu.utils.qiniu.QiniuManager.class, "sInstance");
            forget(org.greenrobot.eventbus.EventBus.class, "defaultInstance"); // and the event bus with its subscribers
            // and the time of the last tap, which guards against double taps
            zero(com.evneren.gugu.common.utils.TPUtil.class, "lastClickTime");
            zero(com.evneren.gugu.utils.TPUtil.class, "sLastClickTime");
            // and whether the home screen is up (a test's screens are never destroyed)
            unset(com.evneren.gugu.common.utils.GuGuContextUtil.class, "isHomeStated");
            // and the repositories with what they cached (tokens, requests in flight)
            ((java.util.Map<?, ?>) value(com.evneren.lib.data.AbsRepositoryProvider.class, "sCacheRepository")).clear();
            // and the database helpers that hold the previous install's cached answers (the repositories' caches)
            forget(com.evneren.lib.data.db.CacheDao.class, "sDbHelper");
            forget(com.evneren.gugu.data.local.db.CacheDao.class, "sDbHelper");
            // and the file providers' folders, which lie in the previous install's storage
            ((java.util.Map<?, ?>) value(android.support.v4.content.FileProvider.class, "sCache")).clear();
        }
        settings
                .putString("api_url", s.getApiUrl())
                .putString("qiniu_server_url", s.getFileUrl())
                .putString("qiniu_public_url", s.getFileUrl())
                .putString("qiniu_upload_url", s.getUploadUrl())
                .putString("config_url", s.getBaseUrl() + "config.php")
                .putString("config_fallback_url", s.getBaseUrl() + "config/android_4.8.7.json")
                .putString("im_server", "127.0.0.1")
                .putInt("im_server_port", s.getPort())
                .putString("official_url", s.getBaseUrl())
                .commit();
        // On a device every reader of the settings file by its name sees the app's settings; the push SDK reads the
        // back end's address there. After the first install the app's stores hold the first install's file, so this
        // install's own file is given that address too.
        getSharedPreferences("chuman_settings", Context.MODE_PRIVATE).edit().putString("api_url", s.getApiUrl()).commit();
        // the device's shared storage is mounted (the host's Environment says removed), its public folders in it
        // (the host keeps them apart), with its camera app and package installer
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(android.os.Environment
                .getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        DeviceCamera.install(this);
        installer();
        // the device's gallery: its media store and the pictures it holds; and no activity of an earlier
        // install waits for a result, nor do its services run
        try {
            DeviceGallery.pictures();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        org.robolectric.Robolectric.setupContentProvider(DeviceGallery.class, android.provider.MediaStore.AUTHORITY);
        DeviceActivities.forget();
        DeviceActivities.tasks(this);
        DeviceServices.forget();
        // A device runs onCreate once per process; tests host a new application in the same
        // process, so the leak watcher installed for the previous one is let go first.
        com.squareup.leakcanary.internal.LeakCanaryInternals.installedRefWatcher = null;
        super.onCreate();
        // On a device an uncaught exception ends the app's process (the crash reporter exits it);
        // here that process is the one running every test, so the exception is printed instead.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            System.err.println("uncaught in " + thread.getName() + ":");
            e.printStackTrace();
        });
    }

    /**
     * Robolectric ends a test here. Answers to the test's last requests may still be on their way;
     * their posts to the main looper would otherwise run in the next test's set-up, before its
     * application exists. They are let land here, until the looper has been quiet for 100 ms (2 s at most).
     */
    @Override
    public void onTerminate() {
        // Push, which the app starts at log-in, ends with the install: its connection (a polling thread) and the
        // app's push state, which a device keeps in the process.
        com.evneren.gugu.component.push.GuguPushManager.stop();
        org.robolectric.shadows.ShadowLooper main = org.robolectric.Shadows.shadowOf(getMainLooper());
        long end = System.currentTimeMillis() + 2000;
        for (int quiet = 0; quiet < 5 && System.currentTimeMillis() < end; ) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
            quiet = main.isIdle() ? quiet + 1 : 0;
            main.idle();
        }
        super.onTerminate();
    }

    /** The device's package installer: it takes an apk that an app hands it (ACTION_VIEW of its content or file uri). */
    private void installer() {
        android.content.ComponentName installer = new android.content.ComponentName("com.android.packageinstaller",
                "com.android.packageinstaller.InstallStart");
        org.robolectric.shadows.ShadowPackageManager packages = org.robolectric.Shadows.shadowOf(getPackageManager());
        packages.addActivityIfNotPresent(installer);
        android.content.IntentFilter apk = new android.content.IntentFilter(android.content.Intent.ACTION_VIEW);
        apk.addCategory(android.content.Intent.CATEGORY_DEFAULT);
        apk.addDataScheme("content");
        apk.addDataScheme("file");
        try {
            apk.addDataType("application/vnd.android.package-archive");
        } catch (android.content.IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
        packages.addIntentFilterForActivity(installer, apk);
    }

    private static void forget(Class<?> holder, String name) {
        try {
            field(holder, name).set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void zero(Class<?> holder, String name) {
        try {
            field(holder, name).setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void unset(Class<?> holder, String name) {
        try {
            field(holder, name).setBoolean(null, false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object value(Class<?> holder, String name) {
        try {
            return field(holder, name).get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static java.lang.reflect.Field field(Class<?> holder, String name) {
        try {
            java.lang.reflect.Field f = holder.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
