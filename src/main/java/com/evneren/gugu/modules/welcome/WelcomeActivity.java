/*
 * Hosts the account screens (register, login, forgotten password, code validation, set password)
 * as cached fragments swapped into the content view, with a hand-kept back stack, and runs the
 * login flows those screens start. Fragments share data through the activity, such as the phone
 * number via setPhone and getPhone. Each login path (phone, Weibo, WeChat, QQ) goes through
 * uiTransformer for the loading dialog and lifecycle binding, then checks the login screen's
 * protocol acceptance. loginSuccess then sets up the session and syncs, and leaveAfterLogin either
 * opens the nickname setup or exits through quitWelcome.
 */
package com.evneren.gugu.modules.welcome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.model.SyncBean;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.component.push.GuguPushManager;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.im.core.IM;
import com.evneren.gugu.data.model.user.transfer.UserProfile;
import com.evneren.gugu.modules.home.activity.HomeActivity;
import com.evneren.gugu.modules.home.api.HomeApi;
import com.evneren.gugu.modules.web_h5.event.H5Event;
import com.evneren.gugu.modules.welcome.event.LoginEvent;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.modules.welcome.setting.nickname.InitNicknameActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.app.widget.StatusBarUtil;
import com.evneren.lib.bi.BiManager;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class WelcomeActivity extends BaseActivity {

    /**
     * Keyed by fragment class, so each screen class is created at most once per activity, and a
     * fragment's field state survives leaving and returning to it.
     */
    private HashMap<Class, Fragment> cacheFragments = new HashMap<>(); //存储Fragment
    /**
     * Index 0 is the top: replaceFragment pushes at 0 and onBackPressed pops from 0.
     */
    private ArrayList<Fragment> backStack = new ArrayList<>();  //回退栈
    private Fragment currentFragment ;

    /**
     * A single transformer typed for UserProfile, shared by every login call.
     */
    private ObservableTransformer<UserProfile, UserProfile> uiTransformer = bindUI();

    //退出时是否跳转到首页
    private boolean isGoHome;

    /**
     * Defaults the starting screen to LoginFragment.
     */
    public static void openWelcome(@NonNull ContextProxy contextProxy, boolean isGoHome, boolean isError){
        openWelcome(contextProxy,isGoHome,isError, LoginFragment.class);
    }
    /**
     * The starting screen is passed as a Serializable class, and the caller's class name is passed
     * for the entry analytics event.
     */
    public static void openWelcome(@NonNull ContextProxy contextProxy, boolean isGoHome, boolean isError, Class<? extends BaseFragment> fragment){
        Intent intent = new Intent(contextProxy.getContext(), WelcomeActivity.class);
        intent.putExtra("extra_is_go_home", isGoHome);
        intent.putExtra("extra_is_error", isError);
        intent.putExtra("extra_data", fragment);
        intent.putExtra("extra_from", contextProxy.getContext().getClass().getName());
        contextProxy.startActivity(intent);
    }
    public static void openWelcome(@NonNull ContextProxy contextProxy, boolean isGoHome) {
        openWelcome(contextProxy,isGoHome,false);
    }
    public static void openWelcome(@NonNull Context context, boolean isGoHome) {
        openWelcome(new ContextProxy(context),isGoHome,false);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.appOverlayStatusBar(this, true,true);
        // Controls whether quitWelcome opens HomeActivity before closing.
        isGoHome = getIntent().getBooleanExtra("extra_is_go_home", false);

        // Runs when the launch was flagged as an error or a user is already logged in. It is
        // subscribed without handlers and bound to this activity's lifecycle.
        if(getIntent().getBooleanExtra("extra_is_error",false) || SettingsManagement.isLogin()){
            AccountRepository.reinstall().compose(RxUtil.bindToLifecycle(this))
                    .subscribe();
        }

        // RegisterFragment is the fallback when there are no extras or extra_data is absent.
        Class fragmentClass = RegisterFragment.class;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null){
            fragmentClass = (Class) bundle.getSerializable("extra_data");
        }
        // The first screen is never pushed to the back stack, so pressing back on it quits.
        replaceFragment(fragmentClass == null ? RegisterFragment.class : fragmentClass,false);
        String from = getIntent().getStringExtra("extra_from");
        if (!TextUtils.isEmpty(from)){
            AnalyticsUtil.trackEvent("wdl1","上级页面名",from);
        }else {
            AnalyticsUtil.trackEvent("wdl1");
        }
    }

    private String phone ;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void replaceFragment(Class clazz, boolean backBtnAddStack) {
        replaceFragment(clazz, backBtnAddStack, R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    /**
     * 替换Fragment
     *
     * @param clazz          目标类名
     * @param backBtnAddStack 返回的时候是否会倒退Fragment
     * @param enterAnimId    进入动画id
     * @param exitAnimId     退出动画id
     */
    public void replaceFragment(Class clazz, boolean backBtnAddStack, int enterAnimId, int exitAnimId) {
        // A class not covered below leaves fragment null, and the call then does nothing.
        Fragment fragment = cacheFragments.get(clazz);
        if (fragment == null) {
            if (clazz == RegisterFragment.class){
                fragment = new RegisterFragment();
            }else if(clazz==LoginFragment.class){
                fragment = new LoginFragment();
            }else if (clazz==ForgetPasswordFragment.class){
                fragment = new ForgetPasswordFragment();
            }else if (clazz==ValidateCodeFragment.class){
                fragment=new ValidateCodeFragment();
            }else if (clazz==SetPasswordFragment.class){
                fragment = new SetPasswordFragment();
            }

        }
        if (fragment != null) {
            cacheFragments.put(clazz, fragment);
            // Selecting the screen already shown is a no-op, which avoids a redundant transaction
            // and a duplicate stack entry. For example, going from Login to ForgetPassword with
            // backBtnAddStack true pushes Login; back then pops Login and shows it with false, so
            // nothing new is pushed.
            if (currentFragment == null || currentFragment != fragment) {
                if (currentFragment != null && backBtnAddStack) {
                    backStack.add(0, currentFragment);
                }
                currentFragment = fragment;
                // commitAllowingStateLoss lets this run even after the activity state is saved, at
                // the risk of the change being lost on restore.
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(enterAnimId, exitAnimId)
                        .replace(android.R.id.content, currentFragment)
                        .commitAllowingStateLoss();
            }
        }
    }
    /**
     * Once cleared, the next back press quits instead of returning to an earlier screen.
     */
    public void clearBackStack() {
        backStack.clear();
    }

    @Override
    public void onBackPressed() {
        int size = backStack.size();
        if (size > 0) {
            // Back navigation uses the mirrored slide animations.
            Class clazz = backStack.remove(0).getClass();
            replaceFragment(clazz, false, R.anim.slide_in_from_left, R.anim.slide_out_to_right);
        } else {
            quitWelcome();
        }
    }

    private void quitWelcome() {
        if (isGoHome) {
            IntentUtil.startActivity(this, HomeActivity.class);
        }
        IntentUtil.closeActivity(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    //绑定Loading事件
    private <T> ObservableTransformer<T, T> bindUI(){
        // The returned transformer shows the loading dialog on subscribe unless already disposed,
        // delivers results on the main thread, hides the dialog after completion or error, and
        // disposes on DESTROY. Being generic, it can be built again for types other than
        // UserProfile, as loginSuccess does for the sync.
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                return upstream.doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        if (!disposable.isDisposed()) {
                            showLoadingDialog();
                        }
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                        .doAfterTerminate(new Action() {
                            @Override
                            public void run() throws Exception {
                                dismissLoadingDialog();
                            }
                        }).compose(RxUtil.<T>bindUntilEvent(WelcomeActivity.this, ActivityEvent.DESTROY));
            }
        };
    }


    /**
     * Errors reach an empty consumer, and the dialog is still hidden by doAfterTerminate. Passing
     * false to hasAcceptLoginProtocol leaves the decision to the login screen.
     */
    public void loginPhone(String phone,String pwd, final boolean isRegister){
        AccountRepository.get()
                .loginByPhone(phone, pwd)
                .compose(uiTransformer)
                .subscribe(new Consumer<UserProfile>() {
                    @Override
                    public void accept(UserProfile userProfile) throws Exception {
                        if(hasAcceptLoginProtocol(false)) {
                            AnalyticsUtil.trackEvent("wdl2");
                            loginSuccess(userProfile, isRegister);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }


    /**
     * Social logins pass true to the protocol check and take the register flag from
     * AccountRepository's cache instead of a parameter; WeChat and QQ below follow the same
     * pattern.
     */
    public void loginWeibo(final String sensorsCollectType) {
        AccountRepository.get()
                .loginWeiBo()
                .compose(uiTransformer)
                .subscribe(new Consumer<UserProfile>() {
                    @Override
                    public void accept(UserProfile userProfile) throws Exception {
                        if(hasAcceptLoginProtocol(true)) {
                            AnalyticsUtil.trackEvent(sensorsCollectType, "share", "weibo");
                            loginSuccess(userProfile, AccountRepository.get().isRegisterStatusCache());
                        }
                    }
                });
    }

    public void loginWechat(final String sensorsCollectType) {
        AccountRepository.get()
                .loginWechat(false)
                .compose(uiTransformer)
                .subscribe(new Consumer<UserProfile>() {
                    @Override
                    public void accept(UserProfile userProfile) throws Exception {
                        if(hasAcceptLoginProtocol(true)) {
                            AnalyticsUtil.trackEvent(sensorsCollectType, "share", "wechat");
                            loginSuccess(userProfile, AccountRepository.get().isRegisterStatusCache());
                        }
                    }
                });
    }

    public void loginQQ(final String sensorsCollectType) {
        AccountRepository.get()
                .loginQQ()
                .compose(uiTransformer)
                .subscribe(new Consumer<UserProfile>() {
                    @Override
                    public void accept(UserProfile userProfile) throws Exception {
                        if(hasAcceptLoginProtocol(true)) {
                            AnalyticsUtil.trackEvent(sensorsCollectType, "share", "QQ");
                            loginSuccess(userProfile, AccountRepository.get().isRegisterStatusCache());
                        }
                    }
                });
    }

    /**
     * Session setup runs before navigation. The events are sticky so that screens subscribing
     * later still receive them. Navigation waits for the sync to emit or fail.
     */
    private void loginSuccess(UserProfile userProfile, final boolean isRegister) {
        BiManager.setUserToken(SettingsManagement.getUserId(), SettingsManagement.getUserToken());

        GuguPushManager.setEnablePush(true);
        GuguPushManager.bindAlias();
        EventBus.getDefault().postSticky(new H5Event(2));
        EventBus.getDefault().postSticky(new LoginEvent());
        // The IM login and the guide-user check are subscribed without handlers, so their results
        // and errors never affect navigation. Only the sync below is awaited, through a fresh
        // bindUI because uiTransformer is typed for UserProfile.
        IM.get().login(userProfile.userId).subscribe();
        //检查用户是否为新用户
        HomeApi.isGuideUser().subscribe();
        //同步相关数据
        HomeApi.sync()
                .compose(this.bindUI())
                .subscribe(new Consumer<SyncBean>() {
                    @Override
                    public void accept(SyncBean syncBean) throws Exception {
                        leaveAfterLogin(isRegister);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        leaveAfterLogin(isRegister);
                    }
                });
    }

    private void leaveAfterLogin(boolean isRegister) {
        // A new registration goes to nickname setup, which receives isGoHome, and this activity
        // finishes without opening HomeActivity itself.
        if (isRegister) {
            InitNicknameActivity.open(WelcomeActivity.this, isGoHome);
            finish();
        } else {
            quitWelcome();
        }
    }

    /**
     * Only the login screen can block a login. From any other screen, such as the code screen
     * after a reset, this returns true.
     */
    public boolean hasAcceptLoginProtocol(boolean forceAccept){
        if(currentFragment instanceof LoginFragment){
            return ((LoginFragment)currentFragment).hasAcceptProtocol(forceAccept);
        }
        return true;
    }
}
