/*
 * Ties one presenter to a fragment's lifecycle. The presenter receives onCreate with arguments and
 * saved state, onReady after the activity is created, subscribe and unSubscribe around resume and
 * pause, and state save and restore. When isSupportMultiPresenterWithArguments returns true, the
 * presenter is built in setArguments instead of the constructor. onAttach creates one if neither
 * path did.
 */
package com.evneren.gugu.common.base.mvp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.lib.app.lifecycle.LifecycleEvent;
import com.evneren.lib.app.mvp.MvpPresenter;
import com.evneren.lib.app.mvp.MvpView;
import com.evneren.lib.core.common.ToastUtils;

import io.reactivex.subjects.BehaviorSubject;

public abstract class MvpFragment<P extends MvpPresenter> extends BaseFragment implements MvpView {
    private boolean mDestroyed = false;

    private P mPresenter;

    public MvpFragment() {
        // This override is read during construction, so it cannot depend on the subclass's
        // instance fields.
        if (!isSupportMultiPresenterWithArguments()) {
            mPresenter = createPresenter();
        }
    }

    @NonNull
    public P getPresenter() {
        return mPresenter;
    }

    @Override
    public final BehaviorSubject<LifecycleEvent> getLifecycleSubject() {
        return lifecycleSubject();
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // In this mode each setArguments call builds a new presenter and drops the previous one.
        if (isSupportMultiPresenterWithArguments()) {
            mPresenter = createPresenter();
        }
    }

    @Override
    public void onAttach(Context context) {
        // Runs before super.onAttach so that onCreate and every later callback have a presenter.
        // For example, with the flag true and no setArguments call, this is where the presenter
        // gets created.
        checkNonNull();
        super.onAttach(context);
    }

    void checkNonNull() {
        if (mPresenter == null) {
            // Locking on the class object serialises creation across all MvpFragment instances.
            // The second null check skips creation if another thread made the presenter while this
            // one waited.
            synchronized (MvpFragment.class) {
                if (mPresenter == null) {
                    mPresenter = createPresenter();
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter.onCreate(getArguments(), savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Clears the flag set by onDestroyView, so isDestroyed reads false again whenever this
        // runs.
        mDestroyed = false;
        mPresenter.onReady(getArguments());
    }

    @Override
    @CallSuper
    public void onResume() {
        super.onResume();
        mPresenter.subscribe();
    }

    @Override
    @CallSuper
    public void onPause() {
        super.onPause();
        mPresenter.unSubscribe();
    }

    @CallSuper
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        mPresenter.onSaveState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Both null and empty bundles are skipped, so the presenter restores only from a bundle
        // holding entries.
        if (savedInstanceState != null && !savedInstanceState.isEmpty()) {
            mPresenter.onRestoreState(savedInstanceState);
        }
    }

    @CallSuper
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mDestroyed = true;
    }

    @Override
    public boolean isDestroyed() {
        return mDestroyed;
    }

    @Override
    public void finish() {
        Activity activity = getActivity();
        // Does nothing while the fragment has no host activity.
        if (activity != null) activity.finish();
    }

    @Override
    public void toast(String text) {
        ToastUtils.show(text);
    }

    @NonNull
    protected abstract P createPresenter();

    protected boolean isSupportMultiPresenterWithArguments() {
        return false;
    }
}
