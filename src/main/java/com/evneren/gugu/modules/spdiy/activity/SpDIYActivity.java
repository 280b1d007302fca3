/*
 * Hosts the AndEngine character editor inside an Android layout. open() packs the id, name, gender
 * and paths into extras and derives an edit mode from them. onCreate builds the controller, view
 * and model from those extras before super.onCreate runs. The engine callbacks that super.onCreate
 * triggers (engine options, resources, scene) all delegate to that controller. onGameCreated
 * starts editing when the model validated, or reports failure otherwise. The remaining overrides
 * forward pause, resume, back, save and name taps to the controller, keep analytics and EventBus
 * registration in step with the lifecycle, and show a tip dialog over three on-screen targets when
 * a base-character event arrives.
 */
package com.evneren.gugu.modules.spdiy.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.manager.DialogManagerImpl;
import com.evneren.gugu.common.utils.Constants;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.modules.analytics.UMAnalyticsManager;
import com.evneren.gugu.modules.analytics.UMLocationKey;
import com.evneren.gugu.modules.create.Enforcer;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.highlight.event.SpDIYCreateBaseCharacterEvent;
import com.evneren.gugu.modules.highlight.util.HighLightSettings;
import com.evneren.gugu.modules.highlight.util.ViewUtils;
import com.evneren.gugu.modules.highlight.view.SpActivityTipDialog;
import com.evneren.gugu.modules.spdiy.controllers.SpDIYController;
import com.evneren.gugu.modules.spdiy.models.SpDIYModel;
import com.evneren.gugu.modules.spdiy.views.SpDIYMenuOperationView;
import com.evneren.gugu.modules.spdiy.views.SpDIYView;

import java.util.ArrayList;
import java.util.List;

import org.andengine.engine.Engine;
import org.andengine.engine.FixedStepEngine;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.ui.activity.SimpleLayoutGameActivity;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 自定义形象编辑
 */

public class SpDIYActivity extends SimpleLayoutGameActivity
        implements View.OnClickListener {
    private SpDIYController _controller;
    private boolean _validated = false;
    private TextView tvName;

    /**
     * Mode selection works like this: an id above 0 with a JSON path gives EDIT_MODE_LOAD, and an
     * id above 0 without one gives EDIT_MODE_NEW. An id of 0 or below stores no mode, so onCreate
     * falls back to EDIT_MODE_NEW. For example, id 5 with "a.json" gives LOAD.
     */
    public static void open(Context pCtx, int pCharId, String pTitle, String pGender, String pJsonPath, String pPreviewPath) {
        Bundle bundle = new Bundle();
        bundle.putInt(Constants.KEY_DIY_CHAR_ID, pCharId);
        bundle.putString(Constants.KEY_DIY_JSON_PATH, pJsonPath);
        bundle.putString(Constants.KEY_DIY_PREVIEW_PATH, pPreviewPath);
        bundle.putString(Constants.KEY_DIY_NAME, pTitle);
        bundle.putString(Constants.KEY_DIY_GENDER, pGender);
        // The bundle already holds the original pJsonPath, possibly null. This normalisation only
        // affects the trace and the mode check.
        if (TPUtil.isStrEmpty(pJsonPath)) {
            pJsonPath = "";
        }
        CreateUtils.trace(pCtx, "open() " + pCharId + ", name " + pTitle + ", gender " + pGender + ", path " + pJsonPath);
        if (pCharId > 0 && !TPUtil.isStrEmpty(pJsonPath)) {
            bundle.putString(Constants.KEY_DIY_EDIT_MODE, Constants.EDIT_MODE_LOAD);
        } else {
            if (pCharId > 0 && TPUtil.isStrEmpty(pJsonPath)) {
                bundle.putString(Constants.KEY_DIY_EDIT_MODE, Constants.EDIT_MODE_NEW);
            }
        }
        TPUtil.startActivity(pCtx, SpDIYActivity.class, bundle);
    }

    /**
     * tvName exists only after initView has run, so earlier calls do nothing.
     */
    public void setCharacterName(String name) {
        if (tvName != null) {
            tvName.setText(name);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CreateUtils.trace(this, "onCreate()");
        // Enforcer.getInstance() is posted to the UI thread rather than run inline.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Enforcer.getInstance();
            }
        });
        final Bundle bundle = getIntent().getExtras();
        // The controller is built only when extras are present. The engine callbacks below use
        // _controller directly, so the screen depends on being opened with extras, as open() does.
        if (bundle != null) {
            // get param
            String title = bundle.getString(Constants.KEY_DIY_NAME, "");
            String jsonPath = bundle.getString(Constants.KEY_DIY_JSON_PATH);
            String previewPath = bundle.getString(Constants.KEY_DIY_PREVIEW_PATH);
            int charId = bundle.getInt(Constants.KEY_DIY_CHAR_ID);
            String mode = bundle.getString(Constants.KEY_DIY_EDIT_MODE, Constants.EDIT_MODE_NEW);
            String gender = bundle.getString(Constants.KEY_DIY_GENDER);
            if (_controller == null) {
                _controller = new SpDIYController(this);
                SpDIYView view = new SpDIYView(_controller);
                view.setDialogManager(new DialogManagerImpl(this));
                _controller.setView(view);
                SpDIYModel model = new SpDIYModel(_controller);

                model.setTitle(title);
                model.setJsonPath(jsonPath);
                model.setPreviewPath(previewPath);
                model.setMode(mode);
                model.setGender(gender);
                model.setCharacterId(charId);
                _controller.setModel(model);
                // The validation result is kept until onGameCreated decides between initialize and
                // failed.
                _validated = model.validate();
            }
        }
        Settings.setHighLightFlag(false);
        // super.onCreate runs last because the base game activity's setup calls
        // onCreateEngineOptions and the later callbacks, which all need _controller.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onCreateResources() {
        CreateUtils.trace(this, "onCreateResources()");
        _controller.createResources();
    }

    @Override
    protected Scene onCreateScene() {
        CreateUtils.trace(this, "onCreateScene()");
        return _controller.createScene();
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_sp_diy;
    }

    @Override
    protected int getRenderSurfaceViewID() {
        return R.id.rsv_render_view;
    }

    @Override
    public Engine onCreateEngine(EngineOptions pEngineOptions) {
        // The engine advances in fixed time steps at Constants.TP_LIMITED_FPS steps per second.
        return new FixedStepEngine(pEngineOptions, Constants.TP_LIMITED_FPS);
    }

    @Override
    public EngineOptions onCreateEngineOptions() {
        return _controller.getEngineOptions();
    }

    @Override
    public void onConfigurationChanged(Configuration pNewConfig) {
        CreateUtils.trace(this, "onConfigurationChanged() called");
        super.onConfigurationChanged(pNewConfig);
    }

    @Override
    public void onReloadResources() {
        super.onReloadResources();
        CreateUtils.trace(this, "onReloadResources()");
        _controller.reloadResources();
    }

    @Override
    public void onDestroy() {
        // _controller is nulled after destroy, so onBackPressed and onClick take their
        // null-controller paths from then on.
        super.onDestroy();
        CreateUtils.trace(this, "onDestroy()");
        _controller.destroy();
        _controller = null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration lasts only from onStart to onStop, so base-character events are handled
        // only while the screen is started.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onCreateBaseCharacterEvent(SpDIYCreateBaseCharacterEvent event) {
        // Collects three rectangles relative to the root view: the value view, the first visible
        // menu item and the save button. The tip dialog is shown only when all three are non-null.
        if (HighLightSettings.getHL6_7_8()) {
            View root = findViewById(R.id.root_view);
            Rect topCharacter = null;
            Rect topHistory = null;
            if (root != null) {
                topCharacter = ViewUtils.getLocationInView(root, root.findViewById(R.id.valueView));
                final RecyclerView recyclerView = (RecyclerView) root.findViewById(R.id.menuView);
                if (recyclerView != null) {
                    final LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (manager != null) {
                        // findViewByPosition(0) gives the first item only while it is laid out and
                        // attached.
                        View view = manager.findViewByPosition(0);
                        topHistory = ViewUtils.getLocationInView(root, view);
                    }
                }
            }
            Rect bottomSave = ViewUtils.getLocationInView(root, findViewById(R.id.tv_save));
            if (topCharacter != null && topHistory != null && bottomSave != null) {
                List<RectF> rectFS = new ArrayList<>();
                rectFS.add(new RectF(topCharacter));
                rectFS.add(new RectF(topHistory));
                rectFS.add(new RectF(bottomSave));
                SpActivityTipDialog dialog = new SpActivityTipDialog();
                dialog.show(getSupportFragmentManager(), rectFS);
            }
        }
    }

    @Override
    protected synchronized void onResume() {
        super.onResume();
        CreateUtils.trace(this, "onResume()");
        UMAnalyticsManager.getInstance().resumeFragment(UMLocationKey.UM_L16);
        UMAnalyticsManager.getInstance().resumeActivity(this);
    }

    @Override
    protected synchronized void onPause() {
        super.onPause();
        CreateUtils.trace(this, "onPause()");
        UMAnalyticsManager.getInstance().pauseFragment(UMLocationKey.UM_L16);
        UMAnalyticsManager.getInstance().pauseActivity(this);
    }

    @Override
    public void onPauseGame() {
        // Pause and resume reach the controller only once its engine reports ready; before that
        // they are dropped, including the superclass call.
        if (_controller.isEngineReady()) {
            super.onPauseGame();
            CreateUtils.trace(this, "onPauseGame()");
            _controller.pause();
        }
    }

    @Override
    public void onResumeGame() {
        if (_controller.isEngineReady()) {
            super.onResumeGame();
            CreateUtils.trace(this, "onResumeGame()");
            _controller.resume(this);
        }

    }

    @Override
    public void onGameCreated() {
        super.onGameCreated();
        CreateUtils.trace(this, "onGameCreated() ");
        // The controller's initialize or failed call is made only after the game is created, so
        // the scene exists at that point.
        if (_validated) {
            _controller.initialize();
        } else {
            _controller.failed(getString(R.string.diy_failed));
        }
    }

    @Override
    public void onBackPressed() {
        // While a highlight is showing, back presses are ignored entirely. Without a controller,
        // the default back behaviour applies.
        if (!Settings.isInHighLight()) {
            if (_controller != null) {
                _controller.onBack();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_save:
                if (_controller != null)
                    _controller.onSave();
                break;
            case R.id.iv_top_bar_back_button:
                onBackPressed();
                break;
            case R.id.fl_name:
                if (_controller != null)
                    _controller.onEditName();
                break;
        }
    }

    @Override
    protected void onSetContentView() {
        super.onSetContentView();
        // Puts the GL render surface above the window's other views.
        mRenderSurfaceView.setZOrderOnTop(true);
        initView();
    }


    private void initView() {
        CreateUtils.trace(this, "initView() layout ");
        ImageView _backButton = (ImageView) findViewById(R.id.iv_top_bar_back_button);
        TextView _rightButton = (TextView) findViewById(R.id.tv_save);
        LinearLayout llContent = (LinearLayout) findViewById(R.id.ll_content);
        FrameLayout mFrameLayoutName = (FrameLayout) findViewById(R.id.fl_name);
        tvName = (TextView) findViewById(R.id.tv_name);
        SpDIYMenuOperationView mSpDIYMenuOperationView = (SpDIYMenuOperationView) findViewById(R.id.spDIYMenuOperationView);
        // This runs inside super.onCreate, after the controller is built, so the menu view
        // receives a non-null controller.
        mSpDIYMenuOperationView.setSpDIYController(_controller);
        mSpDIYMenuOperationView.setFragmentManage(getSupportFragmentManager());
        mSpDIYMenuOperationView.setData();
        _backButton.setOnClickListener(this);
        _rightButton.setOnClickListener(this);
        mFrameLayoutName.setOnClickListener(this);
        CreateUtils.trace(this, "gender==" + _controller.getModel().getGender());
        // Only an exact "male" selects the male background; any other value, including null, gives
        // the female one.
        llContent.setBackgroundResource("male".equals(_controller.getModel().getGender()) ? R.drawable.spdiy_bg_male : R.drawable.spdiy_bg_female);


    }


    /**
     * Returns the status bar height plus ui_row_height plus 70 dp, all in pixels. For example, a
     * status bar of 72 px, a row of 144 px and 70 dp at density 3 (210 px) give 426.
     */
    public float getTopPixelHeights() {
        Resources r = getWindow().getContext().getResources();
        float statusBarHeight = CreateUtils.getStatusHeight(this);
        CreateUtils.trace(this, "getTopPixelHeights() status bar " + statusBarHeight);
        float tabHeight = r.getDimensionPixelSize(R.dimen.ui_row_height) + ScreenUtil.dpToPx(70.0F);
        CreateUtils.trace(this, "getTopPixelHeights() ui row height " + tabHeight);
        float yOffset = tabHeight + statusBarHeight;
        return yOffset;
    }

}
