/*
 * Builds and animates a lottery selection screen in AndEngine: a table, an NPC with an animated
 * shine sprite, a quit button with its label, and two choice buttons, layered through a HUD entity
 * and an effects entity. initialize sizes everything against a 640-wide reference and calls
 * setupScene, which builds the sprites once and only re-shows and repositions them on later calls.
 * shine bursts star particles from the chosen button for five updates, and showerCoins spawns
 * pooled RainParticles every second update. Both are driven by onGameManagedUpdate, which also
 * detaches queued rectangles whose modifiers have finished. reset hides and stops everything, and
 * destroy releases particles and references.
 */
package com.evneren.gugu.lottery.view;

import android.opengl.GLES20;

import com.evneren.gugu.R;
import com.evneren.gugu.create.Size;
import com.evneren.gugu.create.game.RainParticle;
import com.evneren.gugu.create.game.SizedButton;
import com.evneren.gugu.create.game.data.RainData;
import com.evneren.gugu.create.game.modifier.RandomDirectionModifier;
import com.evneren.gugu.create.views.BaseView;
import com.evneren.gugu.lottery.LotteryActivity;
import com.evneren.gugu.lottery.controller.ChooseController;
import com.evneren.gugu.lottery.model.ChooseModel;
import com.evneren.gugu.utils.Constants;

import java.util.Iterator;

import org.andengine.entity.Entity;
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
import org.andengine.entity.text.Text;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.adt.list.SmartList;
import org.andengine.util.modifier.ease.EaseCubicOut;

public class ChooseView extends BaseView  {
	/**
	 * Given in 640-wide reference units and multiplied by _worldScale at each use.
	 */
	public static int PADDING = 8;
	public static float NORMAL_SPEED = 0.25f;
	public static float FAST_SPEED = 4.0f;
	
	/**
	 * Ratio of screen width to the 640 reference, e.g. a 1080-wide screen gives 1.6875; every HUD
	 * size built in setupUI depends on it being set first.
	 */
	private float _worldScale = 1.0f;
	
	/**
	 * _huds holds the quit controls and choice buttons at z 100, and _effects holds rain particles
	 * at z 101 so the shower draws above the HUD.
	 */
	private Entity _huds;
	private Entity _effects;
	
	private Text _quitText;
	private SizedButton _quitButton;

	private SizedButton _hsButton;
	
	private SizedButton _cgButton;

	private UniformColorSprite _npcSprite;
	private UniformColorSprite _tableSprite;
	
	private AnimatedSprite _shineSprite;
	
	/**
	 * Lets setupScene build sprites only once; destroy clears it so the next setupScene rebuilds
	 * from scratch.
	 */
	private Boolean _initialized = false;
	
	/**
	 * Game updates left in a shine burst; when it counts down to zero, particle spawning is
	 * switched off.
	 */
	private int _emitterCount = 0;

	private SpriteParticleSystem _emitterSystem;
    
    private BaseCircleParticleEmitter _emitter;
    
    /**
     * Coins still to spawn in the current shower; it drops only when a particle is actually
     * attached.
     */
    private int _coinsToShower = 0;

    /**
     * Bumped on each shower update; addParticle spawns only when it is even.
     */
    private int _particleCounter = 0;

    /**
     * Live rain particles attached to _effects, while _rainPool keeps dead ones reset for reuse;
     * showerCoins creates both together, so both stay null until the first shower.
     */
    private SmartList<RainParticle> _rainParticles;

    private Boolean _raining = false;

    private float _speed = NORMAL_SPEED;

    private SmartList<RainParticle> _rainPool;

    /**
     * Rectangles waiting for their entity modifiers to finish before being detached; clearShower
     * puts old rain particles here.
     */
    private SmartList<Rectangle> _removeQueue;
    
	public ChooseView(ChooseController controller) {
		super(controller);
	}
	
	@Override
	public ChooseController getController() {
		return (ChooseController)_controller;
	}
	
	@Override
	public ChooseModel getModel() {
		return getController().getModel();
	}
	
	public SizedButton getQuitButton() {
		return _quitButton;
	}
	
	public Text getQuitText() {
		return _quitText;
	}

	public SizedButton getHoroscopeButton() {
		return _hsButton;
	}
	
	public SizedButton getCardButton() {
		return _cgButton;
	}
	
	public Sprite getNPC() {
		return _npcSprite;
	}
	
	@Override
	public void destroy() {
		// Destroys the base view first, then releases the emitter, detaches the particle system
		// and destroys live and pooled rain particles. _rainPool is handled inside the
		// _rainParticles check because showerCoins always creates the two lists together.
		super.destroy();

        _initialized = false;

        if(_emitter != null) {
            _emitter.reset();
            _emitter = null;
        }

        if(_emitterSystem != null) {
            _emitterSystem.reset();
            _emitterSystem.detachSelf();
            _emitterSystem = null;
        }

        if(_rainParticles != null) {
            for(int i = 0; i < _rainParticles.size(); i++){
                RainParticle particle = _rainParticles.get(i);
                particle.destroy();
                if(particle.hasParent()) {
                    particle.detachSelf();
                }
            }
            _rainParticles.clear();
            _rainParticles = null;

            for(int i = 0; i < _rainPool.size(); i++) {
                RainParticle particle = _rainPool.get(i);
                particle.destroy();
            }
            _rainPool.clear();
            _rainPool  = null;
        }
        
        if(_removeQueue != null) {
            _removeQueue.clear();
            _removeQueue = null;
        }
        
        _huds = null;
        _effects = null;
        _quitText = null;
        _quitButton = null;
        _hsButton = null;
        _cgButton = null;
        _shineSprite = null;
        _tableSprite = null;
        _npcSprite = null;
	}
	
	@Override
	public void initialize() {
		Size bounds = getController().getBounds();
		// The queue is created before any update runs, because onGameManagedUpdate reads
		// _removeQueue without a null check.
		_worldScale = bounds.getWidth() / 640.0f;
		_removeQueue = new SmartList<Rectangle>();
		setupScene();
		
		super.initialize();
		
		if(_shineSprite != null) {
        }
	}
	
	@Override
	public void onGameManagedUpdate(final float pSecondsElapsed) {
        // during shower
        onUpdateShower();

        // detach queued entities once their modifiers have finished
        int len = _removeQueue.size();
        if(len > 0) {
            // Walks backwards so that remove(i) shifts only entries already visited.
            for(int i = _removeQueue.size()-1; i >= 0; i--) {
                Rectangle pRemove = _removeQueue.get(i);
                // An entity is detached only when no modifiers remain, so a move or fade
                // registered on it can finish first.
                if(pRemove.getEntityModifierCount()== 0) {
                    pRemove.detachSelf();
                    _removeQueue.remove(i);
                }
            }
        }
        
        if(_emitterCount > 0) {
            // shine sets the count to 5, so spawning stays on for five updates and stops on the
            // update that reaches zero.
            _emitterCount--;
            if(_emitterCount == 0) {
                _emitterSystem.setParticlesSpawnEnabled(false);
            }
        }
	}

	@Override
	public void setupEvents() {
		super.setupEvents();
		
		trace("setupEvents()");
		
		// A non-null _cgButton means setupUI ran, and setupUI creates _hsButton in the same pass,
		// so both are registered under one check.
		if(_cgButton != null) {
			getController().getScene().registerTouchArea(_cgButton);
			getController().getScene().registerTouchArea(_hsButton);
		}

		if(_quitText != null) getController().getScene().registerTouchArea(_quitText);
		if(_npcSprite != null) getController().getScene().registerTouchArea(_npcSprite);

		if(_quitButton != null) {
			getController().getScene().registerTouchArea(_quitButton);
		}
	}
	
	@Override
	public void removeEvents() {
		super.removeEvents();
		
		trace("removeEvents()");
		
		if(_cgButton != null) {
			getController().getScene().unregisterTouchArea(_cgButton);
			getController().getScene().unregisterTouchArea(_hsButton);
		}
		
		if(_quitText != null) getController().getScene().unregisterTouchArea(_quitText);
		if(_npcSprite != null) getController().getScene().unregisterTouchArea(_npcSprite);

		if(_quitButton != null) {
			getController().getScene().unregisterTouchArea(_quitButton);
		}
	}
	
	@Override
	public void reset() {
		// Alpha goes back to 1 while the sprites are hidden, so fadeIn later restarts the NPC from
		// fully transparent.
		if(_cgButton != null) {
			_cgButton.setVisible(false);
			_cgButton.setAlpha(1);
			_hsButton.setVisible(false);
			_hsButton.setAlpha(1);
			_quitButton.setVisible(false);
			_quitButton.setAlpha(1);
			_quitText.setVisible(false);
		}
		if(_shineSprite != null) {
			_shineSprite.stopAnimation();
			_shineSprite.setVisible(false);
			_shineSprite.setAlpha(1);
			_npcSprite.setVisible(false);
			_npcSprite.setAlpha(1);
			_tableSprite.setVisible(false);
			_tableSprite.setAlpha(1);
			
			// _huds and _effects are created in the same setupScene pass as the shine sprite, so
			// this check covers them too.
			_huds.setVisible(false);
			_effects.setVisible(false);        	
		}
		
		stopShining();
		stopShower();
		
		removeEvents();
	}
	
	public void setupScene() {
		trace("setupScene()");
		
		// The first call builds every sprite; later calls only re-show what exists and move the
		// choice buttons back into place.
		if(!_initialized) {
			Size bounds = getController().getBounds();
	        final VertexBufferObjectManager vbom = getController().getVBOM();
	        float bkgdPercentageW = bounds.getWidth() * 1.35f;
	        float bkgdPercentageH  = 512.0f * (bkgdPercentageW / 512.0f);

	        float tableW = bounds.getWidth();
	        // Keeps the 350:235 texture aspect; a 640-wide screen gives a height of about 429.7.
	        // Positions are centres, so a y of half the height puts the table's lower edge at
	        // zero.
	        float tableH = 235.0f * (tableW / 350.0f);
			
			_tableSprite = new UniformColorSprite(
					bounds.getCenterX(), 0.5f * tableH,
					tableW, tableH,
					LotteryActivity.getResManager().getTextureRegion("cg-table"), vbom);
	        enableAlpha(_tableSprite);
            _tableSprite.setZIndexWithoutSort(3);
	        getController().getScene().attachChild(_tableSprite);
            
			float npcW = bounds.getWidth() * 0.80f;
			// Keeps the 450:514 aspect, and the centre sits half the NPC height plus 30% of the
			// table height above the table centre, so the NPC rises from behind it.
			float npcH = 514.0f * (npcW / 450.0f);
			_npcSprite = new UniformColorSprite(
					bounds.getCenterX(), _tableSprite.getY() + 0.5f * npcH + 0.3f * _tableSprite.getHeight(),
					npcW, npcH,
					LotteryActivity.getResManager().getTextureRegion("cg-npc"), vbom);
	        enableAlpha(_npcSprite);
			_npcSprite.setZIndex(4);
	        getController().getScene().attachChild(_npcSprite);
			
            float shineW = _npcSprite.getWidth() * 0.13f;
            // The shine is 13% of the NPC width with a 79:75 aspect, centred 29.5% of the NPC
            // height below the NPC centre.
            float shineH = 75.0f * (shineW / 79.0f);
            ITiledTextureRegion shineTex = (ITiledTextureRegion)LotteryActivity.getResManager().getTextureRegion("cg-sprite-shine");
			_shineSprite = new AnimatedSprite(
					_npcSprite.getX(), _npcSprite.getY() - 0.295f * _npcSprite.getHeight(),
					shineW, shineH,
					shineTex, vbom);
	        enableAlpha(_shineSprite);
			_shineSprite.setZIndex(5);
	        getController().getScene().attachChild(_shineSprite);

	        setupUI();
	        setupEffects();
			setupEmitter();
			
			_initialized = true;
		}
		else {
			_quitButton.setVisible(true);
			_quitButton.setEnabled(true);
			_quitButton.setAlpha(1);
			_quitText.setVisible(true);
			_quitText.setAlpha(1);

			_huds.setVisible(true);
			_effects.setVisible(true);

            // transitOut moves the buttons to minus their height, so they are put back at their
            // original table-relative y before being shown again.
            _cgButton.setY(_tableSprite.getY() + 0.2f * _cgButton.getHeight());
            _hsButton.setY(_tableSprite.getY() + 0.2f * _hsButton.getHeight());

			_cgButton.setVisible(true);
			_hsButton.setVisible(true);
			trace("setupScene() _cgButton " + _cgButton.getAlpha() + ", " + _cgButton.getY() + ", " + _cgButton.getX() + ", " + _cgButton.isVisible());

			_tableSprite.setVisible(true);
			_npcSprite.setVisible(true);
			_shineSprite.setVisible(true);
		}

		// Runs on both paths. A sprite left at alpha 1 is first dropped to 0 by fadeIn, so the NPC
		// fades in over three seconds.
		fadeIn(_npcSprite, 3.0f);
	}

	private void setupEffects() {
		trace("setupEffects()");
		
		getController().getBounds();
		_effects = new Entity();
        _effects.setX(0);
        _effects.setY(0);
		// Above the HUD's 100, so effects draw over the buttons.
		_effects.setZIndex(101);
		getController().getScene().attachChild(_effects);
	}
	
	private void setupUI() {
		trace("setupUI()");
		Size bounds = getController().getBounds();
		
		_huds = new Entity();
        _huds.setX(0);
        _huds.setY(0);
		_huds.setZIndex(100);
		getController().getScene().attachChild(_huds);
		
		// quit button
		float quitButtonW = 64.0f * _worldScale;
		// A 64-unit square. At scale 1 its centre is at (8 + 32, height − 8 − 32), i.e. 8 units in
		// from the top-left corner.
		float quitButtonH = 64.0f * _worldScale;
		_quitButton = new SizedButton(
				PADDING * _worldScale + 0.5f * quitButtonW,
				bounds.getHeight() - PADDING * _worldScale - 0.5f * quitButtonW,
				quitButtonW, quitButtonH,
				quitButtonW, quitButtonH,
				LotteryActivity.getResManager().getTextureRegion("icon-quit"),
				getController().getVBOM(), getController());
		_huds.attachChild(_quitButton);
        enableAlpha(_quitButton);
		
		Font font = LotteryActivity.getTypeManager().getFont(Constants.TP_DRAW_DEFAULT_FONT_FACE + "M");
		
		// quit text
		_quitText = new Text(_quitButton.getX() + 0.5f * _quitButton.getWidth() + 2.0f * PADDING * _worldScale,
	            _quitButton.getY(), 
	            font,
	            getActivity().getString(R.string.lottery_quit),
	            10,
	            getController().getVBOM());
		_quitText.setColor(fromHexString(Constants.TP_PRIMARY_BASE_COLOR));
		_huds.attachChild(_quitText);
		// Puts the text's left edge one scaled PADDING to the right of the button's right edge.
		_quitText.setX(_quitButton.getX() + 0.5f * _quitButton.getWidth() + 0.5f * _quitText.getWidth() + PADDING * _worldScale);

		{
			float buttonW0 = bounds.getWidth() * 0.4f;
			// Each choice button is 40% of the screen width with a 256:226 aspect. On a 640-wide
			// screen they are 256 × 226, centred 140.8 left and 142.08 right of the middle,
			// leaving a gap of about 26.9 between them.
			float buttonH0 = 226.0f * (buttonW0 / 256.0f);
			
			_hsButton = new SizedButton(
					bounds.getCenterX() - buttonW0 * 0.55f, _tableSprite.getY() + buttonH0 * 0.2f,
					buttonW0, buttonH0,
					buttonW0, buttonH0,
					LotteryActivity.getResManager().getTextureRegion("button-horoscope"),
					getController().getVBOM(), getController());
			_huds.attachChild(_hsButton);
	
			_cgButton = new SizedButton(
					bounds.getCenterX() + buttonW0 * 0.555f, _tableSprite.getY() + buttonH0 * 0.2f,
					buttonW0, buttonH0,
					buttonW0, buttonH0,
					LotteryActivity.getResManager().getTextureRegion("button-cardgame"),
					getController().getVBOM(), getController());
			_huds.attachChild(_cgButton);
		}
		
	}

	
	private void enableAlpha(Shape sprite) {
        // Standard alpha blending, so alpha modifiers such as fadeIn and fadeOut actually show
        // through.
        sprite.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
	}

	private void setupEmitter() {
		trace("setupEmitter()");
        // create emitter
		Size bounds = getController().getBounds();
        // Radius 1 at screen centre, so stars start from nearly one point; shine moves the centre
        // onto a button.
        _emitter = new CircleParticleEmitter(bounds.getCenterX(), bounds.getCenterY(), 1.0f);
        
        float minVelocity = 40.0f;
        float maxVelocity = 50.0f;
        int maxParticles = 50;
        final ITextureRegion texture = LotteryActivity.getResManager().getTextureRegion("cg-star");
        final VertexBufferObjectManager vbom = getController().getVBOM();
        
        _emitterSystem = new SpriteParticleSystem(
    			_emitter, 
    			minVelocity, maxVelocity, maxParticles, 
    			texture, vbom);
        
        // Additive blending with GL_ONE makes overlapping stars brighten rather than cover each
        // other.
        _emitterSystem.addParticleInitializer(
        		new BlendFunctionParticleInitializer<>(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE));
        
        _emitterSystem.addParticleInitializer(
        		new GravityParticleInitializer<>());
        
        _emitterSystem.addParticleInitializer(
        		new ExpireParticleInitializer<>(0, 5.0f));

        _emitterSystem.addParticleModifier(
        		new RandomDirectionModifier(10.0f));
		
        _emitterSystem.addParticleInitializer(
        		new RotationParticleInitializer<>(0, 360));
        _emitterSystem.addParticleModifier(
        		new RotationParticleModifier<>(0, 2, 0, 360));
        
        _emitterSystem.addParticleModifier(
        		new ScaleParticleModifier<>(0.0f, 2.0f, 2.0f, 0.1f));
        
        _emitterSystem.addParticleModifier(
        		new AlphaParticleModifier<>(0.0f, 2.0f, 1.0f, 0.0f));

        _emitterSystem.setZIndex(11);
        getController().getScene().attachChild(_emitterSystem);
        
        // stop emission
        _emitterSystem.setParticlesSpawnEnabled(false);
	}
	
	public void showerCoins(int value) {
        // A zero request leaves any running shower untouched. A negative one still clears and
        // starts raining, but addParticle never spawns, because it needs a positive count.
        if(value == 0) {
            return;
        }

        if(null == _rainParticles) {
            _rainParticles = new SmartList<RainParticle>();
            _rainPool = new SmartList<RainParticle>(Constants.TP_MAX_PARTICLES);
        }

        // Any previous shower is discarded before the new count is set, so calls replace rather
        // than add.
        clearShower();

        _raining = true;
		_coinsToShower = value;
	}

	private void onUpdateShower() {
        // Nothing happens once stopShower clears the flag or before the first shower.
        if (!_raining || null == _rainParticles) return;

        //Manage all particles
        Iterator<RainParticle> iter = _rainParticles.iterator();
        // Dead particles are detached, reset and pooled; removing through the iterator keeps the
        // walk valid.
        while (iter.hasNext()) {
            RainParticle e = iter.next();
            if (e.isDead()) {
                e.detachSelf();
                e.resetForReuse();
                _rainPool.add(e);
                iter.remove();
            }
        }

        _particleCounter++;

        addParticle();
	}
	
    private void addParticle() {
        // spawn a particle every second update
        int n = 2;
        // Spawns only while coins remain, the live count is under TP_MAX_PARTICLES, and the
        // counter is even. A shower of 10 coins therefore takes at least 20 updates.
        if (n != -1 && _coinsToShower > 0 && _rainParticles.size() < Constants.TP_MAX_PARTICLES && (_particleCounter %  n) == 0) {

        	RainParticle particle = null;
            // Reuses a pooled particle before allocating a new one.
            if(_rainPool.size() > 0) { // use of pool
                particle = _rainPool.removeFirst();
            }
            else if (_rainPool.size() < Constants.TP_MAX_PARTICLES) { // create a new one
                RainData data = new RainData();
                
                data.setParticleImage("cg-star");
                data.setParticleType(RainData.RAIN_TYPE_COIN);

                Size bounds = getController().getBounds();
                // Frame size comes from RainData and is scaled like the rest of the scene.
                float w = _worldScale * data.getFrameW();
                float h = _worldScale * data.getFrameH();
                VertexBufferObjectManager vbom = getController().getVBOM();
                particle = new RainParticle(data, bounds, 0.0f, 0.0f, w, h, vbom);
            }

            if (particle != null) {
            	// The coin count drops only once a particle is really attached.
            	_coinsToShower--;
                _effects.attachChild(particle);
                _rainParticles.add(particle);
            }
        }
        else if(_coinsToShower == 0 && _rainParticles.size() == 0) {
        }
    }
	
	public void stopShower() {
		// Only the flag changes: attached particles stay where they are, and dead ones are not
		// recycled until a new shower sets the flag again.
		_raining = false;
	}

    private void clearShower() {
        // remove particles
        for (int i = 0; i < _rainParticles.size(); i++) {
            RainParticle particle = _rainParticles.get(i);
            particle.destroy();
            _removeQueue.add(particle); // queue for removal
        }
        _rainParticles.clear();
        
        for (int i = 0; i < _rainPool.size(); i++) {
        	RainParticle particle = _rainPool.get(i);
        	particle.destroy();
        }
        _rainPool.clear();
    }
	
	public void transitOut(ChooseController chooseController) {
		// Plays the sound, fades the shine out and slides both choice buttons to y = −height,
		// whose centre puts them fully below the bottom edge.
		if(LotteryActivity.getSndManager() != null) {
			LotteryActivity.getSndManager().playSound("awesome");
		}
		
		fadeOut(_shineSprite, Constants.FADE_IN_DURATION);

		moveDown(_cgButton, -_cgButton.getHeight(), 2.0f);
		MoveModifier mod = moveDown(_hsButton, -_hsButton.getHeight(), 2.0f);
		// Only the horoscope move reports to the controller; both moves share the 2-second
		// duration, so this marks the end of the whole transition.
		mod.addModifierListener(chooseController);
	}
	
	public void stopShining() {
		// stop
    	if(_emitterSystem != null) {
    		_emitterSystem.setParticlesSpawnEnabled(false);
        }
	}
	
    private MoveModifier moveDown(Shape tableCard, float y, float duration) {
        // Moves to the absolute y passed in, not by an offset, keeping the current x and easing
        // out cubically.
        final MoveModifier modifier = new MoveModifier(
        		duration, 
    			tableCard.getX(), tableCard.getY(), 
    			tableCard.getX(), y, EaseCubicOut.getInstance());

        tableCard.registerEntityModifier(modifier);

        return modifier;
    }

	
    private AlphaModifier fadeIn(Shape tableCard, float duration) {
    	// A fully opaque shape restarts from 0; any other alpha fades up from where it is, so a
    	// half-faded shape continues instead of jumping.
    	if(tableCard.getAlpha() == 1.0f) {
    		tableCard.setAlpha(0.0f);
    	}

        final AlphaModifier modifier = new AlphaModifier(
        		duration, tableCard.getAlpha(), 1.0f,
    			EaseCubicOut.getInstance());

        tableCard.registerEntityModifier(modifier);

        return modifier;
    }

    private AlphaModifier fadeOut(Shape tableCard, float duration) {
        // Starts from the current alpha, so fading an already transparent shape has no visible
        // effect.
        final AlphaModifier modifier = new AlphaModifier(duration, tableCard.getAlpha(), 0.0f,
    			EaseCubicOut.getInstance());

        tableCard.registerEntityModifier(modifier);

        return modifier;
    }

    public void shine(int selected) {
    	// 2 centres the emitter on the card button and 1 on the horoscope button; any other value
    	// keeps the previous centre.
    	if(selected == 2) { // card
    		_emitter.setCenter(_cgButton.getX(), _cgButton.getY());
    	}
    	else if(selected == 1) { // horoscope
    		_emitter.setCenter(_hsButton.getX(), _hsButton.getY());
    	}

    	// play
    	if(_emitterSystem != null) {
    		// play
    		_emitterSystem.setParticlesSpawnEnabled(true);
        }

    	// burst for a while
    	_emitterCount = 5;
    }

}
