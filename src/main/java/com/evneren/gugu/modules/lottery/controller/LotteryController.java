/*
 * Runs a card-draw lottery screen on an AndEngine scene. It loads card and coin textures, routes
 * touches and button clicks, and drives a small state machine. Pressing play while stopped asks
 * LotteryApi for a draw and starts a countdown of engine updates. The result is applied only after
 * both the server reply has arrived and the countdown has reached zero, and whichever comes last
 * calls checkDestiny. The player then picks one card, which ends the round. A network error just
 * resets the round, while a service error or bad data also marks the model game over and shows a
 * message.
 */
package com.evneren.gugu.modules.lottery.controller;

import android.app.Activity;
import android.view.KeyEvent;

import com.google.gson.JsonElement;
import com.lidroid.xutils.exception.HttpException;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.game.LotteryApi;
import com.evneren.gugu.common.json2model.JMErrorData;
import com.evneren.gugu.common.model.user;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.data.component.secure.SecureUtil;
import com.evneren.gugu.modules.create.Size;
import com.evneren.gugu.modules.create.controllers.BaseController;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.game.ResPathType;
import com.evneren.gugu.modules.create.game.SizedButton;
import com.evneren.gugu.modules.create.manager.ResManager;
import com.evneren.gugu.modules.lottery.LotteryActivity;
import com.evneren.gugu.modules.lottery.data.LotteryData;
import com.evneren.gugu.modules.lottery.game.CardSprite;
import com.evneren.gugu.modules.lottery.model.LotteryModel;
import com.evneren.gugu.modules.lottery.view.LotteryView;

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
 * Registers itself as the scene's touch listeners and as an engine update handler in setupEvents.
 * It receives draw results as the LotteryApi callback created in the constructor.
 */
public class LotteryController extends BaseController implements 
	IUpdateHandler,
	IOnSceneTouchListener,
	IOnAreaTouchListener,
	SizedButton.OnClickListener,
	LotteryApi.ILotteryApiCallback {
	
	
	public final static int GAME_WIDTH = 640;
	/**
	 * Counted in calls to onGameManagedUpdate, not in seconds; for example, at 60 updates per
	 * second the wait is about one second.
	 */
	public final static int WAITING_DELAY = 60;
	
	/**
	 * States move from STOPPED to MAGIC in onPlay, then to CHOOSE in checkDestiny, then to END in
	 * choseCard; resetGame returns the state to STOPPED.
	 */
	public final static int STATE_STOPPED = 0;
	public final static int STATE_MAGIC = 1;
	public final static int STATE_CHOOSE = 2;
	public final static int STATE_END = 3;
	
	private LotteryApi _api;
	
	// game related
	private Music _bgMusic = null;
	
	private Scene _mainScene;
	
	private LotteryData _lotteryData;
	
	/**
	 * Set to true by onPlay and back to false only by resetGame; while it is true, onBack does
	 * nothing.
	 */
	private Boolean _gameStarted = false;
	
	/**
	 * Counts releases on the NPC; onNPCTouched resets it after it reaches 77.
	 */
	private int _secret = 0;
	
	private int _counter = 0;
	/**
	 * Number of updates left before the result may be shown; 0 means no wait is pending.
	 */
	private int _delayCounter = 0;
	
	private VertexBufferObjectManager _vbom;
	
	private int _state = STATE_STOPPED;
	
	private String _randomSeed;
	
	
	public LotteryController(Activity activity){
		super(activity);
		CreateUtils.trace(this, "LotteryController()");
		_api = new LotteryApi(activity, this);
	}

	@Override
	public LotteryActivity getActivity(){
		
		return (LotteryActivity)_activity;
	}
	
	@Override
	public LotteryModel getModel(){
		return (LotteryModel)_model;
	}
	
	@Override
	public LotteryView getView(){
		return (LotteryView)_view;
	}
	
	public Scene getScene(){
		return this._mainScene;
	}
	
	public void setScene(Scene scene){
		_mainScene = scene;
	}
	
	public VertexBufferObjectManager getVBOM(){
		return _vbom;
	}
	
	public int getState(){
		return _state;
	}
	
	public void setState(int state){
		_state = state;
	}
	
	/**
	 * _vbom is fetched before super.initialize, so getVBOM already returns it during base
	 * initialization.
	 */
	public void initialize(){
		_randomSeed = SecureUtil.getRandomInt();
			
		_vbom = getActivity().getVertexBufferObjectManager();
		
		super.initialize();
		
		if(LotteryActivity.getSndManager() != null)
			_bgMusic = LotteryActivity.getSndManager().getMusic("bg");

		resetGame();
	}
	
	
	
	@Override
	public void destroy(){
		super.destroy();
		
		if(_api != null)
			_api.destroy();
		_api = null;
		
		_vbom = null;
		_lotteryData = null;
		_mainScene = null;
		_bgMusic = null;
	}
	
	public boolean onKeyDown(final int pKeyCode, final KeyEvent pEvent) {
		return super.onKeyDown(pKeyCode, pEvent);
	}
	
	/**
	 * Back is handled only on its first event (repeat count 0), and it is consumed even when
	 * onBack ignores it because a round is running. Key repeats and all other keys fall through to
	 * the base class.
	 */
	public boolean onKeyUp(final int pKeyCode, final KeyEvent pEvent) {
		
		boolean result = false;
		
		switch(pKeyCode) {
			case KeyEvent.KEYCODE_BACK:
				if(pEvent.getRepeatCount() == 0){
					this.onBack();
					result = true;
				}
				break;
		}
		
		if(!result){
			result = super.onKeyUp(pKeyCode, pEvent);
		}
	
		return result;
	}
	
	public void setupEvents(){
		super.setupEvents();
		
		_mainScene.setOnSceneTouchListener(this);
		_mainScene.setOnAreaTouchListener(this);
		
		// Makes onUpdate run on every engine tick until removeEvents unregisters it.
		getActivity().getEngine().registerUpdateHandler(this);
	}
	
	public void removeEvents(){
		super.removeEvents();
		
		
		// destroy clears _mainScene, so removeEvents may run without a scene.
		if (_mainScene != null) {
			_mainScene.setOnSceneTouchListener(null);
			_mainScene.setOnAreaTouchListener(null);
		}
		
		if (getActivity().getEngine() != null){
			(getActivity().getEngine()).unregisterUpdateHandler(this);
		}
	}
	
	public boolean onSceneTouchEvent(final Scene pScene, final TouchEvent touchEvent) {
		return false;
	}
	
	/**
	 * The NPC is checked first, then cards, then the quit text. Cards react to any touch action,
	 * but only fully opaque ones count, and choseCard ignores every event after the first pick.
	 * Unmatched areas return false so the scene keeps looking for a handler.
	 */
	public boolean onAreaTouched(final TouchEvent pTouchEvent, final ITouchArea pTouchArea,
			final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
		        
		        boolean result = true;
				
				if(pTouchArea.equals(getView().getNPC())){
    				onNPCTouched(pTouchEvent);
    			}else if (CardSprite.class.isInstance(pTouchArea)){
    				final CardSprite card = (CardSprite)pTouchArea;
    				if(card.getAlpha() == 1){
    					choseCard(card.getCardIndex());
    				}
    			}else if (pTouchEvent.isActionUp() && pTouchArea.equals(getView().getQuitText())){
    				onBack();
    			}else{
    				result = false;
    			}
		        
		        return result;
	}
	
	@Override
	public void onUpdate(float pElapsedSeconds) {
		onGameManagedUpdate(pElapsedSeconds);
	}

	public void reset(){
		trace("reset()");
		getView().reset();
		removeEvents();
	}
	
	public void onClick(SizedButton buttonSprite, float pX, float pY) {
		if(buttonSprite == getView().getQuitButton()){
			trace("onClickNext() quit button clicked");
			onQuit();
		}else if(buttonSprite == getView().getPlayButton()){
			trace("onClickNext() play button clicked");
			onPlay();
		}
	}
	
	/**
	 * Failed parsing or a false success flag ends the game with a message. On success, coins and
	 * gems are parsed from the asset strings into the stored profile before checkDestiny runs. If
	 * the reply arrives while _delayCounter is still positive, checkDestiny does nothing here and
	 * runs again when the countdown hits zero.
	 */
	public void onLotterySuccess(JsonElement dataElement){
		trace("onLotterySuccess() " + dataElement);
		_lotteryData = null;
		try{
			_lotteryData = JSONHelper.fromJson(dataElement, LotteryData.class);
		}catch(Exception e){
			gameOver(getActivity().getString(R.string.lottery_failed));
			return;
		}
		
		//valid data
		if(_lotteryData != null && _lotteryData.getSuccess()){
			user profile = Settings.getUserProfile();
			if(profile != null){
				try{
					// If either number fails to parse, the exception is swallowed and
					// Settings.setUserProfile is skipped, but the round still continues to
					// checkDestiny.
					profile.setCoins(Integer.parseInt(_lotteryData.getAsset().getCoins()));
					profile.setGems(Integer.parseInt(_lotteryData.getAsset().getGems()));
					Settings.setUserProfile(profile);
				}catch(Exception e){}
			}
			
			checkDestiny();
		}else{
			gameOver(getActivity().getString(R.string.lottery_expired));
			CreateUtils.trace(this, "onLotterySuccess() data not successful.", getActivity(), getActivity().getString(R.string.lottery_expired));
		}

	}
	
	/**
	 * Returns to STOPPED without calling model.gameOver, so play can be pressed again.
	 */
	public void onLotteryNetworkError(HttpException e, String msg){
		trace("onLotteryNetworkError() failed " + msg);
		resetGame();
	}
	
	public void onLotteryServiceError(JMErrorData jmError){
		trace("onLotteryServiceError() failed.");
		if(jmError != null)
			gameOver(jmError.getMessage().getMessage());
		else
			gameOver(getActivity().getString(R.string.lottery_failed));
	}
	
	/**
	 * Only the first pick made in CHOOSE has an effect, because it moves the state to END at once.
	 */
	private void choseCard(int index){
		trace("choseCard() " + index);
		if(_state == STATE_CHOOSE){
			_state = STATE_END;
			getView().choseCard(index);
		}
	}
	
	// runs once the draw result has arrived and the waiting delay has elapsed
	private void checkDestiny(){
		// Example: if the reply lands on update 20 of 60, _delayCounter is 40 and nothing happens;
		// on update 60 it reaches 0 and onGameManagedUpdate calls this again with the data
		// present. If the reply lands after the countdown, the call from onLotterySuccess passes.
		if(_state == STATE_MAGIC && _lotteryData != null && _delayCounter == 0){
			getModel().updateByData(_lotteryData);
			
			_state = STATE_CHOOSE;
			getView().updateCoins();
			
			getView().prepareResult(_lotteryData);
		}
	}
	
	//private function
	private void onNPCTouched(TouchEvent event){
		// Only releases are counted. The 77th release resets the count to 0 and shows the
		// easteregg string.
		if(event.isActionUp()){
			_secret ++;
			if(_secret == 77){
				_secret = 0;
				CreateUtils.trace(this, "onNPCTouched() secret triggered.", getActivity(), getActivity().getString(R.string.easteregg));
			}else{
				CreateUtils.trace(this, "onNPCTouched() secret is closing in " + _secret);
			}
		}
	}
	
	private void onPlay(){
		trace("onPlay() " + _state);
		// Presses in any state other than STOPPED are ignored, so a second tap cannot start
		// another draw.
		if(_state == STATE_STOPPED){
			_gameStarted = true;
			_state = STATE_MAGIC;
			getView().startGame();
			_api.drawCard();
			_delayCounter = WAITING_DELAY;
		}
	}
	
	private void onQuit(){
		onBack();
	}
	
	/**
	 * 状态更新
	 */
	public void onGameManagedUpdate(final float pElapsedSeconds) {
		// Runs every engine tick. It flushes the resource manager's queue and updates the view
		// before advancing the counters.
		if(LotteryActivity.getResManager() != null)
			LotteryActivity.getResManager().clearQueue();
		
		if(_view != null)
			getView().onGameManagedUpdate(pElapsedSeconds);
		
		// Wraps to 0 once it passes 1024, so it stays within 0..1024.
		_counter ++;
        if (_counter > 1024) {
            _counter = 0;
        }
        
        // Decrements only while the value is positive, so an idle value of 0 stays put, and
        // checkDestiny fires only on the tick that reaches zero.
        if(_delayCounter > 0){
        	_delayCounter --;
        	if(_delayCounter == 0){
        		checkDestiny();
        	}
        }
	}
	
	public void createResources(){
		
		// Each loadRes call passes a key, an asset path and a width and height.
		ResManager _resManager = LotteryActivity.getResManager();
		LotteryActivity.getSndManager();

		// Any exception stops the remaining loads and is printed rather than rethrown.
		try {
			//load resources
			_resManager.loadRes("cg-card-front", "Images/Lottery/cg_card_front.png", ResPathType.TYPE_ASSET, 443, 829);
			_resManager.loadRes("cg-card-back", "Images/Lottery/cg_card_back.png", ResPathType.TYPE_ASSET, 443, 829);
			
			_resManager.loadRes("cg-card-front-sml", "Images/Lottery/cg_card_front_sml.png", ResPathType.TYPE_ASSET, 121, 225);
			_resManager.loadRes("cg-card-back-sml", "Images/Lottery/cg_card_back_sml.png", ResPathType.TYPE_ASSET, 121, 225);
			
			_resManager.loadRes("cg-card-1", "Images/Lottery/cg_card_1.png", ResPathType.TYPE_ASSET, 160, 118);
			_resManager.loadRes("cg-card-2", "Images/Lottery/cg_card_2.png", ResPathType.TYPE_ASSET, 118, 118);

			//effects
			_resManager.loadRes("effect_cg-coin-1", "Images/Coins/jinbi001@2x.png", ResPathType.TYPE_ASSET, 64, 64);
			_resManager.loadRes("effect_cg-coin-2", "Images/Coins/jinbi002@2x.png", ResPathType.TYPE_ASSET, 64, 64);
			_resManager.loadRes("effect_cg-coin-3", "Images/Coins/jinbi003@2x.png", ResPathType.TYPE_ASSET, 64, 64);
			_resManager.loadRes("effect_cg-coin-4", "Images/Coins/jinbi004@2x.png", ResPathType.TYPE_ASSET, 64, 64);
			_resManager.loadRes("effect_cg-coin-5", "Images/Coins/jinbi005@2x.png", ResPathType.TYPE_ASSET, 64, 64);
			_resManager.loadRes("effect_cg-coin-6", "Images/Coins/jinbi006@2x.png", ResPathType.TYPE_ASSET, 64, 64);
			_resManager.loadRes("effect_cg-coin-7", "Images/Coins/jinbi007@2x.png", ResPathType.TYPE_ASSET, 64, 64);
			_resManager.loadRes("effect_cg-coin-8", "Images/Coins/jinbi008@2x.png", ResPathType.TYPE_ASSET, 64, 64);
		} catch(Exception e) {
			e.printStackTrace();
		}
	
	}
	
	public void reloadResources(){
		createResources();
	}
	
	public Scene createScene(){
		
		_mainScene = new Scene();

		// Front-to-back traversal gives the topmost touch area the event first. Binding on action
		// down sends later move and up events to the area that was pressed.
		_mainScene.setOnAreaTouchTraversalFrontToBack();
        
        _mainScene.setTouchAreaBindingOnActionDownEnabled(true);

		final Color bgColor = fromHexString("#000000");
        final Background bgBackground = new Background(bgColor);
        _mainScene.setBackground(bgBackground);

        return _mainScene;
	}
	
	public Size getBounds(){
		return getActivity().getBounds();
	}
	
	
	/**
	 * Shows the lottery_over message whenever the model reports that no play is left.
	 */
	public void resetGame(){
		getView().resetView();
		_gameStarted = false;
		_state = STATE_STOPPED;
		
		if(!getModel().canPlay()){
			getView().gameOver(getActivity().getString(R.string.lottery_over));
		}
	}
	
	
	/**
	 * The model is marked first so that the canPlay check inside resetGame sees it. The given
	 * message reaches the view last, after any lottery_over message that resetGame showed.
	 */
	private void gameOver(String message){
		getModel().gameOver();
		resetGame();
		getView().gameOver(message);
	}

	@Override
	public void pause() {
		if(_bgMusic != null)
			_bgMusic.pause();
	}

	@Override
	public void resume(Activity activity) {
		// Stores the new activity so that getActivity and its cast refer to the resumed one.
		_activity = activity;
		if(_bgMusic != null)
			_bgMusic.resume();
	}
	
	/**
	 * Leaves for the choose screen only when no round has been started.
	 */
	public void onBack(){
		if(!_gameStarted)
			getActivity().startChoose();
	}

	/**
	 * Goes to the choose screen whatever the current state.
	 */
	public void failed(String msg) {
		CreateUtils.trace(this, "failed()", msg);
		getActivity().startChoose();
	}

}
