/*
 * Runs an AndEngine game screen that hosts three controller, view and model sets (choose, lottery,
 * horoscope) on one shared scene. onCreate builds all three before the engine starts, the engine
 * is sized to the display minus the status bar, and onCreateResources loads only the background
 * and a spinner icon. After onGameCreated the activity registers itself as the update handler and
 * counts down 30 steps while the spinner turns, then loads common resources, lets each controller
 * load its own, and opens the choose screen. The startX methods swap the current controller, which
 * receives key and pause events. Resource, sound and font managers are static, reached through
 * static getters, and torn down in onDestroy.
 */
package com.evneren.gugu.lottery;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.opengl.GLES20;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.create.Enforcer;
import com.evneren.gugu.create.Size;
import com.evneren.gugu.create.controllers.IDrawController;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.create.game.ResPathType;
import com.evneren.gugu.create.manager.ResManager;
import com.evneren.gugu.create.manager.SndManager;
import com.evneren.gugu.create.manager.TypeManager;
import com.evneren.gugu.image.TaskQueue;
import com.evneren.gugu.lottery.controller.ChooseController;
import com.evneren.gugu.lottery.controller.HoroController;
import com.evneren.gugu.lottery.controller.LotteryController;
import com.evneren.gugu.lottery.model.ChooseModel;
import com.evneren.gugu.lottery.model.HoroModel;
import com.evneren.gugu.lottery.model.LotteryModel;
import com.evneren.gugu.lottery.view.ChooseView;
import com.evneren.gugu.lottery.view.HoroView;
import com.evneren.gugu.lottery.view.LotteryView;
import com.evneren.gugu.model.user;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.utils.TPUtil;

import java.io.File;

import org.andengine.engine.Engine;
import org.andengine.engine.FixedStepEngine;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.FixedResolutionPolicy;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.Background;
import org.andengine.entity.sprite.UniformColorSprite;
import org.andengine.ui.activity.SimpleLayoutGameActivity;
import org.andengine.util.adt.color.Color;

public class LotteryActivity extends SimpleLayoutGameActivity implements
		View.OnTouchListener, View.OnClickListener, IUpdateHandler {

	/**
	 * The one scene handed to every controller in onCreateScene; stays null until then.
	 */
	private Scene _mainScene                    = null;
	private Camera _camera;
	/**
	 * Non-null only between getEngineOptions and onDestroy, which is what isEngineReady reports.
	 */
	private EngineOptions _engineOptions;
	/**
	 * Captured in onCreate; getBounds reads it for the engine size and createCommonResources for
	 * font scaling.
	 */
	private DisplayMetrics _dm;

	/**
	 * Receives key events and pause or resume calls; null until the countdown first calls
	 * startChoose.
	 */
	private IDrawController _currentController;
	private UniformColorSprite _bgSprite;
	/**
	 * Computed once by getBounds and then reused, so later display changes are not picked up.
	 */
	private Size _bounds;
	private FrameLayout _frameContainer;
	private LotteryController _lotteryController;
	private ChooseController _chooseController;
	private HoroController _horoController;

	// effects
	private UniformColorSprite _spinnerSprite;

	private Boolean _started = false;
	/**
	 * Static so controllers can reach them through the static getters; createResources builds each
	 * only when null, and onDestroy clears and nulls them so a later instance builds fresh ones.
	 */
	private static ResManager _resManager;
	private static SndManager _soundManager;
	private static TypeManager _typeManager;
	/**
	 * Update steps left before deferred loading; zero means idle, so nothing happens until
	 * onGameCreated sets it to 30.
	 */
	private int _counter = 0;

	public static SndManager getSndManager() {
		return _soundManager;
	}

	public static ResManager getResManager() {
		return _resManager;
	}

	public static TypeManager getTypeManager() {
		return _typeManager;
	}

	public static void open(Context pCtx) {
		Class<?> clazz = LotteryActivity.class;
		Bundle b = new Bundle();
		TPUtil.startActivity(pCtx, clazz, b);
	}

	/**
	 * Guards onPauseGame and onResumeGame so they do nothing before the engine options exist or
	 * after onDestroy clears them.
	 */
	public Boolean isEngineReady() {
		return _engineOptions == null ? false : true;
	}

	public FrameLayout getFrameContainer() {
		return _frameContainer;
	}

	/**
	 * Required by IUpdateHandler; this handler keeps no state to reset.
	 */
	@Override
	public void reset() {
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CreateUtils.trace(this, "onCreate()");
		Context ctx = getWindow().getContext();
		Resources res = ctx.getResources();
		_dm = res.getDisplayMetrics();
		// Enforcer.getInstance is queued on the main looper, so it runs after the current
		// main-thread work finishes rather than inside onCreate.
		Handler h = new Handler(Looper.getMainLooper());
		h.post(new Runnable() {
			@Override
			public void run() {
				Enforcer.getInstance();
			}
		});
		// Controllers must exist before super.onCreate, which starts the engine lifecycle whose
		// onCreateScene calls setScene on each; _dm is set first for the same reason, since the
		// engine options are sized from it. Each view and model is constructed with its
		// controller, and the lottery and horoscope models parse their time at once.
		if (_lotteryController == null) {
			_lotteryController = new LotteryController(this);
			LotteryView v = new LotteryView(_lotteryController);
			_lotteryController.setView(v);

			LotteryModel model = new LotteryModel(_lotteryController);
			_lotteryController.setModel(model);
			model.parseTime();
		}
		if (_chooseController == null) {
			_chooseController = new ChooseController(this);
			ChooseView v = new ChooseView(_chooseController);
			_chooseController.setView(v);
			ChooseModel model = new ChooseModel(_chooseController);
			_chooseController.setModel(model);
		}
		if (_horoController == null) {
			_horoController = new HoroController(this);
			HoroView v = new HoroView(_horoController);
			_horoController.setView(v);
			HoroModel model = new HoroModel(_horoController);
			_horoController.setModel(model);
			model.parseTime();
		}

		super.onCreate(savedInstanceState);
		// Registers this activity with the task queue; onResume, onPause and onDestroy resume,
		// pause and destroy its tasks in turn.
		TaskQueue.TASK_QUEUE.onCreate(this);

	}

	@Override
	protected void onCreateResources() {
		CreateUtils.trace(this, "onCreateResources()");
		// Only the background and spinner textures are loaded here; everything else waits for the
		// countdown in onUpdate.
		createResources();
	}

	@Override
	protected Scene onCreateScene() {
		CreateUtils.trace(this, "onCreateScene()");
		// createScene reads the "cg-bg" and "icon-mystic" textures, which onCreateResources has
		// already loaded.
		_mainScene = createScene();
		_chooseController.setScene(_mainScene);
		_lotteryController.setScene(_mainScene);
		_horoController.setScene(_mainScene);
		return _mainScene;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_lottery;
	}

	@Override
	protected int getRenderSurfaceViewID() {
		return R.id.alottery_render_view;
	}

	@Override
	public Engine onCreateEngine(EngineOptions pEngineOptions) {
		// A fixed-step engine calls onUpdate at a steady TP_LIMITED_FPS rate, so the 30-step
		// countdown lasts 30 / TP_LIMITED_FPS seconds.
		return new FixedStepEngine(pEngineOptions, Constants.TP_LIMITED_FPS);
	}

	@Override
	public EngineOptions onCreateEngineOptions() {
		return this.getEngineOptions();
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
		// Re-running createResources keeps the existing managers, because of their null checks,
		// and reloads only the two startup textures.
		this.createResources();
	}

	@Override
	public void onDestroy() {

		// Unregistering first stops onUpdate from running its countdown against controllers and
		// managers that are released below.
		getEngine().unregisterUpdateHandler(this);
		super.onDestroy();
		removeCommonElements();
		_mainScene.clearTouchAreas();
		_mainScene.detachChildren();
		CreateUtils.trace(this, "onDestroy()");
		if (_lotteryController != null) {
			_lotteryController.destroy();
			_lotteryController = null;
		}
		if (_chooseController != null) {
			_chooseController.destroy();
			_chooseController = null;
		}
		if (_horoController != null) {
			_horoController.destroy();
			_horoController = null;
		}

		// Nulling the static managers makes the next createResources call build new ones instead
		// of reusing cleared ones.
		if (_soundManager != null) {
			_soundManager.clear();
			_soundManager = null;
		}
		if (_resManager != null) {
			_resManager.destroy();
			_resManager = null;
		}
		if (_typeManager != null) {
			_typeManager.clear();
			_typeManager = null;
		}
		_currentController = null;
		_mainScene = null;
		_dm = null;
		_engineOptions = null;
		_camera = null;
		TaskQueue.TASK_QUEUE.destroyAllTask(this);
	}

	@Override
	protected synchronized void onResume() {
		super.onResume();
		CreateUtils.trace(this, "onResume()");
		TaskQueue.TASK_QUEUE.resumeAllTask(this);
		UMAnalyticsManager.getInstance().resumeActivity(this);
	}

	@Override
	protected synchronized void onPause() {
		super.onPause();
		CreateUtils.trace(this, "onPause()");
		TaskQueue.TASK_QUEUE.pauseAllTask(this);
		UMAnalyticsManager.getInstance().pauseActivity(this);
	}

	@Override
	public void onPauseGame() {
		// Forwards the pause to the current controller only once the engine options exist.
		if (isEngineReady()) {
			super.onPauseGame();
			CreateUtils.trace(this, "onPauseGame()");
			if (_currentController != null) {
				_currentController.pause();
			}
		}
	}

	@Override
	public void onResumeGame() {
		if (isEngineReady()) {
			super.onResumeGame();
			CreateUtils.trace(this, "onResumeGame()");
			if (_currentController != null) {
				_currentController.resume(this);
			}
		}
	}

	@Override
	public void onGameCreated() {
		super.onGameCreated();
		CreateUtils.trace(this, "onGameCreated() ");
		getEngine().registerUpdateHandler(this);
		// Starts the 30-step countdown during which only the spinner turns before heavy loading
		// begins.
		_counter = 30;
	}

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		if (_currentController != null) {

			// The current controller gets the key first; if it returns true the event is consumed,
			// otherwise default activity handling applies.
			if (_currentController.onKeyDown(keyCode, event)) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, android.view.KeyEvent event) {
		if (_currentController != null) {
			if (_currentController.onKeyUp(keyCode, event)) {
				return true;
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the touch unconsumed.
		return false;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	public void onUpdate(float arg0) {
		// Rotates the spinner by TP_LOADING_SPEED each step whenever it exists, including after it
		// is hidden.
		if (_spinnerSprite != null) {
			_spinnerSprite.setRotation(_spinnerSprite.getRotation()
					+ Constants.TP_LOADING_SPEED);
		}
		// Runs the loading exactly once: the counter stops at zero and the guard skips every later
		// step.
		if (_counter > 0) {
			_counter --;
			if (_counter == 0) {
				// Common resources load before each controller's own, and all of them before
				// startChoose initializes the first screen.
				_spinnerSprite.setVisible(false);
				createCommonResources();
				if (_lotteryController != null) {
					_lotteryController.createResources();
				}
				if (_chooseController != null) {
					_chooseController.createResources();
				}
				if (_horoController != null) {
					_horoController.createResources();
				}
				startChoose();
			}
		}
	}

	private void removeCommonElements() {
		if (_bgSprite != null) {
			_bgSprite.detachSelf();
			_bgSprite = null;
		}
	}

	/**
	 * Each start method resets the outgoing controller before initializing the new one; calling it
	 * for the screen already shown resets and reinitializes that screen.
	 */
	public void startChoose() {
		hideCurrent();
		_currentController = _chooseController;
		_currentController.initialize();
	}

	public void startLottery() {
		hideCurrent();
		_currentController = _lotteryController;
		_currentController.initialize();
	}

	public void startHoroscope() {
		hideCurrent();
		_currentController = _horoController;
		_currentController.initialize();
	}

	private void hideCurrent() {
		if (_currentController != null) {
			_currentController.reset();
		}
	}

	// helpers
	public Size getBounds() {
		// Uses the full display width and the height minus the status bar, so a 1080x1920 display
		// with a 72-pixel status bar gives 1080x1848.
		if (_bounds == null){
			float w = _dm.widthPixels;
			float h = _dm.heightPixels - getTopPixelHeights();
			_bounds = new Size(w, h);
		}
		return _bounds;
	}

	/**
	 * Each call builds a new camera and options that replace the stored ones; the resolution
	 * policy casts the bounds to int, dropping any fraction.
	 */
	public EngineOptions getEngineOptions() {
		Size r = getBounds();
		_camera = new Camera(0, 0, r.getWidth(), r.getHeight());
		FixedResolutionPolicy rp = new FixedResolutionPolicy(
				(int) r.getWidth(), (int) r.getHeight());
		CreateUtils.trace(this, "getEngineOptions() dm " + r.getWidth() + " "
				+ r.getHeight());
		_engineOptions = new EngineOptions(false,
				ScreenOrientation.PORTRAIT_FIXED, rp, _camera);
		_engineOptions.getTouchOptions().setNeedsMultiTouch(false);
		// Sound and music are requested only if sound is enabled at this moment.
		if (Settings.isSoundEnabled()) {
			_engineOptions.getAudioOptions().setNeedsSound(true);
			_engineOptions.getAudioOptions().setNeedsMusic(true);
		}
		return _engineOptions;
	}

	// on create resources, just reload necessary resources, keep others safe.
	public void createResources() {
		// The sound manager is created only when sound is enabled, and is otherwise left null.
		if (_soundManager == null && Settings.isSoundEnabled()) {
			_soundManager = new SndManager(this, getSoundManager(),
					getMusicManager());
		}
		if (_resManager == null) {
			_resManager = new ResManager(this, getTextureManager());
		}
		if (_typeManager == null) {
			_typeManager = new TypeManager(this, getFontManager(),
					getTextureManager());
		}
		// Loaded on every call, because createCommonElements needs both textures when the scene is
		// built.
		_resManager
				.loadRes("cg-bg", "Images/tm2_base_bg.jpg",
						ResPathType.TYPE_ASSET, 512, 911);
		_resManager.loadRes("icon-mystic", "Images/Lottery/mystic_icon.png",
				ResPathType.TYPE_ASSET, 64, 64);
	}

	public void createCommonResources() {
		// The whole load is skipped while the resource manager is null.
		if (_resManager != null) {
			// fonts
			if (_typeManager != null) {
				// Font sizes scale with the screen's scaledDensity, so a constant of 14 on a
				// density of 3 gives 42.
				_typeManager.loadFont(
						"font-coins",
						"Fonts/latin-bold.ttf",
						256,
						256,
						Constants.TP_DRAW_DIALOG_FONT_MEDIUM_SIZE
								* _dm.scaledDensity);
				// The "S" and "M" faces are two sizes of the same fixed.ttf, on 512 and 1024
				// texture atlases.
				_typeManager.loadFont(
						Constants.TP_DRAW_DEFAULT_FONT_FACE + "S",
						"Fonts/fixed.ttf", 512, 512,
						Constants.TP_DRAW_DIALOG_FONT_SMALL_SIZE
								* _dm.scaledDensity);
				_typeManager.loadFont(
						Constants.TP_DRAW_DEFAULT_FONT_FACE + "M",
						"Fonts/fixed.ttf", 1024, 1024,
						Constants.TP_DRAW_DIALOG_FONT_MEDIUM_SIZE
								* _dm.scaledDensity);
			}
			if (_resManager != null) {
				_resManager.loadRes("icon-coins",
						"Images/Lottery/coins.png", ResPathType.TYPE_ASSET, 64,
						64);
				_resManager.loadRes("icon-coin", "Images/coin.png",
						ResPathType.TYPE_ASSET, 64, 64);
				_resManager.loadRes("icon-quit",
						"Images/Lottery/cg_back.png", ResPathType.TYPE_ASSET,
						64, 64);
				_resManager.loadRes("cg-button",
						"Images/Lottery/cg_button.png",
						ResPathType.TYPE_ASSET, 300, 64);
				_resManager.loadRes("cg-button-large",
						"Images/Lottery/cg_button_large.png",
						ResPathType.TYPE_ASSET, 300, 100);
				_resManager.loadRes("cg-bag", "Images/Lottery/cg_bag.png",
						ResPathType.TYPE_ASSET, 465, 369);
				_resManager.loadRes("cg-table", "Images/Lottery/cg_table.png",
						ResPathType.TYPE_ASSET, 350, 235);
				_resManager.loadRes("cg-sprite-shine",
						"Images/Lottery/cg_sprite_shine.png",
						ResPathType.TYPE_ASSET, 237, 525, 3, 7);
				_resManager.loadRes("cg-emblem",
						"Images/Lottery/cg_emblem.png",
						ResPathType.TYPE_ASSET, 512, 512);
				_resManager.loadRes("cg-npc",
						"Images/Lottery/cg_character.png",
						ResPathType.TYPE_ASSET, 450, 514);
				_resManager.loadRes("cg-star",
						"Images/Effects/dongtu-0102dg.png",
						ResPathType.TYPE_ASSET, 64, 64);
				// The same image file is loaded under two keys.
				_resManager.loadRes("effect_cg-star",
						"Images/Effects/dongtu-0102dg.png",
						ResPathType.TYPE_ASSET, 64, 64);
				// The avatar file name is taken from the profile's avatar value and looked up in
				// the avatars directory; "avatar" is loaded from the data path only when that file
				// exists, so it may be absent.
				user u = Settings.getUserProfile();
				String av = u.getAvatar();
				String fn = TPUtil.stripFilename(av);
				String s = Settings.getAvatarsDirectory() + File.separator + fn;
				File f = new File(s);
				if (f.exists()) {
					_resManager.loadRes("avatar", s, ResPathType.TYPE_DATA,
							100, 100);
				}
			}
			if (Settings.isSoundEnabled()) {
				_soundManager.loadMusic("bg", "lottery/forest_elf.mp3");
				_soundManager.loadSound("coin", "lottery/coin.mp3");
				_soundManager.loadSound("awesome", "lottery/awesome.mp3");
			}
		}
	}

	// create the scene, set the background color and add the common elements
	public Scene createScene() {
		// Touch areas are checked front to back, and the area that takes a down event keeps
		// receiving that gesture's later events.
		Scene s = new Scene();
		s.setOnAreaTouchTraversalFrontToBack();
		s.setTouchAreaBindingOnActionDownEnabled(true);
		Color c = CreateUtils.fromHexString(Constants.TP_BASE_COLOR);
		Background bg = new Background(c);
		s.setBackground(bg);
		createCommonElements(s);
		return s;
	}

	private void createCommonElements(Scene s) {
		CreateUtils.trace(this, "createCommonElements() "
				+ this.getResManager().getTextureRegion("cg-bg"));
		// background
		Size r = getBounds();
		// The background fills the bounds and is centred on them with normal alpha blending;
		// z-index 1 keeps it under the spinner.
		_bgSprite = new UniformColorSprite(r.getCenterX(), r.getCenterY(),
				r.getWidth(), r.getHeight(),
				this.getResManager().getTextureRegion("cg-bg"),
				getVertexBufferObjectManager());
		_bgSprite.setBlendFunction(GLES20.GL_SRC_ALPHA,
				GLES20.GL_ONE_MINUS_SRC_ALPHA);
		_bgSprite.setZIndexWithoutSort(1);
		s.attachChild(_bgSprite);

		// The spinner is a square one tenth of the width, 108 pixels on a 1080-wide screen, drawn
		// with additive blending at z-index 2.
		float l = r.getWidth() * 0.1f;
		this._spinnerSprite = new UniformColorSprite(r.getCenterX(),
				r.getCenterY(), l, l, this.getResManager()
						.getTextureRegion("icon-mystic"), this
						.getVertexBufferObjectManager());
		this._spinnerSprite.setBlendFunction(GLES20.GL_SRC_ALPHA,
				GLES20.GL_ONE);
		this._spinnerSprite.setZIndexWithoutSort(2);
		s.attachChild(this._spinnerSprite);
	}

	// others
	// override this function to do stuff after layout created.
	@Override
	protected void onSetContentView() {
		super.onSetContentView();
		initView();
	}

	private void initView() {
		// The container comes from the layout set up in onSetContentView, so it exists only after
		// super.onCreate.
		_frameContainer = (FrameLayout) findViewById(R.id.alottery_flz_container);
		CreateUtils.trace(this, "initView() layout ");
	}

	public float getTopPixelHeights() {
		Context ctx = getWindow().getContext();
		Resources res = ctx.getResources();
		// The top offset is just the status bar height that CreateUtils reports.
		float h = CreateUtils.getStatusHeight(this);
		CreateUtils.trace(this, "getTopPixelHeights() status bar " + h);
		return h;
	}
}
