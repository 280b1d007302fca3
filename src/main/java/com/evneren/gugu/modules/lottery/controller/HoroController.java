/*
 * Runs a horoscope-style lottery mini-game on an AndEngine scene. It builds the scene and loads
 * its textures, then moves through a state machine from birthday entry, through a draw animation,
 * to the luck and destiny results, sending touches and button clicks to the current step. The
 * luck, destiny and user-update requests go through three API objects made in the constructor, and
 * their callbacks either move the state forward or end the game with a message. Finished results
 * are stored in Settings, so initialize() can reopen a completed draw straight at its result. The
 * engine calls onUpdate every frame, which counts down a delay so the luck result appears only
 * once the delay has run out and the data has arrived.
 */
package com.evneren.gugu.modules.lottery.controller;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.google.gson.JsonElement;
import com.lidroid.xutils.exception.HttpException;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.game.LotteryDestinyApi;
import com.evneren.gugu.common.api.game.LotteryLuckApi;
import com.evneren.gugu.common.api.users.UpdateUserApi;
import com.evneren.gugu.common.json2model.JMErrorData;
import com.evneren.gugu.common.model.user;
import com.evneren.gugu.common.utils.Constants;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.data.component.secure.SecureUtil;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.analytics.UMAnalyticsManager;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.create.Size;
import com.evneren.gugu.modules.create.controllers.BaseController;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.game.ResPathType;
import com.evneren.gugu.modules.create.game.SizedButton;
import com.evneren.gugu.modules.create.manager.GraphicLinePoolManager;
import com.evneren.gugu.modules.create.manager.ResManager;
import com.evneren.gugu.modules.lottery.LotteryActivity;
import com.evneren.gugu.module.lottery.data.BirthdayData;
import com.evneren.gugu.module.lottery.data.DestinyData;
import com.evneren.gugu.modules.lottery.data.LuckData;
import com.evneren.gugu.modules.lottery.model.HoroModel;
import com.evneren.gugu.modules.lottery.view.HoroView;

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
 * 占卜小游戏控制类
 */
public class HoroController extends BaseController implements IUpdateHandler, IOnSceneTouchListener, IOnAreaTouchListener,
        SizedButton.OnClickListener,
        LotteryLuckApi.ILotteryLuckApiCallback,
        LotteryDestinyApi.ILotteryDestinyApiCallback,
        UpdateUserApi.IUpdateUserCallback
{
    // ===========================================================
    // Constants
    // ===========================================================
    public static final int GAME_WIDTH = 640;
    /**
     * Values of _state. onPlay picks its action from them, and onBack refuses to leave only while
     * the state is STATE_MAGIC.
     */
    public static final int STATE_STOPPED = 0;
    public static final int STATE_BOD = 1;
    public static final int STATE_TITLE = 2;
    public static final int STATE_MAGIC = 3;
    public static final int STATE_END = 4;
    public static final int STATE_DESTINY = 5;
    /**
     * Counted in engine update calls, not in seconds: onGameManagedUpdate decrements _delayCounter
     * once per call from this value down to zero.
     */
    public static final int WAITING_DELAY = 60;

    // ===========================================================
    // Fields
    // ===========================================================

    private Scene _mainScene;
    private Music _bgMusic = null;

    /**
     * Set true when a draw starts, and false again in resetGame.
     */
    private Boolean _gameStarted = false;
    /**
     * Counts finger-up taps on the NPC; the 77th tap shows the easter-egg text and starts the
     * count over at zero.
     */
    private int _secret = 0;
    /**
     * Counts update calls and wraps back to 0 after passing 1024.
     */
    private int _counter = 0;
    /**
     * Frames left before checkLuck may show the luck result; zero means no wait is pending.
     */
    private int _delayCounter = 0;
    private int _state = 0;

    /**
     * Filled from SecureUtil in initialize().
     */
    private String _randomSeed;

    private VertexBufferObjectManager _vbom;
    /**
     * Static, so one pool is shared by every instance; createResources builds it only when it is
     * null, and destroy releases it and clears it.
     */
    private static GraphicLinePoolManager _lineManager;

    private LotteryLuckApi _api;
    private LotteryDestinyApi _apiD;
    private UpdateUserApi _updateApi;
    private DestinyData _destinyData;

    // ===========================================================
    // Constructors
    // ===========================================================

    public HoroController(Activity activity) {
        super(activity);
        // Each API reports back through the callback interface this class implements; destroy()
        // releases _api and _apiD.
        _api = new LotteryLuckApi(activity, this);
        _apiD = new LotteryDestinyApi(activity, this);
        _updateApi = new UpdateUserApi(activity, this);
    }

    public static GraphicLinePoolManager getLineManager() {
        return _lineManager;
    }

    // ===========================================================
    // Getter & Setter
    // ===========================================================

    @Override
    public LotteryActivity getActivity() {
        // The cast throws ClassCastException if the base class holds any other activity type; the
        // same holds for the model and view getters below.
        return (LotteryActivity)_activity;
    }

    @Override
    public HoroModel getModel() {
        return (HoroModel)_model;
    }

    @Override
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

    public void setState(int val) {
        _state = val;
    }

    // ===========================================================
    // Methods for/from Superclass/Interfaces
    // ===========================================================

    @Override
    public void initialize() {
        _randomSeed = SecureUtil.getRandomInt();
        _vbom = getActivity().getVertexBufferObjectManager();

        // Gives the model a birthday before super.initialize() runs; the same default is set again
        // when no valid stored birthday exists.
        getModel().initBODData("1990", "1", "1");

        super.initialize();

        if (LotteryActivity.getSndManager() != null) {
            _bgMusic = LotteryActivity.getSndManager().getMusic("bg");
        }

        // Puts the state back to STATE_STOPPED before one of the branches below picks the starting
        // step.
        resetGame();
        trace("initialize() can play " + getModel().canPlay() + ", lottery data " + Settings.getLotteryData());
        // When the model says no further play is allowed and a saved luck result exists, the game
        // reopens on that result instead of starting a new draw.
        if (!getModel().canPlay() && Settings.getLotteryData() != null) {
            if (Settings.getLotteryData() != null) {
                trace("initialize() lottery data already exist");

                getModel().setLuckData(Settings.getLotteryData());
                // The delay is cleared so the frame countdown cannot call checkLuck again for this
                // restored result.
                _delayCounter = 0;
                _state = STATE_END;
                getView().showLuckResult();

                // A saved destiny moves the game one step further, so the next play tap opens the
                // matched profile.
                if (Settings.getDestinyData() != null) {
                    _state = STATE_DESTINY;
                    getModel().setDestinyData(Settings.getDestinyData());
                    getView().showDestinyResult(Settings.getDestinyData());
                }
            } else {
                getView().gameOver(getActivity().getString(R.string.lottery_failed));
            }
        } else {
            // A new draw starts, so earlier saved results are cleared first and cannot be restored
            // by a later initialize().
            Settings.setDestinyData(null);
            Settings.setLotteryData(null);

            BirthdayData bod = Settings.getUserBOD();
            // A valid stored birthday skips the entry step and starts the draw at once; otherwise
            // the user must enter one, starting from 1990-1-1.
            if (bod != null && bod.isValid()) {
                getModel().setBOD(bod);

                showTitleStep();
                startLuck();
            } else {
                getModel().initBODData("1990", "1", "1");
                showBODStep();
            }
        }
    }

    /* Implements BaseController */
    @Override
    public void destroy() {
        super.destroy();

        // Destroy objects/resource under the exact reverse order of its creation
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
        boolean handled = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Only the first back press is handled here; auto-repeated presses fall through to
                // the superclass.
                if (event.getRepeatCount() == 0) {
                    onBack();

                    handled = true;
                }
                break;
        }

        if (!handled) {
            handled = super.onKeyUp(keyCode, event);
        }

        return handled;
    }

    @Override
    public void setupEvents() {
        super.setupEvents();

        // Setup event handlers

        _mainScene.setOnSceneTouchListener(this);
        _mainScene.setOnAreaTouchListener(this);
        // Once registered, the engine calls onUpdate every frame, which drives the delay
        // countdown; removeEvents unregisters it.
        getActivity().getEngine().registerUpdateHandler(this);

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

    @Override
    public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
        // Returns false so scene touches are not consumed; taps on individual areas are handled in
        // onAreaTouched.
        return false;
    }

    @Override
    public boolean onAreaTouched(TouchEvent pSceneTouchEvent, ITouchArea pTouchArea, float pTouchAreaLocalX, float pTouchAreaLocalY) {
        boolean handled = true;

        // The NPC gets every action and onNPCTouched filters for finger-up, while quit and avatar
        // react only on finger-up. Returning false for other areas leaves them unhandled.
        if( pTouchArea.equals(getView().getNPC()) ) {
            onNPCTouched(pSceneTouchEvent);
        } else if (pSceneTouchEvent.isActionUp() && pTouchArea.equals(getView().getQuitText())) {
            onBack();
        } else if (pSceneTouchEvent.isActionUp() && pTouchArea.equals(getView().getAvatarSprite())) {
            onPlay();
        } else {
            handled = false;
        }

        return handled;
    }

    @Override
    public void onUpdate(float pSecondsElapsed) {
        onGameManagedUpdate(pSecondsElapsed);
    }

    @Override
    public void reset() {
        trace("reset()");

        getView().reset();

        // Remove all event handlers from views and models before deleting them
        removeEvents();
    }

    /* Implements SizedButton.OnClickListener */
    @Override
    public void onClick(SizedButton source, float pTouchAreaLocalX, float pTouchAreaLocalY) {
        // The quit button goes through onBack, so it is also blocked while the draw runs.
        if (source == getView().getQuitButton()) {
            trace("onClickNext() quit button clicked");

            onQuit();
        } else if (source == getView().getPlayButton()) {
            trace("onClickNext() play button clicked");

            onPlay();
        }
    }

    /* LuckApi callbacks */
    @Override
    public void onLotteryLuckSuccess(LuckData data) {
        trace("onLotteryLuckSuccess() " + data);

        // The model takes the data even when it is null; only non-null data is saved, and it is
        // then offered to checkLuck.
        getModel().setLuckData(data);

        if (data != null) {
            Settings.setLotteryData(data);
            checkLuck();
        } else {
            gameOver(getActivity().getString(R.string.lottery_failed));
            CreateUtils.trace(this, "onLotteryLuckSuccess() data not successful.");

        }
    }

    @Override
    public void onLotteryLuckNetworkError(HttpException error, String msg) {
        trace("onLotteryLuckNetworkError() failed " + msg);
        gameOver(msg);
    }

    @Override
    public void onLotteryLuckServiceError(JMErrorData errorData) {
        trace("onLotteryLuckServiceError() failed.");

        if( errorData != null ) {
            // The service error wraps its message object, hence the two getMessage calls.
            gameOver(errorData.getMessage().getMessage());
        } else {
            gameOver(getActivity().getString(R.string.lottery_failed));
        }
    }

    /* DestinyApi callbacks */
    @Override
    public void onLotteryDestinySuccess(DestinyData data) {
        trace("onLotteryDestinySuccess() " + data);

        // Saved first so that a later initialize() can reopen directly at the destiny result.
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

        if( errorData != null ) {
            gameOver(errorData.getMessage().getMessage());
        } else {
            gameOver(getActivity().getString(R.string.lottery_failed));
        }
    }

    /* UpdateUserCallback */
    @Override
    public void onUpdateUserSuccess(JsonElement result) {
        //update request accepted
        Settings.setUserBOD(getModel().getBOD());
        // The luck request is started only after the server has accepted the new birthday, and
        // saveBOD has already put the game into STATE_MAGIC.
        completeLuck();
    }

    @Override
    public void onUpdateUserError(Exception e, String msg) {
        trace("onUpdateUserNetworkError() failed " + msg);
        gameOver(msg);
    }

    // ===========================================================
    // Methods
    // ===========================================================
    private void showBODStep() {
        // Birthday step: transitIn runs before showBOD(false). The title step below calls them in
        // the opposite order, with true.
        _state = STATE_BOD;
        getView().transitIn();
        getView().showBOD(false);
    }

    private void showTitleStep() {
        _state = STATE_TITLE;
        getView().showBOD(true);
        getView().transitIn();
    }

    /**
     * The luck result needs both the server data and an expired delay, and they can arrive in
     * either order; see the countdown in onGameManagedUpdate.
     */
    private void checkLuck() {
        if( _state != STATE_MAGIC ) return; // not at game state

        // Example: if the response comes after 20 updates, _delayCounter is still 40 and nothing
        // happens until it reaches 0. If it comes after 80 updates, the countdown's call at 60
        // found no data, and this call from onLotteryLuckSuccess shows the result at once.
        if( getModel().getLuckData() != null && _delayCounter == 0 ) {
            _state = STATE_END;
            getView().showLuckResult();
        }
    }

    private void onNPCTouched(TouchEvent event) {
        if( event.isActionUp() ) {
            _secret++;
            if( _secret == 77 ) {
                _secret = 0;
                CreateUtils.trace(this, "onNPCTouched() secret triggered.", getActivity(), getActivity().getString(R.string.easteregg));
            } else {
                CreateUtils.trace(this, "onNPCTouched() secret is closing in " + _secret);
            }
        }
    }

    private void onPlay() {
        trace("onPlay() " + _state);

        if( _state == STATE_TITLE ) {
            startLuck();
        } else if( _state == STATE_BOD ) {
            // An invalid birthday is ignored and the game stays at the entry step.
            if( getModel().isBODValid() ) {
                saveBOD();
            }
        } else if( _state == STATE_END ) {
            startDestiny();
        } else if( _state == STATE_DESTINY ) {
            // Opens the matched user's page and passes the flag KEY_AUTO_FOLLOW as true. Nothing
            // happens while the destiny data is still null.
            DestinyData data = getModel().getDestinyData();
            if( data != null ) {
                String id = data.getDestine_id();
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A260);
                Bundle data2 = new Bundle();
                data2.putString(Constants.KEY_ANOTHERACTIVITY_USERID, id);
                data2.putBoolean("KEY_AUTO_FOLLOW", true );
                IntentUtil.startActivity(this.getActivity(), AnotherNewActivity.class, data2);
            }
        }
    }

    private void saveBOD() {
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A258);

        // The state becomes STATE_MAGIC before the request, so back is blocked while the birthday
        // is being sent.
        _gameStarted = true;
        _state = STATE_MAGIC;
        getView().startGame();

        // With no stored profile, no request is sent, so completeLuck is not reached from here and
        // the state stays STATE_MAGIC.
        user user = Settings.getUserProfile();
        if( user != null ) {
            // Converts the stored profile to a JSON tree and back, sets the birthday fields on the
            // result, and stores it with setUserProfile.
            JsonElement root = JSONHelper.toJsonTree(user, user.class);
            user = JSONHelper.fromJson(root, user.class);

            user.setYear_id(getModel().getBOD().getYear());
            user.setMonth_id(getModel().getBOD().getMonth());
            user.setDay_id(getModel().getBOD().getDay());
            Settings.setUserProfile(user);

            // A fresh user object with only the birthday fields set is what gets sent to the
            // update API.
            user = new user();
            user.setYear_id(getModel().getBOD().getYear());
            user.setMonth_id(getModel().getBOD().getMonth());
            user.setDay_id(getModel().getBOD().getDay());
            _updateApi.update(user);
        }
    }

    private void startLuck() { // start step 2
        _gameStarted = true;
        _state = STATE_MAGIC;

        getView().startGame();

        completeLuck();
    }

    private void completeLuck() {
        // Playability is refreshed before the request. Each call restarts the full WAITING_DELAY
        // wait, even if an earlier wait was running.
        getModel().updatePlayability();
        _api.luck();
        _delayCounter = WAITING_DELAY;
    }

    private void startDestiny() {
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A259);

	// The state moves to STATE_DESTINY before the request returns, so a play tap before the data
	// arrives finds null destiny data and does nothing.
	_state = STATE_DESTINY;
        _apiD.destiny();
        getView().showDestiny();
    }

    private void onQuit() {
        onBack();
    }

    public void onGameManagedUpdate(float pSecondsElapsed) {
        if (LotteryActivity.getResManager() != null) {
            // The resource manager's queue is cleared on every frame, before the view update.
            LotteryActivity.getResManager().clearQueue();
        }

        if( _view != null ) {
            getView().onGameManagedUpdate(pSecondsElapsed);
        }

        _counter++;
        // Keeps the frame counter between 0 and 1024.
        if (_counter > 1024) {
            _counter = 0;
        }
        // Counts down only while a wait is pending. Starting from 60, the 60th call brings it to 0
        // and calls checkLuck exactly once.
        if( _delayCounter > 0 ) {
            _delayCounter--;
            if( _delayCounter == 0 ) {
                checkLuck();
            }
        }
    }

    public void createResources() {
        ResManager _resManager = LotteryActivity.getResManager();
        LotteryActivity.getSndManager();

        try {

            // Each entry gives a key, an asset path, and the width and height to load it with.
            _resManager.loadRes("hs-panel-big", "Images/Lottery/hs_panel.png",
                    ResPathType.TYPE_ASSET, 680, 1077);
            _resManager.loadRes("hs-panel-short", "Images/Lottery/hs_panel_short.png",
                    ResPathType.TYPE_ASSET, 680, 762);
            _resManager.loadRes("hs-scope-base", "Images/Lottery/hs_scope_base.png",
                    ResPathType.TYPE_ASSET, 185, 185);
            _resManager.loadRes("hs-scope-base_bg", "Images/Lottery/hs_scope_base_2.png",
                    ResPathType.TYPE_ASSET, 185, 185);
            _resManager.loadRes("hs-star-on", "Images/Lottery/hs_star_on.png",
                    ResPathType.TYPE_ASSET, 50, 50);
            _resManager.loadRes("hs-star-off", "Images/Lottery/hs_star_off.png",
                    ResPathType.TYPE_ASSET, 50, 50);

            // Twelve sign images, all loaded at 422 by 288.
            _resManager.loadRes("hs-gemini", "Images/Lottery/hs_gemini.png",
                    ResPathType.TYPE_ASSET, 422, 288);
            _resManager.loadRes("hs-pisces", "Images/Lottery/hs_pisces.png",
                    ResPathType.TYPE_ASSET, 422, 288);
            _resManager.loadRes("hs-virgo", "Images/Lottery/hs_virgo.png",
                    ResPathType.TYPE_ASSET, 422, 288);
            _resManager.loadRes("hs-libra", "Images/Lottery/hs_libra.png",
                    ResPathType.TYPE_ASSET, 422, 288);
            _resManager.loadRes("hs-scorpio", "Images/Lottery/hs_scorpio.png",
                    ResPathType.TYPE_ASSET, 422, 288);
            _resManager.loadRes("hs-sagittarius", "Images/Lottery/hs_sagittarius.png",
                    ResPathType.TYPE_ASSET, 422, 288);
            _resManager.loadRes("hs-leo", "Images/Lottery/hs_leo.png",
                    ResPathType.TYPE_ASSET, 422, 288);
            _resManager.loadRes("hs-aries", "Images/Lottery/hs_aries.png",
                    ResPathType.TYPE_ASSET, 422, 288);
            _resManager.loadRes("hs-taurus", "Images/Lottery/hs_taurus.png",
                    ResPathType.TYPE_ASSET, 422, 288);
            _resManager.loadRes("hs-aquarius", "Images/Lottery/hs_aquarius.png",
                    ResPathType.TYPE_ASSET, 422, 288);
            _resManager.loadRes("hs-cancer", "Images/Lottery/hs_cancer.png",
                    ResPathType.TYPE_ASSET, 422, 288);
            _resManager.loadRes("hs-capricorn", "Images/Lottery/hs_capricorn.png",
                    ResPathType.TYPE_ASSET, 422, 288);

        } catch( Exception e ) {
            // A failing load skips the remaining loads, but the line pool below is still created.
            e.printStackTrace();
        }

        // Because the field is static and checked for null, reloadResources keeps the existing
        // pool rather than building a second one.
        if( _lineManager == null ) {
            _lineManager = GraphicLinePoolManager.initialize(getActivity().getVertexBufferObjectManager());
        }
    }

    public void reloadResources() {
        createResources();
    }

    /**
     * @return the {@link Scene} created.
     */
    public Scene createScene() {
        _mainScene = new Scene();
        // Front-to-back traversal gives the topmost touch area the first chance at each touch.
        _mainScene.setOnAreaTouchTraversalFrontToBack();
        // With binding on action down, the area hit on finger-down keeps receiving that touch's
        // later events, such as the finger-up that onAreaTouched waits for.
        _mainScene.setTouchAreaBindingOnActionDownEnabled(true);

        // A plain black background.
        Color c = fromHexString("#000000");
        Background bg = new Background(c);
        _mainScene.setBackground(bg);

        return _mainScene;
    }

    public Size getBounds() {
        return getActivity().getBounds();
    }

    public void resetGame() {
        getView().resetView();

        _gameStarted = false;
        _state = STATE_STOPPED;
    }

    /**
     * Refreshes playability, then returns to STATE_STOPPED, where onPlay does nothing and back is
     * allowed, before the view shows the message.
     */
    private void gameOver(String msg) {
        getModel().updatePlayability();
        resetGame();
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
        // Replaces the stored activity reference, so the getters cast the resumed activity from
        // here on.
        _activity = activity;

        if (_bgMusic != null) {
            _bgMusic.resume();
        }
    }

    public void onBack() {
        // Leaving is blocked while the draw is running
        if( _state != STATE_MAGIC )
        {
            getActivity().startChoose();
        }
    }

    /**
     * Unlike onBack, this leaves for the choose screen in any state, including during the draw.
     */
    public void failed(String msg) {
        CreateUtils.trace(this, "failed()", msg);

        getActivity().startChoose();
    }
}
