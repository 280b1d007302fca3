/*
 * Builds and runs the lottery choice screen in an AndEngine scene. The screen has a table, an NPC
 * sprite with an animated shine sprite, a HUD layer holding a quit button and text plus two large
 * choice buttons, an effects layer for falling coin-type rain particles, and a star particle
 * burst. setupScene creates all of these once and, on later calls, only shows them again; reset
 * hides them and unregisters their touch areas, and destroy releases them. Each frame
 * onGameManagedUpdate advances the coin shower, detaches queued rectangles and counts down the
 * star burst that shine starts. transitOut fades the shine and slides both choice buttons away,
 * passing the end of the horoscope button's slide to the given controller.
 */
package com.evneren.gugu.modules.lottery.view;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.Constants;
import com.evneren.gugu.modules.create.Size;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.game.RainParticle;
import com.evneren.gugu.modules.create.game.SizedButton;
import com.evneren.gugu.modules.create.game.data.RainData;
import com.evneren.gugu.modules.create.game.modifier.RandomDirectionModifier;
import com.evneren.gugu.modules.create.views.BaseView;
import com.evneren.gugu.modules.lottery.LotteryActivity;
import com.evneren.gugu.modules.lottery.controller.ChooseController;
import com.evneren.gugu.modules.lottery.model.ChooseModel;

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
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.adt.list.SmartList;
import org.andengine.util.modifier.ease.EaseCubicOut;

public class ChooseView extends BaseView {

	/**
	 * Padding in the 640-wide reference layout, always multiplied by _worldScale before use; on a
	 * 1080-wide screen it becomes 20 * 1.6875 = 33.75.
	 */
	public static int PADDING = 20;
	public static float NORMAL_SPEED = 0.25F;
	public static float FAST_SPEED = 4.0F;

	private Entity _huds;
	private Entity _effects;
	private Text _quitText;
	private SizedButton _quitButton;
	private SizedButton _hsButton;
	private SizedButton _cgButton;
	private AnimatedSprite _shineSprite;
	private UniformColorSprite _tableSprite;
	private UniformColorSprite _npcSprite;
	private BaseCircleParticleEmitter _emitter;
	private SpriteParticleSystem _emitterSystem;
	/**
	 * Screen width divided by the 640 reference width, set in initialize before any entity is
	 * sized.
	 */
	private float _worldScale = 1.0F;
	/**
	 * True once setupScene has built the entities; destroy clears it, so the next setupScene
	 * builds everything again.
	 */
	private Boolean _initialized = false;
	/**
	 * Updates left before star spawning is switched off; shine sets it to 5 and
	 * onGameManagedUpdate counts it down.
	 */
	private int _emitterCount = 0;
	/**
	 * Live rain particles attached to _effects; this list and _rainPool stay null until the first
	 * showerCoins call creates both.
	 */
	private SmartList<RainParticle> _rainParticles;
	/**
	 * Detached particles kept for reuse by addParticle.
	 */
	private SmartList<RainParticle> _rainPool;
	/**
	 * Entities waiting to be detached on the next update instead of immediately.
	 */
	private SmartList<Rectangle> _removeQueue;
	private int _coinsToShower = 0;
	/**
	 * Counts updates while raining; addParticle only spawns on even values.
	 */
	private int _particleCounter = 0;
	private Boolean _raining = false;
	private float _speed = ChooseView.NORMAL_SPEED;

	public ChooseView(ChooseController controller) {
		super(controller);
	}

	/**
	 * Casts the base controller, so this view must be built with a ChooseController.
	 */
	@Override
	public ChooseController getController() {
		return (ChooseController) _controller;
	}

	@Override
	public ChooseModel getModel() {
		return ((ChooseController) _controller).getModel();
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

	/**
	 * Stops the star emitter, destroys live and pooled rain particles, and drains the remove queue
	 * before the base teardown, then drops every entity reference.
	 */
	@Override
	public void destroy() {
		_initialized = false;
		if (_emitter != null) {
			_emitter.reset();
			_emitter = null;
		}
		if (_emitterSystem != null) {
			_emitterSystem.reset();
			_emitterSystem.detachSelf();
			_emitterSystem = null;
		}
		if (_rainParticles != null) {
			for (int i = 0; i < _rainParticles.size(); i++) {
				RainParticle particle = _rainParticles.get(i);
				particle.destroy();
			}
			_rainParticles.clear();
			_rainParticles = null;
			// The pool is only checked through _rainParticles because showerCoins always creates
			// both lists together.
			for (int i = 0; i < _rainPool.size(); i++) {
				RainParticle particle = _rainPool.get(i);
				particle.destroy();
			}
			_rainPool.clear();
			_rainPool = null;
		}
		// Particles queued by clearShower are detached here, since no later update will run for
		// this view.
		cleanRemoveQueue();
		super.destroy();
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
		// Example: a 720-wide screen gives _worldScale = 720 / 640 = 1.125.
		float sw = ((ChooseController) _controller).getBounds().getWidth();
		_worldScale = sw / 640;
		// Created before the first update or shower, because clearShower and cleanRemoveQueue both
		// rely on it.
		_removeQueue = new SmartList<Rectangle>();
		setupScene();
		super.initialize();

		if (_shineSprite != null) {

		}
	}

	@Override
	public void onGameManagedUpdate(float pSecondsElapsed) {
		// update particle data
		onUpdateShower();
		cleanRemoveQueue();
		// Spawning stays on for a fixed number of updates, not seconds; after shine sets 5 it
		// turns off on the fifth update.
		if (_emitterCount > 0) {
			_emitterCount--;
			if (_emitterCount == 0) {
				_emitterSystem.setParticlesSpawnEnabled(false);
			}
		}
	}

	/**
	 * Uses the iterator so entries can be removed during the walk; null entries are dropped
	 * without detaching, and the queue always ends empty.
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

	@Override
	public void setupEvents() {
		super.setupEvents();
		trace("setupEvents()");
		// _hsButton is registered under the _cgButton check because setupUI creates both together.
		if (_cgButton != null) {
			getController().getScene().registerTouchArea(_cgButton);
			getController().getScene().registerTouchArea(_hsButton);
		}
		if (_quitText != null) {
			getController().getScene().registerTouchArea(_quitText);
		}
		if (_npcSprite != null) {
			getController().getScene().registerTouchArea(_npcSprite);
		}
		if (_quitButton != null) {
			getController().getScene().registerTouchArea(_quitButton);
		}
	}

	@Override
	public void removeEvents() {
		super.removeEvents();
		trace("removeEvents()");
		if (_cgButton != null) {
			getController().getScene().unregisterTouchArea(_cgButton);
			getController().getScene().unregisterTouchArea(_hsButton);
		}
		if (_quitText != null) {
			getController().getScene().unregisterTouchArea(_quitText);
		}
		if (_npcSprite != null) {
			getController().getScene().unregisterTouchArea(_npcSprite);
		}
		if (_quitButton != null) {
			getController().getScene().unregisterTouchArea(_quitButton);
		}
	}

	@Override
	public void reset() {
		// Alpha is restored to 1 so that a later fadeIn sees alpha 1 and restarts the fade from 0.
		if (_cgButton != null) {
			_cgButton.setVisible(false);
			_cgButton.setAlpha(1.0F);
			_hsButton.setVisible(false);
			_hsButton.setAlpha(1.0F);
			_quitButton.setVisible(false);
			_quitButton.setAlpha(1.0F);
			_quitText.setVisible(false);
		}
		if (_shineSprite != null) {
			_shineSprite.stopAnimation();
			_shineSprite.setVisible(false);
			_shineSprite.setAlpha(1.0F);
			_npcSprite.setVisible(false);
			_npcSprite.setAlpha(1.0F);
			_tableSprite.setVisible(false);
			_tableSprite.setAlpha(1.0F);
			_huds.setVisible(false);
			_effects.setVisible(false);
		}
		// Also halts the star burst and the coin shower and releases touch input, so a reset
		// screen shows no motion and takes no taps.
		stopShining();
		stopShower();
		removeEvents();
	}

	/**
	 * The first call sizes everything from screen width. For width 720: the table is 720 x 440
	 * with its y at 220; the NPC is 576 x about 769.1 (689 * 576 / 516); the shine is about 99.65
	 * x 94.6.
	 */
	public void setupScene() {
		trace("setupScene()");
		if (!_initialized) {
			Size bounds = ((ChooseController) _controller).getBounds();
			float tsw = 1000 * ((bounds.getWidth() * 1.2F) / 1000F);
			float x = bounds.getWidth();
			float y = 440 * (x / 720F);
			_tableSprite = new UniformColorSprite(bounds.getCenterX(), y * .5F, x, y,
					LotteryActivity.getResManager().getTextureRegion(
							"cg-table"), ((ChooseController) _controller)
							.getVBOM());
			// 770 and 771 are the OpenGL GL_SRC_ALPHA and GL_ONE_MINUS_SRC_ALPHA factors, which
			// blend by texture alpha.
			_tableSprite.setBlendFunction(770, 771);
			_tableSprite.setZIndexWithoutSort(3);
			getController().getScene().attachChild(_tableSprite);
			x = bounds.getWidth() * 0.8F;
			y = 689 * (x / 516F);
			CreateUtils.trace(this, "devtrace==entityWidth=" + x);
			CreateUtils.trace(this, "devtrace==entityHeight=" + y);
			CreateUtils.trace(this, "devtrace==entityHeights=" + (_tableSprite.getY() + y * 0.5F + _tableSprite.getHeight() * 0.3f));
			// The NPC is lifted above the table by a share of its own height plus 30% of the table
			// height, so it stays proportioned at any width.
			_npcSprite = new UniformColorSprite(bounds.getCenterX(), _tableSprite.getY() + y * .443F +_tableSprite.getHeight()*0.3f, x, y,
					LotteryActivity.getResManager().getTextureRegion(
							"cg-npc"), ((ChooseController) _controller)
							.getVBOM());
			_npcSprite.setBlendFunction(770, 771);
			_npcSprite.setZIndex(4);
			getController().getScene().attachChild(_npcSprite);
			x = _npcSprite.getWidth() * 0.173F;
			y = 75 * (x / 79F);
			ITiledTextureRegion texture = (ITiledTextureRegion) LotteryActivity
					.getResManager().getTextureRegion("cg-sprite-shine");
			CreateUtils.trace(this, "devtrace==x" + _npcSprite.getX());
			CreateUtils.trace(this, "devtrace==y1=" + (_npcSprite.getY() - _npcSprite.getHeight()*0.232f));
			CreateUtils.trace(this, "devtrace==y2=" + _npcSprite.getY());
			CreateUtils.trace(this, "devtrace==y2=" + _npcSprite.getHeight()*0.295f);
			CreateUtils.trace(this, "devtrace==y2=" + _npcSprite.getHeight());
			CreateUtils.trace(this, "devtrace==y2=" + (_npcSprite.getY() - _npcSprite.getHeight()*0.295f));
			CreateUtils.trace(this, "devtrace==y3=" + (_npcSprite.getY() - _npcSprite.getHeight()*0.3f));
			CreateUtils.trace(this, "devtrace==entityWidth" + (x));
			// The shine sits slightly right of the NPC centre and 32% of the NPC height below it.
			_shineSprite = new AnimatedSprite(_npcSprite.getX() + _npcSprite.getWidth() * 0.02F, _npcSprite.getY() - _npcSprite.getHeight()*0.32f, x, y,
					texture, ((ChooseController) _controller).getVBOM());
			_shineSprite.setBlendFunction(770, 771);
			_shineSprite.setZIndex(5);
			getController().getScene().attachChild(_shineSprite);
			setupUI();
			setupEffects();
			setupEmitter();
			_initialized = true;
		} else {
			_quitButton.setVisible(true);
			_quitButton.setEnabled(true);
			_quitButton.setAlpha(1.0F);
			_quitText.setVisible(true);
			_quitText.setAlpha(1.0F);
			_huds.setVisible(true);
			_effects.setVisible(true);
			_cgButton.setY(_tableSprite.getY() + _cgButton.getHeight() * 0.04F);
			_hsButton.setY(_tableSprite.getY() + _hsButton.getHeight() * 0.04F);
			_cgButton.setVisible(true);
			_hsButton.setVisible(true);
			trace("setupScene() _cgButton " + _cgButton.getAlpha() + ", " + _cgButton.getY() + ", " + _cgButton.getX() + ", " + _cgButton.isVisible());
			_tableSprite.setVisible(true);
			_npcSprite.setVisible(true);
			_shineSprite.setVisible(true);
		}
		// Runs on both paths, so the NPC fades in over 3 seconds every time the scene is set up.
		fadeIn(_npcSprite, 3F);
	}

	private void setupEffects() {
		trace("setupEffects()");
		Size bounds = ((ChooseController) _controller).getBounds();
		_effects = new Entity();
		_effects.setX(0.0F);
		_effects.setY(0.0F);
		_effects.setZIndex(101);
		getController().getScene().attachChild(_effects);
	}

	/**
	 * Uses _tableSprite, so it must run after the table is created in setupScene.
	 */
	private void setupUI() {
		trace("setupUI()");
		Size bounds = ((ChooseController) _controller).getBounds();
		_huds = new Entity();
		_huds.setX(0.0F);
		_huds.setY(0.0F);
		_huds.setZIndex(100);
		getController().getScene().attachChild(_huds);
		float bw = 41 * (_worldScale);
		float bh = 41 * (_worldScale);
		// The 41-unit square quit button sits PADDING in from the left and from the bounds height;
		// with scale 1 its centre is (40.5, height - 40.5).
		_quitButton = new SizedButton(PADDING * _worldScale + bw * 0.5F,
				bounds.getHeight() - PADDING * _worldScale - bw * 0.5F, bw, bh,
				bw, bh, LotteryActivity.getResManager().getTextureRegion(
						"icon-quit"), ((ChooseController) _controller)
						.getVBOM(), ((ChooseController) _controller));
		_huds.attachChild(_quitButton);
		enableAlpha(_quitButton);
		Font font = LotteryActivity.getTypeManager().getFont("standardM");
		_quitText = new Text(_quitButton.getX() + (_quitButton.getWidth() * 0.5F)
				+ PADDING * _worldScale * 2, _quitButton.getY(), font,
				getActivity().getString(R.string.lottery_quit),
				10, ((ChooseController) _controller).getVBOM());
		_quitText.setColor(fromHexString("#ffffff"));
		_huds.attachChild(_quitText);
		// Moved again once its width is known, so its left edge sits PADDING * scale to the right
		// of the button's right edge.
		_quitText.setX((_quitButton.getX() + (_quitButton.getWidth() * 0.5F) + (_quitText.getWidth() * 0.5F)) + PADDING*_worldScale);

		// Each choice button is 40% of screen width with a 300:250 aspect; for width 720 it is 288
		// x 240, centred at x 201.6 (horoscope) and 519.84 (card game).
		bw = bounds.getWidth() * 0.4F;
		bh = 250 * (bw / 300F);
		_hsButton = new SizedButton(bounds.getCenterX() - (bw * 0.55F),
				_tableSprite.getY() + bh * 0.04F, bw, bh, bw, bh,
				LotteryActivity.getResManager().getTextureRegion(
						"button-horoscope"),
				((ChooseController) _controller).getVBOM(),
				((ChooseController) _controller));
		_huds.attachChild(_hsButton);
		_cgButton = new SizedButton(bounds.getCenterX() + (bw * 0.555F),
				_tableSprite.getY() + bh * 0.04F, bw, bh, bw, bh,
				LotteryActivity.getResManager().getTextureRegion(
						"button-cardgame"),
				((ChooseController) _controller).getVBOM(),
				((ChooseController) _controller));
		_huds.attachChild(_cgButton);
	}

	private void enableAlpha(Shape shape) {
		shape.setBlendFunction(770, 771);
	}

	private void setupEmitter() {
		trace("setupEmitter()");
		Size bounds = ((ChooseController) _controller).getBounds();
		// A radius-1 circle emitter at screen centre; shine moves the centre onto the chosen
		// button.
		_emitter = new CircleParticleEmitter(bounds.getCenterX(),
				bounds.getCenterY(), 1);
		// Spawns 40 to 50 particles per second, capped at 50 alive.
		_emitterSystem = new SpriteParticleSystem(_emitter, 40, 50, 50,
				LotteryActivity.getResManager()
						.getTextureRegion("cg-star"),
				((ChooseController) _controller).getVBOM());
		// Source-alpha with GL_ONE makes the stars additive.
		_emitterSystem.addParticleInitializer(new BlendFunctionParticleInitializer(770, 1));
		_emitterSystem.addParticleInitializer(new GravityParticleInitializer());
		_emitterSystem.addParticleInitializer(new ExpireParticleInitializer(0, 5));
		_emitterSystem.addParticleModifier(new RandomDirectionModifier(10));
		_emitterSystem.addParticleInitializer(new RotationParticleInitializer(0, 360));
		// Over each particle's first 2 seconds it turns 360 degrees, shrinks from scale 2 to 0.1
		// and fades out, while lifetimes run from 0 to 5 seconds.
		_emitterSystem.addParticleModifier(new RotationParticleModifier(0, 2, 0, 360));
		_emitterSystem.addParticleModifier(new ScaleParticleModifier(0, 2, 2, 0.1F));
		_emitterSystem.addParticleModifier(new AlphaParticleModifier(0, 2, 1, 0));
		_emitterSystem.setZIndex(11);
		getController().getScene().attachChild(_emitterSystem);
		// The system stays attached but silent until shine enables spawning.
		_emitterSystem.setParticlesSpawnEnabled(false);
	}

	public void showerCoins(int count) {
		// A zero count leaves any running shower untouched; any other count restarts it.
		if (count == 0)
			return;
		if (_rainParticles == null) {
			_rainParticles = new SmartList<RainParticle>();
			_rainPool = new SmartList<RainParticle>(Constants.TP_MAX_PARTICLES);
		}
		// Earlier particles, pooled ones included, are queued for detachment, so this shower
		// builds fresh ones.
		clearShower();
		_raining = true;
		_coinsToShower = count;
	}

	/**
	 * Dead particles are detached, reset and pooled during the walk; after that each update makes
	 * one spawn attempt.
	 */
	private void onUpdateShower() {
		if (!_raining)
			return;
		if (_rainParticles == null) {
			return;
		}
		Iterator<RainParticle> iterator = _rainParticles.iterator();
		while (iterator.hasNext()) {
			RainParticle particle = iterator.next();
			if (particle.isDead()) {
				particle.detachSelf();
				particle.resetForReuse();
				_rainPool.add(particle);
				iterator.remove();
			}
		}
		_particleCounter++;
		addParticle();
	}

	private void addParticle() {
		int _freq = 2;
		// Spawning only on even counter values gives at most one particle per two updates, so
		// showerCoins(10) needs at least 20 updates.
		if ((_freq != -1) && (_coinsToShower > 0) && (_rainParticles.size() < Constants.TP_MAX_PARTICLES) && _particleCounter % _freq == 0) {
			RainParticle particle = null;
			if (_rainPool.size() > 0) {
				particle = _rainPool.removeFirst();
			} else if (_rainPool.size() < Constants.TP_MAX_PARTICLES) {
				RainData data = new RainData();
				data.setParticleImage("cg-star");
				data.setParticleType(RainData.RAIN_TYPE_COIN);
				Size bounds = ((ChooseController) _controller).getBounds();
				// Particle size is the rain data frame size scaled to the screen.
				float pw = data.getFrameW() * _worldScale;
				float ph = data.getFrameH() * _worldScale;
				VertexBufferObjectManager vbom = ((ChooseController) _controller).getVBOM();
				particle = new RainParticle(data, bounds, 0, 0, pw, ph, vbom);
			}
			if (particle != null) {
				// The remaining count drops only when a particle is actually attached.
				_coinsToShower--;
				_effects.attachChild(particle);
				_rainParticles.add(particle);
			}
		} else if (_coinsToShower == 0 && (_rainParticles.size() == 0)) {
		}
	}

	/**
	 * Only stops onUpdateShower; particles already attached stay where they are and are neither
	 * recycled nor removed.
	 */
	public void stopShower() {
		_raining = false;
	}

	/**
	 * Moves all live and pooled particles into the remove queue and empties both lists; the
	 * entities are detached on the next update.
	 */
	private void clearShower() {
		for (int i = 0; i < _rainParticles.size(); i++) {
			RainParticle particle = _rainParticles.get(i);
			_removeQueue.add(particle);
		}
		_rainParticles.clear();
		for (int i = 0; i < _rainPool.size(); i++) {
			RainParticle particle = _rainPool.get(i);
			_removeQueue.add(particle);
		}
		_rainPool.clear();
	}

	public void transitOut(ChooseController target) {
		if (LotteryActivity.getSndManager() != null) {
			LotteryActivity.getSndManager().playSound("awesome");
		}
		// The shine fades over the standard fade-in duration while both buttons slide out over 2
		// seconds.
		fadeOut(_shineSprite, Constants.FADE_IN_DURATION);
		moveDown(_cgButton, -_cgButton.getHeight(), 2F);
		MoveModifier mm2 = moveDown(_hsButton, -_hsButton.getHeight(), 2F);
		// Only the horoscope slide notifies target; both slides last 2 seconds, so its end also
		// marks the end of the card slide.
		mm2.addModifierListener(target);
	}

	/**
	 * Stops new stars only; stars already spawned keep running through their modifiers.
	 */
	public void stopShining() {
		if (_emitterSystem != null) {
			_emitterSystem.setParticlesSpawnEnabled(false);
		}
	}

	/**
	 * Moves to any given Y while keeping X, easing out cubically.
	 */
	private MoveModifier moveDown(Shape tableCard, float targetY, float duration) {
		MoveModifier modifier = new MoveModifier(duration, tableCard.getX(),
				tableCard.getY(), tableCard.getX(), targetY,
				EaseCubicOut.getInstance());
		tableCard.registerEntityModifier(modifier);
		return modifier;
	}

	private AlphaModifier fadeIn(Shape tableCard, float duration) {
		// A fully opaque shape is first set transparent so the fade shows; otherwise it fades from
		// its current alpha, for example 0.4 to 1.
		if (tableCard.getAlpha() == 1) {
			tableCard.setAlpha(0);
		}
		AlphaModifier modifier = new AlphaModifier(duration, tableCard.getAlpha(), 1, EaseCubicOut.getInstance());
		tableCard.registerEntityModifier(modifier);
		return modifier;
	}

	private AlphaModifier fadeOut(Shape tableCard, float duration) {
		AlphaModifier modifier = new AlphaModifier(duration, tableCard.getAlpha(), 0, EaseCubicOut.getInstance());
		tableCard.registerEntityModifier(modifier);
		return modifier;
	}

	/**
	 * 2 centres the burst on the card button and 1 on the horoscope button; any other value keeps
	 * the last centre. Spawning then runs for 5 updates.
	 */
	public void shine(int selected) {
		if (selected == 2) {
			_emitter.setCenter(_cgButton.getX(), _cgButton.getY());
		} else if (selected == 1) {
			_emitter.setCenter(_hsButton.getX(), _hsButton.getY());
		}
		if (_emitterSystem != null) {
			_emitterSystem.setParticlesSpawnEnabled(true);
		}
		_emitterCount = 5;
	}
}
