/*
 * Gives each activity one presenter and ties it to the activity lifecycle. The presenter is built
 * in the constructor and may be replaced in onCreate from the intent and saved state. It then gets
 * onReady once after creation, is subscribed while resumed and unsubscribed on pause, and saves
 * and restores its state along with the activity.
 */
package com.evneren.gugu.common.base.mvp;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.lib.app.lifecycle.LifecycleEvent;
import com.evneren.lib.app.mvp.MvpPresenter;
import com.evneren.lib.app.mvp.MvpView;
import com.evneren.lib.core.common.ToastUtils;

import io.reactivex.subjects.BehaviorSubject;

public abstract class MvpActivity<P extends MvpPresenter> extends BaseActivity implements MvpView {
    private P mPresenter;
    private boolean mJustOnCreate = false;

    /**
     * createPresenter() runs during construction, before subclass field initialisers, so an
     * implementation must not rely on the subclass's instance fields.
     */
    public MvpActivity() {
        mPresenter = createPresenter();
    }

    @NonNull
    protected P getPresenter() {
        return mPresenter;
    }

    @Override
    public final BehaviorSubject<LifecycleEvent> getLifecycleSubject() {
        return lifecycleSubject();
    }

    @Override
    @CallSuper
    protected void onCreate(Bundle savedInstanceState) {
        // A non-null result from the two-argument factory replaces the constructor's presenter.
        // This happens before super.onCreate, so the base class's creation step already sees the
        // final presenter.
        P presenter = createPresenter(getIntent(), savedInstanceState);
        if (presenter != null) {
            mPresenter = presenter;
        }
        super.onCreate(savedInstanceState);
        mJustOnCreate = true;
    }

    @Override
    @CallSuper
    protected void onStart() {
        super.onStart();
        // The flag limits onReady to the first start after onCreate. For example, create then
        // start calls onReady, but a later stop then start skips it, because the flag is cleared
        // below.
        if (mJustOnCreate) {
            mPresenter.onReady(getIntent().getExtras());
        }
        mJustOnCreate = false;
    }

    @CallSuper
    @Override
    protected void onResume() {
        super.onResume();
        mPresenter.subscribe();
    }

    @CallSuper
    @Override
    protected void onPause() {
        super.onPause();
        mPresenter.unSubscribe();
    }

    @CallSuper
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mPresenter.onSaveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only a non-null bundle is handed to the presenter.
        if (savedInstanceState != null) {
            mPresenter.onRestoreState(savedInstanceState);
        }
    }

    @Override
    public void toast(String text) {
        // Null or empty text shows no toast.
        if (TextUtils.isEmpty(text)) return;
        ToastUtils.show(text);
    }

    @NonNull
    protected abstract P createPresenter();

    /**
     * Returning null, the default, keeps the presenter built in the constructor.
     */
    @Nullable
    protected P createPresenter(Intent intent, Bundle bundle) {
        return null;
    }
}
