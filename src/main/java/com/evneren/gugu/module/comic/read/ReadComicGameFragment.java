/*
 * Hosts the comic-reading game inside a fragment. On view creation it configures the Android
 * backend with the accelerometer and compass off and four-sample antialiasing. It then hands the
 * activity's presenter to the screen, sets that screen on the game and builds the view. The
 * presenter is borrowed from the host activity rather than held here.
 */
package com.evneren.gugu.module.comic.read;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.evneren.lib.gdx.backends.android.GuguAndroidFragmentApplication;

public class ReadComicGameFragment extends GuguAndroidFragmentApplication implements ReadComicPresenter.BaseReadComicView {
    private ReadComicGame readComicGame = new ReadComicGame();
    private ReadDynamicComicScreen screen = new ReadDynamicComicScreen();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
        cfg.useAccelerometer = false;
        cfg.useCompass = false;
        cfg.numSamples = 4;
        // Runs before initializeForView, so the screen already has its presenter, which may be
        // null, when the game is initialized.
        screen.setPresenter(getPresenter());
        readComicGame.setScreen(screen);
        return initializeForView(readComicGame, cfg);
    }

    @Nullable
    @Override
    public ReadComicPresenter getPresenter() {
        // Returns null when the fragment is detached or when the activity does not expose a
        // presenter.
        if (getActivity() != null && getActivity() instanceof ReadComicPresenter.BaseReadComicView) {
            return ((ReadComicPresenter.BaseReadComicView) getActivity()).getPresenter();
        }
        return null;
    }
}
