/*
 * Base model for the creation entities. It holds a type string, a raw '|'-separated data string,
 * an optional animation read from that string, size and transform values in Properties, and
 * position and layer in Origin. Most setters write only when the value changes and then call
 * invalidate, which stamps lastChangedTime with the current milliseconds. FileEntityData compares
 * this stamp with its own to decide on uploads. copyFrom moves content between instances without
 * touching the stamps.
 */
package com.evneren.gugu.modules.creation.data;

import android.text.TextUtils;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class MetaData implements Serializable {
	private static final long serialVersionUID = 1919909454648583702L;

	@Retention(RetentionPolicy.SOURCE)
	public @interface MetaType {
	}

	public static final String TYPE_ENTITY = "entity";
	public static final String TYPE_CHARACTER_PART = "character_part";
	public static final String TYPE_Q_CHARACTER = "q_character";
	public static final String TYPE_BG = "bg";
	public static final String TYPE_SP_CHARACTER = "sp_character";
	public static final String TYPE_DIALOGUE = "dialog";
	public static final String TYPE_FG = "fg_item";
	public static final String TYPE_FG_FILTER = "fg_filter";
	public static final String TYPE_BG_CLOUD = "bg_cloud";
	public static final String TYPE_BLOCK = "block";
	public static final String TYPE_BLOCK_STORYBOARD = "block_storyboard";
	public static final String TYPE_BLOCK_VR = "vr_block";
	public static final String TYPE_COLOR = "color";
	public static final String TYPE_GROUP = "group";
	public static final String TYPE_STORYBOARD = "storyboard";
    public static final String TYPE_FLASH = "type_flash";
    public static final String TYPE_FLASH_MUSIC = "type_flash_music";
    public static final String TYPE_FLASH_SOUND = "type_flash_sound";

	public static final int FLIP_TRUE = -1;
	public static final int FLIP_FALSE = 1;

	@Retention(RetentionPolicy.SOURCE)
	public @interface Flip {
	}

	@Retention(RetentionPolicy.SOURCE)
	public @interface CharacterDirection {
	}

	public static final int CHARACTER_DIRECTION_FRONT = 1;
	public static final int CHARACTER_DIRECTION_LEFT_FRONT = 4;
	public static final int CHARACTER_DIRECTION_LEFT_BACK = 5;
	public static final int CHARACTER_DIRECTION_RIGHT_FRONT = 2;
	public static final int CHARACTER_DIRECTION_RIGHT_BACK = 3;

	public static final int LAYER_BG = 0;
	public static final int LAYER_CONTENT = 100;
	public static final int LAYER_FILTER = 200;

	protected String data;
	protected String type;

	private Animation animation;
	/**
	 * These objects are created once per entity and changed in place, so copyFrom copies into them
	 * instead of replacing them.
	 */
	private final Properties properties = new Properties();
	private final Origin origin = new Origin();
	/**
	 * Only a flag: dispose() sets it and nothing in this class frees anything.
	 */
	private boolean dispose = false;

	private long lastChangedTime;
	private long lastChildrenLayoutChangedTime;

	public MetaData(@MetaType String type) {
		this.type = type;
	}

	public MetaData(@MetaType String type, String data, int width, int height) {
		this(type);
		setData(data);
		setWidth(width);
		setHeight(height);
	}

	public String getType() {
		return type;
	}

	public String getData() {
		return data;
	}

	/**
	 * The animation is replaced only when the new data has an animation segment; otherwise the
	 * previous Animation object stays.
	 */
	public void setData(String data) {
		if (!TextUtils.equals(this.data, data)) {
			this.data = data;
			String str = getDataByPrefix("animation");
			if (!TextUtils.isEmpty(str))
				animation = new Animation(str);
			invalidate();
		}
	}

	/**
	 * Returns the first '|' segment that contains the prefix anywhere, not only at its start; for
	 * "bg|x|animation,1" it returns "animation,1", and it returns null when data is null or
	 * nothing matches.
	 */
	public String getDataByPrefix(String prefix) {
		if (data != null) {
			String array[] = data.split("\\|");
			if (array.length > 0) {
				for (String anArray : array) {
					if (anArray.contains(prefix)) {
						return anArray;
					}
				}
			}
		}
		return null;
	}

	public int getIsAnimated() {
		return (animation != null) ? animation.getIsAnimated() : 0;
	}

	/**
	 * The animation setters do nothing without an animation, so they cannot create one; only
	 * setData can.
	 */
	public void setIsAnimated(int isAnimated) {
		if (animation != null && animation.getIsAnimated() != isAnimated) {
			animation.setIsAnimated(isAnimated);
			invalidate();
		}
	}

    public int getFps() {
        return (animation != null) ? animation.getFps() : 0;
    }

	public void setFps(int fps) {
		if (animation != null && animation.getFps() != fps) {
			animation.setFps(fps);
			invalidate();
		}
	}

	public int getFrames() {
		return (animation != null) ? animation.getFrames() : 0;
	}

	public void setFrames(int frames) {
		if (animation != null && animation.getFrames() != frames) {
			animation.setFrames(frames);
			invalidate();
		}
	}

	/**
	 * Without an animation, the frame column and row counts report 1 while the other animation
	 * getters report 0.
	 */
	public int getFrameCol() {
		return (animation != null) ? animation.getFrameCol() : 1;
	}

	public int getFrameRow() {
		return (animation != null) ? animation.getFrameRow() : 1;
	}

	public float getRotation() {
		return properties.getRotation();
	}

	public void setRotation(float rotation) {
		if (getRotation() != rotation) {
			properties.setRotation(rotation);
			invalidate();
		}
	}

	public float getScaleX() {
		return properties.getScaleX();
	}

	public void setScaleX(float scaleX) {
		if (getScaleX() != scaleX) {
			properties.setScaleX(scaleX);
			invalidate();
		}
	}

	public float getScaleY() {
		return properties.getScaleY();
	}

	public void setScaleY(float scaleY) {
		if (getScaleY() != scaleY) {
			properties.setScaleY(scaleY);
			invalidate();
		}
	}

	/**
	 * Unlike the single-axis setters, this one does not invalidate.
	 */
	public void setScale(float scale) {
		this.properties.setScale(scale);
	}

	public float getWidth() {
		return properties.getWidth();
	}

	public void setWidth(float width) {
		if (getWidth() != width) {
			properties.setWidth(width);
			invalidate();
		}
	}

	public float getHeight() {
		return properties.getHeight();
	}

	public void setHeight(float height) {
		if (getHeight() != height) {
			properties.setHeight(height);
			invalidate();
		}
	}

	public int getFlipped() {
		return properties.getFlipped();
	}

	public void setFlipped(int flipped) {
		if (getFlipped() != flipped) {
			properties.setFlipped(flipped);
			invalidate();
		}
	}

	public Properties getProperties() {
		return properties.copy();
	}

	public float getX() {
		return origin.getX();
	}

	public void setX(float x) {
		if (getX() != x) {
			origin.setX(x);
			invalidate();
		}
	}

	public float getY() {
		return origin.getY();
	}

	public void setY(float y) {
		if (getY() != y) {
			origin.setY(y);
			invalidate();
		}
	}

	public int getZ() {
		return origin.getZ();
	}

	public void setZ(int z) {
		if (getZ() != z) {
			origin.setZ(z);
			invalidate();
		}
	}

	public int getLayer() {
		return origin.getLayer();
	}

	public void setLayer(int layer) {
		if (getLayer() != layer) {
			origin.setLayer(layer);
			invalidate();
		}
	}

	/**
	 * Subclasses get the live Origin; changes made through it skip invalidate.
	 */
	protected Origin getOrigin() {
		return origin;
	}

	public boolean isDispose() {
		return dispose;
	}

	public void dispose() {
		dispose = true;
	}

	/**
	 * Both stamps get the same instant, so a layout request also counts as a content change.
	 */
	public void requestChildrenLayout() {
		this.lastChildrenLayoutChangedTime = System.currentTimeMillis();
		this.lastChangedTime = lastChildrenLayoutChangedTime;
	}

	public long getLastChildrenLayoutChangedTime() {
		return lastChildrenLayoutChangedTime;
	}

    /**
     * Two changes within the same millisecond produce the same stamp.
     */
    public void invalidate() {
        lastChangedTime = System.currentTimeMillis();
    }

    public void setLastChangedTime(long time) {
        this.lastChangedTime = time;
    }

    public long getLastChangedTime() {
        return this.lastChangedTime;
    }

    /**
     * Resets both stamps to 0, the value a new instance starts with.
     */
    public void invalidateChangedTime() {
        this.lastChangedTime = 0;
        this.lastChildrenLayoutChangedTime = 0;
    }

    /**
     * A null source is ignored. The Animation object is shared rather than cloned, and the dispose
     * flag and both stamps keep their values, so the copy is not marked as changed.
     */
    public void copyFrom(MetaData source) {
        if (source != null) {
            type = source.type;
            data = source.data;
            animation = source.animation;
            properties.copyFrom(source.properties);
            origin.copyFrom(source.origin);
        }
    }
}
