/*
 * Runs a single-round lottery card draw on an AndEngine scene. The play button calls onPlay, which
 * starts the view animation, asks LotteryApi to draw a card and starts a countdown of update
 * frames. The round moves to card choosing only when both the server data has arrived through
 * onLotterySuccess and the countdown has reached zero, so whichever happens last triggers
 * checkDestiny. Touching a fully opaque card ends the round, and any parse, expiry or service
 * error ends the game through gameOver. The back key and quit controls leave the screen only while
 * no round has been started.
 */
package com.evneren.gugu.lottery.controller;

import android.app.Activity;
import android.view.KeyEvent;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.lidroid.xutils.exception.HttpException;
import com.evneren.gugu.R;
import com.evneren.gugu.api.game.LotteryApi;
import com.evneren.gugu.create.Size;
import com.evneren.gugu.create.controllers.BaseController;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.create.game.ResPathType;
import com.evneren.gugu.create.game.SizedButton;
import com.evneren.gugu.create.manager.ResManager;
import com.evneren.gugu.json2model.JMErrorData;
import com.evneren.gugu.lottery.LotteryActivity;
import com.evneren.gugu.lottery.data.LotteryData;
import com.evneren.gugu.lottery.game.CardSprite;
import com.evneren.gugu.lottery.model.LotteryModel;
import com.evneren.gugu.lottery.view.LotteryView;
import com.evneren.gugu.model.user;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.SecureUtil;
import com.evneren.gugu.utils.Settings;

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

public class LotteryController extends BaseController 
	implements IUpdateHandler, IOnSceneTouchListener, IOnAreaTouchListener, SizedButton.OnClickListener, LotteryApi.ILotteryApiCallback {
	// ================================
	// final
	// ================================	
	public static final int GAME_WIDTH = 640;
	/**
	 * Counted in calls to onGameManagedUpdate, not in seconds; onPlay loads it into _delayCounter.
	 */
	public static final int WAITING_DELAY = 60;
	
	/**
	 * States advance in order: STOPPED to MAGIC in onPlay, MAGIC to CHOOSE in checkDestiny, CHOOSE
	 * to END in choseCard; only resetGame returns to STOPPED.
	 */
	public static final int STATE_STOPPED = 0;
	public static final int STATE_MAGIC = 1;
	public static final int STATE_CHOOSE = 2;
	public static final int STATE_END = 3;
	
	// ================================
	// Variables for Resource Management
	// ================================	
	private LotteryApi _api;
	
	// ================================
	// Variables for View
	// ================================	
	private VertexBufferObjectManager _vbom;
	
	// ================================
	// Variables
	// ================================	
	private LotteryData _lotteryData;
	
	private Scene _mainScene;
    private Music _bgMusic = null;
    
    /**
     * Set by onPlay and cleared only by resetGame; while true, onBack does nothing.
     */
    private Boolean _gameStarted = false;
    /**
     * Counts NPC touch releases and goes back to 0 on the 77th.
     */
    private int _secret = 0;
    /**
     * Stays in the range 0..1024 because onGameManagedUpdate wraps it to 0 once it passes 1024.
     */
    private int _counter = 0;
    /**
     * Frames left before checkDestiny may act; 0 means no wait is pending.
     */
    private int _delayCounter = 0;
    
    private int _state = STATE_STOPPED;
    private String _randomSeed;
	
	private Gson _gson = new Gson();
	
	// ================================
	// Constructor Methods
	// ================================
	public LotteryController( Activity activity ) {
		super(activity);
		// The controller passes itself as the callback, so the draw result arrives in
		// onLotterySuccess or one of the two error handlers.
		_api = new LotteryApi(activity, this);
	}
	
	// ================================
	// Getters
	// ================================
	@Override
	public LotteryActivity getActivity() {
		return (LotteryActivity)_activity;
	}

	@Override
	public LotteryModel getModel() {
		return (LotteryModel)_model;
	}
	
	@Override
	public LotteryView getView() {
		return (LotteryView)_view;
	}
	
	public Scene getScene() {
		return _mainScene;
	}
	
	public VertexBufferObjectManager getVBOM() {
		return _vbom;
	}
	
	public int getState() {
		return _state;
	}
	
	// ================================
	// Setters
	// ================================
	public void setScene( Scene scene ) {
		_mainScene = scene;
	}
	
	public void setState( int state ) {
		_state = state;
	}
	
	// ================================
	// Initializators
	// ================================
	@Override
	public void initialize() {	
		_randomSeed = SecureUtil.getRandomInt();
		// _vbom is filled before super.initialize(), so getVBOM() already returns it during the
		// base setup.
		_vbom = getActivity().getVertexBufferObjectManager();
		super.initialize();

		if ( LotteryActivity.getSndManager() != null ) {
			_bgMusic = LotteryActivity.getSndManager().getMusic("bg");
		}
		// resetGame uses getView() and getModel(), so it runs after the base initialization and
		// leaves the state at STOPPED.
		resetGame();
	}
	
	@Override
	public void destroy() {
		super.destroy();
		
		// The API gets its own destroy call before the reference is dropped.
		if ( _api != null )
			_api.destroy();
		
		_api = null;
		_vbom = null;
		_lotteryData = null;
		_mainScene = null;
		_bgMusic = null;
	}
	
	@Override
	public boolean onKeyDown( final int keyCode, final KeyEvent event ) {
		return super.onKeyDown( keyCode, event );
	}
	
	@Override
	public boolean onKeyUp( final int keyCode, final KeyEvent event ) {
		boolean handled = false;		
		// Checking for a repeat count of zero makes a held back key call onBack only once.
		if ( keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 ) {
			onBack();
			handled = true;
		} else {
			handled = super.onKeyUp( keyCode, event );
		}
		return handled;
	}
	
	// ================================
	// Events binding
	// ================================
	@Override
	public void setupEvents() {
		super.setupEvents();
		this._mainScene.setOnSceneTouchListener(this);
		this._mainScene.setOnAreaTouchListener(this);
		this.getActivity().getEngine().registerUpdateHandler(this);
	}
	
	@Override
	public void removeEvents() {
		super.removeEvents();
		if ( this._mainScene != null ) {
			this._mainScene.setOnSceneTouchListener(null);
			this._mainScene.setOnAreaTouchListener(null);
		}
		if ( this.getActivity().getEngine() != null ) {
			this.getActivity().getEngine().unregisterUpdateHandler(this);
		}
	}

	// ================================
	// Event handlers
	// ================================
	@Override
	public boolean onSceneTouchEvent(final Scene pScene, final TouchEvent pSceneTouchEvent) {
		boolean handled = false;
		return handled;
	}
	
	@Override
	public boolean onAreaTouched( final TouchEvent pSceneTouchEvent, ITouchArea pTouchArea, float pTouchX, float pTouchY) {
		boolean handled = false;
		
		// Checks run in order: NPC, then cards, then the quit text. A card touch is always
		// consumed, but a card is chosen only when its alpha is exactly 1, meaning fully visible.
		if ( pTouchArea.equals( getView().getNPC() ) ) {
			onNPCTouched(pSceneTouchEvent);
			handled = true;
		} else if ( CardSprite.class.isInstance( pTouchArea ) ) {
			CardSprite card = (CardSprite)pTouchArea;
			if ( card.getAlpha() == 1f ) {
				choseCard( card.getCardIndex() );
			}
			handled = true;
		} else if ( pSceneTouchEvent.isActionUp() && pTouchArea.equals( getView().getQuitText() ) ) {
			onBack();
			handled = true;
		}
		
		return handled;
	}
	
	@Override
	public void onUpdate( float pSecondsElapsed ) {
		onGameManagedUpdate( pSecondsElapsed );
	}
	
	@Override
	public void reset() {
		trace("reset()");		
		getView().reset();
		removeEvents();
	}

	@Override
	public void onClick( SizedButton buttonSprite, float pTouchX, float pTouchY ) {
		if ( buttonSprite == getView().getQuitButton() ) {
			trace("onClick() quit button clicked");
			onQuit();
		} else if ( buttonSprite == getView().getPlayButton()  ) {
			trace("onClick() play button clicked");
			onPlay();
		}
	}

	@Override
	public void onLotterySuccess(JsonElement dataElement) {
		trace("onLotterySuccess() " + dataElement);
		
		// Cleared first, so a parse failure never leaves the previous round's data for
		// checkDestiny.
		_lotteryData = null;

		try 
		{
			_lotteryData = _gson.fromJson(dataElement, LotteryData.class);
		}
		catch ( Exception e )
		{
		    gameOver( getActivity().getString(R.string.lottery_failed) );
		    
			return;
		}
		
		if ( _lotteryData != null && _lotteryData.getSuccess() ) {
			user u = Settings.getUserProfile();
			// Coins and gems arrive as strings; if either fails to parse, the profile is not saved
			// and the round still continues to checkDestiny.
			try {
				u.setCoins(Integer.parseInt(_lotteryData.getAsset().getCoins()));
				u.setGems(Integer.parseInt(_lotteryData.getAsset().getGems()));
				Settings.setUserProfile(u);
			} catch ( Exception e ) {}

			// If the countdown is still running, this call does nothing, and the update loop
			// repeats it when _delayCounter reaches 0.
			checkDestiny();
		} else {
			// A null result or success flag false ends the game with the expired message.
			gameOver( getActivity().getString(R.string.lottery_expired) );
			
			CreateUtils.trace( this, "onLotterySuccess() data not successful.", getActivity(), getActivity().getString(R.string.lottery_expired) );
		}
	}

	@Override
	public void onLotteryNetworkError(HttpException exception, String msg) {
		trace("onLotteryNetworkError() failed " + msg);
		// Unlike the other failures, a network error skips model.gameOver and only returns to
		// STOPPED, so play can be pressed again if the model still allows it.
		resetGame();
	}

	@Override
	public void onLotteryServiceError(JMErrorData error) {
		trace("onLotteryServiceError() failed.");		
		if ( error != null ) {
			// The server's own message is shown when an error object is present.
			gameOver( error.getMessage().getMessage() );
		} else {
			gameOver( getActivity().getString(R.string.lottery_failed) );
		}
        
	}
	
	// ================================
	// Card handlers
	// ================================
	private void choseCard( int index ) {
		trace("choseCard() " + index);
		// Moving straight to END blocks any further card choice, because later touches and move/up
		// events on bound cards find the state no longer CHOOSE.
		if ( _state == STATE_CHOOSE ) {
			_state = STATE_END;
			getView().choseCard( index );
		}
	}

	// ================================
	// Data checking
	// ================================
	private void checkDestiny() {
		// Example: the response arrives while _delayCounter is 20, so this call skips; 20 updates
		// later the loop reaches 0 and calls it again, and it passes. If the response arrives
		// after the countdown has ended, the call from onLotterySuccess passes at once.
		if ( _state == STATE_MAGIC
				&& _lotteryData != null 
				&& _delayCounter == 0 ) {
			getModel().updateByData( _lotteryData );
			_state = STATE_CHOOSE;
			getView().updateCoins();
			getView().prepareResult(_lotteryData);
		}
	}
	
	// ================================
	// Game logics
	// ================================
	private void onNPCTouched( final TouchEvent touchEvent ) {
		// Only releases are counted, so a single tap adds one and not two.
		if ( touchEvent.isActionUp() ) {
			++_secret;
			if ( _secret == 77 ) {
				_secret = 0;
				CreateUtils.trace( this,  "onNPCTouched() secret triggered.", getActivity(), getActivity().getString( R.string.easteregg ) );
			} else {
				CreateUtils.trace( this,  "onNPCTouched() secret is closing in " + _secret );
			}
		}
	}
	
	private void onPlay() {
		trace("onPlay() " + _state);
		// Presses are ignored unless the state is STOPPED, so a round cannot be started twice.
		if (_state == STATE_STOPPED) {
		    _gameStarted = true;
            _state = STATE_MAGIC;
            getView().startGame();
            
            _api.drawCard();
            _delayCounter = WAITING_DELAY;
		}
	}
	
	private void onQuit() {
		onBack();
	}

	// ================================
	// Game loop
	// ================================
	public void onGameManagedUpdate(final float pSecondsElapsed) {
		// The resource manager's queue is cleared once per engine update, before the view is
		// updated.
		if ( LotteryActivity.getResManager() != null )
			LotteryActivity.getResManager().clearQueue();
		if ( _view != null ) {
			getView().onGameManagedUpdate(pSecondsElapsed);	
		}
		
		_counter++;
		if ( _counter > 1024 ) {
			_counter = 0;
		}
		
		// Counts down only while the value is positive, so checkDestiny runs once, on the update
		// where the value drops from 1 to 0.
		if ( _delayCounter > 0 ) {
			_delayCounter--;
			if ( _delayCounter == 0 ) {
				checkDestiny();
			}
		}
	}
	
	// ================================
	// Create Resources
	// ================================
	public void createResources() {
		ResManager _resManager = LotteryActivity.getResManager();
		LotteryActivity.getSndManager();
		
		// Each image is registered under a key with its pixel width and height. The first
		// exception stops the remaining loads and is only printed.
		try {
			_resManager.loadRes("cg-card-front", "Images/Lottery/cg_card_front.png", ResPathType.TYPE_ASSET, 443, 829);
			_resManager.loadRes("cg-card-back", "Images/Lottery/cg_card_back.png", ResPathType.TYPE_ASSET, 443, 829);
			_resManager.loadRes("cg-card-front-sml", "Images/Lottery/cg_card_front_sml.png", ResPathType.TYPE_ASSET, 121, 225);
			_resManager.loadRes("cg-card-back-sml", "Images/Lottery/cg_card_back_sml.png", ResPathType.TYPE_ASSET, 121, 225);
			
			_resManager.loadRes("cg-card-1", "Images/Lottery/cg_card_1.png", ResPathType.TYPE_ASSET, 194, 114);
			_resManager.loadRes("cg-card-2", "Images/Lottery/cg_card_2.png", ResPathType.TYPE_ASSET, 148, 117);
			
			// coins effect //
			_resManager.loadRes("effect_cg-coin-1", "Images/Coins/jinbi001@2x.png", ResPathType.TYPE_ASSET, 64, 64);
			_resManager.loadRes("effect_cg-coin-2", "Images/Coins/jinbi002@2x.png", ResPathType.TYPE_ASSET, 64, 64);
			_resManager.loadRes("effect_cg-coin-3", "Images/Coins/jinbi003@2x.png", ResPathType.TYPE_ASSET, 64, 64);
			_resManager.loadRes("effect_cg-coin-4", "Images/Coins/jinbi004@2x.png", ResPathType.TYPE_ASSET, 64, 64);
			_resManager.loadRes("effect_cg-coin-5", "Images/Coins/jinbi005@2x.png", ResPathType.TYPE_ASSET, 64, 64);
			_resManager.loadRes("effect_cg-coin-6", "Images/Coins/jinbi006@2x.png", ResPathType.TYPE_ASSET, 64, 64);
			_resManager.loadRes("effect_cg-coin-7", "Images/Coins/jinbi007@2x.png", ResPathType.TYPE_ASSET, 64, 64);
			_resManager.loadRes("effect_cg-coin-8", "Images/Coins/jinbi008@2x.png", ResPathType.TYPE_ASSET, 64, 64);
        } 
		catch (final Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	public void reloadResources() {
		// Runs the same load sequence again, with the same keys and sizes.
		createResources();
	}
	
	// ================================
	// Create Scene
	// ================================
	public Scene createScene() {
		_mainScene = new Scene();

		// Touch areas are tested from front to back. Action-down binding keeps sending move and up
		// events to the area that received the down event.
		_mainScene.setOnAreaTouchTraversalFrontToBack();
		_mainScene.setTouchAreaBindingOnActionDownEnabled(true);
		
		// color scene
		Color color = fromHexString( Constants.TP_BASE_COLOR );
		Background bg = new Background( color );
		
		_mainScene.setBackground( bg );
		
		return _mainScene;
	}
	
	public Size getBounds() {
		return this.getActivity().getBounds();
	}
	
	// ================================
	// Game state
	// ================================
	public void resetGame() {
		getView().resetView();
		_gameStarted = false;
		_state = STATE_STOPPED;
		// If the model no longer allows play, the view shows the lottery-over message right after
		// being reset.
		if ( !getModel().canPlay() ) {
			getView().gameOver( getActivity().getString( R.string.lottery_over ) );
		}
	}
	
	private void gameOver( String message ) {
		// The model is told first, then resetGame applies its canPlay check, and the given message
		// is passed to the view last, after any generic message resetGame showed.
		getModel().gameOver();
		resetGame();
		getView().gameOver( message );
	}
	
	// ================================
	// Lifecycle
	// ================================
	@Override
	public void pause() {
		if (_bgMusic!=null)
			_bgMusic.pause();
	}
	
	@Override
	public void resume( Activity activity ) {
		// Replaces the stored activity, because getActivity() casts whatever this field holds.
		_activity = activity;

		if (_bgMusic!=null)
			_bgMusic.resume();
	}

	// ================================
	// Back
	// ================================
	public void onBack() {
		// Once a round has started, back and quit stay inert until resetGame clears the flag.
		if ( _gameStarted == false ) {
			getActivity().startChoose();
		}
	}
	
	public void failed( String message ) {
        CreateUtils.trace( this, "failed()",  message );
        // Returns to the chooser whatever the state, unlike onBack, and logs the message first.
        getActivity().startChoose();
	}
	
}
