/*
 * Runs a horoscope lottery screen on an AndEngine scene as a small state machine in `_state`: an
 * optional birthday step, a waiting step while the luck result is fetched, then the luck result
 * and an optional destiny result. Taps and button clicks go through `onPlay`, which acts according
 * to the current state. Network callbacks from the three API objects feed results into the model,
 * the view and `Settings`. `Settings` persists them, so `initialize` can restore a finished round
 * instead of starting a new one. The engine update handler counts down a delay, so the luck result
 * appears only after the waiting step has run for a set number of updates.
 */
package com.evneren.gugu.lottery.controller;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.lidroid.xutils.exception.HttpException;
import com.evneren.gugu.R;
import com.evneren.gugu.activity.AnotherActivity;
import com.evneren.gugu.analytics.UMActionId;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.api.game.LotteryDestinyApi;
import com.evneren.gugu.api.game.LotteryLuckApi;
import com.evneren.gugu.api.users.UpdateUserApi;
import com.evneren.gugu.create.Size;
import com.evneren.gugu.create.controllers.BaseController;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.create.game.ResPathType;
import com.evneren.gugu.create.game.SizedButton;
import com.evneren.gugu.create.manager.GraphicLinePoolManager;
import com.evneren.gugu.create.manager.ResManager;
import com.evneren.gugu.json2model.JMErrorData;
import com.evneren.gugu.lottery.LotteryActivity;
import com.evneren.gugu.lottery.data.BirthdayData;
import com.evneren.gugu.lottery.data.DestinyData;
import com.evneren.gugu.lottery.data.LuckData;
import com.evneren.gugu.lottery.model.HoroModel;
import com.evneren.gugu.lottery.view.HoroView;
import com.evneren.gugu.model.user;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.SecureUtil;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.utils.TPUtil;

import org.andengine.audio.music.Music;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.scene.IOnAreaTouchListener;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.Background;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.adt.color.Color;

/**
 * The controller itself is the callback for each API object it creates, and the listener for scene
 * touches, area touches, engine updates and button clicks.
 */
public class HoroController extends BaseController implements IUpdateHandler, IOnSceneTouchListener, IOnAreaTouchListener, SizedButton.OnClickListener, LotteryLuckApi.ILotteryLuckApiCallback, LotteryDestinyApi.ILotteryDestinyApiCallback, UpdateUserApi.IUpdateUserCallback {

	public static final int GAME_WIDTH = 640;
	/**
	 * Number of `onGameManagedUpdate` calls that `_delayCounter` counts down from before
	 * `checkLuck` may show the luck result.
	 */
	public static final int WAITING_DELAY = 60;

	/**
	 * Exactly one of these values is held in `_state`; `onPlay` dispatches on it, and `onBack`
	 * refuses to leave while it is `STATE_MAGIC`.
	 */
	public static final int STATE_STOPPED = 0;
	public static final int STATE_BOD = 1;
	public static final int STATE_TITLE = 2;
	public static final int STATE_MAGIC = 3;
	public static final int STATE_END = 4;
	public static final int STATE_DESTINY = 5;
	
	/**
	 * Static, so it is shared across controller instances; `createResources` creates it only when
	 * null, and `destroy` destroys it and sets it back to null.
	 */
	private static GraphicLinePoolManager _lineManager;
	
	private Music _bgMusic = null;

	/**
	 * Set true whenever a round starts and false by `resetGame`.
	 */
	private Boolean _gameStarted = false;

	private Scene _mainScene;
	private VertexBufferObjectManager _vbom;

	/**
	 * Counts NPC tap releases; it wraps to 0 when it reaches 77.
	 */
	private int _secret = 0;
	
	private int _counter = 0;
	/**
	 * Non-zero while the waiting step is still running; `checkLuck` shows the result only when it
	 * is 0.
	 */
	private int _delayCounter = 0;
	private int _state = 0;
	private LotteryLuckApi _api;
	private LotteryDestinyApi _apiD;
	private UpdateUserApi _updateApi;
	private DestinyData _destinyData;
	private Gson _gson = new Gson();
	private String _randomSeed;

	public static GraphicLinePoolManager getLineManager() {

		return _lineManager;
	}

	/**
	 * All three APIs report back to this object, so their callbacks run against this controller's
	 * state until `destroy` releases them.
	 */
	public HoroController(Activity activity) {
		
		super(activity);
		
		_api = new LotteryLuckApi(activity, this);
		_apiD = new LotteryDestinyApi(activity, this);
		_updateApi = new UpdateUserApi(activity, this);
	}

	public LotteryActivity getActivity() {

		return (LotteryActivity)_activity;
	}

	public HoroModel getModel() {

		return (HoroModel)_model;
	}

	public HoroView getView() {

		return (HoroView)_view;
	}

	public Scene getScene() {

		return _mainScene;
	}

	public void setScene(Scene s) {

		_mainScene = s;
	}

	public VertexBufferObjectManager getVBOM() {

		return _vbom;
	}

	public int getState() {

		return _state;
	}

	public void setState(int state) {

		_state = state;
	}

	@Override
	public void initialize() {
		// Sets a default birthday on the model before the base initialization runs.
		_randomSeed = SecureUtil.getRandomInt();
		
		_vbom = getActivity().getVertexBufferObjectManager();
		
		getModel().initBODData("1990", "1", "1");
		
		super.initialize();
		
		if (LotteryActivity.getSndManager() != null) {
			
			_bgMusic = LotteryActivity.getSndManager().getMusic("bg");
		}
		
		// Puts the state back to `STATE_STOPPED` and resets the view before one of the branches
		// below picks the starting step.
		resetGame();
		
		trace("initialize() can play " + getModel().canPlay() + ", lottery data " + Settings.getLotteryData());
		
		// A new round begins when the model allows play or nothing is stored yet; otherwise the
		// stored luck result, and any stored destiny, are shown again.
		if (getModel().canPlay() || Settings.getLotteryData() == null) {
			
			// Clears the previous round's stored results, so an old result is never restored once
			// a new round has begun.
			Settings.setDestinyData(null);
			Settings.setLotteryData(null);

			BirthdayData bod = Settings.getUserBOD();

			// With a stored valid birthday, the luck request starts at once; without one, the user
			// must enter a birthday first.
			if (bod != null && bod.isValid()) {
				
				getModel().setBOD(bod);
				
				showTitleStep();
				
				this.startLuck();
			}
			else {
				
				getModel().initBODData("1990", "1", "1");
				
				showBODStep();
			}
		}
		else if (Settings.getLotteryData() != null) {
			
			trace("initialize() lottery data already exist");
			
			getModel().setLuckData(Settings.getLotteryData());
			
			_delayCounter = 0;
			
			_state = STATE_END;
			
			getView().showLuckResult();
			
			// A restored destiny moves the state to `STATE_DESTINY`, so Play then opens the
			// destiny profile instead of requesting a new destiny.
			if (Settings.getDestinyData() != null) {
				
				_state = STATE_DESTINY;
				
				getModel().setDestinyData(Settings.getDestinyData());
				
				getView().showDestinyResult(Settings.getDestinyData());
			}
		}
		else {
			
			this.getView().gameOver(getActivity().getString(R.string.lottery_failed));
		}
	}

	@Override
	public void destroy() {
		
		// The line manager is static; clearing it here makes the next `createResources` build a
		// new one.
		super.destroy();
		
		if (_lineManager != null) {
			
			_lineManager.destroy();
			_lineManager = null;
		}
		
		if (_api != null) {
			
			_api.destroy();
		}
		_api = null;
		
		if (_apiD != null) {
			
			_apiD.destroy();
		}
		_apiD = null;
		
		if (_updateApi != null) {
			
			_updateApi.destroy();
		}
		_updateApi = null;
		
		_vbom = null;
		
		_mainScene = null;
		
		_bgMusic = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		
		boolean ret = false;
		
		// Only the first back event of a press is handled, and it is consumed; repeats and other
		// keys go to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

			this.onBack();
			
			ret = true;
		} 
		else {

			ret = super.onKeyUp(keyCode, event);
		}
		
		return ret;
	}

	@Override
	public void setupEvents() {
		
		super.setupEvents();
	
		_mainScene.setOnSceneTouchListener(this);
		_mainScene.setOnAreaTouchListener(this);
	
		// After registration the engine calls `onUpdate` every tick, which drives the delay
		// countdown; `removeEvents` unregisters it.
		this.getActivity().getEngine().registerUpdateHandler(this);
	}

	@Override
	public void removeEvents() {
		
		super.removeEvents();
		
		if (_mainScene != null) {

			_mainScene.setOnSceneTouchListener(null);
			_mainScene.setOnAreaTouchListener(null);
		}

		if (getActivity().getEngine() != null) {

			getActivity().getEngine().unregisterUpdateHandler(this);
		}
	}

	/**
	 * Scene touches are never consumed, so area touches are handled in `onAreaTouched`.
	 */
	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
		
		return false;
	}

	/**
	 * The NPC receives every touch event and filters for releases itself; the quit text and avatar
	 * react only on release. Returns true only when one of these three areas handled the event.
	 */
	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, ITouchArea pTouchArea, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		
		boolean flag = true;
		
		if (pTouchArea.equals(getView().getNPC())) {
			
			this.onNPCTouched(pSceneTouchEvent);
		}
		else if (pSceneTouchEvent.isActionUp() && pTouchArea.equals(getView().getQuitText())) {
			
			this.onBack();
		}
		else if (pSceneTouchEvent.isActionUp() && pTouchArea.equals(getView().getAvatarSprite())) {

			this.onPlay();
		}
		else {
			
			flag = false;
		}
		
		return flag;
	}

	@Override
	public void onUpdate(float pSecondsElapsed) {

		this.onGameManagedUpdate(pSecondsElapsed);
	}

	@Override
	public void reset() {
		
		trace("reset()");
		
		this.getView().reset();
		
		this.removeEvents();
	}

	@Override
	public void onClick(SizedButton button, float pX, float pY) {
		
		if (button == getView().getQuitButton()) {

			trace("onClick() quit button clicked");
			
			onQuit();
		}
		else if (button == getView().getPlayButton()) {

			trace("onClick() play button clicked");
			
			onPlay();
		}
	}

	/**
	 * Stores the result on the model even when it is null. A non-null result is persisted, but
	 * `checkLuck` shows it only if the waiting delay has already run out. Example: a reply after
	 * 20 updates leaves `_delayCounter` at 40, so nothing is shown yet; 40 updates later
	 * `onGameManagedUpdate` calls `checkLuck` again and the result appears.
	 */
	@Override
	public void onLotteryLuckSuccess(LuckData data) {
		
		trace("onLotteryLuckSuccess() " + data);

		getModel().setLuckData(data);
		
		if (data != null) {

			Settings.setLotteryData(data);
			
			this.checkLuck();
		}
		else {
			
			this.gameOver(this.getActivity().getString(R.string.lottery_failed));
			
			CreateUtils.trace(this, "onLotteryLuckSuccess() data not successful.");
		}
	}

	@Override
	public void onLotteryLuckNetworkError(HttpException error, String msg) {
		
		trace("onLotteryLuckNetworkError() failed " + msg);
		
		gameOver(msg);
	}

	/**
	 * Uses the server's message when error data is present, otherwise the generic failure string;
	 * the destiny and user-update error handlers follow the same pattern.
	 */
	@Override
	public void onLotteryLuckServiceError(JMErrorData errorData) {
		
		trace("onLotteryLuckServiceError() failed.");
		
		if (errorData != null) {
			
			gameOver(errorData.getMessage().getMessage());
		}
		else {
			
			gameOver(this.getActivity().getString(R.string.lottery_failed));
		}
	}

	/**
	 * Persists the destiny first, so a later `initialize` can restore it along with the luck
	 * result.
	 */
	@Override
	public void onLotteryDestinySuccess(DestinyData data) {
		
		trace("onLotteryDestinySuccess() " + data);
		
		Settings.setDestinyData(data);

		getModel().setDestinyData(data);
		
		getView().showDestinyResult(data);
	}

	@Override
	public void onLotteryDestinyNetworkError(HttpException error, String msg) {
		
		trace("onLotteryDestinyNetworkError() failed " + msg);
		
		gameOver(msg);
	}

	@Override
	public void onLotteryDestinyServiceError(JMErrorData errorData) {
		
		trace("onLotteryDestinyServiceError() failed.");
		
		if (errorData != null) {
			
			gameOver(errorData.getMessage().getMessage());
		}
		else {
			
			gameOver(this.getActivity().getString(R.string.lottery_failed));
		}
	}

	/**
	 * Reached only after `saveBOD`: once the server accepts the birthday, it is saved locally and
	 * the luck request is sent.
	 */
	@Override
	public void onUpdateUserSuccess(JsonElement paramJsonElement) {
		
		Settings.setUserBOD(getModel().getBOD());
		
		this.completeLuck();
	}

	@Override
	public void onUpdateUserNetworkError(HttpException error, String msg) {
		
		trace("onUpdateUserNetworkError() failed " + msg);
		
		gameOver(msg);
	}

	@Override
	public void onUpdateUserServiceError(JMErrorData errorData) {
		
		trace("onUpdateUserServiceError() failed.");
		
		if (errorData != null) {
			
			gameOver(errorData.getMessage().getMessage());
		}
		else {
			
			gameOver(this.getActivity().getString(R.string.lottery_failed));
		}
	}

	/**
	 * Both steps set the state first, then show the birthday panel and transition it in; they
	 * differ only in the flag passed to `showBOD`.
	 */
	private void showBODStep() {
		
		_state = STATE_BOD;
		
		this.getView().showBOD(false);
		
		this.getView().transitIn();
	}

	private void showTitleStep() {
		
		_state = STATE_TITLE;
		
		this.getView().showBOD(true);
		
		this.getView().transitIn();
	}

	/**
	 * Called both when the luck reply arrives and when the delay reaches 0; whichever happens last
	 * shows the result, and the `STATE_MAGIC` check keeps it from being shown twice.
	 */
	private void checkLuck() {
		
		if (_state == STATE_MAGIC && getModel().getLuckData() != null && _delayCounter == 0) {
			
			_state = STATE_END;
			
			this.getView().showLuckResult();
		}
	}

	private void onNPCTouched(TouchEvent pSceneTouchEvent) {

		// Only releases count, so a single press adds exactly one to `_secret`.
		if (pSceneTouchEvent.isActionUp()) {
			
			_secret++;
			
			// hidden message after 77 taps on the NPC
			if (_secret == 77) {
				
				_secret = 0;
				CreateUtils.trace(this, "onNPCTouched() secret triggered.", this.getActivity(), this.getActivity().getString(R.string.easteregg));
			}
			else {
				
				CreateUtils.trace(this, "onNPCTouched() secret is closing in " + _secret);
			}
		}
	}

	/**
	 * `STATE_STOPPED` and `STATE_MAGIC` do nothing, and an invalid birthday leaves the birthday
	 * step unchanged. In `STATE_DESTINY` the button does nothing until the destiny reply has been
	 * stored on the model.
	 */
	private void onPlay() {
		
		trace("onPlay() " + _state);
		
		if (_state == STATE_TITLE) {

			this.startLuck();
		}
		else if (_state == STATE_BOD) {
			
			if (getModel().isBODValid()) {
				
				this.saveBOD();
			}
		}
		else if (_state == STATE_END) {
			
			this.startDestiny();
		}
		else if (_state == STATE_DESTINY) {
			
			DestinyData destiny = getModel().getDestinyData();
			
			if (destiny != null) {
				
				String userId = destiny.getDestine_id();
				
				UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A260);
				
				Bundle bundle = new Bundle();
				// The destiny's `destine_id` is passed to the other screen as its user id.
				bundle.putString(Constants.KEY_ANOTHERACTIVITY_USERID, userId);
				TPUtil.startActivity(getActivity(), AnotherActivity.class, bundle);
			}
		}
	}

	/**
	 * Enters `STATE_MAGIC` before the network call, so back navigation is blocked while the update
	 * is in flight. The local profile takes the new birthday before the server confirms it. The
	 * luck request itself waits for `onUpdateUserSuccess`.
	 */
	private void saveBOD() {
		
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A258);

		_gameStarted = true;
		
		_state = STATE_MAGIC;

		this.getView().startGame();
		
		user old = Settings.getUserProfile();

		// copy of the stored profile with the new birthday
		JsonElement json = _gson.toJsonTree(old, user.class);

		user newUser = _gson.fromJson(json, user.class);

		newUser.setYear_id(getModel().getBOD().getYear());
		newUser.setMonth_id(getModel().getBOD().getMonth());
		newUser.setDay_id(getModel().getBOD().getDay());

		Settings.setUserProfile(newUser);

		// only the birthday fields are sent to the server
		user u = new user();
		u.setYear_id(getModel().getBOD().getYear());
		u.setMonth_id(getModel().getBOD().getMonth());
		u.setDay_id(getModel().getBOD().getDay());

		this._updateApi.update(u, null);
	}
	
	/**
	 * Used when a valid birthday is already known, so it skips the profile update and goes
	 * straight to the luck request.
	 */
	private void startLuck() {
		
		_gameStarted = true;
		
		_state = STATE_MAGIC;
		
		this.getView().startGame();
		
		this.completeLuck();
	}

	private void completeLuck() {
		
		// The model's playability is refreshed as soon as a round is requested.
		getModel().updatePlayability();
		
		_api.luck();
		
		// the result is shown only after WAITING_DELAY updates
		_delayCounter = WAITING_DELAY;
	}

	/**
	 * The state changes before the reply arrives, so Play does nothing until
	 * `onLotteryDestinySuccess` stores the destiny on the model.
	 */
	private void startDestiny() {
		
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A259);
		
		_state = STATE_DESTINY;
		
		_apiD.destiny();
		
		getView().showDestiny();
	}

	private void onQuit() {

		this.onBack();
	}

	/**
	 * Runs once per engine update: it flushes the resource manager's queue, advances the view,
	 * then counts down the delay. Example: starting from 60, the 60th call takes the counter to 0
	 * and triggers `checkLuck`; later calls skip the block because the counter is no longer
	 * positive.
	 */
	public void onGameManagedUpdate(final float pElapsedSeconds) {
		
		if (LotteryActivity.getResManager() != null) {
			
			LotteryActivity.getResManager().clearQueue();
		}
	
		if (_view != null) {
	
			getView().onGameManagedUpdate(pElapsedSeconds);
		}
	
		_counter++;
		
		// Wraps so the counter stays between 0 and 1024 instead of growing without bound.
		if (_counter > 1024) {
			
			_counter = 0;
		}
	
		if (_delayCounter > 0) {
			
			_delayCounter--;
			
			if (_delayCounter == 0) {
			
				this.checkLuck();
			}
		}
	}

	/**
	 * Every image is loaded inside a single try block, so an exception skips all remaining loads
	 * and only prints a stack trace. The line manager is still created afterwards.
	 */
	public void createResources() {
		
		ResManager _resManager = LotteryActivity.getResManager();
		LotteryActivity.getSndManager();
	
		try {

			_resManager.loadRes("hs-panel-big", "Images/Lottery/hs_panel_big.png", ResPathType.TYPE_ASSET, 380, 482);
			
			_resManager.loadRes("hs-panel-short", "Images/Lottery/hs_panel_short.png", ResPathType.TYPE_ASSET, 380, 260);

			_resManager.loadRes("hs-scope-base", "Images/Lottery/hs_scope_base.png", ResPathType.TYPE_ASSET, 147, 146);
			
			_resManager.loadRes("hs-star-on", "Images/Lottery/hs_star_on.png", ResPathType.TYPE_ASSET, 52, 52);
			
			_resManager.loadRes("hs-star-off", "Images/Lottery/hs_star_off.png", ResPathType.TYPE_ASSET, 52, 52);
			
			_resManager.loadRes("hs-gemini", "Images/Lottery/hs_gemini.png", ResPathType.TYPE_ASSET, 112, 112);
			_resManager.loadRes("hs-pisces", "Images/Lottery/hs_pisces.png", ResPathType.TYPE_ASSET, 112, 112);
			_resManager.loadRes("hs-virgo", "Images/Lottery/hs_virgo.png", ResPathType.TYPE_ASSET, 112, 112);
			_resManager.loadRes("hs-libra", "Images/Lottery/hs_libra.png", ResPathType.TYPE_ASSET, 112, 112);
			_resManager.loadRes("hs-scorpio", "Images/Lottery/hs_scorpio.png", ResPathType.TYPE_ASSET, 112, 112);
			_resManager.loadRes("hs-sagittarius", "Images/Lottery/hs_sagittarius.png", ResPathType.TYPE_ASSET, 112, 112);
			_resManager.loadRes("hs-leo", "Images/Lottery/hs_leo.png", ResPathType.TYPE_ASSET, 112, 112);
			_resManager.loadRes("hs-aries", "Images/Lottery/hs_aries.png", ResPathType.TYPE_ASSET, 112, 112);
			_resManager.loadRes("hs-taurus", "Images/Lottery/hs_taurus.png", ResPathType.TYPE_ASSET, 112, 112);
			_resManager.loadRes("hs-aquarius", "Images/Lottery/hs_aquarius.png", ResPathType.TYPE_ASSET, 112, 112);
			_resManager.loadRes("hs-cancer", "Images/Lottery/hs_cancer.png", ResPathType.TYPE_ASSET, 112, 112);
			_resManager.loadRes("hs-capricorn", "Images/Lottery/hs_capricorn.png", ResPathType.TYPE_ASSET, 112, 112);
		}
		catch (Exception exception) {

			exception.printStackTrace();
		}
		
		if (_lineManager == null) {
				
			_lineManager = GraphicLinePoolManager.initialize(this.getActivity().getVertexBufferObjectManager());
		}
	}

	public void reloadResources() {

		this.createResources();
	}

	public Scene createScene() {

		_mainScene = new Scene();

		// Front-to-back traversal lets the topmost touch area get the event first. Binding on
		// action-down keeps the later move and up events on the area that received the down.
		_mainScene.setOnAreaTouchTraversalFrontToBack();
		
		_mainScene.setTouchAreaBindingOnActionDownEnabled(true);

		Color bgColor = fromHexString(Constants.TP_BASE_COLOR);
		Background bg = new Background(bgColor);
		
		_mainScene.setBackground(bg);

		return _mainScene;
	}

	public Size getBounds() {

		return getActivity().getBounds();
	}

	/**
	 * Leaves the state at `STATE_STOPPED`, where `onPlay` does nothing, until a step or round is
	 * started again.
	 */
	public void resetGame() {
		
		getView().resetView();

		_gameStarted = false;
		
		_state = STATE_STOPPED;
	}

	/**
	 * After a failure the round stops and `onPlay` is inert; the user can only leave through back
	 * or quit.
	 */
	private void gameOver(String msg) {
		
		getModel().updatePlayability();

		this.resetGame();
		
		getView().gameOver(msg);
	}

	@Override
	public void pause() {
		
		if (_bgMusic != null) {

			_bgMusic.pause();
		}
	}

	@Override
	public void resume(Activity activity) {

		// Replaces the stored activity, so later `getActivity()` calls use the resumed instance.
		_activity = activity;
		
		if (_bgMusic != null) {

			_bgMusic.resume();
		}
	}

	// leaving is blocked while the result is being fetched
	public void onBack() {
		
		// Example: while the luck reply or the user update is pending (`STATE_MAGIC`), back and
		// quit are ignored; in every other state they return to the chooser.
		if (_state != STATE_MAGIC) {
			
			getActivity().startChoose();
		}
	}

	/**
	 * Returns to the chooser whatever the current state is, unlike `onBack`.
	 */
	public void failed(String desc) {
		
		CreateUtils.trace(this, "failed()", desc);
		
		getActivity().startChoose();
	}
}
