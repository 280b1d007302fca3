/*
 * Holds a character canvas node with two layers and a star particle burst. The background layer
 * sits at z-index 1, and the masked, touch-enabled content layer that receives characters sits at
 * z-index 2. addChildren builds the layers and the particle system with spawning off.
 * explodeEmitter moves the emitter and turns spawning on for a frame count that onManagedUpdate
 * counts down. removeCharacter only queues the node; queued nodes are destroyed on the next
 * unpaused update, or in destroy.
 */
package com.evneren.gugu.modules.create.game;

import android.opengl.GLES20;

import com.evneren.gugu.common.utils.Constants;
import com.evneren.gugu.modules.create.controllers.DIYController;
import com.evneren.gugu.modules.create.game.modifier.RandomDirectionModifier;
import com.evneren.gugu.modules.create.views.DIYView;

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
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.adt.list.SmartList;

public class DIYCanvas extends BaseNode {
    private BaseNode _contentHolder;
    private BaseNode _bgHolder;

    private SpriteParticleSystem _emitterSystem;

    private DIYView _view;

    private BaseCircleParticleEmitter _emitter;
    /**
     * Update ticks left in the current burst; zero means no burst is running.
     */
    private int _emitterCounter = 0;
    private boolean _paused = false;
    /**
     * Nodes waiting to be destroyed, so that removal happens inside this node's update instead of
     * at the caller's moment.
     */
    private SmartList<BaseNode> _removeQueue = new SmartList<>();

    public DIYCanvas(float pX, float pY, float pWidth, float pHeight, DIYView pView, VertexBufferObjectManager pVertexBufferObjectManager) {
        super(pX, pY, pWidth, pHeight, pVertexBufferObjectManager);
        _view = pView;
    }

    @Override
    public void destroy() {
        _view = null;

        // The emitter is reset before the system that uses it, and both are nulled, so
        // explodeEmitter needs addChildren to run again before any later use.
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

        // The queue is drained before detachChildren so that queued characters still get their own
        // destroy call.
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

        CreateUtils.trace(this, "addChildren() bound " + this.getWidth() + ", " + this.getHeight());
        CreateUtils.trace(this, "addChildren() coord " + this.getX() + ", " + this.getY());
        this.setColor(CreateUtils.fromHexString("#ffffff"));

        // The background holder is centred on the canvas and kept below the content layer by
        // z-index.
        _bgHolder = createBaseNode();
        _bgHolder.setX(getCenterX());
        _bgHolder.setY(getCenterY());
        this.attachChild(_bgHolder);
        _bgHolder.setZIndex(1);

        _contentHolder = createBaseNode();
        // Masks the content layer with a rectangle the size of the canvas, placed at its centre,
        // so characters are limited to the canvas area.
        Rect mask = new Rect(getCenterX(), getCenterY(), getWidth(), getHeight());
        _contentHolder.setMask(mask);
        this.attachChild(_contentHolder);
        _contentHolder.setZIndex(2);

        _contentHolder.setUserInteractionEnabled(true);

        _emitter = new CircleParticleEmitter(getCenterX(), getCenterY(), 1);
        // AndEngine arguments: spawn rate between 40 and 50 per second, at most 50 live particles,
        // each drawn with the "explosion-star" texture region.
        _emitterSystem = new SpriteParticleSystem(_emitter, 40, 50, 50, DIYController.getResManager().getTextureRegion("explosion-star"), getVertexBufferObjectManager());
        // Additive blending (source alpha, one) makes overlapping stars brighten instead of
        // covering each other.
        _emitterSystem.addParticleInitializer(new BlendFunctionParticleInitializer<Sprite>(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE));
        _emitterSystem.addParticleInitializer(new GravityParticleInitializer<Sprite>());
        _emitterSystem.addParticleInitializer(new ExpireParticleInitializer<Sprite>(0F, 5F));
        _emitterSystem.addParticleModifier(new RandomDirectionModifier(10));
        _emitterSystem.addParticleInitializer(new RotationParticleInitializer<Sprite>(0, 360));
        _emitterSystem.addParticleModifier(new RotationParticleModifier<Sprite>(0, 2F, 0, 360));
        // Over the first 2 seconds each particle shrinks from scale 2 to 0.1 and fades from alpha
        // 1 to 0, so it is invisible after 2 s even if its lifetime is up to 5 s.
        _emitterSystem.addParticleModifier(new ScaleParticleModifier<Sprite>(0, 2F, 2, 0.1F));
        _emitterSystem.addParticleModifier(new AlphaParticleModifier<Sprite>(0, 2F, 1, 0));
        _emitterSystem.setZIndex(11);
        attachChild(_emitterSystem);
        // Spawning stays off until explodeEmitter starts a burst.
        _emitterSystem.setParticlesSpawnEnabled(false);
    }

    @Override
    protected void onManagedUpdate(float pSecondsElapsed) {
        super.onManagedUpdate(pSecondsElapsed);
        if (!_paused) {
            // Counts down once per unpaused update and stops spawning when it reaches zero; for
            // example, a count of 3 gives three updates of spawning.
            if (_emitterCounter > 0) {
                _emitterCounter--;
                if (_emitterCounter == 0) {
                    _emitterSystem.setParticlesSpawnEnabled(false);
                }
            }

            cleanRemoveQueue();
        }

    }

    /**
     * Each queued entry is destroyed once and removed through the iterator, so the queue ends
     * empty; null entries are simply dropped.
     */
    private void cleanRemoveQueue() {
        if (_removeQueue != null && _removeQueue.size() > 0) {
            Iterator<BaseNode> it = _removeQueue.iterator();
            BaseNode child;
            while (it.hasNext()) {
                child = it.next();
                if (child != null) child.destroy();
                it.remove();
            }
        }
    }

    /**
     * Calling this during a burst moves the emitter and restarts the countdown, so it does not
     * stack a second system.
     */
    public void explodeEmitter(float pX, float pY) {
        _emitter.setCenterX(pX);
        _emitter.setCenterY(pY);
        _emitterSystem.setParticlesSpawnEnabled(true);
        _emitterCounter = Constants.TP_EXPLOSION_FRAMES;
    }

    public void addCharacter(CharacterEntity pChar) {
        this._contentHolder.attachChild(pChar);
    }

    public void removeCharacter(CharacterEntity pChar) {
        this._removeQueue.add(pChar);
    }

    /**
     * Empty hooks for capture; this class does no preparation.
     */
    public void prepareForCapture() {
    }

    public void unprepareForCapture() {
    }
}
