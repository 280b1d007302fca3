/*
 * Builds and runs a card-lottery screen on an AndEngine scene: a rotating emblem, a dealer figure
 * with an animated shine, a table with four pickable cards, an overlay for the result cards, a
 * HUD, and a layer for falling coins. initialize derives a scale from the screen width and creates
 * the removal queue, and setupScene then builds everything once, table first, because the other
 * sprites are placed relative to it. The public state methods move the screen through one round:
 * resetView shows the play button, startGame speeds up the emblem and emits stars, prepareResult
 * reveals the table cards, and choseCard turns the pick into a result. When the big card's fade-in
 * ends, showResults starts a coin shower. onGameManagedUpdate runs every frame: it rotates the
 * emblem, advances the shower and detaches queued entities once their modifiers have ended. Each
 * coin shown adds one to the model's coins, and once the shower is empty the controller's
 * resetGame is called.
 */
package com.evneren.gugu.lottery.view;

import com.evneren.gugu.R;
import com.evneren.gugu.create.Size;
import com.evneren.gugu.create.game.RainParticle;
import com.evneren.gugu.create.game.SizedButton;
import com.evneren.gugu.create.game.data.RainData;
import com.evneren.gugu.create.game.modifier.RandomDirectionModifier;
import com.evneren.gugu.create.views.BaseView;
import com.evneren.gugu.lottery.LotteryActivity;
import com.evneren.gugu.lottery.controller.LotteryController;
import com.evneren.gugu.lottery.data.LotteryData;
import com.evneren.gugu.lottery.game.CardSprite;
import com.evneren.gugu.lottery.model.LotteryModel;
import com.evneren.gugu.utils.Constants;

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

public class LotteryView extends BaseView implements IModifier.IModifierListener<IEntity>
{
	/**
	 * Base gap in design pixels. Every use multiplies it by _worldScale, so with a width of 1080
	 * one PADDING becomes 13.5 pixels.
	 */
	public static int PADDING = 8;
	/**
	 * Degrees added to the emblem's rotation on each update. At 60 updates a second that is 15
	 * degrees a second.
	 */
	public static float NORMAL_SPEED = 0.25f;
	/**
	 * Rotation step used while startShining is in effect. At 60 updates a second it gives 240
	 * degrees a second.
	 */
	public static float FAST_SPEED = 4.0f;
	/**
	 * The four prize values the card texts are drawn from. choseCard shows the three values that
	 * differ from the last winning on the cards that were not picked.
	 */
	public static int[] PRIZES = new int[]{10, 20, 1, 100};
	
	/**
	 * Screen width divided by 640. Every pixel size and gap here is scaled by it, so a 1280-wide
	 * screen doubles them all.
	 */
	private float 		_worldScale = 1;
	/**
	 * Selects the branch in setupScene: false builds all entities, true only makes the existing
	 * ones visible again. destroy sets it back to false.
	 */
	private Boolean		_initialized = false;
	
	
	private AnimatedSprite _shineSprite;
	private UniformColorSprite _emblemSprite;
	private UniformColorSprite _npcSprite;
	private UniformColorSprite _tableSprite;
	private UniformColorSprite _bigCard;
	private UniformColorSprite _prizeBag;
	/**
	 * Four pickable cards on the table, indexed 0 to 3 from left to right. setupEvents registers
	 * them as touch areas.
	 */
	private CardSprite[] _tableCards;
	/**
	 * Small result cards in the _over layer, one per table card. After a pick, each card that was
	 * not picked shows the prize it would have paid.
	 */
	private UniformColorSprite[] _floatingCards;
	/**
	 * Prize labels attached as children of _floatingCards, in matching order.
	 */
	private Text[] _tableTexts;
	
	
	/**
	 * Overlay layer (z-index 99) that holds the floating cards, the big card and the prize bag.
	 */
	private Entity _over;
	/**
	 * HUD layer (z-index 100) that holds the buttons, texts, avatar and coin counter.
	 */
	private Entity _huds;
	/**
	 * Top layer (z-index 101). Falling coin particles are attached to it.
	 */
	private Entity _effects;
	private SizedButton _playButton;
	private Text _mainText;
	private Text _footerText;
	private Text _topText;
	
	
	private UniformColorSprite _coinsSprite;
	private Text _coinsText;
	private Text _buttonText;
	private UniformColorSprite _avatarSprite;
	private Text _nicknameText;
	private UniformColorSprite _buttonCoin;
	
	/**
	 * Only the picked card's slot is written, in choseCard. It stores the winning shown on the big
	 * card.
	 */
	private int[] _currentPrizes = new int[4];
	/**
	 * Entities waiting to be detached. onGameManagedUpdate detaches each one only after it has no
	 * entity modifiers left, so a running fade or move is not cut off.
	 */
	private SmartList<Rectangle> _removeQueue;
	private Text _bigWinText;
	/**
	 * Coins still to be dropped in the current shower. addParticle counts it down by one for each
	 * coin it attaches.
	 */
	private int _coinsToShower = 0;

	
	
	private SpriteParticleSystem _emitterSystem;
	private BaseCircleParticleEmitter _emitter;
	/**
	 * Coins currently falling. Dead ones are moved to _rainPool in onUpdateShower.
	 */
	private SmartList<RainParticle> _rainParticles;
	/**
	 * Detached, reset particles that addParticle takes from before it builds new ones.
	 */
	private SmartList<RainParticle> _rainPool;
	/**
	 * Incremented once per shower update. addParticle spawns only when it is even, which is one
	 * coin every second frame.
	 */
	private int _particleCounter = 0;
	private SizedButton _quitButton;
	private Text _quitText;
	/**
	 * Set by showerCoins and cleared by stopShower. onUpdateShower does nothing while it is false.
	 */
	private Boolean _raining = false;
	/**
	 * Current rotation step of the emblem. It is switched between NORMAL_SPEED and FAST_SPEED by
	 * stopShining and startShining.
	 */
	private float _speed = NORMAL_SPEED;
	


	/**
	 * constructor
	 * 
	 * @param controller LotteryController
	 */
	public LotteryView(LotteryController controller)
	{
		// The base view keeps the controller. getController casts it back to LotteryController.
		super(controller);
	}



	/**
	 * getController
	 * 
	 * @return LotteryController
	 */
	@Override
	public LotteryController getController()
	{
		// This cast holds only because the constructor accepts nothing but a LotteryController.
		return (LotteryController)_controller;
	}
	
	
	
	/**
	 * getModel
	 * 
	 * @return LotteryModel
	 */
	@Override
	public LotteryModel getModel()
	{
		return getController().getModel();
	}



	public SizedButton getQuitButton()
	{
		return _quitButton;
	}



	public Text getQuitText()
	{
		return _quitText;
	}


	
	/**
	 * getPlayButton
	 * 
	 * @return SizedButton
	 */
	public SizedButton getPlayButton() {
		return _playButton;
	}



	/**
	 * Returned as a Sprite. setupEvents registers it as a touch area.
	 */
	public Sprite getNPC()
	{
		return _npcSprite;
	}
	
	
	
	@Override
	public void destroy()
	{
		// The base class is torn down first, then this view's references are released.
		super.destroy();
		_initialized = false;
		
		///////////////////////////////////////////////////////////
		//
		// Destroy emitter and coins
		//
		///////////////////////////////////////////////////////////
		if(_emitter != null) {
			// The emitter is reset and released before the system that uses it.
			_emitter.reset();
			_emitter = null;
		}
		
		if(_emitterSystem != null) {
			// The star system is reset and detached so it stops drawing.
			_emitterSystem.reset();
			_emitterSystem.detachSelf();
			_emitterSystem = null;
		}
		
		if(_rainParticles != null) {
			
			// Active coins are still attached to _effects, so each one is destroyed and also
			// detached.
			for(int i = 0; i< _rainParticles.size(); i++) {
				
				RainParticle p = _rainParticles.get(i);
				p.destroy();
				if(p.hasParent())
					p.detachSelf();
			}
			_rainParticles.clear();
			_rainParticles = null;
			// Pooled particles were already detached when they were pooled, so they are only
			// destroyed.
			for(int i = 0; i< _rainPool.size(); i++) {
				
				RainParticle p = _rainPool.get(i);
				p.destroy();
			}
			_rainPool.clear();
			_rainPool = null;
		}
		
		
		
		
		
		if(_removeQueue != null) {
			
			// Queued entities are not detached here; the queue is only emptied.
			_removeQueue.clear();
			_removeQueue = null;
		}
		

		
		
		
		///////////////////////////////////////////////////////////
		//
		// Destroy cards array
		//
		///////////////////////////////////////////////////////////
		
		_currentPrizes = null;
		// From here on, fields are only set to null. The scene graph keeps any children that are
		// still attached.
		_tableTexts = null;
		
		_bigWinText = null;

		///////////////////////////////////////////////////////////
		//
		// Destroy centered glowing texts
		//
		///////////////////////////////////////////////////////////
		
		_topText = null;
		_mainText = null;
		_footerText = null;
		
	
		///////////////////////////////////////////////////////////
		//
		// Destroy user-attached elements
		//
		///////////////////////////////////////////////////////////
		
		_coinsText = null;
		_buttonCoin = null;
		_buttonText = null;
		_nicknameText = null;
		
		
		///////////////////////////////////////////////////////////
		//
		// Destroy entities
		//
		///////////////////////////////////////////////////////////
		
		_over = null;
		_huds = null;
		_effects = null;
	
		
		///////////////////////////////////////////////////////////
		//
		// Destroy sprites
		//
		///////////////////////////////////////////////////////////
		
		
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
	public void initialize()
	{
		///////////////////////////////////////////////////////////////
		//
		// Calculate scale factor
		//
		///////////////////////////////////////////////////////////////
		
	    _worldScale = getController().getBounds().getWidth() / 640f;
	    
	    
	    ///////////////////////////////////////////////////////////////
		//
		// Create removal queue
		//
		///////////////////////////////////////////////////////////////
	    
	    _removeQueue = new SmartList<Rectangle>();
		
		setupScene();
		
		super.initialize();
	}
	
	
	
	
	/**
	 * onGameManagedUpdate
	 * 
	 * @param secondsElapsed
	 */
	@Override
	public void onGameManagedUpdate(float secondsElapsed) {
		
		///////////////////////////////////////////////////////////////
		//
		// Update shining effect
		//
		///////////////////////////////////////////////////////////////
		
		if(_emblemSprite != null) {
			
			// The step is added on every call, whatever secondsElapsed is, so the spin speed
			// follows the frame rate.
			_emblemSprite.setRotation(_emblemSprite.getRotation() + _speed);
		}
		
		
		
		///////////////////////////////////////////////////////////////
		//
		// Add shower
		//
		///////////////////////////////////////////////////////////////
		
		onUpdateShower();
		
		
		
		
		///////////////////////////////////////////////////////////////
		//
		// Remove some elements from scene
		//
		///////////////////////////////////////////////////////////////
		
		int size = _removeQueue.size();
		if(size > 0) {
				
			// Walking backwards keeps the indexes still to be visited valid after remove(i) shifts
			// the later entries.
			for(int i = _removeQueue.size() - 1; i >= 0; i--) {
				
				Rectangle ano = _removeQueue.get(i);
				int modifiersCount = ano.getEntityModifierCount();
				// A count of zero means that every fade or move on the entity has ended, so it can
				// leave the scene.
				if(modifiersCount == 0) {
					
					ano.detachSelf();
					_removeQueue.remove(i);
				}
			}	
		}
		
	}
	
	
	
	@Override
	public void setupEvents()
	{
		super.setupEvents();

		trace("setupEvents()");
		
		// The fixed count of 4 matches the array that setupTableCards creates.
		if(_tableCards != null && _tableCards.length > 0) {
			for(int i = 0; i< 4; i++) {
				getController().getScene().registerTouchArea(_tableCards[i]);
			}
		}
		
		if(_quitText != null)
			getController().getScene().registerTouchArea(_quitText);
		
		// The quit and play buttons are registered inside the _npcSprite check, since both are
		// created in the same setupScene pass.
		if(_npcSprite != null) {
			getController().getScene().registerTouchArea(_npcSprite);
			getController().getScene().registerTouchArea(_quitButton);
			getController().getScene().registerTouchArea(_playButton);
		}
	}
	
	
	
	@Override
	public void removeEvents()
	{
		super.removeEvents();
		
		trace("removeEvents()");
		
		if(_tableCards != null && _tableCards.length > 0) {
			// Mirrors setupEvents, so the same entities stop receiving touches.
			for(int i = 0; i< 4; i++) {
				getController().getScene().unregisterTouchArea(_tableCards[i]);
			}
		}
		
		if(_quitText != null)
			getController().getScene().unregisterTouchArea(_quitText);
		
		if(_npcSprite != null) {
			getController().getScene().unregisterTouchArea(_npcSprite);
			getController().getScene().unregisterTouchArea(_quitButton);
			getController().getScene().unregisterTouchArea(_playButton);
		}
	}
	
	
	
	@Override
	public void reset()
	{
		
		///////////////////////////////////////////////////////////////
		//
		// Restore Sprites
		//
		///////////////////////////////////////////////////////////////
		
		trace("reset()");
		
		// These three controls are built together in setupUI, so one null check covers them all.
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
			// The emblem starts fully transparent. resetView later fades it from 0 up to
			// TP_DRAW_LIGHT_ALPHA.
			_emblemSprite.setAlpha(0.0f);
			
			_npcSprite.setVisible(false);
			_npcSprite.setAlpha(1.0f);
			
			
			_tableSprite.setVisible(false);
			_tableSprite.setAlpha(1.0f);
		}
		
		
		
		///////////////////////////////////////////////////////////////
		//
		// Restore Setup Entities
		//
		///////////////////////////////////////////////////////////////
		
		if(_huds != null) {
			
			_huds.setVisible(false);
			_over.setVisible(false);
			_effects.setVisible(false);
		}
		
		
		
		
		// These stop the star spawn, reset the rotation speed and freeze the coin shower. They do
		// not remove coins that are already falling.
		stopShining();
		stopShower();

		// Touch areas are released last, so a hidden screen no longer takes input.
		removeEvents();
	}


	
	
	
	
	
	
	@Override
	public void onModifierStarted(IModifier<IEntity> modifier, IEntity entity) {
		
	}


	/**
	 * The view is added as a listener only to the big card's fade-in in choseCard, so this runs
	 * once that one-second fade ends.
	 */
	@Override
	public void onModifierFinished(IModifier<IEntity> modifier, IEntity entity) {
		
		showResults();
	}
	
	
	
	
	
	

	/**
	 * setupScene
	 */
	public void setupScene() {
		
		trace("setupScene()");
		
		// On the first pass every entity is created. Later passes only make the existing ones
		// visible again.
		if(!_initialized) {
			
			///////////////////////////////////////////////////////////////
			//
			// Get bounds
			//
			///////////////////////////////////////////////////////////////
	
			Size bounds = getController().getBounds();
	
	
			
			///////////////////////////////////////////////////////////////
			//
			// Add emblem sprite
			//
			///////////////////////////////////////////////////////////////
	
			float w = bounds.getWidth() * 1.35f;
			// The texture is 512 by 512, so h equals w. On a 640-wide screen the emblem is 864 by
			// 864, wider than the screen.
			float h = 512 * (w / 512);
			
			_emblemSprite = new UniformColorSprite(
					bounds.getCenterX(),
					bounds.getCenterY(),
					w,
					h,
					LotteryActivity.getResManager().getTextureRegion("cg-emblem"),
					getController().getVBOM());
			
			// Additive blending (source alpha, one) makes the emblem glow over what is drawn
			// beneath it.
			_emblemSprite.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
			// Z-index 2 puts the emblem behind the table (3), the dealer (4) and the shine (5)
			// once the scene's children are sorted.
			_emblemSprite.setZIndexWithoutSort(2);
			_emblemSprite.setAlpha(0);
			
			getController().getScene().attachChild(_emblemSprite); 
	
			
			
			///////////////////////////////////////////////////////////////
			//
			// Add table sprite
			//
			///////////////////////////////////////////////////////////////
	
			w = bounds.getWidth();
			// Keeps the 350:235 art ratio at full screen width. Since y is h/2, the table's bottom
			// edge sits at y 0. At a width of 640, h is about 429.7 and the centre y is about
			// 214.9.
			h = 235 * (w / 350);
			
			_tableSprite = new UniformColorSprite(
					bounds.getCenterX(),
					h * 0.5f,
					w,
					h,
					LotteryActivity.getResManager().getTextureRegion("cg-table"),
					getController().getVBOM());
			
			_tableSprite.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			_tableSprite.setZIndexWithoutSort(3);
			
			getController().getScene().attachChild(_tableSprite); 
			
			
			
			
			///////////////////////////////////////////////////////////////
			//
			// Add npc sprite
			//
			///////////////////////////////////////////////////////////////
	
			w = bounds.getWidth() * 0.8f;
			// Keeps the 450:514 art ratio. The figure's bottom edge lands 0.3 table heights above
			// the table's centre y.
			h = 514 * (w / 450);
			
			_npcSprite = new UniformColorSprite(
					bounds.getCenterX(),
					_tableSprite.getY() + h * 0.5f + _tableSprite.getHeight() * 0.3f,
					w,
					h,
					LotteryActivity.getResManager().getTextureRegion("cg-npc"),
					getController().getVBOM());
			
			_npcSprite.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			_npcSprite.setZIndex(4);
			getController().getScene().attachChild(_npcSprite); 
			
			
			// The emblem starts at the screen centre. It is moved to the dealer's height so that
			// it rotates behind the figure.
			_emblemSprite.setY(_npcSprite.getY());
			
			///////////////////////////////////////////////////////////////
			//
			// Add animated shine
			//
			///////////////////////////////////////////////////////////////
	
			w = _npcSprite.getWidth() * 0.13f;
			// The shine is 13% of the dealer's width with a 79:75 ratio. It is placed 0.295 of the
			// dealer's height below the dealer's centre.
			h = 75 * (w / 79);
			
			
			// The region is cast to a tiled region because AnimatedSprite needs frames. The cast
			// fails if the resource is not tiled.
			ITiledTextureRegion emblem = (ITiledTextureRegion) LotteryActivity.getResManager().getTextureRegion("cg-sprite-shine");
			_shineSprite = new AnimatedSprite(
					_npcSprite.getX(),
					_npcSprite.getY() - _npcSprite.getHeight() * 0.295f,
					w,
					h,
					emblem,
					getController().getVBOM());
			
			_shineSprite.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			_shineSprite.setZIndex(5);
			getController().getScene().attachChild(_shineSprite); 
			
			
			
			/////////////////////////////////////////////////////////////
			//
			// Add table cards, layers and emitter
			//
			/////////////////////////////////////////////////////////////
			
			setupTableCards();
			setupOverScreen();
			setupUI();
			setupEffects();
			setupEmitter();
		
		} else {
			
			////////////////////////////////////////////
			//
			// Show sprites
			//
			////////////////////////////////////////////
			
			_playButton.setVisible(true);
			_quitButton.setVisible(true);
			_quitButton.setAlpha(1.0f);
			_quitText.setVisible(true);
			_quitText.setAlpha(1.0f);
			
			_tableSprite.setVisible(true);
			_npcSprite.setVisible(true);
			_shineSprite.setVisible(true);
			_emblemSprite.setVisible(true);
			
			
			
			////////////////////////////////////////////
			//
			// Show entities
			//
			////////////////////////////////////////////
			
			_huds.setVisible(true);
			_over.setVisible(true);
			_effects.setVisible(true);
			
		}
		
		
		// This runs on both paths, so cards from a previous round never show when the scene is set
		// up.
		hideCards();
	}



	/**
	 * setupEffects
	 */
	private void setupEffects() {
		
		trace("setupEffects()");
		
		//////////////////////////////////////////////////////
		//
		// Setup coins layer
		//
		//////////////////////////////////////////////////////
		
		getController().getBounds();
		
		// The coin layer sits at z-index 101, above the HUD at 100, so falling coins cover the
		// counter and the buttons.
		_effects = new Entity();
		_effects.setX(0);
		_effects.setY(0);
		_effects.setZIndex(101);

		getController().getScene().attachChild(_effects);
	}



	/**
	 * setupOverScreen
	 */
	private void setupOverScreen() {

		trace("setupOverScreen()");
		
		//////////////////////////////////////////////////////
		//
		// Setup over layer
		//
		//////////////////////////////////////////////////////
		
		Size bounds = getController().getBounds();
		
		// These arrays are filled in step with the layer's children, one entry per table card
		// index.
		_floatingCards = new UniformColorSprite[4];
		_tableTexts = new Text[4];
		_over = new Entity();
		_over.setX(0);
		_over.setY(0);
		_over.setZIndex(99);

		getController().getScene().attachChild(_over);
		
		
		//////////////////////////////////////////////////////
		//
		// Setup small cards
		//
		//////////////////////////////////////////////////////
		
		float w = bounds.getWidth() * 0.15f;
		// Small cards are 15% of the screen width with a 121:225 ratio. At a width of 640 that
		// gives 96 by about 178.5.
		float h = 225 * (w / 121f);
		// xPos is the left margin that centres four cards and three gaps of 2*PADDING*scale. At a
		// width of 640 and a scale of 1: (640 - 48 - 384) / 2 = 104.
		float xPos = (bounds.getWidth() - (LotteryView.PADDING * 3 * _worldScale * 2) - (w *4)) *0.5f;
		float yPos = _tableSprite.getY();
		
		Font font = LotteryActivity.getTypeManager().getFont("font-coins");
		ITextureRegion smallCardRegion= LotteryActivity.getResManager().getTextureRegion("cg-card-front-sml");
		
		for(int i = 0; i< 4; i++) {
			
			UniformColorSprite card = new UniformColorSprite(
					xPos + (PADDING * 2 * _worldScale * i) + (w * (i+0.5f)),
					yPos,
					w,
					h,
					smallCardRegion,
					getController().getVBOM());
			
			_over.attachChild(card);
			enableAlpha(card);
			
			_floatingCards[i] = card;

			// The text starts as the coin count and is replaced in choseCard. The argument 10 is
			// the most characters a later setText can hold.
			Text tableCardText = new Text(
					0,
					0,
					font,
					"" + getModel().getCoins(),
					10,
					getController().getVBOM());

			tableCardText.setColor(Color.BLACK);
			card.attachChild(tableCardText);
			enableAlpha(tableCardText);
			// Child coordinates are local to the card, so (w/2, h/2) centres the prize label on
			// it.
			tableCardText.setX(w * 0.5f);
			tableCardText.setY(h * 0.5f);
			_tableTexts[i] = tableCardText;

		}
		
		
		
		//////////////////////////////////////////////////////
		//
		// Setup big card
		//
		//////////////////////////////////////////////////////
		
		
		w = bounds.getWidth() * 0.5f;
		// The big card is half the screen width with a 443:829 ratio. Its bottom edge sits 0.3
		// table heights above the table's centre, the same line the dealer stands on.
		h = 829 * (w / 443f);
		
		ITextureRegion bigCardRegion = LotteryActivity.getResManager().getTextureRegion("cg-card-front");
		_bigCard = new UniformColorSprite(
				bounds.getCenterX(),
				_tableSprite.getY() + _tableSprite.getHeight() * 0.3f + h * 0.5f,
				w,
				h,
				bigCardRegion,
				getController().getVBOM());
		
		enableAlpha(_bigCard);
		
		_over.attachChild(_bigCard);
		
		_bigWinText = new Text(
				0,
				0,
				font,
				"" + getModel().getCoins(),
				10,
				getController().getVBOM());

		_bigWinText.setColor(fromHexString(Constants.TP_YELLOW_COLOR));
		_bigCard.attachChild(_bigWinText);
		
		_bigWinText.setScale(2);
		enableAlpha(_bigWinText);
		_bigWinText.setX(w * 0.5f);
		// The win amount is drawn at 82% of the card's height and at twice the font size.
		_bigWinText.setY(h * 0.82f);
		
		
		
		//////////////////////////////////////////////////////
		//
		// Setup prize bag
		//
		//////////////////////////////////////////////////////
		
		
		w = w * 0.8f;
		h = 369 * (w / 465f);
		
		ITextureRegion bagRegion = LotteryActivity.getResManager().getTextureRegion("cg-bag");
		_prizeBag = new UniformColorSprite(
				_bigCard.getX(),
				_bigCard.getY(),
				w,
				h,
				bagRegion,
				getController().getVBOM());
		
		enableAlpha(_prizeBag);
		
		_over.attachChild(_prizeBag);
		
	}



	/**
	 * setupUI
	 */
	private void setupUI() {

		trace("setupUI()");
		//////////////////////////////////////////////////////
		//
		// Setup UI layer
		//
		//////////////////////////////////////////////////////
		
		Size bounds = getController().getBounds();
		
		_huds = new Entity();
		_huds.setX(0);
		_huds.setY(0);
		_huds.setZIndex(100);

		getController().getScene().attachChild(_huds);
		
	
		
		//////////////////////////////////////////////////////
		//
		// Setup buttons
		//
		//////////////////////////////////////////////////////
		
		float w = 64 * _worldScale;
		float h = 64 * _worldScale;
		_quitButton = new SizedButton(
				PADDING * _worldScale + 0.5f * w,
				bounds.getHeight() - PADDING * _worldScale - 0.5f * w,
				w,
				h,
				w,
				h,
				LotteryActivity.getResManager().getTextureRegion("icon-quit"),
				getController().getVBOM(),
				getController());
		_huds.attachChild(_quitButton);
		enableAlpha(_quitButton);
		
		
		//////////////////////////////////////////////////////
		//
		// Setup canvas elements
		//
		//////////////////////////////////////////////////////
		
		w = 88 * _worldScale;
		h = 88 * _worldScale;
		
		ITextureRegion avatarRegion = LotteryActivity.getResManager().getTextureRegion("avatar");
		
		// With no "avatar" texture, the "icon-mystic" placeholder is used instead, dimmed to half
		// grey.
		if(avatarRegion == null) {
			
			trace("setupUI() add temporary.");
			
			_avatarSprite = new UniformColorSprite(
					bounds.getWidth() - PADDING * _worldScale - 0.5f * w,
					bounds.getHeight() - PADDING * _worldScale - 0.5f * h,
					w,
					h,
					LotteryActivity.getResManager().getTextureRegion("icon-mystic"),
					getController().getVBOM());
			_huds.attachChild(_avatarSprite);
			_avatarSprite.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			_avatarSprite.setColor(new Color(0.5f, 0.5f, 0.5f));
		
		} else {
			
			trace("setupUI() add avatar.");
			
			_avatarSprite = new UniformColorSprite(
					bounds.getWidth() - PADDING * _worldScale - 0.5f * w,
					bounds.getHeight() - PADDING * _worldScale - 0.5f * h,
					w,
					h,
					avatarRegion,
					getController().getVBOM());
			_huds.attachChild(_avatarSprite);
			_avatarSprite.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		}
		
		trace("setupUI() avatar added " + _avatarSprite);
		
		
		//////////////////////////////////////////////////////
		//
		// Setup coins and nickname
		//
		//////////////////////////////////////////////////////

		// coins icon uses the button size
		w = 64 * _worldScale;
		h = 64 * _worldScale;

		//Create text fields
		Font font = LotteryActivity.getTypeManager().getFont("font-coins");
		
		_coinsText = new Text(
				0,
				_avatarSprite.getY(),
				font,
				"" + getModel().getCoins(),
				10,
				getController().getVBOM());
		
		_coinsText.setColor(fromHexString(Constants.TP_YELLOW_COLOR));
		_huds.attachChild(_coinsText);

		// The x position is set after the text exists so that its measured width can be used. The
		// right edge of the text ends two PADDINGs left of the avatar. updateCoins repeats the
		// same formula.
		_coinsText.setX(_avatarSprite.getX() - _avatarSprite.getWidth() * 0.5f - _coinsText.getWidth() * 0.5f - PADDING * _worldScale * 2);
		_coinsText.setY(_avatarSprite.getY() + PADDING * _worldScale * 1.5f);
		
		
		// The coin icon is placed two PADDINGs left of the coin text's left edge, at the text's
		// height.
		_coinsSprite = new UniformColorSprite(
				_coinsText.getX() - _coinsText.getWidth() * 0.5f - PADDING * _worldScale * 2 - 0.5f * w,
				_coinsText.getY(),
				w,
				h,
				LotteryActivity.getResManager().getTextureRegion("icon-coins"),
				getController().getVBOM());
		_huds.attachChild(_coinsSprite);
		
	
		
		// Fonts are looked up by the base face name plus a size suffix, such as "S" or "M".
		font = LotteryActivity.getTypeManager().getFont(Constants.TP_DRAW_DEFAULT_FONT_FACE + "S");
		
		_nicknameText = new Text(
				_coinsText.getX(),
				_avatarSprite.getY() - PADDING * _worldScale * 2.5f,
				font,
				getModel().getNickname(),
				30,
				getController().getVBOM());
		_nicknameText.setColor(Color.WHITE);
		_huds.attachChild(_nicknameText);
		
		// The nickname is right-aligned to the avatar in the same way as the coin text, and sits
		// 2.5 PADDINGs below the avatar's centre.
		_nicknameText.setX(_avatarSprite.getX() - _avatarSprite.getWidth() * 0.5f - _nicknameText.getWidth() * 0.5f - PADDING * _worldScale * 2);
		
		trace("setupUI() nickname added " + _nicknameText);
		
		
		
		//////////////////////////////////////////////////////
		//
		// Setup texts
		//
		//////////////////////////////////////////////////////
		
		font = LotteryActivity.getTypeManager().getFont(Constants.TP_DRAW_DEFAULT_FONT_FACE + "M");
		
		_topText = new Text(
				bounds.getCenterX(),
				_tableSprite.getY() + _tableSprite.getHeight() * 0.3f,
				font,
				getActivity().getString(R.string.lottery_how_small),
				20,
				getController().getVBOM());
		_topText.setColor(Color.WHITE);
		enableAlpha(_topText);
		_topText.setAlpha(Constants.TP_DRAW_MEDIUM_ALPHA);
		_huds.attachChild(_topText);
		_topText.setScale(0.8f);
		
		_footerText = new Text(
				bounds.getCenterX(),
				_tableSprite.getY() - _tableSprite.getHeight() * 0.4f,
				font,
				getActivity().getString(R.string.lottery_tip),
				20,
				getController().getVBOM());
		_footerText.setColor(Color.WHITE);
		enableAlpha(_footerText);
		_footerText.setAlpha(Constants.TP_DRAW_MEDIUM_ALPHA);
		_huds.attachChild(_footerText);
		_footerText.setScale(0.8f);
		
		
		font = LotteryActivity.getTypeManager().getFont(Constants.TP_DRAW_DEFAULT_FONT_FACE + "M");
		
		// The first message counts only free plays. updateRemainText later uses free plus paid
		// plays.
		String msg = getActivity().getString(R.string.lottery_main_prefix) + " " + getModel().getFreeCount() + " " + getActivity().getString(R.string.lottery_main_suffix);
		_mainText = new Text(
				bounds.getCenterX(),
				_tableSprite.getY() - _tableSprite.getHeight() * 0.2f,
				font,
				msg,
				20,
				getController().getVBOM());
		_mainText.setColor(fromHexString(Constants.TP_PRIMARY_BASE_COLOR));
		enableAlpha(_mainText);
		_huds.attachChild(_mainText);
		
		//////////////////////////////////////////////////////
		//
		// Setup back button text
		//
		//////////////////////////////////////////////////////
		
		_quitText = new Text(
				_quitButton.getX() + _quitButton.getWidth() * 0.5f + PADDING * _worldScale * 2,
				_quitButton.getY(),
				font,
				getActivity().getString(R.string.lottery_back),
				10,
				getController().getVBOM());
		
		_quitText.setColor(fromHexString(Constants.TP_PRIMARY_BASE_COLOR));
		_huds.attachChild(_quitText);
		// The quit label's left edge is placed one PADDING right of the quit button's right edge.
		_quitText.setX(_quitButton.getX() + _quitButton.getWidth() * 0.5f + _quitText.getWidth() * 0.5f + PADDING * _worldScale);
		
		
		
		
		
		//////////////////////////////////////////////////////
		//
		// Setup elements
		//
		//////////////////////////////////////////////////////
		
		w = bounds.getWidth() * 0.5f;
		// The play button is half the screen width with a 300:64 ratio, and sits just above the
		// table's centre.
		h = 64 * (w / 300);
		
		_playButton = new SizedButton(
				bounds.getCenterX(),
				_tableSprite.getY() + h * 0.3f,
				w,
				h,
				w,
				h,
				LotteryActivity.getResManager().getTextureRegion("cg-button"),
				getController().getVBOM(),
				getController());
		_huds.attachChild(_playButton);


		float iconW = 40 * _worldScale;
		
		// The coin icon is a child of the button, so its coordinates are local to the button.
		// updateButtonCost positions it again whenever the text changes.
		_buttonCoin = new UniformColorSprite(
				w * 0.5f,
				h * 0.5f,
				iconW,
				iconW,
				LotteryActivity.getResManager().getTextureRegion("icon-coin"),
				getController().getVBOM());
		_playButton.attachChild(_buttonCoin);

		//Create text fields
		_buttonText = new Text(
				0.5f * w - 0.5f * iconW,
				h * 0.5f,
				font,
				"" + getModel().getCost(),
				30,
				getController().getVBOM());
		
		_buttonText.setColor(fromHexString("#0d333a"));
		_playButton.attachChild(_buttonText);
		_buttonText.setScale(0.8f);
	}
	
	
	
	
	
	
	
	
	public void updateButtonCost() {
		
		// A cost of zero shows the localized "free" string in place of the number.
		if(getModel().getCost() == 0) {

			_buttonText.setText(getActivity().getString(R.string.lottery_free));
			
		} else {
			
			_buttonText.setText("" + getModel().getCost());
		}
		
		Size bounds = getController().getBounds();
		
		float w = bounds.getWidth() * 0.5f;
		float iconW = 40 * _worldScale;
		
		// Setting x to w/2 minus half the text width puts the text's right edge at the button's
		// centre. The coin then sits half a PADDING to the right of the text.
		_buttonText.setX(w * 0.5f - (_buttonText.getWidth() * 0.5f));
		_buttonCoin.setX(_buttonText.getX() + _buttonText.getWidth() * 0.5f + PADDING * _worldScale * 0.5f + iconW * 0.5f);
	}
	
	
	
	
	
	
	/**
	 * updateRemainText
	 */
	public void updateRemainText() {
		
		String msg = getActivity().getString(R.string.lottery_over);
		
		// The button and top text are made visible only when the model reports that a play is
		// possible. Otherwise the main text shows the "over" message.
		if(getModel().canPlay()) {
			_playButton.setVisible(true);
			_topText.setVisible(true);
			
			int r = getModel().getFreeCount() + getModel().getPayCount();
			msg = getActivity().getString(R.string.lottery_main_prefix) + " " + (r) + " " + getActivity().getString(R.string.lottery_main_suffix);
		}

		_mainText.setText(msg);
	}
	
	
	
	/**
	 * updateCoins
	 */
	public void updateCoins() {

		// format with the locale's digit grouping
		NumberFormat format = NumberFormat.getNumberInstance();
		
		// The coin count is formatted with the default locale's grouping, for example 12345
		// becomes "12,345" in an English locale.
		String str = format.format(getModel().getCoins()).trim();
		_coinsText.setText(str);
		
		// The text width changes with the digits, so the text and the icon are placed again with
		// the same right alignment that setupUI uses.
		_coinsText.setX(_avatarSprite.getX() - _avatarSprite.getWidth() * 0.5f - _coinsText.getWidth() * 0.5f - PADDING * _worldScale * 2);
		_coinsSprite.setX(_coinsText.getX() - _coinsText.getWidth() * 0.5f - PADDING * _worldScale * 2 - 0.5f * _coinsSprite.getWidth());
	}
	
	
	
	
	
	
	private void enableAlpha(Shape sprite) {
		
		// Standard alpha blending, so the shape's alpha value and any fades take effect when it is
		// drawn.
		sprite.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	}
	
	
	
	
	private void setupTableCards() {

		trace("setupTableCards()");
		
		Size bounds = getController().getBounds();
		
		_tableCards = new CardSprite[4];
		
		
		////////////////////////////////////////////////
		//
		// calculate card 1 sizes
		//
		////////////////////////////////////////////////
		
		ITextureRegion cardRegion1 = LotteryActivity.getResManager().getTextureRegion("cg-card-1");
		// The outer cards are 20% of the table's width with a 194:114 ratio. The inner cards are
		// scaled by 148/194 and use their own 148:117 ratio.
		float w = _tableSprite.getWidth() * 0.2f;
		float h = 114 * (w / 194);
		
		trace("setupTableCards() card1 " + w + ", " + h);

		
		////////////////////////////////////////////////
		//
		// calculate card 2 sizes
		//
		////////////////////////////////////////////////
		
		ITextureRegion cardRegion2 = LotteryActivity.getResManager().getTextureRegion("cg-card-2");
		float w2 = w * (148f / 194f);
		float h2 = 117 * (w2 / 148);
		
		trace("setupTableCards() card2 " + w2 + ", " + h2);
		
		
		////////////////////////////////////////////////
		//
		// calculate card position
		//
		////////////////////////////////////////////////
		
		float startX1 = bounds.getCenterX() - w2 - w * 0.6f;
		float startY1 = _tableSprite.getY() + _tableSprite.getHeight() * 0.25f;
		
		float startX2 = bounds.getCenterX() - w2 * 0.6f;
		float startY2 = _tableSprite.getY() + _tableSprite.getHeight() * 0.25f;


		
		////////////////////////////////////////////////
		//
		// add left cards
		//
		////////////////////////////////////////////////
		
		CardSprite card;
		// Cards are attached straight to the scene rather than to a layer, so they stay below the
		// overlay and the HUD.
		card = new CardSprite(
				startX1,
				startY1,
				w,
				h,
				cardRegion1,
				getController().getVBOM());

		getController().getScene().attachChild(card);
		enableAlpha(card);
		card.setCardIndex(0);
		_tableCards[0] = card;
		
		card = new CardSprite(
				startX2,
				startY2,
				w2,
				h2,
				cardRegion2,
				getController().getVBOM());

		getController().getScene().attachChild(card);
		enableAlpha(card);
		card.setCardIndex(1);
		_tableCards[1] = card;
		
		

		////////////////////////////////////////////////
		//
		// add right cards
		//
		////////////////////////////////////////////////
		
		card = new CardSprite(
				bounds.getWidth() - startX2,
				startY2,
				w2,
				h2,
				cardRegion2,
				getController().getVBOM());

		getController().getScene().attachChild(card);
		enableAlpha(card);
		// A negative x scale mirrors the left-hand art, so the right pair looks like the left pair
		// reflected.
		card.setScaleX(-1);
		card.setCardIndex(2);
		_tableCards[2] = card;
		
		
		card = new CardSprite(
				bounds.getWidth() - startX1,
				startY1,
				w,
				h,
				cardRegion1,
				getController().getVBOM());

		getController().getScene().attachChild(card);
		enableAlpha(card);
		card.setScaleX(-1);
		card.setCardIndex(3);
		_tableCards[3] = card;
	}
	
	
	
	
	private void setupEmitter() {
		
		trace("setupEmitter()");
		
		Size bounds = getController().getBounds();

		// A circle emitter with radius 1 spawns at nearly a single point. startShining moves it
		// onto the shine sprite.
		_emitter = new CircleParticleEmitter(
				bounds.getCenterX(),
				bounds.getCenterY(),
				1);

		// The system spawns 40 to 50 stars a second, with at most 50 alive at once.
		_emitterSystem = new SpriteParticleSystem(
				_emitter, 
				40,
				50, 
				50, 
				LotteryActivity.getResManager().getTextureRegion("cg-star"), 
				getController().getVBOM());
		
		_emitterSystem.addParticleInitializer(new BlendFunctionParticleInitializer<Sprite>(GL10.GL_SRC_ALPHA, GL10.GL_ONE));
		_emitterSystem.addParticleInitializer(new GravityParticleInitializer<Sprite>());
		// Each star gets a random lifetime of 0 to 5 seconds. The alpha and scale modifiers below
		// run over the first 2 seconds, fading from 1 to 0 and shrinking from 2 to 0.1.
		_emitterSystem.addParticleInitializer(new ExpireParticleInitializer<Sprite>(0, 5));
		_emitterSystem.addParticleModifier(new RandomDirectionModifier(10.0f));
		_emitterSystem.addParticleInitializer(new RotationParticleInitializer<Sprite>(0, 360));
		_emitterSystem.addParticleModifier(new RotationParticleModifier<Sprite>(0, 2, 0, 360));
		_emitterSystem.addParticleModifier(new ScaleParticleModifier<Sprite>(0, 2, 2, 0.1f));
		_emitterSystem.addParticleModifier(new AlphaParticleModifier<Sprite>(0, 2, 1, 0));
		
		_emitterSystem.setZIndex(11);
		
		getController().getScene().attachChild(_emitterSystem);
		
		// The system is attached but idle until startShining turns spawning on.
		_emitterSystem.setParticlesSpawnEnabled(false);
	}
	
	
	
	
	public void showerCoins(int i) {
		
		// A count of zero returns at once and leaves any current shower state as it is.
		if(i == 0)
			return;
		
		// The lists are created on the first shower and reused afterwards.
		if(_rainParticles == null) {
			_rainParticles = new SmartList<RainParticle>();
			_rainPool = new SmartList<RainParticle>(Constants.TP_MAX_PARTICLES);
		}
		
		// Coins left from a previous shower are destroyed and queued for detaching before the new
		// count is set.
		clearShower();
		
		_raining = true;
		_coinsToShower = i;
	}
	
	
	
	
	private void onUpdateShower() {
		
		//////////////////////////////////////////////////////////////////////////////
		//
		// UPDATE PARTICLES
		//
		//////////////////////////////////////////////////////////////////////////////
		
		if(_raining) {
			
			if (_rainParticles != null) {
				
				// An iterator is used so that dead particles can be removed while the list is
				// walked.
				Iterator<RainParticle> it = _rainParticles.iterator();
				
				while(it.hasNext()) {
					
					RainParticle p = it.next();
					
					if (p.isDead()) {
						
						//remove dead particle and add to pool
						p.detachSelf();
						// The particle is detached and reset before being pooled, so addParticle
						// can attach it again as a fresh coin.
						p.resetForReuse();
						_rainPool.add(p);
						it.remove();
						
						// One "coin" sound plays for each particle that finishes, if a sound
						// manager exists.
						if(LotteryActivity.getSndManager() != null)
							LotteryActivity.getSndManager().playSound("coin");
					}
				}
				
				//prepare add particle counter
				_particleCounter++;

				// add one particle from pool
				addParticle();
			}
		}
	}
	
	
	
	
	
	
	
	
	
	private void addParticle() {
		
		//Calculate particle frequency
		int intensity = 2;
		// A particle is added only on even counter values while coins remain and fewer than
		// TP_MAX_PARTICLES are active. For example, counter 1 is skipped and counter 2 adds one,
		// so 20 coins take at least 40 updates.
		if (intensity != -1 && _coinsToShower > 0 && _rainParticles.size() < Constants.TP_MAX_PARTICLES && _particleCounter % intensity == 0) {
				
				RainParticle p = null;
				
				// Choose from pool or create new one, limit to Max Particles
				if (_rainPool.size() > 0) {
					
					// A pooled particle is used first, to avoid building new ones.
					p = _rainPool.removeFirst();
					
				} else {

					if (_rainPool.size() < Constants.TP_MAX_PARTICLES) {
						
						RainData data = new RainData();
						
						// Select particle frame
						int rand = MathUtils.random(7) + 1;
						data.setParticleImage("cg-coin-" + rand);
						data.setParticleType(RainData.RAIN_TYPE_COIN);
						
						// Create new particle
						Size bounds = getController().getBounds();
						float particleWidth = data.getFrameW() * _worldScale;
						float particleHeight = data.getFrameH() * _worldScale;
						VertexBufferObjectManager vbo = getController().getVBOM();
						p = new RainParticle(data, bounds, 0, 0, particleWidth, particleHeight, vbo);
					}
				}
				
				
				
				// Attach particle to scene
				if (p != null) {
					
					// Each attached coin lowers the remaining count and raises the model's coins
					// by one. A shower of 20 therefore adds 20 coins, one at a time.
					_coinsToShower--;
					
					_effects.attachChild(p);
					_rainParticles.add(p);	
					
					
					getModel().setCoins(getModel().getCoins() + 1);
					updateCoins();
				}
		} else {
			
			// This branch also runs on skipped frames. The game resets only once every coin has
			// been dropped and none is still falling.
			if(_coinsToShower == 0 && _rainParticles.size() == 0) {
				
				getController().resetGame();
			}
		}
	}
	
	
	
	
	
	
	public void stopShower() {
		
		// Only the flag is cleared. Particles stay where they are until clearShower or destroy
		// runs.
		_raining = false;
	}
	
	
	private void clearShower() {
		for(int i = 0; i< _rainParticles.size(); i++) {
			
			RainParticle p = _rainParticles.get(i);
			p.destroy();
			// Active particles are not detached here. Queuing them lets onGameManagedUpdate detach
			// each one once its modifiers have ended.
			_removeQueue.add(p);
		}
		_rainParticles.clear();
		
		for(int i = 0; i< _rainPool.size(); i++) {
			
			RainParticle p = _rainPool.get(i);
			p.destroy();
		}
		_rainPool.clear();
	}
	
	
	
	
	
	
	public void startShining() {
		
		if(_shineSprite != null) {
			
			// The shine animates with 32 milliseconds per frame, and the star emitter is moved
			// onto it before spawning starts.
			_shineSprite.animate(32);
			_emitterSystem.setParticlesSpawnEnabled(true);
			_emitter.setCenterX(_shineSprite.getX());
			_emitter.setCenterY(_shineSprite.getY());
		}
		
		// The speed change applies even if the shine sprite does not exist yet.
		_speed = FAST_SPEED;
		
		if(LotteryActivity.getSndManager() != null)
			LotteryActivity.getSndManager().playSound("awesome");
	}
	
	
	
	
	public void stopShining() {
		
		if(_shineSprite != null) {
			_shineSprite.stopAnimation();
		}
		
		_speed = NORMAL_SPEED;
		
		// The null check allows this to run from reset before setupEmitter has built the system.
		if(_emitterSystem != null)
			_emitterSystem.setParticlesSpawnEnabled(false);
	}
	
	
	
	
	
	
	
	
	
	public void resetView() {
		
		// This undoes the dimming applied in startGame.
		_quitButton.setAlpha(1.0f);
		
		stopShower();
		stopShining();
		hideCards();
		
		// The buttons are shown before the cost, remaining-play and coin texts are refreshed.
		showButtons();
		
		updateButtonCost();
		updateRemainText();
		updateCoins();
		
		_npcSprite.setAlpha(1.0f);
		_npcSprite.setVisible(true);
		
		// The emblem fades in over 3 seconds from 0 to the light alpha, easing out.
		AlphaModifier fadeIn = new AlphaModifier(3, 0.0f, Constants.TP_DRAW_LIGHT_ALPHA, EaseCubicOut.getInstance());
		_emblemSprite.registerEntityModifier(fadeIn);
	}
	
	
	
	

	/**
	 * showButtons
	 */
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



	/**
	 * hideButtons
	 */
	private void hideButtons() {
		
		_playButton.setVisible(false);
		_topText.setVisible(false);

		// The footer text stays visible, because startGame and prepareResult change its message
		// instead.
		_mainText.setVisible(false);
	}
	
	
	
	
	/**
	 * hideCards
	 */
	private void hideCards() {
		
		trace("hideCards()");
		
		_bigCard.setVisible(false);
		// Alpha is restored to 1 so that later fades and toggles start from a known value.
		_bigCard.setAlpha(1.0f);
		_prizeBag.setVisible(false);
		_prizeBag.setAlpha(1.0f);
		_bigWinText.setVisible(false);
		_bigWinText.setAlpha(1.0f);
		
		for(int i = 0; i< 4; i++) {
			
			_tableCards[i].setVisible(false);
			_tableCards[i].setAlpha(1.0f);
			
			_floatingCards[i].setVisible(false);
			_floatingCards[i].setAlpha(1.0f);
		}
	}
	
	
	private void showCards() {
		
		// Only the table cards are shown. The big card, the bag and the floating cards stay
		// hidden.
		_bigCard.setVisible(false);
		_prizeBag.setVisible(false);
		
		for(int i = 0; i< 4; i++) {
			
			_tableCards[i].setVisible(true);
			_floatingCards[i].setVisible(false);
		}
		
	}
	
	
	
	
	
	
	public void prepareResult(LotteryData e) {

		stopShining();
		hideButtons();
		
		_footerText.setText(getActivity().getString(R.string.lottery_choose));
		
		// Each table card is made visible first, because the fade only changes alpha.
		for(int i = 0; i< 4; i++) {
			_tableCards[i].setVisible(true);
			fadeIn(_tableCards[i], Constants.FADE_HALF_DURATION);
		}
	}




	public void startGame() {
		
		hideButtons();
		
		// The quit button is dimmed while a round is running.
		_quitButton.setAlpha(Constants.TP_DRAW_LIGHT_ALPHA);
		
		_footerText.setText(getActivity().getString(R.string.lottery_waiting));
		startShining();
	}




	public void gameOver(String message) {
		
		trace("gameOver() " + message);
		
		// The play button is hidden here and again inside hideButtons, leaving only the footer and
		// main text visible.
		_playButton.setVisible(false);
		hideButtons();
		
		_footerText.setVisible(true);
		_footerText.setText(getActivity().getString(R.string.lottery_tip));
		
		_mainText.setVisible(true);
		_mainText.setText(message);
	}


	/**
	 * choseCard
	 * 
	 * @param cardIndex
	 */
	public void choseCard(int cardIndex) {

		// This holds the three PRIZES values that differ from the last winning. It fills exactly
		// when the last winning is one of the four PRIZES values.
		int[] mixedPrizes = new int[3];

		int currentWin = getModel().getLastWinning();
		int index = 0;
		for(int i = 0; i< 4; i++) {
			
			if(PRIZES[i] != currentWin) {
				
				mixedPrizes[index] = PRIZES[i];
				index++;
			}
		}
		
		// About half the time the order is reversed, so the unpicked cards do not always show the
		// same sequence.
		if(Math.random() > 0.5) {
			
			ArrayUtils.reverse(mixedPrizes);
		}
		
		trace("choseCard() " + mixedPrizes);
		
		int prizeCount = 0;
		// For example, with a win of 20 the remaining prizes are {10, 1, 100}. If card 2 is
		// picked, cards 0, 1 and 3 show 10, 1 and 100 (or 100, 1 and 10 when reversed), and card
		// 2's label is hidden.
		for(int i = 0; i< 4; i++) {
			if(i == cardIndex) {
				_currentPrizes[cardIndex] = currentWin;
				_tableTexts[i].setVisible(false);
			
			} else {

				_tableTexts[i].setVisible(true);
				_tableTexts[i].setText("" + mixedPrizes[prizeCount]);
				prizeCount++;
			}
			
			// Every table card fades out. Only the cards that were not picked are replaced by
			// floating cards that show their prize.
			fadeOut(_tableCards[i], Constants.FADE_IN_DURATION);
			
			
			if(i != cardIndex) {
				_floatingCards[i].setVisible(true);
				fadeIn(_floatingCards[i], 1.0f);
			} else {
				
				_floatingCards[i].setVisible(false);
			}
		}

		_bigCard.setVisible(true);
		fadeOut(_npcSprite, Constants.FADE_IN_DURATION);
		_prizeBag.setVisible(true);
		_prizeBag.setAlpha(0.0f);
		// The bag starts four PADDINGs below the big card's y value, then fades in and eases up to
		// it over 1.3 seconds.
		_prizeBag.setY(_bigCard.getY() - PADDING * _worldScale * 4);
		
		
		fadeIn(_prizeBag, 1.3f);
		moveDown(_prizeBag, _bigCard.getY(), 1.3f);
		
		_bigWinText.setVisible(true);
		_bigWinText.setAlpha(1.0f);
		_bigWinText.setText("" + getModel().getLastWinning());
		
		// The listener is added to the big card's one-second fade-in, so showResults runs when
		// that fade ends.
		AlphaModifier fadeIn = fadeIn(_bigCard, 1.0f);
		fadeIn.addModifierListener(this);
	}



	/**
	 * moveDown
	 * 
	 * @param tableCard
	 * @param endY
	 * @param duration
	 * @return MoveModifier
	 */
	private MoveModifier moveDown(Sprite tableCard, float endY, float duration) {
		
		// The move keeps x and eases y from its current value to endY with a cubic ease-out. The
		// modifier is returned so callers can add listeners.
		MoveModifier speedupModifier = new MoveModifier(
				duration,
				tableCard.getX(), tableCard.getY(),
				tableCard.getX(), endY,
				EaseCubicOut.getInstance()
		); 

		tableCard.registerEntityModifier(speedupModifier);
		return speedupModifier;
	}
	
	
	
	
	/**
	 * fadeIn
	 * 
	 * @param tableCard
	 * @param duration
	 * @return AlphaModifier
	 */
	private AlphaModifier fadeIn(Sprite tableCard, float duration) {
		
		// The fade always starts from alpha 0, whatever the sprite's alpha was before, and ends at
		// 1.
		AlphaModifier speedupModifier = new AlphaModifier(
				duration,
				0.0f, 1.0f,
				EaseCubicOut.getInstance()
		); 

		tableCard.registerEntityModifier(speedupModifier);
		return speedupModifier;
	}
	
	
	
	/**
	 * fadeOut
	 * 
	 * @param tableCard
	 * @param duration
	 * @return AlphaModifier
	 */
	private AlphaModifier fadeOut(Sprite tableCard, float duration) {
		
		// The fade always starts from alpha 1 and ends at 0. The sprite stays visible, just fully
		// transparent.
		AlphaModifier speedupModifier = new AlphaModifier(
				duration,
				1.0f, 0.0f,
				EaseCubicOut.getInstance()
		); 

		tableCard.registerEntityModifier(speedupModifier);
		return speedupModifier;
	}
	
	
	
	/**
	 * showResults
	 */
	private void showResults() {

		_footerText.setText(getActivity().getString(R.string.lottery_better_luck));
		
		// One coin falls for each unit of the last winning. When the last coin lands, addParticle
		// calls resetGame.
		showerCoins(getModel().getLastWinning());
		
	}
}
