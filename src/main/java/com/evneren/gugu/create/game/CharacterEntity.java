/*
 * Draws a character as a set of part sprites, each a DrawEntity built from a PartData, attached to
 * the sprite holder and tracked in a map under "Part" plus the part's name. loadEntity builds the
 * parts from the stored CharacterData. updateParts and updateFacing later swap parts in and out:
 * clearPart removes a part together with the parts it cannot coexist with, and updatePart adds the
 * new entity and records it in the data. Alpha, fade and export calls fan out from the character
 * to every tracked part. The map exists only between initialize and destroy, so calls that iterate
 * it belong in that window.
 */
package com.evneren.gugu.create.game;

import com.evneren.gugu.create.Size;
import com.evneren.gugu.create.game.BaseNode.Border;
import com.evneren.gugu.create.game.data.CharacterData;
import com.evneren.gugu.create.game.data.PartData;
import com.evneren.gugu.create.game.data.PartData.Part;
import com.evneren.gugu.db.EditDBManage.DIYFacing;
import com.evneren.gugu.utils.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.adt.color.Color;

public class CharacterEntity extends DrawEntity
{
	public static final String PART_PREFIX = "Part";

	/**
	 * Keyed by PART_PREFIX + part name, so each part name holds at most one live entity; a put
	 * under an existing key replaces the tracked entry.
	 */
	private Map<String, DrawEntity> _partsMap;

	public CharacterEntity(final CharacterData pData, float pX, float pY, final VertexBufferObjectManager pVertexBufferObjectManager)
	{
		super(pX, pY, Constants.TP_DEFAULT_CHAR_WIDTH * WORLD_SCALE, Constants.TP_DEFAULT_CHAR_HEIGHT * WORLD_SCALE, pVertexBufferObjectManager, true);

		_entityData = pData;

		// Starting bounds are the default character size in world units; updateHighlight later
		// replaces them with the rotated measurement.
		this._bounds = new Size(Constants.TP_DEFAULT_CHAR_WIDTH * WORLD_SCALE, Constants.TP_DEFAULT_CHAR_HEIGHT * WORLD_SCALE);

		setMouseChildren(true);
		setUserInteractionEnabled(true);

		initialize();
	}

	@Override
	public void setAlpha(final float pAlpha)
	{
		super.setAlpha(pAlpha);

		// The character's own alpha does not reach the part entities, so each part is set
		// explicitly; this throws if called after destroy has nulled the map.
		Iterator<Entry<String, DrawEntity>> iterator = this._partsMap.entrySet().iterator();
		while (iterator.hasNext())
		{
			Entry<String, DrawEntity> entry = iterator.next();
			DrawEntity part = entry.getValue();
			part.setAlpha(pAlpha);
		}
	}

	@Override
	public CharacterData getEntityData()
	{
		return (CharacterData) super.getEntityData();
	}

	public Map<String, DrawEntity> getPartsMap()
	{
		return this._partsMap;
	}

	@Override
	public Size getMeasuredBounds()
	{
		// Uses the sprite holder's rotation, not this entity's, because parts are attached to the
		// holder and rotate with it.
		return CreateUtils.getMeasuredBounds(getWidth(), getHeight(), _spriteHolder.getRotation());
	}

	@Override
	public void initialize()
	{
		// The map must exist before the base initialization runs, because loadEntity and the alpha
		// and fade overrides dereference it.
		this._partsMap = new HashMap<String, DrawEntity>();

		super.initialize();

		// Scaling runs last so it applies to the fully initialized entity and its parts.
		scaleEntity(getEntityData().getScale());
	}

	@Override
	public void destroy()
	{
		Iterator<Entry<String, DrawEntity>> iterator = this._partsMap.entrySet().iterator();
		while (iterator.hasNext())
		{
			Entry<String, DrawEntity> entry = iterator.next();
			DrawEntity part = entry.getValue();

			// Each part is destroyed and detached here, then the map is cleared and nulled, so no
			// part outlives the character.
			part.destroy();
			part.detachSelf();
		}

		this._partsMap.clear();
		this._partsMap = null;

		super.destroy();
	}

	@Override
	protected void addChildren()
	{
		super.addChildren();
	}

	@Override
	protected void invalidate()
	{
		super.invalidate();
	}

	@Override
	public void updateHighlight()
	{
		// Only the selected state is handled here; nothing is hidden or removed when the entity is
		// not selected.
		if (this._selected)
		{
			if (this._boundsLight == null)
			{
				// The highlight node is created lazily on first selection, sized to the
				// axis-aligned box around the rotated holder, and given a transparent fill so only
				// the dashed border shows.
				_bounds = CreateUtils.getMeasuredBounds(getWidth(), getHeight(), _spriteHolder.getRotation());
				this._boundsLight = createBaseNode(_bounds.getWidth(), _bounds.getHeight());
				_baseLayer.attachChild(_boundsLight);

				this._boundsLight.setColor(Color.TRANSPARENT);

				final Color c = CreateUtils.fromHexString(Constants.TP_HIGHLIGHT_COLOR);
				// The border scale follows getScaleY so the dash width stays consistent when the
				// character is scaled.
				this._boundsLight.setBorder(true, true, true, true, Border.DASHED, c, Constants.TP_DRAW_BORDER, getScaleY());
			}
			else
			{
				// On later calls the existing node is resized to the current rotated bounds
				// instead of being recreated.
				_bounds = CreateUtils.getMeasuredBounds(getWidth(), getHeight(), _spriteHolder.getRotation());
				_boundsLight.setSize(_bounds.getWidth(), _bounds.getHeight());
				_boundsLight.setColor(Color.TRANSPARENT);
				_boundsLight.setBorderScale(getScaleY());
			}

			this._boundsLight.setPosition(getCenterX(), getCenterY());
		}
	}

	@Override
	public void fadeIn(final Boolean instant)
	{
		// Fading applies to the parts only; the character itself is not faded here.
		Iterator<Entry<String, DrawEntity>> iterator = this._partsMap.entrySet().iterator();
		while (iterator.hasNext())
		{
			Entry<String, DrawEntity> entry = iterator.next();
			DrawEntity part = entry.getValue();
			part.fadeIn(instant);
		}
	}

	@Override
	public void fadeInOut()
	{
		Iterator<Entry<String, DrawEntity>> iterator = this._partsMap.entrySet().iterator();
		while (iterator.hasNext())
		{
			Entry<String, DrawEntity> entry = iterator.next();
			DrawEntity part = entry.getValue();
			part.fadeInOut();
		}
	}

	@Override
	protected void loadEntity()
	{
		final CharacterData charData = getEntityData();
		final ArrayList<PartData> parts = charData.getPartsData();

		final Iterator<PartData> iterator = parts.iterator();
		while (iterator.hasNext())
		{
			final PartData partData = iterator.next();
			final Part part = partData.getPart();

			final DrawEntity partEntity = createPart(partData);
			// The z-index comes from the part's order, so layering (for example hair over face)
			// follows the Part definition rather than the list order.
			partEntity.setZIndex(part.getOrder());
			// If two PartData share a part name, the later one replaces the earlier entry in the
			// map.
			this._partsMap.put(PART_PREFIX + part.getName(), partEntity);
		}
	}

	@Override
	public void prepareForExport()
	{
		super.prepareForExport();

		Iterator<Entry<String, DrawEntity>> iterator = this._partsMap.entrySet().iterator();
		while (iterator.hasNext())
		{
			Entry<String, DrawEntity> entry = iterator.next();

			DrawEntity entity = entry.getValue();
			// Parts export without their position; their bounds are reset to the stored defaults
			// so exported coordinates do not depend on where the part entity sits.
			entity.prepareForExportExcludePosition();

			PartData partData = (PartData) entity.getEntityData();
			partData.setBoundX(partData.getDefaultX());
			partData.setBoundY(partData.getDefaultY());
		}
	}

	/*
	 * Part Manager
	 */

	public DrawEntity createPart(PartData partData)
	{
		CreateUtils.trace(this, "createPart() " + partData);

		// Bound and frame values in the data are in unscaled units and are converted to world
		// units first.
		final float dX = partData.getBoundX() * WORLD_SCALE;
		final float dY = partData.getBoundY() * WORLD_SCALE;
		final float dW = partData.getFrameW() * WORLD_SCALE;
		final float dH = partData.getFrameH() * WORLD_SCALE;

		// The data gives a top-left position with y growing downward; this converts it to a centre
		// position relative to the holder with y flipped. For example, centre (100,150), dX 20, dY
		// 30, dW 40, dH 60 gives x = 20 + (-100 + 20) = -60 and y = (150 - 30) - 30 = 90.
		DrawEntity partEntity = new DrawEntity(partData, (dW * 0.5f) + (-getCenterX() + dX), (getCenterY() - dY) - 0.5f * dH, dW, dH, getVertexBufferObjectManager());
		this._spriteHolder.attachChild(partEntity);
		// New parts always appear with a half-duration fade rather than popping in.
		partEntity.fadeIn(Constants.FADE_HALF_DURATION);

		return partEntity;
	}

	public void clearPart(PartData.Part part, Boolean isFront)
	{
		CreateUtils.trace(this, "clearPart() " + part);

		// remove partentity from map and set for destruction
		clearSinglePart(part, isFront);

		// clear related parts
		clearRelatedParts(part, isFront);
	}

	/**
	 * Removes the entity if one is tracked and always removes the part from the data, so it also
	 * cleans up data for parts that have no visible entity.
	 */
	private void clearSinglePart(Part part, Boolean isFront)
	{
		// remove old part entity
		final String key = PART_PREFIX + part.getName();
		final DrawEntity entity = this._partsMap.get(key);

		if (entity != null)
		{
			entity.destroy();
			// The destroyed entity is queued on _removeQueue rather than detached immediately.
			this._removeQueue.add(entity);
			this._partsMap.remove(key);
		}

		// remove old part data
		getEntityData().removePart(part);

		// if front, remove old head data
		if (isFront && part.isOriginal())
		{
			CreateUtils.trace(this, "clearSinglePart() update head data " + part);
			getEntityData().removeHeadPart(part);
		}
	}

	/**
	 * Enforces mutually exclusive groups: any hair part clears every hair variant, any hairset
	 * clears every hairset, a facial set and the individual eyes, brows, nose and mouth exclude
	 * each other, and dresses exclude tops, pants and skirts in both directions.
	 */
	private void clearRelatedParts(Part part, Boolean isFront)
	{
		if (part.isHairs())
		{
			CreateUtils.trace(this, "clearRelatedParts() hairs all " + part);

			clearSinglePart(Part.hairs, isFront);
			clearSinglePart(Part.hairs_front, isFront);
			clearSinglePart(Part.hairs_front_female, isFront);
			clearSinglePart(Part.hairs_front_male, isFront);
			clearSinglePart(Part.hairs_front_total, isFront);
			clearSinglePart(Part.hairs_back, isFront);
			clearSinglePart(Part.hairs_back_female, isFront);
			clearSinglePart(Part.hairs_back_male, isFront);
			clearSinglePart(Part.hairs_back_total, isFront);
		}
		else if (part.isHairsets())
		{
			CreateUtils.trace(this, "clearRelatedParts() hairsets front " + part);

			clearSinglePart(Part.hairsets, isFront);
			clearSinglePart(Part.hairsets_front, isFront);
			clearSinglePart(Part.hairsets_back, isFront);
		}
		else if (part == Part.facialsets)
		{
			CreateUtils.trace(this, "clearRelatedParts() facialsets " + part);

			clearSinglePart(Part.eyes, isFront);
			clearSinglePart(Part.eyesbrows, isFront);
			clearSinglePart(Part.noses, isFront);
			clearSinglePart(Part.mouses, isFront);
		}
		else if (part == Part.eyes || part == Part.eyesbrows || part == Part.noses || part == Part.mouses)
		{
			CreateUtils.trace(this, "clearRelatedParts() face " + part);

			clearSinglePart(Part.facialsets, isFront);
		}
		else if (part == Part.dresses || part == Part.dresses_female || part == Part.dresses_male || part == Part.dresses_total)
		{
			CreateUtils.trace(this, "clearRelatedParts() dresses " + part);

			clearSinglePart(Part.tops, isFront);
			clearSinglePart(Part.tops_female, isFront);
			clearSinglePart(Part.tops_male, isFront);
			clearSinglePart(Part.tops_total, isFront);
			clearSinglePart(Part.pants, isFront);
			clearSinglePart(Part.pants_female, isFront);
			clearSinglePart(Part.pants_male, isFront);
			clearSinglePart(Part.pants_total, isFront);
			clearSinglePart(Part.skirts, isFront);
			clearSinglePart(Part.skirts_female, isFront);
			clearSinglePart(Part.skirts_male, isFront);
			clearSinglePart(Part.skirts_total, isFront);
		}
		else if (part == Part.tops_female || part == Part.tops_male || part == Part.tops_total || part == Part.tops
				|| part == Part.pants_female || part == Part.pants_male || part == Part.pants_total || part == Part.pants
				|| part == Part.skirts_female || part == Part.skirts_male || part == Part.skirts_total || part == Part.skirts)
		{
			CreateUtils.trace(this, "clearRelatedParts() tops pants skirts " + part);

			clearSinglePart(Part.dresses, isFront);
			clearSinglePart(Part.dresses_female, isFront);
			clearSinglePart(Part.dresses_male, isFront);
			clearSinglePart(Part.dresses_total, isFront);
		}
	}

	/**
	 * becomeNaked first clears every unique part with isFront false, then each incoming part is
	 * added unless an equal PartData is already tracked under its key.
	 */
	public void updateFacing(ArrayList<PartData> data)
	{
		CreateUtils.trace(this, "updateFacing() " + data.size());

		// update naked
		becomeNaked();

		for (int i = 0; i < data.size(); i++)
		{
			Part part = data.get(i).getPart();
			String key = PART_PREFIX + part.getName();
			DrawEntity partEntity = this._partsMap.get(key);

			Boolean hasPart = false;

			if (partEntity != null)
			{
				PartData checkData = (PartData) partEntity.getEntityData();
				hasPart = checkData.equals(data.get(i));
			}

			if (!hasPart)
			{
				// Added with isFront false, matching the flag used by becomeNaked.
				updatePart(data.get(i), false);
			}
			else
			{
				CreateUtils.trace(this, "updateParts() already wearing");
			}
		}
	}

	public void updateParts(ArrayList<PartData> data)
	{
		CreateUtils.trace(this, "updateParts() " + data.size());

		Boolean clearedHairs = false;
		Boolean clearedHairsets = false;
		Boolean isBack = false;
		Boolean isFront = true;

		// find body direction
		PartData bodyPart = null;
		DIYFacing facing = null;

		for (int j = 0; j < data.size(); j++)
		{
			final PartData partData = data.get(j);
			final PartData.Part part = partData.getPart();
			if (part == PartData.Part.bodies)
			{
				bodyPart = partData;
				break;
			}
		}

		if (bodyPart == null)
		{
			bodyPart = getEntityData().findPartDataByPart(PartData.Part.bodies);
		}

		if (bodyPart != null)
		{
			String code = bodyPart.getCode();
			// The last character of the body code is parsed as the facing number, so a code ending
			// in a non-digit throws NumberFormatException.
			facing = DIYFacing.getFacingByInt(Integer.parseInt(code.substring(code.length() - 1)));
		}

		CreateUtils.trace(this, "updateParts() is front? " + facing);

		// Only beiyou and beizuo switch the batch to back; every other facing, including null,
		// keeps isFront true.
		if (facing == DIYFacing.beiyou || facing == DIYFacing.beizuo)
		{
			isBack = true;
			isFront = !isBack;
		}

		for (int i = 0; i < data.size(); i++)
		{
			Part part = data.get(i).getPart();
			String key = PART_PREFIX + part.getName();
			DrawEntity partEntity = this._partsMap.get(key);

			Boolean hasPart = false;

			if (partEntity != null)
			{
				PartData checkData = (PartData) partEntity.getEntityData();
				hasPart = checkData.equals(data.get(i));
			}

			if (!hasPart)
			{
				// Only the first hair front part in a batch clears hair, and that clear wipes
				// every hair variant. For a batch [hairs_front_female, hairs_back_female], the
				// first entry clears all hair and adds itself; the second skips clearing, so the
				// part just added survives, and is then added too.
				if (!clearedHairs && part.isHairsFront())
				{
					CreateUtils.trace(this, "updateParts() cleared hairs.");
					clearedHairs = true;
					clearPart(part, isFront);
				}
				else if (!clearedHairsets && part.isHairsetsFront())
				{
					CreateUtils.trace(this, "updateParts() cleared hairsets.");
					clearedHairsets = true;
					clearPart(part, isFront);
				}
				else
				{
					// Hair and hairset parts that did not trigger the one clear are added without
					// clearing.
					if (part.isHairs() || part.isHairsets())
					{
						// ignore all but one hair part if hair or hairsets part
					}
					else
					{
						CreateUtils.trace(this, "updateParts() cleared part " + part);
						clearPart(part, isFront);
					}
				}

				updatePart(data.get(i), isFront);
			}
			else
			{
				CreateUtils.trace(this, "updateParts() already wearing");
			}
		}
	}

	/**
	 * Creates and tracks the new entity, then writes the PartData into the character data with the
	 * given facing flag.
	 */
	private void updatePart(PartData partData, Boolean isFront)
	{
		PartData.Part part = partData.getPart();
		CreateUtils.trace(this, "updatePart() " + partData);
		final DrawEntity partEntity = createPart(partData);
		partEntity.setZIndex(part.getOrder());
		this._partsMap.put(PART_PREFIX + part.getName(), partEntity);

		getEntityData().updatePart(partData, isFront);
	}

	public void becomeNaked()
	{
		// Each unique part is cleared with isFront false, so head data for original parts is left
		// in place.
		final ArrayList<PartData> uniqueParts = getEntityData().getAllUniqueData();

		CreateUtils.trace(this, "becomeNaked() parts size " + uniqueParts.size());

		final Iterator<PartData> iterator = uniqueParts.iterator();
		while (iterator.hasNext())
		{
			final PartData partData = iterator.next();
			final Part part = partData.getPart();

			clearPart(part, false);
		}
	}

	public void resetToDefault()
	{
		final ArrayList<PartData> uniqueParts = getEntityData().getAllUniqueData();

		final Iterator<PartData> iterator = uniqueParts.iterator();
		while (iterator.hasNext())
		{
			final PartData partData = iterator.next();
			final Part part = partData.getPart();

			// ignore original parts and hand
			if (part == PartData.Part.faces || part == PartData.Part.bodies || part.isHand())
			{
				continue;
			}

			clearPart(part, true);
		}
	}

	public void updateFlip()
	{
		final int flip = getEntityData().getFlip();
		setEntityFlip(flip);
	}
}
