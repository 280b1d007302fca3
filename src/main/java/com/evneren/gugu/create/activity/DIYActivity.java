/*
 * Runs the character editor as an AndEngine game activity whose layout holds the render surface, a
 * top bar, an editor operation view and a reset control. open() packs the character id, name,
 * gender, JSON path and preview path into the launch extras and chooses load or new mode from
 * them. onCreate reads those values, or the saved state, into a DIYModel linked to a DIYController
 * and DIYView before the engine is set up, so the later engine callbacks (engine options,
 * resources, scene, game created) can all hand off to the controller. Lifecycle events go to the
 * controller and to the shared TaskQueue for this activity, and key and touch input reach the
 * controller before the default handling.
 */
package com.evneren.gugu.create.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.create.Enforcer;
import com.evneren.gugu.create.controllers.DIYController;
import com.evneren.gugu.create.events.DIYEvent;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.create.models.DIYModel;
import com.evneren.gugu.create.views.DIYView;
import com.evneren.gugu.create.views.android.DIYEditorOperationView;
import com.evneren.gugu.create.views.android.view.util.CreateDiyUmengUtil;
import com.evneren.gugu.image.TaskQueue;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.TPUtil;

import org.andengine.engine.Engine;
import org.andengine.engine.FixedStepEngine;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.ui.activity.SimpleLayoutGameActivity;

public class DIYActivity extends SimpleLayoutGameActivity implements View.OnTouchListener, View.OnClickListener {

	private DIYController _controller;
	private RelativeLayout _topbarContainer;
	private ImageView _backButton;
	private TextView _rightButton;
	private FrameLayout _frameContainer;
	private TextView _titleText;
	private DIYEditorOperationView _diyEditorOperationView;
	private View _clearView;
	private Handler _mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Holds the result of model.validate() from onCreate; onGameCreated reads it to choose between
	 * initializing the editor and reporting the failure message.
	 */
	private Boolean _validated = false;

	public static void open(Context pCtx, int pCharId, String pTitle,
			String pGender, String pJsonPath, String pPreviewPath) {
		Bundle bundle = new Bundle();
		bundle.putInt(Constants.KEY_DIY_CHAR_ID, pCharId);
		bundle.putString(Constants.KEY_DIY_JSON_PATH, pJsonPath);
		bundle.putString(Constants.KEY_DIY_PREVIEW_PATH, pPreviewPath);
		bundle.putString(Constants.KEY_DIY_NAME, pTitle);
		bundle.putString(Constants.KEY_DIY_GENDER, pGender);
		// The bundle already holds the caller's JSON path, so replacing a null with "" here only
		// changes the trace text and the mode checks below.
		if (TPUtil.isStrEmpty(pJsonPath))
			pJsonPath = "";
		CreateUtils.trace(pCtx, "open() " + pCharId + ", name " + pTitle
				+ ", gender " + pGender + ", path " + pJsonPath);
		// Example: id 12 with path "a.json" gives load mode, and id 12 with an empty path gives
		// new mode. An id of 0 or less leaves the mode key unset, so onCreate falls back to
		// EDIT_MODE_NEW.
		if (pCharId > 0 && !TPUtil.isStrEmpty(pJsonPath)) {
			bundle.putString(Constants.KEY_DIY_EDIT_MODE,
					Constants.EDIT_MODE_LOAD);
		} else if(pCharId > 0 && TPUtil.isStrEmpty(pJsonPath)){
			bundle.putString(Constants.KEY_DIY_EDIT_MODE,
					Constants.EDIT_MODE_NEW);
		}
		TPUtil.startActivity(pCtx, DIYActivity.class, bundle);
	}

	public TextView getRightButton() {
		return _rightButton;
	}

	public FrameLayout getFrameContainer() {
		return _frameContainer;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CreateUtils.trace(this, "onCreate()");
		Handler handler = new Handler(Looper.getMainLooper());
		// Posting to the main looper defers creating the Enforcer singleton until after onCreate
		// has returned.
		handler.post(new Runnable() {
			@Override
			public void run() {
				Enforcer.getInstance();
			}
		});
		Bundle bundle = getIntent().getExtras();
		// On re-creation the saved state replaces the intent extras, which onSaveInstanceState
		// copies into it.
		if (savedInstanceState != null)
			bundle = savedInstanceState;

		String title = bundle.getString(Constants.KEY_DIY_NAME,
				getString(R.string.diy_default_name));
		String jsonPath = bundle.getString(Constants.KEY_DIY_JSON_PATH);
		String previewPath = bundle.getString(Constants.KEY_DIY_PREVIEW_PATH);
		int charId = bundle.getInt(Constants.KEY_DIY_CHAR_ID);
		String mode = bundle.getString(Constants.KEY_DIY_EDIT_MODE,
				Constants.EDIT_MODE_NEW);
		String gender = bundle.getString(Constants.KEY_DIY_GENDER);

		// The controller, model and view are built before super.onCreate because AndEngine's game
		// activity creates the engine there, and onCreateEngineOptions reads _controller.
		if (_controller == null) {
			_controller = new DIYController(this);

			DIYView view = new DIYView(_controller);
			_controller.setView(view);

			DIYModel model = new DIYModel(_controller);
			model.setTitle(title);
			model.setJsonPath(jsonPath);
			model.setPreviewPath(previewPath);
			model.setMode(mode);
			model.setGender(gender);
			model.setCharacterId(charId);
			_controller.setModel(model);

			_validated = model.validate();
		}
		super.onCreate(savedInstanceState);
		TaskQueue.TASK_QUEUE.onCreate(this);
	}

	protected void onCreateResources() {
		CreateUtils.trace(this, "onCreateResources()");
		_controller.createResources();
	}

	protected Scene onCreateScene() {
		CreateUtils.trace(this, "onCreateScene()");
		Scene mainScene = _controller.createScene();
		return mainScene;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_diy_legacy;
	}

	@Override
	protected int getRenderSurfaceViewID() {
		return R.id.adiy_render_view;
	}

	/**
	 * The fixed-step engine advances updates in steps of equal length at Constants.TP_LIMITED_FPS
	 * per second instead of using the real elapsed time.
	 */
	public Engine onCreateEngine(EngineOptions pEngineOptions) {
		return new FixedStepEngine(pEngineOptions, Constants.TP_LIMITED_FPS);
	}

	public EngineOptions onCreateEngineOptions() {
		return _controller.getEngineOptions();
	}

	@Override
	public void onConfigurationChanged(Configuration pNewConfig) {
		CreateUtils.trace(this, "onConfigurationChanged() called");
		super.onConfigurationChanged(pNewConfig);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Bundle extras = getIntent().getExtras();
		// Copying the launch extras into the saved state lets onCreate rebuild the same model
		// after the activity is re-created.
		if (extras != null)
			outState.putAll(extras);
	}

	@Override
	public void onReloadResources() {
		super.onReloadResources();
		CreateUtils.trace(this, "onReloadResources()");
		_controller.reloadResources();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		CreateUtils.trace(this, "onDestroy()");
		_controller.destroy();
		// _controller is cleared after destroy, which is why the key handlers check it for null.
		_controller = null;
		_diyEditorOperationView = null;
		TaskQueue.TASK_QUEUE.destroyAllTask(this);
	}

	@Override
	protected synchronized void onResume() {
		super.onResume();
		CreateUtils.trace(this, "onResume()");

		TaskQueue.TASK_QUEUE.resumeAllTask(this);
	}

	@Override
	protected synchronized void onPause() {
		super.onPause();
		CreateUtils.trace(this, "onPause()");
		TaskQueue.TASK_QUEUE.pauseAllTask(this);
	}

	@Override
	public void onPauseGame() {
		// Both the superclass pause and the controller pause are skipped until the controller
		// reports the engine is ready.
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
		if (_validated) {
			_controller.initialize();
		} else {
			_controller.failed(getString(R.string.diy_failed));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The controller gets the key first; super handles it only when the controller is gone or
		// does not consume it.
		return (_controller != null && _controller.onKeyDown(keyCode, event) ? true
				: super.onKeyDown(keyCode, event));
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The operation view gets first chance, then the controller, then super. Because of
		// short-circuiting, the controller is not asked once the view consumes the key.
		return (_diyEditorOperationView != null
				&& _diyEditorOperationView.onKeyUp(keyCode, event) || (_controller != null && _controller
				.onKeyUp(keyCode, event)) ? true : super.onKeyUp(keyCode,
				event));
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean result = false;
		// Every touch event on the back button is consumed so its whole gesture stays here, but
		// only ACTION_UP triggers onBack.
		if (v == _backButton) {
			result = true;
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				_controller.onBack();
				break;
			}
		}
		return result;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		_diyEditorOperationView.onNewIntent(intent);
	}

	@Override
	protected void onSetContentView() {
		super.onSetContentView();
		initView();
	}

	/**
	 * Called from onSetContentView during super.onCreate, after onCreate has built _controller, so
	 * the model title can be read here.
	 */
	private void initView() {
		CreateUtils.trace(this, "initView() layout ");
		_frameContainer = (FrameLayout) findViewById(R.id.adiy_flz_container);
		_topbarContainer = (RelativeLayout) findViewById(R.id.adiy_topbar_container);
		_backButton = (ImageView) findViewById(R.id.adiy_topbar_back_button);
		_rightButton = (TextView) findViewById(R.id.adiy_save);
		_titleText = (TextView) findViewById(R.id.adiy_topbar_title);
		_diyEditorOperationView = (DIYEditorOperationView) findViewById(R.id.adiy_operation_view);
		_clearView = findViewById(R.id.clear_all);
		_titleText.setText(_controller.getModel().getTitle());
		_backButton.setOnTouchListener(this);
		_clearView.setOnClickListener(this);
	}

	/**
	 * Sums the ui_row_height dimension and the status bar height. For example, a 48 px row and a
	 * 24 px status bar give 72.
	 */
	public float getTopPixelHeights() {
		Resources r = this.getWindow().getContext().getResources();
		float statusBarHeight = CreateUtils.getStatusHeight(this);
		CreateUtils.trace(this, "getTopPixelHeights() status bar "
				+ statusBarHeight);
		float height = r.getDimensionPixelSize(R.dimen.ui_row_height);
		CreateUtils.trace(this, "getTopPixelHeights() ui row height " + height);
		return height + statusBarHeight;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clear_all:
			CreateDiyUmengUtil.clickDiyReset();
			// Reset is expressed as a "beNaked" event sent through the controller rather than as a
			// direct call.
			_controller.dispatchEvent(new DIYEvent("beNaked"));
			break;
		}
	}
}
