/*
 * A self-moving particle for falling or rising effects. Each update it shifts by its own velocity,
 * and resetForReuse picks its spawn point, size, motion and lifetime at random according to its
 * type string. The constructor copies the key, type and bounds, then calls initialize, which ends
 * in resetForReuse. That method writes to _sprite, so addChildren must already have built the
 * sprite from the texture under _key. onManagedUpdate moves the particle, isDead reports when it
 * has left the bounds, shrunk or run out of lifetime, and destroy detaches the sprite and releases
 * its texture use.
 */
package com.evneren.gugu.create.game;

import android.graphics.PointF;

import com.evneren.gugu.create.Size;
import com.evneren.gugu.create.game.data.RainData;
import com.evneren.gugu.create.manager.ResManager;

import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.UniformColorSprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.math.MathUtils;

import javax.microedition.khronos.opengles.GL10;

public class RainParticle extends BaseNode {
    /**
     * Texture key looked up in ResManager when the sprite is built, and released again in destroy.
     */
    private String _key;
    private String _type;
    private PointF _originalPosition = null;
    /**
     * Counted in update calls, not seconds, because onManagedUpdate takes one off per frame.
     */
    private int _lifetime = 300;
    private float _radius = 10;
    private float _startRotation = 0.0f;
    private float _acceleration = 0.0f;
    /**
     * When set, each update multiplies the scale by _shrinkRatio. At 0.999, a snowflake starting
     * at scale 0.1 reaches the 0.05 death threshold after about 693 updates.
     */
    private Boolean _shouldStrink = false;
    private float _shrinkRatio = 0.999f;
    /**
     * Per-update displacement. For snow and bubbles, _vX is instead the amplitude of the sideways
     * wobble.
     */
    private float _vX = 0.0f;
    private float _vY = 0.0f;
    /**
     * Degrees added to the sprite's rotation on each update; zero skips the spin.
     */
    private float _rotation = 0.0f;
    private Sprite _sprite;
    private Boolean _alive = true;
    private Size _bounds;
    /**
     * Read only by the coin branch, so a coin bounces at most once while a ball bounces every time
     * it reaches the floor.
     */
    private Boolean _bounced = false;
    /**
     * Chooses an AnimatedSprite over a plain sprite in addChildren; it is set from
     * RainData.isFireball.
     */
    private Boolean _isAnimated = false;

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

	/**
	 * Latches _alive to false, so later calls return true without re-testing. A particle is dead
	 * when its scale is 0.05 or less, when it is more than one sprite height above the top of the
	 * bounds or below zero, or when its lifetime is used up.
	 */
	public Boolean isDead() {
    	Boolean b = false;
    	
    	if ( _alive == false || getScaleY()<=0.05f || getY()>_bounds.getHeight()+_sprite.getHeight() || getY()<(-_sprite.getHeight()) || _lifetime<=0 ) {
    		_alive = false;
    		return true;
    	}
    	
    	return b;
    }

	public RainParticle(RainData data, Size pBounds, final float pX, final float pY, final float pWidth, final float pHeight,
			final VertexBufferObjectManager pVertexBufferObjectManager) {
		super ( pX, pY, pWidth, pHeight,pVertexBufferObjectManager, true );
		_key = data.getKey();
		_type = data.getParticleType();
		_bounds = pBounds;
		
		if ( data.isFireball() == true ) {
			_isAnimated = true;
		}
    	
    	// Runs after _type and _bounds are set, because resetForReuse branches on the type and
    	// places the particle within the bounds.
    	initialize();
    }

    @Override
    public void initialize() {
    	super.initialize();

    	resetForReuse();
    }

    @Override
    protected void onManagedUpdate(final float pSecondsElapsed) {
    	// Velocity, acceleration and spin are applied once per call and not scaled by
    	// pSecondsElapsed, so the motion speed follows the frame rate.
    	super.onManagedUpdate(pSecondsElapsed);
    	
    	// A dead particle stays frozen where it stopped until it is reset or destroyed.
    	if ( _alive != true) {
    		return;
    	}

    	_lifetime--;
    	
    	if ( _shouldStrink == true ) {
    		setScale(this.getScaleY() * _shrinkRatio);
    	}

    	if ( _rotation != 0 && _sprite != null ) {
    		_sprite.setRotation(_sprite.getRotation() + _rotation);
    	}
    	
    	if ( _acceleration !=0 ) {
    		// Acceleration only changes vertical speed. With rain's -1 per update, a drop starting
    		// at -24 is at -34 after ten updates.
    		_vY += _acceleration;
    	}
    	
    	float newX = this.getX() + _vX;
    	float newY = this.getY() + _vY;
    	
    	// TWEAKS
    	if (_type.equals(RainData.RAIN_TYPE_SNOW) || _type.equals(RainData.RAIN_TYPE_BUBBLE)) {
    		// oscillate
			double wobbleValue = (this.getY() + _originalPosition.x) * 0.02;
			// X swings around the spawn x as a sine of height. With spawn x 200, y 300 and _vX 50,
			// the phase is (300+200)*0.02 = 10 rad and sin(10) ≈ -0.544, so x ≈ 172.8. Adding the
			// spawn x to the phase keeps neighbouring flakes out of step.
			newX = _originalPosition.x + (float)Math.sin(wobbleValue) * _vX;
    	}
    	else if ( _type.equals(RainData.RAIN_TYPE_BALL) ) {
    		// The ball bounces only while it is inside the bounds horizontally and less than half
    		// its height above y = 0. Its vertical speed reverses at 70% and y is clamped to that
    		// floor, so a ball hitting at -10 leaves at 7.
    		if ( this.getX() > 0 && this.getX()<_bounds.getWidth() && this.getY()<this.getHeight()*.5f ) {
    			_vY *= -0.7f;
    			newY = this.getHeight()*0.5f;
    			_bounced = true;
    		}

    	} else if ( _type.equals(RainData.RAIN_TYPE_COIN) ) {
    		// Same floor test as the ball, but only before the first bounce and keeping 30% of the
    		// speed. A coin landing at -20 rises at 6, then drops through the floor and out of the
    		// bounds.
    		if ( _bounced == false && this.getX() > 0 && this.getX()<_bounds.getWidth() && this.getY()<this.getHeight()*.5f ) {
    			_vY *= -0.3f;
    			newY = this.getHeight()*0.5f;
    			_bounced = true;
    		}

    	}
    	
    	this.setPosition(newX, newY);
    }
    
    @Override
    public void destroy() {
    	super.destroy();
    	// Marked dead first, so isDead short-circuits on _alive before it would touch the sprite
    	// that is nulled below.
    	_alive = false;

    	if ( _sprite != null ) {
	    	_sprite.detachSelf();
	    	_sprite = null;
    	}

    	_originalPosition = null;

    	// The texture use is released only when a key exists. Failures from ResManager are printed
    	// and do not stop destroy.
    	if ( _key != null ) {
    		// release texture
    		try {
    			if ( ResManager.getInstance() != null ) {
        			ResManager.getInstance().decrementUsage(_key);
    			}
    		}
    		catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    }

	@Override
	protected void addChildren() {
		super.addChildren();

		// instantiate sprite
		ITextureRegion region = null;
			try {
				CreateUtils.trace(this, "addChildren() key " + _key);
				// A failed lookup leaves region null, and then no sprite is attached.
				region = ResManager.getInstance().getTextureRegion(_key);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		
		if ( region != null ) {
			if ( _isAnimated == true ) {
				// Fireball textures must be tiled regions for this cast, and frames advance every
				// 100 ms. The sprite sits at the node's center so it covers the node's box.
				AnimatedSprite s = new AnimatedSprite ( this.getCenterX(), this.getCenterY(), this.getWidth(), this.getHeight(), (TiledTextureRegion)region, this.getVertexBufferObjectManager() );
				s.animate(100);
				_sprite = s;
			}
			else {
				Sprite s = new UniformColorSprite ( this.getCenterX(), this.getCenterY(), this.getWidth(), this.getHeight(), region, this.getVertexBufferObjectManager() );
				_sprite = s;

			}
			// Alpha blending lets the sprite alpha chosen in resetForReuse fade the particle.
			_sprite.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			
			attachChild(_sprite);
		}
	}


	/**
	 * Puts the particle back at a fresh random spawn for its type, so one instance can be
	 * recycled. _acceleration and _startRotation are not cleared in the common block, so types
	 * that don't assign them keep their earlier values.
	 */
	public void resetForReuse() {
		// reset attributes
		Boolean insideTopRegion = false;

		setAlpha(1.0f);
		setScale(1.0f);
		// 300 updates stays the lifetime for a type that matches no branch below.
		_lifetime = 300;
		_vX = 0.0f;
		_vY = 0.0f;
		_rotation = 0.0f;
		_bounced = false;

		_sprite.setAlpha(1.0f);
		_sprite.setRotation(0.0f);

		_alive = true;

		if ( _type.equals(RainData.RAIN_TYPE_SNOW) ) {
			// Snow spawns just above the top edge (bounds height plus half its height) at scale
			// 0.1 to 0.4 and drifts down at 0.1 to 1.0 per update. Its _vX, from -100 to 100, is
			// the wobble amplitude and, copied to _rotation, the spin in degrees per update.
			setLifetime(MathUtils.random(1000,2000));
			this.setPosition(MathUtils.random(0.0f, _bounds.getWidth()),_bounds.getHeight()+this.getHeight()*0.5f);
			this.setScale(MathUtils.random(1.0f, 4.0f)*0.1f);
			_vX = -100 + MathUtils.random(0.0f, 200.0f);
			_vY = -MathUtils.random(2.0f, 20.0f)*0.05f;

			_sprite.setAlpha(MathUtils.random(2.0f,10.0f)*0.1f);

			_shouldStrink = true;
			_rotation = _vX;
		} else if ( _type.equals(RainData.RAIN_TYPE_RAIN) ) {
			setLifetime(MathUtils.random(500,1000));
			this.setPosition(MathUtils.random(0.0f, _bounds.getWidth()),_bounds.getHeight()+this.getHeight()*0.5f);
			this.setScale(MathUtils.random(2.0f, 6.0f)*0.1f);
			_vX = -2 + MathUtils.random(0.0f, 4.0f);
			_vY = -MathUtils.random(23.0f, 25.0f);
			_acceleration = -1.0f;
			_shouldStrink = false;
			
			// Aligns the streak with its velocity: _vX 0 and _vY -24 give atan2 = -90°, and adding
			// 90 gives 0°.
			_startRotation = MathUtils.radToDeg( MathUtils.atan2(_vY, _vX) ) + 90.0f;
		} else if ( _type.equals(RainData.RAIN_TYPE_FIRE) ) {
			setLifetime(MathUtils.random(1000,2000));
			this.setPosition(MathUtils.random(0.0f, _bounds.getWidth()),_bounds.getHeight()+this.getWidth()*0.5f);
			this.setScale(MathUtils.random(3.0f, 10.0f)*0.1f);
			_vX = MathUtils.random(0f, 2.0f);
			_vY = -MathUtils.random(5.0f, 10.0f);
			_acceleration = -.1f;
			_shouldStrink = false;
			
			// Fire uses -_vY in the angle: _vX 0 and _vY -7 give 90°, and adding 180 gives 270°.
			_startRotation = MathUtils.radToDeg( MathUtils.atan2(-_vY, _vX) ) + 180.0f;
		} else if ( _type.equals(RainData.RAIN_TYPE_STAR)) {
			setLifetime(MathUtils.random(1000,2000));
			// Starts just below the bottom edge and is thrown up at 5 to 17 per update. The -0.2
			// acceleration turns it back down after 25 to 85 updates.
			this.setPosition(MathUtils.random(0.0f, _bounds.getWidth()),MathUtils.random(0.0f, -this.getHeight()*0.5f));
			this.setScale(MathUtils.random(5.0f, 15.0f)*0.1f);
			_vX = -5 + MathUtils.random(0f, 10f);
			_vY = MathUtils.random(5.0f, 17.0f);
			
			_rotation = _vX;
			_acceleration = -.2f;
			_shouldStrink = false;
		} else if ( _type.equals(RainData.RAIN_TYPE_BUBBLE) ) {
			setLifetime(MathUtils.random(1000,2000));
			float posX = MathUtils.random(0.0f, _bounds.getWidth());
			// When the draw exceeds 40, the bubble starts at the horizontal center instead, so
			// more than half the bubbles rise from one column.
			if ( MathUtils.random(0, 100) > 40 ) {
				posX = _bounds.getWidth()*0.5f;
			}
			this.setPosition(posX,-this.getHeight()*0.5f);
			this.setScale(MathUtils.random(1.0f, 7.0f)*0.1f);
			_vX = MathUtils.random(0f, 200.0f) - 100;
			_vY = MathUtils.random(1.0f, 30.0f)*0.05f;
			
			_shouldStrink = true;
		} else if ( _type.equals(RainData.RAIN_TYPE_DROP) ) {
			setLifetime(MathUtils.random(1000,2000));
			this.setPosition(MathUtils.random(0.0f, _bounds.getWidth()),_bounds.getHeight()+this.getHeight()*0.5f);
			this.setScale(1.0f);
			_vX = 0.0f;
			_vY = -MathUtils.random(5.0f, 10.0f);
			_acceleration = -.1f;
			_shouldStrink = false;
		} else if ( _type.equals(RainData.RAIN_TYPE_BALL) ) {
			setLifetime(MathUtils.random(1000,2000));
			this.setPosition(MathUtils.random(0.0f, _bounds.getWidth()),_bounds.getHeight()+this.getHeight()*0.5f);
			this.setScale(1.0f);
			_vX = MathUtils.random(0f, 40f) - 20f;
			_vY = -MathUtils.random(5.0f, 17.0f);
			_acceleration = -.6f;
			_rotation = _vX;
			
			_shouldStrink = false;
		} else if ( _type.equals(RainData.RAIN_TYPE_VERTICAL) ) {
			setLifetime(MathUtils.random(1000,2000));
			this.setPosition(MathUtils.random(0.0f, _bounds.getWidth()),MathUtils.random(0.0f, -this.getHeight()*0.5f));
			this.setScale(MathUtils.random(5.0f, 15.0f)*0.1f);
			
			_vX = -5 + MathUtils.random(0f, 10f);
			_vY = MathUtils.random(5.0f, 17.0f);
			_acceleration = -.2f;
			
			_shouldStrink = false;
		} else if ( _type.equals(RainData.RAIN_TYPE_COIN) ) {
			setLifetime(MathUtils.random(1000,2000));
			
			// make coins appear along one verticle edge
			insideTopRegion = MathUtils.random(1, 10) > 5;
			
			float x = MathUtils.random(0.0f, _bounds.getWidth()*0.4f);
			if ( !insideTopRegion ) {
				// Mirrors the offset so right-side coins start in the last 40% of the width. The
				// sign flip below sends every coin toward the middle.
				x = _bounds.getWidth() - x;
			}
			
			this.setPosition(x,_bounds.getHeight()+this.getHeight()*0.5f);
			this.setScale(1.0f);
			_vX = MathUtils.random(1.0f, 20f);
			if ( !insideTopRegion ) {
				_vX *= -1.0f;
			}
			_vY = -MathUtils.random(7.0f, 20.0f);
			_acceleration = -.6f;
			_rotation = _vX;
			
			_shouldStrink = false;
		}

		// Recorded after the spawn position is set, because the snow and bubble wobble is centered
		// on this x.
		_originalPosition = new PointF ( this.getX(),this.getY() );

		_sprite.setRotation(_startRotation);
	}
}
