/*
 * Shows one placed resource in an AndEngine editor scene as a node that can be selected, rotated,
 * scaled and flipped, and writes each change back into a ResData record. loadEntity() finds the
 * resource through ResManager as a bundled, cached cloud or camera file. It builds a plain or
 * animated sprite inside a centred holder entity. If the texture is not found locally, it shows a
 * spinning loading icon while a single download runs, and then calls initialize() again. Rotation
 * and flip go on the holder and scale goes on the node itself. Selection shows a dashed highlight
 * and an outline of the rotated bounds, and those bounds also decide where touches register.
 */
package com.evneren.gugu.create.game;

import android.opengl.GLES20;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.evneren.gugu.api.API;
import com.evneren.gugu.create.Size;
import com.evneren.gugu.create.controllers.EditorController;
import com.evneren.gugu.create.game.data.BgData;
import com.evneren.gugu.create.game.data.ResData;
import com.evneren.gugu.create.manager.ResManager;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.utils.TPUtil;

import java.io.File;
import java.util.ArrayList;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.UniformColorSprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.adt.color.Color;
import org.andengine.util.algorithm.collision.BaseCollisionChecker;
import org.andengine.util.algorithm.collision.EntityCollisionChecker;
import org.andengine.util.math.MathUtils;
import org.andengine.util.modifier.ease.EaseCubicIn;
import org.andengine.util.modifier.ease.EaseCubicOut;

/**
 * The _bounds field starts as the constructor size and is later replaced by the rotated sprite
 * bounds. _failed counts download attempts. _sprite stays null until a texture is found, and
 * several methods here need it loaded.
 */
public class DrawEntity extends BaseNode {

	public static final float DRAG_STATE_SCALE = 1.1f;
	
	/**
	 * ResManager key of the texture region that the loading icon draws while a download is
	 * pending.
	 */
	public static final String LOADING_IMAGE_KEY = "res-loading";
	
	/**
	 * This is static, so every instance shares it. Positions are divided by it before being stored
	 * in ResData: with a value of 2, a node at x 101 stores round(50.5) = 51.
	 */
	public static float WORLD_SCALE = 1.0f;

	/**
	 * Fraction of the bounds trimmed from each side in containsSceneCoords(), so only the inner
	 * 60% of the width and height accepts touches.
	 */
	public static final float TP_TOUCH_DELTA = 0.2f;
	
	// Data Instance
	protected ResData _entityData;
	
	// Scene bounds
	protected Size _bounds;
	
	// Vertices for containment calculation
	protected float [] VERTICES_CONTAINS_TMP = new float[8];
	
	// Sprite holder for rotation and scaling
	protected Entity _spriteHolder;
	
	// Main sprite that displays the image
	protected Sprite _sprite;
	
	// Rect representing selection
	protected BaseNode _highlight;
	
	// Remote loading failure count
	protected int _failed = 0;
	
	// Loading icon sprite - displayed while remote resource is loading
	protected UniformColorSprite _loadingIcon;
	
	// Custom remove queue - entities detached on the next update
	protected ArrayList<DrawEntity> _removeQueue;
	
	// Flag for marking entity as selected
	protected Boolean _selected = false;
	
	// Outline of the measured scene bounds while selected
	protected BaseNode _boundsLight;
	
	// Margins for touch detection
	protected float _marginW = 0;
	protected float _marginH = 0;
	/**
	 * Last value given to setAlpha(), kept apart from the sprite so getAlpha() works before a
	 * sprite exists. Fades change only the sprite and do not update this value.
	 */
	protected float _alpha = 1;
	/**
	 * Degrees added to the loading icon's rotation on every managed update, so the spin speed
	 * follows the frame rate.
	 */
	protected float _loadingSpeed = Constants.TP_LOADING_SPEED;
	
	/**
	 * Builds a bare node with no entity data or bounds and without calling initialize(). Methods
	 * that read _entityData or _bounds, such as containsSceneCoords() and rotateEntity(), need
	 * those set before use.
	 */
	public DrawEntity(float pX, float pY, float pWidth, float pHeight, VertexBufferObjectManager pVertexBufferObjectManager, Boolean pManualUpdate) {
		super(pX, pY, pWidth, pHeight, pVertexBufferObjectManager, pManualUpdate);
	}
	
	/**
	 * The given size becomes the first _bounds used for hit testing. initialize() then sets up the
	 * node and applies the stored scale, rotation and flip.
	 */
	public DrawEntity(ResData pData, float pX, float pY, float pWidth, float pHeight, VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pWidth, pHeight, pVertexBufferObjectManager, true);
		_entityData = pData;
		_bounds = new Size(pWidth, pHeight);
		setMouseChildren(true);
		setUserInteractionEnabled(true);
		initialize();
	}
	
	/* -----------------------------------------------------------------------------------------------------------------
	 * Getters - Setters
	 * ----------------------------------------------------------------------------------------------------------------- */
	public ResData getEntityData() {
		return _entityData;
	}
	public void setEntityData(ResData pE) {		
		_entityData = pE;
	}
	
	public Boolean getSelected() {
		return _selected;
	}
	public void setSelected(Boolean s) {
		_selected = s;
	}
	
	public float getMarginW() {
		return _marginW;
	}
	public void setMarginW(float w) {
		_marginW = w;
	}
	
	public float getMarginH() {
		return _marginH;
	}
	public void setMarginH(float h) {
		_marginH = h;
	}
	
	/**
	 * Rotation lives on the sprite holder, not on the node, so 0 is returned until
	 * setupEntityHolders() has created the holder.
	 */
	public float getEntityRotation() {
		return (_spriteHolder != null) ? _spriteHolder.getRotation() : 0;
	}
	/**
	 * scaleEntity() scales the node itself on both axes, so the Y scale stands for the whole
	 * entity.
	 */
	public float getEntityScale() {
		return getScaleY();
	}
	/**
	 * Needs a loaded sprite and holder. Returns the axis-aligned box around the sprite turned by
	 * the holder angle, without the node scale.
	 */
	public Size getMeasuredBounds() {
		return CreateUtils.getMeasuredBounds(_sprite.getWidth(), _sprite.getHeight(), _spriteHolder.getRotation());
	}
	/* ----------------------------------------------------------------------------------------------------------------- */
	
	/* -----------------------------------------------------------------------------------------------------------------
	 * Property Overrides
	 * ----------------------------------------------------------------------------------------------------------------- */
	@Override
	public void setAlpha(float pAlpha) {
		// The value is stored even when no sprite is loaded yet, but a sprite created later by
		// loadEntity() is not given it.
		_alpha = pAlpha;
		if (_sprite != null) {
			_sprite.setAlpha(pAlpha);
		}
	}
	
	@Override
	public float getAlpha() {
		return _alpha;
	}
	
	@Override
	public void setX(float x) {
		super.setX(x); 
		
		// Stores the position in world units, rounded to an int, so ResData follows every move;
		// setPosition() does the same for both axes.
		if (_entityData != null)
			_entityData.setBoundX(Math.round(x / WORLD_SCALE));
	}

	@Override
	public void setY(float y) {
		super.setY(y); 
		
		if (_entityData != null)
			_entityData.setBoundY(Math.round(y / WORLD_SCALE));
	}
	
	/**
	 * Needs a parent. Converts the node position from the parent's space to scene coordinates, the
	 * reverse of setByScenePosition().
	 */
	public float[] getLatestSceneCenterCoordinates() {
		float [] verts = getParent().convertLocalCoordinatesToSceneCoordinates(getX(), getY());
		return verts;
	}
	
	@Override
	public void setZIndex(int pZIndex) {
		super.setZIndex(pZIndex);
	}
	
	@Override
	public void setZIndexWithoutSort(int pZIndex) {
		super.setZIndexWithoutSort(pZIndex); 
	}
	/* ----------------------------------------------------------------------------------------------------------------- */
	
	
	/* -----------------------------------------------------------------------------------------------------------------
	 * Overrides
	 * ----------------------------------------------------------------------------------------------------------------- */
	@Override
	public void destroy() {
		// Once the queue is null, onManagedUpdate() skips any detaches that were still pending.
		if (_removeQueue != null) {
			_removeQueue.clear();
			_removeQueue = null;
		}
		
		super.destroy();
		
		// The key is read before _entityData is cleared, so the usage count taken in loadEntity()
		// can be released once a sprite was loaded. This requires entity data to still be present
		// when destroy() runs.
		String key = _entityData.getKey();
		try {
			if (_sprite != null)
				ResManager.getInstance().decrementUsage(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Entity data is gone after this, so toString() and the transform methods that write to
		// the data must not be called after destroy().
		_entityData = null;
		
		clearLoading();
		
		// The sprite is detached from the holder before the holder's other children are removed.
		// Both references are dropped, so the entity reads as unloaded afterwards.
		if (_sprite != null) {
			_sprite.detachSelf();
			_sprite = null;
		}
		if (_spriteHolder != null) {
			_spriteHolder.detachChildren();
			_spriteHolder = null;
		}
		
		// The highlight sits on _baseLayer rather than the holder, so it is destroyed and detached
		// on its own. The bounds outline reference is only dropped here, whereas clearSelection()
		// destroys it.
		if (_highlight != null) {
			_highlight.destroy();
			_highlight.detachSelf();
			_highlight = null;
		}
		
		_boundsLight = null;
		_bounds = null;
		
	}
	
	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);
		
		// While a download is pending, the icon turns by a fixed step per frame and does not use
		// pSecondsElapsed.
		if (_loadingIcon != null) {
			float rot = _loadingIcon.getRotation();
			rot += _loadingSpeed;
			_loadingIcon.setRotation(rot);
		}
		
		// Queued entities are detached only after the base update for this frame has run. The
		// queue is then emptied so each entity is detached once.
		if (_removeQueue != null && _removeQueue.size() > 0) {
			for (DrawEntity entity : _removeQueue) {
				entity.detachSelf();
			}
			
			_removeQueue.clear();
		}
	}

	@Override
	protected void invalidate() {
		super.invalidate();
	
		// Every base invalidation also refreshes the bounds outline, which replaces _bounds while
		// the entity is selected.
		updateHighlight();
	}
	
	@Override
	public boolean containsSceneCoords(float pX, float pY) {
		// Margins are recomputed from _bounds on every call, overwriting anything set through
		// setMarginW() or setMarginH(). Example: bounds of 120x80 on a 100x80 node give margins of
		// 24 and 16, an inner box of 72x48, and a bottom-left corner at (-10+24, 0+16) = (14, 16).
		// Wider rotated bounds therefore stay centred on the node.
		_marginW = _bounds.getWidth() * TP_TOUCH_DELTA;
		_marginH = _bounds.getHeight() * TP_TOUCH_DELTA;
		float adjustedW = _bounds.getWidth() - (_marginW * 2);
		float adjustedH = _bounds.getHeight() - (_marginH * 2);
		float wDiff = (_bounds.getWidth() - getWidth()) * 0.5f;
		float hDiff = (_bounds.getHeight() - getHeight()) * 0.5f;
		float botLeftX = -wDiff + _marginW;
		float botLeftY = -hDiff + _marginH;
		// The four corners are transformed into scene space and stored as x,y pairs in the shared
		// 8-float buffer. That buffer is then tested as a 4-vertex polygon.
		EntityCollisionChecker.fillVertices(botLeftX, botLeftY, adjustedW, adjustedH, getLocalToSceneTransformation(), VERTICES_CONTAINS_TMP);
		
		return BaseCollisionChecker.checkContains(VERTICES_CONTAINS_TMP, 4, pX, pY);		
	}
	
	@Override
	public Boolean hasEntityModifiers() {
		// A sprite with running modifiers, such as a fade, counts as busy even when the node
		// itself has none.
		return (_sprite != null && _sprite.getEntityModifierCount() > 0) ? Boolean.valueOf(true) : super.hasEntityModifiers();
	}
	
	@Override
	protected void addChildren() {
		// The holders are built before loadEntity(), which attaches the sprite to _spriteHolder
		// and needs it to exist.
		super.addChildren();
		
		setupEntityHolders();
		loadEntity();
	}
	
	@Override
	public void initialize() {
		setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		setBGColor(Color.TRANSPARENT);
		
		// Every initialize() makes a fresh queue, including the one triggered after a download, so
		// any entries queued before are dropped.
		_removeQueue = new ArrayList<DrawEntity>();
		
		super.initialize();
		
		// Applied after the base initialization; the calls guard against a missing highlight or
		// holder. Each of the three calls also writes its value back into the same data.
		if (_entityData != null) {
			scaleEntity(_entityData.getScale());
			rotateEntity(_entityData.getRotation());
			setEntityFlip(_entityData.getFlip());
		}
		
	}
	
	public void setPosition(float xCoord, float yCoord) {
		super.setPosition(xCoord, yCoord); 
		
		if (_entityData != null) {
			_entityData.setBoundX(Math.round(xCoord / WORLD_SCALE));
			_entityData.setBoundY(Math.round(yCoord / WORLD_SCALE));
		}
	}
	
	protected void setupEntityHolders() {		
		
		// Init highlight
		_highlight = createBaseNode(getWidth(), getHeight());
		// Centred on the node and sized to its unscaled width and height. rotateEntity() turns it
		// along with the holder even though it lives on _baseLayer.
		_highlight.setPosition(getCenterX(), getCenterY());
		// The fill gets a reduced alpha, so the border colour is parsed separately and keeps the
		// alpha from the hex string.
		Color color = CreateUtils.fromHexString(Constants.TP_HIGHLIGHT_COLOR);
		color.setAlpha(Constants.TP_DRAW_MEDIUM_ALPHA);
		Color borderColor = CreateUtils.fromHexString(Constants.TP_HIGHLIGHT_COLOR);
		_highlight.setColor(color);
		_highlight.setBorder(true, true, true, true, BaseNode.Border.DASHED, borderColor, Constants.TP_DRAW_BORDER);
		_highlight.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		_baseLayer.attachChild(_highlight);
		// Hidden until select() or multiSelect() shows it.
		_highlight.setVisible(false);
				
		// Init sprite holder
		_spriteHolder = new Entity();
		// The holder carries the rotation and the flip's negative X scale, so those transforms
		// reach the sprite without changing the node's own position.
		attachChild(_spriteHolder);
		_spriteHolder.setPosition(getCenterX(), getCenterY());
		
	}
	
	public void prepareForExport() {
		// Scale, rotation and z-index are written first, then the current position in world units,
		// rounded as in setX().
		prepareForExportExcludePosition();
		
		if (_entityData != null) {
			_entityData.setBoundX(Math.round(getX() / WORLD_SCALE));
			_entityData.setBoundY(Math.round(getY() / WORLD_SCALE));
		}
	}
	
	public void prepareForExportExcludePosition() {
		if (_entityData != null) 
			_entityData.setScale(getEntityScale());
		
		if (_entityData != null)
			_entityData.setRotation(getEntityRotation());
		
		if (_entityData != null)
			_entityData.setZIndex(getZIndex());
	}
	/* ----------------------------------------------------------------------------------------------------------------- */
	
	/* -----------------------------------------------------------------------------------------------------------------
	 * Main
	 * ----------------------------------------------------------------------------------------------------------------- */
	public void rotateEntity(float n) {
		if (EditorController.isClampEnabled()) {
			// Snapping only happens while clamping is on, and it compares the distance to the
			// nearest multiple of 90, so 181 and 179 become 180. A snapped angle turns both outlines
			// to the clamp colour; otherwise they go back to the normal highlight colour.
			float remainder = n - Math.round(n / 90.0f) * 90.0f;
			if (Math.abs(remainder) < Constants.TP_ANGLE_CLAMP_DEVIATION) {
				n = Math.round(n / 90.0) * 90.0f;
				
				Color clampColor = CreateUtils.fromHexString(Constants.TP_HIGHLIGHT_CLAMP_COLOR);
				if (_highlight != null)
					_highlight.setBorderColor(clampColor);
				if (_boundsLight != null)
					_boundsLight.setBorderColor(clampColor);
				
			} else {
				Color clampColor = CreateUtils.fromHexString(Constants.TP_HIGHLIGHT_COLOR);
				if (_highlight != null)
					_highlight.setBorderColor(clampColor);
				if (_boundsLight != null)
					_boundsLight.setBorderColor(clampColor);
			}
		}
		
		// The holder and the highlight turn by the same angle. The bounds outline is instead
		// resized to the rotated box by updateHighlight().
		if (_spriteHolder != null)
			_spriteHolder.setRotation(n);
		if (_highlight != null)
			_highlight.setRotation(n);
		
		_invalidated = false;
		// This is written unconditionally, so entity data must be present.
		_entityData.setRotation(n);
	}
	
	public void scaleEntity(float s) {
		if (EditorController.isClampEnabled()) {
			// With clamping on, any scale within TP_ANGLE_SCALE_DEVIATION of 1 becomes exactly 1
			// and both outlines take the clamp colour. Any other scale resets them to the normal
			// highlight colour.
			float diff = s - 1;
			if (Math.abs(diff) < Constants.TP_ANGLE_SCALE_DEVIATION) {
				s = 1;
				
				Color clampColor = CreateUtils.fromHexString(Constants.TP_HIGHLIGHT_CLAMP_COLOR);
				if (_highlight != null)
					_highlight.setBorderColor(clampColor);
				if (_boundsLight != null)
					_boundsLight.setBorderColor(clampColor);
				
			} else {
				Color clampColor = CreateUtils.fromHexString(Constants.TP_HIGHLIGHT_COLOR);
				if (_highlight != null)
					_highlight.setBorderColor(clampColor);
				if (_boundsLight != null)
					_boundsLight.setBorderColor(clampColor);
			}
		}
		// Unlike rotation, scale goes on the node itself. The highlight gets a matching border
		// scale, and the value is stored in the data.
		setScale(s);
		if (_highlight != null)
			_highlight.setBorderScale(s);
		_invalidated = false;
		_entityData.setScale(s);
	}
	
	public void setEntityFlip(int f) {
		_entityData.setFlip(f);
		if (_spriteHolder != null) {
			// Only a value of exactly 1 draws unmirrored. -1 or any other value, including 0,
			// mirrors the holder horizontally, and the data is updated even when the holder is
			// missing.
			if (f == 1) {
				_spriteHolder.setScaleX(1.0f);
			} else {
				_spriteHolder.setScaleX(-1.0f);
			}
		}
	}
	
	public void flipEntity() {
		// Negating switches between 1 and -1. A stored 0 stays 0, so the entity stays mirrored.
		_entityData.setFlip(_entityData.getFlip() * -1);
		if (_spriteHolder != null) {
			setEntityFlip(_entityData.getFlip());
		}
	}
	
	/**
	 * This does nothing unless the entity is selected and has a loaded sprite. The
	 * rotated bounds it measures replace _bounds, which also changes the area
	 * containsSceneCoords() accepts.
	 */
	public void updateHighlight() {
		if (_selected && _sprite != null) {
			// The outline is created once per selection on _baseLayer and only resized afterwards.
			// clearSelection() destroys it, so the next selection builds a new one.
			if (_boundsLight == null) {
				_bounds = CreateUtils.getMeasuredBounds(_sprite.getWidth(), _sprite.getHeight(), _spriteHolder.getRotation());
				_boundsLight = createBaseNode(_bounds.getWidth(), _bounds.getHeight());
				_baseLayer.attachChild(_boundsLight);
				_boundsLight.setColor(Color.TRANSPARENT);
				Color c = CreateUtils.fromHexString(Constants.TP_HIGHLIGHT_COLOR);
				// The extra border-scale argument follows the node's Y scale, matching the border
				// scale given to the highlight.
				_boundsLight.setBorder(true, true, true, true, BaseNode.Border.DASHED, c, Constants.TP_DRAW_BORDER, getScaleY());
			} else {
				_bounds = CreateUtils.getMeasuredBounds(_sprite.getWidth(), _sprite.getHeight(), _spriteHolder.getRotation());
				_boundsLight.setSize(_bounds.getWidth(), _bounds.getHeight());
				_boundsLight.setColor(Color.TRANSPARENT);
				_boundsLight.setBorderScale(getScaleY());
			}
			_boundsLight.setPosition(getCenterX(), getCenterY());
		}
	}
	
	protected void loadEntity() {
		CreateUtils.trace(this, "loadEntity() ");
		if (getEntityData() != null) {
			CreateUtils.trace(this, "loadEntity() " + getEntityData().getDbId());
			String filename = _entityData.getFilename();
			String resPath = _entityData.getFullpath();
			String type = _entityData.getType();
			Boolean isCamera = false;
			// Only background data can be a camera photo, and the cast relies on that type string
			// belonging to a BgData instance.
			if (type.equals(BgData.RES_TYPE_BG)) {
				BgData data = (BgData)_entityData;
				isCamera = data.getIsCamera();
			}
			Boolean isCloud = _entityData.getIsCloud();
			String key = _entityData.getKey();
			String fullpath = "";
			String url = "";
			int col = _entityData.getCol();
			int row = _entityData.getRow();
	
			Size size = null;
			// The branches are checked in order: bundled when neither flag is set, then cloud,
			// then camera only when not cloud, so cloud wins when both flags are true.
			try {
				// Check if the resource is stored locally in app bundle
				if (!isCamera && !isCloud) {
					// Bundled resources come from the resources directory and use the frame grid
					// (col, row). url is assigned only after loadRes() returns, so an exception
					// there leaves url empty and no download is tried.
					fullpath = Settings.getResourcesDirectory() + File.separator + resPath;
					size = ResManager.getInstance().loadRes(key, fullpath, ResPathType.TYPE_DATA, _entityData.getFrameW(), _entityData.getFrameH(), col, row);
					url = Constants.QINIU_PUBLIC_URL + resPath;
					CreateUtils.trace(this, "loadEntity() res " + fullpath);					
				} else if (isCloud) {
					// Cloud resources load as external files from the cache directory under the
					// bare filename, while the download URL still uses resPath.
					fullpath = Settings.getCacheResources() + File.separator + filename;
					CreateUtils.trace(this, "loadEntity()==key=" + key);
					CreateUtils.trace(this, "loadEntity()==resPath=" + resPath);
					CreateUtils.trace(this, "loadEntity()==fullpath=" + fullpath);
					
					size = ResManager.getInstance().loadRes(key, fullpath, ResPathType.TYPE_EXTERNAL, _entityData.getFrameW(), _entityData.getFrameH(), col, row);
					url = Constants.QINIU_PUBLIC_URL + resPath;
					CreateUtils.trace(this, "loadEntity() cloud res " + fullpath);
				} else if (isCamera) {
					// Check if the resource is a user taken photo
					fullpath = Settings.getUserBGDirectory() + File.separator + filename;
					// Camera photos load without a frame grid and are downloaded by filename from
					// the app/comics/bgs folder on the server.
					size = ResManager.getInstance().loadRes(key, fullpath, ResPathType.TYPE_DATA, _entityData.getFrameW(), _entityData.getFrameH());
					url = API.getQiniuServerURL() + "app" + File.separator + "comics" + File.separator + "bgs" + File.separator + filename;
					CreateUtils.trace(this, "loadEntity() camera " + url + " local " + fullpath);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// A null size, whether returned by loadRes() or left behind by a caught exception,
			// means the texture is not ready locally.
			if (size == null) {
				// Only the first miss starts a download: _failed never decreases, so a second miss
				// does nothing. An empty fullpath or url, as after an early exception, also skips
				// the download.
				if (_failed < 1 && fullpath.length() != 0 && url.length() != 0) {
					ITextureRegion region = null;
					try {
						region = ResManager.getInstance().getTextureRegion(LOADING_IMAGE_KEY);
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
					
					// The spinning icon stays at the node centre until clearLoading() removes it
					// on success, on failure or in destroy().
					_loadingIcon = new UniformColorSprite(getCenterX(), getCenterY(), region, getVertexBufferObjectManager());
					attachChild(_loadingIcon);
					_loadingIcon.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
					
					_failed++;
					
					TPUtil.downFile(url, fullpath, new RequestCallBack<File>() {

						@Override
						public void onSuccess(ResponseInfo<File> responseInfo) {
							clearLoading();
							// A successful download calls initialize() again so the entity is set
							// up now that the file exists. Because _failed is 1 by then,
							// setupSprite() leaves any sprite built afterwards fully visible.
							initialize();
						}

						@Override
						public void onFailure(HttpException e, String s) {
							// On failure the icon is removed and the error is only logged, leaving
							// the entity without a sprite.
							clearLoading();
							showResError(e, s);
						}
						
					});
				}
			} else {
				ITextureRegion region = null;
				try {
					region = ResManager.getInstance().getTextureRegion(key);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				
				// Animated data treats the region as a tiled one and plays it at 1000/fps
				// milliseconds per frame; 12 fps gives about 83 ms. fps must be above zero.
				if (_entityData != null && _entityData.getIsAnimated() == 1) {
					TiledTextureRegion tRegion = (TiledTextureRegion)region;
					AnimatedSprite s = new AnimatedSprite(0, 0, getWidth(),  getHeight(), tRegion, getVertexBufferObjectManager());
					CreateUtils.trace(this, "loadEntity() animated sprite " + _entityData.getFps());
					s.animate(1000/_entityData.getFps());
					_sprite = s;
				} else {
					// The sprite is sized to the node rather than the texture and placed at the
					// holder's origin, which is the node centre.
					_sprite = new UniformColorSprite(0, 0, getWidth(), getHeight(), region, getVertexBufferObjectManager());
				}
				_spriteHolder.attachChild(_sprite);
				
				try {
					// Each loaded sprite takes one usage on its key, which destroy() releases only
					// while _sprite is still set.
					ResManager.getInstance().incrementUsage(key);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				setupSprite(_sprite);
			}
		}
	}
	
	public void clearSelection() {
		// Destroying the outline here means a later select() followed by updateHighlight() builds
		// a new one.
		_selected = false;
		
		if (_boundsLight != null) {
			_boundsLight.destroy();
			_boundsLight.detachSelf();
			_boundsLight = null;
		}
		if (_highlight != null) {
			_highlight.setVisible(false);
		}
	}
	
	public void select() {
		// Marks the entity so updateHighlight() draws the bounds outline, and shows the highlight
		// at once.
		_selected = true;
		_invalidated = false;
		
		if (_highlight != null) {
			_highlight.setVisible(true);
		}
	}
	
	public void multiSelect() {
		// Shows only the highlight without setting _selected, so updateHighlight() draws no bounds
		// outline for entities selected as a group.
		if (_highlight != null) {
			_highlight.setVisible(true);
		}
	}
	
	public void onDragStart() {
		
	}
	
	public void onDragEnd() {
		
	}
	
	public void setByScenePosition(float sceneX, float sceneY) {
		// Needs a parent. Scene coordinates are converted into the parent's space and passed to
		// setPosition(), so the stored data position is updated too.
		float [] coords = getParent().convertSceneCoordinatesToLocalCoordinates(sceneX, sceneY);
		setPosition(coords[0], coords[1]);
	}
	
	private void setupSprite(Sprite sprite) {
		sprite.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		
		// Sprites found on the first try start invisible and wait for fadeIn(). After any download
		// attempt, new sprites keep their full alpha.
		if (_failed == 0) {
			_sprite.setAlpha(0);
		}
	}
	
	private void clearLoading() {
		if (_loadingIcon != null) {
			_loadingIcon.detachSelf();
			_loadingIcon = null;
		}
	}
	
	private void showResError(HttpException e, String s) {
		CreateUtils.trace(this, "showResError() download failed " + s);
		e.printStackTrace();
	}
	
	public void fadeIn(Boolean instant) {		
		if (_sprite != null) {
			// The animated fade always starts from 0, whatever the sprite's current alpha, and
			// runs for twice FADE_IN_DURATION.
			if (instant) {
				_sprite.setAlpha(1);
			} else {
				AlphaModifier modifier = new AlphaModifier(Constants.FADE_IN_DURATION * 2.0f, 0, 1, EaseCubicOut.getInstance());
				_sprite.registerEntityModifier(modifier);
			}
		}
	}
	
	public void fadeIn(float duration) {
		if (_sprite != null) {
			AlphaModifier modifier = new AlphaModifier(duration, 0, 1, EaseCubicOut.getInstance());
			_sprite.registerEntityModifier(modifier);
		}
	}
	
	public void fadeIn() {
		fadeIn(false);
	}
	
	/**
	 * Recomputes _bounds from the sprite, which also changes hit testing, and returns that box's
	 * top-left corner scaled by the node scale, relative to the centre. Turning the vector into an
	 * angle and back with no rotation added gives (sx, sy) itself: a 100x60 box at scale 1 gives
	 * (-50, 30). Needs a loaded sprite.
	 */
	public float[] getFrameTopLeft() {
		float [] verts = new float[2];
		
		_bounds = CreateUtils.getMeasuredBounds(_sprite.getWidth(), _sprite.getHeight(), _spriteHolder.getRotation());
		
		float sx = -_bounds.getWidth() * 0.5f * getEntityScale();
		float sy = _bounds.getHeight() * 0.5f * getEntityScale();
		float sh = MathUtils.distance(sx, sy, 0, 0);

		float angleRad = MathUtils.atan2(sx, sy);
		float angleDeg = MathUtils.radToDeg(angleRad);
	
		angleRad = MathUtils.degToRad(angleDeg);
		
		verts[0] = (float) Math.sin(angleRad) * sh;
		verts[1] = (float) Math.cos(angleRad) * sh;
		
		return verts;
	}
	
	/**
	 * Same as getFrameTopLeft() for the top-right corner; a 100x60 box at scale 1 gives (50, 30).
	 */
	public float[] getFrameTopRight() {
		float [] verts = new float[2];
		
		_bounds = CreateUtils.getMeasuredBounds(_sprite.getWidth(), _sprite.getHeight(), _spriteHolder.getRotation());
		
		float sx = _bounds.getWidth() * 0.5f * getEntityScale();
		float sy = _bounds.getHeight() * 0.5f * getEntityScale();
		float sh = MathUtils.distance(sx, sy, 0, 0);

		float angleRad = MathUtils.atan2(sx, sy);
		float angleDeg = MathUtils.radToDeg(angleRad);
	
		angleRad = MathUtils.degToRad(angleDeg);
		
		verts[0] = (float) Math.sin(angleRad) * sh;
		verts[1] = (float) Math.cos(angleRad) * sh;
		
		return verts;
	}
	
	/**
	 * Same as getFrameTopLeft() for the bottom-right corner; a 100x60 box at scale 1 gives (50,
	 * -30).
	 */
	public float[] getFrameBottomRight() {
		float [] verts = new float[2];
		
		_bounds = CreateUtils.getMeasuredBounds(_sprite.getWidth(), _sprite.getHeight(), _spriteHolder.getRotation());
		
		float sx = _bounds.getWidth() * 0.5f * getEntityScale();
		float sy = -_bounds.getHeight() * 0.5f * getEntityScale();
		float sh = MathUtils.distance(sx, sy, 0, 0);

		float angleRad = MathUtils.atan2(sx, sy);
		float angleDeg = MathUtils.radToDeg(angleRad);
	
		angleRad = MathUtils.degToRad(angleDeg);
		
		verts[0] = (float) Math.sin(angleRad) * sh;
		verts[1] = (float) Math.cos(angleRad) * sh;
		
		return verts;
	}
	
	/**
	 * Same as getFrameTopLeft() for the bottom-left corner; a 100x60 box at scale 1 gives (-50,
	 * -30). Like the other three, this replaces _bounds.
	 */
	public float[] getFrameBottomLeft() {
		float [] verts = new float[2];
		
		_bounds = CreateUtils.getMeasuredBounds(_sprite.getWidth(), _sprite.getHeight(), _spriteHolder.getRotation());
		
		float sx = -_bounds.getWidth() * 0.5f * getEntityScale();
		float sy = -_bounds.getHeight() * 0.5f * getEntityScale();
		float sh = MathUtils.distance(sx, sy, 0, 0);

		float angleRad = MathUtils.atan2(sx, sy);
		float angleDeg = MathUtils.radToDeg(angleRad);
	
		angleRad = MathUtils.degToRad(angleDeg);
		
		verts[0] = (float) Math.sin(angleRad) * sh;
		verts[1] = (float) Math.cos(angleRad) * sh;
		
		return verts;
	}
	
	/**
	 * Uses the stored _bounds with the node scale, measures the corner's angle from the +Y axis
	 * with atan2(sx, sy), and adds the entity rotation in degrees. The corner is then rebuilt with
	 * sin for x and cos for y.
	 */
	public float[] getTopLeft() {
		float [] verts = new float[2];
		
		float sx = -_bounds.getWidth() * 0.5f * getEntityScale();
		float sy = _bounds.getHeight() * 0.5f * getEntityScale();
		float sh = MathUtils.distance(sx, sy, 0, 0);

		float angleRad = MathUtils.atan2(sx, sy);
		float angleDeg = MathUtils.radToDeg(angleRad);
	
		// Adding the rotation turns the point clockwise in y-up space: with a rotation of 90, the
		// corner (-50, 30) becomes (30, 50).
		angleRad = MathUtils.degToRad(angleDeg + getEntityRotation());
		
		verts[0] = (float) Math.sin(angleRad) * sh;
		verts[1] = (float) Math.cos(angleRad) * sh;
		
		return verts;
	}
	
	/**
	 * Unlike getTopLeft(), this and the two methods below use the node's unscaled width and height
	 * instead of _bounds. Example: a 100x50 node rotated by 90 has a corner angle of about 63.4°,
	 * which becomes 153.4°, so (50, 25) turns into about (25, -50).
	 */
	public float[] getTopRight() {				
		float sx = getWidth() * 0.5f;
		float sy = getHeight() * 0.5f;
		float sh = MathUtils.distance(sx, sy, 0, 0);
		
		float [] verts = new float[2];

		float angleRad = MathUtils.atan2(sx, sy);
		float angleDeg = MathUtils.radToDeg(angleRad);
	
		angleRad = MathUtils.degToRad(angleDeg + getEntityRotation());
		
		verts[0] = (float) Math.sin(angleRad) * sh;
		verts[1] = (float) Math.cos(angleRad) * sh;
		
		return verts;
	}
	
	/**
	 * Starts from (w/2, -h/2) and turns it by the entity rotation in the same way as
	 * getTopRight().
	 */
	public float[] getBottomRight() {				
		float sx = getWidth() * 0.5f;
		float sy = -getHeight() * 0.5f;
		float sh = MathUtils.distance(sx, sy, 0, 0);
		
		float [] verts = new float[2];

		float angleRad = MathUtils.atan2(sx, sy);
		float angleDeg = MathUtils.radToDeg(angleRad);
	
		angleRad = MathUtils.degToRad(angleDeg  + getEntityRotation());
		
		verts[0] = (float) Math.sin(angleRad) * sh;
		verts[1] = (float) Math.cos(angleRad) * sh;
		
		return verts;
	}
	
	/**
	 * Starts from (-w/2, -h/2) and turns it by the entity rotation in the same way as
	 * getTopRight().
	 */
	public float[] getBottomLeft() {				
		float sx = -getWidth() * 0.5f;
		float sy = -getHeight() * 0.5f;
		float sh = MathUtils.distance(sx, sy, 0, 0);
		
		float [] verts = new float[2];

		float angleRad = MathUtils.atan2(sx, sy);
		float angleDeg = MathUtils.radToDeg(angleRad);
	
		angleRad = MathUtils.degToRad(angleDeg + getEntityRotation());
		
		verts[0] = (float) Math.sin(angleRad) * sh;
		verts[1] = (float) Math.cos(angleRad) * sh;
		
		return verts;
	}
	
	public void fadeInOut() {
		// Needs a loaded sprite. Clearing first stops any running fade, so only this sequence acts
		// on the alpha, and the fade out starts from the current alpha.
		_sprite.clearEntityModifiers();
		
		float currentAlpha = _sprite.getAlpha();
		
		AlphaModifier modifier = new AlphaModifier(Constants.TP_DRAW_FAST_TRANSITION, currentAlpha, 0, EaseCubicOut.getInstance()) {
			
			// When the fade to 0 ends, a second modifier brings the same item back to 1 with an
			// ease-in curve.
			public void onModifierFinished(IEntity pItem) {
				super.onModifierFinished(pItem);
				
				AlphaModifier modifier = new AlphaModifier(Constants.TP_DRAW_FAST_TRANSITION, 0, 1, EaseCubicIn.getInstance());
				pItem.registerEntityModifier(modifier);
			};
		};
		_sprite.registerEntityModifier(modifier);
	}
	
	public String toString() {
		// Needs entity data, so it cannot be used after destroy().
		return "DrawEntity[" + getEntityData().getKey() + "]";
	}
	/* ----------------------------------------------------------------------------------------------------------------- */
}
