/*
 * Runs an AndEngine render surface inside an ordinary layout: activity_draw, with ad_render_view
 * as the GL view. The engine's camera and fixed resolution both match the display's pixel size,
 * portrait is locked, multitouch is on, and sound and music are requested only when Settings has
 * sound enabled. The scene is just a randomly coloured background. The two layout containers are
 * found in onSetContentView and their sizes logged at several lifecycle points; every other
 * override logs and calls super.
 */
package com.evneren.gugu.activity;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.RelativeLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.utils.Settings;

import java.util.Random;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.FixedResolutionPolicy;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.Background;
import org.andengine.ui.activity.SimpleLayoutGameActivity;

public class DrawActivity extends SimpleLayoutGameActivity {

	private Camera _camera;
	private EngineOptions _engineOptions;

	private RelativeLayout _mainContainer;
	private RelativeLayout _topContainer;
	private DisplayMetrics _dm;

	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		// Reads _mainContainer, so it relies on initView having already run through
		// onSetContentView.
		Log.d("DrawActivity", "onCreate() " + _mainContainer.getMeasuredWidth()
				+ " " + _mainContainer.getMeasuredHeight());
	}

	@Override
	protected void onSetContentView() {
		super.onSetContentView();

		initView();

	}

	private void initView() {
		_topContainer = (RelativeLayout) this
				.findViewById(R.id.ad_rl_main_container);
		_mainContainer = (RelativeLayout) this
				.findViewById(R.id.ct_ll_rlContainer);
		Log.d("DrawActivity", "onCreateEngineOptions() layout "
				+ _mainContainer.getWidth() + " " + _mainContainer.getHeight());
	}

	@Override
	protected void onCreateResources() {
		Log.d("DrawActivity", "onCreateResources()");
	}

	@Override
	protected Scene onCreateScene() {
		Log.d("DrawActivity", "onCreateScene()");
		Scene mainScene = new Scene();
		Random r = new Random();
		// Each channel is nextInt(256) / 255, a value from 0 to 1 in 256 steps, e.g. 128 gives
		// about 0.502. The values are declared r, b, g but passed to Background as r, g, b.
		float _r = r.nextInt(256) / 255.0f, _b = r.nextInt(256) / 255.0f, _g = r
				.nextInt(256) / 255.0f;
		Background bg = new Background(_r, _g, _b);
		mainScene.setBackground(bg);
		return mainScene;
	}

	@Override
	protected int getLayoutID() {

		return R.layout.activity_draw;
	}
	

	@Override
	protected int getRenderSurfaceViewID() {
		return R.id.ad_render_view;
	}

	@Override
	public EngineOptions onCreateEngineOptions() {
		
		Resources r = getWindow().getContext().getResources();

		_dm = r.getDisplayMetrics();


		// The camera spans 0..width and 0..height in pixels, and the policy uses the same size, so
		// one scene unit is one screen pixel.
		_camera = new Camera(0, 0, _dm.widthPixels, _dm.heightPixels);

		FixedResolutionPolicy policy = new FixedResolutionPolicy(
				_dm.widthPixels, _dm.heightPixels);

		Log.d("DrawActivity", "onCreateEngineOptions() dm " + _dm.widthPixels
				+ " " + _dm.heightPixels);

		_engineOptions = new EngineOptions(false,
				ScreenOrientation.PORTRAIT_FIXED,

				policy, _camera);
		_engineOptions.getTouchOptions().setNeedsMultiTouch(true);
		// Audio needs are set in the options before the engine exists, so changing the sound
		// setting takes effect only the next time the engine is created.
		if (Settings.isSoundEnabled()) {
			_engineOptions.getAudioOptions().setNeedsSound(true);
			_engineOptions.getAudioOptions().setNeedsMusic(true);
		}
		return _engineOptions;
	}

	@Override
	public void onConfigurationChanged(Configuration pNewConfig) {
		Log.d("DrawActivity", "onConfigurationChanged() called");
		super.onConfigurationChanged(pNewConfig);

	}

	@Override
	public void onReloadResources() {
		super.onReloadResources();
		Log.d("DrawActivity", "onReloadResources()");
	}



	

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("DrawActivity", "onDestroy()");
	}

	@Override
	protected synchronized void onResume() {
		super.onResume();
		Log.d("DrawActivity", "onResume()");
	}
	
	@Override
	protected synchronized void onPause() {
		
		super.onPause();
		Log.d("DrawActivity", "onPause()");
	}

	@Override
	public void onPauseGame() {
		super.onPauseGame();
		Log.d("DrawActivity", "onPauseGame()");
	}

	@Override
	public void onResumeGame() {
		super.onResumeGame();

		Log.d("DrawActivity", "onResumeGame()");
	}

	@Override
	public void onGameCreated() {
		super.onGameCreated();
		Log.d("DrawActivity", "onGameCreated() " + _mainContainer.getMeasuredWidth()
				+ " " + _mainContainer.getMeasuredHeight());
	}
}
