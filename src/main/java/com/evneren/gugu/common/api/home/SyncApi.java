/*
 * Runs the app-level sync request, stores the values it returns in Settings and the object cache,
 * and on failure polls for connectivity and retries. sync() checks for internet first and goes
 * straight to onResumeSyncFail when there is none. onResumeSyncFail picks the retry delay and,
 * while fewer than five failures are counted, schedules a DrawLooperTask via waitForInternet. That
 * task either calls onReconnected, which clears the disconnected state and calls sync() again, or
 * counts another failure and may show a dialog that closes the app. _delay, _disconnected,
 * mSyncFailCount and _task are the state shared along this loop.
 */
package com.evneren.gugu.common.api.home;

import android.app.Activity;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.AbsApi;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.model.SyncBean;
import com.evneren.gugu.common.model.achievements;
import com.evneren.gugu.common.utils.Constants;
import com.evneren.gugu.common.utils.ContextUtil;
import com.evneren.gugu.common.utils.DrawLooper;
import com.evneren.gugu.common.utils.DrawLooperTask;
import com.evneren.gugu.common.utils.ObjCacheUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.dialog.app.CloseAppDialog;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.theme.manager.UiThemeManager;

public class SyncApi extends AbsApi {

    private static String SYNC = "?m=Api&c=App&a=sync";

    /**
     * Wait before a connectivity poll. onResumeSyncFail sets it to RETRY_DELAY or five times that,
     * and waitForInternet reads it when it builds its task.
     */
    private int _delay = BaseActivity.RETRY_DELAY;
    /**
     * True from the first failure until onReconnected, so the disconnect event is tracked once per
     * outage rather than once per failure.
     */
    private boolean _disconnected = false;
    /**
     * Raised both by onResumeSyncFail and by each offline poll; a successful sync resets it.
     */
    private int mSyncFailCount = 0;
    /**
     * Latest poll task, kept so onReconnected can remove it from DrawLooper. Each waitForInternet
     * call replaces it.
     */
    private DrawLooperTask _task;


    public SyncApi(Activity act) {
        super(act);
    }

    public void sync() {
        if (TPUtil.hasInternet(ContextUtil.getApplication())) {
            Request.build(SYNC)
                    .setMethod(0)
                    .addUrlParams("version", "4")
                    .sendRequest(new RequestCallback(getActivity()) {
                        @Override
                        protected void onSuccess(ApiResult result) {
                            mSyncFailCount = 0;
                            SyncBean syncBean = result.getSuccess(SyncBean.class);
                            CreateUtils.tracerr(this,"sync() request success data !null==" );
                            achievements _achievement = syncBean.getAchievements();
                            // KEY_FIRST is set to "true" when any of the three sign-in
                            // achievements is present. Nothing here ever sets it back.
                            if (_achievement!=null && (_achievement.getOneday_sign()!=null ||  _achievement.getSevenday_sign() != null || _achievement.getThirtyday_sign()!=null )) {
                                Settings.setVal(Constants.KEY_FIRST, "true");
                            }
                            Settings.setVal(Constants.SHOP_NOTI_SHOW_FLAG, syncBean
                                    .getShop_noti() == 1 ? true : false);
                            Settings.setVal(Constants.SQUARE_TAG_COMIC_FLAG, syncBean.getTag_comic_flag());
                            Settings.setVal(Constants.REWARD_QUESTION_NEW_ANDROID, syncBean.getReward_question_new_Android());
                            Settings.setVal(Constants.CHUMANDAY, syncBean.getChuman_day());
                            Settings.setVal(Constants.DAY, syncBean.getDay_num());
                            Settings.setThemeData(syncBean.getTheme_new());
                            UiThemeManager.getInstance().getThemeApi();

                            // The tab hint is rewritten on every sync. It is "true" while either
                            // flag is 1 and "false" once neither is.
                            if (syncBean.getNew_spdiy_out() == 1 || syncBean.getNew_package_out() == 1) {
                                Settings.setVal(Constants.NEW_CLOUD_HINT_KEY_TAB, "true");
                            } else {
                                Settings.setVal(Constants.NEW_CLOUD_HINT_KEY_TAB, "false");
                            }

                            // The data is saved before onResumeSyncSuccess runs, so a subclass
                            // hook sees Settings and the cache already updated.
                            ObjCacheUtil.saveObj(syncBean);
                            onResumeSyncSuccess(syncBean);
                        }

                        @Override
                        protected void onFail(Exception e, String msg) {
                            CreateUtils.tracerr(this,"sync() request fail ==" + msg);
                            onResumeSyncFail(e, msg);
                        }
                    });
        } else {
            final String msg = ContextUtil.getApplication().getString(R.string.internet_lost);
            onResumeSyncFail(null, msg);
        }
    }

    /**
     * Empty hook for subclasses, called only after a sync response has been parsed and stored.
     */
    protected void onResumeSyncSuccess(SyncBean bean) {
    }

    protected void onResumeSyncFail(Exception e, final String msg) {
        if (!_disconnected) {
            _disconnected = true;
            TPUtil.trackEvent(Constants.TRACKING_DISCONNECTED, getActivity());
        }

        // The delay change is posted to the main handler, so the task that waitForInternet builds
        // just below may still use the previous _delay. The new value takes hold for a later
        // retry.
        ContextUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null && msg != null) {
                    if (msg.contains("Internal Server Error") ||
                            msg.contains("Error parsing data")) {
                        _delay = BaseActivity.RETRY_DELAY * 5;
                        CreateUtils.trace(this, "runOnUiThread", ContextUtil.getApplication().getString(R.string.api_really_dead));
                    } else {
                        _delay = BaseActivity.RETRY_DELAY;
                        CreateUtils.trace(this, "runOnUiThread");
                    }
                }
            }
        });
        // A poll is scheduled only while the count is below 5, and each scheduled poll adds 1.
        // Offline polls add to the same count, so together they reach the limit sooner.
        if (mSyncFailCount < 5) {
            waitForInternet();
            CreateUtils.trace(this, "onAppApiFailure(mSyncFailCount1)==" + mSyncFailCount);
            mSyncFailCount++;
            CreateUtils.trace(this, "onAppApiFailure(mSyncFailCount2)" + mSyncFailCount);
        }
    }

    private void waitForInternet() {
        _task = new DrawLooperTask(_delay) {

            @Override
            public void run() {
                if (TPUtil.hasInternet(ContextUtil.getApplication())) {
                    onReconnected();
                } else {
                    CreateUtils.trace(this, "onAppApiFailure(mSyncFailCount1)==" + mSyncFailCount);
                    mSyncFailCount++;
                    CreateUtils.trace(this, "onAppApiFailure(mSyncFailCount2)" + mSyncFailCount);
                    syncFailDialog();//弹出Sync失败提示框
                }
            }
        };

        // The task is added only when the looper's list exists and holds fewer than five entries.
        // Otherwise _task is built but never queued, and no poll happens for this failure.
        if (DrawLooper.getInstance().getLoops() != null) {
            CreateUtils.trace(this, "onAppApiFailure(getLoops1)==" + DrawLooper.getInstance().getLoops().size());
            if (DrawLooper.getInstance().getLoops().size() < 5) {
                CreateUtils.trace(this, "onAppApiFailure(getLoops2)==" + DrawLooper.getInstance().getLoops().size());
                DrawLooper.getInstance().addLoop(_task);
            }
            CreateUtils.trace(this, "onAppApiFailure(getLoops3)==" + DrawLooper.getInstance().getLoops().size());
        }
    }

    /**
     * Takes the task out of DrawLooper and clears the outage flag before calling sync() again. A
     * failure in that new sync therefore tracks a fresh disconnect and schedules its own task.
     */
    private void onReconnected() {
        CreateUtils.trace(this, "onReconnected()");
        DrawLooper.removeLoop(_task);
        _task = null;
        _disconnected = false;
        final String msg = ContextUtil.getApplication().getString(R.string.internet_reconnected);
        CreateUtils.trace(this, "onReconnected", msg);
        sync();
    }

    /**
     * 显示在弹窗上
     */
    private void syncFailDialog() {
        CreateUtils.trace(this, "onAppApiFailure(ss)==" + mSyncFailCount);
        String title = ContextUtil.getApplication().getString(R.string.sync_fail_dialog_title);
        String message = ContextUtil.getApplication().getString(R.string.sync_fail_dialog_message);
        CreateUtils.trace(this, "syncFailDialog()==" + CloseAppDialog.getInstance(getActivity(), title, message));
        // The close-app dialog is shown only past four failures. For example, a poll that finds no
        // network with the count at 4 raises it to 5 and lands here, and all DrawLooper loops are
        // stopped first.
        if (mSyncFailCount > 4) {
            DrawLooper.getInstance().destroy();
            title = ContextUtil.getApplication().getString(R.string.sync_fail_dialog_title);
            message = ContextUtil.getApplication().getString(R.string.sync_fail_dialog_message);
            CloseAppDialog.getInstance(getActivity(), title, message).show();
            CreateUtils.trace(this, "syncFailDialog()==" + CloseAppDialog.getInstance(getActivity(), title, message));
        }
    }
}
