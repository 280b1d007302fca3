/*
 * Manages one editable block of the editor as a scene-graph node. It stacks layers for background,
 * masked content, lower and higher dialogs, foreground, rain, selection knobs, a star burst and a
 * dimming cover. Entities are built from data objects whose spec-unit bounds are multiplied by
 * _worldScale, attached to a layer, and then given a z-index from that layer's running counter.
 * Touch lookups search the higher dialogs, then the lower dialogs, then the content, and pick the
 * front-most hit. Removal is deferred: removed nodes are destroyed and queued, and each unpaused
 * frame detaches the queued nodes whose modifiers have finished. The layers, knobs and emitter
 * exist only after addChildren has run, and rain particles are recycled through a pool.
 */
package com.evneren.gugu.create.game;

import com.google.gson.JsonArray;
import com.evneren.gugu.create.Size;
import com.evneren.gugu.create.controllers.CreateController;
import com.evneren.gugu.create.game.data.BgData;
import com.evneren.gugu.create.game.data.CharacterData;
import com.evneren.gugu.create.game.data.DialogData;
import com.evneren.gugu.create.game.data.GroupData;
import com.evneren.gugu.create.game.data.RainData;
import com.evneren.gugu.create.game.data.ResData;
import com.evneren.gugu.create.game.modifier.RandomDirectionModifier;
import com.evneren.gugu.create.views.EditorView;
import com.evneren.gugu.utils.Constants;

import java.util.ArrayList;
import java.util.Iterator;

import org.andengine.entity.IEntity;
import org.andengine.entity.Rect;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.ScaleModifier;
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
import org.andengine.entity.scene.Scene;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.adt.color.Color;
import org.andengine.util.adt.list.SmartList;
import org.andengine.util.modifier.ease.EaseCubicIn;
import org.andengine.util.modifier.ease.EaseCubicInOut;
import org.andengine.util.modifier.ease.EaseElasticOut;

/**
 * A block canvas is sized in world pixels, while all stored data uses spec units. The two are
 * related by the single factor _worldScale.
 */
public class BlockCanvas extends BaseNode {

	private EditorView _view;
	/**
	 * Canvas size in world units. Each new rain particle receives it.
	 */
	private Size _blockBounds;
	/**
	 * At most one entity is tracked as selected. selectEntity and unselectEntity keep this field
	 * in step with the entity's own selected state, and removeEntity and ungroupSelection also
	 * clear it.
	 */
	private DrawEntity _selectedEntity;

	// Layers
	private BaseNode _bgHolder;
	/**
	 * Holds drawings, characters and groups. It is clipped to the canvas rectangle and is the last
	 * layer searched on touch.
	 */
	private BaseNode _contentHolder;
	/**
	 * Holds the live rain particles. It shares the content mask, so rain is clipped to the canvas.
	 */
	private BaseNode _specialHolder;
	private BaseNode _lowerDialogHolder;
	private BaseNode _higherDialogHolder;

	private BaseNode _fgHolder;
	private BaseNode _cover;

	/**
	 * Each counter is the next free z-index for its layer. setupDrawEntity hands these out and
	 * moves a counter past any larger stored z-index. The two dialog layers start from the same
	 * constant.
	 */
	private int _contentZIndex = Constants.TP_DRAW_CONTENT_Z_INDEX;
	private int _lowerDialogZIndex = Constants.TP_DRAW_DIALOG_Z_INDEX;
	private int _higherDialogZIndex = Constants.TP_DRAW_DIALOG_Z_INDEX;

	// Knobs
	private SizedButton _scaleKnob;
	private SizedButton _settingsKnob;
	private SizedButton _deleteKnob;
	/**
	 * A dashed highlight outline with a transparent fill. It is created at 5x5 and resized by
	 * whoever uses it.
	 */
	private BaseNode _boundsLight;

	// Explosion Emitter
	private BaseCircleParticleEmitter _emitter;
	/**
	 * Spawning stays off except during the frame countdown held in _emitterCounter.
	 */
	private SpriteParticleSystem _emitterSystem;
	private int _emitterCounter = 0;
	// End Explosion Emitter

	// Background
	private Color _canvasColor;
	/**
	 * Holds either the data of the image background or the colour-only data set by updateBGColor.
	 */
	private BgData _bgData;
	private DrawEntity _bgEntity;

	// Foreground
	private DrawEntity _fgEntity;

	// Scale factors
	private Size _scaledBounds;
	/**
	 * Ratio of block width to spec block width. For example, a block twice the spec width gives 2,
	 * so a spec frame of 100x50 becomes 200x100 world pixels.
	 */
	private Float _worldScale = 1.0f;
	/**
	 * Counts unpaused frames while rain is active. addParticle spawns only on frames where this is
	 * a multiple of the rain frequency.
	 */
	private int _particleCounter = 0;

	// Special Background item (Rain!)
	private RainData _rainData;
	/**
	 * Live particles are attached to _specialHolder. Pooled particles are detached and reset for
	 * reuse. Both lists are created lazily by the first updateRain.
	 */
	private SmartList<RainParticle> _rainParticles;
	private SmartList<RainParticle> _rainPool;

	// Misc
	private SmartList<BaseNode> _removeQueue; // Entities to be removed from
												// the scene
	private int _blockIndex = 0;
	/**
	 * While true, onManagedUpdate skips the emitter countdown, rain and removal queue, but still
	 * runs the base update.
	 */
	private Boolean _paused = false;

	/**
	 * Only sizes and scale are set here. The layers, knobs and emitter are built later in
	 * addChildren, so the methods that use them need initialization first.
	 */
	public BlockCanvas(int pIndex, float pX, float pY, float pWidth, float pHeight, EditorView view,
			VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pWidth, pHeight, pVertexBufferObjectManager, true);

		_blockIndex = pIndex;

		_removeQueue = new SmartList<>();
		_blockBounds = new Size(pWidth, pHeight);
		// This must be set before the next line, which divides by it. For example, a width of
		// twice the spec width gives scaled bounds equal to half the world size in each axis,
		// because the height uses the same factor.
		_worldScale = pWidth / Constants.TP_DRAW_BLOCK_WIDTH; // Represents
																// zoom level
		_scaledBounds = this.convertWorld2SpecSize(pWidth, pHeight);

        CreateUtils.trace(  this, "BlockCanvas() w " + pWidth + ", h " + pHeight + ", wscale " + _worldScale );

		_view = view;

	}

	public SizedButton getScaleKnob() {
		return _scaleKnob;
	}

	public SizedButton getSettingsKnob() {
		return _settingsKnob;
	}

	public SizedButton getDeleteKnob() {
		return _deleteKnob;
	}

	public BaseNode getBoundsLight() {
		return _boundsLight;
	}

	public Color getCanvasColor() {
		return _canvasColor;
	}

	/**
	 * With an image background, prepareForExport syncs the entity's data before it is returned.
	 * Otherwise the stored _bgData is returned, which is null when no background exists and colour
	 * data after updateBGColor.
	 */
	public BgData getBGData() {

		if (_bgEntity != null) {
			_bgEntity.prepareForExport();
			return (BgData) _bgEntity.getEntityData();
		} else {
			return _bgData;
		}

	}

	public Color getBGColor() {
		return _bgColor;
	}

	/**
	 * Returns null when no foreground is set. Otherwise the foreground entity's data is synced by
	 * prepareForExport first.
	 */
	public ResData getFGData() {

		if (_fgEntity != null) {
			_fgEntity.prepareForExport();
			return _fgEntity.getEntityData();
		} else {
			return null;
		}
	}

	public RainData getRainData() {
		return _rainData;
	}

	/**
	 * Returns null when nothing is selected.
	 */
	public ResData getSelectedData() {
		return _selectedEntity != null ? _selectedEntity.getEntityData() : null;
	}

	public Size getScaledBounds() {
		return _scaledBounds;
	}

	public Size getBounds() {
		return _blockBounds;
	}

	public void initialize() {
		super.initialize();
		// Interaction must be enabled for findTouchedEntities and onSceneTouchEvent to return
		// anything.
		setUserInteractionEnabled(true);
	}

	protected void addChildren() {
		super.addChildren();

        CreateUtils.trace(  this, "addChildren() bound " + getWidth() + ", " + getHeight() );
        CreateUtils.trace(  this, "addChildren() coord " + getX() + ", " + getY() );

		// The default canvas colour is reapplied by clearBG, so both places use the same constant.
		_canvasColor = CreateUtils.fromHexString(Constants.TP_CANVAS_COLOR);
		this.setColor(_canvasColor);

		// Layer z-indices run from 1 (background) up to 12 (cover), so later layers draw above
		// earlier ones. Most layers are positioned at the canvas centre.
		_bgHolder = createBaseNode();
		_bgHolder.setX(getCenterX());
		_bgHolder.setY(getCenterY());
		attachChild(_bgHolder);
		_bgHolder.setZIndex(1);

		_contentHolder = createBaseNode();
		// One mask rectangle is built and shared by the content layer and the special (rain)
		// layer.
		Rect mask = new Rect(getCenterX(), getCenterY(), getWidth(), getHeight());
		_contentHolder.setMask(mask);
		attachChild(_contentHolder);
		// Content sits below both dialog layers and the foreground, so the foreground overlays
		// drawings but not higher dialogs.
		_contentHolder.setZIndex(2);
		_contentHolder.setUserInteractionEnabled(true);

		_lowerDialogHolder = createBaseNode();
		_lowerDialogHolder.setX(getCenterX());
		_lowerDialogHolder.setY(getCenterY());
		attachChild(_lowerDialogHolder);
		_lowerDialogHolder.setZIndex(3);
		_lowerDialogHolder.setUserInteractionEnabled(true);

		// The foreground draws between the lower and higher dialogs. makeFGOpacity dims it while
		// something is selected.
		_fgHolder = createBaseNode();
		_fgHolder.setX(getCenterX());
		_fgHolder.setY(getCenterY());
		attachChild(_fgHolder);
		_fgHolder.setZIndex(4);
		_fgHolder.setBlendFunction(770, 771);

		_higherDialogHolder = createBaseNode();
		_higherDialogHolder.setX(getCenterX());
		_higherDialogHolder.setY(getCenterY());
		attachChild(_higherDialogHolder);
		_higherDialogHolder.setZIndex(5);
		_higherDialogHolder.setUserInteractionEnabled(true);

		_boundsLight = createBaseNode(5.0f, 5.0f);
		attachChild(_boundsLight);
		_boundsLight.setZIndex(6);
		_boundsLight.setColor(new Color(Color.TRANSPARENT));
		Color c = CreateUtils.fromHexString(Constants.TP_HIGHLIGHT_COLOR);
		// The border colour comes from the highlight constant, and its width from TP_DRAW_BORDER.
		_boundsLight.setBorder(true, true, true, true, Border.DASHED, c, Constants.TP_DRAW_BORDER, 1.0f);

		_specialHolder = createBaseNode();
		_specialHolder.setMask(mask);
		attachChild(_specialHolder);
		_specialHolder.setZIndex(7);

		// --- Knobs --- //

		float knobSize = Constants.TP_DRAW_KNOB_RADIUS * _worldScale * 1.5f;

		// Scale Knob
		ITextureRegion region = CreateController.getResManager().getTextureRegion("scaler-knob");
		// Knob size is the knob radius times the world scale times 1.5. For example, a radius of
		// 20 at scale 2 gives 60 pixels. All three knobs start hidden at the origin, and destroy
		// clears whatever click listener was given to them.
		_scaleKnob = new SizedButton(0, 0, knobSize, knobSize, knobSize, knobSize, region, getVertexBufferObjectManager(), null);
		attachChild(_scaleKnob);
		_scaleKnob.setZIndex(8);
		_scaleKnob.setVisible(false);

		// Settings Knob
		region = CreateController.getResManager().getTextureRegion("settings-knob");
		_settingsKnob = new SizedButton(0, 0, knobSize, knobSize, knobSize, knobSize, region, getVertexBufferObjectManager(), null);
		attachChild(_settingsKnob);
		_settingsKnob.setZIndex(9);
		_settingsKnob.setVisible(false);

		// Delete Knob
		region = CreateController.getResManager().getTextureRegion("delete-knob");
		_deleteKnob = new SizedButton(0, 0, knobSize, knobSize, knobSize, knobSize, region, getVertexBufferObjectManager(), null);
		attachChild(_deleteKnob);
		_deleteKnob.setZIndex(10);
		_deleteKnob.setVisible(false);

		// --- Emitter --- //

		_emitter = new CircleParticleEmitter(getCenterX(), getCenterY(), 1f);

		// Spawns between 40 and 50 star particles per second, capped at 50 alive at once, from a
		// circle of radius 1 that explodeEmitter moves to the hit point.
		_emitterSystem = new SpriteParticleSystem(_emitter, 40, 50, 50, CreateController.getResManager().getTextureRegion("explosion-star"),
				getVertexBufferObjectManager());

		_emitterSystem.addParticleInitializer(new BlendFunctionParticleInitializer<SpriteParticleSystem>(770, 1));
		_emitterSystem.addParticleInitializer(new GravityParticleInitializer<SpriteParticleSystem>());
		// Each particle lives between 0 and 5 seconds. Over its first 2 seconds it rotates a full
		// turn, shrinks from scale 2 to 0.1 and fades from opaque to invisible.
		_emitterSystem.addParticleInitializer(new ExpireParticleInitializer<SpriteParticleSystem>(0, 5));

		_emitterSystem.addParticleModifier(new RandomDirectionModifier(10f));
		_emitterSystem.addParticleInitializer(new RotationParticleInitializer<SpriteParticleSystem>(0, 360));
		_emitterSystem.addParticleModifier(new RotationParticleModifier<SpriteParticleSystem>(0, 2, 0, 360));
		_emitterSystem.addParticleModifier(new ScaleParticleModifier<SpriteParticleSystem>(0, 2, 2, 0.1f));
		_emitterSystem.addParticleModifier(new AlphaParticleModifier<SpriteParticleSystem>(0, 2, 1, 0));

		_emitterSystem.setZIndex(11);
		attachChild(_emitterSystem);

		// The system stays attached but idle until explodeEmitter turns spawning on for a fixed
		// number of frames.
		_emitterSystem.setParticlesSpawnEnabled(false);

		// --- Cover --- //

		_cover = createBaseNode();
		Color color = new Color(Color.BLACK);
		color.setAlpha(Constants.TP_DRAW_COVER_ALPHA);
		_cover.setBGColor(color);
		_cover.setPosition(getCenterX(), getCenterY());
		attachChild(_cover);
		_cover.setZIndex(12);
		_cover.setBlendFunction(770, 771);
		_cover.setVisible(false);
	}

	protected void onManagedUpdate(float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);

		// The order each frame is emitter countdown, then rain, then the removal queue. Particles
		// recycled by the rain step are detached directly and do not pass through the queue.
		if (_paused == false) {

			// -- Explode Emitter ? --

			if (_emitterCounter > 0) {
				_emitterCounter--;
				if (_emitterCounter == 0) {
					_emitterSystem.setParticlesSpawnEnabled(false);
				}
			}

			// -- Rain Particles --

			onUpdateRain();

			// -- Update Removal queue --

			int size = _removeQueue.size();

			if (size > 0) {
				// The loop walks backwards so that remove(i) does not shift entries that are still
				// to be visited. Nodes still running a modifier stay queued for a later frame.
				for (int i = _removeQueue.size() - 1; i >= 0; i--) {

					BaseNode entity = _removeQueue.get(i);

					if (entity.hasEntityModifiers() == false) {
						entity.detachSelf();
						_removeQueue.remove(i);
					}
				}
			}
		}
	}

	/**
	 * Releases the emitter, rain particles and the removal queue, detaches every child, and then
	 * drops the layer references. The knobs are dereferenced, so addChildren must have run first.
	 */
	public void destroy() {
		super.destroy();

		_view = null;

		// Emitter
		if (_emitter != null) {
			_emitter.reset();
			_emitter = null;
		}

		_emitterCounter = 0;

		if (_emitterSystem != null) {
			_emitterSystem.reset();
			_emitterSystem.detachSelf();
			_emitterSystem = null;
		}

		// Rain
		if (_rainData != null && _rainParticles != null) {

			for (int i = 0; i < _rainParticles.size(); i++) {

				RainParticle entity = _rainParticles.get(i);

				entity.destroy();

				if (entity.hasParent()) {
					entity.detachSelf();
				}
			}

			_rainParticles.clear();
			_rainParticles = null;
			_rainData = null;
			_blockBounds = null;

			for (int i = 0; i < _rainPool.size(); i++) {

				RainParticle entity = _rainPool.get(i);
				entity.destroy();
			}

			_rainPool.clear();
			_rainPool = null;
		}

		// Remove Q
		if (_removeQueue != null) {
			_removeQueue.clear();
			_removeQueue = null;
		}

		// Children
		detachChildren();

		// Data
		_bgData = null;
		_selectedEntity = null;
		_canvasColor = null;
		_paused = false;

		_bgHolder = null;
		_contentHolder = null;
		_fgHolder = null;
		_lowerDialogHolder = null;
		_higherDialogHolder = null;
		_specialHolder = null;
		_boundsLight = null;

		_scaleKnob.setOnClickListener(null);
		_scaleKnob = null;

		_settingsKnob.setOnClickListener(null);
		_settingsKnob = null;

		_deleteKnob.setOnClickListener(null);
		_deleteKnob = null;
	}

	/**
	 * Does nothing until updateRain has accepted some rain data. Dead particles are detached,
	 * reset, moved to the pool and removed through the iterator, so the list is changed safely
	 * during the walk.
	 */
	private void onUpdateRain() {

		if (_rainData != null && _rainParticles != null) {

			// Handle particles
			Iterator<RainParticle> it = _rainParticles.iterator();

			while (it.hasNext()) {

				RainParticle particle = it.next();

				if (particle.isDead()) {
					particle.detachSelf();
					particle.resetForReuse();
					_rainPool.add(particle);
					it.remove();
				}
			}
			
			//Handle birth
			_particleCounter++;
			// At most one particle can be born per frame.
			addParticle();
		}
	}

	/**
	 * A frequency of -1 turns spawning off. Otherwise one particle is added every frequency frames
	 * while fewer than TP_MAX_PARTICLES are alive. For example, a frequency of 3 spawns on counter
	 * values 3, 6, 9 and so on.
	 */
	private void addParticle() {

		// 1. Don't add more particles than Constants.TP_MAX_PARTICLES
		// 2. Only add particles based on the rain frequency value

		int frequency = _rainData.getFrequency();

		if (frequency != -1 && _rainParticles.size() < Constants.TP_MAX_PARTICLES) {

			// Want more particles? -> lessen frequency.
			if (_particleCounter % frequency == 0) {

				RainParticle particle = null;

				if (_rainPool.size() > 0) {

					// A pooled particle is reused first, which avoids building a new sprite.
					particle = _rainPool.removeFirst();

				} else if (_rainPool.size() < Constants.TP_MAX_PARTICLES) {

					// A new particle's size is the rain frame size times the world scale, and it
					// receives the canvas bounds.
					particle = new RainParticle(_rainData, _blockBounds, 0, 0, _rainData.getFrameW() * _worldScale, _rainData.getFrameH() * _worldScale,
							this.getVertexBufferObjectManager());
				}

				if (particle != null) {
					_specialHolder.attachChild(particle);
					_rainParticles.add(particle);
				}
			}
		}
	}

	/**
	 * Coordinates are in canvas space. Calling again while a burst is running moves the emitter
	 * and restarts the frame countdown.
	 */
	public void explodeEmitter(float pX, float pY) {
		_emitter.setCenterX(pX);
		_emitter.setCenterY(pY);
		_emitterSystem.setParticlesSpawnEnabled(true);
		_emitterCounter = Constants.TP_EXPLOSION_FRAMES;
	}

	/**
	 * With true, sets the alpha to TP_DRAW_FG_OPAQUE. With false, sets it back to fully opaque.
	 * The call does nothing when there is no foreground.
	 */
	public void makeFGOpacity(Boolean transparent) {

		if (_fgEntity != null) {
			if (transparent) {
				_fgEntity.setAlpha(Constants.TP_DRAW_FG_OPAQUE);
			} else {
				_fgEntity.setAlpha(1.0f);
			}
		}
	}

	/**
	 * Applies the same alpha rule as makeFGOpacity to locked dialogs in both dialog layers. The
	 * passed entity is left alone, so a selected locked dialog keeps its alpha, and children that
	 * are not dialogs are ignored.
	 */
	public void makeLockedDialogsOpacity(Boolean transparent, DrawEntity selectedEntity) {

		// Lower dialogs
		SmartList<IEntity> children = _lowerDialogHolder.getChildren();

		for (int i = 0; i < children.size(); i++) {

			IEntity child = children.get(i);

			if (DialogEntity.class.isInstance(child)) {

				DialogEntity dEntity = (DialogEntity) child;

				if (dEntity.isLocked() && dEntity != selectedEntity) {

					CreateUtils.trace(  this, "makeLockedDialogsOpacity() " + transparent );

					if (transparent) {
						dEntity.setAlpha(Constants.TP_DRAW_FG_OPAQUE);
					} else {
						dEntity.setAlpha(1.0f);
					}
				}
			}
		}

		// Higher dialogs
		children = _higherDialogHolder.getChildren();

		for (int i = 0; i < children.size(); i++) {

			IEntity child = children.get(i);

			if (DialogEntity.class.isInstance(child)) {

				DialogEntity dEntity = (DialogEntity) child;

				if (dEntity.isLocked() && dEntity != selectedEntity) {

					CreateUtils.trace(  this, "makeLockedDialogsOpacity() " + transparent );

					if (transparent) {
						dEntity.setAlpha(Constants.TP_DRAW_FG_OPAQUE);
					} else {
						dEntity.setAlpha(1.0f);
					}
				}
			}
		}
	}

	/**
	 * Layers are searched from the front: higher dialogs, then lower dialogs, then content. The
	 * search stops at the first layer that yields any DrawEntity. Hits are appended to the
	 * caller's list without clearing it, and nothing is found while interaction is disabled.
	 */
	public Boolean findTouchedEntities(Scene scene, TouchEvent touchEvent, SmartList<DrawEntity> result) {

		Boolean found = false;

		if (getUserInteractionEnabled()) {

			// Find in higher dialogs first
			SmartList<BaseNode> nodes = new SmartList<BaseNode>();
			Boolean foundNodes = _higherDialogHolder.findTouchedNodes(scene, touchEvent, nodes);
			int count = nodes.size();

			if (foundNodes && count > 0) {

				for (int i = 0; i < count; i++) {
					BaseNode node = nodes.get(i);
					if (DrawEntity.class.isInstance(node)) {
						result.add((DrawEntity) node);
						found = true;
					}
				}

				// If we found in dialogs, no need to search anywhere else.
				if (found)
					return found;
			}

			// Find in lower dialogs next
			SmartList<BaseNode> lowerNodes = new SmartList<BaseNode>();
			Boolean foundLowerNodes = _lowerDialogHolder.findTouchedNodes(scene, touchEvent, lowerNodes);
			int lowerCount = lowerNodes.size();

			if (foundLowerNodes && lowerCount > 0) {

				for (int i = 0; i < lowerCount; i++) {
					BaseNode node = lowerNodes.get(i);
					if (DrawEntity.class.isInstance(node)) {
						result.add((DrawEntity) node);
						found = true;
					}
				}

				// If we found in dialogs, no need to search anywhere else.
				if (found)
					return found;
			}

			//Find on content holder last
			SmartList<BaseNode> contentNodes = new SmartList<BaseNode>();
			Boolean foundContentNodes = _contentHolder.findTouchedNodes(scene, touchEvent, contentNodes);
			int contentCount = contentNodes.size();

   			if (foundContentNodes && contentCount > 0) {

				for (int i = 0; i < contentCount; i++) {
					BaseNode node = contentNodes.get(i);
					if (DrawEntity.class.isInstance(node)) {
						result.add((DrawEntity) node);
						found = true;
					}
				}
			}
		}

		return found;
	}

	/**
	 * Returns null while interaction is disabled, for example after disable.
	 */
	public DrawEntity onSceneTouchEvent(Scene scene, TouchEvent touchEvent) {
		return !getUserInteractionEnabled() ? null : findFrontMost(scene, touchEvent);
	}

	/**
	 * Walks the hits from last to first. A hit with a higher parent z-index wins, and on an equal
	 * parent the higher entity z-index wins. Because the comparisons are strict, on a full tie the
	 * hit visited first, which is the last one in the list, is kept.
	 */
	public DrawEntity findFrontMost(Scene scene, TouchEvent touchEvent) {

		SmartList<DrawEntity> foundEntities = new SmartList<DrawEntity>();
		Boolean found = findTouchedEntities(scene, touchEvent, foundEntities);
		DrawEntity frontMostEntity = null;
		int foundCount = foundEntities.size();

		if (found && foundCount > 0) {

			for (int i = foundCount - 1; i >= 0; i--) {

				DrawEntity entity = foundEntities.get(i);

				if (frontMostEntity == null) {
					frontMostEntity = entity;
				} else {
					if (entity.getParent().getZIndex() > frontMostEntity.getParent().getZIndex()) {
						frontMostEntity = entity;
					} else if (entity.getParent().getZIndex() == frontMostEntity.getParent().getZIndex()) {
						if (entity.getZIndex() > frontMostEntity.getZIndex()) {
							frontMostEntity = entity;
						}
					}
				}
			}
		}
		return frontMostEntity;
	}

	/**
	 * Box test on content children only, visited from the last child back. An entity's position,
	 * not its frame, must lie strictly inside centerX ± touchBounds.getCenterX() and centerY ±
	 * touchBounds.getCenterY(). The result is empty when isMouseChildren() is true or touchBounds
	 * is null.
	 */
	public SmartList<DrawEntity> findEntities(float centerX, float centerY, Size touchBounds) {

		SmartList<DrawEntity> foundList = new SmartList<DrawEntity>();

		SmartList<IEntity> children = _contentHolder.getChildren();

		if (children != null && !isMouseChildren() && touchBounds != null) {

			int childrenCount = children.size();

			if (childrenCount > 0) {

				for (int i = childrenCount - 1; i >= 0; i--) {

					IEntity entity = children.get(i);

					if (entity != null) {

						// Only the entity position is compared with the touch bounds
						if (entity.getX() > centerX - touchBounds.getCenterX() && entity.getX() < touchBounds.getCenterX() + centerX
								&& entity.getY() > centerY - touchBounds.getCenterY() && entity.getY() < touchBounds.getCenterY() + centerY) {

							// Characters, groups and dialogs are excluded, so only plain drawings
							// are collected.
							if (CharacterEntity.class.isInstance(entity) || GroupEntity.class.isInstance(entity) || DialogEntity.class.isInstance(entity)) {
								// Characters, groups and dialogs are skipped.
							} else {
								if (DrawEntity.class.isInstance(entity)) {
									foundList.add((DrawEntity) entity);
								}
							}
						}
					}
				}
			}
		}

		return foundList;
	}

	/**
	 * Stored bounds are in spec units and are scaled into world space. For example, a bound of
	 * (50, 30) at scale 2 places the entity at (100, 60). A bound of exactly (0, 0) is treated as
	 * unset and places the entity at the canvas centre.
	 */
	public DrawEntity addDrawEntity(ResData data) {
		
        CreateUtils.trace(  this, "addDrawEntity() " + data.toString());

		float defaultX = data.getBoundX() * _worldScale;
		float defaultY = data.getBoundY() * _worldScale;

		if (defaultX == 0f && defaultY == 0f) {

			defaultX = getCenterX();
			defaultY = getCenterY();
		}

		Size scaled = convertSpec2WorldSize(data.getFrameW(), data.getFrameH());

		DrawEntity entity = new DrawEntity(data, defaultX, defaultY, scaled.getWidth(), scaled.getHeight(), getVertexBufferObjectManager());
		// The entity must be attached before setupDrawEntity, which chooses a counter by comparing
		// the parent with each layer.
		_contentHolder.attachChild(entity);

		// Setup Z-Index
		setupDrawEntity(entity);

		entity.fadeIn();

		return entity;
	}

	/**
	 * Child positions are group-relative offsets in spec units, as groupSelection writes them.
	 * Each child keeps its stored z-index and fades in with fadeIn(true). The children go into the
	 * GroupEntity, not the content layer. Unlike single entities, a group at (0, 0) is not moved
	 * to the centre.
	 */
	public GroupEntity addDrawGroup(GroupData groupData) {
		
        CreateUtils.trace(  this, "addDrawGroup() " + groupData.toString());

		ArrayList<ResData> entitiesData = groupData.getEntitiesData();

		SmartList<DrawEntity> _entityList = new SmartList<DrawEntity>();

		float groupX = groupData.getBoundX() * _worldScale;
		float groupY = groupData.getBoundY() * _worldScale;

		for (int i = 0; i < entitiesData.size(); i++) {

			ResData resData = entitiesData.get(i);
			float entityX = resData.getBoundX() * _worldScale;
			float entityY = resData.getBoundY() * _worldScale;

			Size scaled = convertSpec2WorldSize(resData.getFrameW(), resData.getFrameH());

			DrawEntity childEntity = new DrawEntity(resData, entityX, entityY, scaled.getWidth(), scaled.getHeight(), getVertexBufferObjectManager());
			childEntity.setZIndex(resData.getZIndex());
			childEntity.fadeIn(true);

			_entityList.add(childEntity);
		}

		Size scaled = convertSpec2WorldSize(groupData.getFrameW(), groupData.getFrameH());

		GroupEntity entity = new GroupEntity(_entityList, groupData, groupX, groupY, scaled.getWidth(), scaled.getHeight(), getVertexBufferObjectManager());
		_contentHolder.attachChild(entity);

		// Setup Z-Index
		setupDrawEntity(entity);

		entity.fadeIn();

		return entity;
	}

	/**
	 * Multiplies by the world scale, the inverse of convertWorld2SpecSize. At scale 2, 100x50
	 * becomes 200x100, and converting back gives 100x50 again.
	 */
	public Size convertSpec2WorldSize(float pWidth, float pHeight) {
        CreateUtils.trace(  this, "convertSpec2WorldSize() w " + pWidth + ", h " + pHeight + ", scale " + _worldScale );
		return new Size(_worldScale * pWidth, _worldScale * pHeight);
	}

	public Size convertWorld2SpecSize(float pWidth, float pHeight) {
		return new Size(pWidth / _worldScale, pHeight / _worldScale);
	}

	/**
	 * New dialogs always go to the higher dialog layer and receive the canvas size. The (0, 0)
	 * bound is treated as unset, as in addDrawEntity.
	 */
	public DialogEntity addDrawDialog(DialogData data) {
		
        CreateUtils.trace(  this, "addDrawDialog() " + data.toString() );

		float defaultX = data.getBoundX() * _worldScale;
		float defaultY = data.getBoundY() * _worldScale;

		if (defaultX == 0f && defaultY == 0f) {

			defaultX = getCenterX();
			defaultY = getCenterY();
		}

		Size scaled = convertSpec2WorldSize(data.getFrameW(), data.getFrameH());

		DialogEntity entity = new DialogEntity(data, new Size(getWidth(), getHeight()), defaultX, defaultY, scaled.getWidth(), scaled.getHeight(),
				getVertexBufferObjectManager());

		_higherDialogHolder.attachChild(entity);

		// Setup Z-Index
		setupDrawEntity(entity);

		entity.fadeIn();

		return entity;
	}

	// Sets up the DrawEntity based on ZIndex value tied to it
	private void setupDrawEntity(DrawEntity entity) {

		/*
		 * The z-index stored in the entity data keeps the hierarchy; -1 marks
		 * a new entity that gets the next free z-index of its layer.
		 */
		int zIndex = entity.getEntityData().getZIndex();

		// A new entity takes the layer counter and the counter moves up by one. For example, with
		// the content counter at 7, the entity gets 7 and the counter becomes 8. An entity under
		// any other parent only receives -1.
		if (zIndex == -1) {

            CreateUtils.trace(  this, "setupDrawEntity() new " + zIndex );

			entity.setZIndexWithoutSort(zIndex);

			if (entity.getParent() == _contentHolder) {
				entity.setZIndex(_contentZIndex);
				_contentZIndex++;
			} else if (entity.getParent() == _lowerDialogHolder) {
				entity.setZIndex(_lowerDialogZIndex);
				_lowerDialogZIndex++;
			} else if (entity.getParent() == _higherDialogHolder) {
				entity.setZIndex(_higherDialogZIndex);
				_higherDialogZIndex++;
			}

		} else {

            CreateUtils.trace(  this, "setupDrawEntity() add " + zIndex );

			// A stored z-index is kept as is, and the counter is moved past it if needed. For
			// example, loading z 12 with the counter at 8 sets the counter to 13, so later new
			// entities land in front.
			entity.setZIndex(zIndex);

			if (entity.getParent() == _contentHolder) {
				if (zIndex >= _contentZIndex) {
					_contentZIndex = zIndex + 1;
				}
			} else if (entity.getParent() == _lowerDialogHolder) {
				if (zIndex >= _lowerDialogZIndex) {
					_lowerDialogZIndex = zIndex + 1;
				}
			} else if (entity.getParent() == _higherDialogHolder) {
				if (zIndex >= _higherDialogZIndex) {
					_higherDialogZIndex = zIndex + 1;
				}
			}

		}
	}

	// Clears the selection on every layer
	public void unselectAll() {

        CreateUtils.trace(  this, "unselectAll()" );

		// Clears the tracked selection first, which also restores foreground and dialog alpha. The
		// loops then clear any entity still flagged as selected, such as members left over from a
		// multi-selection.
		unselectEntity(_selectedEntity);

		SmartList<IEntity> list = _contentHolder.getChildren();
		if (list != null) {
			int size = list.size();

			for (int i = 0; i < size; i++) {
				IEntity entity = list.get(i);
				if (DrawEntity.class.isInstance(entity)) {
					DrawEntity dEntity = (DrawEntity) entity;
					if (dEntity.getSelected()) {
						unselectEntity(dEntity);
					}
				}
			}
		}

		// In the dialog layers only DialogEntity children are checked.
		list = _lowerDialogHolder.getChildren();
		if (list != null) {
			int size = list.size();

			for (int i = 0; i < size; i++) {
				IEntity entity = list.get(i);
				if (DialogEntity.class.isInstance(entity)) {
					DialogEntity dEntity = (DialogEntity) entity;
					if (dEntity.getSelected()) {
						unselectEntity(dEntity);
					}
				}
			}
		}

		list = _higherDialogHolder.getChildren();
		if (list != null) {
			int size = list.size();

			for (int i = 0; i < size; i++) {
				IEntity entity = list.get(i);
				if (DialogEntity.class.isInstance(entity)) {
					DialogEntity dEntity = (DialogEntity) entity;
					if (dEntity.getSelected()) {
						unselectEntity(dEntity);
					}
				}
			}
		}

		// The alpha is restored again here because unselectEntity skips this step when no entity
		// was tracked.
		makeFGOpacity(false);
		makeLockedDialogsOpacity(false, null);
	}

	/**
	 * Characters and groups are not cloned. Other entities are copied from cloned data through
	 * addDrawDialog or addDrawEntity. The copy takes the source's scale, rotation and position,
	 * then animates to the canvas centre with an elastic ease.
	 */
	public void cloneSelectedEntity() {

		if (_selectedEntity != null) {

			ResData data = _selectedEntity.getEntityData().clone();

			if (CharacterEntity.class.isInstance(_selectedEntity)) {

				CreateUtils.trace(this, "Character clone not supported yet.");

			} else {

				DrawEntity entity;

				if (DialogEntity.class.isInstance(_selectedEntity)) {
					// A cloned dialog always lands in the higher dialog layer, whichever layer
					// holds the source.
					entity = addDrawDialog((DialogData) data);
				} else if (GroupEntity.class.isInstance(_selectedEntity)) {

					CreateUtils.trace(this, "Group clone is not supported yet.");
					return;

				} else {
					entity = addDrawEntity(data);
				}

				entity.scaleEntity(_selectedEntity.getEntityScale());
				entity.rotateEntity(_selectedEntity.getEntityRotation());
				entity.setPosition(_selectedEntity.getX(), _selectedEntity.getY());

				MoveModifier modifier = new MoveModifier(Constants.TP_DRAW_NORMAL_TRANSITION, entity.getX(), entity.getY(), getCenterX(), getCenterY(), EaseElasticOut.getInstance());

				entity.registerEntityModifier(modifier);

			}
		}
	}

	/**
	 * Ignores null and objects that are not DrawEntity. The entity is destroyed and queued, and
	 * the queue detaches it on the first frame it has no modifiers. A star burst plays at its
	 * position.
	 */
	public void removeEntity(IEntity entity) {

		if (entity != null && DrawEntity.class.isInstance(entity)) {
			DrawEntity dEntity = (DrawEntity) entity;
			explodeEmitter(entity.getX(), entity.getY());
			dEntity.setSelected(false);
			dEntity.destroy();
			_removeQueue.add(dEntity);

			if (dEntity == _selectedEntity) {
				_selectedEntity = null;
			}
		}
	}

	public void removeSelectedEntity() {

		if (_selectedEntity != null) {
			_selectedEntity.setSelected(false);

			// The entity shrinks to scale 0 over the slow transition and is removed when the
			// modifier finishes. During the animation it stays tracked as selected even though its
			// flag is already false.
			ScaleModifier modifier = new ScaleModifier(Constants.TP_DRAW_SLOW_TRANSITION, _selectedEntity.getScaleX(), 0, EaseCubicInOut.getInstance()) {
				@Override
				public void onModifierFinished(IEntity pItem) {
					removeEntity(pItem);
				}
			};
			_selectedEntity.registerEntityModifier(modifier);
		}
	}

	/**
	 * Characters return to the default character scale and everything else to 1. The rotation is
	 * zeroed and the entity moves to the canvas centre.
	 */
	public void resetSelectedEntity() {

		if (_selectedEntity != null) {

			if (CharacterEntity.class.isInstance(_selectedEntity)) {
				_selectedEntity.scaleEntity(Constants.TP_DEFAULT_CHAR_SCALE);
			} else {
				_selectedEntity.scaleEntity(1);
			}

			_selectedEntity.rotateEntity(0);
			_selectedEntity.setPosition(getCenterX(), getCenterY());
		}
	}

	/**
	 * Shows the cover fading from alpha 0 to 1 and turns interaction off, so touch lookups return
	 * nothing until enable is called.
	 */
	public void disable() {

		_cover.setVisible(true);
		Color color = new Color(Color.BLACK);
		color.setAlpha(Constants.TP_DRAW_COVER_ALPHA);
		_cover.setBGColor(color);
		AlphaModifier modifier = new AlphaModifier(Constants.TP_DRAW_SLOW_TRANSITION, 0f, 1f, EaseCubicIn.getInstance());
		_cover.registerEntityModifier(modifier);
		setUserInteractionEnabled(false);
	}

	public void enable() {
		// The cover is hidden immediately, with no reverse fade.
		_cover.setVisible(false);
		setUserInteractionEnabled(true);
	}

	/**
	 * Data equal to the current rain is ignored. Otherwise the old rain is cleared and the
	 * particle texture is loaded under the data's key. The data must be non-null.
	 */
	public void updateRain(RainData data) {

		if (data.equals(_rainData) == false) {

			if (_rainParticles == null) {
				_rainParticles = new SmartList<>();
				_rainPool = new SmartList<>(Constants.TP_MAX_PARTICLES);
			}

			// Clearing first means a failed texture load leaves no rain, since clearRain nulls
			// _rainData.
			clearRain();

			String key = data.getKey();
			String path = "Images/Effects/" + data.getParticleImage();

			// load the texture under the rain key
			if (data.isFireball()) {
				// Fireball rain loads its image with a different layout from plain 64x64 rain.
				CreateController.getResManager().loadRes(key, path, ResPathType.TYPE_ASSET, 132, 64, 3, 1);
			} else {
				CreateController.getResManager().loadRes(key, path, ResPathType.TYPE_ASSET, 64, 64);
			}

			// Get the image
			ITextureRegion region = CreateController.getResManager().getTextureRegion(key);

			// Rain starts only when the texture region was found, because onUpdateRain runs only
			// while _rainData is set.
			if (region != null) {
				_rainData = data;
			}
		}
	}

	/**
	 * Does nothing while no rain is set. Live particles are destroyed and queued for detaching,
	 * pooled ones are destroyed, and both lists are emptied but kept for the next updateRain.
	 */
	public void clearRain() {

		if (_rainData != null) {

			for (int i = 0; i < _rainParticles.size(); i++) {

				RainParticle entity = _rainParticles.get(i);
				entity.destroy();

				_removeQueue.add(entity);
			}

			_rainParticles.clear();
			_rainData = null;

			for (int i = 0; i < _rainPool.size(); i++) {

				RainParticle entity = _rainPool.get(i);
				entity.destroy();
			}

			_rainPool.clear();
		}

	}

	/**
	 * Tints the canvas node itself and leaves _canvasColor unchanged.
	 */
	public void setBGColor(Color c) {
		this.setColor(c);
	}

	/**
	 * The entity must be non-null. The previous selection is cleared first so that only one entity
	 * shows as selected, then the foreground and the other locked dialogs are dimmed.
	 */
	public void selectEntity(DrawEntity entity) {

		if (_selectedEntity != null) {
			unselectEntity(_selectedEntity);
		}

		entity.select();
		_selectedEntity = entity;
		makeFGOpacity(true);
		makeLockedDialogsOpacity(true, entity);
	}

	public void unselectEntity(DrawEntity entity) {

		// A null argument or the tracked entity clears the tracked selection and restores alpha.
		// Any other entity only loses its own highlight, and the tracked selection stays.
		if (entity == null || entity == _selectedEntity) {

			if (_selectedEntity != null) {
				_selectedEntity.clearSelection();
				_selectedEntity = null;
				makeFGOpacity(false);
				makeLockedDialogsOpacity(false, null);
			}

		} else {
			entity.clearSelection();
		}
	}

	/**
	 * The background is rebuilt only when the data differs from the current background entity.
	 * Passing null clears the background, which also resets the canvas colour and _bgData.
	 */
	public void updateBG(BgData bgData) {

		if (_bgEntity == null || _bgEntity.getEntityData().equals(bgData) == false) {

			this.clearBG();

			CreateUtils.trace(  this, "updateBG() " + _bgHolder );

			if (bgData != null) {

				// A background entity always fills the whole canvas at its centre, whatever frame
				// its data holds.
				_bgEntity = new DrawEntity(bgData, this.getCenterX(), this.getCenterY(), this.getWidth(), this.getHeight(),
						getVertexBufferObjectManager());
				_bgHolder.attachChild(_bgEntity);

				_bgEntity.fadeIn();

				_bgData = bgData;
			}
		}
	}

	public void updateBGColor(BgData data) {

		// clearBG runs first because it nulls _bgData and resets the colour. Assigning afterwards
		// keeps the new values, so getBGData returns this colour data.
		this.clearBG();

		float r = data.getColormatrixR();
		float g = data.getColormatrixG();
		float b = data.getColormatrixB();

		_bgData = data;
		_canvasColor = new Color(r, g, b);
		this.setBGColor(_canvasColor);
	}

	public void clearBG() {

		// The background entity is destroyed and queued, so the removal queue detaches it once its
		// modifiers end.
		if (_bgEntity != null) {
			_bgEntity.destroy();
			_removeQueue.add(_bgEntity);
			_bgEntity = null;
		}

		_bgData = null;
		this.setBGColor(CreateUtils.fromHexString(Constants.TP_CANVAS_COLOR));
	}

	// --- Handle Foreground --- //

	public void updateFG(ResData fgData) {

		// Only apply new fg if it's different from the current fg
		if (_fgEntity == null || _fgEntity.getEntityData().equals(fgData) == false) {

			// The old foreground is cleared before the new one is built. Passing null leaves no
			// foreground.
			this.clearFG();

			if (fgData != null) {

				_fgEntity = new DrawEntity(fgData, this.getCenterX(), this.getCenterY(), this.getWidth(), this.getHeight(), getVertexBufferObjectManager());

				_fgHolder.attachChild(_fgEntity);

				// With a selection active, the new foreground starts dimmed to match the other
				// dimmed entities, instead of fading in.
				if (_selectedEntity != null) {
					makeFGOpacity(true);
					makeLockedDialogsOpacity(true, _selectedEntity);
				} else {
					_fgEntity.fadeIn();
				}
			}
		}
	}

	public void clearFG() {
		if (_fgEntity != null) {
			_fgEntity.destroy();
			_removeQueue.add(_fgEntity);
			_fgEntity = null;
		}
	}

	/**
	 * A character is placed like other entities, with (0, 0) meaning the canvas centre. No frame
	 * size is passed to the CharacterEntity.
	 */
	public CharacterEntity addDrawCharacter(CharacterData data) {

		float defaultX = data.getBoundX() * _worldScale;
		float defaultY = data.getBoundY() * _worldScale;

		if (defaultX == 0f && defaultY == 0f) {

			defaultX = getCenterX();
			defaultY = getCenterY();
		}

		CreateUtils.trace(  this, "addDrawCharacter() " + defaultX + ", " + defaultY );

		CharacterEntity entity = new CharacterEntity(data, defaultX, defaultY, getVertexBufferObjectManager());
		_contentHolder.attachChild(entity);

		// Setup Z-Index
		setupDrawEntity(entity);

		entity.fadeIn();

		return entity;
	}

	public void updateDialog(DialogData data) {
		// Only applies when the selected entity is a dialog. Otherwise the call does nothing.
		if (_selectedEntity != null && DialogEntity.class.isInstance(_selectedEntity)) {
			DialogEntity entity = (DialogEntity) _selectedEntity;
			entity.updateDialog(data);
		}
	}

	// --- Handle Group Selection --- //

	public void groupSelection(SmartList<DrawEntity> _selectedEntities) {

		// Builds one group from the listed entities, which should be content-layer drawings. Each
		// entity's corners are offset by its position into layer space. The top corners keep the
		// larger y and the bottom corners the smaller y, so y grows upward.
		if (_selectedEntities != null && _selectedEntities.size() > 0) {
			
			CreateUtils.trace(  this, "groupSelection() entities " + _selectedEntities.size() );

			float[] topLeft = null;
			float[] topRight = null;
			float[] bottomRight = null;
			float[] bottomLeft = null;

			for (int i = 0; i < _selectedEntities.size(); i++) {

				DrawEntity entity = _selectedEntities.get(i);

				float[] eTopLeft = entity.getFrameTopLeft();
				eTopLeft[0] += entity.getX();
				eTopLeft[1] += entity.getY();

				float[] eTopRight = entity.getFrameTopRight();
				eTopRight[0] += entity.getX();
				eTopRight[1] += entity.getY();

				float[] eBottomRight = entity.getFrameBottomRight();
				eBottomRight[0] += entity.getX();
				eBottomRight[1] += entity.getY();

				float[] eBottomLeft = entity.getFrameBottomLeft();
				eBottomLeft[0] += entity.getX();
				eBottomLeft[1] += entity.getY();

				// The first entity seeds all four corners, and later entities widen them.
				if (topLeft == null) {
					topLeft = new float[2];
					topLeft[0] = eTopLeft[0];
					topLeft[1] = eTopLeft[1];

					topRight = new float[2];
					topRight[0] = eTopRight[0];
					topRight[1] = eTopRight[1];

					bottomRight = new float[] { eBottomRight[0], eBottomRight[1] };

					bottomLeft = new float[] { eBottomLeft[0], eBottomLeft[1] };
				}

				// Find global top left
				if (eTopLeft[0] < topLeft[0]) {
					topLeft[0] = eTopLeft[0];
				}

				if (eTopLeft[1] > topLeft[1]) {
					topLeft[1] = eTopLeft[1];
				}

				// Find global top right
				if (eTopRight[0] > topRight[0]) {
					topRight[0] = eTopRight[0];
				}

				if (eTopRight[1] > topRight[1]) {
					topRight[1] = eTopRight[1];
				}

				// Find global bottom right
				if (eBottomRight[0] > bottomRight[0]) {
					bottomRight[0] = eBottomRight[0];
				}

				if (eBottomRight[1] < bottomRight[1]) {
					bottomRight[1] = eBottomRight[1];
				}

				// Find global bottom left
				if (eBottomLeft[0] < bottomLeft[0]) {
					bottomLeft[0] = eBottomLeft[0];
				}

				if (eBottomLeft[1] < bottomLeft[1]) {
					bottomLeft[1] = eBottomLeft[1];
				}
			}

			// Only the top-left, top-right and bottom-right corners set the box. For example, with
			// A at (100, 100) with a ±20 frame and B at (200, 150) with a ±10 frame, the width is
			// 130, the height is 80 and the centre is (145, 120).
			float entityW = Math.abs(topRight[0] - topLeft[0]);
			float entityH = Math.abs(topRight[1] - bottomRight[1]);
			float entityX = (topRight[0] + topLeft[0]) * 0.5f;
			float entityY = (topRight[1] + bottomRight[1]) * 0.5f;

			SmartList<DrawEntity> newList = new SmartList<>();

			// Each entity loses its highlight and is detached before it is reparented under the
			// group.
			for (int i = 0; i < _selectedEntities.size(); i++) {
				DrawEntity nEntity = _selectedEntities.get(i);
				nEntity.clearSelection();
				newList.add(nEntity);
				nEntity.detachSelf();
			}

			CreateUtils.trace(  this, "groupSelection() bounds " + entityX + ", " + entityY + ", " + entityW + ", " + entityH );

			ArrayList<ResData> dataList = new ArrayList<>();

			for (int i = 0; i < newList.size(); i++) {

				DrawEntity childEntity = newList.get(i);
				ResData resData = childEntity.getEntityData();
				// Children are stacked 1..n in list order inside the group.
				childEntity.setZIndex(i + 1);

				// Calculate child's new location after grouping
				float groupX = childEntity.getX() - entityX;
				float groupY = childEntity.getY() - entityY;

				childEntity.setPosition(groupX, groupY);

				resData.setBoundX(Math.round(groupX / _worldScale));
				resData.setBoundY(Math.round(groupY / _worldScale));

				dataList.add(resData);
			}

			GroupData groupData = new GroupData(dataList);

			// The group's bounds are stored in spec units, rounded to whole numbers, matching what
			// addDrawGroup reads back.
			groupData.setBoundX(Math.round(entityX / _worldScale));
			groupData.setBoundY(Math.round(entityY / _worldScale));
			groupData.setBoundW(Math.round(entityW / _worldScale));
			groupData.setBoundH(Math.round(entityH / _worldScale));

			GroupEntity entity = new GroupEntity(newList, groupData, entityX, entityY, entityW, entityH, getVertexBufferObjectManager());
			_contentHolder.attachChild(entity);

			// Setup Z-Index
			setupDrawEntity(entity);

			entity.fadeIn();

			// Empties the caller's list, since its entities now belong to the group.
			_selectedEntities.clear();
		}
	}

	public void ungroupSelection() {

		if (_selectedEntity != null && GroupEntity.class.isInstance(_selectedEntity)) {

			GroupEntity gE = (GroupEntity) _selectedEntity;

			// The children are returned by dissemble and reattached to the content layer from the
			// last one to the first. Each gets the counter after it is incremented, so the first
			// child in the list ends up frontmost.
			SmartList<DrawEntity> entities = gE.dissemble();

			for (int i = entities.size() - 1; i >= 0; i--) {
				DrawEntity entity = entities.get(i);
				_contentHolder.attachChild(entity);
				_contentZIndex++;
				entity.setZIndex(_contentZIndex);
			}
			
			CreateUtils.trace(  this, "ungroupSelection() " + entities.size() );

			// The empty group is destroyed and queued, and the tracked selection is dropped
			// without calling clearSelection.
			_selectedEntity.destroy();
			_removeQueue.add(_selectedEntity);
			_selectedEntity = null;
		}
	}

	/**
	 * Dialogs move one step back within their layer. When shiftBackward reports false in the
	 * higher layer, the dialog moves to the front of the lower layer instead. Other entities move
	 * only within the content layer.
	 */
	public void bringSelectedBackward() {

		if (_selectedEntity != null) {

			if (DialogEntity.class.isInstance(_selectedEntity)) {

				if (_selectedEntity.getParent() == _higherDialogHolder) {

					if (_higherDialogHolder.shiftBackward(_selectedEntity) == false) {
						_selectedEntity.detachSelf();
						_lowerDialogHolder.attachChild(_selectedEntity);
						_selectedEntity.setZIndex(_lowerDialogZIndex);
						_lowerDialogZIndex++;
					}

				} else if (_selectedEntity.getParent() == _lowerDialogHolder) {
					_lowerDialogHolder.shiftBackward(_selectedEntity);
				}
			} else {
				if (_selectedEntity.getParent() == _contentHolder) {
					_contentHolder.shiftBackward(_selectedEntity);
				}
			}
		}
	}

	/**
	 * Mirror of bringSelectedBackward. A lower dialog that cannot shift forward moves to the
	 * back-most new slot of the higher layer, which is the next counter value.
	 */
	public void bringSelectedForward() {

		if (_selectedEntity == null) {
			return;
		}

		if (DialogEntity.class.isInstance(_selectedEntity)) {

			if (_selectedEntity.getParent() == _lowerDialogHolder) {

				if (_lowerDialogHolder.shiftForward(_selectedEntity) == false) {
					_selectedEntity.detachSelf();
					_higherDialogHolder.attachChild(_selectedEntity);
					_selectedEntity.setZIndex(_higherDialogZIndex);
					_higherDialogZIndex++;
				}

			} else if (_selectedEntity.getParent() == _higherDialogHolder) {
				_higherDialogHolder.shiftForward(_selectedEntity);
			}
		} else {

			if (_selectedEntity.getParent() == _contentHolder) {
				_contentHolder.shiftForward(_selectedEntity);
			}
		}
	}

	public void flipEntity(DrawEntity selectedEntity) {
		selectedEntity.flipEntity();
	}

	public void prepareForCapture() {
	}

	public void unprepareForCapture() {
	}

	/**
	 * Serializes content, then lower dialogs, then higher dialogs, calling prepareForExport on
	 * each entity first so its data is current. Positions are written against the spec-unit block
	 * size.
	 */
	public JsonArray getEntitiesJSON() {

		JsonArray entities = new JsonArray();

		SmartList<IEntity> children = _contentHolder.getChildren();
		for (int i = 0; i < children.size(); i++) {

			IEntity entity = children.get(i);

			if (DrawEntity.class.isInstance(entity)) {

				DrawEntity dEntity = (DrawEntity) entity;
				dEntity.prepareForExport();

				ResData data = dEntity.getEntityData();
				entities.add(data.toJSON(getScaledBounds()));
			}
		}

		children = _lowerDialogHolder.getChildren();
		for (int i = 0; i < children.size(); i++) {

			IEntity entity = children.get(i);

			if (DrawEntity.class.isInstance(entity)) {

				DrawEntity dEntity = (DrawEntity) entity;
				dEntity.prepareForExport();

				// Every DrawEntity in the lower layer is cast to dialog data and marked lower, so
				// the saved output records which dialog layer it came from.
				DialogData data = (DialogData) dEntity.getEntityData();
				data.setLower("true");
				entities.add(data.toJSON(getScaledBounds()));
			}
		}

		children = _higherDialogHolder.getChildren();
		for (int i = 0; i < children.size(); i++) {

			IEntity entity = children.get(i);

			if (DrawEntity.class.isInstance(entity)) {

				DrawEntity dEntity = (DrawEntity) entity;
				dEntity.prepareForExport();

				ResData data = dEntity.getEntityData();
				entities.add(data.toJSON(getScaledBounds()));
			}
		}

		return entities;
	}
}
