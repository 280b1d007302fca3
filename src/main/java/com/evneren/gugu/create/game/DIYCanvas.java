/*
 * Draws a coloured canvas node that holds a background holder, a masked content holder for
 * characters and a star particle system. addChildren builds these parts, and explodeEmitter,
 * addCharacter and removeCharacter depend on them existing. explodeEmitter starts a burst that
 * onManagedUpdate stops after a set number of updates. removeCharacter destroys a character and
 * queues it, and onManagedUpdate detaches it once its entity modifiers have run out. While _paused
 * is true, both the countdown and the detaching are held back.
 */
package com.evneren.gugu.create.game;

import android.opengl.GLES20;

import com.evneren.gugu.create.controllers.DIYController;
import com.evneren.gugu.create.game.modifier.RandomDirectionModifier;
import com.evneren.gugu.create.views.DIYView;
import com.evneren.gugu.utils.Constants;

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
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.adt.color.Color;
import org.andengine.util.adt.list.SmartList;

public class DIYCanvas extends BaseNode {
	private BaseNode _bgHolder;
	private BaseNode _contentHolder;
	private BaseCircleParticleEmitter _emitter;
	private SpriteParticleSystem _emitterSystem;
	/**
	 * Updates left before particle spawning stops; zero means no burst is running.
	 */
	private int _emitterCounter = 0;
	private Boolean _paused = false;
	private Float _worldScale = 1.0f;
	/**
	 * Characters already destroyed but still attached, waiting for their modifiers to finish.
	 */
	private SmartList<BaseNode> _removeQueue;
	private DIYView _view;
	private Color _canvasColor;
	
	public DIYCanvas(float pX, float pY, float pWidth, float pHeight, DIYView pView, VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pWidth, pHeight, pVertexBufferObjectManager);
		
		// Ratio of canvas width to the draw block width: a canvas twice TP_DRAW_BLOCK_WIDTH wide
		// gives 2.0.
		_worldScale = pWidth / Constants.TP_DRAW_BLOCK_WIDTH;
		
		_removeQueue = new SmartList<BaseNode>();
		
		_view = pView;
	}
	
	@Override
	protected void onManagedUpdate(final float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);
		
		if (_paused) return;
		
		// The burst counts update calls, not seconds, so its length in time depends on the frame
		// rate.
		if (_emitterCounter > 0) {
			_emitterCounter--;
			if (_emitterCounter == 0) {
				_emitterSystem.setParticlesSpawnEnabled(false);
			}
		}
		
		// Detach queued entities once their modifiers have finished
		int size = _removeQueue.size();
		if (size > 0) {
			// Walks backwards so remove(i) never shifts an entry that has not been visited yet.
			for (int i = _removeQueue.size() - 1; i >= 0; i--) {
				BaseNode entity = _removeQueue.get(i);
				if ( !entity.hasEntityModifiers()) {
					entity.detachSelf();
					_removeQueue.remove(i);
				}
			}
		}
	};
	
	@Override
	public void destroy() {
		super.destroy();
		
		_view = null;
		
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
		
		if (_removeQueue != null) {
			_removeQueue.clear();
			_removeQueue = null;
		}
		
		// Detaches the holders from the canvas, taking any characters still under the content
		// holder with them.
		detachChildren();
		_canvasColor = null;
		_paused = false;
		_bgHolder = null;
		_contentHolder = null;
	}
	
	@Override
	protected void addChildren() {
		super.addChildren();
		
		CreateUtils.trace(this, "addChildren() bound " + this.getWidth() + ", " + this.getHeight());
		CreateUtils.trace(this, "addChildren() coord " + this.getX() + ", " + this.getY());
		
		_canvasColor = CreateUtils.fromHexString(Constants.TP_CANVAS_COLOR);
		this.setColor(_canvasColor);
		
		// Background at z-index 1 sits under the content holder (2) and the particles (11).
		_bgHolder = createBaseNode();
		_bgHolder.setX(this.getCenterX());
		_bgHolder.setY(this.getCenterY());
		this.attachChild(_bgHolder);
		_bgHolder.setZIndex(1);
		
		_contentHolder = createBaseNode();
		
		// The mask is centred on the canvas and matches its size.
		Rect mask = new Rect(this.getCenterX(), this.getCenterY(), this.getWidth(), this.getHeight());
		_contentHolder.setMask(mask);
		
		this.attachChild(_contentHolder);
		_contentHolder.setZIndex(2);
		
		_contentHolder.setUserInteractionEnabled(true);
		
		// Radius-1 emitter at the centre, spawning at a rate of 40 to 50 with at most 50 live
		// particles.
		_emitter = new CircleParticleEmitter(getCenterX(), getCenterY(), 1);
		_emitterSystem = new SpriteParticleSystem(_emitter, 40, 50, 50, DIYController.getResManager().getTextureRegion("explosion-star"), getVertexBufferObjectManager());
		
		_emitterSystem.addParticleInitializer(new BlendFunctionParticleInitializer<Sprite>(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE));
		_emitterSystem.addParticleInitializer(new GravityParticleInitializer<Sprite>());
		// Lifetimes are random between 0 and 5 s, while spin, scale (2 to 0.1) and fade (1 to 0)
		// all run over the first 2 s. A particle that lives 4 s therefore stays invisible at alpha
		// 0 for its last 2 s.
		_emitterSystem.addParticleInitializer(new ExpireParticleInitializer<Sprite>(0, 5));
		_emitterSystem.addParticleModifier(new RandomDirectionModifier(10));
		_emitterSystem.addParticleInitializer(new RotationParticleInitializer<Sprite>(0, 360));
		_emitterSystem.addParticleModifier(new RotationParticleModifier<Sprite>(0, 2, 0, 360));
		_emitterSystem.addParticleModifier(new ScaleParticleModifier<Sprite>(0, 2, 2, 0.1f));
		_emitterSystem.addParticleModifier(new AlphaParticleModifier<Sprite>(0, 2, 1, 0f));
		
		_emitterSystem.setZIndex(11);
		this.attachChild(_emitterSystem);
		// Nothing spawns until explodeEmitter turns spawning on.
		_emitterSystem.setParticlesSpawnEnabled(false);
	}
	
	public void prepareForCapture() {
	}
	
	public void unprepareForCapture() {
	}
	
	/**
	 * Moves the emitter to (pX, pY) and spawns for TP_EXPLOSION_FRAMES updates. Calling it again
	 * during a burst moves it and restarts the count.
	 */
	public void explodeEmitter(float pX, float pY) {
		_emitter.setCenterX(pX);
		_emitter.setCenterY(pY);
		_emitterSystem.setParticlesSpawnEnabled(true);
		_emitterCounter = Constants.TP_EXPLOSION_FRAMES;
	}
	
	/**
	 * Characters go under the masked, interactive content holder.
	 */
	public void addCharacter(CharacterEntity selectedEntity) {
		_contentHolder.attachChild(selectedEntity);
	}
	
	/**
	 * Destroys at once but leaves the entity attached, so running modifiers can finish; if it has
	 * none, it is detached on the next unpaused update.
	 */
	public void removeCharacter(CharacterEntity entity) {
		entity.destroy();
		_removeQueue.add(entity);
	}
}
