/*
 * Hosts an AndEngine game view inside a layout and switches among three controller/view/model
 * groups: choose, lottery and horoscope. onCreate wires all three groups before the engine starts.
 * The engine then calls back for options sized to the screen minus the status bar, for the
 * background and spinner textures, and for one scene that all controllers share. Once the game is
 * created, the activity acts as its own update handler: it spins the loading icon for 30 updates,
 * then loads the shared fonts, images and sounds plus each controller's resources and opens the
 * choose controller. onDestroy tears all of this down, including the static managers.
 */
package com.evneren.gugu.modules.lottery;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.common.model.user;
import com.evneren.gugu.common.utils.Constants;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.UITools;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.analytics.UMAnalyticsManager;
import com.evneren.gugu.modules.analytics.UMLocationKey;
import com.evneren.gugu.modules.create.Enforcer;
import com.evneren.gugu.modules.create.Size;
import com.evneren.gugu.modules.create.controllers.IDrawController;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.game.ResPathType;
import com.evneren.gugu.modules.create.manager.ResManager;
import com.evneren.gugu.modules.create.manager.SndManager;
import com.evneren.gugu.modules.create.manager.TypeManager;
import com.evneren.gugu.modules.lottery.controller.ChooseController;
import com.evneren.gugu.modules.lottery.controller.HoroController;
import com.evneren.gugu.modules.lottery.controller.LotteryController;
import com.evneren.gugu.modules.lottery.model.ChooseModel;
import com.evneren.gugu.modules.lottery.model.HoroModel;
import com.evneren.gugu.modules.lottery.model.LotteryModel;
import com.evneren.gugu.modules.lottery.view.ChooseView;
import com.evneren.gugu.modules.lottery.view.HoroView;
import com.evneren.gugu.modules.lottery.view.LotteryView;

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

public class LotteryActivity extends SimpleLayoutGameActivity
        implements View.OnTouchListener, View.OnClickListener, IUpdateHandler {

    // Sound and resources group manager
    private static ResManager _resManager;
    /**
     * These managers are static and exposed through the static getters below. onDestroy clears
     * them and sets them to null, and createResources builds them again only while they are null.
     */
    private static SndManager _soundManager;
    private static TypeManager _typeManager;

    // Available controllers
    private LotteryController _lotteryController;
    private ChooseController _chooseController;
    private HoroController _horoController;

    // Main group scene
    private Scene _mainScene = null;
    private Boolean _started = Boolean.valueOf(false);

    private Size _bounds;
    /**
     * The controller now on screen. Switching goes through hideCurrent, and game pause, game
     * resume and key events are forwarded only to this controller.
     */
    private IDrawController _currentController;
    /**
     * Display metrics captured in onCreate and read by getBounds and by the font sizes in
     * createCommonResources.
     */
    private DisplayMetrics _dm;
    private FrameLayout _frameContainer;
    private UniformColorSprite _bgSprite;
    /**
     * Set by getEngineOptions and set to null in onDestroy; isEngineReady reports whether it is
     * set.
     */
    private EngineOptions _engineOptions;
    private Camera _camera;


    /**
     * Loading icon that is rotated on every engine update and hidden once loading finishes.
     */
    private UniformColorSprite _spinnerSprite;
    /**
     * Updates left before the deferred load in onUpdate. onGameCreated sets it to 30, and once it
     * reaches 0 nothing more happens.
     */
    private int _counter = 0;

    public static SndManager getSndManager(){
        return _soundManager;
    }
    public static ResManager getResManager(){
        return _resManager;
    }
    public static TypeManager getTypeManager(){
        return _typeManager;
    }
    /**
     * Starts this activity with an empty extras bundle.
     */
    public static void open(Context pCtx){
        IntentUtil.startActivity(pCtx, LotteryActivity.class, new Bundle());
    }
    /**
     * True from the time the engine options are built until onDestroy; guards the game pause and
     * resume callbacks.
     */
    public Boolean isEngineReady(){
        if (this._engineOptions == null) {
            return Boolean.valueOf(false);
        }
        return Boolean.valueOf(true);
    }

    public FrameLayout getFrameContainer(){
        return _frameContainer;
    }

    public void onClick(View pView) {

    }
    @Override
    protected void onCreate(Bundle savedInstanceState){
        CreateUtils.trace(this,"onCreate()");
        // The metrics are read before super.onCreate, because AndEngine builds the engine options
        // there, and that path goes through getBounds, which reads _dm.
        Resources r=this.getWindow().getContext().getResources();
        _dm=r.getDisplayMetrics();
        // Posted to the main looper, so Enforcer.getInstance() runs in a later main-thread message
        // rather than during onCreate.
        Handler h=new Handler(Looper.getMainLooper());
        h.post(new Runnable() {
            @Override
            public void run() {
                Enforcer.getInstance();
            }
        });
        // Each group is wired the same way: the controller comes first, then a view and a model
        // that each take the controller and are set back on it.
        if(_lotteryController==null){
            _lotteryController=new LotteryController(this);
            LotteryView view=new LotteryView(_lotteryController);
            _lotteryController.setView(view);
            LotteryModel model=new LotteryModel(_lotteryController);
            _lotteryController.setModel(model);
            //加载时间
            model.parseTime();
        }
        if(_chooseController==null){
            _chooseController=new ChooseController(this);
            ChooseView view=new ChooseView(_chooseController);
            _chooseController.setView(view);
            ChooseModel model=new ChooseModel(_chooseController);
            _chooseController.setModel(model);
        }
        if(_horoController==null){
            _horoController=new HoroController(this);
            HoroView view=new HoroView(_horoController);
            _horoController.setView(view);
            HoroModel model=new HoroModel(_horoController);
            _horoController.setModel(model);
            //加载时间
            model.parseTime();
        }

        // The three controllers already exist here, because onCreateScene, which the engine calls
        // later, hands the scene to all three.
        super.onCreate(savedInstanceState);
        UITools.setStatusBarColor(this, Color.parseColor("#3B3B71"));
    }


    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    @Override
    protected void onCreateResources(){
        CreateUtils.trace(this,"onCreateResources()");
        this.createResources();
    }

    @Override
    protected Scene onCreateScene(){
        CreateUtils.trace(this,"onCreateScene()");
        // One scene is given to every controller, so all three draw into it, and the start methods
        // switch between them.
        this._mainScene=this.createScene();
        _chooseController.setScene(_mainScene);
        _lotteryController.setScene(_mainScene);
        _horoController.setScene(_mainScene);
        return this._mainScene;
    }

    @Override
    protected int getLayoutID(){
        return R.layout.activity_lottery;
    }

    @Override
    protected int getRenderSurfaceViewID(){
        return R.id.alottery_render_view;
    }

    @Override
    public Engine onCreateEngine(EngineOptions pEngineOptions){
        // A fixed-step engine that advances by the steps per second in Constants.TP_LIMITED_FPS;
        // onUpdate and its 30-update counter run on those steps.
        return new FixedStepEngine(pEngineOptions, Constants.TP_LIMITED_FPS);
    }

    @Override
    public EngineOptions onCreateEngineOptions(){
        // Each call builds a new camera, resolution policy and options object from the screen
        // bounds.
        return this.getEngineOptions();
    }


    @Override
    public void onConfigurationChanged(Configuration pNewConfig){
        CreateUtils.trace(this,"onConfigurationChanged() called");
        super.onConfigurationChanged(pNewConfig);
    }

    @Override
    public void onReloadResources(){
        // Reloading calls createResources again. The managers already exist by then, so only its
        // two loadRes calls run again.
        super.onReloadResources();
        CreateUtils.trace(this,"onReloadResources()");
        this.createResources();
    }

    @Override
    public void onDestroy(){
        // Unregistered first, so onUpdate cannot run the loading step against state that this
        // method is about to tear down.
        this.getEngine().unregisterUpdateHandler(this);

        super.onDestroy();
        // The background sprite is detached, then the scene loses its touch areas and children,
        // and only after that are the controllers destroyed.
        this.removeCommonElements();
        if(this._mainScene!=null){
            this._mainScene.clearTouchAreas();
            this._mainScene.detachChildren();
        }
        CreateUtils.trace(this,"onDestroy()");

        if(_lotteryController!=null){
            _lotteryController.destroy();
            _lotteryController=null;
        }
        if(_chooseController!=null){
            _chooseController.destroy();
            _chooseController=null;
        }
        if(_horoController!=null){
            _horoController.destroy();
            _horoController=null;
        }

        // The static managers are set to null, so the next instance of this activity builds new
        // ones in createResources.
        if(_soundManager!=null){
            _soundManager.clear();
            _soundManager=null;
        }
        if(_resManager!=null){
            _resManager.destroy();
            _resManager=null;
        }
        if(_typeManager!=null){
            _typeManager.clear();
            _typeManager=null;
        }

        _currentController=null;
        _mainScene=null;
        _dm=null;
        _engineOptions=null;
        _camera=null;
    }

    @Override
    synchronized protected void onResume(){
        super.onResume();
        CreateUtils.trace(this,"onResume()");
        // Each resume reports the page and the activity to analytics and records one event, and
        // onPause reports the matching pauses.
        UMAnalyticsManager.getInstance().resumeFragment(UMLocationKey.UM_L27);
        UMAnalyticsManager.getInstance().resumeActivity(this);
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A560);
    }

    @Override
    synchronized protected void onPause(){
        super.onPause();
        CreateUtils.trace(this,"onPause()");
        UMAnalyticsManager.getInstance().pauseFragment(UMLocationKey.UM_L27);
        UMAnalyticsManager.getInstance().pauseActivity(this);
    }

    @Override
    public void onPauseGame(){
        // Does nothing before the engine options exist or after onDestroy, so no controller is
        // paused outside that window.
        if(!this.isEngineReady())return;
        super.onPauseGame();
        CreateUtils.trace(this,"onPauseGame()");
        if(_currentController!=null){
            _currentController.pause();
        }

    }

    @Override
    public void onResumeGame(){
        if(!this.isEngineReady())return;
        super.onResumeGame();
        CreateUtils.trace(this,"onResumeGame()");
        if(_currentController!=null){
            _currentController.resume(this);
        }
    }

    @Override
    public void onGameCreated(){
        super.onGameCreated();
        CreateUtils.trace(this,"onGameCreated() ");

        // The activity becomes an engine update handler. With the counter set to 30, the main
        // loading runs on the 30th update after this, while the spinner turns.
        this.getEngine().registerUpdateHandler(this);
        this._counter=30;
    }

    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event) {
        // The current controller sees the key first; when it returns true the key counts as
        // consumed and the default handling is skipped.
        if(_currentController!=null){
            if(_currentController.onKeyDown(keyCode, event)){
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode,KeyEvent event) {
        if(_currentController!=null){
            if(_currentController.onKeyUp(keyCode, event)){
                return true;
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onTouch(View pView,MotionEvent pMotionEvent){
        // Returns false, so touches on the view are left to other handlers.
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
    }

    @Override
    public void onUpdate(float v) {
        // The spinner turns by TP_LOADING_SPEED degrees on every update, even after it is hidden.
        if(_spinnerSprite!=null)  _spinnerSprite.setRotation(_spinnerSprite.getRotation()+Constants.TP_LOADING_SPEED);
        // Example: the counter goes 30, 29, … 0, and the branch below runs only on the update that
        // reaches 0, since the counter then stays at 0.
        if(_counter>0){
            _counter--;
            if(_counter==0){
                _spinnerSprite.setVisible(false);
                // Shared resources load before each controller's own resources, and after that the
                // choose controller opens.
                this.createCommonResources();//创建常用资源
                // Common resources with all scenes loaded!
                if(_lotteryController!=null) _lotteryController.createResources();
                if(_chooseController!=null) _chooseController.createResources();
                if(_horoController!=null) _horoController.createResources();

                this.startChoose();
            }
        }
    }

    @Override
    public void reset() {

    }

    private void removeCommonElements(){
        if(_bgSprite!=null){
            _bgSprite.detachSelf();
            _bgSprite=null;
        }

    }

    /**
     * Each start method resets the outgoing controller before initializing the new one, so only
     * one controller is active at a time.
     */
    public void startChoose(){
        hideCurrent();
        _currentController=_chooseController;
        _currentController.initialize();
    }
    public void startLottery(){
        hideCurrent();
        _currentController=_lotteryController;
        _currentController.initialize();
    }

    public void startHoroscope(){
        hideCurrent();
        _currentController=_horoController;
        _currentController.initialize();
    }

    private void hideCurrent() {
        if(_currentController!=null) _currentController.reset();
    }



    /**
     * Computed once and cached: the full width, and the height minus the status bar. For example,
     * 1080x1920 with a 63-pixel bar gives 1080x1857.
     */
    public Size getBounds(){
        if(_bounds==null){
            float w = _dm.widthPixels;
            float h = _dm.heightPixels-getTopPixelHeights();
            _bounds= new Size(w,h);
        }

        return _bounds;
    }
    public EngineOptions getEngineOptions(){
        Size bounds=getBounds();
        // The camera and the resolution policy both use the bounds, so one scene unit matches one
        // pixel in a fixed portrait orientation.
        this._camera=new Camera(0, 0, bounds.getWidth(), bounds.getHeight());
        FixedResolutionPolicy fixedRP=new FixedResolutionPolicy((int)bounds.getWidth(), (int)bounds.getHeight());
        CreateUtils.trace(this,"getEngineOptions() dm " + bounds.getWidth()+" "+bounds.getHeight());
        this._engineOptions=new EngineOptions(false, ScreenOrientation.PORTRAIT_FIXED, fixedRP, this._camera);
        this._engineOptions.getTouchOptions().setNeedsMultiTouch(false);

        // Sound and music are requested only when sound is enabled; createResources creates the
        // sound manager under the same check.
        if (Settings.isSoundEnabled()) {  // 声音是否打开
            this._engineOptions.getAudioOptions().setNeedsSound(true);
            this._engineOptions.getAudioOptions().setNeedsMusic(true);
        }

        return this._engineOptions;
    }

    public void createResources(){
        // Each manager is created only while it is null, so the calls from onCreateResources and
        // onReloadResources reuse the existing ones.
        if(_soundManager==null && Settings.isSoundEnabled()){
            _soundManager=new SndManager(this.getSoundManager(),this.getMusicManager());
        }
        if(_resManager==null){
            _resManager=new ResManager(this.getTextureManager());
        }
        if(_typeManager==null){
            _typeManager=new TypeManager(getFontManager(),getTextureManager());
        }
        // Only the background and the spinner icon load here, because createScene uses both before
        // the deferred load in onUpdate.
        _resManager.loadRes("cg-bg", "Images/tm2_base_bg.png", ResPathType.TYPE_ASSET, 720, 1280);//背景
        _resManager.loadRes("icon-mystic", "Images/Lottery/mystic_icon.png", ResPathType.TYPE_ASSET, 64, 64);//加载
    }

    public void createCommonResources(){
        //创建可能需要使用的资源
        if(_resManager!=null){
            //文本
            if(_typeManager!=null){
                // Font sizes scale with scaledDensity; for example, 12 × 2.0 gives 24-pixel text
                // for the two fonts based on 12.
                _typeManager.loadFontFromAsset("font-coins", "Fonts/latin-bold.ttf", 256, 256, 12.0f*_dm.scaledDensity);
                _typeManager.loadFontFromAsset("standardS", "Fonts/fixed.ttf", 512, 512, 12.0f*_dm.scaledDensity);
                _typeManager.loadFontFromAsset("standardM", "Fonts/fixed.ttf", 1024, 1024, Constants.TP_DRAW_DIALOG_FONT_MEDIUM_SIZE_LOTTERY*_dm.scaledDensity);
            }
            //图片
            if(_resManager!=null){
                _resManager.loadRes("icon-border", "Images/Lottery/icon_border.png", ResPathType.TYPE_ASSET, 60, 60);//头像边框
                _resManager.loadRes("icon-coins", "Images/Lottery/coins.png", ResPathType.TYPE_ASSET, 64, 64);//代币
                _resManager.loadRes("icon-coin", "Images/Lottery/btn_gold.png", ResPathType.TYPE_ASSET, 40, 40);//代币
                _resManager.loadRes("icon-quit", "Images/Lottery/cg_back.png", ResPathType.TYPE_ASSET, 41, 41);//退出按钮
                _resManager.loadRes("cg-button", "Images/Lottery/cg_button.png", ResPathType.TYPE_ASSET, 58, 46);//操作按钮,小
                _resManager.loadRes("cg-button-large", "Images/Lottery/cg_button_large.png", ResPathType.TYPE_ASSET, 256, 56);//操作按钮，大
                _resManager.loadRes("cg-bag", "Images/Lottery/cg_bag.png", ResPathType.TYPE_ASSET, 465, 369);//口袋
                _resManager.loadRes("cg-table", "Images/Lottery/cg_table.png", ResPathType.TYPE_ASSET, 350, 235);//台子
                _resManager.loadRes("cg-sprite-shine", "Images/Lottery/cg_sprite_shine.png", ResPathType.TYPE_ASSET, 237, 525, 3, 7);//闪电
                _resManager.loadRes("cg-emblem", "Images/Lottery/cg_emblem.png", ResPathType.TYPE_ASSET, 512, 512);//中奖章
                _resManager.loadRes("cg-npc", "Images/Lottery/cg_character.png", ResPathType.TYPE_ASSET, 550, 706);//npc
                _resManager.loadRes("cg-star", "Images/Effects/dongtu-0102dg.png", ResPathType.TYPE_ASSET, 64, 64);//星

                //用户头像
                user d=Settings.getUserProfile();
                if(d!=null){
                    String avatar=d.getAvatar();
                    File file=FileUtil.getFile(FileUtil.getServerDir(), QiniuUtil.getQiniuPathFromUrl(avatar));//获取文件全路径
                    CreateUtils.trace(this, "avatar fullpath=="+file);
                    if(file.exists()){
                        _resManager.loadRes("avatar", file.getAbsolutePath(), ResPathType.TYPE_LOCAL, 100, 100);
                    }
                }
            }

            //声音
            if(Settings.isSoundEnabled()){
                _soundManager.loadMusic("bg", "lottery/forest_elf.mp3");
                _soundManager.loadSound("coin", "lottery/coin.mp3");
                _soundManager.loadSound("awesome", "lottery/awesome.mp3");
            }


        }

    }

    public Scene createScene(){
        Scene scene=new Scene();
        // Touch areas are checked front to back, and a touch stays bound to the area it went down
        // on.
        scene.setOnAreaTouchTraversalFrontToBack();
        scene.setTouchAreaBindingOnActionDownEnabled(true);
        // Black scene background, drawn behind the background sprite.
        org.andengine.util.adt.color.Color c=CreateUtils.fromHexString("#000000");//通用背景色
        Background bg=new Background(c);
        scene.setBackground(bg);
        this.createCommonElements(scene);
        return scene;
    }

    private void createCommonElements(Scene scene) {
        CreateUtils.trace(this,"createCommonElements() "+getResManager().getTextureRegion("cg-bg"));
        Size bounds=getBounds();
        // Placed by its center and stretched over the whole bounds, with z-index 1, below the
        // spinner's 2.
        _bgSprite=new UniformColorSprite(bounds.getCenterX(),bounds.getCenterY(),bounds.getWidth(),bounds.getHeight(),getResManager().getTextureRegion("cg-bg"),getVertexBufferObjectManager());
        _bgSprite.setBlendFunction(770, 771);
        _bgSprite.setZIndexWithoutSort(1);
        scene.attachChild(_bgSprite);

        // The spinner is a square 10% of the width; for example, a width of 1080 gives a 108-pixel
        // icon at the center.
        float w=bounds.getWidth()*0.1f;
        _spinnerSprite=new UniformColorSprite(bounds.getCenterX(),bounds.getCenterY(),w,w,getResManager().getTextureRegion("icon-mystic"),getVertexBufferObjectManager());
        _spinnerSprite.setBlendFunction(770, 1);
        _spinnerSprite.setZIndexWithoutSort(2);
        scene.attachChild(_spinnerSprite);

    }

    @Override
    protected void onSetContentView(){
        // The parent runs first, so the layout exists before findViewById looks up the container.
        super.onSetContentView();//在这里要先初始化父类
        this.initView();
    }
    private void initView(){
        this._frameContainer=(FrameLayout)this.findViewById(R.id.alottery_flz_container);
        CreateUtils.trace(this, "initView() layout ");
    }

    /**
     * Returns the status bar height from CreateUtils.getStatusHeight, which getBounds subtracts
     * from the screen height.
     */
    public float getTopPixelHeights() {
        Resources r=this.getWindow().getContext().getResources();
        float _curPanelPixelHeights=CreateUtils.getStatusHeight(this);
        CreateUtils.trace(this, "getTopPixelHeights() status bar "+_curPanelPixelHeights);
        return _curPanelPixelHeights;
    }
}
