/*
 * Forwards each lifecycle callback of this Rx-aware dialog fragment to a list of registered
 * IFragmentLife listeners. Each forward comes after the superclass call, so listeners see the
 * fragment already in its new state. The loading-dialog methods pass through to an IDialogManager
 * taken from the host context on attach, or set by hand, and do nothing when there is none.
 * Visibility hints drive onVisible and onInVisible, and through them lazyLoad. There are also
 * keyboard helpers and a lookup of the BottomSheetBehavior inside the dialog window.
 */
package com.evneren.gugu.common.base;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.common.interfaces.IDialogManager;
import com.evneren.gugu.common.interfaces.IFragmentLife;
import com.evneren.gugu.common.interfaces.IFragmentLifeMgr;
import com.trello.rxlifecycle2.components.support.RxDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class BaseDialogFragment extends RxDialogFragment implements IFragmentLifeMgr, IDialogManager {
    /**
     * Listeners are called in registration order; duplicates are kept, and each copy gets every
     * callback.
     */
    private List<IFragmentLife> mFragmentLifes = new ArrayList<>();
    protected boolean isVisible;//如果希望用于控制对用户可见后才加载数据，可以设置此属性
    /**
     * Set in onCreate and never cleared here; addFragmentLife uses it to tell whether onCreate has
     * already happened.
     */
    private boolean isCreate;//标志位，onCreate 已执行
    /**
     * Null until onAttach finds a host that implements IDialogManager or setDialogManager is
     * called; every show and dismiss method checks it first.
     */
    private IDialogManager dialogManager;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that is not an IDialogManager leaves any manager set earlier through
        // setDialogManager in place.
        if (context instanceof IDialogManager) {
            dialogManager = (IDialogManager) context;
        }
        for (IFragmentLife life : mFragmentLifes) {
            life.onAttach(context);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isCreate = true;
        for (IFragmentLife life : mFragmentLifes) {
            life.onCreate(savedInstanceState);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        for (IFragmentLife life : mFragmentLifes) {
            life.onCreateView(inflater, container, savedInstanceState);
        }
        // Listeners cannot supply the view; the content view comes from the superclass.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        for (IFragmentLife life : mFragmentLifes) {
            life.onActivityCreated(savedInstanceState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        for (IFragmentLife life : mFragmentLifes) {
            life.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        for (IFragmentLife life : mFragmentLifes) {
            life.onResume();
        }
    }



    @Override
    public void onPause() {
        super.onPause();
        for (IFragmentLife life : mFragmentLifes) {
            life.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        for (IFragmentLife life : mFragmentLifes) {
            life.onStop();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        for (IFragmentLife life : mFragmentLifes) {
            life.onDestroyView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        for (IFragmentLife life : mFragmentLifes) {
            life.onDestroy();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        for (IFragmentLife life : mFragmentLifes) {
            life.onDetach();
        }
    }

    @Override
    public void addFragmentLife(IFragmentLife fragmentLife) {
        // Once onCreate has run, onCreate(null) is replayed on every registered listener, not only
        // the new one, so earlier listeners receive it again. Before onCreate nothing is replayed,
        // and the real onCreate reaches all of them.
        mFragmentLifes.add(fragmentLife);
        if (isCreate) {
            for (IFragmentLife life : mFragmentLifes) {
                life.onCreate(null);
            }
        }

    }

    @Override
    public void removeFragmentLife(IFragmentLife fragmentLife) {
        // Removes only the first equal entry when the same listener was added twice.
        mFragmentLifes.remove(fragmentLife);
    }

    @Override
    public boolean isContainsFragmentLife(IFragmentLife fragmentLife) {
        return mFragmentLifes.contains(fragmentLife);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (IFragmentLife life : mFragmentLifes) {
            life.onActivityResult(requestCode, resultCode, data);
        }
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

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reads the hint back from the superclass, keeps isVisible in step, and fires onVisible or
        // onInVisible on every call, even when the value did not change.
        if (this.getUserVisibleHint()) {
            isVisible = true;
            onVisible();
        } else {
            isVisible = false;
            onInVisible();
        }
        if (isCreate) {
        } else {

        }
    }

    /**
      * 可见的时候
      */
     protected void onVisible(){
        // lazyLoad runs again each time the fragment becomes visible, so a subclass must guard
        // against repeat loads itself.
        lazyLoad();
     }

    /**
     * 不可见的时候
     */
    protected void onInVisible(){

    }

     /**
      * 由子类实现.延迟加载的方法
      */
     protected void lazyLoad(){}

    /**
     * Detaches a view from its current parent so it can be added elsewhere; a view with no parent
     * is left alone. The cast expects the parent to be a ViewGroup.
     */
    protected void removeParent(View view){
        ViewGroup viewGroup = (ViewGroup) view.getParent();
        if (viewGroup != null)
            viewGroup.removeView(view);
    }


    /**
     * Hides the soft keyboard for the window holding edt; nothing happens when the fragment has no
     * activity or the input service is unavailable.
     */
    public void closeKeyboard(EditText edt){
        if(getActivity() != null){
            InputMethodManager im = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (im != null)
                im.hideSoftInputFromWindow(edt.getWindowToken(), 0);
        }
    }

    /**
     * With isShow true it asks the input service to show the keyboard for edt, otherwise it hides
     * it by the field's window token, with the same guards as closeKeyboard.
     */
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
     * BaseFragment.onActivityResult2 asks child dialog fragments through this; returning false
     * lets that search go on to the next child.
     */
    public boolean onActivityResult2(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Walks from the dialog to its design_bottom_sheet frame, then to its CoordinatorLayout
     * params, then to their behavior, and returns null at the first missing step, for example
     * before the dialog exists. The final cast throws if the behavior is of another kind.
     */
    @Nullable
    public BottomSheetBehavior getBehavior() {
        Dialog dialog = getDialog();
        if (dialog == null) return null;
        FrameLayout bottomSheet = (FrameLayout) dialog.findViewById(R.id.design_bottom_sheet);
        if (bottomSheet == null) return null;
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) bottomSheet.getLayoutParams();
        if (layoutParams == null) return null;
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
        if (behavior == null) return null;
        return ((BottomSheetBehavior) behavior);
    }
}
