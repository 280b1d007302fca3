package com.evneren.gugu.start;

import android.content.Context;

import com.evneren.gugu.GuguApplication;

import java.io.File;
import java.io.IOException;

import stubserver.StubServer;

/**
 * The application as the start and the tests host it: the replacement back end runs on 127.0.0.1
 * and the app's own settings point at it before GuguApplication.onCreate reads them. As on a device,
 * the app has a native library folder (Fresco's SoLoader lists it at init).
 */
public class HostedApplication extends GuguApplication {
    private static StubServer server;

    public static synchronized StubServer server() {
        if (server == null) {
            try {
                server = StubServer.start(0);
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
        // each test is a fresh process start, but the sandbox keeps static state between tests:
        // LeakCanary refuses a second install in one process
        com.squareup.leakcanary.internal.LeakCanaryInternals.installedRefWatcher = null;
        StubServer s = server();
        getSharedPreferences("chuman_settings", Context.MODE_PRIVATE).edit()
                .putString("api_url", s.getApiUrl())
                .putString("qiniu_server_url", s.getFileUrl())
                .putString("qiniu_public_url", s.getFileUrl())
                .putString("qiniu_upload_url", s.getUploadUrl())
                .putString("config_url", s.getBaseUrl() + "config.php")
                .putString("config_fallback_url", s.getBaseUrl() + "config/android_4.8.7.json")
                .commit();
        super.onCreate();
    }
}
