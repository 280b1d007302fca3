/*
 * A touchable button node that draws one TiledSprite icon and picks its tile from the press state:
 * tile 0 for normal, 1 for pressed and 2 for disabled. The two convenience constructors wrap one
 * or two plain regions into a tiled region and delegate to the first constructor, which records
 * the tile count and calls initialize. addChildren builds and centers the icon and sets the normal
 * state. changeState, onAreaTouched and setEnabled all need that icon to exist. A touch released
 * inside the button after pressing it calls the OnClickListener.
 */
package com.evneren.gugu.create.game;

import android.opengl.GLES20;

import org.andengine.entity.sprite.TiledSprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.debug.Debug;

public class SizedButton extends BaseNode {

	// ===========================================================
	// Inner enum
	// ===========================================================

	public static enum State {
		NORMAL(0),
		PRESSED(1),
		DISABLED(2);

		private final int mTiledTextureRegionIndex;

		private State(final int pTiledTextureRegionIndex) {
			this.mTiledTextureRegionIndex = pTiledTextureRegionIndex;
		}

		public int getTiledTextureRegionIndex() {
			return this.mTiledTextureRegionIndex;
		}
	}

	// ===========================================================
	// Fields
	// ===========================================================

	protected OnClickListener _onClickListener;

	protected ITiledTextureRegion _tiledTextureRegion;
	protected State _state;
	protected TiledSprite _icon;
	protected boolean _enabled;
	/**
	 * Number of tiles in the region, limited to 1–3 by addChildren. A state whose index is not
	 * below this count falls back to tile 0.
	 */
	protected final int _stateCount;
	/**
	 * A zero in either icon dimension makes the icon take its size from the texture region
	 * instead.
	 */
	protected float _iconWidth = 0;
	protected float _iconHeight = 0;
	/**
	 * Caller data carried with the button; nothing in this class reads it.
	 */
	protected Object _data;

	// ===========================================================
	// Constructors
	// ===========================================================

    public SizedButton ( final float pX, final float pY,
	    final float pWidth, final float pHeight,
		final float pIconWidth, final float pIconHeight,
		final ITiledTextureRegion pTiledTextureRegion,
		final VertexBufferObjectManager pVertexBufferObjectManager,
		final OnClickListener pOnClickListener) {
        super(pX, pY, pWidth, pHeight, pVertexBufferObjectManager, true);

        _tiledTextureRegion = pTiledTextureRegion;
        _enabled = true;
        _onClickListener = pOnClickListener;

        // Set before initialize() runs at the end of this constructor.
        this._stateCount = pTiledTextureRegion.getTileCount();
        
        _iconWidth = pIconWidth;
        _iconHeight = pIconHeight;

        initialize();
    }

	public SizedButton(final float pX, final float pY,
		    final float pWidth, final float pHeight,
			final float pIconWidth, final float pIconHeight,			
			final ITextureRegion pNormalTextureRegion,
			final ITextureRegion pPressedTextureRegion,
			final VertexBufferObjectManager pVertexBufferObjectManager,
			final OnClickListener pOnClickListener) {
		this(pX, pY,
			 pWidth, pHeight,
			 pIconWidth, pIconHeight,
			new TiledTextureRegion(pNormalTextureRegion.getTexture(), false, pNormalTextureRegion, pPressedTextureRegion),
			pVertexBufferObjectManager, pOnClickListener);
	}

	public SizedButton(final float pX, final float pY,
		    final float pWidth, final float pHeight,
			final float pIconWidth, final float pIconHeight,			
			final ITextureRegion pNormalTextureRegion,
			final VertexBufferObjectManager pVertexBufferObjectManager,
			final OnClickListener pOnClickListener) {
		this(pX, pY,
			 pWidth, pHeight,
			 pIconWidth, pIconHeight,		
			new TiledTextureRegion(pNormalTextureRegion.getTexture(), pNormalTextureRegion),
			pVertexBufferObjectManager, pOnClickListener);
	}

	// ===========================================================
	// Getter & Setter
	// ===========================================================
	
	public State getState() {
		return this._state;
	}
	
	public boolean isEnabled() {
		return this._enabled;
	}

	public void setEnabled(final boolean pEnabled) {
		this._enabled = pEnabled;

		// Enabling only lifts the DISABLED state. A button that is NORMAL or PRESSED keeps its
		// state.
		if(this._enabled && this._state == State.DISABLED) {
			this.changeState(State.NORMAL);
		} else if(!this._enabled) {
			this.changeState(State.DISABLED);
		}
	}

	public boolean isPressed() {
		return this._state == State.PRESSED;
	}
	
	public Object getData() {
		return this._data;
	}
	public void setData(Object d) {
		this._data = d;
	}
	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

    @Override
    public void initialize() {
    	CreateUtils.trace(this,"initialize() ");
    	super.initialize();
        this.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    }

	@Override
	protected void addChildren() {
		super.addChildren();
		
		if ( _iconWidth != 0 && _iconHeight != 0 ) {
			_icon = new TiledSprite ( 0,0, _iconWidth, _iconHeight, _tiledTextureRegion, this.getVertexBufferObjectManager() );
		}
		else {
			_icon = new TiledSprite ( 0,0, _tiledTextureRegion, this.getVertexBufferObjectManager() );
		}
		
        _icon.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		attachChild(_icon);
    	// Positioned after attaching, at this node's center in its own coordinates, so the icon is
    	// centered within the button.
    	_icon.setX(this.getCenterX());
    	_icon.setY(this.getCenterY());

		// A tiled region with 0 or more than 3 tiles is rejected with IllegalArgumentException.
		switch (this._stateCount) {
			case 1:
			case 2:
			case 3:
				this.changeState(State.NORMAL);
				break;

			default:
				throw new IllegalArgumentException("The supplied " + ITiledTextureRegion.class.getSimpleName() + " has an unexpected amount of states: '" + this._stateCount + "'.");
		}
	}	
	
	// ===========================================================
	// Methods
	// ===========================================================

	public void setOnClickListener(final OnClickListener pOnClickListener) {
		this._onClickListener = pOnClickListener;
	}

	@Override
	public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
		// The branch order matters. A disabled button ignores the gesture, and a down press sets
		// PRESSED. A cancel, or any event outside the button, clears the press, so a later release
		// there no longer clicks. Only a release while still PRESSED returns to NORMAL and fires
		// the listener. Every event is consumed by returning true.
		if(!this.isEnabled()) {
			this.changeState(State.DISABLED);
		} else if(pSceneTouchEvent.isActionDown()) {
			this.changeState(State.PRESSED);
		} else if(pSceneTouchEvent.isActionCancel() || !this.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
			this.changeState(State.NORMAL);
		} else if(pSceneTouchEvent.isActionUp()) {
			if(this._state == State.PRESSED) {
				this.changeState(State.NORMAL);
				if(this._onClickListener != null) {
					this._onClickListener.onClick(this, pTouchAreaLocalX, pTouchAreaLocalY);
				}
			}
		}
		return true;
	}

	/**
	 * Allows subclasses to apply toggle behavior
	 */
	public void toggle() {}

	@Override
	public boolean contains(final float pX, final float pY) {
		// An invisible button never contains a point, so in onAreaTouched any event on it resets
		// it to NORMAL.
		return !this.isVisible()
           ? false
           : super.contains(pX, pY);
	}

	public void changeState(final State pState) {
		// Requests for the current state are ignored. _state starts null, so the first call always
		// applies.
		if(pState != this._state) {
			this._state = pState;

			final int stateTiledTextureRegionIndex = this._state.getTiledTextureRegionIndex();

			// For example, a one-tile button asked to show PRESSED has index 1 ≥ 1, so it keeps
			// tile 0 at 0.7 alpha and logs a warning. A two-tile button does the same for
			// DISABLED.
			if(stateTiledTextureRegionIndex >= this._stateCount) {
				this._icon.setCurrentTileIndex(0);
				this._icon.setAlpha(0.7f);
				Debug.w(this.getClass().getSimpleName() + " changed its " + State.class.getSimpleName() + " to " + pState.toString() + ", which doesn't have a " + ITextureRegion.class.getSimpleName() + " supplied. Applying default " + ITextureRegion.class.getSimpleName() + ".");
			} else {
				this._icon.setAlpha(1f);
				this._icon.setCurrentTileIndex(stateTiledTextureRegionIndex);
			}
		}
	}

	// ===========================================================
	// Inner and Anonymous Classes
	// ===========================================================

	public static interface OnClickListener {
		/**
		 * Receives the button and the touch point in the button's local coordinates at release.
		 */
		public void onClick(SizedButton pSizedButton, float pTouchAreaLocalX, float pTouchAreaLocalY);
	}

}
