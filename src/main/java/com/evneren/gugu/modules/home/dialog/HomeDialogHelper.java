/*
 * Runs the home screen's startup dialogs one after another. The constructor queues actions based
 * on login state: phone binding, sign-in, promotion or app update, and upgrade reward. Each action
 * shows its dialog or skips, then calls showNext, usually from a dismiss or destroy callback, so
 * the next queued action is polled. start() first offers to restore an unsaved comic or movie
 * snapshot, and the queue only begins once that offer is rejected, cancelled or absent. Actions
 * that need the SyncBean are parked in mResumeAction until setSyncBean or onUserChange supplies
 * it. stop() sets a pause flag, and an action polled while it is set is parked instead of shown.
 */
package com.evneren.gugu.modules.home.dialog;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.ApiProviders;
import com.evneren.gugu.common.api.users.AccountApi;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.dialog.ConfirmCommand;
import com.evneren.gugu.common.dialog.OnCommandListener;
import com.evneren.gugu.common.model.BindPhoneInfo;
import com.evneren.gugu.common.model.SyncBean;
import com.evneren.gugu.common.model.VipBean;
import com.evneren.gugu.common.widget.SignInDialog;
import com.evneren.gugu.common.widget.dialog.app.RecoverWorkDialog;
import com.evneren.gugu.common.widget.dialog.app.UpdateDialog;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.config.Config;
import com.evneren.gugu.data.model.home.BetaConfig;
import com.evneren.gugu.data.model.home.alert.HomePageAlertStatus;
import com.evneren.gugu.data.model.home.alert.HomepageAlert;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.movie.editor.EditMovieModel;
import com.evneren.gugu.module.upgrade.UpgradeAwardDialog;
import com.evneren.gugu.module.upgrade.UpgradeDialog;
import com.evneren.gugu.modules.creation.utils.CreationSnapshot;
import com.evneren.gugu.modules.user.valid.PhoneValidActivity;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.StringUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class HomeDialogHelper {

    /**
     * Boolean intent extra read by the constructor. When true, the logged-in queue drops the
     * app-update fallback and the upgrade-reward action.
     */
    public static final String EXTRA_REGISTER = "EXTRA_REGISTER";
    private static final String TAG = "HomeDialogHelper";

    /**
     * Held weakly so the helper does not keep the activity alive. Every getActivity() null check
     * ends the chain quietly once the activity has been collected.
     */
    private WeakReference<BaseActivity> mActivityRef;

    private boolean isNewUserRegister;

    /**
     * FIFO queue. performShowNext polls one action at a time, and an action leaves the queue
     * whether it runs or is parked.
     */
    private Queue<ActionRunnable> mDialogQueue = new LinkedList<>();

    /**
     * A single runnable posted through mMainHandler, so the next action starts on a later handler
     * turn instead of inside the previous dialog's callback.
     */
    private Runnable mShowNextAction;
    /**
     * Set by startShowDialog when the chain begins. It is cleared by queueDialog and release, and
     * showNext and performShowNext do nothing while it is false.
     */
    private boolean mStarted;
    private boolean mPaused;
    private SyncBean mSyncBean;
    private boolean mIsLogin;
    /**
     * An action that was polled while paused or not yet prepared. startShowDialog retries only
     * this action until it is prepared, and nothing else is polled meanwhile.
     */
    private ActionRunnable mResumeAction;
    private CompositeDisposable mDisposables = new CompositeDisposable();
    private RecoverWorkDialog recoverWorkDialog = null;

    private Handler mMainHandler = new Handler();

    /**
     * Builds the first queue with firstInit=true but shows nothing; start() triggers the first
     * dialog.
     */
    public HomeDialogHelper(BaseActivity context, Intent intent) {
        mShowNextAction = () -> performShowNext();
        isNewUserRegister = intent.getBooleanExtra(EXTRA_REGISTER, false);
        mActivityRef = new WeakReference<>(context);
        queueDialog(true);
    }

    /**
     * Rebuilds the queue from scratch. For example, a logged-in returning user on first init gets
     * BindPhone, SignIn, PromotionOrUpgrade (with AppUpdate as its fallback) and UpgradeReword. A
     * logged-out user gets AppUpdate then UpgradeReword, but only on first init, otherwise
     * nothing. Resetting mStarted lets the next startShowDialog begin a new chain.
     */
    private void queueDialog(boolean firstInit) {
        mDialogQueue.clear();
        mResumeAction = null;
        if (SettingsManagement.isLogin()) {
            addDialogAction(new BindPhoneAction());
            addDialogAction(new SignInAction());
            addDialogAction(new PromotionOrUpgradeAction(!isNewUserRegister && firstInit ? new AppUpdateAction() : null));
            if (!isNewUserRegister) {
                addDialogAction(new UpgradeRewordAction());
            }
        } else {
            if (firstInit) {
                addDialogAction(new AppUpdateAction());
                addDialogAction(new UpgradeRewordAction());
            }
        }

        mStarted = false;
    }

    /**
     * Actions are silently dropped if the activity is already gone.
     */
    private void addDialogAction(ActionRunnable actionRunnable) {
        if (getActivity() == null) {
            return;
        }
        mDialogQueue.offer(actionRunnable);
    }

    /**
     * Ends the chain: the queue is emptied and mStarted is false, so later showNext calls do
     * nothing, and pending Rx subscriptions are disposed. A disposed CompositeDisposable disposes
     * anything added afterwards.
     */
    public void release() {
        mStarted = false;
        mDisposables.dispose();
        mDialogQueue.clear();
        mSyncBean = null;
    }

    /**
     * Always records the login flag read by UpgradeRewordAction and the new-user flag. The queue
     * is rebuilt (without first-init extras) and the recover check rerun only when beforeLogin is
     * true and a SyncBean is supplied.
     */
    public void onUserChange(boolean beforeLogin, boolean isNewUserRegister, SyncBean syncBean) {
        mIsLogin = beforeLogin;
        this.isNewUserRegister = isNewUserRegister;
        if (syncBean != null && beforeLogin) {
            mSyncBean = syncBean;
            queueDialog(false);
            checkWorkRecover();
        }
    }

    /**
     * Supplying the SyncBean makes the sync-dependent actions prepared. checkWorkRecover then
     * reaches startShowDialog, which runs any action parked while waiting for it.
     */
    public void setSyncBean(SyncBean syncBean) {
        mSyncBean = syncBean;
        checkWorkRecover();
    }


    public void start() {
        LogUtils.i(TAG, "start");
        mPaused = false;
        checkWorkRecover();
    }

    /**
     * Returns early while a recover dialog is showing or while paused (&& binds before ||). A
     * comic snapshot takes priority over a movie snapshot. Rejecting or cancelling the offer
     * continues to the startup dialogs, while accepting it calls release so none are shown.
     */
    private void checkWorkRecover() {
        if (recoverWorkDialog != null && recoverWorkDialog.isShowing() ||
                mPaused ) {
            return;
        }

        if (CreationSnapshot.getSnapshot() != null) {
            recoverWorkDialog = new RecoverWorkDialog(getActivity());
            recoverWorkDialog.showRecoverComicDialog();
        } else if (EditMovieModel.getSnapshot() !=  null) {
            recoverWorkDialog = new RecoverWorkDialog(getActivity());
            recoverWorkDialog.showRecoverMovieDialog();
        }

        if( recoverWorkDialog != null ){
            recoverWorkDialog.setOnCommandListener(new OnCommandListener() {
                @Override
                public void onRejectConfirmCommand(ConfirmCommand command) {
                    startShowDialog();
                }

                @Override
                public void onAcceptConfirmCommand(ConfirmCommand command) {
                    release();
                }
            });

            recoverWorkDialog.setOnCancelListener(dialog -> startShowDialog());

            // Clearing the field on dismiss lets a later call build a new recover dialog and no
            // longer blocks the guard above.
            recoverWorkDialog.setOnDismissListener(dialog -> recoverWorkDialog = null);

        } else {
            startShowDialog();
        }
    }


    /**
     * A parked action takes precedence. If it is still unprepared it stays parked and the chain
     * waits for the next call. Once it runs, its own showNext calls continue the chain. The
     * mStarted guard stops repeated start() calls from polling a second action.
     */
    private void startShowDialog() {
        LogUtils.i(TAG, "startShowDialog");
        if (mResumeAction != null) {
            if (mResumeAction.isPrepared()) {
                mResumeAction.run();
                mResumeAction = null;
            }
            return;
        }

        if (mStarted) {
            return;
        }

        mStarted = true;
        showNext();
    }

    /**
     * Posts rather than polling directly, and does nothing once the queue is empty, so the last
     * action's showNext simply ends the chain.
     */
    private void showNext() {
        if (getActivity() == null) {
            return;
        }
        if (mStarted) {
            LogUtils.i(TAG, "showNext:empty=" + mDialogQueue.isEmpty());
            if (mDialogQueue.isEmpty()) {
                return;
            }
            mMainHandler.post(mShowNextAction);
        }

    }

    /**
     * Example: sync data has not arrived, so the polled SignInAction reports unprepared and is
     * parked. A later setSyncBean reaches startShowDialog, which runs it.
     */
    private void performShowNext() {
        if (getActivity() == null) {
            return;
        }
        if (mStarted) {
            ActionRunnable runnable = mDialogQueue.poll();
            if (runnable != null) {
                LogUtils.d(TAG, "run action:" + runnable.getClass().getSimpleName());
                boolean prepared = runnable.isPrepared();
                if (!mPaused && prepared) {
                    runnable.run();
                } else {
                    mResumeAction = runnable;
                    LogUtils.d(TAG, "cache action:" + "prepared=" + prepared);
                }
            }
        }
    }

    /**
     * Only sets the flag. Dialogs already showing are not closed, but the next polled action is
     * parked until start().
     */
    public void stop() {
        LogUtils.i(TAG, "stop");
        mPaused = true;
    }

    protected BaseActivity getActivity(){
        if (mActivityRef == null) {
            return null;
        }
        return mActivityRef.get();
    }

    /**
     * Contract: run() must eventually call showNext, directly or from a dialog callback, or the
     * queue stalls. isPrepared() decides whether a polled action runs now or is parked.
     */
    interface ActionRunnable extends Runnable {

        boolean isPrepared();
    }

    /**
     * Always prepared. It shows the phone-binding prompt only when the server reports the feature
     * enabled (enable == 1) and the phone not bound (hasBind != 1). A null result, any other
     * values or a failed request skip straight to the next action.
     */
    class BindPhoneAction implements ActionRunnable {

        @Override
        public void run() {
            ApiProviders.provideAccountApi()
                    .queryBindPhoneInfo(new AccountApi.BindPhoneCallback() {
                        @Override
                        public void onSuccess(@Nullable BindPhoneInfo info) {
                            if (getActivity() == null) {
                                return;
                            }
                            if (info != null && info.enable == 1) {
                                if (info.hasBind == 1) {
                                    showNext();
                                } else {
                                    showBindDialog(info);
                                }

                            } else {
                                showNext();
                            }
                        }

                        @Override
                        public void onFailed(String s) {
                            showNext();
                        }
                    });
        }

        private void showBindDialog(@NonNull BindPhoneInfo info){
            BaseActivity activity = getActivity();
            if( activity != null ) {
                RequireValidPhoneDialog dialog = new RequireValidPhoneDialog(activity);
                dialog.setData(info);
                // The positive button opens phone validation and dismisses the dialog, and the
                // dismiss listener below then advances the queue.
                dialog.setPositiveListener((dialog13, which) -> {
                    PhoneValidActivity.open(getActivity());
                    dialog13.dismiss();
                });
                dialog.setOnDismissListener(dialog1 -> showNext());
                dialog.show();
            }
        }

        @Override
        public boolean isPrepared() {
            return true;
        }
    }

    /**
     * Prepared only once the SyncBean is present, because the sign-in dialog is built from it.
     */
    class SignInAction implements ActionRunnable {

        @Override
        public boolean isPrepared() {
            return mSyncBean != null;
        }

        @Override
        public void run() {
            LogUtils.i(TAG, "SignInAction.run");
            if (mSyncBean != null) {
                showSignInDialog(mSyncBean);
            } else {
                showNext();
            }
        }

        void showSignInDialog(SyncBean syncBean) {
            final VipBean vipBean = syncBean.getVip_info();
            // Sign-in is skipped when the VIP info reports boxToVip == 1.
            if (vipBean != null && vipBean.getBoxToVip() == 1) {
                LogUtils.i(TAG, "showSignInDialog:宝箱转会员的逻辑，不显示签到");

                showNext();
                return;
            }
            // The per-user "first" flag is cleared before the dialog is created, so it appears
            // once per flag. The queue advances from the dialog's dismiss listener.
            if (SettingsManagement.user().getBoolean("first") && SettingsManagement.isLogin()) {
                SettingsManagement.user().put("first", false);
                LogUtils.i(TAG, "showSignInDialog");
                new SignInDialog(getActivity(), syncBean, true)
                        .setOnDismissListener((dialog) -> showNext());
            } else {
                showNext();
            }
        }

    }

    /**
     * Shows the homepage alert list when the SyncBean reports newer alerts. Otherwise it runs the
     * negative action, which is the AppUpdateAction passed in by queueDialog or else a plain
     * showNext.
     */
    class PromotionOrUpgradeAction implements ActionRunnable {

        private Runnable mNegativeAction;

        @Override
        public boolean isPrepared() {
            return HomeDialogHelper.this.mSyncBean != null;
        }

        PromotionOrUpgradeAction(Runnable negativeAction) {
            mNegativeAction = negativeAction;
        }

        @Override
        public void run() {
            Disposable disposable = loadPromotionData()
                    .subscribe(list -> showPromotionDialog(list), throwable -> {
                        doNegativeAction();
                    });
            mDisposables.add(disposable);
        }

        /**
         * A fetch happens only when alertStatus == 1 and lastUpdateTime is newer than the stored
         * time. For example, stored 100 and server 120 fetch, then store 120, but only if the list
         * is non-empty, so an empty result is fetched again next time. When no fetch is needed the
         * thrown exception routes to the error callback and so to doNegativeAction.
         */
        private Observable<List<HomepageAlert>> loadPromotionData() {
            return Observable.just(mSyncBean)
                    .flatMap(t -> {
                        HomePageAlertStatus alertStatus = t.getAlertStatus();
                        boolean isMustLoad = alertStatus != null
                                && alertStatus.alertStatus == 1
                                && alertStatus.lastUpdateTime > SettingsManagement.user().getLastTimeByHomepageAlert();
                        if (isMustLoad) {
                            return RepositoryProvider.getHomeRepository().getHomepageAlert().doOnNext(list -> {
                                if (!CollectionUtils.isEmpty(list)) {
                                    SettingsManagement.user().setLastTimeByHomepageAlert(alertStatus.lastUpdateTime);
                                }
                            });
                        }
                        // No new alert: the error path runs the negative action
                        throw new RuntimeException();
                    }).compose(getActivity().<List<HomepageAlert>>bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread());
        }

        /**
         * The fallback AppUpdateAction is run inline rather than queued, and it advances the queue
         * itself through showNext.
         */
        private void doNegativeAction() {
            if (mNegativeAction != null) {
                mNegativeAction.run();
            } else {
                showNext();
            }
        }

        private void showPromotionDialog(List<HomepageAlert> list) {
            if (list != null && !list.isEmpty()) {
                PromotionAlertDialog dialog = new PromotionAlertDialog(getActivity())
                        .bindData(list);
                dialog.setOnDismissListener(dialog1 -> showNext());
                dialog.show();
            } else {
                doNegativeAction();
            }
        }
    }

    /**
     * Always prepared. It skips on the first app open of the day (count <= 1). Otherwise it shows
     * the update dialog when an update URL is set and the show flag is on, or else checks the beta
     * config when IS_BETA is set and the user is logged in.
     */
    class AppUpdateAction implements ActionRunnable {

        @Override
        public boolean isPrepared() {
            return true;
        }

        @Override
        public void run() {
            checkAppUpgrade();
        }

        @SuppressLint("CheckResult")
        private void checkAppUpgrade() {
            LogUtils.i(TAG, "checkAppUpgrade");
            final BaseActivity context = getActivity();
            if (context == null) {
                return;
            }
            if (SettingsManagement.getTodayAppOpenTimes() <= 1) {
                LogUtils.d(TAG, "checkAppUpgrade: 今日首次打开，不检测更新");
                showNext();
                return;
            }

            if (!StringUtils.isStrEmpty(Config.getUpdateUrl()) && Config.isShowUpdateDialog()) {
                final UpgradeDialog dialog = new UpgradeDialog();
                dialog.show(context.getSupportFragmentManager(), "upgradeDialog");
                // The dialog fragment reaching DESTROY is what advances the queue.
                dialog.lifecycle().subscribe(event -> {
                    if (event == FragmentEvent.DESTROY) {
                        showNext();
                    }
                });
            } else if (Config.IS_BETA && SettingsManagement.isLogin()) {
                Disposable disposable = RepositoryProvider
                        .getHomeRepository()
                        .getBetaConfig()
                        .compose(getActivity().<BetaConfig>bindToLifecycle())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(betaUpgradeInfo -> {
                            // The beta prompt needs both is_allow == 1 and a non-empty download
                            // URL. IS_BETA is cleared on dismiss or refusal so the check is not
                            // repeated, but a failed request leaves it set.
                            if (betaUpgradeInfo.getIs_allow() == 1 && !TextUtils.isEmpty(betaUpgradeInfo.getDownload_url())) {
                                UpdateDialog updateDialog = new UpdateDialog(context, betaUpgradeInfo.getDownload_url());
                                updateDialog.setOnUpdateListener(new UpdateDialog.OnUpdateListener());
                                updateDialog.setTitleVisible(View.GONE);
                                updateDialog.setMessage(betaUpgradeInfo.getDesc());
                                updateDialog.setOnDismissListener(dialog13 -> {
                                    Config.IS_BETA = false;
                                    showNext();
                                });
                                updateDialog.show();
                            } else {
                                Config.IS_BETA = false;
                                showNext();
                            }
                        }, throwable -> showNext());
                mDisposables.add(disposable);
            } else {
                Config.IS_BETA = false;
                showNext();
            }

        }
    }

    /**
     * Prepared only once the SyncBean is present. run() wraps it in an Observable so delivery is
     * bound to the activity lifecycle and observed on the main thread.
     */
    class UpgradeRewordAction implements ActionRunnable {

        @Override
        public boolean isPrepared() {
            return HomeDialogHelper.this.mSyncBean != null;
        }

        @Override
        public void run() {
            Disposable disposable = Observable.just(mSyncBean)
                    .compose(getActivity().bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(syncModel -> {
                        if (syncModel == null) {
                            showNext();
                            return;
                        }

                        showUpgradeRewordDialog(syncModel);
                    }, throwable -> showNext());
            mDisposables.add(disposable);
        }

        /**
         * mIsLogin comes from onUserChange. On that path the award dialog (type 3) needs a reward,
         * no pending update URL, a logged-in user and a stored last award version below 88.
         * Otherwise a toast reports whether the award went to another account or was already
         * claimed, and the login-for-award flag is cleared afterwards.
         */
        private void showUpgradeRewordDialog(SyncBean syncModel) {
            boolean isLoginState = mIsLogin;
            boolean hasReward = isAccountHasUpgradeAward(syncModel);
            if (isLoginState) {
                boolean isLoginToGetUpgradeAward = SettingsManagement.global().getBoolean("is_login_to_get_upgrade_award");
                if (hasReward && TextUtils.isEmpty(Config.getUpdateUrl()) && SettingsManagement.isLogin()) {
                    if (SettingsManagement.global().getInt("last_get_upgrade_award_version") < 88) {
                        final UpgradeAwardDialog dialog = UpgradeAwardDialog.newInstance(3,
                                syncModel.getUpgradeAwardInfo().getResourceType(),
                                syncModel.getUpgradeAwardInfo().getResourceValue());
                        dialog.show(getActivity().getSupportFragmentManager(), "UpgradeAwardDialog");
                        dialog.lifecycle().subscribe(event -> {
                            if (event == FragmentEvent.DESTROY) {
                                showNext();
                            }
                        });
                    } else if (isLoginToGetUpgradeAward) {
                        ToastUtils.show(R.string.upgrade_award_was_got_by_other);
                        showNext();
                    }
                } else if (isLoginToGetUpgradeAward && SettingsManagement.isLogin() && !hasReward) {
                    ToastUtils.show(R.string.upgrade_award_was_got_by_self);
                    showNext();
                } else {
                    showNext();
                }
                SettingsManagement.global().put("is_login_to_get_upgrade_award", false);
            } else {
                // Outside a login change, the dialog type is 1 when logged in and 2 when logged
                // out, with the same reward, update-URL and version conditions.
                if (hasReward && TextUtils.isEmpty(Config.getUpdateUrl()) &&
                        SettingsManagement.global().getInt("last_get_upgrade_award_version") < 88) {
                    final UpgradeAwardDialog dialog = UpgradeAwardDialog.newInstance(SettingsManagement.isLogin() ? 1 : 2,
                            syncModel.getUpgradeAwardInfo().getResourceType(),
                            syncModel.getUpgradeAwardInfo().getResourceValue());
                    dialog.show(getActivity().getSupportFragmentManager(), "UpgradeAwardDialog");
                    dialog.lifecycle().subscribe(event -> {
                        if (event == FragmentEvent.DESTROY) {
                            showNext();
                        }
                    });
                } else {
                    showNext();
                }
            }
        }

        /**
         * A reward exists only when award info is present and its resource value is positive, so a
         * value of 0 counts as no reward.
         */
        private boolean isAccountHasUpgradeAward(SyncBean syncModel) {
            return syncModel.getUpgradeAwardInfo() != null && syncModel.getUpgradeAwardInfo().getResourceValue() > 0;
        }
    }
}
