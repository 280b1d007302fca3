/*
 * Operations the presenter needs from the screen that hosts the movie fragments: replacing, adding
 * and removing fragments, reading the Intent, setting results, the Context, and a libGDX Screen
 * plus a non-null MovieGame for rendering.
 */
package com.evneren.gugu.module.movie;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.badlogic.gdx.Screen;
import com.evneren.gugu.common.interfaces.IDialogManager;
import com.evneren.lib.app.mvp.MvpView;

public interface MovieView extends MvpView, IDialogManager {
    Context getContext();

    void replaceFragment(Fragment fragment);

    void addFragmentAfterHideCurrentFragment(Fragment fragment);

    void removeCurrentFragment();

    void setScreen(Screen screen);

    Intent getIntent();

    void setResult(int resultCode, Intent data);

    void setResult(int resultCode);

    void addFragmentFragment(Fragment fragment);

    @NonNull
    MovieGame getGame();
}
