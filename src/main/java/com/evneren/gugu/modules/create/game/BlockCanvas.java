/*
 * Builds and manages one editable block: a scene node that stacks background, content, filter and
 * storyboard-mask layers, plus selection knobs, a dashed outline, a particle burst and a dimming
 * cover. Data objects store positions and sizes in spec units, and _worldScale converts them to
 * on-screen units whenever an entity is created or exported. The add methods create an entity,
 * attach it to a layer and let setupDrawEntity give it a z-index. The single _selectedEntity
 * controls how foreground items and locked dialogs are dimmed. Removal is deferred: entities are
 * marked ready-to-delete, queued in _removeQueue, and destroyed on a later unpaused frame update.
 */
package com.evneren.gugu.modules.create.game;

import android.opengl.GLES20;

import com.google.gson.JsonArray;
import com.evneren.gugu.common.utils.ColorUtils;
import com.evneren.gugu.common.utils.Constants;
import com.evneren.gugu.modules.create.Size;
import com.evneren.gugu.modules.create.controllers.CreateController;
import com.evneren.gugu.modules.create.game.data.BgData;
import com.evneren.gugu.modules.create.game.data.CharacterData;
import com.evneren.gugu.modules.create.game.data.DialogData;
import com.evneren.gugu.modules.create.game.data.GroupData;
import com.evneren.gugu.modules.create.game.data.ResData;
import com.evneren.gugu.modules.create.game.data.StoryBoardData;
import com.evneren.gugu.modules.create.game.modifier.RandomDirectionModifier;
import com.evneren.gugu.modules.create.manager.ConversionModelManager;
import com.evneren.gugu.modules.create.models.bean.StoryboardBean;
import com.evneren.gugu.modules.create.utils.CreateUmengUtil;
import com.evneren.gugu.modules.create.views.EditorView;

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
 * File Information: 包含所有可视图元
 */
public class BlockCanvas extends BaseNode {

	/**
	 * Owning editor view; it supplies the storyboard and big-block model flags, the loading dialog
	 * and the activity. Cleared in destroy.
	 */
	private EditorView _view;

	/**
	 * Colour used to tint the block; set in addChildren and replaced by updateBGColor.
	 */
	private Color _canvasColor;
	/**
	 * While true, onManagedUpdate skips both the emitter countdown and the remove-queue cleanup.
	 */
	private boolean _paused = false;

	/* Ratio between the on-screen block width and the spec block width */
	private float _worldScale = 1.0f;
	/**
	 * On-screen size passed to the constructor.
	 */
	private Size _blockBounds;
	/**
	 * Block size in spec units, i.e. the on-screen size divided by _worldScale. Its width
	 * therefore equals TP_DRAW_BLOCK_WIDTH. It serves as the default background frame and is
	 * passed to every toJSON call.
	 */
	private Size _scaledBounds;

	/**
	 * The four layer holders get z-indexes 1 to 4 in addChildren, so the background draws first
	 * and the storyboard mask last.
	 */
	private BaseNode _bgHolder;
	private BaseNode _contentHolder;
	private BaseNode _storyboardHolder;
	private BaseNode _filterHolder;

	/**
	 * Circle emitter whose centre is moved to the point where an entity is removed.
	 */
	private BaseCircleParticleEmitter _emitter;
	private SpriteParticleSystem _emitterSystem;
	/**
	 * Number of frame updates left before particle spawning is switched off again; 0 means idle.
	 */
	private int _emitterCounter = 0;

	/**
	 * The four knobs are created hidden in addChildren; only their getters expose them to other
	 * code.
	 */
	private SizedButton _scaleKnob;
	private SizedButton _settingsKnob;
	private SizedButton _deleteKnob;
	private SizedButton _flipKnob;

	/* Used to show the outline bounds when the node is touched or selected */
	private BaseNode _boundsLight;

	/* Covers the whole block while it is disabled */
	private BaseNode _cover;

	/**
	 * The one selected entity, or null. selectEntity, unselectEntity, removeEntity and
	 * ungroupSelection keep it up to date.
	 */
	private DrawEntity _selectedEntity;
	/**
	 * Image background in _bgHolder; null when the background is a plain colour.
	 */
	private DrawEntity _bgEntity;
	/**
	 * Full-canvas entity in _storyboardHolder, replaced by updateStoryboardMask.
	 */
	private DrawEntity _storyboardMaskEntity;
	/**
	 * Full-canvas filter entity in _filterHolder; it is also appended to the exported JSON.
	 */
	private DrawEntity _filterEntity;

	/**
	 * Next z-index to hand to a new content entity. setupDrawEntity keeps it above every z-index
	 * it has assigned or seen in the content layer.
	 */
	private int _contentZIndex = Constants.TP_DRAW_CONTENT_Z_INDEX;

	/**
	 * Background data returned by getBGData when no background entity exists.
	 */
	private BgData _bgData;

	/**
	 * Re-entry guards: each is set at the start of updateFG or updateFilter and cleared before
	 * that call returns.
	 */
	private volatile boolean isUpdateFG = false;
	private volatile boolean isUpdateFilter = false;
	/**
	 * Nodes waiting to be destroyed by cleanRemoveQueue.
	 */
	private SmartList<BaseNode> _removeQueue = new SmartList<BaseNode>();

	/**
	 * Derives the world scale from the on-screen width. For example, if TP_DRAW_BLOCK_WIDTH were
	 * 720 and pWidth 360, _worldScale would be 0.5 and the scaled bounds would be 720 by twice
	 * pHeight.
	 */
	public BlockCanvas(float pX, float pY, float pWidth, float pHeight, EditorView view, VertexBufferObjectManager pV) {

		super(pX, pY, pWidth, pHeight, pV, true);

		_blockBounds = new Size(pWidth, pHeight);
		// Must run before the next line, because convertWorld2SpecSize divides by _worldScale. A
		// zero width gives a zero scale, so spec sizes become infinite or NaN.
		_worldScale = pWidth / Constants.TP_DRAW_BLOCK_WIDTH;
		_scaledBounds = convertWorld2SpecSize(pWidth, pHeight);

		CreateUtils.trace(this, "BlockCanvas() w " + pWidth + ", h " + pHeight + ", wscale " + _worldScale);

		// addChildren reads _view.getModel(), so the view has to be set before that method runs.
		this._view = view;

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

	public SizedButton getFlipKnob() {
		return _flipKnob;
	}

	public BaseNode getBoundsLight() {
		return _boundsLight;
	}

	public Color getCanvasColor() {
		return _canvasColor;
	}

	/**
	 * With an image background, prepareForExport runs first so the data matches the entity's
	 * current state. The cast holds because updateBG builds _bgEntity from BgData. Otherwise
	 * _bgData is returned: colour data from updateBGColor, dummy data from clearBG, or null if
	 * neither has run.
	 */
	public BgData getBGData() {
		if (_bgEntity != null) {
			_bgEntity.prepareForExport();
			return (BgData) _bgEntity.getEntityData();
		} else {
			return _bgData;
		}
	}

	public ResData getSelectedData() {
		// Null when nothing is selected.
		return _selectedEntity != null ? _selectedEntity.getEntityData() : null;
	}

	public Size getScaledBounds() {
		return _scaledBounds;
	}

	public Size getBounds() {
		return _blockBounds;
	}

	@Override
	public void initialize() {
		super.initialize();
		// Touch lookups check this flag; findTouchedEntities and onSceneTouchEvent return nothing
		// while it is off, and disable and enable toggle it.
		setUserInteractionEnabled(true);
	}

	@Override
	protected void addChildren() {

		// Builds the layer stack. z-indexes run from 1 for the background up to 13 for the cover.
		super.addChildren();

		CreateUtils.trace(this, "addChildren() bound " + getWidth() + ", " + getHeight());
		CreateUtils.trace(this, "addChildren() coord " + getX() + ", " + getY());

		// Set block background colour
		_canvasColor = CreateUtils.fromHexString(Constants.TP_CANVAS_COLOR);
		// The canvas tint starts as TP_CANVAS_COLOR, the same value clearBG restores.
		setColor(_canvasColor);

		// Create the mask with the size of the canvas and of course, the center
		// position
		Rect mask = new Rect(getCenterX(), getCenterY(), getWidth(), getHeight());

		// Create BG canvas, this will hold all background images
		_bgHolder = createBaseNode();
		_bgHolder.setMask(mask);
		attachChild(_bgHolder);
		_bgHolder.setZIndex(1);
		// The background can only be touched in storyboard mode, which matches findTouchedEntities
		// searching _bgHolder only in that mode.
		_bgHolder.setUserInteractionEnabled(_view.getModel().isStoryboard());

		_contentHolder = createBaseNode();
		_contentHolder.setMask(mask);
		attachChild(_contentHolder);
		_contentHolder.setZIndex(2);
		_contentHolder.setUserInteractionEnabled(true);

		// Create filter canvas, this will hold the filter applied to the scene
		_filterHolder = createBaseNode();
		_filterHolder.setMask(mask);
		attachChild(_filterHolder);
		_filterHolder.setZIndex(3);
		// The filter and storyboard layers never take touches, so they cannot be selected.
		_filterHolder.setUserInteractionEnabled(false);

		// Create storyboard canvas, this will hold the storyboard mask
		_storyboardHolder = createBaseNode();
		_storyboardHolder.setMask(mask);
		attachChild(_storyboardHolder);
		_storyboardHolder.setZIndex(4);
		_storyboardHolder.setUserInteractionEnabled(false);

		// Starts at 5 by 5 with a transparent fill; only the dashed border in the highlight colour
		// shows, and the whole node stays hidden until used.
		_boundsLight = createBaseNode(5.0f, 5.0f);
		attachChild(_boundsLight);
		_boundsLight.setZIndex(6);
		_boundsLight.setColor(new Color(Color.TRANSPARENT));

		// And now add a border to the light
		Color c = CreateUtils.fromHexString(Constants.TP_HIGHLIGHT_COLOR);
		_boundsLight.setBorder(true, true, true, true, BaseNode.Border.DASHED, c, Constants.TP_DRAW_BORDER, 1);
		_boundsLight.setVisible(false);

		// Scale button
		float knobSize = Constants.TP_DRAW_KNOB_RADIUS * _worldScale * 1.5f;
		ITextureRegion region = CreateController.getResManager().getTextureRegion("scale-knob");
		_scaleKnob = new SizedButton(0, 0, knobSize, knobSize, knobSize, knobSize, region,
				getVertexBufferObjectManager(), null);
		attachChild(_scaleKnob);
		// Knob z-indexes are scale 11, delete 10, settings 9 and flip 8, so where knobs overlap
		// the scale knob draws on top.
		_scaleKnob.setZIndex(11);
		_scaleKnob.setVisible(false);

		// Settings button
		region = CreateController.getResManager().getTextureRegion("settings-knob");
		_settingsKnob = new SizedButton(0, 0, knobSize, knobSize, knobSize, knobSize, region,
				getVertexBufferObjectManager(), null);
		attachChild(_settingsKnob);
		_settingsKnob.setZIndex(9);
		_settingsKnob.setVisible(false);

		// Delete Button
		region = CreateController.getResManager().getTextureRegion("deleteFile-knob");
		_deleteKnob = new SizedButton(0, 0, knobSize, knobSize, knobSize, knobSize, region,
				getVertexBufferObjectManager(), null);
		attachChild(_deleteKnob);
		_deleteKnob.setZIndex(10);
		_deleteKnob.setVisible(false);

		// Flip Button
		region = CreateController.getResManager().getTextureRegion("turn-around-knob");
		_flipKnob = new SizedButton(0, 0, knobSize, knobSize, knobSize, knobSize, region,
				getVertexBufferObjectManager(), null);
		attachChild(_flipKnob);
		_flipKnob.setZIndex(8);
		_flipKnob.setVisible(false);

		// Radius-1 circle placed at the canvas centre; explodeEmitter moves it.
		_emitter = new CircleParticleEmitter(getCenterX(), getCenterY(), 1.0f);
		// Per the AndEngine constructor: spawn rate between 40 and 50 particles per second, and at
		// most 50 particles alive.
		_emitterSystem = new SpriteParticleSystem(_emitter, 40, 50, 50, CreateController.getResManager()
				.getTextureRegion("explosion-star"), getVertexBufferObjectManager());
		// Additive blending (source alpha, one) makes overlapping stars brighten.
		_emitterSystem.addParticleInitializer(new BlendFunctionParticleInitializer<>(
				GLES20.GL_SRC_ALPHA, GLES20.GL_ONE));
		_emitterSystem.addParticleInitializer(new GravityParticleInitializer<>());
		// Each particle lives between 0 and 5 seconds.
		_emitterSystem
				.addParticleInitializer(new ExpireParticleInitializer<>(0, 5.0f));
		_emitterSystem.addParticleModifier(new RandomDirectionModifier(10.0f));
		_emitterSystem.addParticleInitializer(new RotationParticleInitializer<>(0, 360));
		_emitterSystem
				.addParticleModifier(new RotationParticleModifier<>(0, 2, 0, 360));
		_emitterSystem.addParticleModifier(new ScaleParticleModifier<>(0, 2, 2, 0.1f));
		_emitterSystem.addParticleModifier(new AlphaParticleModifier<>(0, 2, 1, 0));
		_emitterSystem.setZIndex(12);
		attachChild(_emitterSystem);
		// Spawning stays off until explodeEmitter switches it on for a few frames.
		_emitterSystem.setParticlesSpawnEnabled(false);

		// Add a cover to the whole canvas
		_cover = createBaseNode();
		Color color = new Color(Color.BLACK);
		color.setAlpha(Constants.TP_DRAW_COVER_ALPHA);
		_cover.setBGColor(color);
		_cover.setPosition(getCenterX(), getCenterY());
		attachChild(_cover);
		_cover.setZIndex(13);
		_cover.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		_cover.setVisible(false);

	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);

		// Counts frames, not seconds. For example, if TP_EXPLOSION_FRAMES were 3, spawning stays
		// on for three unpaused updates and is switched off when the counter reaches 0.
		if (!_paused) {
			if (_emitterCounter > 0) {
				--_emitterCounter;

				if (_emitterCounter == 0) {
					_emitterSystem.setParticlesSpawnEnabled(false);
				}
			}

			// Queued nodes are destroyed here, on the next unpaused update after they were queued,
			// not inside the call that removed them.
			cleanRemoveQueue();
		}
	}

	private void cleanRemoveQueue() {
		if (_removeQueue != null && _removeQueue.size() > 0) {
			// Removing through the iterator keeps the list consistent while it is walked. Null
			// entries are dropped without a destroy call.
			Iterator<BaseNode> iterator = _removeQueue.iterator();
			while (iterator.hasNext()) {
				BaseNode baseNode = iterator.next();
				if (baseNode != null)
					baseNode.destroy();
				iterator.remove();
			}
		}
	}

	/**
	 * Tears down in order: the particle system is reset and detached, the remove queue is flushed
	 * while the holders still exist, children are detached, the base is destroyed, and then fields
	 * are cleared. The knob calls at the end need the knobs that addChildren created.
	 */
	@Override
	public void destroy() {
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

		cleanRemoveQueue();

		detachChildren();

		super.destroy();

		_view = null;
		_bgData = null;
		_selectedEntity = null;
		_canvasColor = null;
		_paused = false;
		_bgHolder = null;
		_contentHolder = null;
		_filterHolder = null;
		_storyboardHolder = null;
		_boundsLight = null;
		_filterEntity = null;

		_scaleKnob.setOnClickListener(null);
		_scaleKnob = null;
		_settingsKnob.setOnClickListener(null);
		_settingsKnob = null;
		_deleteKnob.setOnClickListener(null);
		_deleteKnob = null;
		_flipKnob.setOnClickListener(null);
		_flipKnob = null;
	}

	/**
	 * Needs addChildren to have run and destroy not to have run, since both emitter fields are
	 * dereferenced. A second call restarts the frame countdown.
	 */
	public void explodeEmitter(float pX, float pY) {
		_emitter.setCenterX(pX);
		_emitter.setCenterY(pY);
		_emitterSystem.setParticlesSpawnEnabled(true);
		_emitterCounter = Constants.TP_EXPLOSION_FRAMES;
	}

	/**
	 * Only content children typed fg_item are changed. true sets alpha to TP_DRAW_FG_OPAQUE and
	 * false restores 1.0. A null argument fails when it is unboxed.
	 */
	public void makeFGOpacity(Boolean transparent) {
		SmartList<IEntity> children = _contentHolder.getChildren();
		for (int i = 0; i < children.size(); i++) {
			if (children.get(i) instanceof DrawEntity) {
				DrawEntity fg = (DrawEntity) children.get(i);
				if ("fg_item".equals(fg.getEntityData().getType())) {
					if (transparent) {
						fg.setAlpha(Constants.TP_DRAW_FG_OPAQUE);
					} else {
						fg.setAlpha(1.0f);
					}
				}
			}
		}
	}

	/**
	 * The selectedEntity argument is skipped so the dialog being edited stays fully visible; with
	 * null, every locked dialog changes.
	 */
	public void makeLockedDialogsOpacity(Boolean transparent, DrawEntity selectedEntity) {
		SmartList<IEntity> children = _contentHolder.getChildren();
		for (int i = 0; i < children.size(); i++) {
			if (DialogEntity.class.isInstance(children.get(i))) {
				DialogEntity dEntity = (DialogEntity) children.get(i);
				if (dEntity.isLocked() && dEntity != selectedEntity) {
					CreateUtils.trace(this, "makeLockedDialogsOpacity() " + transparent);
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
	 * Appends every DrawEntity hit to result: content hits first, then background hits in
	 * storyboard mode. Returns true only if at least one DrawEntity was appended. Non-DrawEntity
	 * nodes that were hit are ignored.
	 */
	public boolean findTouchedEntities(Scene scene, TouchEvent touchEvent, SmartList<DrawEntity> result) {
		boolean found = false;
		if (getUserInteractionEnabled()) {
			SmartList<BaseNode> nodes = new SmartList<BaseNode>();
			boolean foundNodes = _contentHolder.findTouchedNodes(scene, touchEvent, nodes);
			if (_view.getModel().isStoryboard()) {
				boolean bgFound = _bgHolder.findTouchedNodes(scene, touchEvent, nodes);
				// A hit in either layer counts as a hit.
				if (bgFound || foundNodes) {
					foundNodes = true;
				}
			}
			int count = nodes.size();
			if (foundNodes && count > 0) {
				for (int i = 0; i < count; i++) {
					if (DrawEntity.class.isInstance(nodes.get(i))) {
						result.add((DrawEntity) nodes.get(i));
						found = true;
					}
				}
			}
		}

		return found;
	}

	public DrawEntity onSceneTouchEvent(Scene scene, TouchEvent touchEvent) {
		if (!getUserInteractionEnabled()) {
			return null;
		}
		// Return the frontMost entity if found
		return findFrontMost(scene, touchEvent);
	}

	/**
	 * Scans the hits from the end and skips entities already marked for deletion, which may still
	 * be fading out. The parent's z-index is compared first, so a content entity (holder z 2)
	 * always beats the background (z 1). Ties go to the higher entity z-index: with z 5 and z 7 in
	 * content, z 7 wins. Because the comparison is strict, on equal z the entity seen first in the
	 * backward scan is kept.
	 */
	public DrawEntity findFrontMost(Scene scene, TouchEvent touchEvent) {
		SmartList<DrawEntity> foundEntities = new SmartList<DrawEntity>();
		boolean found = findTouchedEntities(scene, touchEvent, foundEntities);
		DrawEntity frontMostEntity = null;
		int foundCount = foundEntities.size();
		if (found && foundCount > 0) {
			// At this point, the frontmost entity in Z index is selected
			for (int i = foundCount - 1; i >= 0; i--) {
				DrawEntity entity = foundEntities.get(i);
				if (!entity.isReadyDelete()) {
					if (frontMostEntity == null) {
						frontMostEntity = entity;
					} else {
						// Always select the one at the front, not the one at
						// the
						// back. Remember that the z index gives the order
						// entities
						// need to be drawn on the screen, thus, the highest
						// index
						// will be the frontmost entity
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
		}
		return frontMostEntity;
	}

	/**
	 * Returns plain resource entities whose position lies strictly inside a box around the point.
	 * For example, with centre (100, 100) and touchBounds.getCenterX() 20, x must be between 80
	 * and 120, exclusive. Characters, groups, dialogs and data that is not isEntityRes are
	 * excluded. Returns an empty list when isAtomEntity() or touchBounds is null. Results come in
	 * reverse child order.
	 */
	public SmartList<DrawEntity> findEntities(final float centerX, final float centerY, Size touchBounds) {
		SmartList<DrawEntity> foundList = new SmartList<DrawEntity>();
		SmartList<IEntity> children = _contentHolder.getChildren();
		if (children != null && !isAtomEntity() && null != touchBounds) {
			int childrenCount = children.size();
			if (childrenCount > 0) {
				for (int i = childrenCount - 1; i >= 0; i--) {
					IEntity entity = children.get(i);
					if (entity != null && entity.getX() > (centerX - touchBounds.getCenterX())
							&& entity.getX() < (touchBounds.getCenterX() + centerX)
							&& entity.getY() > (centerY - touchBounds.getCenterY())
							&& entity.getY() < (touchBounds.getCenterY() + centerY)
							&& !CharacterEntity.class.isInstance(entity) && !GroupEntity.class.isInstance(entity)
							&& !DialogEntity.class.isInstance(entity) && DrawEntity.class.isInstance(entity)
							&& ((DrawEntity) entity).getEntityData().isEntityRes())
						foundList.add((DrawEntity) entity);
				}
			}
		}
		return foundList;
	}

	public DrawEntity addContentEntity(ResData data) {
		return addDrawEntity(data, _contentHolder);
	}

	private DrawEntity addDrawEntity(ResData data, BaseNode holder) {
		CreateUtils.trace(BlockCanvas.this, "addDrawEntity() " + data.toString());
		// Spec position times scale: bound (100, 50) at scale 0.5 gives (50, 25). A position of
		// exactly (0, 0) means unplaced and moves to the canvas centre.
		float defaultX = data.getBoundX() * _worldScale;
		float defaultY = data.getBoundY() * _worldScale;
		if (defaultX == 0 && defaultY == 0) {
			defaultX = getCenterX();
			defaultY = getCenterY();
		}
		Size scaled = convertSpec2WorldSize(data.getFrameW(), data.getFrameH());
		DrawEntity entity = new DrawEntity(data, defaultX, defaultY, scaled.getWidth(), scaled.getHeight(),
				getVertexBufferObjectManager());
		// Attaching first matters, because setupDrawEntity checks the parent to decide whether the
		// content z counter applies.
		holder.attachChild(entity);
		setupDrawEntity(entity);
		entity.fadeIn();

		return entity;
	}

	public StoryBoardEntity addStoryBoardEntity(StoryBoardData data) {
		CreateUtils.trace(this, "addStoryBoardEntity() " + data.toString());
		// Same placement rule as addDrawEntity: (0, 0) means the canvas centre.
		float defaultX = data.getBoundX() * _worldScale;
		float defaultY = data.getBoundY() * _worldScale;
		if (defaultX == 0 && defaultY == 0) {
			defaultX = getCenterX();
			defaultY = getCenterY();
		}
		Size scaled = convertSpec2WorldSize(data.getFrameW(), data.getFrameH());
		StoryBoardEntity entity = new StoryBoardEntity(data, defaultX, defaultY, scaled.getWidth(), scaled.getHeight(),
				getVertexBufferObjectManager());
		_contentHolder.attachChild(entity);
		setupDrawEntity(entity);
		entity.fadeIn();

		return entity;
	}

	public void updateStoryboardEntity(StoryboardBean data) {
		// Ignored unless a storyboard entity is selected.
		if (_selectedEntity != null && _selectedEntity instanceof StoryBoardEntity) {
			StoryBoardEntity story = (StoryBoardEntity) _selectedEntity;
			story.updateStoryboard(data);
		}
	}

	/**
	 * Children keep their bound positions without the (0, 0)-to-centre default, because
	 * groupSelection stores them as offsets from the group centre. Their z-indexes come straight
	 * from the data, and only the group itself goes through setupDrawEntity.
	 */
	public GroupEntity addDrawGroup(GroupData groupData) {
		CreateUtils.trace(this, "addDrawGroup() " + groupData.toString());
		ArrayList<ResData> entitiesData = groupData.getEntitiesData();
		SmartList<DrawEntity> _entityList = new SmartList<DrawEntity>();

		float groupX = groupData.getBoundX() * _worldScale;
		float groupY = groupData.getBoundY() * _worldScale;

		for (int i = 0; i < entitiesData.size(); i++) {
			ResData resData = entitiesData.get(i);
			float entityX = resData.getBoundX() * _worldScale;
			float entityY = resData.getBoundY() * _worldScale;
			Size scaled = convertSpec2WorldSize(resData.getFrameW(), resData.getFrameH());
			DrawEntity childEntity = new DrawEntity(resData, entityX, entityY, scaled.getWidth(), scaled.getHeight(),
					getVertexBufferObjectManager());
			childEntity.setZIndex(resData.getZIndex());
			childEntity.fadeIn(true);
			_entityList.add(childEntity);
		}

		Size scaled = convertSpec2WorldSize(groupData.getFrameW(), groupData.getFrameH());
		GroupEntity entity = new GroupEntity(_entityList, groupData, groupX, groupY, scaled.getWidth(),
				scaled.getHeight(), getVertexBufferObjectManager());

		_contentHolder.attachChild(entity);
		setupDrawEntity(entity);
		entity.fadeIn();

		return entity;
	}

	/**
	 * Inverse of convertWorld2SpecSize. At scale 0.5, spec (200, 100) becomes world (100, 50), and
	 * converting back gives (200, 100).
	 */
	public Size convertSpec2WorldSize(float pWidth, float pHeight) {
		CreateUtils.trace(BlockCanvas.this, "convertSpec2WorldSize() w " + pWidth + ", h " + pHeight + ", scale "
				+ _worldScale);

		return new Size(_worldScale * pWidth, _worldScale * pHeight);
	}

	public Size convertWorld2SpecSize(float pWidth, float pHeight) {
		return new Size(pWidth / _worldScale, pHeight / _worldScale);
	}

	public DialogEntity addDrawDialog(DialogData data) {
		CreateUtils.trace(this, "addDrawDialog() " + data.toString());
		float defaultX = data.getBoundX() * _worldScale;
		float defaultY = data.getBoundY() * _worldScale;
		if (defaultX == 0 && defaultY == 0) {
			defaultX = getCenterX();
			defaultY = getCenterY();
		}
		Size scaled = convertSpec2WorldSize(data.getFrameW(), data.getFrameH());
		// Unlike the other entities, a dialog also receives the full on-screen canvas size.
		DialogEntity entity = new DialogEntity(data, new Size(getWidth(), getHeight()), defaultX, defaultY,
				scaled.getWidth(), scaled.getHeight(), getVertexBufferObjectManager());
		_contentHolder.attachChild(entity);
		setupDrawEntity(entity);
		entity.fadeIn();
		return entity;
	}

	/**
	 * A z-index of -1 marks a new entity. If it lives in the content layer it takes
	 * _contentZIndex, and the counter then increments; outside content it keeps -1. An existing
	 * z-index is reused, and the counter is bumped past it. For example, with the counter at 10,
	 * adding z 15 moves it to 16, and the next new entity gets 16 and leaves 17.
	 */
	private void setupDrawEntity(DrawEntity entity) {
		int zIndex = entity.getEntityData().getZIndex();
		if (zIndex == -1) {
			CreateUtils.trace(this, "setupDrawEntity() new " + zIndex);
			entity.setZIndexWithoutSort(zIndex);
			if (entity.getParent() == _contentHolder) {
				entity.setZIndex(_contentZIndex);
				_contentZIndex++;
			}
		} else {
			CreateUtils.trace(this, "setupDrawEntity() add " + zIndex);
			entity.setZIndex(zIndex);
			if (entity.getParent() == _contentHolder) {
				if (zIndex >= _contentZIndex) {
					_contentZIndex = zIndex + 1;
				}
			}
		}
	}

	/**
	 * unselectEntity with a null selection does nothing. The scan then catches any child still
	 * flagged as selected, and opacity is restored even when nothing was selected.
	 */
	public void unselectAll() {
		CreateUtils.trace(this, "unselectAll()");

		// Selected entity to unselect
		unselectEntity(_selectedEntity);

		// Find any selected elements in block and unselect them
		SmartList<IEntity> list = _contentHolder.getChildren();
		if (list != null) {
			int size = list.size();
			for (int i = 0; i < size; i++) {
				if (DrawEntity.class.isInstance(list.get(i))) {
					DrawEntity dEntity = (DrawEntity) list.get(i);
					if (dEntity.getSelected()) {
						unselectEntity(dEntity);
					}
				}
			}
		}

		makeFGOpacity(false);
		makeLockedDialogsOpacity(false, null);
	}

	public void cloneSelectedEntity() {
		if (_selectedEntity != null) {
			DrawEntity entity = null;
			// Cloned data, so the copy does not share state with the original.
			ResData data = _selectedEntity.getEntityData().clone();
			if (CharacterEntity.class.isInstance(_selectedEntity)) {
				// 角色统计
				CreateUmengUtil.clickCharacterCopy();
				CharacterData mCharacterData = (CharacterData) data;
				// A character whose data reports getSpdiy gets flip -1.
				if (mCharacterData != null && mCharacterData.getSpdiy())
					mCharacterData.setFlip(-1);
				entity = addDrawCharacter((CharacterData) data);
			} else if (DialogEntity.class.isInstance(_selectedEntity)) {
				entity = addDrawDialog((DialogData) data);
			} else if (_selectedEntity instanceof StoryBoardEntity) {
				entity = addStoryBoardEntity((StoryBoardData) data);
			} else if (GroupEntity.class.isInstance(_selectedEntity)) {
				// Groups return here without creating a copy.
				CreateUtils.trace(this, "Group clone is not supported yet.");
				return;
			} else {
				entity = addContentEntity(data);
			}

			// The copy starts with the original's scale, rotation and position, then springs to
			// the canvas centre with an elastic ease.
			entity.scaleEntity(_selectedEntity.getEntityScale());
			entity.rotateEntity(_selectedEntity.getEntityRotation());
			entity.setPosition(_selectedEntity.getX(), _selectedEntity.getY());
			MoveModifier modifier = new MoveModifier(Constants.TP_DRAW_NORMAL_TRANSITION, entity.getX(), entity.getY(),
					getCenterX(), getCenterY(), EaseElasticOut.getInstance());
			entity.registerEntityModifier(modifier);
		}
	}

	/**
	 * Null or non-DrawEntity input is ignored. The entity bursts particles at its position, fades,
	 * is marked so findFrontMost skips it, and is queued for destroy. The selection is cleared
	 * only if it was this entity.
	 */
	public void removeEntity(IEntity entity) {
		if (entity != null && DrawEntity.class.isInstance(entity)) {
			DrawEntity dEntity = (DrawEntity) entity;
			explodeEmitter(entity.getX(), entity.getY());
			dEntity.setSelected(false);
			dEntity.fadeOut();
			dEntity.setReadyDelete(true);
			_removeQueue.add(dEntity);
			if (dEntity == _selectedEntity) {
				_selectedEntity = null;
			}
		}
	}

	/**
	 * Two stages: the entity is marked for deletion at once so touches skip it, shrinks to scale 0
	 * over the slow transition, and only then goes through removeEntity. If another entity is
	 * selected before the shrink ends, that selection is kept, because removeEntity clears only a
	 * matching selection.
	 */
	public void removeSelectedEntity() {
		if (_selectedEntity != null) {
			_selectedEntity.setSelected(false);
			_selectedEntity.setReadyDelete(true);

			// Shrink the entity away, then remove it once the animation ends
			ScaleModifier modifier = new ScaleModifier(Constants.TP_DRAW_SLOW_TRANSITION, _selectedEntity.getScaleX(),
					0.0f, EaseCubicInOut.getInstance()) {
				@Override
				public void onModifierFinished(IEntity pItem) {
					removeEntity(pItem);
				}
			};
			_selectedEntity.registerEntityModifier(modifier);
		}
	}

	/**
	 * Characters return to TP_DEFAULT_CHAR_SCALE and all other entities to scale 1; every entity
	 * goes back to rotation 0 and the canvas centre.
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
	 * The cover keeps its colour at TP_DRAW_COVER_ALPHA while the entity alpha fades from 0 to 1
	 * with a cubic ease-in. Touch lookups stop at once.
	 */
	public void disable() {
		_cover.setVisible(true);
		Color color = new Color(Color.BLACK);
		color.setAlpha(Constants.TP_DRAW_COVER_ALPHA);
		_cover.setBGColor(color);
		AlphaModifier modifier = new AlphaModifier(Constants.TP_DRAW_SLOW_TRANSITION, 0, 1, EaseCubicIn.getInstance());
		_cover.registerEntityModifier(modifier);

		setUserInteractionEnabled(false);
	}

	public void enable() {
		// Re-enabling hides the cover immediately, with no fade.
		_cover.setVisible(false);

		setUserInteractionEnabled(true);
	}

	/**
	 * Routes background colour to the canvas tint itself.
	 */
	@Override
	public void setBGColor(Color c) {
		setColor(c);
	}

	/**
	 * Needs a non-null entity. Any previous selection is cleared first. Foreground items are
	 * dimmed unless the selected entity is itself fg_item, and locked dialogs other than the
	 * selection are always dimmed.
	 */
	public void selectEntity(DrawEntity entity) {
		if (_selectedEntity != null) {
			unselectEntity(_selectedEntity);
		}
		entity.select();
		_selectedEntity = entity;

		if (!_selectedEntity.getEntityData().getType().equals("fg_item")) {
			makeFGOpacity(true);
		}

		makeLockedDialogsOpacity(true, entity);
	}

	/**
	 * An entity that is not the current selection only has its selection cleared. Passing the
	 * selection itself, or null while something is selected, clears _selectedEntity and restores
	 * full opacity.
	 */
	public void unselectEntity(DrawEntity entity) {
		if (entity != null && entity != _selectedEntity) {
			entity.clearSelection();
		} else if (_selectedEntity != null) {
			_selectedEntity.clearSelection();
			_selectedEntity = null;

			makeFGOpacity(false);
			makeLockedDialogsOpacity(false, null);
		}
	}

	/**
	 * Data equal to the current filter changes nothing. Otherwise the old filter is queued without
	 * a fade or burst. A null argument leaves no filter. A new filter covers the whole canvas at
	 * its centre.
	 */
	public void updateFilter(ResData data) {
		if (isUpdateFilter) {
			CreateUtils.trace(this, "Update filter too fast, ignore this update");
		} else {
			isUpdateFilter = true;

			if (_filterEntity == null || !_filterEntity.getEntityData().equals(data)) {
				if (_filterEntity != null) {
					_filterEntity.setReadyDelete(true);
					_removeQueue.add(_filterEntity);
					_filterEntity = null;
				}

				if (data != null) {
					_filterEntity = new DrawEntity(data, getCenterX(), getCenterY(), getWidth(), getHeight(),
							getVertexBufferObjectManager());
					_filterHolder.attachChild(_filterEntity);
					_filterEntity.fadeIn();
				}
			}

			isUpdateFilter = false;
		}
	}

	public void clearFilter() {
		if (_filterEntity != null) {
			// Unlike updateFilter, this goes through removeEntity, so the filter fades and bursts
			// particles.
			removeEntity(_filterEntity);
			_filterEntity = null;
		}
	}

	/**
	 * Same replacement rule as updateFilter, but without the re-entry guard.
	 */
	public void updateStoryboardMask(ResData data) {
		if (_storyboardMaskEntity == null || !_storyboardMaskEntity.getEntityData().equals(data)) {
			if (_storyboardMaskEntity != null) {
				_storyboardMaskEntity.setReadyDelete(true);
				_removeQueue.add(_storyboardMaskEntity);
				_storyboardMaskEntity = null;
			}

			if (data != null) {
				_storyboardMaskEntity = new DrawEntity(data, getCenterX(), getCenterY(), getWidth(), getHeight(),
						getVertexBufferObjectManager());
				_storyboardHolder.attachChild(_storyboardMaskEntity);
				_storyboardMaskEntity.fadeIn();
			}
		}
	}

	public void updateBG(BgData bgData) {
		// The loading dialog is dismissed even when nothing changes.
		_view.dismissLoadingDialog();
		if (_bgEntity == null || !_bgEntity.getEntityData().equals(bgData)) {

			clearBG();

			CreateUtils.trace(this, "updateBG() " + _bgHolder);
			if (bgData != null) {
				// A zero frame side means the whole block in spec units; the int cast truncates
				// any fraction.
				if (bgData.getFrameH() == 0 || bgData.getFrameW() == 0) {
					bgData.setFrameH((int) _scaledBounds.getHeight());
					bgData.setFrameW((int) _scaledBounds.getWidth());
				}

				// A bound of (0, 0) means the canvas centre, as in the other add methods.
				float defaultX = bgData.getBoundX() * _worldScale;
				float defaultY = bgData.getBoundY() * _worldScale;
				if (defaultX == 0 && defaultY == 0) {
					defaultX = getCenterX();
					defaultY = getCenterY();
				}
				Size scaled = convertSpec2WorldSize(bgData.getFrameW(), bgData.getFrameH());
				_bgEntity = new DrawEntity(bgData, defaultX, defaultY, scaled.getWidth(), scaled.getHeight(),
						getVertexBufferObjectManager());
				_bgHolder.attachChild(_bgEntity);
				_bgEntity.fadeIn();

				_bgData = bgData;
			}
		}
	}

	/**
	 * clearBG has to run first, because it resets _bgData and the colour, which the next lines
	 * then overwrite. Needs non-null data.
	 */
	public void updateBGColor(BgData data) {
		clearBG();

		float r = data.getColormatrixR();
		float g = data.getColormatrixG();
		float b = data.getColormatrixB();

		_bgData = data;
		_canvasColor = new Color(r, g, b);
		setBGColor(_canvasColor);
	}

	public void clearBG() {
		if (_bgEntity != null) {
			// The background can only be selected in storyboard mode, so only then is there a
			// selection to clear.
			if (_view.getModel().isStoryboard()) {
				unselectEntity(_bgEntity);
			}

			_bgEntity.fadeOut();
			_bgEntity.setReadyDelete(true);
			_removeQueue.add(_bgEntity);
			_bgEntity = null;
		}

		// Leaves dummy colour data and the default canvas colour, so getBGData never returns stale
		// image data after a clear.
		_bgData = ConversionModelManager.createDummyColorBgData(ColorUtils.getRGB(-1));
		setBGColor(CreateUtils.fromHexString(Constants.TP_CANVAS_COLOR));
	}

	public void updateFG(ResData fgData) {
		_view.dismissLoadingDialog();
		// Normalised to fg_item so findFG, clearFG and makeFGOpacity can find the item.
		if ("fg".equals(fgData.getType())) {
			fgData.setType("fg_item");
		}

		// Big blocks allow several foreground items, each placed like ordinary content. Small
		// blocks keep a single one.
		if (_view.getModel().isBigBlock()) {
			addContentEntity(fgData);
		} else {
			if (isUpdateFG) {
				CreateUtils.trace(this, "Update fg too fast, ignore this update");
			} else {
				isUpdateFG = true;

				SmartList<DrawEntity> fgEntities = findFG();
				boolean isAddBefore = false;
				if (fgEntities.size() > 0) {
					CreateUtils.trace(this, "Small block fg size:" + fgEntities.size());
					// Existing items equal to the new data are kept and all others are removed, so
					// two equal items would both survive.
					for (DrawEntity fg : fgEntities) {
						if (fg.getEntityData().equals(fgData)) {
							isAddBefore = true;
						} else {
							removeEntity(fg);
						}
					}
				}

				if (isAddBefore) {
					CreateUtils.trace(this, "Found fg which have added.");
					isUpdateFG = false;
				} else {

					if (fgData != null) {
						// Covers the whole canvas at its centre and takes no touches.
						DrawEntity fg = new DrawEntity(fgData, getCenterX(), getCenterY(), getWidth(), getHeight(),
								getVertexBufferObjectManager());
						// This new element should not be selectable.
						fg.setUserInteractionEnabled(false);
						_contentHolder.attachChild(fg);

						setupDrawEntity(fg);

						// If an object is already selected, force opacity as
						// the FG was added
						// at the time the element was already selected
						if (_selectedEntity != null) {
							makeFGOpacity(true);
							makeLockedDialogsOpacity(true, _selectedEntity);
						} else {
							fg.fadeIn();
						}
					}
					isUpdateFG = false;
				}

			}
		}
	}

	/**
	 * removeEntity only queues the entity and does not detach it, so indices stay valid through
	 * the loop.
	 */
	public void clearFG() {
		SmartList<IEntity> children = _contentHolder.getChildren();
		for (int i = 0; i < children.size(); i++) {
			IEntity item = children.get(i);
			if (item instanceof DrawEntity && "fg_item".equals(((DrawEntity) item).getEntityData().getType())) {
				removeEntity(item);
			}
		}
	}

	public SmartList<DrawEntity> findFG() {
		SmartList<DrawEntity> fgEntities = new SmartList<DrawEntity>();
		SmartList<IEntity> contentEntitys = _contentHolder.getChildren();
		for (IEntity entity : contentEntitys) {
			if (entity instanceof DrawEntity && "fg_item".equals(((DrawEntity) entity).getEntityData().getType())) {
				fgEntities.add((DrawEntity) entity);
			}
		}
		return fgEntities;
	}

	/**
	 * Unlike the other add methods, the size comes from the entity itself rather than the data,
	 * and there is no fade-in. The activity receives the position and size of the new character.
	 */
	public CharacterEntity addDrawCharacter(CharacterData data) {
		float defaultX = data.getBoundX() * _worldScale;
		float defaultY = data.getBoundY() * _worldScale;
		if (defaultX == 0 && defaultY == 0) {
			defaultX = getCenterX();
			defaultY = getCenterY();
		}

		CreateUtils.trace(this, "addDrawCharacter() " + defaultX + ", " + defaultY);
		CharacterEntity entity = new CharacterEntity(data, defaultX, defaultY, getVertexBufferObjectManager());
		_contentHolder.attachChild(entity);

		setupDrawEntity(entity);
		_view.dismissLoadingDialog();

		_view.getActivity().clickCharacterInCanvas(defaultX, defaultY, entity.getWidth(), entity.getHeight());
		return entity;
	}

	public void updateDialog(DialogData data) {
		// Ignored unless a dialog is selected.
		if (_selectedEntity != null && DialogEntity.class.isInstance(_selectedEntity)) {
			DialogEntity entity = (DialogEntity) _selectedEntity;
			entity.updateDialog(data);
		}
	}

	/**
	 * Computes one box around all frame corners, each shifted by the entity position; y grows
	 * upward, so top corners take the maximum y. Example: A spans x −5..5, y 15..25 and B spans x
	 * 20..40, y 0..10. The box is x −5..40 and y 0..25, so W is 45 and H is 25, with the centre at
	 * (17.5, 12.5). A null or empty list does nothing.
	 */
	public void groupSelection(SmartList<DrawEntity> _selectedEntities) {

		if (null != _selectedEntities && _selectedEntities.size() > 0) {
			CreateUtils.trace(this, "groupSelection() entities " + _selectedEntities.size());

			float[] topLeft = null;
			float[] topRight = null;
			float[] bottomRight = null;
			float[] bottomLeft = null;

			int i;
			for (i = 0; i < _selectedEntities.size(); i++) {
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

				// Always consider the farthest point for each corner
				if (eTopLeft[0] < topLeft[0]) {
					topLeft[0] = eTopLeft[0];
				}
				if (eTopLeft[1] > topLeft[1]) {
					topLeft[1] = eTopLeft[1];
				}

				if (eTopRight[0] > topRight[0]) {
					topRight[0] = eTopRight[0];
				}
				if (eTopRight[1] > topRight[1]) {
					topRight[1] = eTopRight[1];
				}

				if (eBottomRight[0] > bottomRight[0]) {
					bottomRight[0] = eBottomRight[0];
				}
				if (eBottomRight[1] < bottomRight[1]) {
					bottomRight[1] = eBottomRight[1];
				}

				if (eBottomLeft[0] < bottomLeft[0]) {
					bottomLeft[0] = eBottomLeft[0];
				}
				if (eBottomLeft[1] < bottomLeft[1]) {
					bottomLeft[1] = eBottomLeft[1];
				}
			}

			// Width runs from the leftmost to the rightmost x, and height from the highest top to
			// the lowest bottom.
			float entityW = Math.abs(topRight[0] - topLeft[0]);
			float entityH = Math.abs(topRight[1] - bottomRight[1]);

			float entityX = (topRight[0] + topLeft[0]) * 0.5f;
			float entityY = (topRight[1] + bottomRight[1]) * 0.5f;

			// Detach the selected entities so they can be moved into the group
			SmartList<DrawEntity> newList = new SmartList<DrawEntity>();
			for (i = 0; i < _selectedEntities.size(); i++) {
				DrawEntity nEntity = _selectedEntities.get(i);
				nEntity.clearSelection();
				newList.add(nEntity);
				nEntity.detachSelf();
			}
			CreateUtils.trace(this, "groupSelection() bounds " + entityX + ", " + entityY + ", " + entityW + ", "
					+ entityH);

			ArrayList<ResData> dataList = new ArrayList<ResData>();
			for (i = 0; i < newList.size(); i++) {
				DrawEntity childEntity = newList.get(i);
				ResData resData = childEntity.getEntityData();
				// Group children are numbered 1..n in the order of the input list.
				childEntity.setZIndex(i + 1);

				// Change the drawn position of each group element so the data is
				// correct
				float groupX = childEntity.getX() - entityX;
				float groupY = childEntity.getY() - entityY;
				childEntity.setPosition(groupX, groupY);

				resData.setBoundX(Math.round(groupX / _worldScale));
				resData.setBoundY(Math.round(groupY / _worldScale));

				dataList.add(resData);
			}

			GroupData groupData = new GroupData(dataList);
			groupData.setBoundX(Math.round(entityX / _worldScale));
			groupData.setBoundY(Math.round(entityY / _worldScale));
			groupData.setBoundW(Math.round(entityW / _worldScale));
			groupData.setBoundH(Math.round(entityH / _worldScale));

			GroupEntity entity = new GroupEntity(newList, groupData, entityX, entityY, entityW, entityH,
					getVertexBufferObjectManager());
			_contentHolder.attachChild(entity);

			setupDrawEntity(entity);
			entity.fadeIn();

			// Empties the caller's list.
			_selectedEntities.clear();
		}
	}

	public void ungroupSelection() {
		if (_selectedEntity != null && GroupEntity.class.isInstance(_selectedEntity)) {
			GroupEntity gE = (GroupEntity) _selectedEntity;
			SmartList<DrawEntity> entities = gE.dissemble();

			// Children are reattached in reverse, and the counter is bumped before each use. With
			// the counter at 10 and three children, index 2 gets 11, index 1 gets 12 and index 0
			// gets 13.
			for (int i = entities.size() - 1; i >= 0; i--) {
				DrawEntity entity = entities.get(i);
				_contentHolder.attachChild(entity);
				_contentZIndex++;
				entity.setZIndex(_contentZIndex);
			}
			CreateUtils.trace(this, "ungroupSelection() " + entities.size());
			// The empty group is queued for destroy and the selection is cleared.
			_selectedEntity.fadeOut();
			_selectedEntity.setReadyDelete(true);
			_removeQueue.add(_selectedEntity);
			_selectedEntity = null;
		}
	}

	public void bringSelectedBackward() {
		// Only content-layer entities can be reordered.
		if (_selectedEntity != null && _selectedEntity.getParent() == _contentHolder) {
			_contentHolder.shiftBackward(_selectedEntity);
		}
	}

	public void bringSelectedForward() {
		if (_selectedEntity != null && _selectedEntity.getParent() == _contentHolder) {
			_contentHolder.shiftForward(_selectedEntity);
		}
	}

	public void flipEntity(DrawEntity selectedEntity) {
		// Needs a non-null entity.
		selectedEntity.flipEntity();
	}

	public void prepareForCapture() {
		// Hides the mask so captured images leave it out; call unprepareForCapture afterwards to
		// show it again.
		if (_storyboardMaskEntity != null) {
			_storyboardMaskEntity.setVisible(false);
		}
	}

	public void unprepareForCapture() {
		if (_storyboardMaskEntity != null) {
			_storyboardMaskEntity.setVisible(true);
		}
	}

	/**
	 * Exports content children in child order, each synced with prepareForExport and serialised
	 * against the spec bounds. The filter, if present, is appended last. The background and the
	 * storyboard mask are not included; getBGData covers the background.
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

		if (_filterEntity != null) {
			_filterEntity.prepareForExport();
			entities.add(_filterEntity.getEntityData().toJSON(getScaledBounds()));
		}

		return entities;
	}
}
