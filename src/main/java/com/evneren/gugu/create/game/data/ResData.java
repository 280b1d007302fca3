/*
 * Holds one placed resource's descriptor and converts it to and from Gson JSON. The descriptor
 * covers identity (key, ids, type, category, code, file paths), placement (bound and default
 * positions, z order), sprite-sheet layout (bounds, frame size, columns and rows, fps, frames) and
 * appearance (scale, rotation, flip, colour matrix). fromJSON reads the top-level fields, then
 * origin, animation and properties in that order. Frame width, height, columns and rows are
 * derived lazily by parseBounds while the frame width is still zero. toJSON and offsetBack convert
 * between the centre-based bound position held here and the top-left, optionally y-flipped,
 * position written out.
 */
package com.evneren.gugu.create.game.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evneren.gugu.create.Size;
import com.evneren.gugu.create.game.CreateUtils;

import org.andengine.util.adt.color.Color;

public class ResData implements IBaseData {
	
	/**
	 * Prefix looked up in the pipe-separated _data string to find the sprite-sheet grid segment,
	 * for example "animation[4,2]".
	 */
	public static String RES_DATA_KEY_ANIMATION = "animation";
	
	/**
	 * Type strings are stored in _type and in the JSON "type" key; isEntityRes groups three of
	 * them, and toJSON and offsetBack treat RES_TYPE_PART specially.
	 */
	public static String RES_TYPE_BG = "bg";
	public static String RES_TYPE_FG = "fg";
	public static String RES_TYPE_ENTITY = "entity";
	public static String RES_TYPE_ITEM = "item";
	public static String RES_TYPE_SOUND = "sound";
	public static String RES_TYPE_DIALOG = "dialog";
	public static String RES_TYPE_EFFECT = "effect";
	public static String RES_TYPE_GROUP = "group";
	public static String RES_TYPE_CHARACTER = "character";
	public static String RES_TYPE_PART = "character_part";

	/**
	 * Texture key; getKey appends the filename to it to form the resource key.
	 */
	protected String _key;
	protected int _resId = 0;
	protected int _dbId = 0;
	protected int _categoryId = 0;
	protected String _name = "";
	protected String _filename = "";
	protected String _fullpath = "";
	protected String _code = "";
	protected String _data = "";
	/**
	 * Zero means not yet derived: the frame and grid getters call parseBounds while _frameW is 0.
	 */
	protected int _frameW = 0;
	protected int _frameH = 0;
	/**
	 * Pixel size of the whole image or sheet; parseBounds divides it by the grid to get the size
	 * of one frame.
	 */
	protected int _boundW = 0;
	protected int _boundH = 0;
	/**
	 * Position of the resource's centre as held in memory; toJSON shifts it to the top-left before
	 * writing, and offsetBack shifts it back.
	 */
	protected int _boundX = 0;
	protected int _boundY = 0;
	protected int _defaultX = 0;
	protected int _defaultY = 0;
	protected Boolean _isCloud = false;
	/**
	 * Colour channels start at -1 until setColor, a setter or a JSON properties object sets them,
	 * and they are written out unchanged.
	 */
	protected float _colormatrixR = -1;
	protected float _colormatrixG = -1;
	protected float _colormatrixB = -1;
	protected int _fps = 1;
	protected int _frames = 1;
	/**
	 * Stored as 0 or 1; getIsAnimated can raise it to 1, but only setIsAnimated and fromAnimation
	 * lower it.
	 */
	protected int _isAnimated = 0;
	protected int _col = 1;
	protected int _row = 1;
	protected float _scale = 1.0f;
	protected float _rotation = 0;
	protected int _flip = 1;
	/**
	 * Written and read as the origin's "z" value.
	 */
	protected int _zIndex = -1;

	protected String _type;

	public ResData(String pType) {
		_type = pType;
		CreateUtils.trace(this, "ResData() " + _type);
	}

	/**
	 * Combines the texture key with the filename, e.g. key "bg_" and filename "sky.png" give
	 * "bg_sky.png"; applyFromResData copies the key through getTextureKey so the filename is not
	 * appended twice.
	 */
	public String getKey() {
		return _key + getFilename();
	}

	public String getTextureKey() {
		return _key;
	}

	public void setKey(String k) {
		_key = k;
	}
	
	public int getResId() {
		return _resId;
	}
	
	public void setResId(int r) {
		_resId = r;
	}
	
	public int getDbId() {
		return _dbId;
	}
	
	public void setDbId(int d) {
		_dbId = d;
	}

	public int getCategoryId() {
		return _categoryId;
	}
	
	public void setCategoryId(int c) {
		_categoryId = c;
	}
	
	public String getName() {
		return _name;
	}

	public void setName(String n) {
		_name = n;
	}

	public String getFilename() {
		return _filename;
	}

	public void setFilename(String f) {
		_filename = f;
	}

	public String getFullpath() {
		return _fullpath;
	}

	public void setFullpath(String f) {
		_fullpath = f;
	}
	
	public String getCode() {
		return _code;
	}

	public void setCode(String c) {
		_code = c;
	}
	
	public float getColormatrixR() {
		return _colormatrixR;
	}
	
	public void setColormatrixR(float c) {
		_colormatrixR = c;
	}

	public float getColormatrixG() {
		return _colormatrixG;
	}

	public void setColormatrixG(float c) {
		_colormatrixG = c;
	}
	
	public float getColormatrixB() {
		return _colormatrixB;
	}

	public void setColormatrixB(float c) {
		_colormatrixB = c;
	}

	public Boolean getIsCloud() {
		return _isCloud;
	}

	public void setIsCloud(Boolean c) {
		_isCloud = c;
	}

	public int getBoundW() {
		return _boundW;
	}

	public void setBoundW(int w) {
		_boundW = w;
	}

	public int getBoundH() {
		return _boundH;
	}

	public void setBoundH(int h) {
		_boundH = h;
	}

	public int getBoundX() {
		return _boundX;
	}

	public void setBoundX(int d) {
		_boundX = d;
	}

	public int getBoundY() {
		return _boundY;
	}

	public void setBoundY(int d) {
		_boundY = d;
	}
	
	public String getType() {
		return _type;
	}

	public void setType(String pType) {
		_type = pType;
	}

	public String getData() {
		return _data;
	}

	public void setData(String pData) {
		_data = pData;
	}

	public int getFps() {
		return _fps;
	}

	public void setFps(int f) {
		_fps = f;
	}

	public int getFrames() {
		return _frames;
	}

	public void setFrames(int f) {
		_frames = f;
	}

	/**
	 * Raises the flag to 1 as a side effect when both fps and frames exceed 1, e.g. fps 12 and
	 * frames 8; otherwise the stored value is returned as it is, so a 1 set elsewhere survives.
	 */
	public int getIsAnimated() {
		if (_fps > 1 && _frames > 1) {
			_isAnimated = 1;
		}

		return _isAnimated;
	}

	public void setIsAnimated(int a) {
		_isAnimated = a;
	}

	/**
	 * Derives the frame width on first use; a bound width of 0 keeps it at 0, so parseBounds runs
	 * again on every later call.
	 */
	public int getFrameW() {
		if (_frameW == 0) {
			parseBounds();
		}
		return _frameW;
	}

	public void setFrameW(int w) {
		_frameW = w;
	}

	/**
	 * Triggers parseBounds only while _frameH is 0, and that call also recomputes _frameW.
	 */
	public int getFrameH() {
		if (_frameH == 0) {
			parseBounds();
		}
		return _frameH;
	}

	public void setFrameH(int h) {
		_frameH = h;
	}

	/**
	 * The column and row counts depend on the same lazy parse, which is keyed on _frameW rather
	 * than on the count itself.
	 */
	public int getCol() {
		if (_frameW == 0)
			parseBounds();
		return _col;
	}

	public void setCol(int c) {
		_col = c;
	}

	public int getRow() {
		if (_frameW == 0)
			parseBounds();
		return _row;
	}

	public void setRow(int r) {
		_row = r;
	}
	
	public int getFlip() {
		return _flip;
	}
	
	public void setFlip(int r) {
		_flip = r;
	}
	
	public void setScale(float s) {
		_scale = s;
	}
	
	public float getScale() {
		return _scale;
	}
	
	public void setRotation(float s) {
		_rotation = s;
	}
	
	public float getRotation() {
		return _rotation;
	}
	
	public int getZIndex() {
		return _zIndex;
	}
	
	public void setZIndex(int i) {
		_zIndex = i;
	}
	
	/**
	 * Copies the three colour channels of an AndEngine Color; its alpha is not kept.
	 */
	public void setColor(Color color) {
		_colormatrixR = color.getRed();
		_colormatrixG = color.getGreen();
		_colormatrixB = color.getBlue();
	}
	
	public int getDefaultX() {
		return _defaultX;
	}

	public void setDefaultX(int d) {
		_defaultX = d;
	}
	
	public int getDefaultY() {
		return _defaultY;
	}

	public void setDefaultY(int d) {
		_defaultY = d;
	}
	
	/**
	 * True for the entity, item and sound types, false for every other type string.
	 */
	public static Boolean isEntityRes(ResData data) {
		String type = data.getType();

		if (type.equals(ResData.RES_TYPE_ENTITY)
				|| type.equals(ResData.RES_TYPE_ITEM)
				|| type.equals(ResData.RES_TYPE_SOUND)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Splits _data on a literal pipe, which is escaped because split takes a regex, and returns
	 * the first segment that contains prefix anywhere, not only at its start. For example,
	 * "x|animation[4,2]" with "animation" gives "animation[4,2]". Returns null when no segment
	 * matches, including for an empty _data, whose split yields one empty segment.
	 */
	public String getDataByPrefix(String prefix) {

		String[] dataSplits = getData().split('\\' + "|");

		if (dataSplits.length > 0) {

			for (int i = 0; i < dataSplits.length; i++) {
				if (dataSplits[i].indexOf(prefix) > -1) {
					return dataSplits[i];
				}
			}
		}

		return null;
	}

	/**
	 * A non-animated resource uses the whole bound as its frame; otherwise the grid comes from the
	 * bracket contents of the data segment. For example, bounds of 400x200 with "animation[4,2]"
	 * give col 4, row 2 and a 100x100 frame. A missing segment, missing brackets or other than two
	 * comma-separated parts reset the grid to 1x1. A parsed count of 0 or less keeps the previous
	 * column or row, and a non-numeric part throws NumberFormatException.
	 */
	private void parseBounds() {

		// Reads the field rather than getIsAnimated, so a resource with fps and frames above 1 but
		// a flag of 0 is treated here as a single frame unless getIsAnimated has already been
		// called.
		if (_isAnimated == 0) {
			_frameH = _boundH;
			_frameW = _boundW;
		} else {
			String animationData = getDataByPrefix(RES_DATA_KEY_ANIMATION);
			int col = 1;
			int row = 1;
			if (animationData != null && animationData.length() != 0) {
				int leftIndex = animationData.indexOf("[");
				int rightIndex = animationData.indexOf("]");
				animationData = (leftIndex >= 0 && rightIndex > leftIndex) ? animationData.substring(leftIndex + 1,
						rightIndex) : "";
				if (animationData != null && animationData.length() != 0) {
					String[] boundStrings = animationData.split(",");
					if (boundStrings.length == 2) {
						col = Integer.valueOf(boundStrings[0]);
						row = Integer.valueOf(boundStrings[1]);
					}
				}
			}

			if (col > 0) {
				_col = col;
			}

			if (row > 0) {
				_row = row;
			}

			// Integer division drops the remainder, e.g. a 410-pixel bound over 4 columns gives
			// 102.
			_frameW = _boundW / _col;
			_frameH = _boundH / _row;
		}
	}

	/**
	 * Calls getIsAnimated and the frame getters, so logging an object can raise its animated flag
	 * and compute its frame size.
	 */
	@Override
	public String toString() {
		return "ResData[" + "type:" + getType() + ", code:" + getCode()
				+ ", filename:" + getFilename() + ", category:"
				+ getCategoryId() + ", defaultX:" + getBoundX()
				+ ", defaultY:" + getBoundY() + ", boundW:" + getBoundW()
				+ ", boundH:" + getBoundH() + ", isAnimated:" + getIsAnimated()
				+ ", frames:" + getFrames() + ", fps:" + getFps() + ", _frameW:"
				+ getFrameW() + ", _frameH:" + getFrameH() + ", _zIndex:" + getZIndex()
				+ "]";
	}
	
	/**
	 * Copies the fields from data through its getters, so the source may have its animated flag
	 * raised and its frame size parsed during the copy; string fields are shared by reference.
	 */
	public void applyFromResData(ResData data) {
		
		setName(data.getName());
		// Uses the texture key, because getKey would append the filename.
		setKey(data.getTextureKey());
		setResId(data.getResId());
		setDbId(data.getDbId());
		setType(data.getType());
		setCategoryId(data.getCategoryId());
		setCode(data.getCode());
		setFilename(data.getFilename());
		setFullpath(data.getFullpath());
		setIsCloud(data.getIsCloud());
		setData(data.getData());

		setFps(data.getFps());
		setFrames(data.getFrames());
		setIsAnimated(data.getIsAnimated());
		setCol(data.getCol());
		setRow(data.getRow());
		setBoundW(data.getBoundW());
		setBoundH(data.getBoundH());
		setBoundX(data.getBoundX());
		setBoundY(data.getBoundY());
		setFrameW(data.getFrameW());
		setFrameH(data.getFrameH());
		setDefaultX(data.getDefaultX());
		setDefaultY(data.getDefaultY());
		setColormatrixR(data.getColormatrixR());
		setColormatrixG(data.getColormatrixG());
		setColormatrixB(data.getColormatrixB());
		setScale(data.getScale());
		setRotation(data.getRotation());
		setZIndex(data.getZIndex());
	}
	
	/**
	 * Builds a new instance of the same type and fills it through applyFromResData; the
	 * constructor's trace also runs for the copy.
	 */
	@Override
	public ResData clone() {
		ResData cloned = new ResData(getType());
		cloned.applyFromResData(this);
		return cloned;
	}
	
	/**
	 * Two descriptors match when the combined key, resource id, database id and type all agree,
	 * and the other fields are ignored. This overload takes a ResData, so a call through an Object
	 * reference uses the inherited identity equals instead.
	 */
	public Boolean equals(ResData data) {
		if (data.getKey().equals(getKey()) && data.getResId() == getResId() && data.getDbId() == getDbId() && data.getType().equals(getType())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Requires a "type" string, which goes to the constructor before the remaining keys are read.
	 */
	public static ResData fromJSON(JsonElement element) {
		JsonObject object = element.getAsJsonObject();
		ResData data = new ResData(object.get("type").getAsString());
		data.fromJSON(object);
		return data;
	}

	/**
	 * Each top-level key is optional: a missing key keeps the field's default and logs a trace.
	 * Properties are read last, so their width and height replace any frame size that
	 * fromAnimation derived from bounds, which this method does not read.
	 */
	public void fromJSON(JsonObject object) {

		if (object.get("filename") != null) {
			_filename = object.get("filename").getAsString();
		} else {
			CreateUtils.trace(this, "fromJSON() filename missing.");
		}
		
		if (object.get("fullpath") != null) {
			_fullpath = object.get("fullpath").getAsString();
		} else {
			CreateUtils.trace(this, "fromJSON() fullpath missing.");
		}

		if (object.get("key") != null) {
			_key = object.get("key").getAsString();
		} else {
			CreateUtils.trace(this, "fromJSON() key missing.");
		}

		if (object.get("code") != null) {
			_code = object.get("code").getAsString();
		} else {
			CreateUtils.trace(this, "fromJSON() code missing.");
		}
		
		if (object.get("data") != null) {
			_data = object.get("data").getAsString();
		} else {
			CreateUtils.trace(this, "fromJSON() data missing.");
		}
		
		if (object.get("name") != null) {
			_name = object.get("name").getAsString();
		} else {
			CreateUtils.trace(this, "fromJSON() name missing.");
		}
		
		if (object.get("db_id") != null) {
			_dbId = object.get("db_id").getAsInt();
		} else {
			CreateUtils.trace(this, "fromJSON() db_id missing.");
		}
		
		if (object.get("res_id") != null) {
			_resId = object.get("res_id").getAsInt();
		} else {
			CreateUtils.trace(this, "fromJSON() res_id missing.");
		}
		
		if (object.get("category_id") != null) {
			_categoryId = object.get("category_id").getAsInt();
		} else {
			CreateUtils.trace(this, "fromJSON() category_id missing.");
		}
		
		if (object.get("iscloud") != null) {
			_isCloud = object.get("iscloud").getAsBoolean();
		} else {
			CreateUtils.trace(this, "fromJSON() _isCloud missing.");
		}
		
		JsonElement origin = object.get("origin");
		
		if (origin != null) {
			fromOrigin(origin.getAsJsonObject());
		} else {
			CreateUtils.trace(this, "fromJSON() origin missing.");
		}
		
		JsonElement animation = object.get("animation");
		
		if (animation != null) {
			fromAnimation(animation.getAsJsonObject());
		} else {
			CreateUtils.trace(this, "fromJSON() animation missing.");
		}

		JsonElement properties = object.get("properties");
		
		if (properties != null) {
			CreateUtils.trace(this, "fromJSON() " + properties);
			fromProperties(properties.getAsJsonObject());
		} else {
			CreateUtils.trace(this, "fromJSON() properties missing.");
		}
	}

	/**
	 * Writes the fields under snake_case keys, repeats the database id as "id", adds a fixed
	 * publish_type of 1, and nests properties, origin, tween and animation objects. A non-empty
	 * _fullpath must contain "/", because "path" is the text before its last slash and
	 * substring(0, -1) would throw.
	 */
	public JsonElement toJSON(Size scaledBounds) {

		JsonObject object = new JsonObject();
		object.addProperty("type", _type);
		
		if (_filename != null) {
			object.addProperty("filename", _filename);	
		}
		
		if (_fullpath != null) {
			object.addProperty("fullpath", _fullpath);
		}
		
		if (_fullpath != null && _fullpath.length() > 0) {
			String path = _fullpath.substring(0, _fullpath.lastIndexOf("/"));
			object.addProperty("path", path);	
		}
		
		if (_key != null && _key.length() > 0) {
			object.addProperty("key", _key);	
		}
		
		if (_code != null) {
			object.addProperty("code", _code);
		}
		
		if (_data != null) {
			object.addProperty("data", _data);
		}
		
		if (_name != null) {
			object.addProperty("name", _name);
		}
		
		object.addProperty("iscloud", _isCloud);
		object.addProperty("db_id", _dbId);
		object.addProperty("id", _dbId);
		object.addProperty("res_id", _resId);
		object.addProperty("category_id", _categoryId);
		object.addProperty("publish_type", 1);
		
		JsonObject properties = createProperties();
		object.add("properties", properties);
		
		JsonObject origin = createOrigin();
		
		// With scaledBounds, offset moves the origin to the top-left and flips y; without it,
		// every type except character parts is only moved from centre to top-left, e.g. x 300 with
		// a frame width of 100 becomes 250.
		if (scaledBounds != null) {
			offset(origin, scaledBounds);
		} else {
			if (!_type.equals(ResData.RES_TYPE_PART)) {
				
				int x = origin.get("x").getAsInt();
				int y = origin.get("y").getAsInt();
				
				x -= Math.round(getFrameW() * 0.5f); //create渲染模型使用的是左上角参考点
				y -= Math.round(getFrameH() * 0.5f); //create渲染模型使用的是左上角参考点

				origin.remove("x");
				origin.remove("y");
				origin.addProperty("x", x);
				origin.addProperty("y", y);
			}
		}
		
		object.add("origin", origin);
		
		JsonObject tween = createTween();
		object.add("tween", tween);

		JsonObject animation = createAnimation();
		object.add("animation", animation);
		
		return object;
	}

	/**
	 * Converts a centre position to the top-left with y measured from the opposite edge: height
	 * 800, y 300 and frame height 100 give 800 - 300 - 50 = 450, and x loses half the frame width.
	 */
	public void offset(JsonObject origin, Size scaledBounds) {
		int x = origin.get("x").getAsInt();
		int y = origin.get("y").getAsInt();

		x -= Math.round(getFrameW() * 0.5f);
		y = Math.round(scaledBounds.getHeight()) - y - Math.round(getFrameH() * 0.5f);		

		origin.remove("x");
		origin.remove("y");
		origin.addProperty("x", x);
		origin.addProperty("y", y);
	}
	
	public JsonObject createAnimation() {
		JsonObject animation = new JsonObject();
		animation.addProperty("frames", _frames);
		animation.addProperty("fps", _fps);
		animation.addProperty("is_animated", _isAnimated);
		return animation;
	}
	
	/**
	 * All three keys are required; the grid is derived only for animated resources, using the
	 * bounds as they stand at that moment.
	 */
	public void fromAnimation(JsonObject animation) {
		_frames = animation.get("frames").getAsInt();
		_fps = animation.get("fps").getAsInt();
		_isAnimated = animation.get("is_animated").getAsInt();
		
		if (_isAnimated == 1) {
			parseBounds();
		}
		
	}

	public JsonObject createTween() {
		JsonObject tween = new JsonObject();
		tween.addProperty("type", 0);
		tween.addProperty("dir", "N");
		return tween;
	}

	public JsonObject createOrigin() {
		JsonObject origin = new JsonObject();
		origin.addProperty("default_x", _defaultX);
		origin.addProperty("default_y", _defaultY);
		origin.addProperty("x", _boundX);
		origin.addProperty("y", _boundY);
		origin.addProperty("z", _zIndex);
		return origin;
	}
	
	/**
	 * The x, y and z keys are required and are truncated from floats. The default position accepts
	 * either camelCase or snake_case keys but checks only the x key of each pair, and it keeps its
	 * old value when neither key is present.
	 */
	public void fromOrigin(JsonObject origin) {
		_boundX = (int) origin.get("x").getAsFloat();
		_boundY = (int) origin.get("y").getAsFloat();
		
		if (origin.get("defaultX") != null) {
			_defaultX = (int) origin.get("defaultX").getAsFloat();
			_defaultY = (int) origin.get("defaultY").getAsFloat();
		} else if (origin.get("default_x") != null) {
			_defaultX = (int) origin.get("default_x").getAsFloat();
			_defaultY = (int) origin.get("default_y").getAsFloat();
		}
		
		_zIndex = (int) origin.get("z").getAsFloat();
	}

	public JsonObject createProperties() {
		JsonObject properties = new JsonObject();
		properties.addProperty("rotation", getRotation());
		properties.addProperty("scale", getScale());
		properties.addProperty("width", getFrameW());
		properties.addProperty("height", getFrameH());
		properties.addProperty("flipped", getFlip());
		properties.addProperty("colormatrix_r", _colormatrixR);
		properties.addProperty("colormatrix_g", _colormatrixG);
		properties.addProperty("colormatrix_b", _colormatrixB);
		return properties;
	}
	
	/**
	 * Rotation, scale, width, height and flipped are required; the colour channels are read only
	 * when colormatrix_r is present, and then g and b must be present as well.
	 */
	public void fromProperties(JsonObject properties) {
		CreateUtils.trace(this, "fromProperties() " + properties);
		_rotation  = properties.get("rotation").getAsFloat();
		_scale  = properties.get("scale").getAsFloat();
		_frameW = (int) properties.get("width").getAsFloat();
		_frameH = (int) properties.get("height").getAsFloat();
		_flip = properties.get("flipped").getAsInt();
		if (properties.get("colormatrix_r") != null) {
			_colormatrixR = properties.get("colormatrix_r").getAsFloat();
			_colormatrixG = properties.get("colormatrix_g").getAsFloat();
			_colormatrixB = properties.get("colormatrix_b").getAsFloat();
		}
		
	}

	/**
	 * Reverses the shift made by toJSON on the bound position: height 800, stored y 450 and frame
	 * height 100 give back 800 - 450 - 50 = 300, and x gains half the frame width. Without
	 * scaledBounds, character parts are left unchanged, as in toJSON.
	 */
	public void offsetBack(Size scaledBounds) {
		if (scaledBounds != null) {
			
			_boundX += Math.round(getFrameW() * 0.5f);
			_boundY = Math.round(scaledBounds.getHeight()) - _boundY - Math.round(getFrameH() * 0.5f);		
			
		} else {
			if (!_type.equals(ResData.RES_TYPE_PART)) {
				_boundX += Math.round(getFrameW() * 0.5f);
				_boundY += Math.round(getFrameH() * 0.5f);
			}
		}
	}

}
