/*
 * Builds a speech-dialog entity on top of DrawEntity. It reads the dialog's type (adjustable,
 * free, locked) and direction from the entity data, keeps a text rect, a wrapped Text child and,
 * for adjustable dialogs, a rounded white background with a black border drawn at runtime. The
 * constructor calls initialize(), which attaches children and may force a width through
 * adjustDialog(). loadEntity() resolves type, direction and text bounds, clamps adjustable dialogs
 * to a minimum size, then builds text and background and writes the bounds back. Edits from
 * setText(), setFontColor() or updateDialog() go into the DialogData and take effect in
 * invalidate(), which rebuilds the Text when font or size changed and otherwise only swaps its
 * string.
 */
package com.evneren.gugu.create.game;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.opengl.GLES20;

import com.evneren.gugu.create.Size;
import com.evneren.gugu.create.controllers.CreateController;
import com.evneren.gugu.create.game.data.DialogData;
import com.evneren.gugu.utils.Constants;

import java.util.ArrayList;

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

/**
 * Type is one of adjustable, free or locked; direction is one of left, right, top, bottom, buttom,
 * pointer, transparent, semi or opaque. Together they decide movement, scaling, rotation, hit
 * testing and background.
 */
public class DialogEntity extends DrawEntity
{
	// rect of text
	private Rect _initialRect;
	/**
	 * Text bounds in scaled units, that is data bounds times WORLD_SCALE. adjustWidth() and
	 * adjustHeight() resize it, and prepareForExport() divides it back by WORLD_SCALE.
	 */
	private Rect _dialogRect;

	// dialog members
	private String _dialogDir;
	/**
	 * Set from the first pipe field of the data string or taken from DialogData, then compared
	 * against "adjustable", "free" and "locked".
	 */
	private String _dialogType;
	
	// dialog pointer position
	private float[] _pointerPosition;
	
	/**
	 * Centred child entities created in setupEntityHolders(); the background sprite and the Text
	 * attach to them, so their 0,0 is the entity centre.
	 */
	private Entity _bgHolder;
	private Entity _textHolder;
	/**
	 * Rounded background sprite, made only for adjustable dialogs that are not transparent; its
	 * texture is created per dialog and unloaded whenever the sprite is replaced or destroyed.
	 */
	private Sprite _dialogBG;
	private Text _dialogText;
	
	// bounds of the block the dialog is located on
	private Size _blockBounds;
	
	/**
	 * Pending width stored by adjustDialog(), with -1 meaning none; invalidate() applies it once
	 * and then resets it to -1.
	 */
	private float _dialogForceWidth = -1;
	
	/**
	 * Set when font name or text size changes, or when a forced width is applied; it makes
	 * invalidate() rebuild the Text instead of swapping its string, and invalidate() clears it at
	 * the end.
	 */
	private Boolean _textSizeChanged = false;
	
	public DialogEntity(DialogData data, Size blockBounds, float pX, float pY, float pWidth, float pHeight, VertexBufferObjectManager pVertexBufferObjectManager)
	{
		super(pX, pY, pWidth, pHeight, pVertexBufferObjectManager, true);
		
		// Block bounds are stored before initialize(); locked dialogs use them to place themselves
		// in loadEntity() and setEntityFlip().
		_blockBounds = blockBounds;
		_entityData = data;
		
		// force white text color for this special dialog
		if(data.getDbId() == 4970 || data.getFilename().indexOf("dialogues_connered_1_004970") >= 0)
		{
			// Each channel is set to 1, the top of the 0..1 range used by the AndEngine Color that
			// invalidate() builds from these channels.
			data.setColormatrixR(1f);
			data.setColormatrixG(1f);
			data.setColormatrixB(1f);
		}
		
		// _bounds is kept in step with the entity width and height by adjustWidth(),
		// adjustHeight() and the minimum-size clamp in loadEntity().
		_bounds = new Size(pWidth, pHeight);
		
		setMouseChildren(true);
		setUserInteractionEnabled(true);
		
		
		// initialize() runs last, so data, block bounds and _bounds are in place when it attaches
		// children and applies scale and rotation.
		initialize();
	}
	
	@Override
	public DialogData getEntityData(){
		// Narrows the stored data to DialogData, which is the type the constructor stores.
		DialogData data = (DialogData) super.getEntityData();
		
		return data;
	}
	
	public String getDialogDir(){
		return _dialogDir;
	}
	
	public void setDialogDir(String t){
		_dialogDir = t;
	}
	
	public String getDialogType(){
		return _dialogType;
	}
	
	public void setDialogType(String t){
		_dialogType = t;
	}
	
	public void setText(String str){
		// The font key is the font name followed by the text size, the same key setupDialogText()
		// uses to fetch the Font. If the type manager reports no room in that font's texture for
		// the new characters, the text is left unchanged and only a trace is written.
		Boolean hasSpace = CreateController.getTypeManager().updateUsage(this.getEntityData().getFontName()+this.getEntityData().getTextSize(), str);
		if(hasSpace){
			this.getEntityData().setText(str);
			_invalidated = false;
		} else {
			CreateUtils.trace(this, "setText() font texture limit reached, no more characters allowed.");
		}
	}
	
	public String getText(){
		return ((DialogData)_entityData).getText();
	}
	
	public void setFontColor(Color color){
		// Only the colour in the data changes here; the visible Text takes the new colour the next
		// time invalidate() runs.
		_entityData.setColormatrixR(color.getRed());
		_entityData.setColormatrixG(color.getGreen());
		_entityData.setColormatrixB(color.getBlue());
		
		_invalidated = false;
	}
	
	public Boolean isAdjustable(){
		// True only when the type is "adjustable" and the direction is pointer, transparent, semi
		// or opaque. Both fields must be non-null, so it is safe to call only after loadEntity()
		// has set them. Adjustable dialogs size themselves to their text, draw their own
		// background and ignore scale and rotation.
		return (_dialogDir.equals("pointer") || _dialogDir.equals("transparent")
					|| _dialogDir.equals("semi") || _dialogDir.equals("opaque")) && _dialogType.equals("adjustable");
	}
	
	public Boolean isFree(){
		// Adjustable dialogs also count as free.
		return _dialogType.equals("free") || _dialogType.equals("adjustable");
	}
	
	public Boolean isLocked(){
		return _dialogType.equals("locked");
	}
	
	@Override
	public void setAlpha(float pAlpha)
	{
		super.setAlpha(pAlpha);
		if (_dialogBG != null)
			_dialogBG.setAlpha(_dialogDir.equals("semi") ? pAlpha * 0.8f : pAlpha);
	}
	
	public void setDialogPosition(float x, float y, Boolean force){
		// force bypasses the lock, which loadEntity() and setEntityFlip() use to place locked
		// dialogs; moves that come through setPosition() pass false and are dropped while locked.
		if(force || !isLocked()){
			CreateUtils.trace(this, "setDialogPosition() "+x+", "+y);
			
			super.setPosition(x, y);
		}
	}
	
	private void setDialogTextPosition(float x, float y){
		CreateUtils.trace(this, "setDialogTextPosition() "+x+", "+y);
		
		_dialogText.setPosition(x, y);
	}
	
	@Override
	public void setPosition(float x, float y){
		setDialogPosition(x, y, false);
	}
	
	@Override
	public void setX(float x){
		// Single-axis moves are dropped for locked dialogs as well.
		if(!isLocked()){
			super.setX(x);
		}
	}
	
	@Override
	public void setY(float y){
		if(!isLocked()){
			super.setY(y);
		}
	}
	
	public String getH5ReadyString(){
		return "";
	}
	
	public Text getDialogText(){
		return _dialogText;
	}
	
	@Override
	public void prepareForExport()
	{
		// Writes the resolved type, direction and text rect back into DialogData. The rect is
		// divided by WORLD_SCALE to undo the scaling from loadEntity(); for example, a width of
		// 300 at WORLD_SCALE 1.5 is stored as 200.
		super.prepareForExport();
		
		CreateUtils.trace(this, "prepareForExport() ");
		
		// update text data
		DialogData data = (DialogData) _entityData;
		data.setDialogDir(_dialogDir);
		data.setDialogType(_dialogType);
		
		// update text bounds data
		data.setTextBoundX(_dialogRect.getX() / WORLD_SCALE);
		data.setTextBoundY(_dialogRect.getY() / WORLD_SCALE);
		data.setTextBoundW(_dialogRect.getWidth() / WORLD_SCALE);
		data.setTextBoundH(_dialogRect.getHeight() / WORLD_SCALE);
	}
	
	@Override
	public void initialize()
	{
		// Standard alpha blending, so transparent parts of the text and background mix with what
		// lies below.
		setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		
		// we're having a transparent background
		setBGColor(Color.TRANSPARENT);
		
		// border nodes
		_borders = new ArrayList<>();
		
		// apply background color
		setBGColor(_bgColor);
		
		// create all children
		addChildren();
		
		// set scale and rotation
		scaleEntity(_entityData.getScale());
		// scaleEntity() and rotateEntity() are overridden below: adjustable dialogs ignore both
		// calls, and locked dialogs also ignore scaling.
		rotateEntity(_entityData.getRotation());
		
		CreateUtils.trace(this, "initialize() "+isAdjustable()+", "+this.getEntityData().getTextBoundX()+", "+this.getEntityData().getTextBoundY());
		
		// adjust if rules are satisfied after initialize()
		if(isAdjustable() && this.getEntityData().getTextBoundX() != -1 && this.getEntityData().getTextBoundY() != -1){
			// adjustDialog() doubles its argument, so the saved width W is passed as half of
			// W*WORLD_SCALE. For example, W 120 at WORLD_SCALE 2 passes 120 and gives a forced
			// width of 240, which is raised to the minimum if smaller.
			adjustDialog(this.getEntityData().getTextBoundW()*WORLD_SCALE*0.5f);
		}
	}
	
	@Override
	public void invalidate()
	{
		// A pending width from adjustDialog() is applied before the parent invalidate and marks
		// the text as changed, so the Text is rebuilt at the new width.
		if(_dialogForceWidth != -1){
			_textSizeChanged = true;
			
			// apply previously set width
			adjustWidth(_dialogForceWidth);
			
			// reset previously set length
			_dialogForceWidth = -1;
		}
		
		super.invalidate();
		
		if(_textSizeChanged){
			// setupDialogText() recreates the Text for the current font key and width and
			// positions it; otherwise only the string is replaced and the position is recomputed
			// below.
			setupDialogText();
		} else {
			_dialogText.setText(getText());
		}
		
		CreateUtils.trace(this, "invalidate() "+getText());
		
		// The colour is reapplied on every pass, so changes from setFontColor() and updateDialog()
		// show without a rebuild.
		_dialogText.setColor(new Color(_entityData.getColormatrixR(), _entityData.getColormatrixG(), _entityData.getColormatrixB()));
		
		// Skipped after a rebuild, because setupDialogText() has already positioned the text.
		if(!_textSizeChanged) updateDialogTextPosition();
		// Adjustable dialogs redraw their background texture at the size just computed.
		if(isAdjustable()) updateDialogBG();
		
		// Cleared here so that one font or size change causes only one rebuild.
		_textSizeChanged = false;
	}
	
	@Override
	public void destroy()
	{
		// destroy dialog background
		if (_dialogBG != null) {
			// The background texture belongs to this dialog alone (updateDialogBG() creates a
			// fresh atlas), so it is unloaded together with the sprite before the remaining
			// references are dropped.
			_dialogBG.detachSelf();
			_dialogBG.getTextureRegion().getTexture().unload();
			_dialogBG.dispose();
			_dialogBG = null;
		}
		
		// release dialog text
		if(_dialogText != null){
			_dialogText = null;
		}
		
		// release background holder
		if (_bgHolder != null){
			_bgHolder = null;
		}
		
		// release text holder
		if(_textHolder != null){
			_textHolder = null;
		}
		
		_blockBounds = null;
		
		// destroy text positions
		_initialRect = null;
		_dialogRect = null;
		
		// call parent destroy to wipe out common children 
		super.destroy();
	}

	@Override
	protected void setupEntityHolders(){
		// setup highlighting used when tapping on edit mode
		_highlight = createBaseNode(getWidth(), getHeight());
		_highlight.setPosition(getCenterX(), getCenterY());
		
		Color color = CreateUtils.fromHexString(Constants.TP_HIGHLIGHT_COLOR);
		color.setAlpha(Constants.TP_DRAW_MEDIUM_ALPHA);
		Color borderColor = CreateUtils.fromHexString(Constants.TP_HIGHLIGHT_COLOR);
		
		_highlight.setColor(color);
		_highlight.setBorder(true, true, true, true, BaseNode.Border.DASHED, borderColor, Constants.TP_DRAW_BORDER);
		_highlight.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		_baseLayer.attachChild(_highlight);
		_highlight.setVisible(false);
		
		// The three holders sit at the entity centre and are attached as background, then sprite,
		// then text, so the text draws above the background.
		_bgHolder = new Entity();
		attachChild(_bgHolder);
		_bgHolder.setPosition(getCenterX(), getCenterY());
		
		_spriteHolder = new Entity();
		attachChild(_spriteHolder);
		_spriteHolder.setPosition(getCenterX(), getCenterY());
		
		_textHolder = new Entity();
		attachChild(_textHolder);
		_textHolder.setPosition(getCenterX(), getCenterY());
	}
	
	@Override
	public void scaleEntity(float s){
		// Scaling is ignored for adjustable and locked dialogs.
		if(!isAdjustable() && !isLocked()){
			super.scaleEntity(s);
		}
	}
	
	@Override
	public void rotateEntity(float n){
		// Adjustable dialogs do not rotate. The holders copy the rotation read back from
		// getEntityRotation(), and each is null-checked because it may not exist yet when this
		// runs.
		if(!this.isAdjustable()){
			super.rotateEntity(n);
			
			float invalidatedRotation = this.getEntityRotation();
		
			// rotate holders along with the entity
			if(_bgHolder != null)
				_bgHolder.setRotation(invalidatedRotation);
			if(_textHolder != null)
				_textHolder.setRotation(invalidatedRotation);
		}
	}
	
	@Override
	protected void loadEntity(){
		// first field [adjustable/free/locked]
		// third field [right/left/top/bottom/pointer]
		
		DialogData entityData = this.getEntityData();
		
		String data = _entityData.getData();
		
		CreateUtils.trace(this, "loadEntity() data "+data);
		
		// The data string is pipe-separated: field 0 is the type, read only when there are at
		// least two fields, and field 2 is the direction. For example, "locked|x|left" gives type
		// locked and direction left, while "free" alone leaves the type unset and the direction
		// empty.
		String[] dataSplit = data.split("\\|");
		if(dataSplit.length >= 2){
			_dialogType = dataSplit[0].trim();
		}
		
		if(dataSplit.length >= 3){
			_dialogDir = dataSplit[2].trim();
		} else {
			_dialogDir = "";
		}
		
		// A type and direction already stored in DialogData, as prepareForExport() writes them,
		// override the parsed fields, but only when both are present.
		if(entityData.getDialogType() != null && entityData.getDialogDir() != null){
			_dialogDir = entityData.getDialogDir();
			_dialogType = entityData.getDialogType();
			CreateUtils.trace(this, "loadEntity() force check ["+_dialogType+"], dir["+_dialogDir);
		}
		
		if(_dialogType == null && _dialogDir.length() == 0){
			// When there is no type and an empty direction, the dialog defaults to an adjustable
			// pointer dialog.
			_dialogType = "adjustable";
			_dialogDir = "pointer";
		}
		
		if(_dialogDir.equals("pointer")){
			_pointerPosition = new float[2];
		}
		
		// check if bounds exists
		String boundsData = this._entityData.getDataByPrefix("bounds");
		
		// fallback if does not exist!
		if(boundsData == null){
			// Missing bounds default to the entity width and height, written in the same
			// bounds[x,y,w,h] form that is parsed below.
			boundsData = "bounds[0,0,"+getWidth()+","+getHeight()+"]";
		}
		
		CreateUtils.trace(this, "loadEntity() type ["+_dialogType+"], dir["+_dialogDir+"], "+boundsData);
		
		// Locked dialogs are pinned within the block. Left uses getCenterX(); right uses block
		// width minus getCenterX(), for example 800 − 150 = 650; top centres horizontally and
		// mirrors y from the block height; bottom centres horizontally. Bottom accepts both
		// spellings.
		if(_dialogType.equals("locked")){
			if(_dialogDir.equals("left")){
				setDialogPosition(getCenterX(), getCenterY(), true);
			} else if(_dialogDir.equals("right")){
				setDialogPosition(_blockBounds.getWidth()-getCenterX(), getCenterY(), true);
			} else if(_dialogDir.equals("top")){
				setDialogPosition(_blockBounds.getCenterX(), _blockBounds.getHeight()-getCenterY(), true);
			} else if(_dialogDir.equals("bottom") || _dialogDir.equals("buttom")){
				setDialogPosition(_blockBounds.getCenterX(), getCenterY(), true);
			}
		}
		
		boundsData = CreateUtils.stringBetweenString(boundsData, "bounds[", "]");
		
		CreateUtils.trace(this, "loadEntity() bounds "+boundsData);
		
		// minimum size including paddings
		float minWidth = Constants.TP_DRAW_DIALOG_MINIMUM_WIDTH*WORLD_SCALE+Constants.TP_DRAW_PADDING*WORLD_SCALE*2;
		float minHeight = Constants.TP_DRAW_DIALOG_MINIMUM_HEIGHT*WORLD_SCALE+Constants.TP_DRAW_PADDING*WORLD_SCALE*2;
		
		String[] textBounds = boundsData.split(",");
		// Exactly four comma-separated fields are needed, and a non-numeric field makes parseFloat
		// throw. Any other field count falls back to the entity width and height without
		// WORLD_SCALE.
		if(textBounds.length == 4){
			// first we try loading data from parsed bounds
			float bX = Float.parseFloat(textBounds[0].trim());
			float bY = Float.parseFloat(textBounds[1].trim());
			float bW = Float.parseFloat(textBounds[2].trim());
			float bH = Float.parseFloat(textBounds[3].trim());
			
			_dialogRect = new Rect(WORLD_SCALE*bX, WORLD_SCALE*bY, WORLD_SCALE*bW, WORLD_SCALE*bH);
			_initialRect = new Rect(WORLD_SCALE*bX, WORLD_SCALE*bY, WORLD_SCALE*bW, WORLD_SCALE*bH);
		} else {
			// fallback to the full entity size
			_dialogRect = new Rect(0, 0, getWidth(), getHeight());
			_initialRect = new Rect(0, 0, getWidth(), getHeight());
		}
		
		CreateUtils.trace(this, "loadEntity() check text bounds "+entityData.getTextBoundX()+", "+entityData.getTextBoundY());
		
		// if bounds exist
		if(entityData.getTextBoundX() != -1 && entityData.getTextBoundY() != -1 
			&& entityData.getTextBoundW() != -1 && entityData.getTextBoundH() != -1){
			// give priority on our own settings
			float bX = entityData.getTextBoundX();
			float bY = entityData.getTextBoundY();
			float bW = entityData.getTextBoundW();
			float bH = entityData.getTextBoundH();
			
			// Text bounds saved in DialogData take priority over the bounds string, but only when
			// none of the four equals -1, the not-set marker.
			_dialogRect = new Rect(WORLD_SCALE*bX, WORLD_SCALE*bY, WORLD_SCALE*bW, WORLD_SCALE*bH);
			_initialRect = new Rect(WORLD_SCALE*bX, WORLD_SCALE*bY, WORLD_SCALE*bW, WORLD_SCALE*bH);
		}
		
		// check if minimum
		if(isAdjustable()){
			// minimum width
			if(_dialogRect.getWidth() < minWidth){
				// An adjustable dialog smaller than the minimum is grown, and the entity size and
				// _bounds grow with the rects so the background and hit area match.
				_dialogRect.setWidth(minWidth);
				_initialRect.setWidth(minWidth);
				
				_bounds.setWidth(minWidth);
				setWidth(minWidth);
			}
			// minimum height
			if(_dialogRect.getHeight() < minHeight){
				_dialogRect.setHeight(minHeight);
				_initialRect.setHeight(minHeight);
				
				_bounds.setHeight(minHeight);
				setHeight(minHeight);
			}
		}
		
		// call super to load common entity stuff
		super.loadEntity();
		
		// Text and background are built after super.loadEntity() has loaded the common parts;
		// prepareForExport() then writes the resolved type, direction and bounds back into the
		// data.
		setupDialogText();
		setupDialogBG();
		prepareForExport();
	}
	
	@Override
	public void setEntityFlip(int f)
	{
		super.setEntityFlip(f);
		
		// Positions are relative to the text holder at the entity centre. topLeftX is minus half
		// the width and topLeftY is plus half the height, so posY is the centre of the rect
		// measured down from the top. For example, height 200, rect y 20 and rect height 60 give
		// 100 − 20 − 30 = 50.
		float topLeftX = -getWidth()*.5f;
		float topLeftY = getHeight()*.5f;
		float posY = topLeftY - _dialogRect.getY() - _dialogRect.getHeight()*.5f;
		float posX;
		
		// only update full dialogs
		if(isLocked() && !isAdjustable()){
			// Locked left and right dialogs change sides when flipped. One left of the block
			// centre moves to block width minus getCenterX(), otherwise it moves to getCenterX().
			// The text x is mirrored unless the direction matches the side it ends on.
			if(_dialogDir.equals("left") || _dialogDir.equals("right")){
				if(getX() < _blockBounds.getCenterX()){
					
					setDialogPosition(_blockBounds.getWidth()-getCenterX(), getY(), true);
					
					if(_dialogDir.equals("right")){
						posX = _dialogRect.getX() + topLeftX + _dialogRect.getWidth()*.5f;
					} else {
						posX = getWidth() + topLeftX - _dialogRect.getX() - _dialogRect.getWidth()*.5f;
					}
					
					setDialogTextPosition(posX, posY);
				} else {
					// update real position and text position
					setDialogPosition(getCenterX(), getY(), true);
					
					if(_dialogDir.equals("left")){
						posX = _dialogRect.getX() + topLeftX + _dialogRect.getWidth()*.5f;
					} else {
						posX = getWidth() + topLeftX - _dialogRect.getX() - _dialogRect.getWidth()*.5f;
					}
					
					setDialogTextPosition(posX, posY);
				}
			}
		} else {
			// update text only if free
			if(_entityData.getFlip() == 1){
				// Other dialogs stay in place and only the text moves. Flip 1 keeps the rect x
				// from the left, and any other value mirrors it across the width. For example,
				// width 400, rect x 40 and rect width 100 give 40 − 200 + 50 = −110 for flip 1,
				// and 400 − 200 − 40 − 50 = 110 otherwise.
				posX = _dialogRect.getX() + topLeftX + _dialogRect.getWidth()*.5f;
				setDialogTextPosition(posX, posY);
			} else {
				posX = getWidth() + topLeftX - _dialogRect.getX() - _dialogRect.getWidth()*.5f;
				setDialogTextPosition(posX, posY);
			}
		}
	}
	
	@Override
	public boolean containsSceneCoords(float pX, float pY){
		boolean checkContains;
		float botLeftX;
		float botLeftY;
		float adjustedW;
		float adjustedH;
		
		// Adjustable and locked dialogs hit-test only the text rect. The rect is mapped to scene
		// space with the entity transform and checked as a four-vertex polygon, so taps elsewhere
		// on the entity miss; other dialogs use the parent check.
		if(isAdjustable()){
			// custom bounds
			adjustedW = _dialogRect.getWidth();
			adjustedH = _dialogRect.getHeight();
			
			botLeftX = (_dialogRect.getX());
			botLeftY = (_dialogRect.getY());
			
			EntityCollisionChecker.fillVertices(botLeftX, botLeftY, adjustedW, adjustedH, this.getLocalToSceneTransformation(), VERTICES_CONTAINS_TMP);
			
			checkContains = BaseCollisionChecker.checkContains(VERTICES_CONTAINS_TMP, 4, pX, pY);
		} else if(isLocked()){
			// custom bounds
			adjustedW = _dialogRect.getWidth();
			adjustedH = _dialogRect.getHeight();
			
			botLeftX = (_dialogRect.getX());
			botLeftY = (_dialogRect.getY());
			
			EntityCollisionChecker.fillVertices(botLeftX, botLeftY, adjustedW, adjustedH, this.getLocalToSceneTransformation(), VERTICES_CONTAINS_TMP);
			
			checkContains = BaseCollisionChecker.checkContains(VERTICES_CONTAINS_TMP, 4, pX, pY);
		}else {
			checkContains = super.containsSceneCoords(pX, pY);
		}
				
		return checkContains;
	}
	
	public void adjustDialog(float s){
		// minimum width including paddings
		float minWidth = Constants.TP_DRAW_DIALOG_MINIMUM_WIDTH*WORLD_SCALE+Constants.TP_DRAW_PADDING*WORLD_SCALE*2;
		// s is half the wanted width, so the width is s*2, raised to the minimum if smaller; for
		// example, s 40 with a 120 minimum gives 120. The width is only stored here and is applied
		// inside invalidate().
		float newWidth = (s*2);
		
		CreateUtils.trace(this, "adjustDialog() adjust to "+newWidth);
		
		if(newWidth < (minWidth)){
			newWidth = minWidth;
		}
		
		_dialogForceWidth = newWidth;
		
		// force invalidate and trigger text redrawing
		this.invalidate();
	}
	
	// just adjust width of the dialog
	private void adjustWidth(float w){
		// The entity, _bounds, text rect and sprite are resized together; the background is not,
		// and updateDialogBG() redraws it.
		setWidth(w);
		_bounds.setWidth(w);
		_dialogRect.setWidth(w);
		
		if(_sprite != null){
			_sprite.setWidth(w);
		}
	}
	
	// just adjust height of the dialog
	private void adjustHeight(float h){
		setHeight(h);
		_bounds.setHeight(h);
		_dialogRect.setHeight(h);
		
		if(_sprite != null){
			_sprite.setHeight(h);
		}
	}
	
	private void setupDialogText(){
		// Any previous Text is detached and disposed first, so a rebuild leaves no stale child
		// behind.
		if(_dialogText != null){
			_dialogText.detachSelf();
			_dialogText.dispose();
			_dialogText = null;
		}
		
		// Adjustable dialogs wrap inside the rect minus padding on both sides; other dialogs wrap
		// at the full rect width.
		float boundsWidth = _dialogRect.getWidth();
		
		if(isAdjustable())
			boundsWidth -= (Constants.TP_DRAW_PADDING*WORLD_SCALE) * 2;
		
		CreateUtils.trace(this, "setupDialogText() font "+this.getEntityData().getFontName()+this.getEntityData().getTextSize());
		
		// Fonts are looked up by name plus size; if no font exists for that key, the default face
		// at the same size is used.
		Font font = CreateController.getTypeManager().getFont(this.getEntityData().getFontName()+this.getEntityData().getTextSize());
		
		if(font == null){
			font = CreateController.getTypeManager().getFont(Constants.TP_DRAW_DEFAULT_FONT_FACE+this.getEntityData().getTextSize());
		}
	
		// Capacity is fixed at TP_DRAW_DIALOG_MAX_CHARS characters; the text uses CJK auto-wrap,
		// which can break at any character, centred alignment and line leading scaled by
		// WORLD_SCALE.
		_dialogText = new Text(0, 0, 
				font, 
				getText(), Constants.TP_DRAW_DIALOG_MAX_CHARS, 
				new TextOptions(AutoWrap.CJK, boundsWidth, HorizontalAlign.CENTER, Constants.TP_FONT_LEADING*WORLD_SCALE), 
				getVertexBufferObjectManager());
		_dialogText.setAutoWrapWidth(boundsWidth);
		_dialogText.setWidth(boundsWidth);
		_dialogText.setColor(new Color(_entityData.getColormatrixR(), _entityData.getColormatrixG(), _entityData.getColormatrixB()));
		// Attached to the text holder, so 0,0 is the entity centre until
		// updateDialogTextPosition() moves it.
		_textHolder.attachChild(_dialogText);
		
		updateDialogTextPosition();
	}
	
	private void updateDialogTextPosition(){
		// Adjustable dialogs are fitted to their wrapped text. The width stays at the rect width
		// unless the text area would drop below the minimum. The height becomes the text height
		// plus padding, and at least the minimum height plus padding; for example, 10 padding per
		// side and a text height of 90 give 110.
		if(isAdjustable()){
			// compute dialog size from text size and paddings
			float paddings = Constants.TP_DRAW_PADDING*WORLD_SCALE*2;
			float newWidth = _dialogRect.getWidth();
			float newTextWidth = newWidth - paddings;
			
			CreateUtils.trace(this, "updateDialogTextPosition() dRect width "+newWidth);
			
			// if text is longer than rect
			if((_dialogText.getWidth()+paddings) > _dialogRect.getWidth()){
				newTextWidth = (_dialogRect.getWidth()) - paddings;
			}
		
			// if even more small, probably all words are wrapped, adjust to minimum
			if((newTextWidth) < (Constants.TP_DRAW_DIALOG_MINIMUM_WIDTH*WORLD_SCALE)){
				// For example, rect width 90, total padding 20 and minimum 100 at scale 1: the
				// text width of 70 is raised to 100 and the box to 120.
				newTextWidth = (Constants.TP_DRAW_DIALOG_MINIMUM_WIDTH*WORLD_SCALE);
				newWidth = newTextWidth + paddings;
			}

			// adjust dialogs' size
			adjustWidth(newWidth);
			
			_dialogText.setAutoWrapWidth(newTextWidth);
			_dialogText.setWidth(newTextWidth);
			
			// The height is read from the Text after its wrap width and width have been set to the
			// new text area.
			float newHeight = _dialogText.getHeight()+paddings;
			if(_dialogText.getHeight() < (Constants.TP_DRAW_DIALOG_MINIMUM_HEIGHT*WORLD_SCALE)){
				newHeight = (Constants.TP_DRAW_DIALOG_MINIMUM_HEIGHT*WORLD_SCALE)+paddings;
			}
			
			// adjust height
			adjustHeight(newHeight);
			
			// adjust highlight bound
			if(_highlight != null){
				// If the highlight still exists, it follows the new size and is re-centred.
				_highlight.setWidth(newWidth);
				_highlight.setHeight(newHeight);
				_highlight.needsInvalidate();
				
				_highlight.setPosition(getCenterX(), getCenterY());
			}
			
			// center textHolder and bg
			_bgHolder.setPosition(getCenterX(), getCenterY());
			_spriteHolder.setPosition(getCenterX(), getCenterY());
			_textHolder.setPosition(getCenterX(), getCenterY());
		}
		
		// The text is placed with the same flip-dependent formula setEntityFlip() uses for free
		// dialogs.
		float topLeftX = -getWidth()*.5f;
		float topLeftY = getHeight()*.5f;
		float posY = topLeftY - _dialogRect.getY() - _dialogRect.getHeight()*.5f;
		float posX;
		
		// update dialog text draw position
		if(_entityData.getFlip() == 1){
			posX = _dialogRect.getX() + topLeftX + _dialogRect.getWidth()*.5f;
			setDialogTextPosition(posX, posY);
		} else {
			posX = getWidth() + topLeftX - _dialogRect.getX() - _dialogRect.getWidth()*.5f;
			setDialogTextPosition(posX, posY);
		}
	}
	
	private void setupDialogBG(){
		// Adjustable dialogs draw their own background, so any image sprite is hidden and the
		// highlight is destroyed and cleared; other dialogs keep both.
		if(isAdjustable()){
			// hide sprite, if any for adjustabled dialogs
			if(_sprite != null)
				_sprite.setVisible(false);
			
			if(_highlight != null){
				_highlight.destroy();
				_highlight.detachSelf();
				_highlight = null;
			}
			
			updateDialogBG();
		}
	}
	
	private void updateDialogBG(){
		// Transparent dialogs get no background. Otherwise the previous sprite and its texture are
		// released before a new one is drawn at the current entity size, truncated to whole
		// pixels.
		if (!_dialogDir.equals("transparent")) {
			if (_dialogBG != null) {
				_dialogBG.detachSelf();
				_dialogBG.getTextureRegion().getTexture().unload();
				_dialogBG.dispose();
				_dialogBG = null;
			}
	
			//setup our empty texture
			int bgWidth = (int) getWidth();
			int bgHeiht = (int) getHeight();
			// The border width is rounded to whole pixels and used both as the inset on every side
			// and as the stroke width.
			int borderWidth = Math.round(Constants.TP_DRAW_DIALOG_BORDER*WORLD_SCALE);
	
			BitmapTextureAtlas mBitmapTextureAtlas = new BitmapTextureAtlas(CreateController.getResManager().getTextureManager(), bgWidth, bgHeiht, TextureOptions.BILINEAR);
			IBitmapTextureAtlasSource baseTextureSource = new EmptyBitmapTextureAtlasSource(bgWidth, bgHeiht);
	
			final BaseBitmapTextureAtlasSourceDecorator.TextureAtlasSourceDecoratorOptions options = new BaseBitmapTextureAtlasSourceDecorator.TextureAtlasSourceDecoratorOptions();
			options.setAntiAliasing(true);
			options.setInsets(borderWidth, borderWidth, borderWidth, borderWidth);
	
			final RoundedRectangleBitmapTextureAtlasSourceDecoratorShape decoratorShape = new RoundedRectangleBitmapTextureAtlasSourceDecoratorShape(Constants.TP_DRAW_PANEL_RADIUS*WORLD_SCALE, Constants.TP_DRAW_PANEL_RADIUS*WORLD_SCALE);
			final IBitmapTextureAtlasSource decoratedTextureAtlasSource = new BaseBitmapTextureAtlasSourceDecorator(baseTextureSource) {
	
				@Override
				protected void onDecorateBitmap(Canvas pCanvas) throws Exception {
					/* Draw background */
					this.mPaint.setColor(android.graphics.Color.WHITE);
					this.mPaint.setStyle(Paint.Style.FILL);
					// The same rounded shape is drawn twice with one paint: first filled white,
					// then stroked black at the border width.
					decoratorShape.onDecorateBitmap(pCanvas, mPaint, options);
	
					/* Draw border */
					this.mPaint.setColor(android.graphics.Color.BLACK);
					this.mPaint.setStyle(Paint.Style.STROKE);
					this.mPaint.setStrokeWidth(borderWidth);
					decoratorShape.onDecorateBitmap(pCanvas, mPaint, options);
				}
				
				@Override
				public BaseBitmapTextureAtlasSourceDecorator deepCopy() {
		            // Copying is not supported; a new source is built on each redraw.
		            throw new IModifier.DeepCopyNotSupportedException();
		        }
			};
	
			ITextureRegion region = BitmapTextureAtlasTextureRegionFactory.createFromSource(mBitmapTextureAtlas, decoratedTextureAtlasSource, 0, 0);
	
			try {
				mBitmapTextureAtlas.load();
				
				// The atlas is loaded before the sprite is created and attached to the background
				// holder.
				_dialogBG = new Sprite(0, 0, region, getVertexBufferObjectManager());
				_dialogBG.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
				_bgHolder.attachChild(_dialogBG);
				
				if (_dialogDir.equals("transparent")) {
					_dialogBG.setAlpha(0);
				} else if (_dialogDir.equals("semi")) {
					// Semi backgrounds start at 0.8 alpha, the same factor setAlpha() uses; opaque
					// backgrounds start at full alpha.
					_dialogBG.setAlpha(0.8f);
				} else if (_dialogDir.equals("opaque")) {
					_dialogBG.setAlpha(1f);
				}
			} catch (Exception e){}
		}
	} 
	
	public void updateDialog(DialogData data){
		
		// Copies colour, text size, bold, stroke, font name and text from the edited data. A new
		// size or font name sets _textSizeChanged, so the next invalidate() rebuilds the Text for
		// the new font key; changes to bold or stroke alone do not.
		CreateUtils.trace(this, "updateDialog() text "+data.getText());
		
		_entityData.setColormatrixR(data.getColormatrixR());
		_entityData.setColormatrixG(data.getColormatrixG());
		_entityData.setColormatrixB(data.getColormatrixB());
		
		CreateUtils.trace(this, "updateDialog() color "+data.getColormatrixR()+", "+data.getColormatrixG()+", "+data.getColormatrixB());
		
		CreateUtils.trace(this, "updateDialog() size "+this.getEntityData().getTextSize()+" to "+data.getTextSize());
		
		// Text sizes are compared with equals(), as object values.
		if(!this.getEntityData().getTextSize().equals(data.getTextSize())){
			this.getEntityData().setTextSize(data.getTextSize());
			
			CreateUtils.trace(this, "updateDialog() size updated "+this.getEntityData().getTextSize()+" to "+data.getTextSize());
			
			_textSizeChanged = true;
		}
		
		this.getEntityData().setBold(data.getBold());
		this.getEntityData().setFontStroke(data.getFontStroke());
		
		if(!data.getFontName().equals(this.getEntityData().getFontName())){
			_textSizeChanged = true;
		}
		
		// Font name and size are both set before setText(), so its usage check runs against the
		// new font key.
		this.getEntityData().setFontName(data.getFontName());
		
		this.setText(data.getText());
		
		_invalidated = false;
	}
	
	
}
