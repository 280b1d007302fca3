/*
 * Declares two argument-less lifecycle callbacks, onCreate and onDestroy, for implementers.
 */
package com.evneren.gugu.modules.create.views.android.presenter;

public interface IPresenterLife {

    void onCreate();

    void onDestroy();
}
