/*
 * Runs a character-customization screen that shows an AndEngine scene inside an Android layout and
 * hands nearly all work to a DIYController wired to a DIYView and a DIYModel. The static open
 * method packs the character, name, gender and file paths into launch extras and picks an edit
 * mode. onCreate turns those extras into the model before calling super.onCreate, because
 * AndEngine calls onCreateEngineOptions, onCreateEngine and onSetContentView from there, and each
 * of them reads the controller. Engine callbacks go to the controller. Once the game exists, the
 * model's validation result decides whether the controller is initialized or told it failed.
 */
package com.evneren.gugu.modules.create.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.manager.DialogManagerImpl;
import com.evneren.gugu.common.utils.Constants;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.titlebar.OldBackTitleBar;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.model.clothing.Character;
import com.evneren.gugu.modules.create.Enforcer;
import com.evneren.gugu.modules.create.controllers.DIYController;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.models.DIYModel;
import com.evneren.gugu.modules.create.views.DIYView;
import com.evneren.gugu.modules.create.views.android.view.menu.QCreateCharacterMenuView;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.StringUtils;

import org.andengine.engine.Engine;
import org.andengine.engine.FixedStepEngine;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.ui.activity.SimpleLayoutGameActivity;

/**
 * 捏人
 */

public class DIYActivity extends SimpleLayoutGameActivity implements View.OnClickListener {
    /**
     * 模型校验结果，为true时游戏创建后才初始化控制器
     */
    private boolean _validated = false;
    /**
     * Built once in onCreate when launch extras exist, and cleared in onDestroy; after that, the
     * key, back, title-bar and shop handlers skip it.
     */
    private DIYController _controller;
    /**
     * Looked up in initView; onKeyUp offers it key-up events before the controller gets them.
     */
    private QCreateCharacterMenuView _menuView;
    /**
     * Shop icon whose clicks come to this activity's onClick.
     */
    private View _shopView;

    /**
     * character must be non-null, since its id is read for tracing and for the mode choice.
     */
    public static void open(Context context, Character character, String diyName, String gender, String path,String previewPath) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(Constants.KEY_DIY_CHAR, character);
        bundle.putString(Constants.KEY_DIY_JSON_PATH, path);
        bundle.putString(Constants.KEY_DIY_PREVIEW_PATH,previewPath);
        bundle.putString(Constants.KEY_DIY_NAME, diyName);
        bundle.putString(Constants.KEY_DIY_GENDER, gender);
        // The bundle already holds the caller's path, so this normalizing only changes the trace
        // text and the mode checks below.
        if (TPUtil.isStrEmpty(path)) {
            path = "";
        }
        CreateUtils.trace(context, "open() " + character.getDb_id() + ", name " + diyName + ", gender " + gender + ", path " + path);
        // Example: id set and path "a.json" gives LOAD; id set and path null gives NEW; an unset
        // id stores no mode key, so onCreate falls back to NEW.
        if (!StringUtils.isUnsetID(character.getDb_id()) && !TPUtil.isStrEmpty(path)) {
            bundle.putString(Constants.KEY_DIY_EDIT_MODE, Constants.EDIT_MODE_LOAD);
        } else if (!StringUtils.isUnsetID(character.getDb_id()) && TPUtil.isStrEmpty(path)) {
            bundle.putString(Constants.KEY_DIY_EDIT_MODE, Constants.EDIT_MODE_NEW);
        }
        IntentUtil.startActivity(context, DIYActivity.class, bundle);
    }

    public QCreateCharacterMenuView getMenu() {
        return _menuView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CreateUtils.trace(this, "onCreate()");
        // onCreate runs on the main thread, so runOnUiThread runs this at once instead of queuing
        // it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Enforcer.getInstance();
            }
        });
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String diyName = bundle.getString(Constants.KEY_DIY_NAME, getString(R.string.diy_default_name));
            String path = bundle.getString(Constants.KEY_DIY_JSON_PATH);
            String previewPath = bundle.getString(Constants.KEY_DIY_PREVIEW_PATH);
            Character character = (Character) bundle.getSerializable(Constants.KEY_DIY_CHAR);
            // With no character in the extras the model gets the id "0".
            String charId = character != null ? character.getDb_id() : "0";
            String mode = bundle.getString(Constants.KEY_DIY_EDIT_MODE, Constants.EDIT_MODE_NEW);
            String gender = bundle.getString(Constants.KEY_DIY_GENDER);
            // Wiring order: the view gets its dialog manager before the controller holds it, and
            // the model is fully filled in before validate reads it.
            if (_controller == null) {
                _controller = new DIYController(this);
                DIYView view = new DIYView(_controller);
                view.setDialogManager(new DialogManagerImpl(this));
                _controller.setView(view);
                DIYModel diyModel = new DIYModel(_controller);
                diyModel.setTitle(diyName);
                diyModel.setJsonPath(path);
                diyModel.setPreviewPath(previewPath);
                diyModel.setMode(mode);
                diyModel.setGender(gender);
                diyModel.setCharacterId(charId);
                diyModel.setCharacters(character);
                _controller.setModel(diyModel);
                // Kept until onGameCreated, which decides between initializing and reporting
                // failure.
                _validated = diyModel.validate();
            }
        }
        // Must come after the controller and model exist, because the engine and layout callbacks
        // run inside this call.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onCreateResources() {
        CreateUtils.trace(this, "onCreateResources()");
        _controller.createResources();
    }

    @Override
    protected  Scene onCreateScene() {
        CreateUtils.trace(this, "onCreateScene()");
        return  _controller.createScene();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        CreateUtils.trace(this, "onConfigurationChanged() called");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onReloadResources() {
        super.onReloadResources();
        CreateUtils.trace(this, "onReloadResources()");
        // Runs after the base class reloads engine resources, so the controller rebuilds on top of
        // them.
        _controller.reloadResources();
    }

    @Override
    public void onDestroy() {
        // References are dropped after destroy so key, back and click events that arrive late see
        // null and fall back to default handling.
        super.onDestroy();
        CreateUtils.trace(this, "onDestroy()");
        _controller.destroy();
        _controller = null;
        _menuView=null;
    }

    @Override
    public void finish() {
        // Each level is null-checked because finish can run after onDestroy has cleared the
        // controller or before the view has a dialog manager.
        if(_controller!=null) {
            if(_controller.getView()!=null) {
                if (_controller.getView().getDialogManager() != null) {
                    _controller.getView().getDialogManager().dismissLoadingDialog();
                }
            }
        }
        super.finish();
    }

    @Override
    protected synchronized void onResume() {
        super.onResume();
        // Pairs with onSessionPause below so the analytics session follows the activity's
        // foreground time.
        AnalyticsUtil.onSessionResume(this);
    }


    @Override
    protected synchronized void onPause() {
        super.onPause();
        AnalyticsUtil.onSessionPause(this);
    }

    @Override
    public void onPauseGame() {
        // Until the engine is ready, both the AndEngine pause and the controller pause are
        // skipped; onResumeGame applies the same guard.
        if (_controller.isEngineReady()) {
            super.onPauseGame();
            _controller.pause();
        }
    }

    @Override
    public void onResumeGame() {
        if(_controller.isEngineReady()) {
            super.onResumeGame();
            _controller.resume(this);
        }
    }

    @Override
    public EngineOptions onCreateEngineOptions() {
        return _controller.getEngineOptions();
    }


    @Override
    public Engine onCreateEngine(EngineOptions pEngineOptions) {
        // Updates advance in fixed time steps, Constants.TP_LIMITED_FPS per second, instead of
        // following the real frame time.
        return new FixedStepEngine(pEngineOptions, Constants.TP_LIMITED_FPS);
    }

    @Override
    public void onGameCreated() {
        super.onGameCreated();
        CreateUtils.trace(this, "onGameCreated() ");
        // Initialization is posted to the UI thread; the failure message is reported on the thread
        // that called onGameCreated.
        if(_validated) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    _controller.initialize();
                }
            });
        }else {
            _controller.failed(getString(R.string.diy_failed));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (_controller != null && _controller.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Precedence is menu view, then controller, then the default handling; the first that
        // returns true consumes the event.
        if (_menuView != null && _menuView.onKeyUp(keyCode, event)) {
            return true;
        }

        if (_controller != null && _controller.onKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onSetContentView() {
        super.onSetContentView();
        // The base class must set the layout first, or the findViewById lookups in initView return
        // null.
        initView();
    }

    private void initView() {
        CreateUtils.trace(this, "initView() layout ");
        OldBackTitleBar barView = (OldBackTitleBar) findViewById(R.id.titleBar);
        _menuView = (QCreateCharacterMenuView) findViewById(R.id.q_diy_operation_view);
        _shopView = findViewById(R.id.iv_shop);
        // The title comes from the model, which holds the launch name or the default name string.
        barView.setTitle(_controller.getModel().getTitle());
        barView.setOnBackTitleListener(new OldBackTitleBar.OnBackTitleListener() {
            @Override
            public void onBack(OldBackTitleBar view, ImageView imgView) {
                if (_controller != null) {
                    _controller.onBack();
                }
            }

            @Override
            public void onClickActionText(OldBackTitleBar view, TextView textView) {
                if (_controller != null) {
                    _controller.onSave();
                }
            }
        });
        _shopView.setOnClickListener(this);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_diy;
    }

    @Override
    protected int getRenderSurfaceViewID() {
        return R.id.rsv_render_view;
    }

    /**
     * Sums the status bar height and the ui_row_height dimension, both in pixels; for example 72 +
     * 144 returns 216.
     */
    public float getTopPixelHeights() {
        Resources resources = getWindow().getContext().getResources();
        float statusBarHeight = DisplayUtils.getStatusHeightPx();
        CreateUtils.trace(this, "getTopPixelHeights() status bar " + statusBarHeight);
        float rowHeight = resources.getDimensionPixelSize(R.dimen.ui_row_height);
        CreateUtils.trace(this, "getTopPixelHeights() ui row height " + rowHeight);
        return statusBarHeight + rowHeight;
    }

    @Override
    public void onClick(View view) {
        // Only the shop icon is registered with this listener, so other ids fall through and do
        // nothing.
        switch (view.getId()) {
            case R.id.iv_shop:
                if (_controller != null) {
                    _controller.onGoToShop();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The controller decides what back does, such as confirming or leaving; the default back
        // runs only when no controller exists.
        if(_controller!=null) {
            _controller.onBack();
        }else {
            super.onBackPressed();
        }
    }
}
