package com.evneren.lib.gdx.backends.android;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidFragmentApplication;

/**
 * A libGDX fragment that takes its game and configuration from its host: the parent fragment
 * when that implements {@link IAndroidFragmentApplicationSupport}, else the activity. Subclasses
 * that build their own game override onCreateView and call initializeForView themselves.
 */
public class GuguAndroidFragmentApplication extends AndroidFragmentApplication {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        IAndroidFragmentApplicationSupport support = getSupport();
        return initializeForView(support.getGame(), support.getConfig());
    }

    private IAndroidFragmentApplicationSupport getSupport() {
        Fragment parent = getParentFragment();
        if (parent instanceof IAndroidFragmentApplicationSupport) {
            return (IAndroidFragmentApplicationSupport) parent;
        }
        return (IAndroidFragmentApplicationSupport) getActivity();
    }

    /**
     * The host side: the game to run, its configuration, and exit() from the callbacks.
     */
    public interface IAndroidFragmentApplicationSupport extends AndroidFragmentApplication.Callbacks {
        Game getGame();

        AndroidApplicationConfiguration getConfig();
    }
}
