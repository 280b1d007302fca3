/*
 * Shows the app's launch screen: it checks storage and phone-state permissions, fetches remote
 * configuration with a fallback source, registers an install account when needed, then runs a
 * timed splash before opening the home screen or an ad target. Control passes from onCreate to
 * initConfig, then to parseConfig or onSetNorConfig, then to checkEnterStatus, and from there to
 * install or nextPage. Each step starts the next from an asynchronous callback. nextPage creates
 * the SplashHandler, which counts down on the main thread and calls back into goHome, goAd and
 * finish. The click listener and the handler share the handler's countdown, which cancelAdCount
 * uses to stop the ad timer.
 */
package com.evneren.gugu.modules;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.GuguApplication;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.AdApi;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.model.AdData;
import com.evneren.gugu.common.utils.ChannelUtil;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.widget.dialog.app.CloseAppDialog;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.config.Config;
import com.evneren.gugu.data.model.config.ConfigInfo;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.modules.home.activity.HomeActivity;
import com.evneren.gugu.modules.web_h5.NewsActivity;
import com.evneren.gugu.modules.welcome.RegisterFragment;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.bi.BiManager;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

public class StartActivity extends BaseActivity {
    /**
     * Matched in onRequestPermissionsResult; results for any other request code skip the grant
     * check.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;

    private SimpleDraweeView sdvCover;
    private TextView tvVersion;
    private TextView tvAdQuit;

    /**
     * Stays null until nextPage creates it, which is why the click listener checks it before use.
     */
    private SplashHandler splashHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_v2);
        if (getWindow() != null && getWindow().getDecorView() != null) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        // Both states are reset to -1 each time this screen is created.
        SettingsManagement.user().setCallState(-1);
        SettingsManagement.user().updateLivingStreamState(-1);

        SettingsManagement.appStartup();
        initView();

        Settings.registerDefaults(getApplicationContext());
        Settings.setHighLightFlag(false);
        AnalyticsUtil.updateAnalyticsConfig();

        // Startup goes straight on only when all three permissions are already granted. If any is
        // missing, all three are requested and the flow resumes in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                                                    && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                                                    && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                ) {
            LogUtils.d("StartActivity 已经有权限");
            // 已经有权限
            TPUtil.initDirectories();
            initConfig();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
            // 没有权限
            LogUtils.d("StartActivity 没有权限");
        }
    }

    private void initView() {
        tvVersion = (TextView) findViewById(R.id.versionText);
        sdvCover = (SimpleDraweeView) findViewById(R.id.app_image);
        tvAdQuit = (TextView) findViewById(R.id.btn_ad_quit);

        tvVersion.setVisibility(View.GONE);
        // The label gets the version text but stays hidden, and each MSG_AD tick hides it again.
        tvVersion.setText(getString(R.string.version, "4.8.7".toUpperCase()));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtils.d("StartActivity requestCode = " + requestCode);
        for (int i = 0; i < grantResults.length; i++) {
            LogUtils.d("GrantResult " + i + ":" + grantResults[i]);
        }
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // Results follow the request order: write storage, phone state, read storage. So only
            // write storage and phone state are checked here. An empty or one-entry result array
            // fails the length test and closes the screen.
            if (grantResults.length > 1 && grantResults[0] ==
                    PackageManager.PERMISSION_GRANTED && grantResults[1] ==
                    PackageManager.PERMISSION_GRANTED) {
                // 用户同意，初始化
                TPUtil.initDirectories();
                initConfig();
            } else {
                // 如果用户不同意，显示提示后关闭该应用
                ToastUtils.show("权限不足");
                LogUtils.d("手机设备信息 权限 拒绝");
                finish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first Back event returns false without calling super, so the default Activity back
        // handling is skipped and the splash cannot be left this way. Repeat events from a held
        // key still go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initConfig() {
        BiManager.setDeviceId(SettingsManagement.getDeviceID());
        // shouldReadConfig returns true, so the remote fetch runs.
        if (shouldReadConfig()) {
            // The address comes from the stored "config_url" setting, with a built-in default. The
            // query carries app version, platform, channel and subcode.
            Request.build(SettingsManagement.global().getString("config_url", "https://config.comicstudio.example/config.php"))
                    .setMethod(0)
                    .addUrlParams("version", "4.8.7")
                    .addUrlParams("system", "android")
                    .addUrlParams("channel", ChannelUtil.getCurrentChannel())
                    .addUrlParams("subcode", String.valueOf(0))
                    .rx()
                    .map(apiResult -> apiResult.getSuccess(ConfigInfo.class))
                    .compose(RxUtil.bindToLifecycle(this))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::parseConfig, throwable -> {
                        // Any error from the first request, including a failed ConfigInfo mapping,
                        // switches to the fallback address. The current time in milliseconds is
                        // appended so each fallback URL differs. If this also fails,
                        // onSetNorConfig clears the configuration so startup still continues.
                        Request.build(SettingsManagement.global().getString("config_fallback_url", "https://qnp.comicstudio.example/config/android_4.8.7.json") + "?i=" + System.currentTimeMillis())
                                .setMethod(0)
                                .rx()
                                .compose(RxUtil.bindToLifecycle(StartActivity.this))
                                .observeOn(AndroidSchedulers.mainThread())
                                .map(result -> result.getSuccess(ConfigInfo.class))
                                .subscribe(this::parseConfig, throwable1 -> onSetNorConfig());
                    });
        } else {
            LogUtils.d("sync(BuildConfig.FLAVOR)==" + false);
            onSetNorConfig();
        }
    }

    private void parseConfig(ConfigInfo configInfo) {
        // The parsed configuration is in place before checkEnterStatus runs, so later checks such
        // as Config.isRegisterAfterInstall see it.
        Config.parseConfigInfo(configInfo);
        checkEnterStatus();
    }

    private void onSetNorConfig() {
        // Startup continues with a cleared configuration instead of stopping.
        Config.clearConfig();
        checkEnterStatus();
    }

    private void checkEnterStatus() {
        // 第一次进来 + 未曾获取token
        if (Settings.handleFirstTime() || TPUtil.isStrEmpty(SettingsManagement.getUserToken())) {
            SettingsManagement.global().put("KeyRegistered", false);
            SettingsManagement.global().put("VERSION_CODE_KEY", 88);
            SettingsManagement.global().put("last_get_upgrade_award_version", 88);
            install();
        } else {
            checkVersionUpdate();
            nextPage();
        }
    }

    protected void install() {
        // Each install error is paired with the next number from 1 to 5, a toast shows that
        // number, and the call is retried after 5 seconds. For example, the fifth failure pairs
        // with 5 and throws, so there are five attempts in all. That error then reaches the
        // subscriber, which shows the close-app dialog.
        AccountRepository.install()
                .retryWhen(throwableObservable -> throwableObservable.zipWith(
                        Observable.range(1, 5),
                        (throwable, i) -> {
                            ToastUtils.show(ResourcesUtils.getString(R.string.internet_try_reconnected, i));
                            if (i == 5) {
                                throw new Exception(throwable);
                            }
                            return i;
                        })
                        .delay(5, TimeUnit.SECONDS))
                .compose(RxUtil.bindToLifecycle(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(installResult -> {
                            // The user id and install token are stored, and handed to BiManager,
                            // before the splash starts.
                            SettingsManagement.setUserId(installResult.getUser_id());
                            SettingsManagement.setUserToken(installResult.getInstall_token());
                            BiManager.setUserToken(installResult.getUser_id(), installResult.getInstall_token());
                            nextPage();
                        },
                        throwable -> CloseAppDialog.getInstance(this, getString(R.string.sync_fail_dialog_title), getString(R.string.sync_fail_dialog_message)).show()
                );
    }

    protected void checkVersionUpdate() {
        // The returned version code is discarded. The key gets the same value the first-run branch
        // writes.
        Settings.getVersionCode();
        SettingsManagement.global().put("VERSION_CODE_KEY", 88);
    }

    private void nextPage() {
        // The IM layer is started only after configuration and account checks have passed.
        GuguApplication.initIM();
        splashHandler = new SplashHandler(this);
        // The click listeners are attached inside this delayed block, so taps before it runs do
        // nothing. The two literals differ, so the equals test is false and the delay is 1000 ms.
        runDelayed(() -> {
            this.initListener();
            // An empty ad image name starts the no-ad countdown. Otherwise the ad countdown starts
            // and the stored splash image is shown with a 500 ms fade-in.
            if (TextUtils.isEmpty(Settings.getAdImgFileName())) {
                splashHandler.sendEmptyMessage(SplashHandler.MSG_NO_AD);

            } else {
                splashHandler.sendEmptyMessage(SplashHandler.MSG_AD);
                Uri uri = Uri.fromFile(FileUtil.getFile(FileUtil.getSplashImgDir(),
                                Settings.getAdImgFileName()));
                sdvCover.setImageURI(uri);
                setShowAnimation(sdvCover, 500);
                setShowAnimation(tvAdQuit, 500);
            }

        }, TextUtils.equals("official", "xiaomi") ? 1200L : 1000L);
    }

    private void initListener(){
        View.OnClickListener listener = v -> {
            // isFastClick drops rapid repeat taps. cancelAdCount runs before the new message so
            // any pending MSG_AD tick stops instead of also sending the user home.
            if (splashHandler == null || TPUtil.isFastClick()){
                return;
            }
            switch (v.getId()){
                case R.id.app_image:
                    splashHandler.cancelAdCount();
                    splashHandler.sendEmptyMessage(SplashHandler.MSG_GO_AD);
                    break;
                case R.id.btn_ad_quit:
                    splashHandler.cancelAdCount();
                    splashHandler.sendEmptyMessage(SplashHandler.MSG_GO_HOME_ACTIVITY);
                    break;
            }
        };
        tvAdQuit.setOnClickListener(listener);
        sdvCover.setOnClickListener(listener);
    }

    private void setShowAnimation(View view, int duration) {
        if (null == view || duration < 0) {
            return;
        }
        // Fades from invisible to opaque. setFillAfter keeps the final opacity once the animation
        // ends.
        final AlphaAnimation alphaAnimation = new AlphaAnimation(0.0F, 1.0F);
        alphaAnimation.setDuration(duration);
        alphaAnimation.setFillAfter(true);
        view.startAnimation(alphaAnimation);
    }

    @Override
    public void finish() {
        // Every exit through finish calls AdApi.getAd first, including permission denial and both
        // handler exits.
        AdApi.getAd();
        super.finish();
    }
    private void goHome() {
        // The register screen opens only when all three conditions hold.
        if (Settings.isShouldEnterRegister() && Config.isRegisterAfterInstall() && !SettingsManagement.isLogin()) {
            WelcomeActivity.openWelcome(new ContextProxy(this), true, false, RegisterFragment.class);
        } else {
            Bundle extras = null;
            LogUtils.d("getIntent()=a=");
            // The launch intent's extras are passed on to HomeActivity, or null when there are
            // none.
            if (getIntent() != null && getIntent().getExtras() != null) {
                extras = getIntent().getExtras();
                LogUtils.d("getIntent()=" + "=" + getIntent());
                LogUtils.d("getIntent().getExtras()=" + "=" + getIntent().getExtras());
            }
            IntentUtil.startActivity(this, HomeActivity.class, extras);
        }
    }

    private void goAd() {
        // With no stored ad data nothing happens here. MSG_GO_AD has already called goHome, so any
        // ad target opens above the home screen.
        final AdData adData = Settings.getAdData();
        if (null != adData) {
            // 跳转：1 资讯；2 漫画；3 提示已过期；99 跳转外部
            String redirectingId = adData.getRedirecting_id();
            switch (adData.getAllType()) {
                case 1:
                    NewsActivity.open(new ContextProxy(this), redirectingId);
                    break;
                case 2:
                    ComicSerialsActivity.read(this, redirectingId);
                    break;
                case 3:
                    //禁止出现充值的入口
                    ToastUtils.show(R.string.toast_match_expired);
                    break;
                case 99:
                    // If no app can open the external address, a toast is shown and goHome runs.
                    boolean opened = IntentUtil.openWebUrl(new ContextProxy(this), adData.getRedirecting_url());
                    if (!opened) {
                        ToastUtils.show(R.string.fail_open_web_url);
                        goHome();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    //启动页保证最短停留时间：2s
    private static final class SplashHandler extends Handler {
        /**
         * Minimum time the no-ad path keeps the splash visible before going home.
         */
        private static final long MIN_START_ACTIVITY_SHOWING_TIME = 2000;
        private static final int MSG_NO_AD = 110;
        private static final int MSG_AD = 111;
        private static final int MSG_GO_HOME_ACTIVITY = 120;
        private static final int MSG_GO_AD = 121;
        /**
         * A weak reference lets pending delayed messages outlive the activity without holding it.
         * handleMessage drops messages once the activity is gone or destroyed.
         */
        private WeakReference<StartActivity> act;
        private long noAdTime = MIN_START_ACTIVITY_SHOWING_TIME;
        //显示广告停留的时长,单位：秒
        private int timeSecond = 3;

        /**
         * One builder is reused, cleared before each countdown label is built.
         */
        private HtmlStringBuilder builder;

        SplashHandler(StartActivity activity) {
            this.act = new WeakReference<>(activity);
            this.builder = new HtmlStringBuilder();
        }

        @Override
        public void handleMessage(Message msg) {
            if (null == act ||
                    null == act.get() ||
                    act.get().isDestroyed()) {
                return;
            }
            StartActivity startActivity = act.get();
            switch (msg.what) {
                case MSG_NO_AD:
                    // Trace with 2000: the first tick leaves 1000 and reschedules, and the next
                    // leaves 0 and goes home. Counting the 1000 ms delay in nextPage, home opens
                    // about 2 s after nextPage.
                    noAdTime -= 1000;
                    if (noAdTime <= 0) {
                        sendEmptyMessage(MSG_GO_HOME_ACTIVITY);
                    } else {
                        sendEmptyMessageDelayed(MSG_NO_AD, 1000);
                    }
                    break;
                case MSG_AD:
                    // Trace from 3: ticks show 3, 2, 1 and 0, one second apart. After the 0 tick
                    // the value is -1, so home opens right away, about 3 s after the first MSG_AD.
                    if (timeSecond >= 0) {
                        builder.clear();
                        builder.appendInt(timeSecond).appendSpace()
                                .appendSpace().appendStrRes(R.string.text_gonext);
                        startActivity.tvAdQuit.setText(builder.build());
                        timeSecond--;
                    }
                    startActivity.tvVersion.setVisibility(View.GONE);
                    startActivity.tvAdQuit.setVisibility(View.VISIBLE);
                    LogUtils.d("zhiwei 时长：" + timeSecond);
                    // After cancelAdCount the value is -99. The pending tick skips the label
                    // update and stops here without scheduling another.
                    if (timeSecond <= -99) {
                        break;
                    }
                    if (timeSecond < 0) {
                        sendEmptyMessage(MSG_GO_HOME_ACTIVITY);
                    } else {
                        sendEmptyMessageDelayed(MSG_AD, 1000);
                    }
                    break;
                case MSG_GO_HOME_ACTIVITY:
                    LogUtils.d("zhiwei quitAd 跳转homeActivity");
                    startActivity.goHome();
                    startActivity.finish();
                    break;
                case MSG_GO_AD:
                    // Home is opened before the ad target, so leaving the ad screen returns to
                    // home.
                    startActivity.goHome();
                    startActivity.goAd();
                    startActivity.finish();
                    break;
                default:
                    break;
            }
        }

        /**
         * Only the ad countdown is stopped. The MSG_NO_AD chain uses noAdTime and keeps running.
         */
        void cancelAdCount() {
            // 赋值为-99，时间不大于-99时停止计时
            timeSecond = -99;
        }

    }

    /**
     * Always true, so initConfig always takes the remote-fetch path.
     */
    private boolean shouldReadConfig(){
        return true;
    }

}
