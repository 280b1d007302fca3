/*
 * Treats a list of draw entities as one movable, rotatable group. Members hang off the sprite
 * holder, and alpha, export, destroy and the fades are passed on to each of them. Rotation goes to
 * the holder and highlight, snapping near right angles when clamping is on. dissemble hands the
 * members back in canvas coordinates and leaves the group empty.
 */
package com.evneren.gugu.create.game;

import com.evneren.gugu.create.Size;
import com.evneren.gugu.create.controllers.EditorController;
import com.evneren.gugu.create.game.data.GroupData;
import com.evneren.gugu.create.game.data.ResData;
import com.evneren.gugu.utils.Constants;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.adt.color.Color;
import org.andengine.util.adt.list.SmartList;
import org.andengine.util.modifier.ease.EaseCubicIn;
import org.andengine.util.modifier.ease.EaseCubicOut;

public class GroupEntity extends DrawEntity {
	private SmartList<DrawEntity> _entityList;
	
	public GroupEntity(SmartList<DrawEntity> list, GroupData pGroupData, float pX, float pY, float pWidth, float pHeight, VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pWidth, pHeight, pVertexBufferObjectManager, true);
		
		// Keeps the caller's list itself, so changes the caller makes to it later also change the
		// group.
		_entityList = list;
		_entityData = pGroupData;
		_bounds = new Size(pWidth, pHeight);
		
		this.setMouseChildren(true);
		this.setUserInteractionEnabled(true);
		
		initialize();
	}
	
	@Override
	public Size getMeasuredBounds() {
		// Uses the holder's rotation because rotateEntity turns the holder, not this node.
		return CreateUtils.getMeasuredBounds(this.getWidth(), this.getHeight(), _spriteHolder.getRotation());
	}
	
	@Override
	public void setAlpha(float pAlpha) {
		super.setAlpha(pAlpha);
		
		for (int i = 0; i < _entityList.size(); i ++) {
			_entityList.get(i).setAlpha(pAlpha);
		}
	}
	
	public SmartList<DrawEntity> getEntityList() {
		return _entityList;
	}
	
	@Override
	public void prepareForExport() {
		// Members are exported first, then the group. Bound and frame both get the size in
		// unscaled units: a width of 300 with WORLD_SCALE 2 gives 150.
		super.prepareForExport();
		
		for (int i = 0; i < _entityList.size(); i ++) {
			_entityList.get(i).prepareForExport();
		}
		
		if (_entityData != null) {
			_entityData.setBoundW(Math.round(this.getWidth() / WORLD_SCALE));
			_entityData.setBoundH(Math.round(this.getHeight() / WORLD_SCALE));
			_entityData.setFrameW(Math.round(this.getWidth() / WORLD_SCALE));
			_entityData.setFrameH(Math.round(this.getHeight() / WORLD_SCALE));
		}
	}
	
	@Override
	public void initialize() {
		super.initialize();
	}
	
	@Override
	public void destroy() {
		CreateUtils.trace(this, "destroy() " + _entityList.size());
		
		// Each member is destroyed and detached before the list is cleared and set to null. After
		// this, the methods here that walk the list are not to be called.
		for (int i = 0; i < _entityList.size(); i++) {
			_entityList.get(i).destroy();
			_entityList.get(i).detachSelf();
		}
		
		_entityList.clear();
		_entityList = null;
		
		super.destroy();
	}
	
	@Override
	protected void invalidate() {
		super.invalidate();
	}
	
	@Override
	public void updateHighlight() {
		// Builds the dashed border lazily on the first selected call and only resizes it later. In
		// both cases the size comes from the rotated bounds and the border scale follows
		// getScaleY.
		if ( !_selected) return;
		
		if (_boundsLight == null) {
			_bounds = CreateUtils.getMeasuredBounds(this.getWidth(), this.getHeight(), _spriteHolder.getRotation());
			
			_boundsLight = createBaseNode(_bounds.getWidth(), _bounds.getHeight());
			_baseLayer.attachChild(_boundsLight);
			
			_boundsLight.setColor(Color.TRANSPARENT);
			Color c = CreateUtils.fromHexString(Constants.TP_HIGHLIGHT_COLOR);
			_boundsLight.setBorder(true, true, true, true, BaseNode.Border.DASHED, c, Constants.TP_DRAW_BORDER, this.getScaleY());
		}
		else {
			_bounds = CreateUtils.getMeasuredBounds(this.getWidth(), this.getHeight(), _spriteHolder.getRotation());
			
			_boundsLight.setSize(_bounds.getWidth(), _bounds.getHeight());
			_boundsLight.setColor(Color.TRANSPARENT);
			_boundsLight.setBorderScale(this.getScaleY());
		}
		_boundsLight.setPosition(this.getCenterX(), this.getCenterY());
	}
	
	@Override
	public void fadeIn(Boolean instant) {
		// Fades act on the members, not on the group node. Null entries are skipped, and the
		// animated case fades 0 to 1 over twice FADE_IN_DURATION.
		for (int i = 0; i < _entityList.size(); i ++) {
			DrawEntity entity = _entityList.get(i);
			
			if (entity != null) {
				if (instant) {
					entity.setAlpha(1.0f);
				}
				else {
					AlphaModifier modifier = new AlphaModifier(Constants.FADE_IN_DURATION * 2.0f, 0.0f, 1.0f, EaseCubicOut.getInstance());
					entity.registerEntityModifier(modifier);
				}
			}
		}
	}
	
	@Override
	public void fadeInOut() {
		for (int i = 0; i < _entityList.size(); i ++) {
			final DrawEntity entity = _entityList.get(i);
			
			// Clears modifiers first so repeated calls do not stack fades.
			entity.clearEntityModifiers();
			
			float currentAlpha = entity.getAlpha();
			// Fades out from the current alpha and, on finishing, fades back in with ease-in,
			// taking 2 × TP_DRAW_FAST_TRANSITION in all.
			AlphaModifier modifier = new AlphaModifier(Constants.TP_DRAW_FAST_TRANSITION, currentAlpha, 0.0f, EaseCubicOut.getInstance()) {
				@Override
				public void onModifierFinished(IEntity pItem) {
					super.onModifierFinished(pItem);
					AlphaModifier modifier = new AlphaModifier(Constants.TP_DRAW_FAST_TRANSITION, 0.0f, 1.0f, EaseCubicIn.getInstance());
					pItem.registerEntityModifier(modifier);
				}
			};
			entity.registerEntityModifier(modifier);
		}
	}
	
	@Override
	protected void loadEntity() {
		// Attaches from last to first, so without z-index sorting the first list entry is drawn
		// last, on top.
		for (int i = _entityList.size() - 1; i >= 0; i--) {
			DrawEntity entity = _entityList.get(i);
			_spriteHolder.attachChild(entity);
		}
	}
	
	@Override
	public void rotateEntity(float n) {
		// Besides snapping, this recolours the highlight borders: clamp colour when snapped,
		// normal colour otherwise. Negative angles snap too: n = -88 gives round(-0.978) = -1, so
		// -90.
		if (EditorController.isClampEnabled()) {
			// Remainder is the signed offset from the nearest right angle. Example: n = 92 gives remainder 2, and if 2 is below
			// TP_ANGLE_CLAMP_DEVIATION it snaps to round(92/90)*90 = 90.
			float remainder = n - (float)Math.round(n / 90.0) * 90;
			
			// Snap to the nearest right angle when close enough
			if (Math.abs(remainder) < Constants.TP_ANGLE_CLAMP_DEVIATION) {
				n = (float)Math.round(n / 90.0) * 90;
				Color clampColor = CreateUtils.fromHexString(Constants.TP_HIGHLIGHT_CLAMP_COLOR);
				_highlight.setBorderColor(clampColor);
				if (_boundsLight != null) {
					_boundsLight.setBorderColor(clampColor);
				}
			}
			else {
				Color clampColor = CreateUtils.fromHexString(Constants.TP_HIGHLIGHT_COLOR);
				_highlight.setBorderColor(clampColor);
				if (_boundsLight != null) {
					_boundsLight.setBorderColor(clampColor);
				}
			}
		}
		
		// The data keeps the snapped angle, not the raw n.
		if (_spriteHolder != null) {
			_spriteHolder.setRotation(n);
		}
		
		_highlight.setRotation(n);
		_invalidated = false;
		
		_entityData.setRotation(n);
	}
	
	/**
	 * Each member gets the group position added to its own. A group at (100, 50) with a member at
	 * (10, 20) moves it to (110, 70), and its bound x becomes round(110 / WORLD_SCALE). The
	 * group's list is left empty but not null, so a later destroy of the group does not destroy
	 * the returned members.
	 */
	public SmartList<DrawEntity> dissemble() {
		SmartList<DrawEntity> newList = new SmartList<DrawEntity>();
		for (int i = 0; i < _entityList.size(); i ++) {
			final DrawEntity entity = _entityList.get(i);
			entity.detachSelf();
			entity.setPosition(this.getX() + entity.getX(), this.getY() + entity.getY());
			ResData data = entity.getEntityData();
			data.setBoundX(Math.round(entity.getX() / WORLD_SCALE));
			data.setBoundY(Math.round(entity.getY() / WORLD_SCALE));
			newList.add(entity);
		}
		CreateUtils.trace(this, "dissemble() " + newList.size());
		_entityList.clear();
		return newList;
	}
	
}
