/*
 * Application class that sets up process-wide services at startup and keeps an in-memory set of
 * read comic ids. onCreate first installs an HTTP response cache, Bugly crash reporting and
 * LeakCanary in every process. Only when this process's name matches the package name does it go
 * on to initialise the data layer, analytics, sharing, image libraries, IM and the streaming SDKs,
 * in a fixed sequence. The process check reads /proc/<pid>/cmdline through getProcessName.
 * LeakCanary's watcher is kept for getRefWatcher, and the read-comic set is changed only through
 * its three methods.
 */
package com.evneren.gugu;

import android.app.Application;
import android.content.Context;
import android.net.http.HttpResponseCache;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.evneren.gugu.common.api.core.NetClient;
import com.evneren.gugu.common.utils.ChannelUtil;
import com.evneren.gugu.common.utils.ContextUtil;
import com.evneren.gugu.common.utils.GuGuContextUtil;
import com.evneren.gugu.common.utils.LeakCanaryUtil;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.im.core.IM;
import com.evneren.gugu.data.component.im.yw.YWIMPlatformFactory;
import com.evneren.gugu.data.model.config.Config;
import com.evneren.gugu.data.remote.GuguRetrofitUtil;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.complain.ForbidUserActivity;
import com.evneren.gugu.modules.conference.imagepicker.ImagePicker;
import com.evneren.gugu.modules.conference.imagepicker.loader.GlideImageLoader;
import com.evneren.gugu.modules.im.GBUtil;
import com.evneren.gugu.modules.im.YWMessagePushHandler;
import com.evneren.gugu.utils.ContextUtils;
import com.evneren.lib.bi.BiManager;
import com.evneren.lib.core.app.AppInfo;
import com.evneren.lib.core.app.AppUtils;
import com.evneren.lib.data.DataLayer;
import com.evneren.lib.data.retrofit.RetrofitApiProviderFactory;
import com.evneren.lib.share.Share;
import com.evneren.lib.share.qq.QQSharePlatform;
import com.evneren.lib.share.wechat.WechatSharePlatform;
import com.evneren.lib.share.weibo.WeiboSharePlatform;
import com.qiniu.droid.rtc.QNRTCEnv;
import com.qiniu.pili.droid.streaming.StreamingEnv;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.plugins.RxJavaPlugins;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import net.danlew.android.joda.JodaTimeAndroid;

public class GuguApplication extends ContextUtils implements LeakCanaryUtil.IGetRefWatcher {
    private RefWatcher refWatcher;
    /**
     * Comics read since the reader was last reset, each counted once.
     */
    private final Set<String> readComics = new LinkedHashSet<>();

    /**
     * Adding an id that is already present leaves the set unchanged, so adding "42" twice still
     * gives a size of 1; the LinkedHashSet keeps insertion order.
     */
    public void addReadComic(String comicId) {
        readComics.add(comicId);
    }

    public int getReadComicSize() {
        return readComics.size();
    }

    /**
     * Empties the set, so getReadComicSize returns 0 until ids are added again.
     */
    public void clearReadComics() {
        readComics.clear();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        //打开缓存
        try {
            // The cap is 1024 * 1024 * 128 = 134,217,728 bytes (128 MiB); an install failure only
            // logs the stack trace, and startup continues without the cache.
            HttpResponseCache.install(FileUtil.getSysHttpCacheDir(), 1024 * 1024 * 128);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // These two steps run in every process of the app, ahead of the main-process check below.
        installBuglyCrashReport(this);
        initLeakCanary(this);

        // Everything in this block runs only when isCurrentProcess says this is the main process.
        if (isCurrentProcess(this)) {
            AppUtils.init(this, false);
            GuGuContextUtil.init(this);
            ContextUtil.init(new ApplicationDelegate(this));
            // Errors RxJava cannot deliver, including those from subscribe() calls with no error
            // callback such as the IM login in initIM, are reported to Bugly as caught exceptions
            // instead of going to RxJava's default handling.
            RxJavaPlugins.setErrorHandler(ct -> CrashReport.postCatchedException(ct));

            // The Retrofit config is built from the main URL, the current channel and
            // SUB_VERSION_CODE; the second argument decides, per response header, whether the app
            // handles it itself.
            DataLayer.init(new RetrofitApiProviderFactory(GuguRetrofitUtil
                    .newRetrofitConfig(Config.getUrlMain(), ChannelUtil.getCurrentChannel(), BuildConfig.SUB_VERSION_CODE)),
                    (header, code) -> {
                        switch (header) {
                            case "error_889":
                                ForbidUserActivity.open();
                                return true;
                            default:
                                return false;
                        }
                    });
            // Runs after AppUtils.init above, and initAnalytics reads AppUtils.isDebug().
            initAnalytics(this);
            JodaTimeAndroid.init(this);
            initShare();
            NetClient.init();
            initImagePicker();
            initFresco(this);
            // initIM is public and static, so it can be called again outside startup; each call
            // repeats the cache setup, the platform choice and the login attempt.
            initIM();
            StreamingEnv.init(getApplicationContext());
            QNRTCEnv.init(getApplicationContext());
        }
    }

    /**
     * Bugly crash 统计
     */
    private void installBuglyCrashReport(Context context) {
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        strategy.setAppChannel(ChannelUtil.getCurrentChannel());
        // 只在主进程上报
        strategy.setUploadProcess(isCurrentProcess(context));
        strategy.setAppReportDelay(10000);
        // Joins the version name and the sub-version, e.g. "4.8.7" and 0 give "4.8.7_sub_0".
        strategy.setAppVersion(BuildConfig.VERSION_NAME + "_sub_" + BuildConfig.SUB_VERSION_CODE);

        // The false argument turns Bugly's debug mode off, and the next call marks this device as
        // not a development device.
        CrashReport.initCrashReport(context, BuildConfig.BUGLY_APPID, false, strategy);
        CrashReport.setIsDevelopmentDevice(context, false);
    }

    private void initLeakCanary(Application application) {
        // LeakCanary runs its heap analysis in a separate process; installing is skipped there,
        // leaving refWatcher null.
        if (LeakCanary.isInAnalyzerProcess(application)) {
            return;
        }
        refWatcher = LeakCanary.install(application);
    }

    private void initAnalytics(Context context) {
        BiManager.setDebug(AppUtils.isDebug());
        // The version string gets the prefix "Android_", e.g. "Android_4.8.7". Device id, user id
        // and token are passed as values read at startup, so later changes need another setConfig
        // call.
        BiManager.setConfig("Android_" + AppInfo.getVersionName(), 0, ChannelUtil.getCurrentChannel(), SettingsManagement.getDeviceID(), SettingsManagement.getUserId(), SettingsManagement.getUserToken());
        // BI data is handed to the BI repository together with the onNext callback.
        BiManager.setBiReportHandler((data, onNext) -> RepositoryProvider.providerBiRepo().report(data, onNext));

        AnalyticsUtil.initAnalytics(context, ChannelUtil.getCurrentChannel());
    }

    private void initShare() {
        // Share is initialised with the app name before any platform creator is added; each
        // creator receives only what is passed here: the WeChat id and secret, the QQ id, and the
        // Weibo key and redirect URL.
        Share.init(this, getString(R.string.app_name));
        Share.addPlatformCreator(new WechatSharePlatform.WechatPlatformCreator(
                BuildConfig.WECHAT_APP_ID,
                BuildConfig.WECHAT_APP_SECRET
        ));
        Share.addPlatformCreator(new QQSharePlatform.QQSharePlatformCreator(
                BuildConfig.QQ_APP_ID
        ));
        Share.addPlatformCreator(new WeiboSharePlatform.WeiboPlatformCreator(
                BuildConfig.WEIBO_APP_KEY,
                BuildConfig.WEIBO_REDIRECT_URL
        ));
    }

    private void initImagePicker() {
        // Configures the shared ImagePicker singleton: Glide loads the images, a camera entry is
        // shown and cropping is off.
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());
        imagePicker.setShowCamera(true);
        imagePicker.setCrop(false);
    }

    public static void initIM() {
        // The cache directory is set on every call, before any platform is chosen or a login is
        // attempted.
        IM.get().setIMCacheDir(FileUtil.getIMCacheDir());
        // The YW platform is set only when the configured IM type is 2 and the device's API level
        // is below 27; otherwise no platform is set here.
        if (Config.getIMType() == 2 && Build.VERSION.SDK_INT < 27) {
            IM.get().setCurrentPlatform(new YWIMPlatformFactory(BuildConfig.BAICHUAN_APP_KEY, BuildConfig.YW_USER_ID_PREFIX, new YWMessagePushHandler()));
        }
        GBUtil.checkGBPlatform();
        // Login starts only for a logged-in user and is subscribed without callbacks, so its
        // result is ignored and any error goes to the RxJava error handler set in onCreate.
        if (SettingsManagement.isLogin()) {
            IM.get().login(SettingsManagement.getUserId()).subscribe();
        }
    }

    private void initFresco(Context context) {
        // Fresco's main disk cache lives under the app's Fresco cache directory; with downsampling
        // on, large images can be decoded at a reduced size.
        DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder(context)
                .setBaseDirectoryPath(FileUtil.getFrescoCacheDir()).build();
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(context)
                .setMainDiskCacheConfig(diskCacheConfig)
                .setDownsampleEnabled(true)
                .build();
        Fresco.initialize(context, config);
    }

    @Override
    @Nullable
    public RefWatcher getRefWatcher() {
        return refWatcher;
    }

    private boolean isCurrentProcess(Context context) {
        final String packageName = context.getPackageName();
        // This is the name of the running process, not the package; in the main process the two
        // match.
        final String processName = getProcessName(android.os.Process.myPid());
        // A null name, which getProcessName returns when the lookup fails, counts as the main
        // process, so startup work still runs.
        return processName == null || processName.equals(packageName);
    }

    private String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            // cmdline ends the process name with NUL characters; trim() strips them because it
            // removes every leading and trailing char at or below U+0020.
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            // Any failure, including a missing file, is logged; the reader is closed and the
            // method falls through to return null.
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }
}
