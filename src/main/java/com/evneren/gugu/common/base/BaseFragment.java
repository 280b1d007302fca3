/*
 * Base for app fragments that fans every lifecycle callback out to registered IFragmentLife
 * listeners and coordinates data loading, page analytics and loading dialogs. prepareFetchData
 * runs fetchData once the fragment is visible and its activity is created. It is triggered from
 * onActivityCreated on a fresh start, or from an Rx stream that fires once onCreate and a true
 * visibility hint have both been seen; isDataInitiated stops a second run per view. Visibility
 * changes are pushed down the child fragment tree so that each tracker reports page start and end
 * to AnalyticsUtil. LoadingAndLifeTransformer ties a loading dialog and a lifecycle cut-off to Rx
 * streams.
 */
package com.evneren.gugu.common.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.evneren.gugu.common.interfaces.IDialogManager;
import com.evneren.gugu.common.interfaces.IFragmentLife;
import com.evneren.gugu.common.interfaces.IFragmentLifeMgr;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.page.GuidePage;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.modules.welcome.utils.AccountChangedUtil;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.app.lifecycle.LifecycleFragment;
import com.tencent.bugly.crashreport.CrashReport;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.CompletableTransformer;
import io.reactivex.Maybe;
import io.reactivex.MaybeSource;
import io.reactivex.MaybeTransformer;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFragment extends LifecycleFragment implements IFragmentLifeMgr, IDialogManager,
        AccountChangedUtil.OnUserChangedListener,
        AccountChangedUtil.OnClubChangedListener,
        AnalyticsUtil.PageNameProvider,
        AnalyticsUtil.FragmentTracker {
    /**
     * Bundle key under which onSaveInstanceState stores the result of isHidden().
     */
    private static final String STATE_SAVE_IS_HIDDEN = "STATE_SAVE_IS_HIDDEN";

    private List<IFragmentLife> mFragmentLifes = new ArrayList<>();
    @Deprecated
    protected boolean isVisible;
    private IDialogManager dialogManager;
    private Guide guide;
    protected AccountChangedUtil accountChangedUtil;
    // 准备加载数据的信号通知
    private final PublishSubject<Boolean> onCreateChange;
    /**
     * Receives every value passed to setUserVisibleHint, repeats included.
     */
    private final PublishSubject<Boolean> userHitChange;
    protected boolean isViewInitiated; // 标志位，View已经初始化完成
    /**
     * Set by prepareFetchData after fetchData returns and cleared in onDestroyView, so a rebuilt
     * view loads again.
     */
    protected boolean isDataInitiated; // 标志位，数据已经被加载过
    protected boolean isCreate;

    public BaseFragment() {
        onCreateChange = PublishSubject.create();
        userHitChange = PublishSubject.create();
        // startWith(false) gives combineLatest an initial value on each side, and
        // distinctUntilChanged drops repeats. Example: after onCreate, hints true, true, false,
        // true fire for the first true and the last true only.
        Observable<Boolean> userVisibleDistinct = userHitChange.startWith(false).distinctUntilChanged();
        Observable<Boolean> lifeReadyDistinct = onCreateChange.startWith(false).distinctUntilChanged();
        // Passes only when both latest values are true, and stays bound to the fragment's
        // lifecycle through bindToLifecycle.
        Observable.combineLatest(
                userVisibleDistinct,
                lifeReadyDistinct,
                (userVisible, created) -> userVisible && created)
                .filter(userVisible -> userVisible)
                .compose(this.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Void -> {
                    // observeOn posts this call to the main-thread queue, so it runs after
                    // setUserVisibleHint has finished updating isVisible; prepareFetchData still
                    // applies its own checks.
                    prepareFetchData();
                }, Throwable -> {
                    // Errors, including those thrown while fetching, are reported to CrashReport
                    // and end this subscription.
                    CrashReport.postCatchedException(Throwable);
                });
    }

    @Override
    @CallSuper
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IDialogManager) {
            // A host that is not an IDialogManager keeps any manager set earlier through
            // setDialogManager.
            dialogManager = (IDialogManager) context;
        }
        for (IFragmentLife life : mFragmentLifes) {
            life.onAttach(context);
        }
    }

    @Override
    @CallSuper
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isCreate = true;
        // This is the signal that lets the constructor's stream fire once a true hint has been
        // seen.
        onCreateChange.onNext(true);
        // Created once per instance, with this fragment as both listeners; a subclass that assigns
        // its own before calling super.onCreate keeps it.
        if (accountChangedUtil == null) {
            accountChangedUtil = new AccountChangedUtil(this,
                    this);
        }
        for (IFragmentLife life : mFragmentLifes) {
            life.onCreate(savedInstanceState);
        }
    }

    @Override
    @CallSuper
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_SAVE_IS_HIDDEN, isHidden());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        for (IFragmentLife life : mFragmentLifes) {
            life.onCreateView(inflater, container, savedInstanceState);
        }
        // Listeners cannot supply the view; the content view comes from the superclass.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    @CallSuper
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // From here on prepareFetchData may load.
        isViewInitiated = true;
        for (IFragmentLife life : mFragmentLifes) {
            life.onActivityCreated(savedInstanceState);
        }
        // On a fresh start it loads now if the fragment is already visible; after a state restore
        // this call is skipped and loading relies on the constructor's trigger or a later hint.
        if(savedInstanceState == null) {
            prepareFetchData();
        }
    }

    @Override
    @CallSuper
    public void onStart() {
        super.onStart();
        for (IFragmentLife life : mFragmentLifes) {
            life.onStart();
        }
    }

    @Override
    @CallSuper
    public void onResume() {
        super.onResume();
        for (IFragmentLife life : mFragmentLifes) {
            life.onResume();
        }
        // Reports page enter if the fragment is now fully visible; doTrackPage acts only on a
        // change.
        doTrackPage(isUserVisible());
    }


    @Override
    @CallSuper
    public void onPause() {
        super.onPause();
        for (IFragmentLife life : mFragmentLifes) {
            life.onPause();
        }
        // Re-checks visibility on pause so that a page no longer visible is reported as left.
        doTrackPage(isUserVisible());
    }

    @Override
    @CallSuper
    public void onStop() {
        super.onStop();
        for (IFragmentLife life : mFragmentLifes) {
            life.onStop();
        }
    }

    @Override
    @CallSuper
    public void onDestroyView() {
        // Cleared before the view goes so the next view, if any, fetches its data again.
        isDataInitiated = false; // 重置
        super.onDestroyView();
        for (IFragmentLife life : mFragmentLifes) {
            life.onDestroyView();
        }
        // Dismisses any guide still on screen, which would otherwise outlive the view.
        hideGuide();
    }

    @Override
    @CallSuper
    public void onDestroy() {
        // Clears the readiness flags and closes a loading dialog this fragment may have opened,
        // before the superclass tears down.
        isViewInitiated = false;
        isCreate = false;
        if(dialogManager != null){
            dialogManager.dismissLoadingDialog();
        }
        super.onDestroy();
        for (IFragmentLife life : mFragmentLifes) {
            life.onDestroy();
        }
    }


    @Override
    @CallSuper
    public void onDetach() {
        super.onDetach();
        for (IFragmentLife life : mFragmentLifes) {
            life.onDetach();
        }
    }

    @Override
    @CallSuper
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (IFragmentLife life : mFragmentLifes) {
            life.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Depth-first search over child fragments that are BaseFragment or BaseDialogFragment. It
     * returns true at the first child that handles the result, leaving later children unasked, and
     * returns false when there are no children or none handle it.
     */
    public boolean onActivityResult2(int requestCode, int resultCode, Intent data) {
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if ((fragment instanceof BaseFragment && ((BaseFragment) fragment).onActivityResult2(requestCode, resultCode, data))
                    || (fragment instanceof BaseDialogFragment && ((BaseDialogFragment) fragment).onActivityResult2(requestCode, resultCode, data))) {
               return true;
            }
        }
        return false;
    }

    @Override
    public void addFragmentLife(IFragmentLife fragmentLife) {
        mFragmentLifes.add(fragmentLife);
        // Once onCreate has run, onCreate(null) is replayed on every registered listener, so
        // earlier listeners receive it again.
        if (isCreate) {
            for (IFragmentLife life : mFragmentLifes) {
                life.onCreate(null);
            }
        }
    }

    @Override
    public void removeFragmentLife(IFragmentLife fragmentLife) {
        mFragmentLifes.remove(fragmentLife);
    }

    @Override
    public boolean isContainsFragmentLife(IFragmentLife fragmentLife) {
        return mFragmentLifes.contains(fragmentLife);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Feeds the raw argument to the load trigger before the visibility tree is recomputed.
        userHitChange.onNext(isVisibleToUser);
        // Recomputes visibility for this fragment and every descendant so page tracking follows
        // the hint.
        doDispatchVisible(this);
        // onVisible or onInVisible fires on every call, even when the hint did not change.
        if (getUserVisibleHint()) {
            isVisible = true;
            onVisible();
        } else {
            isVisible = false;
            onInVisible();
        }
    }



    /**
     * 可见的时候
     */
    @Deprecated
    protected void onVisible(){
        // Listeners hear onVisible before lazyLoad runs.
        for (IFragmentLife life : mFragmentLifes) {
            life.onVisible();
        }
        lazyLoad();
    }

    /**
     * 不可见的时候
     */
    @Deprecated
    protected void onInVisible(){
        for (IFragmentLife life : mFragmentLifes) {
            life.onInVisible();
        }
    }

    @CallSuper
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding or showing changes isUserVisible for the whole subtree, so it is dispatched like
        // a hint change.
        doDispatchVisible(this);
    }

    @Override
    public final boolean isUserVisible() {
        Fragment parentFragment = getParentFragment();
        boolean parentUserVisible = !(parentFragment instanceof BaseFragment) || ((BaseFragment) parentFragment).isUserVisible();
        return this.getUserVisibleHint()
                && this.isResumed()
                && !this.isHidden()
                && parentUserVisible;
    }

    /**
     * Last state reported to AnalyticsUtil; doTrackPage acts only on edges away from it.
     */
    private boolean lastUserVisible = false;

    @Override
    public void doTrackPage(boolean visible) {
        // Works on edges: false to true sends onPageStart, true to false sends onPageEnd, and
        // repeats do nothing. With a null or empty page name the edge is still logged and
        // recorded, but nothing is sent.
        if(lastUserVisible && !visible) {
            lastUserVisible = false;
            Log.d("fragment_page_tract", "page leave:" + getClass().getName());
            if(!TextUtils.isEmpty(getPageName())) {
                AnalyticsUtil.onPageEnd(getPageName());
            }
        } else if(!lastUserVisible && visible) {
            lastUserVisible = true;
            Log.d("fragment_page_tract", "page enter:" + getClass().getName());
            if(!TextUtils.isEmpty(getPageName())) {
                AnalyticsUtil.onPageStart(getPageName());
            }
        }

    }

    @Override
    public void onUserChanged(boolean isLogout) {}

    @Override
    public void onClubChanged(String newClubToken) {}

    private void doDispatchVisible(Fragment fragment) {
        // When a tracker becomes visible, it reports enter before its children are dispatched;
        // when it is not visible, its children go first and it reports leave last, so leave events
        // run from the innermost fragment outward. Non-tracker fragments only pass the dispatch
        // down.
        if(fragment instanceof AnalyticsUtil.FragmentTracker) {
            AnalyticsUtil.FragmentTracker tracker = (AnalyticsUtil.FragmentTracker) fragment;
            if(tracker.isUserVisible()) {
                tracker.doTrackPage(true);
                dispatchVisibleChanged(fragment);
            } else {
                dispatchVisibleChanged(fragment);
                tracker.doTrackPage(false);
            }
        } else {
            dispatchVisibleChanged(fragment);
        }
    }

    private void dispatchVisibleChanged(Fragment fragment) {
        // getChildFragmentManager needs an attached host, so detached fragments and their subtrees
        // are skipped.
        if(fragment != null && fragment.getHost() != null) {
           List<Fragment> fragmentList = fragment.getChildFragmentManager().getFragments();
           if(fragmentList != null && fragmentList.size() > 0) {
               for(Fragment f : fragmentList) {
                   doDispatchVisible(f);
               }
           }
        }
    }

    protected void removeParent(View view) {
        // The cast expects the parent to be a ViewGroup; a view with no parent is left alone.
        ViewGroup viewGroup = (ViewGroup) view.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(view);
        }
    }

    private boolean prepareFetchData() {
        // Used by the Rx trigger and onActivityCreated; it never forces a reload.
        return prepareFetchData(false);
    }

    public boolean prepareFetchData(boolean forceUpdate) {
        // Example: when visible with the view ready and data already loaded,
        // prepareFetchData(false) returns false, while prepareFetchData(true) fetches again. The
        // flag is set only after fetchData returns, so an exception there leaves it false.
        if (isVisible && isViewInitiated && (!isDataInitiated || forceUpdate)) {
            Log.d("fragment_page", "prepareFetchData:" + getClass().getName());
            fetchData();
            isDataInitiated = true;
            return true;
        }
        return false;
    }

    /**
     * 可实现父类prepareFetchData数据的方法
     */
    protected void fetchData() {
        // The default only logs; a subclass overrides it to load its data.
        Log.d("fragment_page", "fetchData:" + getClass().getName());
    }

    /**
     * 由子类实现.延迟加载的方法,已过时
     */
    @Deprecated
    protected void lazyLoad(){}

    /**
     * 设置页面数据加载状态
     * @param isDataInitiated
     */
    public void setDataInitiated(boolean isDataInitiated) {
        // Passing false lets the next prepareFetchData(false) load again.
        this.isDataInitiated = isDataInitiated;
    }


    @Override
    public void showLoadingDialog() {
        // Without a manager the request is silently dropped.
        if(dialogManager != null){
            dialogManager.showLoadingDialog();
        }
    }

    @Override
    public void showLoadingDialog(String message, boolean cancelable) {
        if(dialogManager != null){
            dialogManager.showLoadingDialog(message,cancelable);
        }
    }

    @Override
    public void showLoadingDialog(String message, boolean cancelable,boolean cancelByTimer) {
        if(dialogManager != null){
            dialogManager.showLoadingDialog(message,cancelable,cancelByTimer);
        }
    }

    @Override
    public void dismissLoadingDialog() {
        if(dialogManager != null){
            dialogManager.dismissLoadingDialog();
        }
    }

    public IDialogManager getDialogManager() {
        return dialogManager;
    }

    public void setDialogManager(IDialogManager dialogManager) {
        this.dialogManager = dialogManager;
    }


    public void closeKeyboard(EditText edt){
        if(getActivity() != null){
            InputMethodManager im = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (im != null)
                im.hideSoftInputFromWindow(edt.getWindowToken(), 0);
        }
    }

    public void toggleKeyboard(EditText edt,boolean isShow){
        if(getActivity() != null){
            InputMethodManager im = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if(isShow){
                if (im != null) {
                    im.showSoftInput(edt, 0);
                }
            }else{
                if (im != null) {
                    im.hideSoftInputFromWindow(edt.getWindowToken(), 0);
                }
            }
        }
    }

    /**
     * Page name for analytics, reported through getPageName; null means not tracked.
     */
    public String _screenName;

    @Nullable
    @Override
    public String getPageName() {
        // A null or empty name makes doTrackPage send nothing to AnalyticsUtil.
        return _screenName;
    }

    /**
     * Returns false without showing anything when the fragment is not added, a guide is already
     * showing, or guidePage is null; otherwise a fresh Guide replaces the old reference. A page
     * with an author view shows itself through showInner, otherwise it is shown through this
     * guide.
     */
    @UiThread
    public boolean showGuide(GuidePage guidePage) {
        if(!isAdded()) {
            return false;
        }
        if (this.guide != null && this.guide.isShowing()) return false;
        if (guidePage == null) return false;
        this.guide = Guide.with(this);
        return guidePage.getAuthorView() != null ? guidePage.showInner() : guidePage.show(this.guide);
    }

    @UiThread
    public void hideGuide() {
        // Does nothing before any guide has been created.
        if (this.guide != null) this.guide.dismiss();
    }

    /**
     * Defaults the cut-off event to DESTROY_VIEW.
     */
    public <T> LoadingAndLifeTransformer<T> bindLoadingAndLife(@Nullable String loadingMessage, boolean cancelByTimer) {
        return bindLoadingAndLife(loadingMessage, cancelByTimer, FragmentEvent.DESTROY_VIEW);
    }
    public <T> LoadingAndLifeTransformer<T> bindLoadingAndLife(@Nullable String loadingMessage, boolean cancelByTimer, @NonNull FragmentEvent untilEvent) {
        // Loading dialogs from this entry are never cancelable.
        return new LoadingAndLifeTransformer<>(loadingMessage, false, cancelByTimer, untilEvent);
    }

    public boolean onBackPress() {
        return false;
    }


    @NonNull
    public ContextProxy getContextProxy() {
        // Builds a new proxy on each call.
        return new ContextProxy(this);
    }

    /**
     * Applies the same chain to Observable, Completable and Maybe streams.
     */
    private class LoadingAndLifeTransformer<T> implements ObservableTransformer<T, T>, CompletableTransformer, MaybeTransformer<T, T> {
        @Nullable
        private final String msg;
        private final boolean isCancelable;
        private final boolean isCancelByTimer;
        @NonNull
        private final FragmentEvent event;

        LoadingAndLifeTransformer(@Nullable String msg, boolean isCancelable,
                                  boolean isCancelByTimer,
                                  @NonNull FragmentEvent event) {
            this.msg = msg;
            this.isCancelable = isCancelable;
            this.isCancelByTimer = isCancelByTimer;
            this.event = event;
        }

        @Override
        public CompletableSource apply(Completable upstream) {
            // Results move to the main thread and the stream is cut at the chosen event. The
            // dialog is shown on subscribe unless the subscription is already disposed, and
            // doFinally dismisses it on completion, error, disposal or cut-off.
            return upstream
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindUntilEvent(event))
                    .doOnSubscribe(disposable -> {
                        if (!disposable.isDisposed()) {
                            showLoadingDialog(msg, isCancelable,isCancelByTimer);
                        }
                    })
                    .doFinally(BaseFragment.this::dismissLoadingDialog);
        }

        @Override
        public ObservableSource<T> apply(Observable<T> upstream) {
            // Same chain as the Completable version.
            return upstream
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindUntilEvent(event))
                    .doOnSubscribe(disposable -> {
                        if (!disposable.isDisposed()) {
                            showLoadingDialog(msg, isCancelable,isCancelByTimer);
                        }
                    })
                    .doFinally(BaseFragment.this::dismissLoadingDialog);
        }

        @Override
        public MaybeSource<T> apply(Maybe<T> upstream) {
            // Same chain as the Completable version.
            return upstream
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindUntilEvent(event))
                    .doOnSubscribe(disposable -> {
                        if (!disposable.isDisposed()) {
                            showLoadingDialog(msg, isCancelable,isCancelByTimer);
                        }
                    })
                    .doFinally(BaseFragment.this::dismissLoadingDialog);
        }
    }

}
