/*
 * Draws a dialog box in an AndEngine scene: a text node wrapped to a text-bounds rectangle and,
 * for adjustable dialogs, a rounded-rectangle background texture painted at runtime. loadEntity
 * reads the dialog type (free, locked or adjustable) and direction (pointer, left, right, top,
 * bottom, transparent, semi, opaque) from pipe-separated entity data, with type and direction
 * already stored in DialogData taking precedence. These values then decide positioning, scaling,
 * rotation, background drawing and hit testing. Setters write changes into DialogData and call
 * needsInvalidate. invalidate applies any pending forced width, rebuilds or refreshes the text,
 * repositions it and, for adjustable dialogs, regrows the box and redraws the background. The
 * text-bounds rectangle is kept multiplied by WORLD_SCALE and is written back divided by
 * WORLD_SCALE on load and on export.
 */
package com.evneren.gugu.modules.create.game;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.evneren.gugu.common.utils.Constants;
import com.evneren.gugu.modules.create.Size;
import com.evneren.gugu.modules.create.controllers.CreateController;
import com.evneren.gugu.modules.create.game.data.DialogData;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import org.andengine.entity.Entity;
import org.andengine.entity.Rect;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.AutoWrap;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.atlas.bitmap.source.EmptyBitmapTextureAtlasSource;
import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.andengine.opengl.texture.atlas.bitmap.source.decorator.BaseBitmapTextureAtlasSourceDecorator;
import org.andengine.opengl.texture.atlas.bitmap.source.decorator.shape.RoundedRectangleBitmapTextureAtlasSourceDecoratorShape;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.adt.align.HorizontalAlign;
import org.andengine.util.adt.color.Color;
import org.andengine.util.algorithm.collision.BaseCollisionChecker;
import org.andengine.util.algorithm.collision.EntityCollisionChecker;
import org.andengine.util.modifier.IModifier;

public class DialogEntity extends DrawEntity
{
	/**
	 * Direction or background mode, compared against "pointer", "left", "right", "top", "bottom",
	 * "transparent", "semi" and "opaque"; loadEntity always leaves it non-null, at worst as an
	 * empty string.
	 */
	private String				_dialogDir;
	/**
	 * One of "free", "locked" or "adjustable" as parsed or stored; loadEntity always leaves it
	 * non-null, because the default branch fills it whenever neither the data nor DialogData
	 * supplies one.
	 */
	private String				_dialogType;
	
	/**
	 * Read only for locked dialogs, to mirror their position across the block's width or centre,
	 * so it must be non-null for those.
	 */
	private Size				_blockBounds;	// In case of dialog data belongs to a block, this variable will be used for calculate
	
	private Text				_dialogText;
	private Sprite				_dialogBG;
	/**
	 * Created as a two-float array only when the direction is "pointer".
	 */
	private float[]				_pointerPosition;	// Allocated for pointer dialogs
	
	private Rect				_dialogRect;			// Current dialogRect. If user resize dialog, this variable will be changed and used for resize related letter.
	private Rect				_initialRect;			// TextBound data.
	
	/**
	 * invalidate consumes this value and then resets it to -1, so a forced width is applied
	 * exactly once.
	 */
	private float				_dialogForceWidth = -1;	// Width to apply on next invalidate (if value is not -1)
	/**
	 * When set, invalidate builds a new Text node instead of calling setText, and skips the extra
	 * reposition because setupDialogText already repositions.
	 */
	private boolean				_textSizeChanged = false;
	/**
	 * Has the same effect as the size flag, because the font is looked up by name plus size only
	 * when the Text node is built.
	 */
	private boolean				_textFontChanged = false;
	
	// Entity holders
	private Entity				_bgHolder;
	/**
	 * Background, sprite and text holders are all centred on the entity, so children inside them
	 * are laid out relative to the dialog centre.
	 */
	private Entity				_textHolder;
	
	//==============================================================
	// CONSTRUCTOR
	//==============================================================
	
	public DialogEntity(DialogData data, Size blockBounds, float pX, float pY, float pWidth, float pHeight, VertexBufferObjectManager pVertexBufferObjectManager)
	{
		super(pX, pY, pWidth, pHeight, pVertexBufferObjectManager, true);
		_blockBounds = blockBounds;
		// Must be assigned before initialize, which reads scale, rotation, flip and text bounds
		// from it.
		_entityData = data;
		
		// The forced colour is written into the caller's DialogData itself, so it is also what
		// prepareForExport and later reads see.
		if ("4970".equals(data.getDbId()) || data.getFilename().contains("dialogues_connered_1_004970"))
		{
			// Force white text color for this dialog asset
			data.setColormatrixR(1);
			data.setColormatrixG(1);
			data.setColormatrixB(1);
		}
		// _bounds is shared with loadEntity and adjustWidth/adjustHeight, which widen it when the
		// minimum size or a forced width applies.
		_bounds = new Size(pWidth, pHeight);
		setAtomEntity(true);	// Dialog entity doesn't have tool panel, etc
		setUserInteractionEnabled(true);
		
		// Runs last, so every field above is in place before children are built.
		initialize();
	}
	
	//==============================================================
	// GETTER/SETTER
	//==============================================================
	
	@Override
	public DialogData getEntityData()
	{
		return (DialogData)super.getEntityData();
	}
	
	public void setTextFontChanged(boolean _textFontChanged) {
		this._textFontChanged = _textFontChanged;
	}
	
	public String getDialogDir() {
		return _dialogDir;
	}
	
	public void setDialogDir(String dir) {
		_dialogDir = dir;
	}
	
	public String getDialogType() {
		return _dialogType;
	}
	
	public void setDialogType(String type) {
		_dialogType = type;
	}

	/**
	 * Only the data changes here; the Text node picks up the new string on invalidate, through
	 * setText or a full rebuild.
	 */
	public void setText(String text) {
		getEntityData().setText(text);
		needsInvalidate();
	}
	
	public String getText() {
		return ((DialogData)_entityData).getText();
	}
	
	/**
	 * Only the red, green and blue channels are copied; the colour's alpha is not stored.
	 */
	public void setFontColor(Color color) {
		_entityData.setColormatrixR(color.getRed());
		_entityData.setColormatrixG(color.getGreen());
		_entityData.setColormatrixB(color.getBlue());
		
		needsInvalidate();
	}
	
	/**
	 * Requires both the type and the direction to be set. Example: type "adjustable" with
	 * direction "left" is not adjustable but still counts as free.
	 */
	public boolean isAdjustable() {
		return (_dialogDir.equals("pointer") || _dialogDir.equals("transparent") || _dialogDir.equals("semi") || _dialogDir.equals("opaque")) && _dialogType.equals("adjustable");
	}

	/**
	 * Adjustable dialogs also count as free, so isFree and isAdjustable can both be true.
	 */
	public boolean isFree() {
		return _dialogType.equals("free") || _dialogType.equals("adjustable");
	}
	
	public boolean isLocked() {
		return _dialogType.equals("locked");
	}

	public void setAlpha(float pAlpha) 
	{
		super.setAlpha(pAlpha);
		// A semi dialog's background stays at 80% of the entity alpha, matching the 0.8 set when
		// it is drawn; e.g. setAlpha(0.5) gives the background 0.4.
		if (_dialogBG != null) _dialogBG.setAlpha(_dialogDir.equals("semi") ? pAlpha * 0.8f : pAlpha);
	}

	/**
	 * force bypasses the lock; loadEntity and setEntityFlip pass true to place locked dialogs,
	 * while external moves go through setPosition with false.
	 */
	public void setDialogPosition(float x, float y, boolean force)
	{
		if (force || !isLocked())
		{
			CreateUtils.trace(this, "setDialogPosition() " + x + ", " + y);
			super.setPosition(x, y);
		}
	}

	/**
	 * Coordinates are local to _textHolder, which sits at the entity centre.
	 */
	private void setDialogTextPosition(float x, float y)
	{
		CreateUtils.trace(this, "setDialogTextPosition() " + x + ", " + y);
		_dialogText.setPosition(x, y);
	}

	@Override
	public void setPosition(float x, float y) 
	{
		setDialogPosition(x, y, false);
	}

	@Override
	public void setX(float x) 
	{
		if (!isLocked()) super.setX(x);
	}

	@Override
	public void setY(float y) 
	{
		if (!isLocked()) super.setY(y);
	}
	
	public String getH5ReadyString() 
	{
		String r = "";
		
		return r;
	}

	public Text getDialogText() {
		return _dialogText;
	}
	
	/**
	 * Inverse of the scaling in loadEntity: each rect value is divided by WORLD_SCALE, e.g. an x
	 * of 40 with a WORLD_SCALE of 2 is stored as 20. It needs _dialogRect, so it cannot run after
	 * destroy.
	 */
	public void prepareForExport()
	{
		super.prepareForExport();
		
		CreateUtils.trace(this, "prepareForExport() ");
		
		DialogData data = (DialogData)_entityData;
		data.setDialogDir(_dialogDir);
		data.setDialogType(_dialogType);
		
		data.setTextBoundX(_dialogRect.getX() / WORLD_SCALE);
		data.setTextBoundY(_dialogRect.getY() / WORLD_SCALE);
		data.setTextBoundW(_dialogRect.getWidth() / WORLD_SCALE);
		data.setTextBoundH(_dialogRect.getHeight() / WORLD_SCALE);
	}
	
	//==============================================================
	// INITIALIZING METHODS
	//==============================================================
	
	@Override
	public void initialize()
	{
		// setupDialogBG puts the highlight into _removeQueue, so the list is created here.
		_removeQueue = new ArrayList<>();
		setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		setBGColor(Color.TRANSPARENT);
		
		_borders = new ArrayList<>();
		setBGColor(_bgColor);
		
		addChildren();
		
		if (_entityData != null) 
		{
			// For adjustable dialogs scaleEntity and rotateEntity do nothing, and for locked
			// dialogs scaleEntity does nothing, so those dialogs keep their unscaled and unrotated
			// form; the flip still repositions the text.
			scaleEntity(_entityData.getScale());
			rotateEntity(_entityData.getRotation());
			setEntityFlip(_entityData.getFlip());
		}
		
		CreateUtils.trace(this, "initialize() " + isAdjustable() + ", " + getEntityData().getTextBoundX() + ", " + getEntityData().getTextBoundY());
		
		// If resize data has been defined. Let's resize before showing to user.
		if (isAdjustable() && getEntityData().getTextBoundX() != -1 && getEntityData().getTextBoundY() != -1)
		{
			adjustDialog(getEntityData().getTextBoundW() * WORLD_SCALE * 0.5f);
		}
	}

	public void invalidate()
	{
		// If force width value has been assigned. use it before invalidate
		if (_dialogForceWidth != -1)
		{
			_textSizeChanged = true;
			adjustWidth(_dialogForceWidth);
			_dialogForceWidth = -1;
		}
		
		super.invalidate();
		
		if (_textSizeChanged || _textFontChanged) setupDialogText();
		else _dialogText.setText(getText());
		
		CreateUtils.trace(this, "invalidate() " + getText());
		// Colour is reapplied on every pass because setFontColor and updateDialog only change the
		// data.
		_dialogText.setColor(new Color(_entityData.getColormatrixR(), _entityData.getColormatrixG(), _entityData.getColormatrixB()));
		
		// When the text was rebuilt, setupDialogText has already positioned it, so it is not
		// positioned twice.
		if (!_textSizeChanged) 
		{
			updateDialogTextPosition();
		}
		// The background texture is drawn at the entity's current size, so it is redrawn after any
		// resize of an adjustable dialog.
		if (isAdjustable()) updateDialogBG();
		
		// Both flags are cleared so the next pass only swaps the string unless something changes
		// again.
		_textSizeChanged = false;
		_textFontChanged = false;
	}
	
	/**
	 * Only the background sprite is disposed here, and its texture unloaded, because it owns a
	 * texture built in updateDialogBG(). The text and holders are only detached.
	 */
	public void destroy()
	{
		if (_dialogBG != null) 
		{
			_dialogBG.detachSelf();
			_dialogBG.getTextureRegion().getTexture().unload();
			_dialogBG.dispose();
			_dialogBG = null;
		}
		if (_dialogText != null) 
		{
			_dialogText.detachSelf();
			_dialogText = null;
		}
		if (_bgHolder != null) 
		{
			_bgHolder.detachSelf();
			_bgHolder = null;
		}
		if (_textHolder != null) 
		{
			_textHolder.detachSelf();
			_textHolder = null;
		}
		
		// With the rects nulled, invalidate, prepareForExport and setEntityFlip must not run after
		// destroy.
		_blockBounds = null;
		_initialRect = null;
		_dialogRect = null;
		
		super.destroy();
	}
	
	@Override
	protected void setupEntityHolders() 
	{
		// Highlight
		_highlight = createBaseNode(getWidth(), getHeight());
		_highlight.setPosition(getCenterX(), getCenterY());
		Color color = CreateUtils.fromHexString(Constants.TP_HIGHLIGHT_COLOR);
		color.setAlpha(Constants.TP_DRAW_MEDIUM_ALPHA);
		CreateUtils.fromHexString(Constants.TP_HIGHLIGHT_COLOR);
		_highlight.setColor(color);
		_highlight.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		_baseLayer.attachChild(_highlight);
		_highlight.setVisible(false);
		
		// BG Holder
		_bgHolder = new Entity();
		// Holders are attached in the order background, sprite, text, so without z-index sorting
		// the text is drawn above the background.
		attachChild(_bgHolder);
		_bgHolder.setPosition(getCenterX(), getCenterY());
		
		// Sprite holder
		_spriteHolder = new Entity();
		attachChild(_spriteHolder);
		_spriteHolder.setPosition(getCenterX(), getCenterY());
		
		// Text holder
		_textHolder = new Entity();
		attachChild(_textHolder);
		_textHolder.setPosition(getCenterX(), getCenterY());
	}

	//==============================================================
	// OVERRIDE METHODS - For setting properties
	//==============================================================
	
	@Override
	public void scaleEntity(float scale) 
	{
		// Dialog can't be scaled in adjustable
		if (!isAdjustable() && !isLocked()) super.scaleEntity(scale);
	}
	
	@Override
	public void rotateEntity(float rotation) 
	{
		// Adjustable dialogs ignore rotation entirely; otherwise both holders get the angle that
		// getEntityRotation reports after the base rotation.
		if (!isAdjustable()) 
		{
			super.rotateEntity(rotation);
			
			float invalidatedRotation = getEntityRotation();
			
			// Let's rotate inner contents also
			if (_bgHolder != null) _bgHolder.setRotation(invalidatedRotation);
			if (_textHolder != null) _textHolder.setRotation(invalidatedRotation);
		}
	}
	
	//==============================================================
	// INTERNAL METHODS
	//==============================================================
	
	@Override
	protected void loadEntity() 
	{
		DialogData entityData = getEntityData();
		
		// Setup dialog data
		String data = entityData.getData();	
		CreateUtils.trace(this, "loadEntity() data " + data);
		
		// The pipe is escaped because split takes a regular expression, where a bare | means
		// alternation.
		String[] dataSplit = data.split("\\|");
		
		// data[0] : dialog type - free | locked | adjustable
		// data[1] : ref data
		// data[2] : dialog pointer direction - left | right | top | bottom | transparent | semi | opaque
		if (dataSplit.length >= 2)
		{
			_dialogType = dataSplit[0].trim();
		}
		if (dataSplit.length >= 3)
		{
			_dialogDir = dataSplit[2].trim();
		}
		else
		{
			_dialogDir = "";
		}
		
		// Dialog type and dir stored in entity data take precedence
		if (entityData.getDialogType() != null && entityData.getDialogDir() != null)
		{
			_dialogDir = entityData.getDialogDir();
			_dialogType = entityData.getDialogType();
			CreateUtils.trace(this, "loadEntity() force check [" + _dialogType + "], dir[" + _dialogDir);
		}
		
		// Data with no usable fields falls back to an adjustable pointer dialog.
		if (_dialogType == null && _dialogDir.length() == 0)
		{
			_dialogType = "adjustable";
			_dialogDir = "pointer";
		}
		
		if (_dialogDir.equals("pointer"))
		{
			_pointerPosition = new float[2];
		}
		
		String boundsData = _entityData.getDataByPrefix("bounds");
		// Falls back to the whole entity; with a width of 200 and a height of 100 the string
		// becomes "bounds[0,0,200.0,100.0]", since float concatenation adds ".0".
		if (boundsData == null) boundsData = "bounds[0,0," + getWidth() + "," + getHeight() + "]";
		CreateUtils.trace(this, "loadEntity() type [" + _dialogType + "], dir[" + _dialogDir + "], " + boundsData);
		
		// Locked type dialog position to min/max
		if (_dialogType.equals("locked"))
		{
			if (_dialogDir.equals("left"))
			{
				setDialogPosition(getCenterX(), getCenterY(), true);
			}
			else if (_dialogDir.equals("right"))
			{
				setDialogPosition(_blockBounds.getWidth() - getCenterX(), getCenterY(), true);
			}
			else if (_dialogDir.equals("top"))
			{
				setDialogPosition(_blockBounds.getCenterX(), _blockBounds.getHeight() - getCenterY(), true);
			}
			else if (_dialogDir.equals("bottom") || _dialogDir.equals("buttom"))	// Typo...
			{
				setDialogPosition(_blockBounds.getCenterX(), getCenterY(), true);
			}
		}
		
		// Keeps only the part inside the brackets, e.g. "0,0,200.0,100.0".
		boundsData = CreateUtils.stringBetweenString(boundsData, "bounds[", "]");
		CreateUtils.trace(this, "loadEntity() bounds " + boundsData);
		
		// Size check of dialog - If it's adjustable, the size must be specified values.
		float minWidth = Constants.TP_DRAW_DIALOG_MINIMUM_WIDTH * WORLD_SCALE + Constants.TP_DRAW_PADDING * WORLD_SCALE * 2;
		float minHeight = Constants.TP_DRAW_DIALOG_MINIMUM_HEIGHT * WORLD_SCALE + Constants.TP_DRAW_PADDING * WORLD_SCALE * 2;
		
		String[] textBounds = boundsData.split(",");
		// Exactly four fields are required; any other count falls back to the full entity size. A
		// non-numeric field makes parseFloat throw NumberFormatException.
		if (textBounds.length == 4)
		{
			float bX = Float.parseFloat(textBounds[0].trim());
			float bY = Float.parseFloat(textBounds[1].trim());
			float bW = Float.parseFloat(textBounds[2].trim());
			float bH = Float.parseFloat(textBounds[3].trim());
			_dialogRect = new Rect(bX * WORLD_SCALE, bY * WORLD_SCALE, bW * WORLD_SCALE, bH * WORLD_SCALE);
			_initialRect = new Rect(bX * WORLD_SCALE, bY * WORLD_SCALE, bW * WORLD_SCALE, bH * WORLD_SCALE);
		}
		else
		{
			_dialogRect = new Rect(0, 0, getWidth(), getHeight());
			_initialRect = new Rect(0, 0, getWidth(), getHeight());
		}
		
		// Override rect from boundData in entityData
		CreateUtils.trace(this, "loadEntity() check text bounds " + entityData.getTextBoundX() + ", " + entityData.getTextBoundY());
		// Stored bounds replace the parsed ones only when none of the four values is the -1
		// marker.
		if (entityData.getTextBoundX() != -1 && entityData.getTextBoundY() != -1 &&
			entityData.getTextBoundW() != -1 && entityData.getTextBoundH() != -1)
		{
			float bX = entityData.getTextBoundX();
			float bY = entityData.getTextBoundY();
			float bW = entityData.getTextBoundW();
			float bH = entityData.getTextBoundH();
			_dialogRect = new Rect(bX * WORLD_SCALE, bY * WORLD_SCALE, bW * WORLD_SCALE, bH * WORLD_SCALE);
			_initialRect = new Rect(bX * WORLD_SCALE, bY * WORLD_SCALE, bW * WORLD_SCALE, bH * WORLD_SCALE);
		}
		
		// If dialog is adjustable and the size is too small, reset size forcely
		if (isAdjustable())
		{	
			if (_dialogRect.getWidth() < minWidth)
			{
				_dialogRect.setWidth(minWidth);
				_initialRect.setWidth(minWidth);
				_bounds.setWidth(minWidth);
				setWidth(minWidth);
			}
			if (_dialogRect.getHeight() < minHeight)
			{
				_dialogRect.setHeight(minHeight);
				_initialRect.setHeight(minHeight);
				_bounds.setHeight(minHeight);
				setHeight(minHeight);
			}
		}
		
		// The rects and sizes are final before the base load, and the text and background are
		// built after it because both read the entity size and _dialogRect.
		super.loadEntity();
		
		setupDialogText();
		setupDialogBG();
		
		// Writing the resolved values back means a later load takes the stored-values path instead
		// of reparsing.
		entityData.setDialogDir(_dialogDir);
		entityData.setDialogType(_dialogType);
		
		// Store all boundValue in data
		entityData.setTextBoundX(_dialogRect.getX() / WORLD_SCALE);
		entityData.setTextBoundY(_dialogRect.getY() / WORLD_SCALE);
		entityData.setTextBoundW(_dialogRect.getWidth() / WORLD_SCALE);
		entityData.setTextBoundH(_dialogRect.getHeight() / WORLD_SCALE);
	}
	
	@Override
	public void setEntityFlip(int flip) 
	{
		super.setEntityFlip(flip);
		
		// Positions are relative to the entity centre with y pointing up. Example: height 100,
		// rect y 10 and rect height 40 give posY = 50 - 10 - 20 = 20.
		float topLeftX = -getWidth() * 0.5f;	// Absolute left position from center
		float topLeftY = getHeight() * 0.5f;
		float posX = 0;
		float posY = topLeftY - _dialogRect.getY() - _dialogRect.getHeight() * 0.5f;
		
		// Locked dialog - in case of right/left dir
		if (isLocked() && !isAdjustable())
		{
			if (_dialogDir.equals("left") || _dialogDir.equals("right"))
			{
				if (getX() < _blockBounds.getCenterX())	// Just like default
				{
					setDialogPosition(_blockBounds.getWidth() - getCenterX(), getY(), true);
					if (_dialogDir.equals("right"))
					{
						posX = _dialogRect.getX() + topLeftX + _dialogRect.getWidth() * 0.5f;
					}
					else
					{
						posX = getWidth() + topLeftX - _dialogRect.getX() - _dialogRect.getWidth() * 0.5f;
					}
					setDialogTextPosition(posX, posY);
				}
				else
				{
					setDialogPosition(getCenterX(), getY(), true);
					if (_dialogDir.equals("left"))
					{
						posX = _dialogRect.getX() + topLeftX + _dialogRect.getWidth() * 0.5f;
					}
					else
					{
						posX = getWidth() + topLeftX - _dialogRect.getX() - _dialogRect.getWidth() * 0.5f;
					}
					setDialogTextPosition(posX, posY);
				}
			}
		}
		else if (_entityData.getFlip() == 1)	// Left to right
		{
			// Example: width 200, rect x 20 and rect width 100 give -100 + 20 + 50 = -30; the
			// other branch mirrors this to 200 - 100 - 20 - 50 = 30.
			posX = _dialogRect.getX() + topLeftX + _dialogRect.getWidth() * 0.5f;
			setDialogTextPosition(posX, posY);
		}
		else
		{
			posX = getWidth() + topLeftX - _dialogRect.getX() - _dialogRect.getWidth() * 0.5f;
			setDialogTextPosition(posX, posY);
		}
	}
	
	@Override
	public boolean containsSceneCoords(float pX, float pY) 
	{
		boolean checkContains = false;
		
		// If this is adjustable. We should use dialogRect instead of entity position
		if (isAdjustable())
		{
			float adjustedW = _dialogRect.getWidth();
			float adjustedH = _dialogRect.getHeight();
			float botLeftX = _dialogRect.getX();
			float botLeftY = _dialogRect.getY();
			EntityCollisionChecker.fillVertices(botLeftX, botLeftY, adjustedW, adjustedH, 
					getLocalToSceneTransformation(), VERTICES_CONTAINS_TMP);
			checkContains = BaseCollisionChecker.checkContains(VERTICES_CONTAINS_TMP, 4, pX, pY);
		}
		// Locked dialog - in case of left/right dir
		else if (isLocked())
		{
			float adjustedW = _dialogRect.getWidth();
			float adjustedH = _dialogRect.getHeight();
			float botLeftX = _dialogRect.getX();
			float botLeftY = _dialogRect.getY();
			EntityCollisionChecker.fillVertices(botLeftX, botLeftY, adjustedW, adjustedH, 
					getLocalToSceneTransformation(), VERTICES_CONTAINS_TMP);
			checkContains = BaseCollisionChecker.checkContains(VERTICES_CONTAINS_TMP, 4, pX, pY);
		}
		else
		{
			// All other dialogs use the base hit test on the full entity.
			checkContains = super.containsSceneCoords(pX, pY);
		}
		
		return checkContains;
	}
	
	//==============================================================
	// PUBLIC METHODS
	//==============================================================
	
	// Forces the dialog width to twice the given half width (at least the minimum) and redraws
	public void adjustDialog(float halfWidth)
	{
		float minWidth = Constants.TP_DRAW_DIALOG_MINIMUM_WIDTH * WORLD_SCALE + Constants.TP_DRAW_PADDING * WORLD_SCALE * 2; 
		float newWidth = halfWidth * 2;
		
		CreateUtils.trace(this, "adjustDialog() adjust to " + newWidth);
		
		// Example: halfWidth 30 gives 60, which is raised to minWidth if that is larger; the
		// result is applied at once through invalidate.
		if (newWidth < minWidth) newWidth = minWidth;
		
		_dialogForceWidth = newWidth;
		
		invalidate();
	}
	
	/**
	 * Keeps the entity, _bounds, _dialogRect and the sprite at one width; the rect's x is left
	 * unchanged.
	 */
	private void adjustWidth(float width)
	{
		setWidth(width);
		_bounds.setWidth(width);
		_dialogRect.setWidth(width);
		
		if (_sprite != null) _sprite.setWidth(width);
	}
	
	private void adjustHeight(float height)
	{
		setHeight(height);
		_bounds.setHeight(height);
		_dialogRect.setHeight(height);
		
		if (_sprite != null) _sprite.setHeight(height);
	}
	
	// Setup dialogText
	private void setupDialogText()
	{
		// The old node is detached and disposed before a new one is made, so only one Text node
		// sits in _textHolder.
		if (_dialogText != null)
		{
			_dialogText.detachSelf();
			_dialogText.dispose();
			_dialogText = null;
		}
		
		float boundsWidth = _dialogRect.getWidth();
		// Adjustable dialogs reserve padding on both sides, so text wraps inside the drawn border.
		if (isAdjustable()) boundsWidth -= Constants.TP_DRAW_PADDING * WORLD_SCALE * 2;
		
		CreateUtils.trace(this, "setupDialogText() font " + getEntityData().getFontName() + getEntityData().getTextSize());
		// The font key is the name joined with the size, e.g. "Serif" and "24" give "Serif24"; the
		// fallback keeps the size but uses the default face.
		Font font = CreateController.getTypeManager().getFont(getEntityData().getFontName() + getEntityData().getTextSize());
		
		// If can't find font data. Use default type.
		if (font == null) font = CreateController.getTypeManager().getFont(Constants.TP_DRAW_DEFAULT_FONT_FACE + getEntityData().getTextSize());
		
		// AutoWrap.CJK lets lines break between any characters; the character cap fixes the Text
		// node's buffer capacity, and leading is scaled like the rest of the layout.
		_dialogText = new Text(0, 0, font, getText(), Constants.TP_DRAW_DIALOG_MAX_CHARS, 
				new TextOptions(AutoWrap.CJK, boundsWidth, HorizontalAlign.CENTER, font.getLeading() * WORLD_SCALE), getVertexBufferObjectManager());
		
		_dialogText.setAutoWrapWidth(boundsWidth);
		_dialogText.setWidth(boundsWidth);
		_dialogText.setColor(new Color(_entityData.getColormatrixR(), _entityData.getColormatrixG(), _entityData.getColormatrixB()));
		_textHolder.attachChild(_dialogText);
		
		if (isAdjustable())
		{
			_dialogText.getTextOptions().setHorizontalAlign(HorizontalAlign.CENTER);
		}
		
		// Positioning runs after attach so the new node is laid out at once.
		updateDialogTextPosition();
	}
	
	// Update dialog text position
	private void updateDialogTextPosition()
	{
		// Push up to founded width value
		if (isAdjustable())
		{
			float paddings = Constants.TP_DRAW_PADDING * WORLD_SCALE * 2;
			float newWidth = _dialogRect.getWidth();
			float newTextWidth = newWidth - paddings;
			
			CreateUtils.trace(this, "updateDialogTextPosition() dRect width " + newWidth);
			
			// Reset bound to adjust bg size - Exceed ignored
			if (_dialogText.getWidth() + paddings > _dialogRect.getWidth())
			{
				newTextWidth = _dialogRect.getWidth() - paddings;
			}
			
			// If the size of updated dialog bounds is smaller than minimum. just pushup the size
			if (newTextWidth < Constants.TP_DRAW_DIALOG_MINIMUM_WIDTH * WORLD_SCALE)
			{
				newTextWidth = Constants.TP_DRAW_DIALOG_MINIMUM_WIDTH * WORLD_SCALE;
				newWidth = newTextWidth + paddings;
			}
			
			adjustWidth(newWidth);
			_dialogText.setAutoWrapWidth(newTextWidth);
			_dialogText.setWidth(newTextWidth);
			
			// Resize entity, highlight and holders to fit the text
			float newHeight = _dialogText.getHeight() + paddings;
			if (_dialogText.getHeight() < Constants.TP_DRAW_DIALOG_MINIMUM_HEIGHT * WORLD_SCALE) newHeight = Constants.TP_DRAW_DIALOG_MINIMUM_HEIGHT * WORLD_SCALE + paddings;
			adjustHeight(newHeight);
			
			if (_highlight != null) 
			{
				_highlight.setWidth(newWidth);
				_highlight.setHeight(newHeight);
				_highlight.needsInvalidate();
				_highlight.setPosition(getCenterX(), getCenterY());
			}
			
			// Resizing moves the entity centre, so the holders are recentred to keep the
			// background and text aligned.
			_bgHolder.setPosition(getCenterX(), getCenterY());
			_spriteHolder.setPosition(getCenterX(), getCenterY());
			_textHolder.setPosition(getCenterX(), getCenterY());
		}
		
		float topLeftX = -getWidth() * 0.5f;	// Absolute left position from center
		float topLeftY = getHeight() * 0.5f;
		float posX = 0;
		float posY = topLeftY - _dialogRect.getY() - _dialogRect.getHeight() * 0.5f;
		
		// Initial position of dialogText
		if (_entityData.getFlip() == 1)	// Left to right
		{
			posX = _dialogRect.getX() + topLeftX + _dialogRect.getWidth() * 0.5f;
			setDialogTextPosition(posX, posY);
		}
		else
		{
			posX = getWidth() + topLeftX - _dialogRect.getX() - _dialogRect.getWidth() * 0.5f;
			setDialogTextPosition(posX, posY);
		}
	}
	
	// Setup dialog background
	private void setupDialogBG()
	{
		// Dialog BG only required in adjustable type
		if (isAdjustable())
		{
			// Hide default entity sprite and border
			if (_sprite != null) _sprite.setVisible(false);
			if (_highlight != null) 
			{
				_highlight.setVisible(false);
				_removeQueue.add(_highlight);
				_highlight = null;
			}
			
			updateDialogBG();
		}
	}
	
	// Update dialog bg if size of dialog text is changed
	private void updateDialogBG()
	{
		// DON'T CREATE A BG Texture if it is transparent
		if (!_dialogDir.equals("transparent"))
		{
			// The previous texture is unloaded before a new one is made at the current size, so a
			// resize never leaves the old background attached.
			if (_dialogBG != null)
			{
				_dialogBG.detachSelf();
				_dialogBG.getTextureRegion().getTexture().unload();
				_dialogBG.dispose();
				_dialogBG = null;
			}
			
			// Create background directly.
			final int bgWidth = (int)(getWidth());
			final int bgHeiht = (int)(getHeight());
			final int borderWidth = Math.round(Constants.TP_DRAW_DIALOG_BORDER * WORLD_SCALE);
			
			BitmapTextureAtlas mBitmapTextureAtlas = new BitmapTextureAtlas(CreateController.getResManager().getTextureManager(), bgWidth, bgHeiht, TextureOptions.BILINEAR);
			IBitmapTextureAtlasSource baseTextureSource = new EmptyBitmapTextureAtlasSource(bgWidth, bgHeiht);
			final BaseBitmapTextureAtlasSourceDecorator.TextureAtlasSourceDecoratorOptions options = new BaseBitmapTextureAtlasSourceDecorator.TextureAtlasSourceDecoratorOptions();
			options.setAntiAliasing(true);
			options.setInsets(borderWidth, borderWidth, borderWidth, borderWidth);
			
			// Create round rectangle and apply
			final RoundedRectangleBitmapTextureAtlasSourceDecoratorShape decoratorShape = new RoundedRectangleBitmapTextureAtlasSourceDecoratorShape(Constants.TP_DRAW_PANEL_RADIUS * WORLD_SCALE, Constants.TP_DRAW_PANEL_RADIUS * WORLD_SCALE);
			// The same rounded shape is painted twice, first as a white fill and then as a black
			// outline of borderWidth; copying the source is not supported and throws.
			IBitmapTextureAtlasSource decoratedTextureAtlasSource = new BaseBitmapTextureAtlasSourceDecorator(baseTextureSource) 
			{
				@Override
				protected void onDecorateBitmap(final Canvas pCanvas) throws Exception 
				{
					mPaint.setColor(android.graphics.Color.WHITE);
					mPaint.setStyle(Paint.Style.FILL);
					decoratorShape.onDecorateBitmap(pCanvas, mPaint, options);
					
					mPaint.setColor(android.graphics.Color.BLACK);
					mPaint.setStyle(Paint.Style.STROKE);
					mPaint.setStrokeWidth(borderWidth);
					decoratorShape.onDecorateBitmap(pCanvas, mPaint, options);
				}

				@Override
				public BaseBitmapTextureAtlasSourceDecorator deepCopy() 
				{
					throw new IModifier.DeepCopyNotSupportedException();
				}
			};	
			ITextureRegion region = BitmapTextureAtlasTextureRegionFactory.createFromSource(mBitmapTextureAtlas, decoratedTextureAtlasSource, 0, 0);
			
			try 
			{
				// The atlas is loaded before the sprite is created and attached to _bgHolder at
				// its origin, which is the dialog centre.
				mBitmapTextureAtlas.load();

				_dialogBG = new Sprite(0, 0, region, this.getVertexBufferObjectManager());
				_dialogBG.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
				_bgHolder.attachChild(_dialogBG);
				
				// Set alpha according to direction
				if (_dialogDir.equals("transparent")) _dialogBG.setAlpha(0.0f);
				else if (_dialogDir.equals("semi")) _dialogBG.setAlpha(0.8f);
				else if (_dialogDir.equals("opaque")) _dialogBG.setAlpha(1.0f);
				
			} catch (Exception e) {	}
		}
	}
	
	/**
	 * Copies text, colour, bold and stroke from the given data; the size and font flags are set
	 * only when those values actually differ, so invalidate rebuilds the Text node only when
	 * needed.
	 */
	public void updateDialog(DialogData data)
	{
		CreateUtils.trace(this, "updateDialog() text " + data.getText());
		
		setText(data.getText());
		_entityData.setColormatrixR(data.getColormatrixR());
		_entityData.setColormatrixG(data.getColormatrixG());
		_entityData.setColormatrixB(data.getColormatrixB());
		CreateUtils.trace(this, "updateDialog() color " + data.getColormatrixR() + ", " + data.getColormatrixG() + ", " + data.getColormatrixB());
		
		CreateUtils.trace(this, "updateDialog() size " + getEntityData().getTextSize() + " to " + data.getTextSize());
		if (!getEntityData().getTextSize().equals(data.getTextSize())) 
		{
			getEntityData().setTextSize(data.getTextSize());
			CreateUtils.trace(this, "updateDialog() size updated " + getEntityData().getTextSize() + " to " + data.getTextSize());
			_textSizeChanged = true;
		}
		if (!getEntityData().getFontName().equals(data.getFontName())) 
		{
			getEntityData().setFontName(data.getFontName());
			getEntityData().setFontUrl(data.getFontUrl());
			_textFontChanged = true;
		}
		getEntityData().setBold(data.getBold());
		getEntityData().setFontStroke(data.getFontStroke());
		getEntityData().setFontName(data.getFontName());
		needsInvalidate();
	}
}
