/*
 * Hosts the movie screen, which pairs a libGDX game with a pile of support fragments in the
 * fl_container view. The activity owns a single MovieGame and gives it to the game backend through
 * getGame and getConfig, and setScreen forwards to that game. It passes the launch intent and
 * later intents to its MoviePresenter. It also implements the view callbacks that replace, add or
 * remove fragments. Those callbacks commit on the main thread and are dropped once the activity
 * pauses. The ImagePicker singleton's Fmpz flag is switched on in onCreate and off in finish.
 */
package com.evneren.gugu.module.movie;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.mvp.MvpActivity;
import com.evneren.gugu.module.movie.utils.MovieUtil;
import com.evneren.gugu.modules.conference.imagepicker.ImagePicker;
import com.evneren.lib.app.widget.StatusBarUtil;
import com.evneren.lib.gdx.backends.android.GuguAndroidFragmentApplication;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class MovieActivity extends MvpActivity<MoviePresenter> implements MovieView, GuguAndroidFragmentApplication.IAndroidFragmentApplicationSupport {
    /**
     * Created with the activity and never replaced. getGame and setScreen both use this instance.
     */
    private MovieGame movieGame = new MovieGame();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie);
        // Set here and cleared in finish, so the shared picker shows Fmpz only while this screen
        // is open.
        ImagePicker.getInstance().setShowFmpz(true);
        StatusBarUtil.appOverlayStatusBar(this, true, true);
        // The layout is set first, so fl_container exists before the presenter can ask for a
        // fragment.
        getPresenter().onCreate(getIntent(), savedInstanceState);
    }

    @Override
    public void finish() {
        // Reset before super.finish, so later users of the picker do not inherit the flag set in
        // onCreate.
        ImagePicker.getInstance().setShowFmpz(false);
        super.finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A repeat launch that reaches this running instance goes to the presenter.
        getPresenter().onNewIntent(intent);
    }

    @NonNull
    @Override
    protected MoviePresenter createPresenter() {
        return new MoviePresenter(this);
    }

    @NonNull
    @Override
    public MoviePresenter getPresenter() {
        // Same result as the base class, marked @NonNull so callers can skip null checks.
        return super.getPresenter();
    }

    @NonNull
    @Override
    public MovieGame getGame() {
        return movieGame;
    }

    @Override
    public AndroidApplicationConfiguration getConfig() {
        AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
        // Both sensors are turned off. numSamples of 4 asks for four samples per pixel for
        // antialiasing.
        cfg.useAccelerometer = false;
        cfg.useCompass = false;
        cfg.numSamples = 4;
        return cfg;
    }

    @Override
    public void setScreen(Screen screen) {
        // A null screen is ignored, so this method cannot clear the game's current screen.
        if (movieGame != null && screen != null) {
            movieGame.setScreen(screen);
        }
    }

    @Override
    public void replaceFragment(@NonNull Fragment fragment) {
        // The delivery is posted to the main thread and bound to PAUSE. If the activity pauses
        // first, the stream completes and nothing is committed after state saving.
        Observable.just(fragment)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Fragment>bindUntilEvent(ActivityEvent.PAUSE))
                .subscribe(new Consumer<Fragment>() {
                    @Override
                    public void accept(Fragment targetFragment) {
                        // replace drops whatever sits in fl_container and tags the new fragment
                        // with its class name. Nothing goes on the back stack, so pressing back
                        // will not bring the old fragment back.
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.fl_container, targetFragment, targetFragment.getClass().getName())
                                .commit();
                    }
                });
    }

    @Override
    public void addFragmentAfterHideCurrentFragment(@NonNull Fragment fragment) {
        // All three audio kinds are stopped right away, before the fragment change is even
        // scheduled.
        MovieUtil.stopCurrentMusic(getContext());
        MovieUtil.stopCurrentSound(getContext());
        MovieUtil.stopCurrentVoice(getContext());
        Observable.just(fragment)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Fragment>bindUntilEvent(ActivityEvent.PAUSE))
                .subscribe(new Consumer<Fragment>() {
                    @Override
                    public void accept(Fragment targetFragment) {
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        // Only a visible fragment is hidden. The new one is added on top, and
                        // popping this back-stack entry undoes both steps and shows the old
                        // fragment again.
                        Fragment currentFragment = getCurrentFragment();
                        if (currentFragment != null && currentFragment.isVisible()) {
                            transaction.hide(currentFragment);
                        }
                        // The back-stack entry and the tag are both named after the fragment's
                        // class.
                        transaction.add(R.id.fl_container, targetFragment, targetFragment.getClass().getName())
                                .addToBackStack(targetFragment.getClass().getName())
                                .commit();
                    }
                });
    }

    @Override
    public void addFragmentFragment(@NonNull Fragment fragment) {
        MovieUtil.stopCurrentMusic(getContext());
        MovieUtil.stopCurrentSound(getContext());
        MovieUtil.stopCurrentVoice(getContext());
        Observable.just(fragment)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Fragment>bindUntilEvent(ActivityEvent.PAUSE))
                .subscribe(new Consumer<Fragment>() {
                    @Override
                    public void accept(Fragment targetFragment) {
                        // Same as addFragmentAfterHideCurrentFragment but without a back-stack
                        // entry. Pressing back will not undo this add or show the hidden fragment
                        // again.
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        Fragment currentFragment = getCurrentFragment();
                        if (currentFragment != null && currentFragment.isVisible()) {
                            transaction.hide(currentFragment);
                        }
                        transaction.add(R.id.fl_container, targetFragment, targetFragment.getClass().getName())
                                .commit();
                    }
                });
    }

    @Override
    public void removeCurrentFragment() {
        // If nothing visible is found, the transaction is never committed and simply goes unused.
        // The removal is also kept off the back stack.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment != null && currentFragment.isVisible()) {
            transaction.remove(currentFragment).commit();
        }
    }

    @Override
    public void exit() {
    }

    @Nullable
    public Fragment getCurrentFragment() {
        // Returns the most recently added fragment in fl_container, even if it is hidden, or null
        // when the container is empty.
        return getSupportFragmentManager().findFragmentById(R.id.fl_container);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onBackPressed() {
        // In publish preview, the top visible fragment is removed first. Normal back handling then
        // pops the back stack or finishes the activity.
        if (getPresenter().getPreviewMovieModel() != null) {
            if (getPresenter().getPreviewMovieModel().isPublishPreview()) {
                removeCurrentFragment();
            }
        }
        super.onBackPressed();
    }
}
