/*
 * Simulates one particle of a star, drop or coin rain inside a bounds size. Each update counts
 * down the lifetime, adds acceleration to the vertical velocity, moves by the velocity, and can
 * shrink and spin the sprite. resetForReuse gives each type its own random start position, scale
 * and velocity, so one instance can be recycled. isDead tells the owner when to reset or destroy
 * it. destroy detaches the sprite and decrements the ResManager usage count for the particle's
 * key.
 */
package com.evneren.gugu.modules.create.game;

import android.graphics.PointF;
import android.opengl.GLES20;

import com.evneren.gugu.modules.create.Size;
import com.evneren.gugu.modules.create.game.data.RainData;
import com.evneren.gugu.modules.create.manager.ResManager;

import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.UniformColorSprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.math.MathUtils;

public class RainParticle extends BaseNode
{
	private String _type;
	private PointF _originalPosition;
	/**
	 * Counts down by one per update, not per second, so it is measured in frames.
	 */
	private int _lifetime;
	private float _radius;
	private float _startRotation;
	private float _acceleration;
	private Boolean _shouldStrink;
	private float _shrinkRatio;
	private float _vX;
	private float _vY;
	private float _rotation;
	private Boolean _alive;
	private Size _bounds;
	private Sprite _sprite;
	private Boolean _isAnimated;
	/**
	 * Lets a coin bounce only once per reset.
	 */
	private Boolean _bounced;
	private String _key;

	public RainParticle(RainData data, Size pBounds, float pX, float pY, float pWidth, float pHeight, VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pWidth, pHeight, pVertexBufferObjectManager, true);

		_isAnimated = false;

		_lifetime = 300;
		_radius = 10;
		_startRotation = 0;
		_acceleration = 0;
		_shouldStrink = false;
		_shrinkRatio = 0.999f;

		_vX = 0;
		_vY = 0;
		_rotation = 0;

		_alive = true;
		_bounced = false;

		_key = data.getKey();
		_type = data.getParticleType();

		_bounds = pBounds;

		// initialize runs resetForReuse, so the random start state for the type is already applied
		// when the constructor returns. It relies on _type and _bounds being assigned above.
		initialize();
	}

	public String getType() {
		return _type;
	}

	public void setType(String t) {
		_type = t;
	}

	public PointF getOriginalPosition() {
		return _originalPosition;
	}

	public void setOriginalPosition(PointF p) {
		_originalPosition = p;
	}

	public int getLifetime() {
		return _lifetime;
	}

	public void setLifetime(int l) {
		_lifetime = l;
	}

	public float getRadius() {
		return _radius;
	}

	public void setRadius(float r) {
		_radius = r;
	}

	public float getStartRotation() {
		return _startRotation;
	}

	public void setStartRotation(float s) {
		_startRotation = s;
	}

	public float getAcceleration() {
		return _acceleration;
	}

	public void setAcceleration(float a) {
		_acceleration = a;
	}

	public Boolean getShouldStrink() {
		return _shouldStrink;
	}

	public void setShouldStrink(Boolean s) {
		_shouldStrink = s;
	}

	public float getShrinkRatio() {
		return _shrinkRatio;
	}

	public void setShrinkRatio(float r) {
		_shrinkRatio = r;
	}

	public float getVX() {
		return _vX;
	}

	public void setVX(float v) {
		_vX = v;
	}

	public float getVY() {
		return _vY;
	}

	public void setVY(float v) {
		_vY = v;
	}

	public Size getBounds() {
		return _bounds;
	}

	public void setBounds(Size b) {
		_bounds = b;
	}

	public Boolean getIsAnimated() {
		return _isAnimated;
	}

	public void setIsAnimated(Boolean a) {
		_isAnimated = a;
	}

	public Boolean isDead() {
		Boolean b = false;

		// The particle is dead when it is flagged, shrunk to scale 0.05 or less, beyond one sprite
		// height past either vertical edge of the bounds, or out of lifetime. The flag then stays
		// false until resetForReuse.
		if (!_alive || getScaleY() <= 0.05f || getY() > _bounds.getHeight() + _sprite.getHeight() || getY() < -_sprite.getHeight()
		    || _lifetime <= 0) {
			_alive = false;
			b = true;
		}

		return b;
	}

	public void initialize() {
		super.initialize();

		resetForReuse();
	}

	protected void onManagedUpdate(float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);

		if (_alive) {
			_lifetime--;

			if (_shouldStrink) {
				// With the default ratio of 0.999, the scale reaches the 0.05 death threshold
				// after about 2994 updates (0.999^2994 ≈ 0.05). That is longer than any lifetime
				// set below.
				setScale(getScaleY() * _shrinkRatio);
			}

			if (_rotation != 0 && _sprite != null) {
				_sprite.setRotation(_sprite.getRotation() + _rotation);
			}

			if (_acceleration != 0) {
				// Acceleration changes the velocity each update, so the displacement grows over
				// time. For example, a star with vY 10 and acceleration -0.2 has vY 0 after 50
				// updates.
				_vY += _acceleration;
			}

			float newX = getX() + _vX;
			float newY = getY() + _vY;

			// Coin bounce: when the coin is inside the horizontal bounds and its y drops below
			// half its own height, the vertical velocity reverses at 30% (vY -12 becomes 3.6) and
			// y is set to half the height. _bounced stops this repeating until the next reset.
			if (_type.equals(RainData.RAIN_TYPE_COIN) && !_bounced && getX() > 0 && getX() < _bounds.getWidth() && getY() < getHeight() * 0.5f) {
				_vY *= -0.3f;
				newY = getHeight() * 0.5f;
				_bounced = true;
			}

			setPosition(newX, newY);
		}
	}

	public void destroy() {
		_alive = false;

		if (_sprite != null) {
			_sprite.detachSelf();
			_sprite = null;
		}

		_originalPosition = null;

		if (_key != null) {
			try {

				// Lookup or release errors are only printed, so destroy still reaches
				// super.destroy.
				if (ResManager.getInstance() != null) {
					ResManager.getInstance().decrementUsage(_key);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.destroy();
	}

	protected void addChildren() {
		super.addChildren();

		ITextureRegion region = null;

		try {
			CreateUtils.trace(this, "addChildren() key " + _key);

			// Errors are only printed. A null region leaves _sprite unset and attaches no child.
			region = ResManager.getInstance().getTextureRegion(_key);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (region != null) {
			if (_isAnimated) {
				// When animated, the keyed region must be tiled, or this cast throws.
				TiledTextureRegion tRegion = (TiledTextureRegion) region;
				AnimatedSprite sprite = new AnimatedSprite(getCenterX(), getCenterY(), getWidth(), getHeight(), tRegion, getVertexBufferObjectManager());
				// Frames advance every 100 ms.
				sprite.animate(100);
				_sprite = sprite;
			} else {
				UniformColorSprite sprite = new UniformColorSprite(getCenterX(), getCenterY(), getWidth(), getHeight(), region, getVertexBufferObjectManager());
				_sprite = sprite;
			}

			_sprite.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

			attachChild(_sprite);
		}
	}

	public void resetForReuse() {
		setAlpha(1);
		setScale(1);

		_lifetime = 300;

		_vX = 0;
		_vY = 0;
		_rotation = 0;
		_bounced = false;

		_sprite.setAlpha(1);
		_sprite.setRotation(0);

		_alive = true;

		// Star: lifetime of 1000–2000 updates, random x, y between 0 and minus half its height,
		// scale 0.5–1.5, vX in −5..5, and vY 5–17 with -0.2 added each update. It spins by vX
		// degrees per update.
		if (_type.equals(RainData.RAIN_TYPE_STAR)) {
			setLifetime(MathUtils.random(1000, 2000));
			setPosition(MathUtils.random(0, _bounds.getWidth()), MathUtils.random(0, -getHeight() * 0.5f));
			setScale(MathUtils.random(5.0f, 15.0f) * 0.1f);

			_vX = -5.0f + MathUtils.random(0.0f, 10.0f);
			_vY = MathUtils.random(5.0f, 17.0f);
			_rotation = _vX;
			_acceleration = -0.2f;
			_shouldStrink = false;
		}
		else
			if (_type.equals(RainData.RAIN_TYPE_DROP)) {
				// Drop: starts half its height beyond the bounds height at a random x. It has vY
				// of −5 to −10 with -0.1 added each update, and no horizontal motion or spin.
				setLifetime(MathUtils.random(1000, 2000));
				setPosition(MathUtils.random(0, _bounds.getWidth()), _bounds.getHeight() + getHeight() * 0.5f);

				setScale(1);

				_vX = 0;
				_vY = -MathUtils.random(5.0f, 10.0f);

				_acceleration = -0.1f;

				_shouldStrink = false;
			}
			else if (_type.equals(RainData.RAIN_TYPE_COIN)) {
				setLifetime(MathUtils.random(1000, 2000));

				// Picks the left side when the random value is 6 to 10. x lies within 40% of the
				// width from that side's edge.
				Boolean left = (MathUtils.random(1, 10) > 5);
				float x = MathUtils.random(0, _bounds.getWidth() * 0.4f);
				if (!left) {
					x = _bounds.getWidth() - x;
				}

				setPosition(x, _bounds.getHeight() + getHeight() * 0.5f);

				setScale(1);

				// vX points inward, and is negated on the right side. vY runs from −7 to −20 with
				// -0.6 added each update, and the coin spins by vX degrees per update.
				_vX = MathUtils.random(1.0f, 20.0f);
				if (!left) {
					_vX *= -1.0f;
				}

				_vY = -MathUtils.random(7.0f, 20.0f);
				_acceleration = -0.6f;

				_rotation = _vX;

				_shouldStrink = false;
			}

		// Recorded after the type branch so it holds the randomized start point.
		_originalPosition = new PointF(getX(), getY());

		// Applied last, so it replaces the 0 set above. It is the same for every type and not
		// randomized.
		_sprite.setRotation(_startRotation);
	}
}
