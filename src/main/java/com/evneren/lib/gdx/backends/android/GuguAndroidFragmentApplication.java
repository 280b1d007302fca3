package com.evneren.lib.gdx.backends.android;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.evneren.gugu.module.comic.read.ReadComicGame;
import com.evneren.gugu.module.comic.read.ReadComicPresenter;

public class GuguAndroidFragmentApplication {
    public ReadComicPresenter.BaseReadComicView activity;

    public ReadComicPresenter.BaseReadComicView getActivity() {
        return activity;
    }

    public View initializeForView(ReadComicGame readComicGame, AndroidApplicationConfiguration androidApplicationConfiguration) {
        // MANUAL
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // MANUAL override
    }

    public static interface IAndroidFragmentApplicationSupport {
        void exit();
        AndroidApplicationConfiguration getConfig();
        Game getGame();
        void onViewCreated(View view, Bundle bundle);
    }
}
