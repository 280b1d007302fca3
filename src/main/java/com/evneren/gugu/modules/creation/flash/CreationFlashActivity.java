/*
 * Hosts the flash-animation editor for a comic: a libGDX game runs inside a fragment in the
 * fl_game container, while the surrounding Android views (title bar, menu view, selected-entity
 * bar and confirm dialog) forward user actions to CreationFlashPresenter. The presenter drives the
 * screen back through the View callbacks. Most of those callbacks post their work to the main
 * thread and are bound to the activity lifecycle, so they are dropped once the activity ends.
 * onCreate hands the presenter the launching intent before the game screen receives it. The comic
 * id is returned to the caller as the activity result.
 */
package com.evneren.gugu.modules.creation.flash;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.mvp.MvpActivity;
import com.evneren.gugu.common.widget.titlebar.TextActionTitleBar;
import com.evneren.gugu.data.model.comic.Comics;
import com.evneren.gugu.data.model.menu.ResourceFlashMusicInfo;
import com.evneren.gugu.module.comic.read.ReadComicUtil;
import com.evneren.gugu.modules.creation.command.SaveComicConfirmCommand;
import com.evneren.gugu.modules.creation.flash.data.FlashMetaData;
import com.evneren.gugu.modules.creation.flash.menu.FlashMainMenuView;
import com.evneren.gugu.modules.creation.flash.menu.FlashMenuSetView;
import com.evneren.gugu.modules.creation.flash.menu.FlashMenuView;
import com.evneren.gugu.modules.creation.gdx.CreationGame;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.gdx.backends.android.GuguAndroidFragmentApplication;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class CreationFlashActivity extends MvpActivity<CreationFlashPresenter> implements CreationFlashPresenter.View, GuguAndroidFragmentApplication.IAndroidFragmentApplicationSupport, View.OnClickListener {
    public static final String EXTRA_COMIC_ID = "extra_comic_id";
    public static final String EXTRA_HAS_ANIM = "extra_has_anim";
    /**
     * Request code used by openForResult, so the result set in gotoWebView reaches the calling
     * fragment's onActivityResult under this code.
     */
    public static final int CREATION_FLASH_CODE = 999;

    /**
     * Single game instance, returned by getGame and given the editor screen in onCreate.
     */
    private CreationGame creationGame = new CreationGame();
    private FlashEditorScreen mFlashScreen = new FlashEditorScreen();
    private FlashMenuView mMenuView;
    /**
     * Created on the first back press and reused afterwards.
     */
    private FlashConfirmDialog confirmView;
    private View rlSelectedEntityTitleBar;

    /**
     * Starts the editor without expecting a result; the comic id travels as EXTRA_COMIC_ID in the
     * intent later passed to the presenter's init.
     */
    public static void open(Context context, String comicId) {
        Intent intent = new Intent(context, CreationFlashActivity.class);
        intent.putExtra(EXTRA_COMIC_ID, comicId);
        context.startActivity(intent);
    }

    public static void openForResult(Fragment fragment, String comicId) {
        Intent intent = new Intent(fragment.getContext(), CreationFlashActivity.class);
        intent.putExtra(EXTRA_COMIC_ID, comicId);
        fragment.startActivityForResult(intent, CREATION_FLASH_CODE);
    }

    @NonNull
    @Override
    protected CreationFlashPresenter createPresenter() {
        return new CreationFlashPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creation_flash);

        TextActionTitleBar titleBar = (TextActionTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle("加动画");
        titleBar.setActionLabel("保存");
        titleBar.setOnActionClickListener(new TextActionTitleBar.OnActionClickListener() {
            @Override
            public void onClick(View v) {
                // Saving is left to the presenter; this listener does not finish the activity
                // itself.
                getPresenter().syncComicToServer();
            }
        });

        rlSelectedEntityTitleBar = findViewById(R.id.rl_selected_entity_title_bar);
        findViewById(R.id.fl_pull_up).setOnClickListener(this);
        findViewById(R.id.fl_push_down).setOnClickListener(this);
        findViewById(R.id.fl_copy).setOnClickListener(this);
        findViewById(R.id.iv_close_selected_entity_title_bar).setOnClickListener(this);

        mMenuView = (FlashMenuView) findViewById(R.id.cmv_create);
        mMenuView.setFlashPresenter(getPresenter());
        // The presenter is initialised from the intent and saved state before the game screen is
        // given the presenter below.
        getPresenter().init(getIntent(), savedInstanceState);
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final Fragment fragment = fragmentManager.findFragmentById(R.id.fl_game);
        // After a configuration change the FragmentManager restores the existing fragment, so a
        // new one is added only on first creation; adding it again would start a second game
        // fragment.
        if (fragment == null) {
            final GuguAndroidFragmentApplication androidFragmentApplication = new GuguAndroidFragmentApplication();
            fragmentManager.beginTransaction().replace(R.id.fl_game, androidFragmentApplication).commit();
        }

        // The main-thread scheduler defers setScreen until after onCreate returns, and
        // bindToLifecycle drops it if the activity is torn down first; the isShow check keeps an
        // already shown screen from being set again.
        Observable.just(this).observeOn(AndroidSchedulers.mainThread()).compose(this.<CreationFlashActivity>bindToLifecycle()).subscribe(new Consumer<CreationFlashActivity>() {
            @Override
            public void accept(CreationFlashActivity view) throws Exception {
                if (!mFlashScreen.isShow()) {
                    mFlashScreen.setPresenter(getPresenter());
                    creationGame.setScreen(mFlashScreen);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back never finishes directly: it opens the save confirmation instead.
        if (confirmView == null) {
            confirmView = new FlashConfirmDialog(this);
        }
        // Presenter and command are set on every show, not only when the dialog is created.
        confirmView.setPresenter(getPresenter());
        confirmView.setCommend(new SaveComicConfirmCommand());
        confirmView.show();
    }

    @Override
    public void gotoWebView(Comics comics) {
        // EXTRA_COMIC_ID holds the comic id, and EXTRA_HAS_ANIM is true only when the motion JSON
        // is non-empty; for example, null or "" gives false.
        Intent data = new Intent();
        data.putExtra(EXTRA_COMIC_ID, comics.getComic_id());
        data.putExtra(EXTRA_HAS_ANIM, !TextUtils.isEmpty(comics.getMotionJson()));
        this.setResult(RESULT_OK, data);
        // finish only schedules the activity's end, so the reader can still be opened from this
        // context afterwards, wrapped in a ContextProxy.
        finish();
        ReadComicUtil.open(new ContextProxy(this), String.valueOf(comics.getComic_id()));
    }

    @Override
    public void showSelectedEntityTitleBar(boolean show) {
        // Visibility changes are posted to the main thread, so callers may be off it; the update
        // is skipped once the lifecycle binding ends.
        Observable.just(show).compose(this.<Boolean>bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean show) throws Exception {
                rlSelectedEntityTitleBar.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public boolean isShow() {
        // True until the activity is destroyed, including while it is finishing.
        return !isDestroyed();
    }

    @Override
    public void showMainMenu() {
        // Same pattern as the other callbacks: the menu view is touched only on the main thread
        // and not after the lifecycle ends.
        Observable.just(mMenuView).compose(this.<FlashMenuView>bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<FlashMenuView>() {
            @Override
            public void accept(FlashMenuView view) throws Exception {
                view.showMainMenu();
            }
        });
    }

    @Override
    public void showMusic(final ResourceFlashMusicInfo info) {
        Observable.just(info).compose(this.<ResourceFlashMusicInfo>bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ResourceFlashMusicInfo>() {
            @Override
            public void accept(ResourceFlashMusicInfo info) throws Exception {
                mMenuView.showMusicPlayView(info);
            }
        });
    }

    @Override
    public void playMusic() {
        Observable.just(this).compose(this.<CreationFlashActivity>bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<CreationFlashActivity>() {
            @Override
            public void accept(CreationFlashActivity musicView) throws Exception {
                mMenuView.playMusic();
            }
        });
    }

    @Override
    public void pauseMusic() {
        Observable.just(this).compose(this.<CreationFlashActivity>bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<CreationFlashActivity>() {
            @Override
            public void accept(CreationFlashActivity musicView) throws Exception {
                mMenuView.pauseMusic();
            }
        });
    }

    @Override
    public void changeMusicP(final int p) {
        Observable.just(this).compose(this.<CreationFlashActivity>bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<CreationFlashActivity>() {
            @Override
            public void accept(CreationFlashActivity musicView) throws Exception {
                mMenuView.changeMusicP(p);
            }
        });
    }

    @Override
    public void closeMusic() {
        Observable.just(this).compose(this.<CreationFlashActivity>bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<CreationFlashActivity>() {
            @Override
            public void accept(CreationFlashActivity musicView) throws Exception {
                mMenuView.closePlayMusic();
            }
        });
    }

    @Override
    public void upDataMusicMenu(final boolean isComic) {
        Observable.just(this).compose(this.<CreationFlashActivity>bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<CreationFlashActivity>() {
            @Override
            public void accept(CreationFlashActivity musicView) throws Exception {
                mMenuView.upDataMusicBtn(isComic);
            }
        });
    }

    @Override
    public boolean isFlashSetMenuEnable() {
        // True only when the menu view exists and currently shows a FlashMenuSetView.
        return mMenuView != null && mMenuView.getCurrentMenuView() != null && mMenuView.getCurrentMenuView() instanceof FlashMenuSetView;
    }

    @Override
    public FlashMenuSetView getFlashMenuSetView() {
        // Null whenever another menu, or none, is current, so callers must check the result.
        return isFlashSetMenuEnable() ? (FlashMenuSetView) mMenuView.getCurrentMenuView() : null;
    }

    @Override
    public FlashMainMenuView getFlashMainMenuView() {
        // Same rule for the main menu: null unless a FlashMainMenuView is current.
        return mMenuView != null && mMenuView.getCurrentMenuView() != null && mMenuView.getCurrentMenuView() instanceof FlashMainMenuView ? (FlashMainMenuView) mMenuView.getCurrentMenuView() : null;
    }

    @Override
    public void showSetMenu(FlashMetaData data) {
        // Unlike the other view callbacks this call is not posted, so it runs on the caller's
        // thread and must come from the main thread, as Android views require.
        mMenuView.showSetMenu(data);
    }

    @Override
    public void exit() {

    }

    @Override
    public void dismiss() {
        // Closes without setting a result, so a caller using openForResult does not receive
        // RESULT_OK.
        finish();
    }

    @Override
    public AndroidApplicationConfiguration getConfig() {
        // Create the custom configuration
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        // Accelerometer and compass input are disabled, and numSamples 4 requests four-sample
        // multisampling for smoother edges.
        config.useAccelerometer = false;
        config.useCompass = false;
        config.numSamples = 4;
        return config;
    }

    @Override
    public Game getGame() {
        // Supplied through the fragment support interface, so the fragment runs the same game
        // instance that onCreate gives the editor screen.
        return creationGame;
    }

    @Override
    public void onClick(View v) {
        // Each button of the selected-entity bar maps to one presenter action on the selected
        // entity; other ids fall through and do nothing.
        int viewId = v.getId();
        switch (viewId) {
            case R.id.fl_pull_up:
                getPresenter().pullSelectedEntityUpInCurrentBlock();
                break;
            case R.id.fl_push_down:
                getPresenter().pushSelectedEntityDownInCurrentBlock();
                break;
            case R.id.fl_copy:
                getPresenter().delSelectedEntityInCurrentBlock();
                break;
            case R.id.iv_close_selected_entity_title_bar:
                getPresenter().cancelSelectEntity();
                break;
        }
    }

    @Override
    public String getPageName() {
        return "3mhdpdh";
    }
}
