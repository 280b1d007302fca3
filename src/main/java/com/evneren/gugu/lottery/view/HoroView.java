/*
 * Builds and drives an AndEngine scene for a horoscope lottery screen. It has a birthday picker
 * made of three vertical scrollers, a luck result panel with five star ratings and do/don't texts,
 * and a "destiny" step that spins the avatar label and then downloads and shows a matched avatar.
 * initialize sets _worldScale from the bounds width, and setupScene then creates the sprites,
 * setupUI, setupEffects and setupEmitter in that order, because later layout reads earlier
 * entities' positions. The controller then calls showBOD, showLuckResult, showDestiny,
 * showDestinyResult, startGame or gameOver, and each show step first calls resetView to hide
 * everything. Every frame, onGameManagedUpdate spins the emblem, advances the pooled particle
 * shower and detaches queued entities once their modifiers end. destroy nulls the shared fields,
 * and the late download callback checks those fields before touching the scene.
 */
package com.evneren.gugu.lottery.view;

import android.opengl.GLES20;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.evneren.gugu.R;
import com.evneren.gugu.api.API;
import com.evneren.gugu.create.Size;
import com.evneren.gugu.create.game.BaseNode;
import com.evneren.gugu.create.game.RainParticle;
import com.evneren.gugu.create.game.ResPathType;
import com.evneren.gugu.create.game.SizedButton;
import com.evneren.gugu.create.game.data.RainData;
import com.evneren.gugu.create.game.modifier.RandomDirectionModifier;
import com.evneren.gugu.create.manager.ResManager;
import com.evneren.gugu.create.views.BaseView;
import com.evneren.gugu.lottery.LotteryActivity;
import com.evneren.gugu.lottery.controller.HoroController;
import com.evneren.gugu.lottery.data.BirthdayData;
import com.evneren.gugu.lottery.data.DestinyData;
import com.evneren.gugu.lottery.data.LuckData;
import com.evneren.gugu.lottery.game.StarRating;
import com.evneren.gugu.lottery.game.VScroller;
import com.evneren.gugu.lottery.model.HoroModel;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.utils.TPUtil;

import java.io.File;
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
 * View for a HoroController and its HoroModel. Its modifier callbacks are empty. It acts as the
 * scrollers' delegate, so every scroll writes the full date back into the model's birthday data.
 */
public class HoroView extends BaseView implements IModifier.IModifierListener<IEntity>, VScroller.IVScrollerDelegate {
    
    /**
     * Applied to both the short and the big panel right after they are attached, so the scene
     * behind shows through slightly.
     */
    public static float PANEL_ALPHA             = 0.85f;
    /**
     * Measured in 640-wide design pixels, and every use multiplies it by _worldScale. On a
     * 720-wide screen, _worldScale is 1.125, so one padding is 9 pixels.
     */
    public static int PADDING               = 8;
    /**
     * Degrees added to the emblem's rotation on each update call, whatever pSecondsElapsed is. At
     * 60 updates per second this gives 15 degrees per second.
     */
    public static float NORMAL_SPEED        = 0.25f;
    /**
     * Used as the emblem speed while shining and as the per-update spin of the avatar label during
     * the destiny step. At 60 updates per second this gives 240 degrees per second.
     */
    public static float FAST_SPEED          = 4.0f;
    public static int[] PRIZES = {10, 20, 1, 100};
    /**
     * Query suffix appended only to avatar paths that are not full URLs. Its w/100 and h/100 match
     * the 100x100 size that loadAvatar passes to loadRes.
     */
    public static String AVATAR_HALVED = "?imageView2/1/w/100/h/100/q/75";
    
    /**
     * Hex colour for the birthday panel's title and main text; it goes through fromHexString.
     */
    private static String PARAGRAPH_COLOR = "#ad99e6";
    private static final int TEXT_LIMIT = 80;
    
    /**
     * Additively blended emblem behind the NPC. It starts at alpha 0 and only becomes visible
     * through transitIn's alpha modifier.
     */
    private UniformColorSprite _emblemSprite;
    
    /**
     * Ratio of bounds width to the 640 design width, set in initialize before any entity is sized.
     * It stays 1.0 until then.
     */
    private float _worldScale = 1.0f;
    /**
     * HUD container at z-index 100. All panels, texts, ratings, scrollers and buttons are its
     * children, so one setVisible call hides or shows the whole UI.
     */
    private Entity _huds;
    /**
     * Container at z-index 101 for shower particles, so rain draws above the HUD.
     */
    private Entity _effects;
    /**
     * Chooses between setupScene's build branch and its re-show branch. destroy sets it back to
     * false.
     */
    private Boolean _initialized = false;
    
    private SizedButton _playButton;
    private Text _buttonText;
    /**
     * Tiled shine animation over the NPC. It is started in initialize and startShining, and
     * stopped only in reset.
     */
    private AnimatedSprite _shineSprite;
    private SizedButton _quitButton;
    private Text _footerText;
    private Text _resultTitle;
    
    private UniformColorSprite _avatarSprite;
    private Text _avatarText;
    
    private Text _resultDescription;
    
    private Text _loveText;
    private Text _wealthText;
    private Text _healthText;
    private Text _careerText;
    private StarRating _loveRating;
    private StarRating _wealthRating;
    private StarRating _healthRating;
    private StarRating _careerRating;
    /**
     * Large summary rating under the result title. The four small ratings sit beside their
     * category labels.
     */
    private StarRating _bigRating;
    
    private Text _quitText;
    
    private UniformColorSprite _shortPanelSprite;
    private Text _shortPanelMainText;
    private Text _shortPanelTitleText;
    
    /**
     * Year, month and day pickers. They are built together in setupUI, so code that checks one for
     * null treats all three as present.
     */
    private VScroller _yearScroller;
    private VScroller _monthScroller;
    private VScroller _dayScroller;
    
    private UniformColorSprite _tableSprite;
    private UniformColorSprite _npcSprite;
    
    /**
     * Big panel for the luck result. It is created once and only toggled visible.
     */
    private UniformColorSprite _resultPanelSprite;
    private UniformColorSprite _resultHoroBase;
    /**
     * Constellation icon that is created fresh on each showLuckResult and detached by resetView.
     * It is null when no luck result is on screen.
     */
    private UniformColorSprite _resultHoroIcon;
    private Text _resultNoDoTitle;
    private Text _resultDoTitle;
    private Text _resultDoText;
    private Text _resultNoDoText;
    
    /**
     * Circle emitter whose centre is moved to the shine sprite in startGame and to the avatar
     * label in showDestiny.
     */
    private BaseCircleParticleEmitter _emitter;
    private SpriteParticleSystem _emitterSystem;
    
    /**
     * True from showDestiny until showDestinyResult or reset. While true, each update spins
     * _avatarText.
     */
    private Boolean _destiny = false;
    
    /**
     * Entities waiting for their entity modifiers to finish. onGameManagedUpdate detaches each one
     * only when its modifier count reaches zero. clearShower is what fills it.
     */
    private SmartList<Rectangle> _removeQueue;
    /**
     * Particles attached to _effects and still falling. Both lists are created lazily by the first
     * showerCoins call.
     */
    private SmartList<RainParticle> _rainParticles;
    /**
     * Dead particles that were detached and reset, ready for addParticle to reuse before it
     * allocates new ones.
     */
    private SmartList<RainParticle> _rainPool;
    /**
     * Particles still to spawn in the current shower. It is decremented only when a particle is
     * actually attached.
     */
    private int _coinsToShower = 0;
    /**
     * Counts update calls while raining. addParticle spawns only on calls where this counter is a
     * multiple of its interval.
     */
    private int _particleCounter = 0;
    /**
     * Gates all shower work in onUpdateShower. stopShower clears it without removing particles.
     */
    private Boolean _raining = false;
    
    /**
     * Current emblem rotation step per update, switched between NORMAL_SPEED and FAST_SPEED by the
     * shining methods.
     */
    private float _speed = NORMAL_SPEED;
    
    public HoroView(HoroController controller) {
        super(controller);
    }
    
    @Override
    public HoroController getController() {
        return (HoroController)_controller;
    }
    
    @Override
    public HoroModel getModel() {
        return getController().getModel();
    }
    
    public SizedButton getQuitButton() {
        return _quitButton;
    }
    
    public Text getQuitText() {
        return _quitText;
    }
    
    public SizedButton getPlayButton() {
        return _playButton;
    }
    
    /**
     * Returns the NPC as a plain Sprite, so callers outside only see base sprite behaviour.
     */
    public Sprite getNPC() {
        return _npcSprite;
    }
    
    public UniformColorSprite getAvatarSprite() {
        return _avatarSprite;
    }
    
    @Override
    public void onVScrollerChanged(VScroller vScroller, String data)  {
        BirthdayData bod = getModel().getBOD();
        if(bod != null) {
            if(_yearScroller != null) {
                bod.setYear(_yearScroller.getSelectedData());
            }
            if(_monthScroller != null) {
                bod.setMonth(_monthScroller.getSelectedData());
            }
            if(_dayScroller != null) {
                bod.setDay(_dayScroller.getSelectedData());
            }
            
            trace("onVScrollerChanged() " + bod);
        }
    }
    
    @Override
    public void destroy() {
        // Runs the base teardown first, then releases this view's entities. Resetting _initialized
        // lets a later setupScene rebuild everything from scratch.
        super.destroy();
        
        _initialized = false;
        
        // Resets the emitter and the particle system, and detaches the system from the scene so it
        // no longer spawns or draws.
        if(_emitter != null) {
            _emitter.reset();
            _emitter = null;
        }
        
        if(_emitterSystem != null) {
            _emitterSystem.reset();
            _emitterSystem.detachSelf();
            _emitterSystem = null;
        }
        
        // Both shower lists are created together in showerCoins, so a non-null live list implies a
        // non-null pool. Live particles are destroyed and detached. Pooled particles are only
        // destroyed, because onUpdateShower already detached them when recycling.
        if(_rainParticles != null) {
            int i;
            RainParticle entity;
            for(i = 0; i < _rainParticles.size(); i++) {
                entity = _rainParticles.get(i);
                entity.destroy();
                if(entity.hasParent()) {
                    entity.detachSelf();
                }
            }
            _rainParticles.clear();
            _rainParticles = null;
            
            for(i = 0; i < _rainPool.size(); i++) {
                entity = _rainPool.get(i);
                entity.destroy();
            }
            _rainPool.clear();
            _rainPool = null;
        }
        
        if(_removeQueue != null) {
            _removeQueue.clear();
            _removeQueue = null;
        }
        
        // Nulling these fields is what loadAvatar's guard checks, so a download that finishes
        // after destroy leaves the scene alone.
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
        
        // All five ratings are built in the same setupUI pass, so the love rating's presence
        // stands for the other four.
        if(_loveRating != null) {
            _loveRating.destroy();
            _bigRating.destroy();
            _wealthRating.destroy();
            _healthRating.destroy();
            _careerRating.destroy();
        }
        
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
        
        // The three scrollers are created together in setupUI, so checking the year scroller
        // covers month and day.
        if(_yearScroller != null) {
            _yearScroller.destroy();
            _monthScroller.destroy();
            _dayScroller.destroy();
        }
        
        _yearScroller = null;
        _monthScroller = null;
        _dayScroller = null;
        _tableSprite = null;
        _npcSprite = null;
        _playButton = null;
    }
    
    @Override
    public void initialize() {
        _worldScale = getController().getBounds().getWidth() / 640.0f;
        _removeQueue = new SmartList<Rectangle>();
        setupScene();
        super.initialize();
        _shineSprite.animate(32L);
    }
    
    @Override
    public void onGameManagedUpdate(float pSecondsElapsed) {
        if (_emblemSprite != null) {
            _emblemSprite.setRotation(_emblemSprite.getRotation() + _speed);
        }
        
        if(_destiny) {
            _avatarText.setRotation(_avatarText.getRotation() + FAST_SPEED);
        }
        
        // Recycles dead particles and may spawn one new particle this frame. It returns at once
        // when no shower is running.
        onUpdateShower();
        
        Rectangle entity;
        int size = _removeQueue.size();
        if(size > 0) {
            // Walks backwards so that removing index i does not shift the entries still to be
            // visited. An entity whose modifiers are still running stays queued for a later frame.
            for(int i = (_removeQueue.size() - 1); i >= 0; i--) {
                entity = _removeQueue.get(i);
                if(entity.getEntityModifierCount() == 0) {
                    entity.detachSelf();
                    _removeQueue.remove(i);
                }
            }
        }
    }
    
    @Override
    public void setupEvents() {
        super.setupEvents();
        trace("setupEvents()");
        
        if(_yearScroller != null) {
            getController().getScene().registerTouchArea(_yearScroller);
            getController().getScene().registerTouchArea(_monthScroller);
            getController().getScene().registerTouchArea(_dayScroller);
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
    public void removeEvents() {
        super.removeEvents();
        trace("removeEvents()");
        
        if(_yearScroller != null) {
            getController().getScene().unregisterTouchArea(_yearScroller);
            getController().getScene().unregisterTouchArea(_monthScroller);
            getController().getScene().unregisterTouchArea(_dayScroller);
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
    
    @Override
    public void reset() {
        trace("reset()");
        
        if(_playButton != null) {
            _playButton.setVisible(false);
            _playButton.setAlpha(1.0f);
            _quitButton.setVisible(false);
            _quitButton.setAlpha(1.0f);
            _quitText.setVisible(false);
        }
        
        if(_shineSprite != null) {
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
            
        if(_huds != null) {
            _huds.setVisible(false);
            _effects.setVisible(false);
        }
        
        _destiny = false;
        
        stopShining();
        stopShower();
        removeEvents();
    }
    
    //=========================================================
    // MODIFIER CALLBACK
    //=========================================================
    
    @Override
    public void onModifierStarted(IModifier<IEntity> iModifier, IEntity iEntity) {
    }
    
    @Override
    public void onModifierFinished(IModifier<IEntity> iModifier, IEntity iEntity) {
    }
    
    //=========================================================
    // INTERNAL FUNCTIONS
    //=========================================================

    public void setupScene() {
        trace("setupScene()");
        
        if(_initialized == false) {
            Size bounds = getController().getBounds();
            
            // The emblem is 1.35 times the screen width and square, because 512 / 512 keeps height
            // equal to width. On a 720-wide screen it is 972 pixels, so it overflows both sides.
            float spriteW = bounds.getWidth() * 1.35f;
            float spriteH = 512.0f * (spriteW / 512.0f);
            _emblemSprite = new UniformColorSprite(
                bounds.getCenterX(), 
                bounds.getCenterY(), 
                spriteW, 
                spriteH, 
                LotteryActivity.getResManager().getTextureRegion("cg-emblem"), 
                getController().getVBOM());
            // The additive blend (source alpha, one) makes the emblem brighten what is behind it
            // instead of covering it.
            _emblemSprite.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
            _emblemSprite.setBlendingEnabled(true);
            _emblemSprite.setZIndexWithoutSort(2);
            _emblemSprite.setAlpha(0.0f);
            getController().getScene().attachChild(_emblemSprite);
            
            spriteW = bounds.getWidth();
            spriteH = 235.0f * (spriteW / 350.0f);
            _tableSprite = new UniformColorSprite(
                bounds.getCenterX(), 
                (spriteH * 0.5f), 
                spriteW, 
                spriteH, 
                LotteryActivity.getResManager().getTextureRegion("cg-table"), 
                getController().getVBOM());
            _tableSprite.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            _tableSprite.setZIndexWithoutSort(3);
            getController().getScene().attachChild(_tableSprite);
            
            spriteW = bounds.getWidth() * 0.8f;
            spriteH = 514.0f * (spriteW / 450.0f);
            // The NPC stands on the table: centre y is the table centre plus half the NPC height
            // plus 30% of the table height. At 720 wide, that is 241.7 + 329 + 145 = 715.7.
            _npcSprite = new UniformColorSprite(
                bounds.getCenterX(), 
                _tableSprite.getY() + (spriteH * 0.5f) + (_tableSprite.getHeight() * 0.3f), 
                spriteW, 
                spriteH, 
                LotteryActivity.getResManager().getTextureRegion("cg-npc"), 
                getController().getVBOM());
            _npcSprite.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            _npcSprite.setZIndex(4);
            getController().getScene().attachChild(_npcSprite);
            // The emblem is created before the NPC and moved afterwards, so both share a vertical
            // centre.
            _emblemSprite.setY(_npcSprite.getY());
            
            // The shine is 13% of the NPC width, keeps a 79:75 aspect, and sits 29.5% of the NPC
            // height below the NPC centre.
            spriteW = _npcSprite.getWidth() * 0.13f;
            spriteH = 75.0f * (spriteW / 79.0f);
            ITiledTextureRegion tiledTexture = (ITiledTextureRegion)LotteryActivity.getResManager().getTextureRegion("cg-sprite-shine");
            _shineSprite = new AnimatedSprite(
                _npcSprite.getX(),
                _npcSprite.getY() - (_npcSprite.getHeight() * 0.295f), 
                spriteW, 
                spriteH, 
                tiledTexture, 
                getController().getVBOM());
            _shineSprite.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            _shineSprite.setZIndex(5);
            getController().getScene().attachChild(_shineSprite);
            
            // setupUI reads the table and quit-button positions, so it must follow the sprites
            // above. The emitter is set up last and starts with spawning disabled.
            setupUI();
            setupEffects();
            setupEmitter();
        } else {
            // Re-shows entities that were kept after reset instead of building them again.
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
     * Creates only the empty particle layer. addParticle attaches rain particles to it at run
     * time.
     */
    private void setupEffects() {
        trace("setupEffects()");
        
        //-------------------------
        // Particles overlay
        //-------------------------
        
        _effects = new Entity();
        _effects.setX(0.0f);
        _effects.setY(0.0f);
        _effects.setZIndex(101);
        getController().getScene().attachChild(_effects);
    }

    /**
     * Builds every HUD element under _huds. Many texts are placed twice: first with a rough
     * position, then after attach using their measured width or height, so edges line up at a
     * fixed number of paddings.
     */
    private void setupUI() {
        trace("setupUI()");
        Size bounds = getController().getBounds();
        
        _huds = new Entity();
        _huds.setX(0.0f);
        _huds.setY(0.0f);
        _huds.setZIndex(100);
        getController().getScene().attachChild(_huds);
        
        //-------------------------
        // Quit button
        //-------------------------
        
        float qbw = 64.0f * _worldScale;
        float qbh = 64.0f * _worldScale;
        _quitButton = new SizedButton(
            PADDING * _worldScale + (qbw * 0.5f), 
            bounds.getHeight() - PADDING * _worldScale - (qbw * 0.5f), 
            qbw, qbh, 
            qbw, qbh, 
            LotteryActivity.getResManager().getTextureRegion("icon-quit"), 
            getController().getVBOM(),
            getController()
        );
        
        _huds.attachChild(_quitButton);
        enableAlpha(_quitButton);
        
        //-------------------------
        // Footers label
        //-------------------------
        
        Font defaultFont = LotteryActivity.getTypeManager().getFont(Constants.TP_DRAW_DEFAULT_FONT_FACE + "M");
        // Centred 40% of the table height below the table centre. An AndEngine Text throws when
        // set to more characters than its capacity, so the tip and waiting strings used here must
        // fit in 20.
        _footerText = new Text(bounds.getCenterX(), _tableSprite.getY() - (_tableSprite.getHeight() * 0.4f), defaultFont, getActivity().getString(R.string.lottery_tip), 20, getController().getVBOM());
        _footerText.setColor(Color.WHITE);
        enableAlpha(_footerText);
        _footerText.setAlpha(Constants.TP_DRAW_MEDIUM_ALPHA);
        _huds.attachChild(_footerText);
        _footerText.setScale(0.8f);
        // Hidden until startGame or gameOver shows it.
        _footerText.setVisible(false);
        
        //-------------------------
        // BOD Panel
        //-------------------------
        
        // Text wrapping is based on a narrower reference panel width
        float refPanelW = bounds.getWidth() * 0.9f;
        
        // The panel is 95% of the width with a 380:260 aspect. On a 720-wide screen it is 684 x
        // 468, centred on the table.
        float panelW = bounds.getWidth() * 0.95f;
        float panelH = 260.0f * (panelW / 380.0f);
        
        _shortPanelSprite = new UniformColorSprite(
            bounds.getCenterX(), 
            _tableSprite.getY(), 
            panelW, 
            panelH, 
            LotteryActivity.getResManager().getTextureRegion("hs-panel-short"), 
            getController().getVBOM());
        enableAlpha(_shortPanelSprite);
        _huds.attachChild(_shortPanelSprite);
        _shortPanelSprite.setAlpha(PANEL_ALPHA);
        
        // The wrap width given in TextOptions subtracts four paddings. The setAutoWrapWidth call
        // just after replaces it with a width that subtracts only two.
        TextOptions opts = new TextOptions(AutoWrap.CJK, (refPanelW - (PADDING * _worldScale * 4.0f)), HorizontalAlign.CENTER, Constants.TP_FONT_LEADING * _worldScale);
        _shortPanelTitleText = new Text(bounds.getCenterX(), _shortPanelSprite.getY() + (panelH * 0.5f), defaultFont, getActivity().getString(R.string.lottery_enter_bod), 40, opts, getController().getVBOM());
        _shortPanelTitleText.setAutoWrapWidth(refPanelW - (PADDING * _worldScale * 2.0f));
        _shortPanelTitleText.setColor(fromHexString(PARAGRAPH_COLOR));
        _huds.attachChild(_shortPanelTitleText);
        // Re-placed once its wrapped height is known: the text's top edge ends up four paddings
        // below the panel's top edge.
        _shortPanelTitleText.setY((_shortPanelSprite.getY() + (panelH * 0.5f)) - (_shortPanelTitleText.getHeight() * 0.5f) - (PADDING * _worldScale * 4.0f));
        
        _shortPanelMainText = new Text(bounds.getCenterX(), _shortPanelTitleText.getY() - (_shortPanelTitleText.getHeight() * 0.5f) - (PADDING * _worldScale * 2.0f), defaultFont, getActivity().getString(R.string.lottery_enter_bod_main), 10, getController().getVBOM());
        _shortPanelMainText.setAutoWrapWidth(refPanelW - (PADDING * _worldScale * 2.0f));
        _shortPanelMainText.setColor(fromHexString(PARAGRAPH_COLOR));
        _huds.attachChild(_shortPanelMainText);
        _shortPanelMainText.setScale(1.2f);
        // Stacked two paddings under the title. The placement uses the unscaled height even though
        // the text is drawn at 1.2 times.
        _shortPanelMainText.setY((_shortPanelTitleText.getY() - (_shortPanelTitleText.getHeight() * 0.5f)) - (_shortPanelMainText.getHeight() * 0.5f) - (PADDING * _worldScale * 2.0f));
        
        // The first x uses two paddings without knowing the label width. After attach, x is redone
        // so the label's left edge sits one padding right of the quit button's right edge.
        _quitText = new Text(_quitButton.getX() + (_quitButton.getWidth() * 0.5f) + (PADDING * _worldScale * 2.0f), _quitButton.getY(), defaultFont, getActivity().getString(R.string.lottery_back), 10, getController().getVBOM());
        _quitText.setColor(fromHexString(Constants.TP_PRIMARY_BASE_COLOR));
        _huds.attachChild(_quitText);
        _quitText.setX(_quitButton.getX() + (_quitButton.getWidth() * 0.5f) + (_quitText.getWidth() * 0.5f) + (PADDING * _worldScale));
        // The same Color instance is used for all three scroller borders, and its alpha is set to
        // 0.5 before each setBorder call.
        Color spColor = fromHexString(Constants.TP_PRIMARY_BASE_COLOR);
        
        // The year column is 35% and the month and day columns are each 20% of the panel's inner
        // width, all 25% of the inner height. With a 684 x 468 panel, year = 232.4, month and day
        // = 132.8, and the height is 112.
        float sw = (_shortPanelSprite.getWidth() - 20.0f) * 0.35f;
        float sh = (_shortPanelSprite.getHeight() - 20.0f) * 0.25f;
        ArrayList<String> items = new ArrayList<String>();
        int i;
        // Forty years counting down from the fixed start value, so the newest year is the first
        // item.
        for(i = 0; i < 40; i++) {
            items.add((2016 - i) +"");
        }
        _yearScroller = new VScroller(
            items, 
            defaultFont, 
            1.50f, 
            (_shortPanelSprite.getX() - (_shortPanelSprite.getWidth() * 0.5f)) + (PADDING * _worldScale) + (sw * 0.5f), 
            (_shortPanelMainText.getY() - (_shortPanelMainText.getHeight() * 0.5f)) - (sh * 0.5f), 
            sw, sh, 
            getController().getVBOM()
        );
        _yearScroller.setDelegate(this);
        spColor.setAlpha(0.5f);
        _yearScroller.setBorder(false, true, false, false, BaseNode.Border.DASHED, spColor, 4.0f);
        _huds.attachChild(_yearScroller);
        // The constructor position is replaced after attach. The year column starts eight paddings
        // in from the panel's left edge and sits two paddings below the main text.
        _yearScroller.setX((_shortPanelSprite.getX() - (_shortPanelSprite.getWidth() * 0.5f)) + (PADDING * _worldScale * 8.0f) + (sw * 0.5f));
        _yearScroller.setY((_shortPanelMainText.getY() - (_shortPanelMainText.getHeight() * 0.5f)) - (sh * 0.5f) - (PADDING * _worldScale * 2.0f));
        
        sw = (_shortPanelSprite.getWidth() - 20.0f) * 0.20f;
        sh = (_shortPanelSprite.getHeight() - 20.0f) * 0.25f;
        ArrayList<String> m = new ArrayList<String>();
        for(i = 0; i < 12; i++) {
            // Months run 12 down to 1 and days 31 down to 1. The day list is the same for every
            // month, and nothing here checks the day against the month.
            m.add((12 - i) + "");
        }
        _monthScroller = new VScroller(
            m, 
            defaultFont, 
            1.50f, 
            (_shortPanelSprite.getX() - (_shortPanelSprite.getWidth() * 0.5f)) + (PADDING * _worldScale) + (sw * 0.5f), 
            (_shortPanelMainText.getY() - (_shortPanelMainText.getHeight() * 0.5f)) - (sh * 0.5f), 
            sw, sh, 
            getController().getVBOM()
        );
        spColor.setAlpha(0.5f);
        _monthScroller.setDelegate(this);
        _monthScroller.setBorder(false, true, false, false, BaseNode.Border.DASHED, spColor, 4.0f);
        _huds.attachChild(_monthScroller);
        // Butts the month column against the year column: year centre + half year width + half
        // month width. The day column is placed the same way against the month column.
        _monthScroller.setX(_yearScroller.getX() + (_yearScroller.getWidth() * 0.5f) + (sw * 0.5f));
        _monthScroller.setY((_shortPanelMainText.getY() - (_shortPanelMainText.getHeight() * 0.5f)) - (sh * 0.5f) - (PADDING * _worldScale * 2.0f));
        
        sw = (_shortPanelSprite.getWidth() - 20.0f) * 0.20f;
        sh = (_shortPanelSprite.getHeight() - 20.0f) * 0.25f;
        ArrayList<String> dl = new ArrayList<String>();
        for(i = 0; i < 31; i++) {
            dl.add((31 - i) + "");
        }
        _dayScroller = new VScroller(
            dl, 
            defaultFont, 
            1.50f, 
            (_shortPanelSprite.getX() - (_shortPanelSprite.getWidth() * 0.5f)) + (PADDING * _worldScale) + (sw * 0.5f), 
            (_shortPanelMainText.getY() - (_shortPanelMainText.getHeight() * 0.5f)) - (sh * 0.5f), 
            sw, sh, 
            getController().getVBOM()
        );
        spColor.setAlpha(0.5f);
        _dayScroller.setDelegate(this);
        // Unlike year and month, which set only the second border flag, the day scroller draws no
        // border edge.
        _dayScroller.setBorder(false, false, false, false, BaseNode.Border.DASHED, spColor, 4.0f);
        _huds.attachChild(_dayScroller);
        _dayScroller.setX(_monthScroller.getX() + (_monthScroller.getWidth() * 0.5f) + (sw * 0.5f));
        _dayScroller.setY((_shortPanelMainText.getY() - (_shortPanelMainText.getHeight() * 0.5f)) - (sh * 0.5f) - (PADDING * _worldScale * 2.0f));
        
        // A fresh colour for the shared scroller background, at the light alpha constant.
        spColor = fromHexString("#341f62");
        spColor.setAlpha(Constants.TP_DRAW_LIGHT_ALPHA);
        
        _yearScroller.setBGColor(spColor);
        _monthScroller.setBGColor(spColor);
        _dayScroller.setBGColor(spColor);
        
        //-------------------------
        // Result panel
        //-------------------------
        
        refPanelW = bounds.getWidth() * 0.9f;
        // Reference height for the result panel's text rows, at a 360:462 aspect. At 720 wide,
        // refPanelW is 648, so refPanelH is 831.6. The description sits 21% and the do/don't rows
        // 39% of this below the panel centre.
        float refPanelH = 462.0f * (refPanelW / 360.0f);
        
        panelW = bounds.getWidth() * 0.95f;
        panelH = 482.0f * (panelW / 380.0f);
        
        // The big panel keeps a 380:482 aspect. Its top edge is two paddings below the quit
        // button's bottom edge.
        _resultPanelSprite = new UniformColorSprite(
            bounds.getCenterX(), 
            (_quitButton.getY() - (_quitButton.getHeight() * 0.5f)) - (panelH * 0.5f) - (PADDING * _worldScale * 2.0f),
            panelW, 
            panelH, 
            LotteryActivity.getResManager().getTextureRegion("hs-panel-big"), 
            getController().getVBOM());
        enableAlpha(_resultPanelSprite);
        _huds.attachChild(_resultPanelSprite);
        _resultPanelSprite.setAlpha(PANEL_ALPHA);
        
        //-------------------------
        // Base scope
        //-------------------------
        
        float fontSize = 1.2f;
        
        // Scope base at 15% of the width, almost square (147:146). It is centred two paddings
        // below the panel top, using its width as the offset.
        float baseW = bounds.getWidth() * 0.15f;
        float baseH = 146.0f * (baseW / 147.0f);
        
        _resultHoroBase = new UniformColorSprite(
            bounds.getCenterX(), 
            (_resultPanelSprite.getY() + (_resultPanelSprite.getHeight() * 0.5f)) - (baseW * 0.5f) - (PADDING * _worldScale * 2.0f), 
            baseW, 
            baseH, 
            LotteryActivity.getResManager().getTextureRegion("hs-scope-base"), 
            getController().getVBOM());
        enableAlpha(_resultHoroBase);
        _huds.attachChild(_resultHoroBase);
        
        //-------------------------
        // Result panel content
        //-------------------------
        
        _resultTitle = new Text(bounds.getCenterX(), (_resultHoroBase.getY() - (_resultHoroBase.getHeight() * 0.5f)) - (PADDING * _worldScale * 6.0f), defaultFont, "", 10, getController().getVBOM());
        _huds.attachChild(_resultTitle);
        _resultTitle.setScale(fontSize);
        
        ITextureRegion starOn = LotteryActivity.getResManager().getTextureRegion("hs-star-on");
        ITextureRegion starOff = LotteryActivity.getResManager().getTextureRegion("hs-star-off");
        
        // The big rating gets 5 as its third argument, which the small ratings below also get.
        // Each big star is 10% of the panel width and square.
        float siPage = 5.0f;
        float siPost = 0.15f;
        float siWidth = _resultPanelSprite.getWidth() * 0.1f;
        float siHeight = siWidth;
        
        _bigRating = new StarRating(
            starOff, 
            starOn, 
            (int)siPage, 
            siPost, 
            bounds.getCenterX(), 
            (_resultTitle.getY() - (_resultTitle.getHeight() * 0.5f)) - (PADDING * _worldScale * 2.0f), 
            siWidth, 
            siHeight, 
            getController().getVBOM());
        
        _huds.attachChild(_bigRating);
        enableAlpha(_bigRating);
        // Re-placed by its own height after attach, so its top edge sits two paddings below the
        // title's bottom edge.
        _bigRating.setY(((_resultTitle.getY() - (_resultTitle.getHeight() * 0.5f)) - (PADDING * _worldScale * 2.0f)) - (_bigRating.getHeight() * 0.5f));
        
        // Left edge of the left category column, five paddings inside the result panel's left
        // edge.
        float spX = (_resultPanelSprite.getX() - (panelW * 0.5f)) + (PADDING * _worldScale * 5.0f);
        
        // Category labels hold 3 characters each and are scaled 1.2. Love and wealth form the left
        // column. Health and career start two paddings right of the screen centre, on the same
        // rows.
        _loveText = new Text(spX, (_bigRating.getY() - (_bigRating.getHeight() * 0.5f)) - (PADDING * _worldScale * 4.0f), defaultFont, getActivity().getString(R.string.lottery_love), 3, getController().getVBOM());
        _huds.attachChild(_loveText);
        _loveText.setScale(fontSize);
        // Uses the scaled width, so after scaling the label's left edge lands exactly at spX.
        _loveText.setX(spX + (_loveText.getWidthScaled() * 0.5f));
        
        _wealthText = new Text(spX, (_loveText.getY() - (_loveText.getHeight() * 0.5f)) - (PADDING * _worldScale * 8.0f), defaultFont, getActivity().getString(R.string.lottery_wealth), 3, getController().getVBOM());
        _huds.attachChild(_wealthText);
        _wealthText.setScale(fontSize);
        _wealthText.setX(spX + (_wealthText.getWidthScaled() * 0.5f));
        
        _healthText = new Text(bounds.getCenterX(), _loveText.getY(), defaultFont, getActivity().getString(R.string.lottery_health), 3, getController().getVBOM());
        _huds.attachChild(_healthText);
        _healthText.setScale(fontSize);
        _healthText.setX((bounds.getCenterX() + (PADDING * _worldScale * 2.0f)) + (_healthText.getWidthScaled() * 0.5f));
        
        _careerText = new Text(spX, _wealthText.getY(), defaultFont, getActivity().getString(R.string.lottery_career), 3, getController().getVBOM());
        _huds.attachChild(_careerText);
        _careerText.setScale(fontSize);
        _careerText.setX((bounds.getCenterX() + (PADDING * _worldScale * 2.0f)) + (_careerText.getWidthScaled() * 0.5f));
        
        siPage = 5.0f;
        // Small stars are 5% of the panel width.
        siWidth = _resultPanelSprite.getWidth() * 0.05f;
        siHeight = siWidth;
        
        _loveRating = new StarRating(
            starOff, 
            starOn, 
            (int)siPage, 
            (_loveText.getX() + (_loveText.getWidth() * 0.5f) + (PADDING * _worldScale * 1.0f)), 
            _loveText.getY(), 
            siWidth, 
            siHeight, 
            getController().getVBOM());
        _huds.attachChild(_loveRating);
        // The constructor x used the unscaled label width and one padding. The final x uses the
        // scaled width and two paddings, plus half the rating width, so the rating's left edge
        // follows the label. The other three ratings repeat this.
        _loveRating.setX(_loveText.getX() + (_loveText.getWidthScaled() * 0.5f) + (PADDING * _worldScale * 2.0f) + (_loveRating.getWidth() * 0.5f));
        
        _wealthRating = new StarRating(
            starOff, 
            starOn, 
            (int)siPage, 
            (_wealthText.getX() + (_wealthText.getWidth() * 0.5f) + (PADDING * _worldScale * 1.0f)), 
            _wealthText.getY(), 
            siWidth, 
            siHeight, 
            getController().getVBOM());
        _huds.attachChild(_wealthRating);
        _wealthRating.setX(_wealthText.getX() + (_wealthText.getWidthScaled() * 0.5f) + (PADDING * _worldScale * 2.0f) + (_wealthRating.getWidth() * 0.5f));
        
        _healthRating = new StarRating(
            starOff, 
            starOn, 
            (int)siPage, 
            (_healthText.getX() + (_healthText.getWidth() * 0.5f) + (PADDING * _worldScale * 1.0f)), 
            _healthText.getY(), 
            siWidth, 
            siHeight, 
            getController().getVBOM());
        _huds.attachChild(_healthRating);
        _healthRating.setX(_healthText.getX() + (_healthText.getWidthScaled() * 0.5f) + (PADDING * _worldScale * 2.0f) + (_healthRating.getWidth() * 0.5f));
        
        _careerRating = new StarRating(
            starOff,
            starOn, 
            (int)siPage, 
            (_careerText.getX() + (_careerText.getWidth() * 0.5f) + (PADDING * _worldScale * 1.0f)), 
            _careerText.getY(), 
            siWidth, 
            siHeight, 
            getController().getVBOM());
        _huds.attachChild(_careerRating);
        _careerRating.setX(_careerText.getX() + (_careerText.getWidthScaled() * 0.5f) + (PADDING * _worldScale * 2.0f) + (_careerRating.getWidth() * 0.5f));
        
        opts = new TextOptions(AutoWrap.CJK, (refPanelW - (PADDING * _worldScale * 12.0f)), HorizontalAlign.CENTER, Constants.TP_FONT_LEADING * _worldScale);
        // Holds up to 80 characters. showLuckResult truncates the narrative to this before
        // setText.
        _resultDescription = new Text(bounds.getCenterX(), (_resultPanelSprite.getY() - (refPanelH * 0.21f)), defaultFont, " ... ", 80, opts, getController().getVBOM());
        _resultDescription.setAutoWrapWidth(refPanelW - (PADDING * _worldScale * 12.0f));
        _resultDescription.setColor(fromHexString("#cab1f3"));
        _huds.attachChild(_resultDescription);
        
        // The title x after attach uses indentW + indentW, so both do/don't titles and texts sit
        // four paddings from their panel side. Do is left-aligned; don't is right-aligned.
        float indentW = 2.0f;
        _resultDoTitle = new Text((bounds.getCenterX() - (_resultPanelSprite.getWidth() * 0.5f)) + (PADDING * _worldScale * indentW), (_resultPanelSprite.getY() - (refPanelH * 0.39f)), defaultFont, getActivity().getString(R.string.lottery_dotitle), 5, getController().getVBOM());
        _resultDoTitle.setAutoWrapWidth(refPanelW * 0.5f);
        _resultDoTitle.setColor(fromHexString("#dcd4ea"));
        _huds.attachChild(_resultDoTitle);
        _resultDoTitle.setX((bounds.getCenterX() - (_resultPanelSprite.getWidth() * 0.5f)) + (PADDING * _worldScale * (indentW + indentW)) + (_resultDoTitle.getWidth() * 0.5f));
        
        // Placeholder text with room for 40 characters. showLuckResult truncates the suitable and
        // unsuitable lists to this.
        _resultDoText = new Text((bounds.getCenterX() - (_resultPanelSprite.getWidth() * 0.5f)) + (PADDING * _worldScale * indentW), (_resultDoTitle.getY() - (_resultDoTitle.getHeight() * 0.5f)) - (PADDING * _worldScale * 2.0f), defaultFont, "..", 40, getController().getVBOM());
        _resultDoText.setAutoWrapWidth(refPanelW * 0.5f);
        _resultDoText.setColor(fromHexString("#dcd4ea"));
        _huds.attachChild(_resultDoText);
        _resultDoText.setX((bounds.getCenterX() - (_resultPanelSprite.getWidth() * 0.5f)) + (PADDING * _worldScale * (indentW + indentW)) + (_resultDoText.getWidth() * 0.5f));
        
        _resultNoDoTitle = new Text((bounds.getCenterX() + (_resultPanelSprite.getWidth() * 0.5f)) - (PADDING * _worldScale * indentW), (_resultPanelSprite.getY() - (refPanelH * 0.39f)), defaultFont, getActivity().getString(R.string.lottery_nodotitle), 5, getController().getVBOM());
        _resultNoDoTitle.setAutoWrapWidth(refPanelW * 0.5f);
        _resultNoDoTitle.setColor(fromHexString("#dcd4ea"));
        _huds.attachChild(_resultNoDoTitle);
        _resultNoDoTitle.setX((bounds.getCenterX() + (_resultPanelSprite.getWidth() * 0.5f)) - (PADDING * _worldScale * (indentW + indentW)) - (_resultNoDoTitle.getWidth() * 0.5f));
        
        _resultNoDoText = new Text((bounds.getCenterX() - (_resultPanelSprite.getWidth() * 0.5f)) + (PADDING * _worldScale * indentW), (_resultNoDoTitle.getY() - (_resultNoDoTitle.getHeight() * 0.5f)) - (PADDING * _worldScale * 2.0f), defaultFont, "..", 40, getController().getVBOM());
        _resultNoDoText.setAutoWrapWidth(refPanelW * 0.5f);
        _resultNoDoText.setColor(fromHexString("#dcd4ea"));
        _huds.attachChild(_resultNoDoText);
        _resultNoDoText.setX((bounds.getCenterX() + (_resultPanelSprite.getWidth() * 0.5f)) - (PADDING * _worldScale * (indentW + indentW)) - (_resultNoDoText.getWidth() * 0.5f));
        
        //-------------------------
        // Avatar
        //-------------------------
        
        float aw = bounds.getWidth() * 0.5f;
        float ah = 64.0f * (aw / 300.0f);
        
        // Holds at most 30 characters. showDestinyResult cuts the nickname to this.
        _avatarText = new Text(bounds.getCenterX(), 0.0f, defaultFont, "?", 30, getController().getVBOM());
        _huds.attachChild(_avatarText);
        _avatarText.setScale(fontSize);
        
        //-------------------------
        // Button
        //-------------------------
        
        _playButton = new SizedButton(
            bounds.getCenterX(),
            _tableSprite.getY() + ah * 0.3f, 
            aw, ah, 
            aw, ah, 
            LotteryActivity.getResManager().getTextureRegion("cg-button"),
            getController().getVBOM(),
            getController()
        );
        _huds.attachChild(_playButton);
        
        // Child coordinates are local to the button, so aw/2 and ah/2 centre the label on it.
        _buttonText = new Text(aw * 0.5f, ah * 0.5f, defaultFont, getActivity().getString(R.string.lottery_horoscope), 30, getController().getVBOM());
        _buttonText.setColor(fromHexString("#0d333a"));
        _playButton.attachChild(_buttonText);
        _buttonText.setScale(0.8f);
    }
    
    /**
     * Standard alpha blending. Without it, the setAlpha calls and alpha modifiers on these shapes
     * would not fade them.
     */
    private void enableAlpha(Shape s) {
        s.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    }
    
    /**
     * A radius-1 circle at the screen centre emits 40 to 50 star particles per second, with at
     * most 50 alive. Each lives up to 5 s. Over its first 2 s it rotates 360 degrees, shrinks from
     * scale 2 to 0.1 and fades from 1 to 0, with additive blending. Spawning stays off until
     * startShining.
     */
    private void setupEmitter() {
        trace("setupEmitter()");
        Size bounds = getController().getBounds();
        
        _emitter = new CircleParticleEmitter(bounds.getCenterX(), bounds.getCenterY(), 1.0f);
        _emitterSystem = new SpriteParticleSystem(_emitter, 40.0f, 50.0f, 50, LotteryActivity.getResManager().getTextureRegion("cg-star"), getController().getVBOM());
        _emitterSystem.addParticleInitializer(new BlendFunctionParticleInitializer<>(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE));
        _emitterSystem.addParticleInitializer(new GravityParticleInitializer<>());
        _emitterSystem.addParticleInitializer(new ExpireParticleInitializer<>(0.0f, 5.0f));
        _emitterSystem.addParticleModifier(new RandomDirectionModifier(10.0f));
        _emitterSystem.addParticleInitializer(new RotationParticleInitializer<>(0.0f, 360.0f));
        _emitterSystem.addParticleModifier(new RotationParticleModifier<>(0.0f, 2.0f, 0.0f, 360.0f));
        _emitterSystem.addParticleModifier(new ScaleParticleModifier<>(0.0f, 2.0f, 2.0f, 0.1f));
        _emitterSystem.addParticleModifier(new AlphaParticleModifier<>(0.0f, 2.0f, 1.0f, 0.0f));
        _emitterSystem.setZIndex(11);
        getController().getScene().attachChild(_emitterSystem);
        
        _emitterSystem.setParticlesSpawnEnabled(false);
    }
    
    /**
     * Starts a shower of count particles. A count of zero does nothing and leaves any running
     * shower alone. Any previous shower is discarded first. Spawning happens later, one particle
     * at a time, in onUpdateShower. This must run after initialize, because clearShower uses
     * _removeQueue.
     */
    public void showerCoins(int count) {
        if(count == 0) return;
        
        if(_rainParticles == null) {
            _rainParticles = new SmartList<RainParticle>();
            _rainPool = new SmartList<RainParticle>(Constants.TP_MAX_PARTICLES);
        }
        
        clearShower();
        
        _raining = true;
        _coinsToShower = count;
    }
    
    /**
     * Uses the iterator's remove so dead particles leave the live list while it is walked. Each
     * dead one is detached, reset and pooled before addParticle may reuse it in this same call.
     */
    private void onUpdateShower() {
        if(_raining == false) return;
        
        if(_rainParticles == null) return;
        
        // Recycle dead particles into the pool
        Iterator<RainParticle> iter = _rainParticles.iterator();
        RainParticle particle;
        while(iter.hasNext()) {
            particle = iter.next();
            if(particle.isDead()) {
                particle.detachSelf();
                particle.resetForReuse();
                _rainPool.add(particle);
                iter.remove();
            }
        }
        _particleCounter++;
        addParticle();
    }
    
    /**
     * Spawns at most one particle on every second update call, while coins remain and live
     * particles are below the maximum. A shower of 10 therefore needs about 20 update calls. The
     * pool is emptied first. New particles get a random image suffix of MathUtils.random(7) + 1
     * and are sized from the frame data times _worldScale.
     */
    private void addParticle() {
        final int interval = 2;
        if(interval != -1 && _coinsToShower > 0 && _rainParticles.size() < Constants.TP_MAX_PARTICLES) {
            if(_particleCounter % interval == 0) {
                RainParticle particle = null;
                
                if(_rainPool.size() > 0) {
                    particle = _rainPool.removeFirst();
                } else if(_rainPool.size() < Constants.TP_MAX_PARTICLES) {
                    RainData data = new RainData();
                    int imageIndex = MathUtils.random(7) + 1;
                    data.setParticleImage("cg-star" + imageIndex);
                    data.setParticleType(RainData.RAIN_TYPE_COIN);
                    
                    Size bounds = getController().getBounds();
                    
                    float iw = data.getFrameW() * _worldScale;
                    float ih = data.getFrameH() * _worldScale;
                    
                    VertexBufferObjectManager vbom = getController().getVBOM();
                    
                    particle = new RainParticle(data, bounds, 0.0f, 0.0f, iw, ih, vbom);
                }
                
                // The counter drops and the list grows only when a particle exists, so a spawn
                // that produced nothing is retried on a later interval.
                if(particle != null) {
                    _coinsToShower--;
                    _effects.attachChild(particle);
                    _rainParticles.add(particle);
                }
            }
        } else if(_coinsToShower == 0 && _rainParticles.size() == 0) {
        }
    }
    
    /**
     * Only stops spawning and recycling. Particles already falling stay attached and are not
     * recycled while the flag is off.
     */
    public void stopShower() {
        _raining = false;
    }
    
    /**
     * Live particles are destroyed and handed to _removeQueue instead of being detached here.
     * onGameManagedUpdate detaches each once its modifiers have finished. Pooled particles are
     * already detached, so they are only destroyed. Both lists must exist, which showerCoins
     * ensures before calling.
     */
    private void clearShower() {
        int i;
        RainParticle entity;
        
        for(i = 0; i < _rainParticles.size(); i++) {
            entity = _rainParticles.get(i);
            entity.destroy();
            _removeQueue.add(entity);
        }
        _rainParticles.clear();
        
        for(i = 0; i < _rainPool.size(); i++) {
            entity = _rainPool.get(i);
            entity.destroy();
        }
        _rainPool.clear();
    }
    
    /**
     * Shows the birthday picker with the model's saved date. Unlike onVScrollerChanged, there is
     * no null check, so the model must already hold a birthday. When locked is true, the scrollers
     * still show the date but no longer scroll.
     */
    public void showBOD(Boolean locked) {
        resetView();
        _npcSprite.setVisible(true);
        _shineSprite.setVisible(true);
        
        _shortPanelMainText.setVisible(true);
        _shortPanelTitleText.setVisible(true);
        _shortPanelSprite.setVisible(true);
        _shortPanelSprite.setAlpha(0.0f);
        fadeIn(_shortPanelSprite, Constants.FADE_HALF_DURATION);
        
        _shortPanelSprite.setY(_tableSprite.getY());
        _buttonText.setText(getActivity().getString(R.string.lottery_horoscope));
        _playButton.setVisible(true);
        _playButton.setAlpha(1.0f);
        // Puts the play button inside the panel: its bottom edge sits five paddings above the
        // panel's bottom edge.
        _playButton.setY(_shortPanelSprite.getY() - (_shortPanelSprite.getHeight() * 0.5f) + (_playButton.getHeight() * 0.5f) + (PADDING * _worldScale * 5.0f));
        
        trace("showBOD() " + getModel().getBOD());
        BirthdayData data = getModel().getBOD();
        String yearString = data.getYear();
        String monthString = data.getMonth();
        String dayString = data.getDay();
        
        trace("showBOD() year " + yearString);
        _yearScroller.setSelected(yearString);
        
        trace("showBOD() month " + monthString);
        _monthScroller.setSelected(monthString);
        
        trace("showBOD() day " + dayString);
        _dayScroller.setSelected(dayString);
        
        if(locked) {
            _yearScroller.setEnabled(false);
            _monthScroller.setEnabled(false);
            _dayScroller.setEnabled(false);
        } else {
            _yearScroller.setEnabled(true);
            _monthScroller.setEnabled(true);
            _dayScroller.setEnabled(true);
        }
        
        _yearScroller.setVisible(true);
        _monthScroller.setVisible(true);
        _dayScroller.setVisible(true);
    }
    
    /**
     * Lays out the luck result from the model. NPC and shine fade out, while the big panel and the
     * short panel (moved one padding under it) fade in. Each string is cut to its Text's capacity
     * before setText. For example, a 120-character narrative keeps its first 80. The button then
     * offers the destiny step.
     */
    public void showLuckResult() {
        Size bounds = getController().getBounds();
        
        resetView();
        
        LuckData luckData = getModel().getLuckData();
        
        fadeOut(_npcSprite, Constants.FADE_IN_DURATION);
        fadeOut(_shineSprite, Constants.FADE_IN_DURATION);
        
        _footerText.setVisible(false);
        _footerText.setAlpha(1.0f);
        
        _resultPanelSprite.setVisible(true);
        _resultPanelSprite.setAlpha(0.0f);
        fadeIn(_resultPanelSprite, Constants.FADE_HALF_DURATION);
        
        _shortPanelSprite.setVisible(true);
        _shortPanelSprite.setAlpha(0.0f);
        fadeIn(_shortPanelSprite, Constants.FADE_HALF_DURATION);
        _shortPanelSprite.setY(_resultPanelSprite.getY() - (_resultPanelSprite.getHeight() * 0.5f) - (_shortPanelSprite.getHeight() * 0.5f) - (PADDING * _worldScale * 1.0f));
        
        _resultHoroBase.setVisible(true);
        // Also stores the constellation value in settings before choosing the icon.
        addHoroIcon(luckData.getConstellation());
        
        _resultTitle.setVisible(true);
        String limitedText = luckData.getConstellation();
        if(limitedText.length() > _resultTitle.getCharactersMaximum()) {
            limitedText = luckData.getConstellation().substring(0, _resultTitle.getCharactersMaximum());
        }
        _resultTitle.setText(limitedText);
        
        _resultDescription.setVisible(true);
        limitedText = luckData.getNarrate();
        if(limitedText.length() > _resultDescription.getCharactersMaximum()) {
            limitedText = luckData.getNarrate().substring(0, _resultDescription.getCharactersMaximum());
        }
        _resultDescription.setText(limitedText);
        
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
        
        limitedText = luckData.getSuitable();
        if(limitedText.length() > _resultDoText.getCharactersMaximum()) {
            limitedText = luckData.getSuitable().substring(0, _resultDoText.getCharactersMaximum());
        }
        _resultDoText.setText(limitedText);
        // Re-aligned after setText, because the centre x depends on the new width. The left edge
        // stays four paddings in from the panel's left side.
        _resultDoText.setX((bounds.getCenterX() - (_resultPanelSprite.getWidth() * 0.5f)) + (PADDING * _worldScale * 4.0f) + (_resultDoText.getWidth() * 0.5f));
        
        limitedText = luckData.getUnsuitable();
        if(limitedText.length() > _resultNoDoText.getCharactersMaximum()) {
            limitedText = luckData.getUnsuitable().substring(0, _resultNoDoText.getCharactersMaximum());
        }
        _resultNoDoText.setText(limitedText);
        _resultNoDoText.setX((bounds.getCenterX() + (_resultPanelSprite.getWidth() * 0.5f)) - (PADDING * _worldScale * 4.0f) - (_resultNoDoText.getWidth() * 0.5f));
        
        // Any value that fails to parse sends control to the catch, which zeroes all five ratings,
        // including those already set. One bad value therefore blanks the whole rating block.
        try {
            _loveRating.setStars(Integer.parseInt(luckData.getLove()));
            _wealthRating.setStars(Integer.parseInt(luckData.getTreasure()));
            _bigRating.setStars(Integer.parseInt(luckData.getSummary()));
            _healthRating.setStars(Integer.parseInt(luckData.getHealth()));
            _careerRating.setStars(Integer.parseInt(luckData.getCause()));
        } catch(Exception ex) {
            _loveRating.setStars(0);
            _bigRating.setStars(0);
            _wealthRating.setStars(0);
            _healthRating.setStars(0);
            _careerRating.setStars(0);
        }
        
        _buttonText.setText(getActivity().getString(R.string.lottery_destiny));
        _buttonText.setVisible(true);
        _playButton.setVisible(true);
        _playButton.setAlpha(1.0f);
        
        // Moves the button to the bottom: its bottom edge sits four paddings above the screen's
        // bottom edge. The avatar label is stacked four paddings above it, and the scope base is
        // centred on the label.
        _playButton.setY((PADDING * _worldScale * 4.0f) + (_playButton.getHeight() * 0.5f));
        
        _avatarText.setVisible(true);
        _avatarText.setY(_playButton.getY() + (_playButton.getHeight() * 0.5f) + (_avatarText.getHeight() * 0.5f) + (PADDING * _worldScale * 4.0f));
        
        _resultHoroBase.setX(_avatarText.getX());
        _resultHoroBase.setY(_avatarText.getY());
    }
    
    /**
     * Picks the icon texture from either the numeric code "1" to "12" or the matching escaped name
     * string. Any other value falls back to the same texture as "1". The icon is 20% of the panel
     * width, one padding right of centre and four paddings below the top. It fades in over 3 s and
     * is skipped if the texture is missing.
     */
    private void addHoroIcon(String text) {
        Settings.setVal(Constants.KEY_CONSTELLATION, text);
        // The constellation may arrive either as its number or as its Chinese name
        String resId = "hs-capricorn";
        if(text.equals("1") || text.equals("\u6469\u7faf\u5ea7")) {
            resId = "hs-capricorn";
        } else if(text.equals("6") || text.equals("\u53cc\u5b50\u5ea7")) {
            resId = "hs-gemini";
        } else if(text.equals("3") || text.equals("\u53cc\u9c7c\u5ea7")) {
            resId = "hs-pisces";
        } else if(text.equals("9") || text.equals("\u5904\u5973\u5ea7")) {
            resId = "hs-virgo";
        } else if(text.equals("10") || text.equals("\u5929\u67b0\u5ea7")) {
            resId = "hs-libra";
        } else if(text.equals("11") || text.equals("\u5929\u874e\u5ea7")) {
            resId = "hs-scorpio";
        } else if(text.equals("12") || text.equals("\u5c04\u624b\u5ea7")) {
            resId = "hs-sagittarius";
        } else if(text.equals("8") || text.equals("\u72ee\u5b50\u5ea7")) {
            resId = "hs-leo";
        } else if(text.equals("4") || text.equals("\u767d\u7f8a\u5ea7")) {
            resId = "hs-aries";
        } else if(text.equals("5") || text.equals("\u91d1\u725b\u5ea7")) {
            resId = "hs-taurus";
        } else if(text.equals("2") || text.equals("\u6c34\u74f6\u5ea7")) {
            resId = "hs-aquarius";
        } else if(text.equals("7") || text.equals("\u5de8\u87f9\u5ea7")) {
            resId = "hs-cancer";
        }
        
        float w = _resultPanelSprite.getWidth() * 0.2f;
        
        ITextureRegion picRegion = LotteryActivity.getResManager().getTextureRegion(resId);
        if(picRegion != null) {
            _resultHoroIcon = new UniformColorSprite(
                _resultPanelSprite.getX() + (PADDING * _worldScale),
                _resultPanelSprite.getY() + (_resultPanelSprite.getHeight() * 0.5f) - (w * 0.5f) - (PADDING * _worldScale * 4.0f),  
                w, w, picRegion, getController().getVBOM());
            enableAlpha(_resultHoroIcon);
            _huds.attachChild(_resultHoroIcon);
            fadeIn(_resultHoroIcon, 3.0f);
        }
    }
    
    /**
     * Starts the destiny spin: star particles burst from the avatar label while the emblem speeds
     * up. Each update adds FAST_SPEED to the label's rotation until showDestinyResult clears
     * _destiny.
     */
    public void showDestiny() {
        _emitter.setCenterX(_avatarText.getX());
        _emitter.setCenterY(_avatarText.getY());
        
        _playButton.setVisible(false);
        startShining();
        _destiny = true;
    }
    
    /**
     * Ends the spin and resets the label's rotation and scale, then shows the nickname. A path
     * without "http" is treated as relative. For example, "abc.jpg" becomes the server URL +
     * "abc.jpg" + AVATAR_HALVED. The file is cached under the user cache directory by its stripped
     * name. Both success and failure end in loadAvatar, where failure shows the placeholder.
     */
    public void showDestinyResult(DestinyData destinyData) {
        _playButton.setVisible(false);
        _destiny = false;
        _avatarText.setRotation(0.0f);
        String nickname = destinyData.getDestine_nickname();
        if(nickname.length() > _avatarText.getCharactersMaximum()) {
            nickname = nickname.substring(0, _avatarText.getCharactersMaximum());
        }
        _avatarText.setText(nickname);
        _avatarText.setScale(1.0f);
        stopShining();
        
        stopShower();
        
        String targetAvatar = destinyData.getDestine_avatar();
        if(!targetAvatar.contains("http")) {
            targetAvatar = API.getQiniuServerURL() + targetAvatar + AVATAR_HALVED;
        }
        
        trace("showDestinyResult() avatar " + targetAvatar);
        
        String targetPath = Settings.getCacheUserDirectory() + File.separator + TPUtil.stripFilename(targetAvatar);
        TPUtil.downFile(targetAvatar, targetPath,  new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                String localPath = responseInfo.result.getPath();
                loadAvatar(localPath, true);
            }
            @Override
            public void onFailure(HttpException error, String msg) {
                loadAvatar("", false);
            }
        });
    }
    
    /**
     * Runs from the download callback, possibly after resetView or destroy. On success, the file
     * is loaded under its own path as the resource key. If the lookup throws, it returns with no
     * avatar at all. A null region falls back to the placeholder texture. The avatar is a square
     * 17% of the short panel's inner width, four paddings below that panel's top.
     */
    private void loadAvatar(String localPath, Boolean success) {
        trace("loadAvatar() " + localPath);
        
        // The scene may have been destroyed while the download was running.
        if(_shortPanelSprite == null || _huds == null || _avatarText == null || _resultHoroBase == null) {
            return;
        }
        
        ITextureRegion picRegion = null;
        String NULL_AVATAR_TAG  = "icon-mystic";
        
        if(success) {
            LotteryActivity.getResManager().loadRes(localPath, localPath, ResPathType.TYPE_DATA, 100, 100);
            try {
                picRegion = ResManager.getInstance().getTextureRegion(localPath);
            } catch (Exception ex) {
                ex.printStackTrace();
                return;
            }
        }
        
        if(picRegion == null) {
            picRegion = LotteryActivity.getResManager().getTextureRegion(NULL_AVATAR_TAG);
        }
        
        float abScale = 0.17f;
        float w = (_shortPanelSprite.getWidth() - 20.0f) * abScale;
        float h = w;
        _avatarSprite = new UniformColorSprite(
            _shortPanelSprite.getX(),
            _shortPanelSprite.getY() + (_shortPanelSprite.getHeight() * 0.5f) - (PADDING * _worldScale * 4.0f) - (h * 0.5f),
            w, h,
            picRegion,
            getController().getVBOM());
        _huds.attachChild(_avatarSprite);
        enableAlpha(_avatarSprite);
        fadeIn(_avatarSprite, Constants.FADE_IN_DURATION);
        // resetView unregisters and detaches this sprite, so each shown avatar has exactly one
        // touch registration.
        getController().getScene().registerTouchArea(_avatarSprite);
        
        // Moves the nickname just below the avatar with a two-padding gap. The scope base follows
        // the avatar, then is hidden.
        _avatarText.setY((_avatarSprite.getY() - (_avatarSprite.getHeight() * 0.5f)) - (PADDING * _worldScale * 2.0f) - (_avatarText.getHeight() * 0.5f));
        
        _resultHoroBase.setX(_avatarSprite.getX());
        _resultHoroBase.setY(_avatarSprite.getY());
        _resultHoroBase.setVisible(false);
    }
    
    /**
     * Spawning is switched on only when the shine sprite exists. The sound plays only when a sound
     * manager is available.
     */
    public void startShining() {
        if(_shineSprite != null) {
            _shineSprite.animate(32L);
            _emitterSystem.setParticlesSpawnEnabled(true);
        }
        _speed = FAST_SPEED;
        if(LotteryActivity.getSndManager() != null) {
            LotteryActivity.getSndManager().playSound("awesome");
        }
    }
    
    /**
     * Returns the emblem to normal speed and stops new star particles, letting live ones finish.
     * The shine animation keeps running; reset is what stops it.
     */
    public void stopShining() {
        if(_shineSprite != null) {
        }
        _speed = NORMAL_SPEED;
        if(_emitterSystem != null) {
            _emitterSystem.setParticlesSpawnEnabled(false);
        }
    }
    
    /**
     * Common first step of every show method. It hides every panel, text and rating, and zeroes
     * the ratings. It detaches the per-result icon and the avatar so the next show creates fresh
     * ones. Scale 1.2 undoes showDestinyResult's 1.0. It ends by stopping the shower and shining
     * and by showing the quit button at full opacity.
     */
    public void resetView() {
        _emblemSprite.setVisible(false);
        _emblemSprite.setAlpha(0.0f);
        _shortPanelMainText.setVisible(false);
        _shortPanelTitleText.setVisible(false);
        _shortPanelSprite.setVisible(false);
        _yearScroller.setVisible(false);
        _monthScroller.setVisible(false);
        _dayScroller.setVisible(false);
        _playButton.setVisible(false);
        _resultPanelSprite.setVisible(false);
        _resultHoroBase.setVisible(false);
        
        if(_resultHoroIcon != null) {
            _resultHoroIcon.detachSelf();
            _resultHoroIcon = null;
        }
        
        if(_avatarSprite != null) {
            getController().getScene().unregisterTouchArea(_avatarSprite);
            _avatarSprite.detachSelf();
            _avatarSprite = null;
        }
        
        _avatarText.setVisible(false);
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
     * Fades the emblem from 0 to the light alpha over 3 s with cubic ease-out. Callers rely on
     * reset or resetView having set its alpha to 0 first.
     */
    public void transitIn() {
        _emblemSprite.setVisible(true);
        
        AlphaModifier m = new AlphaModifier(3.0f, 0.0f, Constants.TP_DRAW_LIGHT_ALPHA, EaseCubicOut.getInstance());
        _emblemSprite.registerEntityModifier(m);
    }
    
    /**
     * Leaves only the quit button visible, both buttons at full opacity.
     */
    private void resetButtons() {
        _playButton.setVisible(false);
        _playButton.setAlpha(1.0f);
        _quitButton.setAlpha(1.0f);
        _quitButton.setVisible(true);
    }
    /**
     * Shows the waiting state: the quit button is dimmed, the footer shows the waiting text
     * (within its 20-character capacity), and the star emitter moves onto the shine before shining
     * starts.
     */
    public void startGame() {
        resetView();
        _quitButton.setVisible(true);
        _quitButton.setAlpha(Constants.TP_DRAW_LIGHT_ALPHA);
        _footerText.setVisible(true);
        _footerText.setText(getActivity().getString(R.string.lottery_waiting));
        
        _emitter.setCenterX(_shineSprite.getX());
        _emitter.setCenterY(_shineSprite.getY());
        
        startShining();
    }
    
    /**
     * Restores the NPC to full opacity, since showLuckResult fades it out, and puts the original
     * tip back in the footer.
     */
    public void gameOver(String message) {
        trace("gameOver() " + message);
        _npcSprite.setVisible(true);
        _npcSprite.setAlpha(1.0f);
        _playButton.setVisible(false);
        resetButtons();
        _footerText.setAlpha(1.0f);
        _footerText.setVisible(true);
        _footerText.setText(getActivity().getString(R.string.lottery_tip));
    }
    
    /**
     * Eases the sprite from its current position to targetY over duration, keeping x. The modifier
     * is returned so a caller can attach a listener.
     */
    private MoveModifier moveDown(Sprite tableCard, float targetY, float duration) {
        MoveModifier modifier = new MoveModifier(duration, tableCard.getX(), tableCard.getY(), tableCard.getX(), targetY, EaseCubicOut.getInstance());
        tableCard.registerEntityModifier(modifier);
        return modifier;
    }
    
    /**
     * Always starts from alpha 0, whatever the current alpha, so a sprite that is already visible
     * blinks out before fading in.
     */
    private AlphaModifier fadeIn(Sprite tableCard, float duration) {
        AlphaModifier modifier = new AlphaModifier(duration, 0.0f, 1.0f, EaseCubicOut.getInstance());
        tableCard.registerEntityModifier(modifier);
        return modifier;
    }
    
    /**
     * Always starts from alpha 1, so a sprite at a lower alpha jumps to full opacity before fading
     * out.
     */
    private AlphaModifier fadeOut(Sprite tableCard, float duration) {
        AlphaModifier modifier = new AlphaModifier(duration, 1.0f, 0.0f, EaseCubicOut.getInstance());
        tableCard.registerEntityModifier(modifier);
        return modifier;
    }
    
}
