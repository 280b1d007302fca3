/*
 * Mirrors a support Fragment's lifecycle callbacks so another object can follow them, with
 * getFragment returning the fragment itself. onCreateView returns the View, as the platform method
 * does. Beyond the platform callbacks it adds onVisible and onInVisible for visibility changes,
 * and onActivityResult for passing on results.
 */
package com.evneren.gugu.common.interfaces;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface IFragmentLife {

    Fragment getFragment();

    void onAttach(Context context);

    void onCreate(Bundle savedInstanceState);

    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    void onActivityCreated(@Nullable Bundle savedInstanceState);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroyView();

    void onDestroy();

    void onDetach();

    void onSaveInstanceState(Bundle outState);

    void onVisible();

    void onInVisible();

    void onActivityResult(int requestCode, int resultCode, Intent data);

}
