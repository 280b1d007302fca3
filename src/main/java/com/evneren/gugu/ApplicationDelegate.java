/*
 * Runs the app's process-wide startup. The Application is handed in at construction, and onCreate
 * then works in a fixed order: analytics, the data layer and environment, crash reporting, the
 * Fresco image pipeline and finally the HTTP response cache. Several steps are guarded by
 * isCurrentProcess, which compares the name read from /proc/<pid>/cmdline with the package name,
 * so other processes of the app skip that setup. The distribution channel is read once with Walle,
 * cached in mChannel and shared by the analytics and crash-report setup.
 */
package com.evneren.gugu;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.net.http.HttpResponseCache;
import android.os.Build;
import android.text.TextUtils;

import cn.sharesdk.framework.ShareSDK;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.evneren.gugu.common.api.core.NetClient;
import com.evneren.gugu.common.utils.ContextUtil;
import com.evneren.gugu.data.DataLayer;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.im.core.IM;
import com.evneren.gugu.data.component.im.yw.YWIMPlatformFactory;
import com.evneren.gugu.data.model.config.Config;
import com.evneren.gugu.module.complain.ForbidUserActivity;
import com.evneren.gugu.modules.conference.imagepicker.ImagePicker;
import com.evneren.gugu.modules.conference.imagepicker.loader.GlideImageLoader;
import com.evneren.gugu.modules.im.MessagePushHandler;
import com.evneren.lib.core.app.AppUtils;
import com.meituan.android.walle.WalleChannelReader;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import net.danlew.android.joda.JodaTimeAndroid;

public class ApplicationDelegate {
    private static final String TAG = "ApplicationDelegate";
    /**
     * Channel used when the APK carries no Walle channel or an empty one.
     */
    private static final String DEFAULT_CHANNEL = "chuman";
    private final Application application;
    /**
     * Null until getCurrentChannel first runs; from then on it holds the resolved channel for the
     * life of this object.
     */
    private String mChannel = null;

    /**
     * AppUtils is initialised at construction, ahead of every onCreate step.
     */
    public ApplicationDelegate(Application application) {
        this.application = application;
        AppUtils.init(application, false);
    }

    public Application getApplication() {
        return application;
    }

    public void onCreate() {
        initUmengSDK(getApplication());
        initEnvironment(getApplication());
        installBuglyCrashReport(getApplication());
        initFresco(getApplication());
        try {
            // 128 * 1024 * 1024 = 134,217,728 bytes (128 MiB) for the platform HTTP cache. On
            // IOException the trace is printed and startup goes on without the cache.
            HttpResponseCache.install(FileUtil.getSysHttpCacheDir(), 128 * 1024 * 1024);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * ContextUtil and DataLayer are set up in every process. The steps after the isCurrentProcess
     * check run only in the main process, or when the process name could not be read.
     */
    private void initEnvironment(final Context context) {
        ContextUtil.init(this);
        // The handler returns true only for error_889, after opening ForbidUserActivity. Every
        // other code returns false, so it is not handled here.
        DataLayer.ensure(Config.getUrlMain(), new DataLayer.OnGlobalErrorCodeHandler() {
            @Override
            public boolean onGlobalErrorCodeHandle(String errorCode, String msg) {
                switch (errorCode) {
                    case "error_889":
                        // 用户被封
                        ForbidUserActivity.open();
                        return true;
                }
                return false;
            }
        });
        if (isCurrentProcess(context)) {
            // Sends RxJava errors that no subscriber handles to Bugly as caught exceptions.
            // Without this, RxJava's default passes them to the thread's uncaught-exception
            // handler.
            RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    CrashReport.postCatchedException(throwable);
                }
            });

            JodaTimeAndroid.init(context);

            ShareSDK.initSDK(context);
            NetClient.init();
            initImagePicker();

            // IM is set up only below API 27 (Android 8.1). For example, API 26 passes because 26
            // < 27. On 8.1 and later, no IM platform, cache directory or login is configured here.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
                IM.get().setCurrentPlatform(new YWIMPlatformFactory(
                        "YOUR_IM_APP_KEY",
                        "chumanapiuser",
                        new MessagePushHandler())
                );
                IM.get().setIMCacheDir(FileUtil.getTempCacheDir());
                if (SettingsManagement.isLogin()) {
                    // Logs a saved user back into IM at startup. subscribe() is called without
                    // handlers, so the result is ignored and an error reaches the RxJava error
                    // handler set above.
                    IM.get().login(SettingsManagement.getUserId()).subscribe();
                }
            }
        }
    }

    private void initFresco(Context context) {
        // Fresco is initialised only in the main process, with its main disk cache in the
        // directory from FileUtil.
        if (isCurrentProcess(context)) {
            DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder(context)
                    .setBaseDirectoryPath(FileUtil.getFrescoCacheDir())
                    .build();
            ImagePipelineConfig config = ImagePipelineConfig.newBuilder(context)
                    .setMainDiskCacheConfig(diskCacheConfig)
                    .build();
            Fresco.initialize(context, config);
        }
    }

    private void initImagePicker() {
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        imagePicker.setShowCamera(true);  //显示拍照按钮
        //设置是否裁剪图片
        imagePicker.setCrop(false);
    }

    /**
     * Starts Umeng analytics with the resolved channel. This runs first in onCreate and is not
     * limited to the main process.
     */
    private void initUmengSDK(Context context) {
        String channel = getCurrentChannel(context);
        MobclickAgent.UMAnalyticsConfig config = new MobclickAgent.UMAnalyticsConfig(context,
                "YOUR_UMENG_APP_KEY", channel);
        MobclickAgent.startWithConfigure(config);
    }

    private void installBuglyCrashReport(Context context) {
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        strategy.setAppChannel(getCurrentChannel(context));
        // Crash upload is enabled only when isCurrentProcess is true.
        strategy.setUploadProcess(isCurrentProcess(context));
        // The report delay is 10000 ms, that is 10 seconds.
        strategy.setAppReportDelay(10000);

        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", false, strategy);
        CrashReport.setIsDevelopmentDevice(context, false);
    }

    private boolean isCurrentProcess(Context context) {
        String pkg = context.getPackageName();
        String procName = getProcessName(android.os.Process.myPid());
        // A null name, meaning the /proc read failed, counts as the main process, so setup is not
        // skipped when the name is unknown. For example, a process named <package>:push is not
        // equal to <package>, so this returns false.
        return procName == null || procName.equals(pkg);
    }

    private String getProcessName(int pid) {
        String processName = null;
        BufferedReader bufferedReader = null;
        try {
            // The cmdline file holds the process name terminated by NUL bytes. trim strips
            // trailing NULs because String.trim removes every char at or below U+0020.
            bufferedReader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            processName = bufferedReader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
        } catch (Throwable throwable) {
            // Any failure, including a missing file, leaves processName null.
            throwable.printStackTrace();
        } finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return processName;
    }

    private String getCurrentChannel(Context context) {
        // Walle is read at most once per delegate, so the two callers in onCreate share the cached
        // value.
        if (mChannel == null) {
            String channel = WalleChannelReader.getChannel(context);
            if (TextUtils.isEmpty(channel)) {
                channel = DEFAULT_CHANNEL;
            }
            mChannel = channel;
        }
        return mChannel;
    }

    /**
     * registerActivityLifecycleCallbacks exists from API 14 (Ice Cream Sandwich), hence the
     * annotation.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void registerActivityLifecycleCallback(Application.ActivityLifecycleCallbacks callback) {
        getApplication().registerActivityLifecycleCallbacks(callback);
    }
}
