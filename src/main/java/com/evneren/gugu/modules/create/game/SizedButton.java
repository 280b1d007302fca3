/*
 * A touchable node that shows a TiledSprite icon at its center and picks the tile from the button
 * state: tile 0 for normal, 1 for pressed, 2 for disabled. Touch handling moves between these
 * states and calls the OnClickListener only on an up that follows a press. setEnabled forces or
 * leaves the disabled state. Regions may have one to three tiles, and a state without its own tile
 * shows tile 0 at 0.7 alpha.
 */
package com.evneren.gugu.modules.create.game;

import android.opengl.GLES20;

import org.andengine.entity.sprite.TiledSprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.debug.Debug;

public class SizedButton extends BaseNode
{
	// ===========================================================
	// Fields
	// ===========================================================
	protected float _iconWidth = 0;
	/**
	 * If either icon dimension is zero, the icon takes the texture region's own size.
	 */
	protected float _iconHeight = 0;

	/**
	 * Null until the first changeState, so the first state change always applies.
	 */
	protected State _state;

	protected TiledSprite _icon;
	protected ITiledTextureRegion _tiledTextureRegion;
	/**
	 * Number of tiles. States whose index is at or above this fall back to tile 0.
	 */
	protected int _stateCount;
	protected OnClickListener _onClickListener;
	protected boolean _enabled;
	protected Object _data;

	// ===========================================================
	// Constructors
	// ===========================================================
	public SizedButton(final float pX, final float pY, final float pWidth, final float pHeight, final float pIconWidth, final float pIconHeight, final ITiledTextureRegion pTiledTextureRegion, final VertexBufferObjectManager pVertexBufferObjectManager, final OnClickListener pOnClickListener) {
		super(pX, pY, pWidth, pHeight, pVertexBufferObjectManager,true);

		this._tiledTextureRegion = pTiledTextureRegion;
		this._enabled = true;
		this._onClickListener = pOnClickListener;

		this._stateCount = pTiledTextureRegion.getTileCount();

		_iconWidth = pIconWidth;
		_iconHeight = pIconHeight;

		this.initialize();
	}

	public SizedButton(final float pX, final float pY, final float pWidth, final float pHeight, final float pIconWidth, final float pIconHeight, final ITextureRegion pNormalTextureRegion, final ITextureRegion pPressedTextureRegion, final VertexBufferObjectManager pVertexBufferObjectManager, final OnClickListener pOnClickListener) {
		// Builds a two-tile region of normal and pressed, so DISABLED has no tile and falls back.
		this(pX, pY, pWidth, pHeight,pIconWidth,pIconHeight, new TiledTextureRegion(pNormalTextureRegion.getTexture(), false, pNormalTextureRegion, pPressedTextureRegion), pVertexBufferObjectManager, pOnClickListener);
	}

	public SizedButton(final float pX, final float pY, final float pWidth, final float pHeight, final float pIconWidth, final float pIconHeight, final ITextureRegion pNormalTextureRegion, final VertexBufferObjectManager pVertexBufferObjectManager, final OnClickListener pOnClickListener) {
		// Builds a one-tile region, so pressed and disabled both fall back to tile 0, dimmed to
		// 0.7.
		this(pX, pY, pWidth, pHeight,pIconWidth,pIconHeight,  new TiledTextureRegion(pNormalTextureRegion.getTexture(), pNormalTextureRegion), pVertexBufferObjectManager, pOnClickListener);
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

		// Enabling only leaves DISABLED, and a pressed or normal state is kept. Disabling always
		// switches to DISABLED.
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
		return _data;
	}

	public void setData(Object d) {
		_data = d;
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	public void initialize()
	{
		CreateUtils.trace(this, "initialize() ");
		super.initialize();

		setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
	}

	protected void addChildren() {
		super.addChildren();

		// Both icon dimensions must be nonzero to override the region's size.
		if(_iconWidth != 0 && _iconHeight != 0){
			this._icon = new TiledSprite(0, 0, _iconWidth,_iconHeight, this._tiledTextureRegion, this.getVertexBufferObjectManager());
		}else{
			this._icon = new TiledSprite(0, 0, this._tiledTextureRegion, this.getVertexBufferObjectManager());
		}

		_icon.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		attachChild(_icon);

		_icon.setX(getCenterX());
		_icon.setY(getCenterY());

		// Only 1 to 3 tiles are accepted. A 4-tile region, for example, throws here while the
		// children are built.
		switch(this._stateCount) {
			case 1:
			case 2:
			case 3:
				this.changeState(State.NORMAL);
				break;
			default:
				throw new IllegalArgumentException("The supplied " + ITiledTextureRegion.class.getSimpleName() + " has an unexpected amount of states: '" + this._stateCount + "'.");
		}

	}

	public void setOnClickListener(final OnClickListener pOnClickListener) {
		this._onClickListener = pOnClickListener;
	}

	@Override
	public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
		// Order matters. Disabled overrides everything, and a down always presses. A cancel or a
		// pointer outside the area resets to normal before an up is checked, so releasing outside
		// never clicks. A move inside after a down matches no branch and stays pressed.
		if(!this.isEnabled()) {
			this.changeState(State.DISABLED);
		} else if(pSceneTouchEvent.isActionDown()) {
			this.changeState(State.PRESSED);
		} else if(pSceneTouchEvent.isActionCancel() || !this.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
			this.changeState(State.NORMAL);
		} else if(pSceneTouchEvent.isActionUp() && this._state == State.PRESSED){
			// The state is reset before the listener runs, so the listener sees NORMAL.
			this.changeState(State.NORMAL);
			if(this._onClickListener != null) {
				this._onClickListener.onClick(this, pTouchAreaLocalX, pTouchAreaLocalY);
			}
		}

		// The touch is reported as handled in every case, including when disabled.
		return true;
	}

	@Override
	public boolean contains(final float pX, final float pY) {
		// A hidden button contains no point, so in onAreaTouched a touch on it counts as outside.
		if(!this.isVisible()) {
			return false;
		} else {
			return super.contains(pX, pY);		
		}
	}

	// ===========================================================
	// Methods
	// ===========================================================

	public void changeState(State pState) {
		// Setting the current state again does nothing, so repeated move events cause no tile or
		// alpha work.
		if(pState != this._state) {
			this._state = pState;
			final int stateTiledTextureRegionIndex = this._state.getTiledTextureRegionIndex();

			// For example, PRESSED (index 1) on a one-tile button gives 1 >= 1, so it shows tile 0
			// at alpha 0.7 and logs a warning.
			if(stateTiledTextureRegionIndex >= this._stateCount) {
				this._icon.setCurrentTileIndex(0);
				this._icon.setAlpha(0.7f);
				Debug.w(this.getClass().getSimpleName() + " changed its " + State.class.getSimpleName() + " to " + pState.toString() + ", which doesn't have a " + ITextureRegion.class.getSimpleName() + " supplied. Applying default " + ITextureRegion.class.getSimpleName() + ".");
			} else {
				this._icon.setAlpha(1.0f);
				this._icon.setCurrentTileIndex(stateTiledTextureRegionIndex);
			}
		}
	}

	// 可以设置小图片, 而区域大小不变
	public void setIcon(ITextureRegion pNormalTextureRegion) {
		// Wraps the region as a single tile, so afterwards only NORMAL has its own tile.
		ITiledTextureRegion pTiledTextureRegion = new TiledTextureRegion(pNormalTextureRegion.getTexture(), pNormalTextureRegion);

		this._tiledTextureRegion = pTiledTextureRegion;
		this._stateCount = pTiledTextureRegion.getTileCount();

		if(_icon != null){
			// The old icon is detached so it does not stay on the node when initialize runs again.
			_icon.detachSelf();
		}

		this.initialize();
	}
	// ===========================================================
	// Inner and Anonymous Classes
	// ===========================================================

	public static interface OnClickListener {
		// ===========================================================
		// Methods
		// ===========================================================

		public void onClick(final SizedButton pSizedButton, final float pTouchAreaLocalX, final float pTouchAreaLocalY);
	}

	/**
	 * Each state carries the tile index it shows: NORMAL 0, PRESSED 1, DISABLED 2.
	 */
	public static enum State {
		// ===========================================================
		// Elements
		// ===========================================================

		/**
		 * The normal state of the {@link SizedButton}.
		 */
		NORMAL(0),

		/**
		 * The pressed state of the {@link SizedButton}.
		 */
		PRESSED(1),

		/**
		 * The disabeld state of the {@link SizedButton}.
		 */
		DISABLED(2);

		// ===========================================================
		// Fields
		// ===========================================================

		private final int mTiledTextureRegionIndex;

		// ===========================================================
		// Constructors
		// ===========================================================

		private State(final int pTiledTextureRegionIndex) {
			this.mTiledTextureRegionIndex = pTiledTextureRegionIndex;
		}

		// ===========================================================
		// Getter & Setter
		// ===========================================================

		public int getTiledTextureRegionIndex() {
			return this.mTiledTextureRegionIndex;

		}
	}
}
