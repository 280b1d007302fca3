/*
 * Runs a screen offering two choices, horoscope and card game, on an AndEngine scene. It loads the
 * two option images, plays looping background music from the first update after initialize, and
 * handles button clicks and touches on the quit text. Picking an option dims the quit controls,
 * records the choice, and asks the view to shine and transit out with this controller as listener;
 * when that modifier finishes, the recorded choice picks which activity method to start. The back
 * key, quit button and quit text all finish the activity on the UI thread. setScene must run
 * before setupEvents, which registers listeners on the stored scene.
 */
package com.evneren.gugu.lottery.controller;

import android.app.Activity;
import android.view.KeyEvent;

import com.evneren.gugu.analytics.UMActionId;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.create.Size;
import com.evneren.gugu.create.controllers.BaseController;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.create.game.ResPathType;
import com.evneren.gugu.create.game.SizedButton;
import com.evneren.gugu.create.manager.ResManager;
import com.evneren.gugu.lottery.LotteryActivity;
import com.evneren.gugu.lottery.model.ChooseModel;
import com.evneren.gugu.lottery.view.ChooseView;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.TPUtil;

import org.andengine.audio.music.Music;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.IEntity;
import org.andengine.entity.scene.IOnAreaTouchListener;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.entity.scene.Scene;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.modifier.IModifier;

/**
 * One instance acts as the scene's touch listener, the engine's update handler, the button click
 * listener and the listener for the view's exit modifier.
 */
public class ChooseController extends BaseController implements IUpdateHandler,
		IOnSceneTouchListener, IOnAreaTouchListener, SizedButton.OnClickListener,
		IModifier.IModifierListener<IEntity> {

	@Override
	public LotteryActivity getActivity() {
		return (LotteryActivity) _activity;
	}

	@Override
	public ChooseModel getModel() {
		return (ChooseModel) _model;
	}

	@Override
	public ChooseView getView() {
		return (ChooseView) _view;
	}

	/**
	 * _state starts stopped and only initialize sets it to showing; onGameManagedUpdate does
	 * nothing until then.
	 */
	public static final int STATE_STOPPED = 0;
	public static final int STATE_SHOWING = 1;
	/**
	 * Values stored in _selected; its start value of -1 matches neither, so transitionComplete
	 * starts nothing before a choice is made.
	 */
	public static final int SELECTED_HOROSCOPE = 1;
	public static final int SELECTED_CARDGAME = 2;

	// is used to hold a reference to the main scene that we are attached to.
	private Scene _mainScene;
	// placeholder for background music
	private Music _bgMusic = null;

	/**
	 * Set when the update loop first starts the music so it is played only once; pause, resume and
	 * destroy act on the music only while it is true.
	 */
	private Boolean _bgPlaying = false;

	// Vertex-buffer object manager of the activity
	private VertexBufferObjectManager _vbom;
	// Is the Game Controller stopped or showing?
	private int _state = STATE_STOPPED;

	private int _selected = -1;

	public Scene getScene() {
		return _mainScene;
	}

	public void setScene(Scene pScene) {
		_mainScene = pScene;
	}

	public VertexBufferObjectManager getVBOM() {
		return _vbom;
	}

	/**
	 * _counter wraps to zero once it passes 1024; _delayCounter drops by one per showing update
	 * and is only decremented while positive.
	 */
	private int _counter = 0;
	private int _delayCounter = 0;

	public ChooseController(Activity activity) {
		super(activity);
	}

	@Override
	public void initialize() {
		// set-up a reference to our main activity vbom.
		_vbom = getActivity().getVertexBufferObjectManager();
		// Let our super class perform it's initialization.
		super.initialize();

		// Intiailize the background music.
		if (_bgMusic == null && LotteryActivity.getSndManager() != null) {
			// If the sound manager is absent, _bgMusic stays null and the update loop never starts
			// music.
			_bgMusic = LotteryActivity.getSndManager().getMusic("bg");
		}

		// we are now up and running, lets let our update method begin
		// processing.

		_state = STATE_SHOWING;
	}

	@Override
	public void destroy() {
		super.destroy();
		_mainScene = null;
		// Stops only music this controller started and that is not yet released; clearing the
		// fields afterwards keeps later updates from playing it again.
		if (_bgPlaying && _bgMusic != null && !_bgMusic.isReleased()) {
			_bgMusic.stop();
		}
		_vbom = null;
		_bgMusic = null;
		_bgPlaying = false;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);

	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {

		// Only the first key-up of the back key closes the screen, so auto-repeat events are
		// ignored; other keys go to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			onBack();
			return (true);
		} else
			return (super.onKeyUp(keyCode, event));
	}

	public void setupEvents() {
		super.setupEvents();
		// _mainScene must already be set through setScene, or this call throws a
		// NullPointerException.
		_mainScene.setOnSceneTouchListener(this);
		_mainScene.setOnAreaTouchListener(this);
		getActivity().getEngine().registerUpdateHandler(this);
	}

	public void removeEvents() {
		super.removeEvents();
		// The null checks let removeEvents run after destroy has cleared the scene or when the
		// engine is gone.
		if (_mainScene != null) {
			_mainScene.setOnSceneTouchListener(null);
			_mainScene.setOnAreaTouchListener(null);
		}
		if (getActivity().getEngine() != null) {
			getActivity().getEngine().unregisterUpdateHandler(this);
		}
	}

	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {

		return false;
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
			ITouchArea pTouchArea, float pTouchAreaLocalX,

			float pTouchAreaLocalY) {

		// Acts only on the release of a touch on the quit text, so down and move events on it
		// return false.
		if (pSceneTouchEvent.isActionUp()
				&& pTouchArea.equals(getView().getQuitText())) {
			trace("onAreaTouched() quit text detected " + pTouchArea);
			onQuit();
			return true;
		}

		return false;
	}

	@Override
	public void onUpdate(float pSecondsElapsed) {

		onGameManagedUpdate(pSecondsElapsed);

	}

	@Override
	public void reset() {
		// After reset the controller no longer receives updates or touches until setupEvents is
		// called again.
		getView().reset();
		removeEvents();

	}

	@Override
	public void onClick(SizedButton pButtonSprite, float pTouchAreaLocalX,
			float pTouchAreaLocalY) {
		// Buttons are matched by identity with the view's instances; a click from any other button
		// is ignored.
		if (pButtonSprite == getView().getQuitButton()) {
			trace("onClick() quit button clicked");
			onQuit();
		} else if (pButtonSprite == getView().getHoroscopeButton()) {
			trace("onClick() horroscope button clicked");
			onHoroscope();
		} else if (pButtonSprite == getView().getCardButton()) {
			trace("onClick() cardgame button clicked");
			onCard();
		}
	}

	@Override
	public void onModifierStarted(IModifier<IEntity> pModifier,
			IEntity pItem) {

	}

	@Override
	public void onModifierFinished(IModifier<IEntity> pModifier,
			IEntity pItem) {
		// Any modifier that finishes while reporting to this listener triggers transitionComplete,
		// which is how transitOut hands control back.
		transitionComplete();
	}

	public void createResources() {
		ResManager _resManager = LotteryActivity.getResManager();
		LotteryActivity.getSndManager();

		try {

			_resManager.loadRes("button-horoscope",
					"Images/Lottery/hs_choose.png", ResPathType.TYPE_ASSET, 256,
					225);

			_resManager.loadRes("button-cardgame",
					"Images/Lottery/cg_choose.png", ResPathType.TYPE_ASSET,256,225);

		} catch (Exception e) {
			// Load failures are printed and not rethrown.
			e.printStackTrace();
		}

	}

	private void onCard() {
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A257);
		// The quit button is dimmed to medium alpha and disabled while the exit transition plays.
		getView().getQuitButton().setAlpha(Constants.TP_DRAW_MEDIUM_ALPHA);
		getView().getQuitButton().setEnabled(false);
		getView().getQuitText().setAlpha(Constants.TP_DRAW_MEDIUM_ALPHA);
		_selected = SELECTED_CARDGAME;
		getView().shine(_selected);
		getView().transitOut(this);
	}

	/**
	 * Same steps as onCard, but records the horoscope choice, which transitionComplete maps to
	 * startHoroscope.
	 */
	private void onHoroscope() {
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A256);
		getView().getQuitButton().setAlpha(Constants.TP_DRAW_MEDIUM_ALPHA);
		getView().getQuitButton().setEnabled(false);
		getView().getQuitText().setAlpha(Constants.TP_DRAW_MEDIUM_ALPHA);
		_selected = SELECTED_HOROSCOPE;
		getView().shine(_selected);
		getView().transitOut(this);

	}

	public void transitionComplete() {
		trace("transitionComplete()");
		// Example: after onCard, _selected is 2, so startLottery runs; with no choice made it is
		// -1 and neither branch runs.
		if (_selected == SELECTED_HOROSCOPE) {
			// horoscope
			getActivity().startHoroscope();
		} else if (_selected == SELECTED_CARDGAME) {
			// Card game
			getActivity().startLottery();
		}
	}

	private void onQuit() {
		this.onBack();
	}

	public void onGameManagedUpdate(final float pElapsedSeconds) {
		if (_state == STATE_SHOWING) {

			// Each showing frame clears the resource manager's queue and forwards the elapsed time
			// to the view.
			if (LotteryActivity.getResManager() != null)
				LotteryActivity.getResManager().clearQueue();
			if (_view != null)
				getView().onGameManagedUpdate(pElapsedSeconds);

			// The music starts here, on the first showing frame after initialize, rather than in
			// initialize itself.
			if (_bgPlaying == false && _bgMusic != null) {
				_bgPlaying = true;
				_bgMusic.setLooping(true);
				_bgMusic.play();
			}

			_counter++;
			// Lets keep our counter for animations small by resetting it
			// every so often.
			if (_counter > 1024)
				_counter = 0;

			if (_delayCounter > 0)
				_delayCounter--;
		}
	}

	public Size getBounds() {
		return getActivity().getBounds();
	}

	// pause the background music
	@Override
	public void pause() {
		if (_bgPlaying == true && _bgMusic != null)
			_bgMusic.pause();
	}

	// resume the background music
	@Override
	public void resume(Activity pActivity) {
		// refresh our activity reference.
		_activity = pActivity;
		// Resumes only music this controller had started; the new activity reference is stored
		// first so later getActivity calls use it.
		if (_bgPlaying == true && _bgMusic != null)
			_bgMusic.resume();

	}

	public void onBack() {
		closeActivity();
	}

	public void failed(String message) {
		// Logs the message, then closes the screen the same way as the back key.
		CreateUtils.trace(this, "failed()", message);
		closeActivity();
	}

	public void closeActivity() {
		// The progress dialog is stopped and the activity finished on the UI thread, whichever
		// thread calls closeActivity.
		runOnUIThread(new Runnable() {
			@Override
			public void run() {
				TPUtil.stopProgressDialog(getActivity());
				getActivity().finish();
			}
		});
	}

}
