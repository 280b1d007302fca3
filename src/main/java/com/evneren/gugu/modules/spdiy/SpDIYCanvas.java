/*
 * Builds the DIY editing area as three z-ordered layers: a background holder, a masked content
 * holder for character entities, and a star particle burst on top. addChildren creates the layers
 * and the particle system with spawning switched off. explodeEmitter moves the emitter and turns
 * spawning on. onManagedUpdate then counts the burst down frame by frame and turns spawning off
 * again when the count reaches zero. Removed characters go into a queue that is drained on each
 * update while the canvas is not paused, and again on destroy. Capture mode swaps the background
 * colour between white and transparent.
 */
package com.evneren.gugu.modules.spdiy;

import com.evneren.gugu.common.utils.Constants;
import com.evneren.gugu.modules.create.game.BaseNode;
import com.evneren.gugu.modules.create.game.CharacterEntity;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.game.modifier.RandomDirectionModifier;
import com.evneren.gugu.modules.spdiy.controllers.SpDIYController;
import com.evneren.gugu.modules.spdiy.views.SpDIYView;

import java.util.Iterator;

import org.andengine.entity.Rect;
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
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.adt.color.Color;
import org.andengine.util.adt.list.SmartList;

public class SpDIYCanvas extends BaseNode {
	private SpriteParticleSystem _emitterSystem;
	private BaseCircleParticleEmitter _emitter;
	private SpDIYView _view;
	private BaseNode _bgHolder;
	private BaseNode _contentHolder;
	/**
	 * Counts the update frames left in the current burst; a value of 0 means no burst is counting
	 * down.
	 */
	private int _emitterCounter = 0;
	private boolean _paused = false;
	/**
	 * Entities passed to removeCharacter wait here, so their queued destroy runs during this
	 * node's own update rather than inside the caller.
	 */
	private SmartList<BaseNode> _removeQueue = new SmartList<>();

	public SpDIYCanvas(float pX, float pY, float pWidth, float pHeight, SpDIYView pView,
					   VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pWidth, pHeight, pVertexBufferObjectManager);
		_view = pView;
	}

	@Override
	public void destroy() {
		// The particle system is reset and detached first, and the queue is drained before the
		// children are detached. Clearing the layer references comes after super.destroy().
		_view = null;
		if ( _emitter != null ) {
			_emitter.reset();
			_emitter = null;
		}
		_emitterCounter = 0;
		if ( _emitterSystem != null ) {
			_emitterSystem.reset();
			_emitterSystem.detachSelf();
			_emitterSystem = null;
		}
		cleanRemoveQueue();
		detachChildren();
		super.destroy();
		_paused = false;
		_bgHolder = null;
		_contentHolder = null;
	}

	@Override
	protected void addChildren() {
		super.addChildren();
		CreateUtils.trace(this, "addChildren() bound " + getWidth() + ", " + getHeight());
		CreateUtils.trace(this, "addChildren() coord " + getX() + ", " + getY());
		// Z-indexes put the background at 1, the content at 2 and the particles at 11, so bursts
		// draw above characters.
		_bgHolder = createBaseNode();
		_bgHolder.setX(getCenterX());
		_bgHolder.setY(getCenterY());
		attachChild(_bgHolder);
		_bgHolder.setZIndex(1);
		_contentHolder = createBaseNode();
		// The mask is the canvas size placed at the canvas centre, so attached characters are
		// clipped to the canvas area.
		Rect mask = new Rect(getCenterX(), getCenterY(), getWidth(), getHeight());
		_contentHolder.setMask(mask);
		attachChild(_contentHolder);
		_contentHolder.setZIndex(2);
		_contentHolder.setUserInteractionEnabled(true);
		_emitter = new CircleParticleEmitter(getCenterX(), getCenterY(), 1.0f);
		// A radius of 1 makes particles start at almost one point. The system spawns 40 to 50
		// particles per second, with at most 50 alive at once.
		_emitterSystem = new SpriteParticleSystem(_emitter, 40.0f, 50.0f, 50,
				SpDIYController.getResManager().getTextureRegion("explosion-star"), getVertexBufferObjectManager());
		// GL_SRC_ALPHA, GL_ONE: additive blending
		_emitterSystem.addParticleInitializer(new BlendFunctionParticleInitializer<>(770, 1));
		_emitterSystem.addParticleInitializer(new GravityParticleInitializer<>());
		// Each particle gets a random lifetime of 0 to 5 seconds. The modifiers below act over its
		// first 2 seconds: a full turn, scale shrinking from 2 to 0.1, and fade from opaque to
		// clear.
		_emitterSystem.addParticleInitializer(new ExpireParticleInitializer<>(0.0f, 5.0f));
		_emitterSystem.addParticleModifier(new RandomDirectionModifier(10.0f));
		_emitterSystem.addParticleInitializer(new RotationParticleInitializer<>(0.0f, 360.0f));
		_emitterSystem.addParticleModifier(new RotationParticleModifier<>(0.0f, 2.0f, 0.0f, 360.0f));
		_emitterSystem.addParticleModifier(new ScaleParticleModifier<>(0.0f, 2.0f, 2.0f, 0.1f));
		_emitterSystem.addParticleModifier(new AlphaParticleModifier<>(0.0f, 2.0f, 1.0f, 0.0f));
		_emitterSystem.setZIndex(11);
		attachChild(_emitterSystem);
		// Spawning starts disabled, so nothing is emitted until explodeEmitter is called.
		_emitterSystem.setParticlesSpawnEnabled(false);
	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);
		// While _paused is true, neither the burst countdown nor the remove queue advances.
		if ( _paused ) {
			return;
		}
		// With a counter of 3, the first update leaves 2, the second leaves 1, and the third
		// reaches 0 and stops spawning.
		if ( _emitterCounter > 0 ) {
			_emitterCounter--;
			if ( _emitterCounter == 0 ) {
				_emitterSystem.setParticlesSpawnEnabled(false);
			}
		}
		cleanRemoveQueue();
	}

	private void cleanRemoveQueue() {
		// Returns early for both a null queue and an empty one.
		if ( _removeQueue == null || _removeQueue.size() <= 0 ) return;
		Iterator<BaseNode> iterator = _removeQueue.iterator();
		while ( iterator.hasNext() ) {
			BaseNode baseNode = iterator.next();
			if ( baseNode != null ) {
				baseNode.destroy();
			}
			// Null entries are removed without a destroy call.
			iterator.remove();
		}
	}

	/**
	 * Calling this again during a burst moves the emitter and restarts the countdown at the full
	 * frame count.
	 */
	public void explodeEmitter(float pX, float pY) {
		_emitter.setCenterX(pX);
		_emitter.setCenterY(pY);
		_emitterSystem.setParticlesSpawnEnabled(true);
		_emitterCounter = Constants.TP_EXPLOSION_FRAMES;
	}

	/**
	 * Characters go into the masked, interaction-enabled content layer, not directly onto the
	 * canvas.
	 */
	public void addCharacter(CharacterEntity selectedEntity) {
		_contentHolder.attachChild(selectedEntity);
	}

	/**
	 * The entity's destroy() runs here and runs once more when cleanRemoveQueue drains it.
	 */
	public void removeCharacter(CharacterEntity entity) {
		entity.destroy();
		_removeQueue.add(entity);
	}

	/**
	 * Fills the background white for capture; unprepareForCapture restores a transparent
	 * background afterwards.
	 */
	public void prepareForCapture() {
		_bgHolder.setBGColor(Color.WHITE);
	}

	public void unprepareForCapture() {
		_bgHolder.setBGColor(Color.TRANSPARENT);
	}
}
