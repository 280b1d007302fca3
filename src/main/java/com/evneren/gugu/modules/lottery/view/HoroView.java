/*
 * Builds and drives the horoscope lottery screen on an AndEngine scene: a rotating emblem, a table
 * and NPC with an animated shine, a HUD layer with coins, nickname, a three-scroller birthday
 * picker and a result panel, plus a star particle burst and a coin rain. The controller supplies
 * bounds, scene, vertex buffer manager and the HoroModel. initialize computes a width-based scale
 * and builds everything once in setupScene; the public show methods then toggle visibility and
 * fill in model data. showBOD, showLuckResult and startGame first call resetView, which hides
 * panels, detaches per-result sprites and stops effects. Each frame, onGameManagedUpdate spins the
 * emblem, recycles rain particles through a pool and detaches queued entities.
 */
package com.evneren.gugu.modules.lottery.view;

import android.opengl.GLES20;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.downloader.Callback;
import com.evneren.gugu.common.api.core.downloader.FileDownloader;
import com.evneren.gugu.common.api.core.downloader.Result;
import com.evneren.gugu.common.utils.Constants;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.modules.create.Size;
import com.evneren.gugu.modules.create.game.BaseNode;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.game.RainParticle;
import com.evneren.gugu.modules.create.game.ResPathType;
import com.evneren.gugu.modules.create.game.SizedButton;
import com.evneren.gugu.modules.create.game.data.RainData;
import com.evneren.gugu.modules.create.game.modifier.RandomDirectionModifier;
import com.evneren.gugu.modules.create.manager.GraphicLinePoolManager;
import com.evneren.gugu.modules.create.manager.ResManager;
import com.evneren.gugu.modules.create.views.BaseView;
import com.evneren.gugu.modules.lottery.LotteryActivity;
import com.evneren.gugu.modules.lottery.controller.HoroController;
import com.evneren.gugu.module.lottery.data.BirthdayData;
import com.evneren.gugu.module.lottery.data.DestinyData;
import com.evneren.gugu.modules.lottery.data.LuckData;
import com.evneren.gugu.modules.lottery.game.StarRating;
import com.evneren.gugu.modules.lottery.game.VScroller;
import com.evneren.gugu.modules.lottery.model.HoroModel;

import java.util.ArrayList;
import java.util.Iterator;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.particle.SpriteParticleSystem;
import org.andengine.entity.particle.emitter.BaseCircleParticleEmitter;
import org.andengine.entity.particle.emitter.CircleParticleEmitter;
import org.andengine.entity.particle.initializer.BlendFunctionParticleInitializer;
import org.andengine.entity.particle.initializer.ExpireParticleInitializer;
import org.andengine.entity.particle.initializer.GravityParticleInitializer;
import org.andengine.entity.particle.initializer.RotationParticleInitializer;
import org.andengine.entity.particle.modifier.AlphaParticleModifier;
import org.andengine.entity.particle.modifier.RotationParticleModifier;
import org.andengine.entity.particle.modifier.ScaleParticleModifier;
import org.andengine.entity.primitive.Line;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.shape.Shape;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.UniformColorSprite;
import org.andengine.entity.text.AutoWrap;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.adt.align.HorizontalAlign;
import org.andengine.util.adt.color.Color;
import org.andengine.util.adt.list.SmartList;
import org.andengine.util.math.MathUtils;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseCubicOut;

/**
 * Implements the modifier listener with empty callbacks, and the scroller delegate through which
 * the three date scrollers report their changes.
 */
public class HoroView extends BaseView implements IModifier.IModifierListener<IEntity>, VScroller.IVScrollerDelegate {

    /**
     * Appended to avatar values that do not start with http, after the server prefix is added,
     * when the destiny avatar is downloaded.
     */
    public static String AVATAR_HALVED    = "?imageView2/1/w/100/h/100/q/75";
    /**
     * Opacity given to the short and big panel sprites when they are built; the later fades in
     * showBOD and showLuckResult run from 0 to 1 instead.
     */
    public static float  PANEL_ALPHA      = 0.85f;
    /**
     * Spacing units in design pixels; every use multiplies them by _worldScale, so PADDING 8
     * becomes 13.5 on a 1080-wide screen (scale 1.6875).
     */
    public static int    PADDING          = 8;
    public static int    PADDING_BUTTON   = 20;

    /**
     * Degrees added to the emblem's rotation on each update call, not per second, so the spin
     * follows the frame rate: at 60 updates a second, 0.25 gives 15 degrees a second and
     * FAST_SPEED 4 gives 240.
     */
    public static float  NORMAL_SPEED     = 0.25f;
    public static float  FAST_SPEED       = 4.0f;

    public  static int[] PRIZES    = new int[] { 10, 20, 1, 100 };

    private static String PARAGRAPH_COLOR = "#ffffff";

    private static final int              TEXT_LIMIT        = 80;
    /**
     * Ratio of bounds width to a 640-pixel design width, set in initialize before any layout; a
     * 720-wide screen gives 1.125.
     */
    private          float                _worldScale       = 1.0f;
    private          UniformColorSprite   _npcSprite;
    private          UniformColorSprite   _tableSprite;
    private          UniformColorSprite   _resultPanelSprite;
    private          UniformColorSprite   _resultHoroBase;
    private          UniformColorSprite   _resultHoroBaseBg;
    private          UniformColorSprite   _resultHoroIcon;
    private          UniformColorSprite   _borderSprite;
    private          UniformColorSprite   _selfIconSprite;
    private          UniformColorSprite   _emblemSprite;
    private          UniformColorSprite   _coinsSprite;
    private          UniformColorSprite   _shortPanelSprite;
    private          SizedButton          _quitButton;
    private          SizedButton          _playButton;
    private          AnimatedSprite       _shineSprite;
    private          UniformColorSprite   _avatarSprite;
    private          SpriteParticleSystem _emitterSystem;
    private          Text                 _shortPanelMainText;
    private          Text                 _coinsText;
    private          Text                 _shortPanelTitleText;
    private          Text                 _resultTitle;
    private          Text                 _loveText;
    private          Text                 _avatarText;
    private          Text                 _healthText;
    private          Text                 _careerText;
    private          Text                 _wealthText;
    private          Text                 _resultDoTitle;
    private          Text                 _resultDoText;
    private          Text                 _resultNoDoTitle;
    private          Text                 _resultNoDoText;
    private          Text                 _resultDescription;
    private          StarRating           _loveRating;
    private          StarRating           _wealthRating;
    private          StarRating           _healthRating;
    private          StarRating           _bigRating;
    private          StarRating           _careerRating;
    private          Text                 _footerText;
    private          Text                 _nicknameText;
    private          Text                 _quitText;
    private          Text                 _buttonText;

    /**
     * Set once setupScene has built the scene graph; a later setupScene call only re-shows
     * existing entities, and destroy clears the flag so the next call rebuilds.
     */
    private Boolean  _initialized      = false;
    /**
     * True from showDestiny until showDestinyResult or reset; while set, each update turns the
     * avatar text by FAST_SPEED degrees.
     */
    private Boolean  _destiny          = false;
    /**
     * Coins still to drop in the current shower; addParticle decrements it once per particle
     * actually attached, and spawning stops at zero.
     */
    private int      _coinsToShower    = 0;
    /**
     * Update counter for the shower, raised on each update while raining; addParticle spawns only
     * on counts divisible by its interval.
     */
    private int      _particleCounter  = 0;
    /**
     * Gates onUpdateShower; stopShower clears it without detaching particles that are already
     * attached.
     */
    private Boolean  _raining          = false;
    /**
     * Current emblem rotation step, switched between NORMAL_SPEED and FAST_SPEED by stopShining
     * and startShining.
     */
    private float    _speed            = NORMAL_SPEED;
    /**
     * Entities to detach on the next update instead of at once; clearShower fills it, and
     * cleanRemoveQueue drains it each frame and in destroy.
     */
    private SmartList<Rectangle> _removeQueue;
    /**
     * Rain particles attached to _effects and still running, while _rainPool holds detached, reset
     * ones ready for reuse; both lists are created together by the first showerCoins call.
     */
    private SmartList<RainParticle> _rainParticles;
    private SmartList<RainParticle> _rainPool;
    /**
     * Circle emitter for the star burst; startGame moves its center onto the shine sprite and
     * showDestiny onto the avatar text.
     */
    private BaseCircleParticleEmitter _emitter;
    /**
     * Layer entities attached to the scene: _huds holds every interface item at z-index 100,
     * _effects holds rain particles at 101.
     */
    private Entity _huds, _effects;

    //交互
    private VScroller mYearScroller;
    /**
     * Date scrollers for year, month and day, all built in setupUI; destroy, setupEvents and
     * removeEvents test only the year scroller before using all three.
     */
    private VScroller mMonthScroller;
    private VScroller mDayScroller;
    /**
     * Grid lines framing the scroller row, taken from the shared line pool; any of them may be
     * null when the pool yields none, which setLineVisible allows for.
     */
    private Line mDateTopLine;
    private Line mDateBottomLine;
    private Line mDateYearRightLine;
    private Line mDateMonthRightLine;

    /**
     * Only hands the controller to BaseView; no entity is created until initialize runs
     * setupScene.
     */
    public HoroView(HoroController controller){
        super(controller);
        CreateUtils.trace(this, "HoroView()");
    }

    @Override
    public HoroController getController(){
        return (HoroController) this._controller;
    }

    @Override
    public HoroModel getModel(){
        return getController().getModel();
    }

    public SizedButton getQuitButton(){
        return _quitButton;
    }

    public Text getQuitText(){
        return _quitText;
    }

    public SizedButton getPlayButton(){
        return _playButton;
    }

    public Sprite getNPC(){
        return _npcSprite;
    }

    public UniformColorSprite getAvatarSprite(){
        return _avatarSprite;
    }

    /**
     * Called by any of the three scrollers, but the sc and data arguments are not read: all three
     * current selections are copied into the model's BirthdayData, so one change rewrites year,
     * month and day together. Nothing is stored when the model has no birthday object.
     */
    @Override
    public void onVScrollerChanged(VScroller sc, String data) {
        BirthdayData bod = getModel().getBOD();
        if (bod != null) {
            if (mYearScroller != null) {
                bod.setYear(mYearScroller.getSelectedData());
            }
            if (mMonthScroller != null) {
                bod.setMonth(mMonthScroller.getSelectedData());
            }
            if (mDayScroller != null) {
                bod.setDay(mDayScroller.getSelectedData());
            }
            trace("onVScrollerChanged() " + bod);
        }
    }

    /**
     * Tears down the emitter, rain particles, ratings and scrollers, then drops references.
     * Afterwards loadAvatar returns early, because _huds, _shortPanelSprite, _avatarText and
     * _resultHoroBase, the fields it checks, are all null.
     */
    @Override
	public void destroy(){
		super.destroy();
        // Clearing the flag makes the next setupScene build the whole scene again rather than
        // re-showing it.
        _initialized = false;

        if(_emitter != null){
            _emitter.reset();
            _emitter = null;
        }

        if(_emitterSystem != null){
            _emitterSystem.reset();
            _emitterSystem.detachSelf();
            _emitterSystem = null;
        }

        // The pool is created together with the active list in showerCoins, so checking one list
        // covers both.
        if(_rainParticles != null){
            RainParticle entity;
            int i;
            for(i=0; i<_rainParticles.size(); i++){
                entity = _rainParticles.get(i);
                entity.destroy();
            }
            _rainParticles.clear();
            _rainParticles = null;

            for(i=0; i<_rainPool.size(); i++){
                entity = _rainPool.get(i);
                entity.destroy();
            }
            _rainPool.clear();
            _rainPool = null;
        }

        // setupUI creates all five ratings together, so the love rating stands for the set.
        if(_loveRating != null) {
            _loveRating.destroy();
            _bigRating.destroy();
            _wealthRating.destroy();
            _healthRating.destroy();
            _careerRating.destroy();
        }
        if (mYearScroller != null) {
            mYearScroller.destroy();
            mMonthScroller.destroy();
            mDayScroller.destroy();
        }
        // Detaches anything clearShower queued since the last update.
        cleanRemoveQueue();

        _buttonText = null;

        _huds = null;
        _effects = null;

        _shineSprite = null;
        _quitButton = null;
        _avatarSprite = null;
        _resultHoroBase = null;
        _resultHoroIcon = null;

        _avatarText = null;
        _resultTitle = null;
        _loveText = null;
        _wealthText = null;
        _resultNoDoTitle = null;
        _resultNoDoTitle = null;
        _resultDoText = null;
        _resultNoDoText = null;
        _resultDescription = null;

        _bigRating = null;
        _loveRating = null;
        _wealthRating = null;
        _healthRating = null;
        _careerRating = null;

        _quitText = null;

        _shortPanelSprite = null;
        _shortPanelMainText = null;
        _shortPanelTitleText = null;
        mYearScroller = null;
        mMonthScroller = null;
        mDayScroller = null;

        _tableSprite = null;
        _npcSprite = null;
        _playButton = null;
	}

    @Override
    public void initialize(){
        // The scale must exist before setupScene, because setupUI sizes buttons, spacing and fonts
        // by it; a width of 1080 gives 1080 / 640 = 1.6875.
        _worldScale = getController().getBounds().getWidth() / 640.0f;

        // clearShower adds to this queue without a null check, so initialize must run before any
        // shower starts.
        _removeQueue = new SmartList<>();

        setupScene();

        // Called after setupScene, so every entity already exists when the base class
        // initialization runs.
        super.initialize();

        // The shine sprite exists only after setupScene; 32 ms per frame is about 31 frames a
        // second.
        _shineSprite.animate(32L);
    }

    /**
     * pSecondsElapsed is not read, so every motion here is a fixed step per call. cleanRemoveQueue
     * runs last so that entities queued during this frame are detached before the next one.
     */
    @Override
    public void onGameManagedUpdate(float pSecondsElapsed) {
        if (_emblemSprite != null) {
            _emblemSprite.setRotation(_emblemSprite.getRotation() + _speed);
        }
        if (_destiny) {
            _avatarText.setRotation(_avatarText.getRotation() + FAST_SPEED);
        }
        onUpdateShower();
        cleanRemoveQueue();
    }

    /**
     * Detaches each queued rectangle from its parent and empties the queue; null entries are
     * skipped but still removed through the iterator.
     */
    private void cleanRemoveQueue() {
        if (_removeQueue != null && _removeQueue.size() > 0) {
            Iterator<Rectangle> iterator = _removeQueue.iterator();
            while (iterator.hasNext()) {
                Rectangle rectangle = iterator.next();
                if (rectangle != null) {
                    rectangle.detachSelf();
                }
                iterator.remove();
            }
        }
    }

    /**
     * Registers the scrollers, NPC, both buttons and the quit text as touch areas. Each group is
     * guarded by one field because setupScene creates all members of a group in the same call;
     * removeEvents mirrors this list exactly.
     */
    @Override
    public void setupEvents(){
        super.setupEvents();
        trace("setupEvents()");
        if (mYearScroller != null) {
            getController().getScene().registerTouchArea(mYearScroller);
            getController().getScene().registerTouchArea(mMonthScroller);
            getController().getScene().registerTouchArea(mDayScroller);
        }
        if(_npcSprite != null) {
            getController().getScene().registerTouchArea(_npcSprite);
            getController().getScene().registerTouchArea(_quitButton);
            getController().getScene().registerTouchArea(_playButton);
        }
        if(_quitText != null) {
            getController().getScene().registerTouchArea(_quitText);
        }
    }

    @Override
    public void removeEvents(){
        super.removeEvents();
        trace("removeEvents()");
        if (mYearScroller != null) {
            getController().getScene().unregisterTouchArea(mYearScroller);
            getController().getScene().unregisterTouchArea(mMonthScroller);
            getController().getScene().unregisterTouchArea(mDayScroller);
        }
        if(_npcSprite != null) {
            getController().getScene().unregisterTouchArea(_npcSprite);
            getController().getScene().unregisterTouchArea(_quitButton);
            getController().getScene().unregisterTouchArea(_playButton);
        }
        if(_quitText != null) {
            getController().getScene().unregisterTouchArea(_quitText);
        }
    }

    /**
     * Returns the view to a hidden idle state: buttons and scene sprites become invisible with
     * alpha restored to 1, except the emblem, which is left at alpha 0 for transitIn to fade up.
     * It ends by unregistering touch areas, so setupEvents must run again before input works.
     */
    @Override
    public void reset(){
        trace("reset()");

        if (_playButton != null) {
            _playButton.setVisible(false);
            _playButton.setAlpha(1.0f);
            _quitButton.setVisible(false);
            _quitButton.setAlpha(1.0f);
            _quitText.setVisible(false);
        }

        // The shine animation is stopped only here; stopShining turns off particles and slows the
        // emblem but leaves the animation running.
        if (_shineSprite != null) {
            _shineSprite.stopAnimation();
            _shineSprite.setVisible(false);
            _shineSprite.setAlpha(1.0f);
            _emblemSprite.setVisible(false);
            _emblemSprite.setAlpha(0.0f);
            _npcSprite.setVisible(false);
            _npcSprite.setAlpha(1.0f);
            _tableSprite.setVisible(false);
            _tableSprite.setAlpha(1.0f);
        }

        if (_huds != null) {
            _huds.setVisible(false);
            _effects.setVisible(false);
        }

        // Clearing this stops the per-frame spin of the avatar text.
        _destiny = false;

        stopShining();
        stopShower();
        removeEvents();
    }

    /**
     * The fade and move helpers register their modifiers without a listener, so these callbacks
     * receive nothing from them.
     */
    @Override
    public void onModifierStarted(IModifier<IEntity> iModifier, IEntity iEntity) {}

    @Override
    public void onModifierFinished(IModifier<IEntity> iModifier, IEntity iEntity) {}

    /**
     * The first call builds the background sprites and then setupUI, setupEffects and setupEmitter
     * in that order; later calls skip building and make the existing pieces visible again.
     */
    public void setupScene(){
        trace("setupScene()");

        if (!_initialized){
            final Size bounds = getController().getBounds();

            // 背景徽章
            final float EMBLEM_W = bounds.getWidth()*1.2f;
            // Height equals width, so the emblem is a square 1.2 times the screen width, wider
            // than the screen.
            final float EMBLEM_H = 1000 * (EMBLEM_W / 1000);
            _emblemSprite = new UniformColorSprite(bounds.getCenterX(), bounds.getCenterY(),
                    EMBLEM_W, EMBLEM_H,
                    LotteryActivity.getResManager().getTextureRegion("cg-emblem"),
                    getController().getVBOM());
            // Additive blending (source alpha, one) makes the emblem brighten what lies beneath it
            // instead of covering it.
            _emblemSprite.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
            _emblemSprite.setBlendingEnabled(true);
            _emblemSprite.setZIndexWithoutSort(2);
            _emblemSprite.setAlpha(0);
            getController().getScene().attachChild(_emblemSprite);

            // 桌子
            final float TABLE_W = bounds.getWidth();
            // Keeps the 720x440 texture ratio at full width: at width 1080 the height is 660, and
            // centering at half that height rests the table on the bottom edge.
            final float TABLE_H = 440 * (TABLE_W / 720);
            _tableSprite = new UniformColorSprite(bounds.getCenterX(), TABLE_H*0.5f, TABLE_W, TABLE_H,
                    LotteryActivity.getResManager().getTextureRegion("cg-table"),
                    getController().getVBOM());
            _tableSprite.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            _tableSprite.setZIndexWithoutSort(3);
            getController().getScene().attachChild(_tableSprite);

            // NPC
            final float NPC_W = bounds.getWidth()*0.8f;
            final float NPC_H = 689 * (NPC_W / 516);
            // NPC height follows the 516x689 texture ratio; its center sits 0.443 of its height
            // plus 0.3 of the table height above the table center. At width 1080: 330 + 1153.7 *
            // 0.443 + 660 * 0.3 ≈ 1039.
            _npcSprite = new UniformColorSprite(bounds.getCenterX(),
                    _tableSprite.getY()+NPC_H*0.443f+_tableSprite.getHeight()*0.3f,
                    NPC_W, NPC_H,
                    LotteryActivity.getResManager().getTextureRegion("cg-npc"),
                    getController().getVBOM());
            _npcSprite.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            _npcSprite.setZIndex(4);
            getController().getScene().attachChild(_npcSprite);
            // The emblem is re-centered vertically on the NPC, replacing the screen-center Y it
            // was built with.
            _emblemSprite.setY(_npcSprite.getY());

            // NPC shine
            final float SHINE_W = _npcSprite.getWidth()*0.173f;
            // The shine is 0.173 of the NPC width with a 79x75 frame ratio, placed slightly right
            // of the NPC center and 0.32 of the NPC height below it.
            final float SHINE_H = 75 * (SHINE_W / 79);
            // AnimatedSprite needs a tiled region with frames, so the region under this key is
            // cast; a non-tiled region would fail the cast.
            ITiledTextureRegion region = (ITiledTextureRegion) LotteryActivity.getResManager().getTextureRegion("cg-sprite-shine");
            _shineSprite = new AnimatedSprite(
                    _npcSprite.getX()+_npcSprite.getWidth()*0.02f,
                    _npcSprite.getY()-_npcSprite.getHeight()*0.32f,
                    SHINE_W, SHINE_H,
                    region,
                    getController().getVBOM());
            _shineSprite.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            _shineSprite.setZIndex(5);
            getController().getScene().attachChild(_shineSprite);

            // setupUI places texts and buttons relative to _tableSprite, so it must follow the
            // table sprite's creation.
            setupUI();

            setupEffects();

            setupEmitter();

            _initialized = true;
        }else{
            // Re-entry path: the emblem is made visible but its alpha is left unchanged, so it
            // stays as reset or transitIn left it.
            _playButton.setVisible(true);

            _quitButton.setVisible(true);
            _quitButton.setAlpha(1.0f);

            _quitText.setVisible(true);
            _quitText.setAlpha(1.0f);

            _tableSprite.setVisible(true);
            _npcSprite.setVisible(true);
            _shineSprite.setVisible(true);
            _emblemSprite.setVisible(true);

            _huds.setVisible(true);
            _effects.setVisible(true);
        }
    }

    /**
     * Builds the empty layer that rain particles attach to, at z-index 101, one above the HUD
     * layer.
     */
    private void setupEffects(){
        trace("setupEffects()");
        // 特效层级 101
        Size bounds = getController().getBounds();

        _effects = new Entity();
        _effects.setX(0);
        _effects.setY(0);
        _effects.setZIndex(101);
        getController().getScene().attachChild(_effects);
    }

    /**
     * Builds every HUD element once, each placed from elements created before it, so reordering
     * blocks shifts the layout. Many items are attached first and moved afterwards, because their
     * position depends on a width or height known only once the text exists.
     */
    private void setupUI(){
        trace("setupUI()");
        // 用户界面层，层级100
        Size bounds = getController().getBounds();

        _huds = new Entity();
        _huds.setX(0);
        _huds.setY(0);
        _huds.setZIndex(100);
        getController().getScene().attachChild(_huds);

        // 退出按钮
        float BUTTON_W = 40 * _worldScale;
        float BUTTON_H = 40 * _worldScale;
        _quitButton = new SizedButton(PADDING_BUTTON*_worldScale+BUTTON_W*0.5f,
                bounds.getHeight()-PADDING_BUTTON*_worldScale-BUTTON_W*0.5f,
                BUTTON_W, BUTTON_H,
                BUTTON_W, BUTTON_H,
                LotteryActivity.getResManager().getTextureRegion("icon-quit"),
                getController().getVBOM(),
                getController());
        _huds.attachChild(_quitButton);
        enableAlpha(_quitButton);

        // 头像
        float AVATAR_W = 60 * _worldScale;
        float AVATAR_H = 60 * _worldScale;
        ITextureRegion avatarRegion = LotteryActivity.getResManager().getTextureRegion("avatar");

        // The border shares the avatar's spot and is attached only when a real avatar region
        // exists.
        _borderSprite = new UniformColorSprite(bounds.getWidth()-PADDING*_worldScale-AVATAR_W*0.5f,
                bounds.getHeight()-PADDING_BUTTON*_worldScale-AVATAR_H*0.5f,
                AVATAR_W, AVATAR_H,
                LotteryActivity.getResManager().getTextureRegion("icon-border"),
                getController().getVBOM());

        // Without an avatar texture, the mystic icon is shown tinted to 50% gray and without the
        // border.
        if (avatarRegion == null) {
            trace("setupUI() add temporary.");
            // 无头像
            _selfIconSprite = new UniformColorSprite(bounds.getWidth()-PADDING*_worldScale-AVATAR_W*0.5f,
                    bounds.getHeight()-PADDING_BUTTON*_worldScale-AVATAR_H*0.5f,
                    AVATAR_W, AVATAR_H,
                    LotteryActivity.getResManager().getTextureRegion("icon-mystic"),
                    getController().getVBOM());
            _huds.attachChild(_selfIconSprite);
            _selfIconSprite.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            _selfIconSprite.setColor(new Color(0.5f, 0.5f, 0.5f));
        } else {
            trace("setupUI() add avatar.");
            // 有头像
            _selfIconSprite = new UniformColorSprite(bounds.getWidth() - PADDING * _worldScale - AVATAR_W * 0.5f,
                    bounds.getHeight() - PADDING_BUTTON * _worldScale - AVATAR_H * 0.5f,
                    AVATAR_W, AVATAR_H,
                    avatarRegion,
                    getController().getVBOM());
            _huds.attachChild(_selfIconSprite);
            _huds.attachChild(_borderSprite);
            _selfIconSprite.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        }
        trace("setupUI() avatar added "+_selfIconSprite);

        //积分
        float COIN_W = 150 * _worldScale;
        Font font = LotteryActivity.getTypeManager().getFont("font-coins");
        // The coin count holds up to 10 characters; its X is set after it is built, from its
        // measured width, so its right edge sits two paddings left of the avatar.
        _coinsText = new Text(0,
                _selfIconSprite.getY(),
                font,
                ""+getModel().getCoins(),
                10,
                getController().getVBOM());
        _coinsText.setColor(fromHexString("#ffec9f"));
        _huds.attachChild(_coinsText);
        _coinsText.setX(_selfIconSprite.getX()-_selfIconSprite.getWidth()*0.5f-_coinsText.getWidth()*0.5f-PADDING*_worldScale*2);
        _coinsText.setY(_selfIconSprite.getY()+PADDING*_worldScale*1.5f);

        float SMALL_COIN_W = 24 * _worldScale;
        float SMALL_COIN_H = 24 * _worldScale;
        // The small coin icon sits left of the count, two paddings from its left edge.
        _coinsSprite = new UniformColorSprite(_coinsText.getX()-_coinsText.getWidth()*0.5f-PADDING*_worldScale*2 - SMALL_COIN_W*0.5f,
                _coinsText.getY(),
                SMALL_COIN_W, SMALL_COIN_H,
                LotteryActivity.getResManager().getTextureRegion("icon-coins"), getController().getVBOM());
        _huds.attachChild(_coinsSprite);

        //昵称
        font = LotteryActivity.getTypeManager().getFont("standardS");
        // The nickname holds up to 30 characters, sits 2.5 paddings below the avatar center and is
        // right-aligned the same way as the coin count.
        _nicknameText = new Text(_coinsText.getX(),  _selfIconSprite.getY()-PADDING*_worldScale * 2.5f,
                font,
                getModel().getNickname(),
                30,
                getController().getVBOM());
        _nicknameText.setColor(Color.WHITE);
        _huds.attachChild(_nicknameText);
        _nicknameText.setX(_selfIconSprite.getX()-_selfIconSprite.getWidth()*0.5f-_nicknameText.getWidth()*0.5f-PADDING*_worldScale * 2);
        trace("setupUI() nickname added "+_nicknameText);

        font = LotteryActivity.getTypeManager().getFont("standardM");
        // The font variable switches to the medium font here and is reused for every later text;
        // this footer stays hidden until startGame or gameOver shows it.
        _footerText = new Text(bounds.getCenterX(),
                _tableSprite.getY() - _tableSprite.getHeight()*0.4f,
                font,
                getActivity().getString(R.string.lottery_tip),
                20,
                getController().getVBOM());
        _footerText.setColor(Color.WHITE);
        enableAlpha(_footerText);
        _footerText.setAlpha(Constants.TP_DRAW_MEDIUM_ALPHA);
        _huds.attachChild(_footerText);
        _footerText.setScale(0.8f);
        _footerText.setVisible(false);

        // 输入的时候，待绘制的消息框
        final float IMSG_W = bounds.getWidth() * 0.9f;
        final float IMSG_H = 240 * (IMSG_W / 360);

        // 显示消息框
        final float MSG_W = bounds.getWidth() * 0.95f;
        // The input panel is 95% of the screen width with the 680x762 texture ratio: at width
        // 1080, 1026 by about 1149.7.
        final float MSG_H = 762 * (MSG_W / 680);
        _shortPanelSprite = new UniformColorSprite(bounds.getCenterX(),
                _tableSprite.getY(),
                MSG_W, MSG_H,
                LotteryActivity.getResManager().getTextureRegion("hs-panel-short"),
                getController().getVBOM());
        enableAlpha(_shortPanelSprite);
        _huds.attachChild(_shortPanelSprite);
        _shortPanelSprite.setAlpha(PANEL_ALPHA);

        // CJK auto-wrap lets Chinese text break between any two characters; the title then gets
        // its own wrap width of 70% of IMSG_W.
        TextOptions options = new TextOptions(AutoWrap.CJK, IMSG_W-PADDING*_worldScale*4, HorizontalAlign.CENTER, Constants.TP_FONT_LEADING*_worldScale);

        _shortPanelTitleText = new Text(bounds.getCenterX(),
                _shortPanelSprite.getY()+0.5f*MSG_H,
                font,
                getActivity().getString(R.string.lottery_enter_bod),
                40,
                options,
                getController().getVBOM());
        _shortPanelTitleText.setAutoWrapWidth(IMSG_W*0.7f);
        _shortPanelTitleText.setLeading(PADDING*_worldScale);
        _shortPanelTitleText.setColor(fromHexString(PARAGRAPH_COLOR));
        _huds.attachChild(_shortPanelTitleText);
        // Re-anchored once the wrapped height is known, so the title's top sits three paddings
        // below the panel's top edge.
        _shortPanelTitleText.setY(_shortPanelSprite.getY()+0.5f*MSG_H
                - _shortPanelTitleText.getHeight()*0.5f
                - PADDING*_worldScale*3);

        _shortPanelMainText = new Text(bounds.getCenterX(),
                _shortPanelTitleText.getY()-_shortPanelTitleText.getHeight()*0.5f-PADDING*_worldScale*2,
                font,
                getActivity().getString(R.string.lottery_enter_bod_main),
                10,
                getController().getVBOM());
        _shortPanelMainText.setAutoWrapWidth(IMSG_W-PADDING*_worldScale*2);
        _shortPanelMainText.setColor(fromHexString(PARAGRAPH_COLOR));
        _huds.attachChild(_shortPanelMainText);
        _shortPanelMainText.setScale(1.2f);
        // The main text is scaled 1.2 and placed two paddings under the title, using its unscaled
        // height.
        _shortPanelMainText.setY(_shortPanelTitleText.getY()-_shortPanelTitleText.getHeight()*0.5f-_shortPanelMainText.getHeight()*0.5f-PADDING*_worldScale*2 );

        // 跳过文字
        _quitText = new Text(_quitButton.getX()+_quitButton.getWidth()*0.5f+PADDING_BUTTON*_worldScale*2,
                _quitButton.getY(),
                font,
                getActivity().getString(R.string.lottery_horo),
                10,
                getController().getVBOM());
        _quitText.setColor(fromHexString("#ffffff"));
        _huds.attachChild(_quitText);
        // The quit label sits right of the quit button; the constructor X is replaced once its
        // width is known.
        _quitText.setX(_quitButton.getX()+_quitButton.getWidth()*0.5f+_quitText.getWidth()*0.5f+PADDING_BUTTON*_worldScale);

        // 日期滚动条：年
        Color color = fromHexString("#ffffff");
        // Each scroller gets a third of the panel width after 24 pixels of margin and a quarter of
        // its height after 20: at width 1080, (1026 − 24) / 3 = 334 and (1149.7 − 20) / 4 ≈ 282.4.
        float boxWidth = (_shortPanelSprite.getWidth() - 24) / 3;
        float boxHeight = (_shortPanelSprite.getHeight() - 20) * 0.25f;
        // Year entries run from 2016 down to 1977, forty in all, newest first.
        ArrayList<String> years = new ArrayList<>();
        for (int i = 0; i < 40; i++) {
            years.add("" + (2016 - i));
        }
        // Built at a provisional position and moved after attaching: the final X puts its left
        // edge 12 pixels inside the panel's left edge, and the final Y is three paddings below the
        // main text.
        mYearScroller = new VScroller(years,
                font,
                1.5f,
                _shortPanelSprite.getX() - _shortPanelSprite.getWidth() * 0.5f + PADDING * _worldScale + boxWidth * 0.5f,
                _shortPanelMainText.getY() - _shortPanelMainText.getHeight() * 0.5f - boxHeight * 0.5f,
                boxWidth, boxHeight, getController().getVBOM());

        mYearScroller.setDelegate(this);
        // The same Color instance is passed to all three dashed borders, with its alpha set to 0.5
        // again before each.
        color.setAlpha(0.5f);
        mYearScroller.setBorder(false, false, false, false, BaseNode.Border.DASHED, color, 4);
        _huds.attachChild(mYearScroller);
        mYearScroller.setX(_shortPanelSprite.getX() + 12 - _shortPanelSprite.getWidth() * 0.5f + mYearScroller.getWidth() * 0.5f);
        mYearScroller.setY(_shortPanelMainText.getY() - _shortPanelMainText.getHeight() * 0.5f - boxHeight * 0.5f - PADDING * _worldScale * 3);

        //月
        boxWidth = (_shortPanelSprite.getWidth() - 24) / 3;
        boxHeight = (_shortPanelSprite.getHeight() - 20) * 0.25f;
        // Month entries run from 12 down to 1.
        ArrayList<String> months = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            months.add("" + (12 - i));
        }
        mMonthScroller = new VScroller(months,
                font,
                1.5f,
                _shortPanelSprite.getX() - _shortPanelSprite.getWidth() * 0.5f + PADDING * _worldScale + boxWidth * 0.5f,
                _shortPanelMainText.getY() - _shortPanelMainText.getHeight() * 0.5f - boxHeight * 0.5f,
                boxWidth, boxHeight, getController().getVBOM());

        color.setAlpha(0.5f);
        mMonthScroller.setDelegate(this);
        mMonthScroller.setBorder(false, false, false, false, BaseNode.Border.DASHED, color, 4);
        _huds.attachChild(mMonthScroller);
        // The month box starts at the year box's right edge, and the day box at the month box's
        // right edge, so the three boxes touch edge to edge.
        mMonthScroller.setX(mYearScroller.getX() + mYearScroller.getWidth() * 0.5f + boxWidth * 0.5f);
        mMonthScroller.setY(_shortPanelMainText.getY() - _shortPanelMainText.getHeight() * 0.5f - boxHeight * 0.5f - PADDING * _worldScale * 3);

        //日
        boxWidth = (_shortPanelSprite.getWidth() - 24) / 3;
        boxHeight = (_shortPanelSprite.getHeight() - 20) * 0.25f;
        // Day entries run from 31 down to 1.
        ArrayList<String> days = new ArrayList<>();
        for (int i = 0; i < 31; i++) {
            days.add("" + (31 - i));
        }
        mDayScroller = new VScroller(days,
                font,
                1.5f,
                _shortPanelSprite.getX() - _shortPanelSprite.getWidth() * 0.5f + PADDING * _worldScale + boxWidth * 0.5f,
                _shortPanelMainText.getY() - _shortPanelMainText.getHeight() * 0.5f - boxHeight * 0.5f,
                boxWidth, boxHeight, getController().getVBOM());

        color.setAlpha(0.5f);
        mDayScroller.setDelegate(this);
        mDayScroller.setBorder(false, false, false, false, BaseNode.Border.DASHED, color, 4);
        _huds.attachChild(mDayScroller);
        mDayScroller.setX(mMonthScroller.getX() + mMonthScroller.getWidth() * 0.5f + boxWidth * 0.5f);
        mDayScroller.setY(_shortPanelMainText.getY() - _shortPanelMainText.getHeight() * 0.5f - boxHeight * 0.5f - PADDING * _worldScale * 3);

        // The grid lines need the scrollers' final positions, so they are drawn only after all
        // three are placed.
        drawDateLine();
        // 结果面板
        final float RMSG_W = bounds.getWidth() * 0.9f;
        // The RMSG sizes drive text wrap widths and offsets on the result panel, while the BMSG
        // sizes scale the panel sprite itself; at width 1080 the panel is 972 by about 1539.5.
        final float RMSG_H = 462 * (RMSG_W / 360);
        final float BMSG_W = bounds.getWidth() * 0.9f;
        final float BMSG_H = 1077 * (BMSG_W / 680);

        // The panel center lies half the panel height plus 4.5 button paddings below the quit
        // button's bottom, so its top edge is 90 design pixels under the button.
        float BMSG_POS_Y = _quitButton.getY()-_quitButton.getHeight()*0.5f-0.5f*BMSG_H-PADDING_BUTTON*_worldScale*4.5f;

        _resultPanelSprite = new UniformColorSprite(bounds.getCenterX(),
                BMSG_POS_Y,
                BMSG_W, BMSG_H,
                LotteryActivity.getResManager().getTextureRegion("hs-panel-big"),
                getController().getVBOM());

        enableAlpha(_resultPanelSprite);
        _huds.attachChild(_resultPanelSprite);
        _resultPanelSprite.setAlpha(PANEL_ALPHA);

        final float FONTSIZE2 = 1.2f;

        // 星座
        float GT_W = bounds.getWidth() * 0.18f;
        // Square, because the 185 ratio cancels out.
        float GT_H = 185 * (GT_W / 185);
        _resultHoroBase = new UniformColorSprite(bounds.getCenterX(),
                _resultPanelSprite.getY()+_resultPanelSprite.getHeight()*0.5f-GT_W*0.5f-PADDING*_worldScale*2,
                GT_W, GT_H,
                LotteryActivity.getResManager().getTextureRegion("hs-scope-base"),
                getController().getVBOM());
        enableAlpha(_resultHoroBase);
        _huds.attachChild(_resultHoroBase);

        _resultTitle = new Text(bounds.getCenterX(),
                _resultHoroBase.getY()-_resultHoroBase.getHeight()*0.5f-PADDING*_worldScale*6,
                font,
                "",
                10, getController().getVBOM());
        _huds.attachChild(_resultTitle);
        _resultTitle.setScale(FONTSIZE2);
        float STAR_W;
        float STAR_H;

        ITextureRegion star_on = LotteryActivity.getResManager().getTextureRegion("hs-star-on");
        ITextureRegion star_off = LotteryActivity.getResManager().getTextureRegion("hs-star-off");
        float STAR_BW = _resultPanelSprite.getWidth()*0.09f;
        float STAR_BH = STAR_BW;
        // The main rating shows five stars, each 9% of the panel width, centered under the title.
        _bigRating = new StarRating(star_off, star_on, 5, 0.2f, bounds.getCenterX(),
                _resultTitle.getY()-_resultTitle.getHeight()*0.5f-PADDING*_worldScale*2,
                STAR_BW, STAR_BH,
                getController().getVBOM());
        _huds.attachChild(_bigRating);
        enableAlpha(_bigRating);
        _bigRating.setY(_resultTitle.getY()-_resultTitle.getHeight()*0.2f-PADDING*_worldScale*2 - _bigRating.getHeight()*0.1f);

        // Left edge of the result panel, from which the left column of labels is measured.
        float AROUND_X_OFFSET = _resultPanelSprite.getX()-0.5f*BMSG_W;

        // 愛情运
        _loveText = new Text(AROUND_X_OFFSET+PADDING*_worldScale*3,
                _bigRating.getY()-_bigRating.getHeight()*0.5f-PADDING*_worldScale*7,
                font,
                getActivity().getString(R.string.lottery_love),
                3, getController().getVBOM());
        _huds.attachChild(_loveText);
        _loveText.setScale(FONTSIZE2);
        // Labels are scaled 1.2, so getWidthScaled is used to left-align them three paddings in
        // from the panel edge; love and health share one row, and wealth and career the row below.
        _loveText.setX(AROUND_X_OFFSET+PADDING*_worldScale*3 + _loveText.getWidthScaled()*0.5f);

        // 财富
        _wealthText = new Text(AROUND_X_OFFSET+PADDING*_worldScale*3,
                _loveText.getY()-_loveText.getHeight()*0.5f-PADDING*_worldScale*5,
                font,
                getActivity().getString(R.string.lottery_wealth),
                3, getController().getVBOM());
        _huds.attachChild(_wealthText);
        _wealthText.setScale(FONTSIZE2);
        _wealthText.setX(AROUND_X_OFFSET+PADDING*_worldScale*3 + _wealthText.getWidthScaled()*0.5f);

        // 健康
        _healthText = new Text(bounds.getCenterX(),
                _loveText.getY(),
                font,
                getActivity().getString(R.string.lottery_health),
                3, getController().getVBOM());
        _huds.attachChild(_healthText);
        _healthText.setScale(FONTSIZE2);
        // The right column of labels starts two paddings right of the screen center.
        _healthText.setX(bounds.getCenterX()+PADDING*_worldScale*2 + _healthText.getWidthScaled()*0.5f);

        // 事业
        _careerText = new Text(AROUND_X_OFFSET+PADDING*_worldScale*3,
                _wealthText.getY(),
                font,
                getActivity().getString(R.string.lottery_career),
                3, getController().getVBOM());
        _huds.attachChild(_careerText);
        _careerText.setScale(FONTSIZE2);
        _careerText.setX(bounds.getCenterX()+PADDING*_worldScale*2 + _careerText.getWidthScaled()*0.5f);

        STAR_W = _resultPanelSprite.getWidth()*0.05f;
        STAR_H = STAR_W;

        // 爱情
        _loveRating = new StarRating(star_off, star_on, 5,
                _loveText.getX()+_loveText.getWidth()*0.5f+PADDING*_worldScale*1,
                _loveText.getY(),
                STAR_W, STAR_H,
                getController().getVBOM());
        _huds.attachChild(_loveRating);
        // Each small rating is placed two paddings right of its label's scaled right edge; the
        // constructor X is only provisional.
        _loveRating.setX(_loveText.getX()+_loveText.getWidthScaled()*0.5f+PADDING*_worldScale*2+_loveRating.getWidth()*0.5f);

        // 财富
        _wealthRating = new StarRating(star_off, star_on, 5,
                _wealthText.getX()+_wealthText.getWidth()*0.5f+PADDING*_worldScale*1,
                _wealthText.getY(),
                STAR_W, STAR_H,
                getController().getVBOM());
        _huds.attachChild(_wealthRating);
        _wealthRating.setX(_wealthText.getX()+_wealthText.getWidthScaled()*0.5f+PADDING*_worldScale*2+_wealthRating.getWidth()*0.5f);

        // 健康
        _healthRating = new StarRating(star_off, star_on, 5,
                _healthText.getX()+_healthText.getWidth()*0.5f+PADDING*_worldScale*1,
                _healthText.getY(),
                STAR_W, STAR_H,
                getController().getVBOM());
        _huds.attachChild(_healthRating);
        _healthRating.setX(_healthText.getX()+_healthText.getWidthScaled()*0.5f+PADDING*_worldScale*2+_healthRating.getWidth()*0.5f);

        // 事业
        _careerRating = new StarRating(star_off, star_on, 5,
                _careerText.getX()+_careerText.getWidth()*0.5f+PADDING*_worldScale*1,
                _careerText.getY(),
                STAR_W, STAR_H,
                getController().getVBOM());
        _huds.attachChild(_careerRating);
        _careerRating.setX(_careerText.getX()+_careerText.getWidthScaled()*0.5f+PADDING*_worldScale*2+_careerRating.getWidth()*0.5f);

        // 结果
        options = new TextOptions(AutoWrap.CJK, RMSG_W-PADDING*_worldScale*12, HorizontalAlign.LEFT, Constants.TP_FONT_LEADING*_worldScale*0.5f);

        // The description holds up to 80 characters, the length showLuckResult cuts longer
        // narration down to, and is left-aligned with the label column.
        _resultDescription = new Text(AROUND_X_OFFSET + PADDING * _worldScale * 3,
                bounds.getCenterY()-0.05f*RMSG_H,
                font,
                " ... ",
                80,
                options,
                getController().getVBOM());
        _resultDescription.setAutoWrapWidth(RMSG_W - PADDING * _worldScale * 3);
        _resultDescription.setLeading(Constants.TP_FONT_LEADING * _worldScale * 0.5f);
        _resultDescription.setX(AROUND_X_OFFSET+PADDING*_worldScale*3 + _resultDescription.getWidthScaled()*0.5f);
        _resultDescription.setY(_resultPanelSprite.getY()+RMSG_H*0.03f);
        _resultDescription.setColor(fromHexString("#ffffff"));
        _huds.attachChild(_resultDescription);

        // 宜
        _resultDoTitle = new Text(bounds.getCenterX() - _resultPanelSprite.getWidth() * 0.5f + PADDING * _worldScale * 2, _resultPanelSprite.getY() - RMSG_H * 0.11f,
                font, getActivity().getString(R.string.lottery_dotitle), 5, getController().getVBOM());

        _resultDoTitle.setAutoWrapWidth(0.5f * RMSG_W);
        _resultDoTitle.setColor(fromHexString("#ffffff"));
        _huds.attachChild(_resultDoTitle);
        // The do title is left-aligned four paddings inside the panel; the no-do title below uses
        // the do title's width for its X.
        _resultDoTitle.setX(bounds.getCenterX() - _resultPanelSprite.getWidth() * 0.5f + PADDING * _worldScale * 4 + _resultDoTitle.getWidth() * 0.5f);

        _resultDoText = new Text(_resultDoTitle.getX(), _resultDoTitle.getY() - _resultDoTitle.getHeight() * 0.5f - PADDING * _worldScale * 2,
                font, "..", 40, getController().getVBOM());
        _resultDoText.setAutoWrapWidth(0.5f * RMSG_W);
        _resultDoText.setColor(fromHexString("#ffffff"));
        _huds.attachChild(_resultDoText);
        // The do text sits on its title's row, to the right; showLuckResult repeats this X formula
        // after changing the text, since the width changes with it.
        _resultDoText.setX(_resultDoTitle.getX() + _resultDoText.getWidth() * 0.5f + PADDING * _worldScale * 4);
        _resultDoText.setY(_resultDoTitle.getY());

        // 忌
        _resultNoDoTitle = new Text(bounds.getCenterX() - _resultPanelSprite.getWidth() * 0.5f + PADDING * _worldScale * 2, _resultPanelSprite.getY() - RMSG_H * 0.17f,
                font, getActivity().getString(R.string.lottery_nodotitle), 5, getController().getVBOM());
        _resultNoDoTitle.setAutoWrapWidth(0.5f * RMSG_W);
        _resultNoDoTitle.setColor(fromHexString("#ffffff"));
        _huds.attachChild(_resultNoDoTitle);
        _resultNoDoTitle.setX(bounds.getCenterX() - _resultPanelSprite.getWidth() * 0.5f + PADDING * _worldScale * 4 + _resultDoTitle.getWidth() * 0.5f);

        _resultNoDoText = new Text(bounds.getCenterX() - _resultPanelSprite.getWidth() * 0.5f + PADDING * _worldScale * 2, _resultNoDoTitle.getY() - _resultNoDoTitle.getHeight() * 0.5f - PADDING * _worldScale * 2,
                font, "..", 40, getController().getVBOM());
        _resultNoDoText.setAutoWrapWidth(0.5f * RMSG_W);
        _resultNoDoText.setColor(fromHexString("#ffffff"));
        _huds.attachChild(_resultNoDoText);
        _resultNoDoText.setX(_resultNoDoTitle.getX() + _resultNoDoText.getWidth() * 0.5f + PADDING * _worldScale * 4);
        _resultNoDoText.setY(_resultNoDoTitle.getY());

        // 请求按钮
        final float BUTTON2_W = bounds.getWidth() * 0.5f;
        final float BUTTON2_H = 56 * (BUTTON2_W / 256);
        // Text for the avatar slot, holding up to 30 characters: it starts as a question mark and
        // later shows the destiny nickname.
        _avatarText = new Text(bounds.getCenterX(), 0, font, "?", 30, getController().getVBOM());
        _huds.attachChild(_avatarText);
        _avatarText.setScale(FONTSIZE2);

        CreateUtils.trace(this,"(jdoe _tableSprite.getY())=="+_tableSprite.getY());
        // The main action button uses the 256x56 texture ratio at half the screen width; showBOD
        // and showLuckResult move it and swap its label per screen.
        _playButton = new SizedButton(bounds.getCenterX(),
                _tableSprite.getY() + BUTTON2_H*0.3f,
                BUTTON2_W, BUTTON2_H,
                BUTTON2_W, BUTTON2_H,
                LotteryActivity.getResManager().getTextureRegion("cg-button-large"),
                getController().getVBOM(),
                getController());
        _huds.attachChild(_playButton);

        // The label position is in the button's local space, so half the button size centers it.
        _buttonText = new Text(BUTTON2_W*0.5f, BUTTON2_H*0.5f,
                font, getActivity().getString(
                R.string.lottery_horoscope), 30, getController().getVBOM());
        _buttonText.setColor(fromHexString("#ffffff"));
        _playButton.attachChild(_buttonText);
        _buttonText.setScale(0.8f);
    }

    /**
     * Draws one horizontal line across all three scrollers at a third of the box height above
     * center minus 12, another at a third below center plus 22, and vertical dividers at the right
     * edges of the year and month boxes. With a box height of 282.4, the top line lies 82.1 above
     * center and the bottom 72.1 below.
     */
    private void drawDateLine() {
        //绘制线
        float pX1 = mYearScroller.getX() - mYearScroller.getWidth() / 2;
        float pY1 = mYearScroller.getY() + mYearScroller.getHeight() / 3 - 12;
        float pX2 = mDayScroller.getX() + mDayScroller.getWidth() / 2;
        float pY2 = mYearScroller.getY() + mYearScroller.getHeight() / 3 - 12;
        mDateTopLine = drawLine(pX1, pY1, pX2, pY2);

        pY2 = mYearScroller.getY() - mYearScroller.getHeight() / 3 + 22;
        mDateBottomLine = drawLine(pX1, pY2, pX2, pY2);

        pX1 = mYearScroller.getX() + mYearScroller.getWidth() * 0.5f;
        // The vertical dividers use pY1 and the updated pY2, so they span exactly between the two
        // horizontal lines.
        mDateYearRightLine = drawLine(pX1, pY1, pX1, pY2);

        pX1 = mMonthScroller.getX() + mMonthScroller.getWidth() * 0.5f;
        mDateMonthRightLine = drawLine(pX1, pY1, pX1, pY2);
    }

    /**
     * Shows or hides the four grid lines, skipping any the pool failed to supply.
     */
    private void setLineVisible(boolean pVisible) {
        if (mDateTopLine != null) {
            mDateTopLine.setVisible(pVisible);
        }
        if (mDateBottomLine != null) {
            mDateBottomLine.setVisible(pVisible);
        }
        if (mDateYearRightLine != null) {
            mDateYearRightLine.setVisible(pVisible);
        }
        if (mDateMonthRightLine != null) {
            mDateMonthRightLine.setVisible(pVisible);
        }
    }

    /**
     * Standard alpha blending, so the transparent parts of the shape show what lies beneath.
     */
    private void enableAlpha(Shape shape){
        shape.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    }

    /**
     * Star burst: up to 50 particles spawned at 40 to 50 a second from a 1-pixel circle, with
     * additive blending. Over the first two seconds of each particle's life it turns a full
     * circle, shrinks from scale 2 to 0.1 and fades from alpha 1 to 0.
     */
    private void setupEmitter(){
        trace("setupEmitter()");
        final Size bounds = getController().getBounds();
        _emitter = new CircleParticleEmitter(bounds.getCenterX(), bounds.getCenterY(), 1);

        _emitterSystem = new SpriteParticleSystem(_emitter, 40, 50, 50, LotteryActivity.getResManager().getTextureRegion("cg-star"), getController().getVBOM());
        _emitterSystem.addParticleInitializer(new BlendFunctionParticleInitializer<>(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE));
        _emitterSystem.addParticleInitializer(new GravityParticleInitializer<>());
        // Each particle expires between 0 and 5 seconds after spawning; one living past two
        // seconds stays at its final scale and zero alpha until then.
        _emitterSystem.addParticleInitializer(new ExpireParticleInitializer<>(0f, 5));
        _emitterSystem.addParticleModifier(new RandomDirectionModifier(10));
        _emitterSystem.addParticleInitializer(new RotationParticleInitializer<>(0, 360));
        _emitterSystem.addParticleModifier(new RotationParticleModifier<>(0, 2, 0, 360));
        _emitterSystem.addParticleModifier(new ScaleParticleModifier<>(0, 2, 2, 0.1f));
        _emitterSystem.addParticleModifier(new AlphaParticleModifier<>(0, 2, 1f, 0f));
        _emitterSystem.setZIndex(11);
        getController().getScene().attachChild(_emitterSystem);

        // 默认不发射粒子
        _emitterSystem.setParticlesSpawnEnabled(false);
    }

    /**
     * Starts a coin rain of the given count: a zero count returns at once, otherwise the lists are
     * created on first use, any previous rain is cleared and the remaining count is set. A
     * negative count still clears and sets raining, but addParticle spawns nothing without a
     * positive remainder.
     */
    public void showerCoins(int quantity){
        if(quantity == 0) return;

        // 启动金币雨，先清除已有的粒子
        if(_rainParticles == null){
            _rainParticles = new SmartList<>();
            _rainPool = new SmartList<>(Constants.TP_MAX_PARTICLES);
        }

        // Clearing also empties the pool, so every particle of a new shower is built fresh while
        // the old ones leave through the remove queue.
        clearShower();

        _raining = true;
        _coinsToShower = quantity;
    }

    /**
     * While raining, each update detaches dead particles, resets them and moves them into the
     * pool, removing them through the iterator so the walk over the list stays valid; then one
     * spawn attempt follows.
     */
    private void onUpdateShower(){
        if(_raining && _rainParticles != null){
            Iterator<RainParticle> it = _rainParticles.iterator();

            while(it.hasNext()){
                RainParticle entity = it.next();

                if(entity.isDead()){
                    entity.detachSelf();
                    entity.resetForReuse();
                    _rainPool.add(entity);
                    it.remove();
                }
            }

            // 不是每一帧都加
            _particleCounter++;
            // The counter rises before the attempt, so with an interval of 2 the first update
            // (count 1) spawns nothing and the second (count 2) spawns one.
            addParticle();
        }
    }

    /**
     * Spawns at most one particle per call, and only when coins remain, fewer than
     * TP_MAX_PARTICLES are active and the counter hits the interval. A pooled particle is reused
     * first; otherwise a new one is built from RainData with a randomly numbered star image, sized
     * by the data's frame size times the world scale.
     */
    private void addParticle(){
        final int freq = 2;
        final String ptype = RainData.RAIN_TYPE_COIN;
        RainParticle particle = null;

        if(freq != -1 && _coinsToShower > 0 && _rainParticles.size() < Constants.TP_MAX_PARTICLES && (_particleCounter % freq) == 0){
            if (_rainPool.size() > 0) {// 从池中找到一个
                // removeFirst takes the particle that has waited longest in the pool.
                particle = _rainPool.removeFirst();

            } else if (_rainPool.size() < Constants.TP_MAX_PARTICLES) {
                RainData data = new RainData();
                int index = MathUtils.random(7) + 1;
                // 创建一个粒子
                data.setParticleImage("cg-star" + index);
                data.setParticleType(ptype);

                final Size bounds = getController().getBounds();

                final float w = _worldScale * data.getFrameW();
                final float h = _worldScale * data.getFrameH();
                VertexBufferObjectManager vbom = getController().getVBOM();

                particle = new RainParticle(data, bounds, 0, 0, w, h, vbom);
            }

            if (particle != null) {
                // Only a particle that is actually attached counts against the remaining coins.
                _coinsToShower--;
                _effects.attachChild(particle);
                _rainParticles.add(particle);
            }

        } else if (_coinsToShower == 0 && _rainParticles.size() == 0) {
        }
    }

    /**
     * Stops spawning and recycling; particles already attached are not detached here.
     */
    public void stopShower(){
        _raining = false;
    }

    /**
     * Hides every active and pooled particle and queues it to be detached on the next update, then
     * empties both lists; this needs _removeQueue from initialize and the lists from showerCoins.
     */
    private void clearShower(){
        RainParticle entity;
        int i;

        for(i=0; i< _rainParticles.size(); i++){
            entity = _rainParticles.get(i);
            entity.setVisible(false);
            _removeQueue.add(entity);
        }
        _rainParticles.clear();

        for(i=0; i<_rainPool.size(); i++){
            entity = _rainPool.get(i);
            entity.setVisible(false);
            _removeQueue.add(entity);
        }
        _rainPool.clear();
    }

    /**
     * Birthday input screen: clears the view, hides the NPC group, fades in the panel and loads
     * the model's stored date into the scrollers. The model must already hold a BirthdayData,
     * since its getters are called directly; locked true shows the date read-only.
     */
    public void showBOD(Boolean locked){
        resetView();

        _npcSprite.setVisible(false);
        _shineSprite.setVisible(false);
        _tableSprite.setVisible(false);

        // 消息框
        _shortPanelMainText.setVisible(true);
        _shortPanelTitleText.setVisible(true);
        _shortPanelSprite.setVisible(true);
        _shortPanelSprite.setAlpha(0f);
        fadeIn(_shortPanelSprite, Constants.FADE_HALF_DURATION);
        // The panel moves to 1.95 times the table's Y: with the table at 330 that is 643.5.
        _shortPanelSprite.setY(_tableSprite.getY()*1.95f);

        // 按钮
        _buttonText.setText(getActivity().getString(R.string.lottery_horoscope));

        _playButton.setVisible(true);
        _playButton.setAlpha(1f);
        // The button's bottom rests five paddings above the panel's bottom edge.
        _playButton.setY(_shortPanelSprite.getY()-_shortPanelSprite.getHeight()*0.5f
                + _playButton.getHeight()*0.5f
                + PADDING*_worldScale*5);

        trace("showBOD() "+getModel().getBOD());
        BirthdayData data = getModel().getBOD();
        String year = data.getYear();
        String month = data.getMonth();
        String day = data.getDay();

        trace("showBOD() year " + year);
        mYearScroller.setSelected(year);
        trace("showBOD() month " + month);
        mMonthScroller.setSelected(month);
        trace("showBOD() day " + day);
        mDayScroller.setSelected(day);

        if(locked) {
            mYearScroller.setEnabled(false);
            mMonthScroller.setEnabled(false);
            mDayScroller.setEnabled(false);
        } else {
            // 正在输入新的信息
            mYearScroller.setEnabled(true);
            mMonthScroller.setEnabled(true);
            mDayScroller.setEnabled(true);
        }
        mYearScroller.setVisible(true);
        mMonthScroller.setVisible(true);
        mDayScroller.setVisible(true);
    }

    /**
     * Fills and shows the result panel from the model's LuckData: fades out the NPC group, adds
     * the sign icon, writes title, description and do and no-do texts cut to each Text's capacity,
     * and sets five star ratings. The play button is relabelled for the next step, and the avatar
     * slot is positioned for loadAvatar.
     */
    public void showLuckResult(){
        Size bounds = getController().getBounds();
        resetView();

        setLineVisible(false);

        LuckData luckData = getModel().getLuckData();

        // 隐藏一些元素
        fadeOut(_npcSprite, Constants.FADE_IN_DURATION);
        fadeOut(_tableSprite, Constants.FADE_IN_DURATION);
        fadeOut(_shineSprite, Constants.FADE_IN_DURATION);

        // 显示
        _footerText.setVisible(false);
        _footerText.setAlpha(1f);

        _resultPanelSprite.setVisible(true);
        _resultPanelSprite.setAlpha(0f);
        fadeIn(_resultPanelSprite, Constants.FADE_HALF_DURATION);

        _resultHoroBase.setVisible(true);
        //根据星座加图标
        addHoroIcon(luckData.getConstellation());
        CreateUtils.trace(this,"showLuckResult(luckData.getConstellation())=="+luckData.getConstellation());


        _resultTitle.setVisible(false);
        String title = luckData.getConstellation();
        // A string longer than the text's capacity is cut to that many characters; _resultTitle
        // holds 10, so a 12-character name keeps its first 10.
        if(title.length() > _resultTitle.getCharactersMaximum()){
            title = luckData.getConstellation().substring(0, _resultTitle.getCharactersMaximum());
        }
        CreateUtils.trace(this,"showLuckResult(_resultTitle)=="+title);
        _resultTitle.setText(title);

        _resultDescription.setVisible(true);
        String result = luckData.getNarrate();
        if(result.length() > _resultDescription.getCharactersMaximum()){
            result = luckData.getNarrate().substring(0, _resultDescription.getCharactersMaximum());
        }
        _resultDescription.setText(result);

        _loveRating.setVisible(true);
        _loveText.setVisible(true);
        _wealthText.setVisible(true);
        _bigRating.setVisible(true);
        _wealthRating.setVisible(true);
        _healthText.setVisible(true);
        _careerText.setVisible(true);
        _careerRating.setVisible(true);
        _healthRating.setVisible(true);
        _resultDoTitle.setVisible(true);
        _resultDoText.setVisible(true);
        _resultNoDoTitle.setVisible(true);
        _resultNoDoText.setVisible(true);

        _avatarText.setVisible(true);

        String resultCanDo = luckData.getSuitable();
        if(resultCanDo.length() > _resultDoText.getCharactersMaximum()){
            resultCanDo = luckData.getSuitable().substring(0, _resultDoText.getCharactersMaximum());
        }
        _resultDoText.setText(resultCanDo);
        // X is recomputed because the new text has a new width.
        _resultDoText.setX(_resultDoTitle.getX()+_resultDoText.getWidth()*0.5f+PADDING*_worldScale*4);

        String resultNoDo = luckData.getUnsuitable();
        if(resultNoDo.length() > _resultNoDoText.getCharactersMaximum()){
            resultNoDo = luckData.getUnsuitable().substring(0, _resultNoDoText.getCharactersMaximum());
        }
        _resultNoDoText.setText(resultNoDo);
        _resultNoDoText.setX(_resultNoDoTitle.getX() + _resultNoDoText.getWidth() * 0.5f + PADDING * _worldScale * 4);



        // All five values are parsed in one block, so one bad value zeroes every rating: love "4"
        // and treasure "x" first set love to 4, then the catch resets all five to 0. A null value
        // fails the same way.
        try {
            _loveRating.setStars(Integer.parseInt(luckData.getLove()));
            _wealthRating.setStars(Integer.parseInt(luckData.getTreasure()));
            _bigRating.setStars(Integer.parseInt(luckData.getSummary()));
            _healthRating.setStars(Integer.parseInt(luckData.getHealth()));
            _careerRating.setStars(Integer.parseInt(luckData.getCause()));
        } catch (Exception e){
            _loveRating.setStars(0);
            _bigRating.setStars(0);
            _wealthRating.setStars(0);
            _healthRating.setStars(0);
            _careerRating.setStars(0);
        }

        // 按钮
        _buttonText.setText(getActivity().getString(R.string.lottery_destiny));
        _buttonText.setVisible(true);

        _playButton.setVisible(true);
        _playButton.setAlpha(1f);
        // The button sits ten paddings above the result panel's bottom edge.
        _playButton.setY(_resultPanelSprite.getY() - _resultPanelSprite.getHeight() * 0.5f + PADDING * _worldScale * 10);

        _avatarText.setVisible(false);
        // The avatar slot lies 1.8 button heights above the button center, plus half the text
        // height and three paddings; loadAvatar uses the same formula for the avatar sprite.
        _avatarText.setY(_playButton.getY() + _playButton.getHeight() * 1.8f + _avatarText.getHeight() * 0.5f + PADDING * _worldScale * 3);

        // The sign base follows the slot, 1.5 paddings lower.
        _resultHoroBase.setX(_avatarText.getX());
        _resultHoroBase.setY(_avatarText.getY()-(PADDING*_worldScale*1.5f));

    }

    /**
     * 根据星座（编号或名称）添加星座图标
     */
    private void addHoroIcon(String constellation){
        // Stores the raw constellation value in user settings under KeyConstellation before
        // mapping it.
        SettingsManagement.user().put("KeyConstellation", constellation);
        // Each branch accepts either a numeric code or the sign's Chinese name; any unmatched
        // value keeps the capricorn texture.
        String texId = "hs-capricorn";
        if(constellation.equals("1") || constellation.equals("摩羯座")) {
            texId = "hs-capricorn";
        } else if(constellation.equals("6") || constellation.equals("双子座")) {
            texId = "hs-gemini";
        } else if(constellation.equals("3") || constellation.equals("双鱼座")) {
            texId = "hs-pisces";
        } else if(constellation.equals("9") || constellation.equals("处女座")) {
            texId = "hs-virgo";
        } else if(constellation.equals("10") || constellation.equals("天秤座")) {
            texId = "hs-libra";
        } else if(constellation.equals("11") || constellation.equals("天蝎座")) {
            texId = "hs-scorpio";
        } else if(constellation.equals("12") || constellation.equals("射手座")) {
            texId = "hs-sagittarius";
        } else if(constellation.equals("8") || constellation.equals("狮子座")) {
            texId = "hs-leo";
        } else if(constellation.equals("4") || constellation.equals("白羊座")) {
            texId = "hs-aries";
        } else if(constellation.equals("5") || constellation.equals("金牛座")) {
            texId = "hs-taurus";
        } else if(constellation.equals("2") || constellation.equals("水瓶座")) {
            texId = "hs-aquarius";
        } else if(constellation.equals("7") || constellation.equals("巨蟹座")) {
            texId = "hs-cancer";
        }

        // The icon keeps the 422x288 texture ratio at 60% of the panel width: with a 972 panel
        // that is 583.2 by about 398.
        float w = _resultPanelSprite.getWidth() * 0.6f;
        float h = 288 * (w / 422);
        ITextureRegion region = LotteryActivity.getResManager().getTextureRegion(texId);

        // A missing texture skips the icon; otherwise a new sprite is made on every call, and
        // resetView detaches the previous one.
        if(region != null){
            CreateUtils.trace(this, "addHoroIcon(_resultPanelSprite.getY())==" + _resultPanelSprite.getY());
            CreateUtils.trace(this, "addHoroIcon(_resultPanelSprite.getHeight())==" + _resultPanelSprite.getHeight());
            CreateUtils.trace(this, "addHoroIcon(iconWidth)==" + w);
            CreateUtils.trace(this, "addHoroIcon(_worldScale)==" + _worldScale);

            _resultHoroIcon = new UniformColorSprite(_resultPanelSprite.getX() + PADDING * _worldScale,
                    _resultPanelSprite.getY() + _resultPanelSprite.getHeight() * 0.5f - PADDING * _worldScale * 9,
                    w, h,
                    region,
                    getController().getVBOM());

            enableAlpha(_resultHoroIcon);
            _huds.attachChild(_resultHoroIcon);
            // Fades from alpha 0 to 1 over 3 seconds.
            fadeIn(_resultHoroIcon,3);
        }
    }

    /**
     * Moves the star burst onto the avatar text, restarts shining and sets _destiny so each update
     * spins the question mark; the button stays visible.
     */
    public void showDestiny(){
        _emitter.setCenterX(_avatarText.getX());
        _emitter.setCenterY(_avatarText.getY());

        _playButton.setVisible(true);
        startShining();
        _destiny = true;
    }

    /**
     * Shows the matched nickname and starts the avatar download; the sprite itself is added later
     * by loadAvatar from the download callback. The spin and effects are stopped first.
     */
    public void showDestinyResult(DestinyData destinyData){
        _playButton.setVisible(true);
        _buttonText.setText(getActivity().getString(R.string.lottery_destiny_go));
        _destiny = false;
        _avatarText.setRotation(0f);
        String nickname = destinyData.getDestine_nickname();
        // The nickname is cut to the text's 30-character capacity.
        if(nickname.length() > _avatarText.getCharactersMaximum()){
            nickname = nickname.substring(0, _avatarText.getCharactersMaximum());
        }
        _avatarText.setText(nickname);
        _avatarText.setScale(1f);
        _avatarText.setVisible(true);

        stopShining();
        stopShower();

        final String avatarStr = destinyData.getDestine_avatar();
        // The local target path joins the server directory with the path part that QiniuUtil
        // extracts from the avatar value.
        final String targetPath = FileUtil.getFilePath(FileUtil.getServerDir(), QiniuUtil.getQiniuPathFromUrl(avatarStr));
        // 相对路径时补全七牛地址并请求缩略图
        String avatarUrl;
        // Values starting with http are used as given; any other value is treated as a relative
        // path, prefixed through fixQiniuServerUrl and suffixed with AVATAR_HALVED.
        if (avatarStr.startsWith("http")) {
            avatarUrl = avatarStr;
        } else {
            avatarUrl = QiniuUtil.fixQiniuServerUrl(avatarStr) + AVATAR_HALVED;
        }
        trace("showDestinyResult() avatar "+avatarUrl);
        // Both outcomes end in loadAvatar; failure passes an empty path with the flag false, which
        // selects the fallback icon.
        FileDownloader.downloadFile(avatarUrl, targetPath, new Callback() {
            @Override
            public void onSuccess(Result result) {
                loadAvatar(result.target.getAbsolutePath(), true);
            }
            @Override
            public void onFailed(Exception e) {
                loadAvatar("", false);
            }
        });
    }

    /**
     * 加载头像
     * @param loadUrl 下载后的本地路径
     * @param loadSuccess 是否下载成功
     */
    private void loadAvatar(String loadUrl, Boolean loadSuccess) {
        trace("loadAvatar() "+loadUrl);
        // The scene may have been destroyed while the download was running.
        if(_shortPanelSprite == null || _huds == null || _avatarText == null || _resultHoroBase == null){
            return;
        }
        // Falls back to icon-mystic when the download failed or the loaded path yields no region;
        // an exception from the lookup returns without adding anything.
        ITextureRegion region = null;
        String aid = "icon-mystic";

        if (loadSuccess) {
            // Loads the file at 100 by 100 with its own path as the key, then looks the region up
            // by that same key.
            LotteryActivity.getResManager().loadRes(loadUrl, loadUrl, ResPathType.TYPE_LOCAL, 100, 100);
            try {
                region = ResManager.getInstance().getTextureRegion(loadUrl);
            } catch (Exception e){
                e.printStackTrace();
                return;
            }
        }
        // 避免头像加载失败
        if(region == null){
            region = LotteryActivity.getResManager().getTextureRegion(aid);
        }

        // The avatar is square at 70% of the sign base width: at width 1080 the base is 194.4, so
        // the avatar is about 136.
        float w = _resultHoroBase.getWidth() * 0.7f;
        float h = _resultHoroBase.getWidth() * 0.7f;

        _avatarSprite = new UniformColorSprite(_shortPanelSprite.getX(),
                _shortPanelSprite.getY()+_shortPanelSprite.getHeight()*0.5f-PADDING*_worldScale*4-0.5f*h,
                w, h,
                region,
                getController().getVBOM());

        _huds.attachChild(_avatarSprite);
        // Y is overridden to the avatar slot that showLuckResult computed for the avatar text and
        // sign base.
        _avatarSprite.setY(_playButton.getY() + _playButton.getHeight() * 1.8f + _avatarText.getHeight() * 0.5f + PADDING * _worldScale * 3 - (PADDING * _worldScale * 1.5f));

        enableAlpha(_avatarSprite);

        Size bounds = getController().getBounds();
        float GT_W = bounds.getWidth() * 0.18f;
        float GT_H = 185 * (GT_W / 185);
        // A background sprite the size of the sign base is added behind the slot on every call;
        // resetView detaches it.
        _resultHoroBaseBg = new UniformColorSprite(bounds.getCenterX(),
                _resultPanelSprite.getY()+_resultPanelSprite.getHeight()*0.5f-GT_W*0.5f-PADDING*_worldScale*2,
                GT_W, GT_H,
                LotteryActivity.getResManager().getTextureRegion("hs-scope-base_bg"),
                getController().getVBOM());
        enableAlpha(_resultHoroBaseBg);
        _huds.attachChild(_resultHoroBaseBg);
        _resultHoroBaseBg.setY(_playButton.getY() + _playButton.getHeight() * 1.8f + _avatarText.getHeight() * 0.5f + PADDING * _worldScale * 3- (PADDING * _worldScale * 1.5f));
        fadeIn(_resultHoroBaseBg, Constants.FADE_IN_DURATION);

        // 渐现
        fadeIn(_avatarSprite, Constants.FADE_IN_DURATION);
        // Made touchable; resetView unregisters it before detaching.
        getController().getScene().registerTouchArea(_avatarSprite);

        // The nickname moves below the avatar, four paddings under its bottom edge.
        _avatarText.setY(_avatarSprite.getY()-_avatarSprite.getHeight()*0.5f - PADDING*_worldScale*4- _avatarText.getHeight()*0.5f);

        // The sign base moves onto the avatar and is hidden, leaving the background sprite visible
        // there.
        _resultHoroBase.setX(_avatarSprite.getX());
        _resultHoroBase.setY(_avatarSprite.getY() );
        _resultHoroBase.setVisible(false);

    }

    /**
     * Starts the shine animation and particle spawning only when the scene exists, but speeds up
     * the emblem and plays the sound either way.
     */
    public void startShining(){
        // 启动粒子和动画，同时增加速度
        if(_shineSprite != null) {
            _shineSprite.animate(32L);
            _emitterSystem.setParticlesSpawnEnabled(true);
        }
        _speed = FAST_SPEED;
        if (LotteryActivity.getSndManager() != null){
            LotteryActivity.getSndManager().playSound("awesome");
        }

    }

    /**
     * Stops new star particles and returns the emblem to normal speed; particles already alive run
     * out by their expiry, and the shine animation keeps running.
     */
    public void stopShining(){
        if (_shineSprite != null) {
        }
        _speed = NORMAL_SPEED;
        if(_emitterSystem != null) {
            _emitterSystem.setParticlesSpawnEnabled(false);
        }
    }

    /**
     * Shared reset for the show methods: hides panels and scrollers, detaches the per-result
     * sprites so the next result builds fresh ones, zeroes the ratings and stops effects. It uses
     * many entities without null checks, so the scene must already be built.
     */
    public void resetView(){
        _emblemSprite.setVisible(false);
        _emblemSprite.setAlpha(0);

        _shortPanelMainText.setVisible(false);
        _shortPanelTitleText.setVisible(false);
        _shortPanelSprite.setVisible(false);
        mYearScroller.setVisible(false);
        mMonthScroller.setVisible(false);
        mDayScroller.setVisible(false);

        _playButton.setVisible(false);

        _footerText.setVisible(false);

        _resultPanelSprite.setVisible(false);
        _resultHoroBase.setVisible(false);
        if(_resultHoroIcon != null){
            _resultHoroIcon.detachSelf();
            _resultHoroIcon = null;
        }
        if(_resultHoroBaseBg != null){
            _resultHoroBaseBg.detachSelf();
            _resultHoroBaseBg = null;
        }
        if(_avatarSprite != null){
            getController().getScene().unregisterTouchArea(_avatarSprite);
            _avatarSprite.detachSelf();
            _avatarSprite = null;
        }
        _avatarText.setVisible(false);
        // Restores the 1.2 scale that showDestinyResult set back to 1.
        _avatarText.setScale(1.2f);

        _resultTitle.setVisible(false);
        if(_loveRating != null) {
            _loveText.setVisible(false);
            _loveRating.setStars(0);
            _loveRating.setVisible(false);
            _healthText.setVisible(false);
            _careerText.setVisible(false);
            _wealthText.setVisible(false);
            _wealthRating.setVisible(false);
            _wealthRating.setStars(0);
            _careerRating.setVisible(false);
            _careerRating.setStars(0);
            _healthRating.setVisible(false);
            _healthRating.setStars(0);
            _bigRating.setStars(0);
            _bigRating.setVisible(false);
            _resultDescription.setVisible(false);
            _resultNoDoTitle.setVisible(false);
            _resultNoDoText.setVisible(false);
            _resultDoTitle.setVisible(false);
            _resultDoText.setVisible(false);
        }

        stopShower();
        stopShining();
        resetButtons();
    }

    /**
     * Fades the emblem from 0 to TP_DRAW_LIGHT_ALPHA over 3 seconds with a cubic ease-out; reset
     * and resetView leave it at alpha 0 for this fade.
     */
    public void transitIn(){
        // 背景徽章渐现
        _emblemSprite.setVisible(true);
        AlphaModifier modifier = new AlphaModifier(3,
                0f,
                Constants.TP_DRAW_LIGHT_ALPHA,
                EaseCubicOut.getInstance());
        _emblemSprite.registerEntityModifier(modifier);
    }

    /**
     * Hides the play button and shows the quit button, both at full opacity.
     */
    private void resetButtons(){
        _playButton.setVisible(false);
        _playButton.setAlpha(1f);

        _quitButton.setAlpha(1f);
        _quitButton.setVisible(true);
    }

    /**
     * Waiting screen: after resetView, shows the NPC group and a dimmed quit button, switches the
     * footer to the waiting text, moves the star burst onto the shine sprite and starts shining.
     * The date lines are hidden to match the scrollers resetView already hid.
     */
    public void startGame(){
        resetView();

        _npcSprite.setVisible(true);
        _shineSprite.setVisible(true);
        _tableSprite.setVisible(true);
        _quitButton.setVisible(true);
        _quitButton.setAlpha(Constants.TP_DRAW_LIGHT_ALPHA);
        _footerText.setVisible(true);
        _footerText.setText(getActivity().getString(R.string.lottery_waiting));

        _emitter.setCenterX(_shineSprite.getX());
        _emitter.setCenterY(_shineSprite.getY());
        setLineVisible(false);
        startShining();
    }

    /**
     * The result string is only traced; the NPC returns to full opacity, the play button stays
     * hidden and the footer goes back to the tip text.
     */
    public void gameOver(String result){
        trace("gameOver() "+result);
        _npcSprite.setVisible(true);
        _npcSprite.setAlpha(1.0f);

        _playButton.setVisible(false);
        resetButtons();

        _footerText.setAlpha(1.0f);
        _footerText.setVisible(true);
        _footerText.setText(getActivity().getString(R.string.lottery_tip));
    }

    /**
     * Moves a sprite vertically from its current position to destinationY over the given seconds
     * with a cubic ease-out, and returns the modifier so a caller can attach a listener.
     */
    private MoveModifier moveDown(Sprite tableCard, float destinationY, float duration){
        MoveModifier moveModifier = new MoveModifier(duration,
                tableCard.getX(),
                tableCard.getY(),
                tableCard.getX(),
                destinationY,
                EaseCubicOut.getInstance());


        tableCard.registerEntityModifier(moveModifier);

        return moveModifier;
    }

    /**
     * Always starts from alpha 0 whatever the sprite's current alpha, so a sprite built at
     * PANEL_ALPHA ends fully opaque.
     */
    private AlphaModifier fadeIn(Sprite tableCard, float duration){
        AlphaModifier modifier = new AlphaModifier(duration,
                0f,
                1f,
                EaseCubicOut.getInstance());

        tableCard.registerEntityModifier(modifier);

        return modifier;
    }

    /**
     * Always starts from alpha 1, so a partly transparent sprite jumps to opaque before it fades.
     */
    private AlphaModifier fadeOut(Sprite tableCard, float duration){
        AlphaModifier modifier = new AlphaModifier(duration,
                1f,
                0f,
                EaseCubicOut.getInstance());

        tableCard.registerEntityModifier(modifier);

        return modifier;
    }


    /**
     * 绘制线段
     *
     * @param pX1 起点x
     * @param pY1 起点y
     * @param pX2 终点x
     * @param pY2 终点y
     * @return 线段，获取失败时为null
     */
    private Line drawLine(float pX1,
                          float pY1,
                          float pX2,
                          float pY2) {
        // Lines come from the shared pool; an empty pool or any exception leaves the result null,
        // which callers must allow for.
        Line mLine = null;
        try {
            mLine = GraphicLinePoolManager.getInstance().getLine();
            if (mLine != null) {
                mLine.setPosition(pX1, pY1, pX2, pY2);
                // The line width is a quarter padding: 2 design pixels, or 3.375 at scale 1.6875.
                mLine.setLineWidth(PADDING*_worldScale / 4);
                _huds.attachChild(mLine);
                mLine.setColor(fromHexString("#ffffff"));
                mLine.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mLine = null;
        }

        return mLine;
    }
}
