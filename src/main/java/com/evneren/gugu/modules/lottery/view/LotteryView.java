/*
 * Builds and runs the AndEngine scene for a card-drawing lottery screen, reading coins, costs and
 * winnings from the controller's model. initialize sets the world scale and builds every sprite
 * once; after that the controller calls the view in the order startGame, prepareResult, then
 * choseCard. choseCard fades in the big card, and this view listens for the end of that fade;
 * onModifierFinished then calls showResults, which starts a coin shower. onGameManagedUpdate runs
 * each frame: it spins the emblem, spawns and recycles coin particles, adds one coin to the model
 * per spawned particle and calls the controller's resetGame once the shower is empty. Entities
 * that must leave the scene are hidden first and put in _removeQueue, which is detached at the end
 * of the next update.
 */
package com.evneren.gugu.modules.lottery.view;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.Constants;
import com.evneren.gugu.modules.create.Size;
import com.evneren.gugu.modules.create.game.RainParticle;
import com.evneren.gugu.modules.create.game.SizedButton;
import com.evneren.gugu.modules.create.game.data.RainData;
import com.evneren.gugu.modules.create.game.modifier.RandomDirectionModifier;
import com.evneren.gugu.modules.create.views.BaseView;
import com.evneren.gugu.modules.lottery.LotteryActivity;
import com.evneren.gugu.modules.lottery.controller.LotteryController;
import com.evneren.gugu.modules.lottery.data.LotteryData;
import com.evneren.gugu.modules.lottery.game.CardSprite;
import com.evneren.gugu.modules.lottery.model.LotteryModel;

import java.text.NumberFormat;
import java.util.Iterator;

import javax.microedition.khronos.opengles.GL10;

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
import org.andengine.entity.text.Text;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.adt.array.ArrayUtils;
import org.andengine.util.adt.color.Color;
import org.andengine.util.adt.list.SmartList;
import org.andengine.util.math.MathUtils;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseCubicOut;

/**
 * Listens to entity modifiers only so that the big-card fade in choseCard, the one modifier given
 * this listener, can start the prize display.
 */
public class LotteryView extends BaseView implements IModifier.IModifierListener<IEntity> {
	/**
	 * Design-pixel paddings for a 640-wide layout; every use multiplies them by _worldScale.
	 */
	public static int PADDING_BUTTON = 20;
	public static int PADDING = 8;

	/**
	 * Degrees added to the emblem rotation per update call, not per second, so at 60 updates a
	 * second NORMAL_SPEED gives 15 degrees/s and FAST_SPEED gives 240 degrees/s.
	 */
	public static float NORMAL_SPEED = 0.25f;
	public static float FAST_SPEED = 4f;
	/**
	 * The four prize amounts; choseCard removes the one equal to the model's last winning and
	 * shows the other three on the cards that were not picked.
	 */
	public static int[] PRIZES = {10, 20, 1, 100};

	// NPC
	private UniformColorSprite _npcSprite;
	// Card table
	private UniformColorSprite _tableSprite;
	// Table cards
	private CardSprite[] _tableCards;
	// Card
	private UniformColorSprite[] _floatingCards;
	// emblem
	private UniformColorSprite _emblemSprite;
	// Floating Bag
	private UniformColorSprite _prizeBag;
	// big card
	private UniformColorSprite _bigCard;
	private Text _bigWinText;
	// shine
	private AnimatedSprite _shineSprite;
	// avatar
	private UniformColorSprite _avatarSprite;
	private UniformColorSprite _borderSprite;
	// coins
	private UniformColorSprite _coinsSprite;
	private Text _coinsText;
	// Nickname
	private Text _nicknameText;
	// top text
	private Text _topText;
	// main text
	private Text _mainText;
	// footer text
	private Text _footerText;
	// results
	private int[] _currentPrizes;
	// quit button
	private Text _quitText;
	private SizedButton _quitButton;
	// play button
	private SizedButton _playButton;
	private Text _buttonText;
	private UniformColorSprite _buttonCoin;

	// Emitters
	private BaseCircleParticleEmitter _emitter;
	private SpriteParticleSystem _emitterSystem;
	/**
	 * setupScene builds the scene when this is false and only re-shows existing entities
	 * otherwise; destroy sets it back to false.
	 */
	private Boolean _initialized;
	// remove queue
	private SmartList<Rectangle> _removeQueue;
	// scale
	private float _worldScale = 1f;
	// Huds
	private Entity _huds;
	// Effects
	private Entity _effects;
	// Over
	private Entity _over;
	// Text table texts
	private Text[] _tableTexts;
	// particles
	private SmartList<RainParticle> _rainParticles;
	/**
	 * Active coins and recycled coins; both lists are created together and lazily, by the first
	 * showerCoins call.
	 */
	private SmartList<RainParticle> _rainPool;
	// coins
	private int _coinsToShower;
	/**
	 * Counts shower updates so that addParticle can spawn only on every second one.
	 */
	private int _particleCounter;
	/**
	 * Gates onUpdateShower; stopShower clears it without touching the particle lists.
	 */
	private Boolean _raining;
	// speed
	private float _speed;
	
	/**
	 * Only sets default state; no entity exists until initialize runs setupScene.
	 */
	public LotteryView(LotteryController controller) {
		super(controller);
		_initialized = false;
		_currentPrizes = new int[4];
		_coinsToShower = 0;
		_particleCounter = 0;
		_raining = false;
		_speed = NORMAL_SPEED;
	}

	@Override
	public LotteryController getController() {
		return (LotteryController) _controller;
	}
	
	@Override
	public LotteryModel getModel() {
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

	public Sprite getNPC() {
		return _npcSprite;
	}

	
	/**
	 * Tears down emitters and particles, flushes the remove queue, then drops entity references.
	 * _removeQueue is not nulled, so cleanRemoveQueue still works after this.
	 */
	@Override
	public void destroy() {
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

		// showerCoins creates the pool together with the active list, so one null check covers
		// both.
		if(_rainParticles != null) {
			RainParticle entity;
			int i;
			for(i = 0; i < _rainParticles.size(); i++) {
				entity = _rainParticles.get(i);
				entity.destroy();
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
		
		// Flushed before the references are dropped so queued coins are still detached.
		cleanRemoveQueue();
		_currentPrizes = null;
		_tableTexts = null;
		_bigWinText = null;
		_topText = null;
		_mainText = null;
		_footerText = null;
		_coinsText = null;
		_buttonCoin = null;
		_buttonText = null;
		_nicknameText = null;
		_over = null;
		_huds = null;
		_effects = null;
		_shineSprite = null;
		_bigCard = null;
		_prizeBag = null;
		_tableCards = null;
		_quitButton = null;
		_tableSprite = null;
		_npcSprite = null;		
		_playButton = null;
	}

	@Override
	public void initialize() {
		// Must come before setupScene, because every size in the scene is multiplied by this
		// scale.
		_worldScale = getController().getBounds().getWidth() / 640f;
		// Created before the scene so clearShower and cleanRemoveQueue have a queue to use.
		_removeQueue = new SmartList<Rectangle>();
		setupScene();
		super.initialize();
	}
	
	@Override
	public void onGameManagedUpdate(final float pSecondsElapsed) {
		// Rotation grows by _speed on each call and ignores pSecondsElapsed, so the spin rate
		// follows the frame rate.
		if(_emblemSprite != null) {
			_emblemSprite.setRotation(_emblemSprite.getRotation() + _speed);
		}
		// Coins are advanced before the queue flush, so entities queued earlier in this frame are
		// detached in the same frame.
		onUpdateShower();
		cleanRemoveQueue();
	}
	
	/**
	 * Detaches each queued entity and removes it through the iterator; null entries are only
	 * dropped. It does nothing if the queue was never created.
	 */
	private void cleanRemoveQueue() {
		if(_removeQueue != null && _removeQueue.size() > 0) {
			Rectangle rectangle;
			for(Iterator<Rectangle> iterator = _removeQueue.iterator(); iterator.hasNext();) {
				rectangle = iterator.next();
				if(rectangle != null) {
					rectangle.detachSelf();
				}
				iterator.remove();
			}
		}
	}
	
	// EVENTS
	
	@Override
	public void setupEvents() {
		super.setupEvents();
		trace("setupEvents()");
		// The NPC, quit and play buttons are built in the same setupScene pass, so checking the
		// NPC stands for all three.
		if(_npcSprite != null) {
			getController().getScene().registerTouchArea(_npcSprite);
			getController().getScene().registerTouchArea(_quitButton);
			getController().getScene().registerTouchArea(_playButton);
		}
		if(_tableCards != null && _tableCards.length > 0) {
			// Indices 0 to 3 match the four cards that setupTableCards creates.
			for(int i = 0; i < 4; i++) {
				getController().getScene().registerTouchArea(_tableCards[i]);
			}
		}
		if(_quitText != null) {
			getController().getScene().registerTouchArea(_quitText);
		}
	}

	@Override
	public void removeEvents() {
		super.removeEvents();
		trace("removeEvents()");
		if(_tableCards != null && _tableCards.length > 0) {
			for(int i = 0; i < 4; i++) {
				getController().getScene().unregisterTouchArea(_tableCards[i]);
			}
		}
		if(_quitText != null) {
			getController().getScene().unregisterTouchArea(_quitText);
		}
		if(_npcSprite != null) {
			getController().getScene().unregisterTouchArea(_npcSprite);
			getController().getScene().unregisterTouchArea(_quitButton);
			getController().getScene().unregisterTouchArea(_playButton);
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
			_emblemSprite.setAlpha(0f);
			_npcSprite.setVisible(false);
			_npcSprite.setAlpha(1.0f);
			_tableSprite.setVisible(false);
			_tableSprite.setAlpha(1.0f);
		}
		if(_huds != null) {
			_huds.setVisible(false);
			_over.setVisible(false);
			_effects.setVisible(false);
		}
		stopShining();
		stopShower();
		removeEvents();
	}

	
	@Override
	public void onModifierStarted(final IModifier<IEntity> pModifier, final IEntity pItem) {
	}

	@Override
	public void onModifierFinished(final IModifier<IEntity> pModifier, final IEntity pItem) {
		showResults();
	}

	/************* Build scene ***************/
	public void setupScene() {
		trace("setupScene()");
		if(!_initialized) {
			Size bounds = getController().getBounds();
			float sw, sh;

			// emblem
			sw = bounds.getWidth() * 1.2f;
			// The width and height factors cancel, so the emblem is a square 1.2 times the screen
			// width.
			sh = 1000f * (sw / 1000f);
			_emblemSprite = new UniformColorSprite(bounds.getCenterX(), bounds.getCenterY(), sw, sh, LotteryActivity.getResManager().getTextureRegion("cg-emblem"), getController().getVBOM());
			// Additive blending (source alpha, one) brightens whatever lies behind the emblem.
			_emblemSprite.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
			_emblemSprite.setZIndexWithoutSort(2);
			_emblemSprite.setAlpha(0f);
			getController().getScene().attachChild(_emblemSprite);
			
			// table
			ITextureRegion textureR;
			sw = bounds.getWidth();
			// Keeps a 720:440 ratio; on a 640-wide screen the height is 391.1, and the centre at
			// half that height puts the table's lower edge on y = 0.
			sh = 440f * (sw / 720f);
			_tableSprite = new UniformColorSprite(bounds.getCenterX(),sh * 0.5f, sw, sh, LotteryActivity.getResManager().getTextureRegion("cg-table"), getController().getVBOM());
			_tableSprite.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			_tableSprite.setZIndexWithoutSort(3);
			getController().getScene().attachChild(_tableSprite);

			// NPC
			sw = bounds.getWidth() * 0.8f;
			// Keeps a 516:689 ratio. On a 640-wide screen sw = 512 and sh = 683.7; with the table
			// at y 195.6 and height 391.1, the NPC centre is 195.6 + 302.9 + 117.3 = 615.8.
			sh = 689f * (sw / 516f);
			_npcSprite = new UniformColorSprite(bounds.getCenterX(), _tableSprite.getY() + sh * 0.443f + _tableSprite.getHeight() * 0.3f, sw, sh, LotteryActivity.getResManager().getTextureRegion("cg-npc"), getController().getVBOM());
			_npcSprite.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			_npcSprite.setZIndex(4);
			getController().getScene().attachChild(_npcSprite);
			// Recentres the emblem on the NPC so it spins behind it, at z 2 against the NPC's 4.
			_emblemSprite.setY(_npcSprite.getY());
			
			// shine
			sw = _npcSprite.getWidth() * 0.173f;
			sh = 75f * (sw / 79f);
			textureR = LotteryActivity.getResManager().getTextureRegion("cg-sprite-shine");
			// The cast needs the "cg-sprite-shine" region to be tiled, or it throws
			// ClassCastException.
			_shineSprite = new AnimatedSprite(_npcSprite.getX() + _npcSprite.getWidth() * 0.02f, _npcSprite.getY() - _npcSprite.getHeight() * 0.32f, sw, sh, (ITiledTextureRegion)textureR, getController().getVBOM());
			_shineSprite.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			_shineSprite.setZIndex(5);
			getController().getScene().attachChild(_shineSprite);

			// cards
			setupTableCards();
			// over
			setupOverScreen();
			// setup UI
			setupUI();
			// Effect
			setupEffects();
			// Emitter
			setupEmitter();
		}
		else {
			// buttons
			_playButton.setVisible(true);
			_quitButton.setVisible(true);
			_quitButton.setAlpha(1.0f);
			_quitText.setVisible(true);
			_quitText.setAlpha(1.0f);
			// table
			_tableSprite.setVisible(true);
			// npc
			_npcSprite.setVisible(true);
			_shineSprite.setVisible(true);
			_emblemSprite.setVisible(true);
			// over
			_huds.setVisible(true);
			_over.setVisible(true);
			_effects.setVisible(true);
		}
		// Runs on both branches so each setup starts with every card hidden.
		hideCards();
	}
	
	private void setupEffects() {
		trace("setupEffects()");
		Size bounds = getController().getBounds();
		// Empty layer at z 101 that receives the coin particles from addParticle.
		_effects = new Entity();
		_effects.setX(0f);
		_effects.setY(0f);
		_effects.setZIndex(101);		
		getController().getScene().attachChild(_effects);		
	}

	/**
	 * Builds the over layer at z 99. It holds four small floating cards, each with a prize text as
	 * a child, plus the big card with its win text and the prize bag; all start hidden through
	 * hideCards.
	 */
	private void setupOverScreen() {
		trace("setupOverScreen()");
		Size bounds = getController().getBounds();
		ITextureRegion textureR;
		UniformColorSprite sprite;
		
		_floatingCards = new UniformColorSprite[4];
		_tableTexts = new Text[4];
		
		_over = new Entity();
		_over.setX(0f);
		_over.setY(0f);
		_over.setZIndex(99);
		getController().getScene().attachChild(_over);		

		
		// Floating small cards
		float sw, sh, sh2, spacing, startX;
		sw = bounds.getWidth() * 0.15f;
		sh = 225f * (sw / 121f);
		// Left margin equals half of what remains after four cards and three gaps of 2 * PADDING.
		// At 640 wide and scale 1, sw = 96 and spacing = (640 - 48 - 384) / 2 = 104, so centres
		// fall at 152, 264, 376 and 488 and both margins are 104.
		spacing = (bounds.getWidth() - PADDING * 2 * _worldScale * 3 - sw * 4) * 0.5f;
		// Floating cards are centred on the table's centre height.
		sh2 = _tableSprite.getY(); 
		
		// Text
		Font font = LotteryActivity.getTypeManager().getFont("font-coins");
		Text text;
		
		textureR = LotteryActivity.getResManager().getTextureRegion("cg-card-front-sml");
		for(int i = 0; i < 4; i++) {
			startX = spacing + PADDING * _worldScale * 2 * i + (i + 0.5f) * sw;
			sprite = new UniformColorSprite(startX, sh2, sw, sh, textureR, getController().getVBOM());			
			_over.attachChild(sprite);
			enableAlpha(sprite);

			_floatingCards[i] = sprite;
			
			// amount text
			text = new Text(0, 0, font, "" + getModel().getCoins(), 10, getController().getVBOM());
			text.setColor(Color.BLACK);
			sprite.attachChild(text);
			enableAlpha(text);
			text.setX(sw * 0.5f);
			text.setY(sh * 0.5f);
			
			_tableTexts[i] = text;
		}
		
		// big card
		sw = bounds.getWidth() * 0.5f;
		// Half the screen width with a 443:829 ratio; its lower edge sits 0.3 table heights above
		// the table centre, because the centre is that point plus sh/2.
		sh = 829f * (sw / 443f);
		textureR = LotteryActivity.getResManager().getTextureRegion("cg-card-front");
		_bigCard = new UniformColorSprite(bounds.getCenterX(), _tableSprite.getY() + _tableSprite.getHeight() * 0.3f + sh * 0.5f, sw, sh, textureR, getController().getVBOM());
		enableAlpha(_bigCard);
		_over.attachChild(_bigCard);
		
		// amount text
		_bigWinText = new Text(0, 0, font, "" + getModel().getCoins(), 10, getController().getVBOM());
		_bigWinText.setColor(fromHexString("#ffec9f"));
		_bigCard.attachChild(_bigWinText);
		// Drawn at double scale 35 percent up from the card's lower edge, in card-local
		// coordinates.
		_bigWinText.setScale(2f);
		enableAlpha(_bigWinText);
		_bigWinText.setX(sw * 0.5f);
		_bigWinText.setY(sh * 0.35f);
		_bigWinText.setColor(fromHexString("#151731"));
		
		// Floating bag
		float sw2;
		// The bag is square, 0.3 of the big card's width, and starts 0.2 card heights above the
		// card centre; choseCard moves it again before showing it.
		sw2 = sw * 0.3f;
		sh2 = 120f * (sw2 / 120f);
		textureR = LotteryActivity.getResManager().getTextureRegion("cg-bag");
		_prizeBag = new UniformColorSprite(_bigCard.getX(), _bigCard.getY() + _bigCard.getHeight() * 0.2f, sw2, sh2, textureR, getController().getVBOM());
		enableAlpha(_prizeBag);
		_over.attachChild(_prizeBag);
	}
	
	
	/**
	 * Builds the HUD layer at z 100. It holds the quit button and its label top left, and the
	 * avatar top right with the coin count and nickname to its left. It also places three texts
	 * around the table and the play button, which carries a coin icon and the cost.
	 */
	private void setupUI() {
		trace("setupUI()");
		Size bounds = getController().getBounds();
		
		_huds = new Entity();
		_huds.setX(0f);
		_huds.setY(0f);
		_huds.setZIndex(100);
		getController().getScene().attachChild(_huds);		
		
		
		// quit button
		float sw, sh, sw2, sh2;
		ITextureRegion textureR, textureR2;
		sw = 40 * _worldScale;
		sh = sw;
		sw2 = 40 * _worldScale;
		sh2 = sw2;
		// Centred so the button's outer corner sits PADDING_BUTTON scaled units in from the left
		// and top screen edges.
		_quitButton = new SizedButton(sw * 0.5f + PADDING_BUTTON * _worldScale, bounds.getHeight() - sh2 * 0.5f - PADDING_BUTTON * _worldScale, sw, sh, sw2, sh2, LotteryActivity.getResManager().getTextureRegion("icon-quit"), getController().getVBOM(), getController());
		_huds.attachChild(_quitButton);
		enableAlpha(_quitButton);
		
		// avatar
		sw = 60 * _worldScale;
		sh = sw;
		textureR = LotteryActivity.getResManager().getTextureRegion("avatar");
		textureR2 = LotteryActivity.getResManager().getTextureRegion("icon-border");
		_borderSprite = new UniformColorSprite(bounds.getWidth() - sw * 0.5f  - PADDING * _worldScale, bounds.getHeight() - sh * 0.5f - PADDING_BUTTON * _worldScale, sw, sh, textureR2, getController().getVBOM());
		// Without an "avatar" region a greyed icon stands in and the border is left unattached;
		// the border sprite is still created in both cases.
		if(textureR == null) {
			trace("setupUI() add temporary.");
			_avatarSprite = new UniformColorSprite(bounds.getWidth() - sw * 0.5f  - PADDING * _worldScale, bounds.getHeight() - sh * 0.5f - PADDING_BUTTON * _worldScale, sw, sh, LotteryActivity.getResManager().getTextureRegion("icon-mystic"), getController().getVBOM());
			_huds.attachChild(_avatarSprite);	
			_avatarSprite.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			_avatarSprite.setColor(new Color(0.5f, 0.5f, 0.5f));
		}
		else {
			trace("setupUI() add avatar.");
			_avatarSprite = new UniformColorSprite(bounds.getWidth() - sw * 0.5f  - PADDING * _worldScale, bounds.getHeight() - sh * 0.5f - PADDING_BUTTON * _worldScale, sw, sh, textureR, getController().getVBOM());
			_huds.attachChild(_avatarSprite);
			_huds.attachChild(_borderSprite);
			_avatarSprite.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		}
		trace("setupUI() avatar added " + _avatarSprite);
		
		float tw = 150 * _worldScale;

		// Coins
		Font font = LotteryActivity.getTypeManager().getFont("font-coins");
		_coinsText = new Text(0, _avatarSprite.getY(), font, "" + getModel().getCoins(), 10, getController().getVBOM());
		_coinsText.setColor(fromHexString("#ffec9f"));
		_huds.attachChild(_coinsText);
		// Texts are centre-anchored, so the X is set after creation once the width is known: the
		// centre is the avatar's left edge minus half the text width minus 2 * PADDING.
		// updateCoins reuses this formula.
		_coinsText.setX(_avatarSprite.getX() - _avatarSprite.getWidth() * 0.5f - _coinsText.getWidth() * 0.5f - PADDING * _worldScale * 2f);
		_coinsText.setY(_avatarSprite.getY() + PADDING * _worldScale * 1.5f);
		
		// coins sprite
		sw2 = 24 * _worldScale;
		sh2 = sw2;
		// Puts the coin icon the same 2 * PADDING gap to the left of the count text.
		_coinsSprite = new UniformColorSprite(_coinsText.getX() - _coinsText.getWidth() * 0.5f - PADDING * _worldScale * 2f - sw2 * 0.5f, _coinsText.getY(), sw2, sh2, LotteryActivity.getResManager().getTextureRegion("icon-coins"), getController().getVBOM());
		_huds.attachChild(_coinsSprite);		
		
		// Nickname
		font = LotteryActivity.getTypeManager().getFont("standardS");
		_nicknameText = new Text(_coinsText.getX(), _avatarSprite.getY() - PADDING * _worldScale * 2.5f, font, getModel().getNickname(), 30, getController().getVBOM());
		_nicknameText.setColor(Color.WHITE);
		_huds.attachChild(_nicknameText);
		// Right-aligned against the avatar like the coin count, 2.5 PADDING below the avatar
		// centre.
		_nicknameText.setX(_avatarSprite.getX() - _avatarSprite.getWidth() * 0.5f - _nicknameText.getWidth() * 0.5f - PADDING * _worldScale * 2f);
		trace("setupUI() nickname added " + _nicknameText);
		
		// top text
		float tw2 = bounds.getCenterX();
		// Texts sit relative to the table centre: top +0.25 table heights, main -0.2 and footer
		// -0.4.
		float th2 = _tableSprite.getY() + _tableSprite.getHeight() * 0.25f;
		font = LotteryActivity.getTypeManager().getFont("standardM");
		_topText = new Text(tw2, th2, font, getActivity().getString(R.string.lottery_how_small), 20, getController().getVBOM());
		_topText.setColor(Color.WHITE);
		enableAlpha(_topText);
		_topText.setAlpha(Constants.TP_DRAW_MEDIUM_ALPHA);
		_huds.attachChild(_topText);
		_topText.setScale(0.8f);
						
		// footer text
		th2 = _tableSprite.getY() - _tableSprite.getHeight() * 0.4f;
		_footerText = new Text(tw2, th2, font, getActivity().getString(R.string.lottery_tip), 20, getController().getVBOM());
		_footerText.setColor(fromHexString("#ffec9f"));
		enableAlpha(_footerText);
		_footerText.setAlpha(Constants.TP_DRAW_MEDIUM_ALPHA);
		_huds.attachChild(_footerText);
		_footerText.setScale(0.8f);
	
		// main text
		th2 = _tableSprite.getY() - _tableSprite.getHeight() * 0.2f;
		font = LotteryActivity.getTypeManager().getFont("standardM");
		// The first message counts only free plays; updateRemainText later shows free plus paid
		// plays.
		String msg = getActivity().getString(R.string.lottery_main_prefix) + " " + getModel().getFreeCount() + " " + getActivity().getString(R.string.lottery_main_suffix);
		_mainText = new Text(tw2, th2, font, "" + msg, 20, getController().getVBOM());
		_mainText.setColor(fromHexString("#ffffff"));
		enableAlpha(_mainText);
		_huds.attachChild(_mainText);
		
		// quit text
		_quitText = new Text(_quitButton.getX() + _quitButton.getWidth() * 0.5f + PADDING_BUTTON * _worldScale * 2f, _quitButton.getY(), font, getActivity().getString(R.string.lottery_lottery), 10, getController().getVBOM());
		_quitText.setColor(fromHexString("#ffffff"));
		_huds.attachChild(_quitText);
		_quitText.setX(_quitButton.getX() + _quitButton.getWidth() * 0.5f + _quitText.getWidth() * 0.5f + PADDING_BUTTON * _worldScale);
		
		// play button
		sw = bounds.getWidth() * 0.5f;
		// Half the screen width with a 300:64 ratio, centred just above the table centre.
		sh = 64f * (sw / 300f);
		sw2 = sw;
		sh2 = sh;
		th2 = _tableSprite.getY() + sh2 * 0.1f;
		_playButton = new SizedButton(tw2, th2, sw, sh, sw2, sh2, LotteryActivity.getResManager().getTextureRegion("cg-button"), getController().getVBOM(), getController());
		_huds.attachChild(_playButton);
		
		// coin
		float coinSize = 40 * _worldScale;
		// The coin and the cost text use button-local coordinates; updateButtonCost moves both
		// after each text change.
		_buttonCoin = new UniformColorSprite(sw2 * 0.5f,  sh2 * 0.5f, coinSize, coinSize, LotteryActivity.getResManager().getTextureRegion("icon-coin"), getController().getVBOM());
		_playButton.attachChild(_buttonCoin);
		
		// button text
		_buttonText = new Text(sw2 * 0.5f - coinSize * 0.5f, sh2 * 0.5f, font, "" + getModel().getCost(), 30, getController().getVBOM());
		_buttonText.setColor(fromHexString("#393f81"));
		_playButton.attachChild(_buttonText);
		_buttonText.setScale(0.8f);
		
	}
	
	public void updateButtonCost() {
		// A cost of zero shows the "free" string instead of the number.
		if(getModel().getCost() == 0) {
			_buttonText.setText(getActivity().getString(R.string.lottery_free));			
		} else {
			_buttonText.setText("" + getModel().getCost());			
		}

		Size bounds = getController().getBounds();
		float sw2 = bounds.getWidth() * 0.5f;
		float coinSize = 40 * _worldScale;
		// sw2 repeats the button width from setupUI. At 640 wide and scale 1, with a 50-wide text,
		// the coin goes to 160 - 35 = 125 and the text to 125 + 48 = 173.
		_buttonCoin.setX(sw2 * 0.5f - _buttonText.getWidth() * 0.7f);
		_buttonText.setX(_buttonCoin.getX() + coinSize * 1.2f);		
	}
	
	public void updateRemainText() {
		// When canPlay is false only the message changes to the "over" string; the button and top
		// text keep their current visibility.
		String msg = getActivity().getString(R.string.lottery_over);
		if(getModel().canPlay()) {
			_playButton.setVisible(true);
			_topText.setVisible(true);
			msg = getActivity().getString(R.string.lottery_main_prefix) + " " + (getModel().getFreeCount() + getModel().getPayCount()) + " " + getActivity().getString(R.string.lottery_main_suffix);
		}
		_mainText.setText(msg);
	}
	
	public void updateCoins() {
		// Formats with the default locale's grouping, so 12345 becomes "12,345" in English
		// locales, then re-anchors text and icon against the avatar.
		NumberFormat format = NumberFormat.getNumberInstance();
		String coins = format.format(getModel().getCoins()).trim();
		_coinsText.setText(coins);
		_coinsText.setX(_avatarSprite.getX() - _avatarSprite.getWidth() * 0.5f - _coinsText.getWidth() * 0.5f - PADDING * _worldScale * 2f);
		_coinsSprite.setX(_coinsText.getX() - _coinsText.getWidth() * 0.5f - PADDING * _worldScale * 2f - _coinsSprite.getWidth() * 0.5f);
	}
	
	/**
	 * Standard source-alpha blending, which the alpha fades in fadeIn and fadeOut need to show
	 * partly transparent.
	 */
	private void enableAlpha(Shape s) {
		s.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	}
	
	/********** Cards ************/	

	private void setupTableCards() {
		trace("setupTableCards()");
		Size bounds = getController().getBounds();
		_tableCards = new CardSprite[4];
		ITextureRegion textureR; 

		// card 1
		textureR = LotteryActivity.getResManager().getTextureRegion("cg-card-1");
		float sw = _tableSprite.getWidth() * 0.2f;
		float sh = 118f * (sw / 160f);
		trace("setupTableCards() card1 " + sw + ", " + sh);
		
		// card 2
		ITextureRegion textureR2 = LotteryActivity.getResManager().getTextureRegion("cg-card-2");
		// The inner card is 0.7375 of the outer width and square.
		float sw2 = sw * 0.7375f;
		float sh2 = 118f * (sw2 / 118f);
		trace("setupTableCards() card2 " + sw2 + ", " + sh2);
		
		// positions
		float tx = bounds.getCenterX() - sw2 - sw * 0.8f;
		float ty = _tableSprite.getY() + _tableSprite.getHeight() * 0.2f; 
		float tx2 = bounds.getCenterX() - sw2 * 0.7f;
		float ty2 = _tableSprite.getY() + _tableSprite.getHeight() * 0.2f;

		
		// card 1 left
		CardSprite sprite;
		sprite = new CardSprite(tx, ty, sw, sh, textureR, getController().getVBOM());
		getController().getScene().attachChild(sprite);
		enableAlpha(sprite);
		sprite.setCardIndex(0);
		_tableCards[0] = sprite;
		
		// card 2:left
		sprite = new CardSprite(tx2, ty2, sw2, sh2, textureR2, getController().getVBOM());
		getController().getScene().attachChild(sprite);
		enableAlpha(sprite);
		sprite.setCardIndex(1);
		_tableCards[1] = sprite;
				
		// card 2: right
		sprite = new CardSprite(bounds.getWidth() - tx2, ty2, sw2, sh2, textureR2, getController().getVBOM());
		getController().getScene().attachChild(sprite);
		enableAlpha(sprite);
		sprite.setScaleX(-1f);
		sprite.setCardIndex(2);
		_tableCards[2] = sprite;

		// card 1: right
		sprite = new CardSprite(bounds.getWidth() - tx, ty, sw, sh, textureR, getController().getVBOM());
		getController().getScene().attachChild(sprite);
		enableAlpha(sprite);
		sprite.setScaleX(-1f);
		sprite.setCardIndex(3);
		_tableCards[3] = sprite;
	}

	
	/*********** Emitters ***************/
	private void setupEmitter() {
		trace("setupEmitter()");
		Size bounds = getController().getBounds();
		_emitter = new CircleParticleEmitter(bounds.getCenterX(), bounds.getCenterY(), 1);
		_emitterSystem = new SpriteParticleSystem(_emitter, 40, 50, 50, LotteryActivity.getResManager().getTextureRegion("cg-star"), getController().getVBOM());
		_emitterSystem.addParticleInitializer(new BlendFunctionParticleInitializer<Sprite>(GL10.GL_SRC_ALPHA, GL10.GL_ONE));
		_emitterSystem.addParticleInitializer(new GravityParticleInitializer<Sprite>());
		_emitterSystem.addParticleInitializer(new ExpireParticleInitializer<Sprite>(0, 5.0f));
		_emitterSystem.addParticleModifier(new RandomDirectionModifier(10));
		_emitterSystem.addParticleInitializer(new RotationParticleInitializer<Sprite>(0.0f, 360.0f));
		_emitterSystem.addParticleModifier(new RotationParticleModifier<Sprite>(0, 2, 0, 360));
		_emitterSystem.addParticleModifier(new ScaleParticleModifier<Sprite>(0, 2f, 2f, 0.1f));
		_emitterSystem.addParticleModifier(new AlphaParticleModifier<Sprite>(0, 2, 1, 0));
		_emitterSystem.setZIndex(11);
		getController().getScene().attachChild(_emitterSystem);
		_emitterSystem.setParticlesSpawnEnabled(false);
	}
	
	/********** Particles ************/
	public void showerCoins(int qty) {
		// A quantity of zero does nothing, so the shower and the resetGame call that ends it never
		// start.
		if(qty != 0) {
			// create coins pool
			if(_rainParticles == null) {
				_rainParticles = new SmartList<RainParticle>();
				_rainPool = new SmartList<RainParticle>(Constants.TP_MAX_PARTICLES);
			}
			// Hides and queues leftovers from an earlier shower and empties both lists, so the
			// pool starts empty on each shower.
			clearShower();
			_raining = true;
			_coinsToShower = qty;
		}
	}

	/**
	 * On each update while raining, dead coins are detached, reset and moved to the pool with a
	 * coin sound; the frame is then counted and another spawn attempted.
	 */
	private  void onUpdateShower() {
		if (_raining && _rainParticles != null) {
			RainParticle particle;
			Iterator<RainParticle> it;

			/*
			 * Rain particle loop
			 */
			for (it = _rainParticles.iterator(); it.hasNext();) {
				particle = it.next();
				/*
				 * Clean up dead particles
				 */
				if (particle.isDead()) {
					particle.detachSelf();				
					particle.resetForReuse();
					_rainPool.add(particle); // reuse

					// Removed through the iterator so the loop over _rainParticles stays valid.
					it.remove();
					
					if(LotteryActivity.getSndManager() != null) {
						LotteryActivity.getSndManager().playSound("coin");
					}
				}
			}
			_particleCounter++;
			// add another particle
			addParticle();
		}
	}
	
	/**
	 * Spawns on every second counted update while coins remain and fewer than TP_MAX_PARTICLES are
	 * active, taking from the pool before making new ones. Each spawn adds one coin to the model
	 * and relabels, so a shower of 20 raises the count by 20 over about 40 updates. Once none
	 * remain to spawn and none are active, the controller resets the game.
	 */
	private void addParticle() {
		int frequency = 2;
		if(frequency != -1 && _coinsToShower > 0 && _rainParticles.size() < Constants.TP_MAX_PARTICLES && _particleCounter % frequency == 0) {
			RainParticle particle = null;
			if (_rainPool.size() > 0) {
				particle = _rainPool.removeFirst(); // reuse a particle
			} else if(_rainPool.size() < Constants.TP_MAX_PARTICLES) { // create a particle
				RainData particleData = new RainData();
				
				int randomInt = MathUtils.random(7) + 1;
				particleData.setParticleImage("cg-coin-" + randomInt);
				particleData.setParticleType(RainData.RAIN_TYPE_COIN);				
				Size bounds = getController().getBounds();
				// Frame size from RainData, scaled like the rest of the layout.
				float pw = particleData.getFrameW() * _worldScale;
				float ph = particleData.getFrameH() * _worldScale;
				VertexBufferObjectManager vbom = getController().getVBOM();
				particle = new RainParticle(particleData, bounds, 0, 0, pw, ph, vbom);
			}
			
			if(particle != null) {
				_coinsToShower--;
				_effects.attachChild(particle);
				_rainParticles.add(particle);
				getModel().setCoins(getModel().getCoins() + 1);
				updateCoins();
			}			
		}
		else if(_coinsToShower == 0 && _rainParticles.size() == 0) {
			getController().resetGame();
		}
	}
	
	/**
	 * Only stops updates; particles stay in their lists and attached.
	 */
	public void stopShower() {
		_raining = false;
	}
	
	/**
	 * Needs both lists and _removeQueue to exist, so it runs only after showerCoins has created
	 * them.
	 */
	private void clearShower() {
		RainParticle entity;
		int i;
		for(i = 0; i < _rainParticles.size(); i++) {
			entity = _rainParticles.get(i);
			entity.setVisible(false);
			_removeQueue.add(entity);
		}
		_rainParticles.clear();
		for(i = 0; i < _rainPool.size(); i++) {
			entity = _rainPool.get(i);
			entity.setVisible(false);
			_removeQueue.add(entity);
		}
		_rainPool.clear();
	}	

	/********* Shining ************/
	public void startShining() {
		// 32 is the frame duration in milliseconds; the star emitter is enabled and moved onto the
		// shine sprite.
		if (_shineSprite != null) {
			_shineSprite.animate(32);
			_emitterSystem.setParticlesSpawnEnabled(true);
			_emitter.setCenterX(_shineSprite.getX());
			_emitter.setCenterY(_shineSprite.getY());
		}
		// Speeds the emblem spin for the waiting phase; stopShining restores NORMAL_SPEED.
		_speed = FAST_SPEED;
		if(LotteryActivity.getSndManager() != null) {
			LotteryActivity.getSndManager().playSound("awesome");
		}
	}
	
	public void stopShining() {
		// Null-guarded because reset can call this before the scene is built.
		if(_shineSprite != null) {
			_shineSprite.stopAnimation();
		}
		_speed = NORMAL_SPEED;
		if(_emitterSystem != null) {
			_emitterSystem.setParticlesSpawnEnabled(false);
		}
	}
	
	/********** Gameplay ***************/
	
	public void resetView() {
		_quitButton.setAlpha(1.0f);
		stopShower();
		stopShining();
		hideCards();
		showButtons();
		updateButtonCost();
		updateRemainText();
		updateCoins();
		_npcSprite.setAlpha(1.0f);
		_npcSprite.setVisible(true);
		AlphaModifier modifier;
		modifier = new AlphaModifier(3.0f, 0.0f, Constants.TP_DRAW_LIGHT_ALPHA, EaseCubicOut.getInstance());
		_emblemSprite.registerEntityModifier(modifier);
	}
	
	private void showButtons() {
		_playButton.setVisible(true);
		_playButton.setAlpha(1.0f);
		_topText.setVisible(true);
		_topText.setAlpha(1.0f);
		_mainText.setVisible(true);
		_mainText.setAlpha(1.0f);
		_footerText.setVisible(true);
		_footerText.setAlpha(1.0f);
	}
	
	private void hideButtons() {
		_playButton.setVisible(false);
		_topText.setVisible(false);
		_mainText.setVisible(false);
	}
	
	/**
	 * Alphas go back to 1 because earlier fades leave cards at 0, which would keep them invisible
	 * once shown.
	 */
	private void hideCards() {
		trace("hideCards()");
		_bigCard.setVisible(false);
		_bigCard.setAlpha(1.0f);
		_prizeBag.setVisible(false);
		_prizeBag.setAlpha(1.0f);
		_bigWinText.setVisible(false);
		_bigWinText.setAlpha(1.0f);
		for(int i = 0; i < 4; i++) {
			_tableCards[i].setVisible(false);
			_tableCards[i].setAlpha(1.0f);
			_floatingCards[i].setVisible(false);
			_floatingCards[i].setAlpha(1.0f);
		}
	}
	
	private void showCards() {
		_bigCard.setVisible(false);
		_prizeBag.setVisible(false);			
		for(int i = 0; i < 4; i++) {
			_tableCards[i].setVisible(true);
			_floatingCards[i].setVisible(false);
		}
	}
	
	public void prepareResult(LotteryData data) {
		// Shows the four table cards fading in over FADE_HALF_DURATION, with the footer asking the
		// player to choose.
		stopShining();
		hideButtons();			
		
		// show cards
		_footerText.setColor(Color.WHITE);
		_footerText.setText(getActivity().getString(R.string.lottery_choose));
		for(int i = 0; i < 4; i++) {
			_tableCards[i].setVisible(true);
			fadeIn(_tableCards[i], Constants.FADE_HALF_DURATION);
		}						
	}
	
	public void startGame() {
		// Dims the quit button and starts shining while the controller waits for the draw.
		hideButtons();
		_quitButton.setAlpha(Constants.TP_DRAW_LIGHT_ALPHA);
		// starting message
		_footerText.setColor(Color.WHITE);
		_footerText.setText(getActivity().getString(R.string.lottery_waiting));			
		// start shining
		startShining();
	}
	
	/**
	 * Hides the play controls and puts the given message in the main text.
	 */
	public void gameOver(String message) {
		trace("gameOver() " + message);
		_playButton.setVisible(false);
		hideButtons();
		_footerText.setVisible(true);
		_footerText.setText(getActivity().getString(R.string.lottery_tip));
		_mainText.setVisible(true);
		_mainText.setText(message);			
	}

	
	public void choseCard(int cardIndex) {
		// compute choices
		AlphaModifier modifier3;
		UniformColorSprite sprite;
		// Builds the three non-winning prizes in PRIZES order: a last win of 20 gives [10, 1,
		// 100], and a coin flip may reverse it to [100, 1, 10].
		int[] leftWinning = new int[3];
		int lastWinning = getModel().getLastWinning(); 
		
		// collect the prizes that were not won
		int index = 0;
		for(int j = 0; j < 4; j++) {
			if(PRIZES[j] != lastWinning) {
				leftWinning[index] = PRIZES[j];
				index++;
			}
		}
		if(Math.random() > 0.5) {
			ArrayUtils.reverse(leftWinning);
		}
				
		// state
		trace("choseCard() " + leftWinning);	
		
		// fade all cards
		index = 0;
		// Unpicked cards take the leftover prizes left to right, so with the reversed example and
		// card 1 picked, cards 0, 2 and 3 show 100, 1 and 10. The picked card's text is hidden
		// because the big card shows the win.
		for(int i = 0; i < 4; i++) {
			// text
			if(i == cardIndex) {
				_currentPrizes[cardIndex] = lastWinning;
				_tableTexts[i].setVisible(false);
			} else {
				_tableTexts[i].setVisible(true);
				_tableTexts[i].setText("" + leftWinning[index]);
				index++;
			}
			
			// fade out table cards
			fadeOut(_tableCards[i], Constants.FADE_IN_DURATION);

			// show floating ones
			if(i != cardIndex) {
				sprite = _floatingCards[i];
				sprite.setVisible(true);
				fadeIn(sprite, 1f);
			}
			else {
				sprite = _floatingCards[i];
				sprite.setVisible(false);
			}
		}

		// show big card
		_bigCard.setVisible(true);
		// Fades the NPC so the big card, drawn in front of it, stands alone.
		fadeOut(_npcSprite, Constants.FADE_IN_DURATION);
		
		// attach prize bag
		_prizeBag.setVisible(true);
		_prizeBag.setAlpha(0.0f);
		// The bag starts 4 scaled paddings below the big card centre and moves to that centre over
		// 1.3 seconds while fading in.
		_prizeBag.setY(_bigCard.getY() - PADDING * _worldScale * 4f);
		fadeIn(_prizeBag, 1.3f);
		moveDown(_prizeBag, _bigCard.getY(), 1.3f);
		
		// fade in
		_bigWinText.setVisible(true);
		_bigWinText.setAlpha(1.0f);
		_bigWinText.setText("" + getModel().getLastWinning());	
		// Only this one-second fade gets the listener, so showResults runs once after the big card
		// has appeared.
		modifier3 = fadeIn(_bigCard, 1.0f);
		modifier3.addModifierListener(this);
	}
	
	/**
	 * The delay argument is the modifier's duration in seconds; X stays fixed and only Y moves.
	 */
	private MoveModifier moveDown(Sprite tableCard, float toY, float delay) {
		MoveModifier m = new MoveModifier(
			delay,
			tableCard.getX(),
			tableCard.getY(),
			tableCard.getX(),
			toY,
			EaseCubicOut.getInstance()
		);
		tableCard.registerEntityModifier(m);
		return m;
	}

	/**
	 * Always starts from alpha 0 whatever the current alpha, and returns the modifier so a caller
	 * can add a listener.
	 */
	private AlphaModifier fadeIn(Sprite tableCard, float delay) {
		AlphaModifier m = new AlphaModifier(
			delay,
			0f,
			1.0f,
			EaseCubicOut.getInstance()
		);
		tableCard.registerEntityModifier(m);
		return m;
	}	
	
	/**
	 * Always starts from alpha 1, so a sprite that is already transparent flashes opaque first.
	 */
	private AlphaModifier fadeOut(Sprite tableCard, float delay) {
		
		AlphaModifier m = new AlphaModifier(
			delay,
			1.0f,
			0f,
			EaseCubicOut.getInstance()
		);
		tableCard.registerEntityModifier(m);
		return m;
	}
	
	private void showResults() {
		// Rains one coin per unit of the last winning.
		_footerText.setText(getActivity().getString(R.string.lottery_better_luck));
		showerCoins(getModel().getLastWinning());
	}
}
