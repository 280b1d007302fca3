package com.evneren.lib.app.lifecycle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import com.evneren.gugu.common.base.BaseFragment;
import com.trello.rxlifecycle2.android.FragmentEvent;
import io.reactivex.ObservableTransformer;

public class LifecycleFragment {
    public Object CrashReport;
    public Object Throwable;
    public Object disposable;
    public Object activity;
    public Object childFragmentManager;
    public Fragment parentFragment;
    public boolean userVisibleHint;
    public boolean added;
    public boolean hidden;

    public Object getActivity() {
        return activity;
    }

    public Object getChildFragmentManager() {
        return childFragmentManager;
    }

    public Fragment getParentFragment() {
        return parentFragment;
    }

    public boolean getUserVisibleHint() {
        return userVisibleHint;
    }

    public boolean isAdded() {
        return added;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setUserVisibleHint(boolean userVisibleHint) {
        this.userVisibleHint = userVisibleHint;
    }

    public ObservableTransformer<? super T,? extends R> bindUntilEvent(FragmentEvent fragmentEvent) {
        // MANUAL
    }

    public void doDispatchVisible(BaseFragment baseFragment) {
        // MANUAL
    }

    public void doTrackPage(boolean enable) {
        // MANUAL override
    }

    public String getPageName() {
        // MANUAL override
    }

    public boolean isUserVisible() {
        // MANUAL override
    }

    public void onActivityCreated(Bundle bundle) {
        // MANUAL override
    }

    public void onActivityResult(int value, int value1, Intent intent) {
        // MANUAL override
    }

    public void onAttach(Context context) {
        // MANUAL override
    }

    public void onCreate(Bundle bundle) {
        // MANUAL override
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // MANUAL override
    }

    public void onDestroy() {
        // MANUAL override
    }

    public void onDestroyView() {
        // MANUAL override
    }

    public void onDetach() {
        // MANUAL override
    }

    public void onHiddenChanged(boolean enable) {
        // MANUAL override
    }

    public void onPause() {
        // MANUAL override
    }

    public void onResume() {
        // MANUAL override
    }

    public void onSaveInstanceState(Bundle bundle) {
        // MANUAL override
    }

    public void onStart() {
        // MANUAL override
    }

    public void onStop() {
        // MANUAL override
    }
}
