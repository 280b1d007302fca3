/*
 * Describes one resource placed in a scene and converts it to and from Gson JSON: its identifiers,
 * file location, bounds, sprite-sheet frame grid, animation settings, color matrix and transform.
 * fromJSON reads the flat fields first, then passes the origin, animation and properties
 * sub-objects to fromOrigin, fromAnimation and fromProperties. toJSON builds the same shapes
 * through createProperties, createOrigin, createTween and createAnimation. Frame width, height,
 * columns and rows are worked out lazily by parseBounds, from the bounds and the animation segment
 * of the pipe-separated data string. toJSON moves the origin by half a frame, and also flips y
 * when given a screen height; offsetBack undoes that on the stored bounds.
 */
package com.evneren.gugu.modules.create.game.data;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evneren.gugu.modules.create.Size;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.manager.ConversionModelManager;

import org.andengine.util.adt.color.Color;

public class ResData implements IBaseData {
    public static final String RES_TYPE_CHARACTER = "character";
    /**
     * When no screen size is given, parts are the one type that toJSON and offsetBack leave
     * unshifted by half a frame.
     */
    public static final String RES_TYPE_PART = "character_part";
    /**
     * parseBounds looks for this prefix in the data string; the matching segment carries the grid
     * as [columns,rows].
     */
    public static final String RES_DATA_KEY_ANIMATION = "animation";
    /**
     * Holds the texture key; getKey appends the filename to it, while getTextureKey returns it
     * alone.
     */
    protected String _key;
    protected String _resId = "0";
    protected String _dbId = "0";
    protected String _type;
    protected int _categoryId = 0;
    protected String _name = "";
    protected String _filename = "";
    protected String _fullpath = "";
    protected String _code = "";
    protected String _data = "";
    /**
     * Zero means not yet worked out: getFrameW and getFrameH call parseBounds while their own
     * field is zero, and getCol and getRow do so while _frameW is zero.
     */
    protected int _frameW = 0;
    protected int _frameH = 0;
    /**
     * Holds the size of the whole image; parseBounds divides it by _col and _row to get the frame
     * size.
     */
    protected int _boundW = 0;
    protected int _boundH = 0;
    /**
     * Holds the position kept in memory; toJSON writes it shifted by half a frame, and offsetBack
     * restores it.
     */
    protected int _boundX = 0;
    protected int _boundY = 0;
    protected int _defaultX = 0;
    protected int _defaultY = 0;
    protected int direction;
    protected boolean _isCloud = false;
    protected float _colormatrixR = -1;
    protected float _colormatrixG = -1;
    protected float _colormatrixB = -1;
    protected int _fps = 1;
    protected int _frames = 1;
    /**
     * Holds 0 or 1; getIsAnimated can raise it to 1, and only setIsAnimated and fromAnimation set
     * it otherwise.
     */
    protected int _isAnimated = 0;
    /**
     * parseBounds only ever stores positive values in the column and row counts.
     */
    protected int _col = 1;
    protected int _row = 1;
    protected float _scale = 1;
    protected float _rotation = 0;
    protected int _flip = 1;
    protected int _zIndex = -1;
    protected String cloud_res_id;
    protected String cloud_resatom_id;
    protected int cloud_category_id;

    public ResData(String type) {
        _type = type;
    }

    /**
     * Joins the texture key with the filename, so resources sharing one texture still differ by
     * file; equals compares on this value.
     */
    public String getKey() {
        return _key + getFilename();
    }

    public String getTextureKey() {
        return _key;
    }

    public void setKey(String value) {
        _key = value;
    }

    public String getResId() {
        return _resId;
    }

    public void setResId(String value) {
        _resId = value;
    }

    public String getDbId() {
        return _dbId;
    }

    public void setDbId(String value) {
        _dbId = value;
    }

    public int getCategoryId() {
        return _categoryId;
    }

    public void setCategoryId(int value) {
        _categoryId = value;
    }

    public String getName() {
        return _name;
    }

    public void setName(String value) {
        _name = value;
    }

    public String getFilename() {
        return _filename;
    }

    public void setFilename(String value) {
        _filename = value;
    }

    public String getFullpath() {
        return _fullpath;
    }

    public void setFullpath(String value) {
        _fullpath = value;
    }

    public String getCode() {
        return _code;
    }

    public void setCode(String value) {
        _code = value;
    }

    public float getColormatrixR() {
        return _colormatrixR;
    }

    public void setColormatrixR(float value) {
        _colormatrixR = value;
    }

    public float getColormatrixG() {
        return _colormatrixG;
    }

    public void setColormatrixG(float value) {
        _colormatrixG = value;
    }

    public float getColormatrixB() {
        return _colormatrixB;
    }

    public void setColormatrixB(float value) {
        _colormatrixB = value;
    }

    public boolean getIsCloud() {
        return _isCloud;
    }

    public void setIsCloud(boolean value) {
        _isCloud = value;
    }

    public int getBoundW() {
        return _boundW;
    }

    public void setBoundW(int value) {
        _boundW = value;
    }

    public int getBoundH() {
        return _boundH;
    }

    public void setBoundH(int value) {
        _boundH = value;
    }

    public int getBoundX() {
        return _boundX;
    }

    public void setBoundX(int value) {
        _boundX = value;
    }

    public int getBoundY() {
        return _boundY;
    }

    public void setBoundY(int value) {
        _boundY = value;
    }

    public String getType() {
        return _type;
    }

    /**
     * The literals are compared first, so a null type gives false rather than throwing.
     */
    public boolean isEntityRes() {
        return "entity".equals(_type) || "item".equals(_type) || "sound".equals(_type);
    }

    public void setType(String value) {
        _type = value;
    }

    public String getData() {
        return _data;
    }

    public void setData(String value) {
        _data = value;
    }

    public int getFps() {
        return _fps;
    }

    public void setFps(int value) {
        _fps = value;
    }

    public int getFrames() {
        return _frames;
    }

    public void setFrames(int value) {
        _frames = value;
    }

    /**
     * Raises the flag to 1 when fps and frames both exceed 1, for example fps 12 and frames 8. The
     * write persists, so parseBounds and createAnimation, which read the field directly, see it
     * afterwards.
     */
    public int getIsAnimated() {
        if (_fps > 1 && _frames > 1) {
            _isAnimated = 1;
        }
        return _isAnimated;
    }

    public void setIsAnimated(int value) {
        _isAnimated = value;
    }

    /**
     * Computed on first read; if the bounds are also zero, the result stays 0 and parseBounds runs
     * again on the next call.
     */
    public int getFrameW() {
        if (_frameW == 0) {
            parseBounds();
        }
        return _frameW;
    }

    public void setFrameW(int value) {
        _frameW = value;
    }

    public int getFrameH() {
        if (_frameH == 0) {
            parseBounds();
        }
        return _frameH;
    }

    public void setFrameH(int value) {
        _frameH = value;
    }

    /**
     * Checks _frameW rather than a grid marker, so once a frame width is set (by setFrameW or
     * fromProperties) the grid is not parsed and the stored count is returned.
     */
    public int getCol() {
        if (_frameW == 0) {
            parseBounds();
        }
        return _col;
    }

    public void setCol(int value) {
        _col = value;
    }

    public int getRow() {
        if (_frameW == 0) {
            parseBounds();
        }
        return _row;
    }

    public void setRow(int value) {
        _row = value;
    }

    public int getFlip() {
        return _flip;
    }

    public void setFlip(int value) {
        _flip = value;
    }

    public void setScale(float value) {
        _scale = value;
    }

    public float getScale() {
        return _scale;
    }

    public void setRotation(float value) {
        _rotation = value;
    }

    public float getRotation() {
        return _rotation;
    }

    public int getZIndex() {
        return _zIndex;
    }

    public void setZIndex(int value) {
        _zIndex = value;
    }

    /**
     * Copies only the red, green and blue components; alpha is not kept.
     */
    public void setColor(Color color) {
        _colormatrixR = color.getRed();
        _colormatrixG = color.getGreen();
        _colormatrixB = color.getBlue();
    }

    public int getDefaultX() {
        return _defaultX;
    }

    public void setDefaultX(int value) {
        _defaultX = value;
    }

    public int getDefaultY() {
        return _defaultY;
    }

    public void setDefaultY(int value) {
        _defaultY = value;
    }

    public String getCloudResId() {
        return cloud_res_id;
    }

    public void setCloudResId(String cloud_res_id) {
        this.cloud_res_id = cloud_res_id;
    }

    public String getCloudResatomId() {
        return cloud_resatom_id;
    }

    public void setCloudResatomId(String cloud_resatom_id) {
        this.cloud_resatom_id = cloud_resatom_id;
    }

    public int getCloudCategoryId() {
        return cloud_category_id;
    }

    public void setCloudCategoryId(int cloud_category_id) {
        this.cloud_category_id = cloud_category_id;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    /**
     * Splits the data string on '|' and returns the first segment that contains the prefix
     * anywhere, not only at its start. For "a|animation[4,2]|b" with prefix "animation" it returns
     * "animation[4,2]", and it returns null when nothing matches.
     */
    public String getDataByPrefix(String prefix) {
        String[] strs = getData().split("\\|");
        if (strs.length > 0) {
            for (String value : strs) {
                if (value.contains(prefix)) {
                    return value;
                }
            }
        }
        return null;
    }

    private void parseBounds() {
        // A still image uses its full bounds as its single frame.
        if (_isAnimated == 0) {
            _frameH = _boundH;
            _frameW = _boundW;
            return;
        }
        int col = 1;
        int row = 1;
        String animationText = getDataByPrefix(RES_DATA_KEY_ANIMATION);
        if (animationText != null && animationText.length() != 0) {
            int start = animationText.indexOf("[");
            int end = animationText.indexOf("]");
            // Takes the text between the first '[' and the first ']'; if either is missing or they
            // are out of order, the 1x1 default stays.
            String textData = (start >= 0 && end > start) ? animationText.substring(start + 1, end) : "";
            if (textData.length() != 0) {
                String[] sizes = textData.split(",");
                // Exactly two values are used, and a non-numeric one makes Integer.valueOf throw
                // NumberFormatException. Example: bounds of 256x128 with animation[4,2] give col
                // 4, row 2 and frames of 64x64.
                if (sizes.length == 2) {
                    col = Integer.valueOf(sizes[0]);
                    row = Integer.valueOf(sizes[1]);
                }
            }
        }
        // Zero or negative counts are ignored, so the divisions below keep the earlier positive
        // grid.
        if (col > 0) {
            _col = col;
        }
        if (row > 0) {
            _row = row;
        }
        // Integer division truncates, so a width of 100 split into 3 columns gives 33.
        _frameW = _boundW / _col;
        _frameH = _boundH / _row;
    }

    @Override
    public String toString() {
        // Each getter call can run parseBounds and raise _isAnimated, so logging an object may
        // change its state.
        return "ResData[type:" + getType()
                + ", code:" + getCode()
                + ", filename:" + getFilename()
                + ", category:" + getCategoryId()
                + ", defaultX:" + getBoundX()
                + ", defaultY:" + getBoundY()
                + ", boundW:" + getBoundW()
                + ", boundH:" + getBoundH()
                + ", isAnimated:" + getIsAnimated()
                + ", frames:" + getFrames()
                + ", fps:" + getFps()
                + ", _frameW:" + getFrameW()
                + ", _frameH:" + getFrameH()
                + ", _zIndex:" + getZIndex()
                + ", cloud_res_id:" + getCloudResId()
                + ", cloud_resatom_id:" + getCloudResatomId()
                + ", cloud_category_id:" + getCloudCategoryId()
                + ", direction:" + direction
                + "]";
    }

    /**
     * Reads every value through the source's getters, so the source may compute its own frame size
     * or animated flag during the copy. The key is taken with getTextureKey, because getKey would
     * add the filename a second time. The frame size is set after the bounds and the grid, so the
     * copy keeps the source's resolved size instead of deriving a new one.
     */
    public void applyFromResData(ResData data) {
        setName(data.getName());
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
        setFlip(data.getFlip());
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
        setCloudCategoryId(data.getCloudCategoryId());
        setCloudResId(data.getCloudResId());
        setCloudResatomId(data.getCloudResatomId());
        setDirection(data.getDirection());
    }

    @Override
    public ResData clone() {
        // Builds a new object of the same type and copies every field through applyFromResData;
        // Object.clone is not called.
        ResData res = new ResData(getType());
        res.applyFromResData(this);
        return res;
    }

    /**
     * This overloads rather than overrides equals(Object), so it is chosen only when the
     * argument's static type is ResData. The ids go through TextUtils.equals, so either may be
     * null, while the key and type are compared with equals called on the argument.
     */
    public boolean equals(ResData resData) {
        return resData.getKey().equals(getKey())
                && TextUtils.equals(resData.getResId(), getResId())
                && TextUtils.equals(resData.getDbId(), getDbId())
                && resData.getType().equals(getType());
    }

    /**
     * A new ResData of the entity's "type", read from the rest of the entity.
     */
    public static ResData fromJSON(JsonElement element) {
        JsonObject object = element.getAsJsonObject();
        // The "type" field must exist, because the constructor needs it before the remaining
        // fields are read.
        ResData data = new ResData(object.get("type").getAsString());
        data.fromJSON(object);
        return data;
    }

    /**
     * Each key that is present overwrites its field; a missing key keeps the field's current value
     * and is only logged through CreateUtils.trace.
     */
    public void fromJSON(JsonObject data) {
        if (data.get("filename") != null) {
            _filename = data.get("filename").getAsString();
        } else {
            CreateUtils.trace(this, "fromJSON() filename missing.");
        }

        if (data.get("fullpath") != null) {
            _fullpath = data.get("fullpath").getAsString();
        } else {
            CreateUtils.trace(this, "fromJSON() fullpath missing.");
        }

        if (data.get("key") != null) {
            _key = data.get("key").getAsString();
        } else {
            CreateUtils.trace(this, "fromJSON() key missing.");
        }

        if (data.get("code") != null) {
            _code = data.get("code").getAsString();
        } else {
            CreateUtils.trace(this, "fromJSON() code missing.");
        }

        if (data.get("data") != null) {
            _data = data.get("data").getAsString();
        } else {
            CreateUtils.trace(this, "fromJSON() data missing.");
        }
        if (data.get("name") != null) {
            _name = data.get("name").getAsString();
        } else {
            CreateUtils.trace(this, "fromJSON() name missing.");
        }
        // For the id fields a JSON null counts as missing, so the "0" defaults survive.
        if (data.get("db_id") != null && !data.get("db_id").isJsonNull()) {
            _dbId = data.get("db_id").getAsString();
        } else {
            CreateUtils.trace(this, "fromJSON() db_id missing.");
        }

        if (data.get("res_id") != null && !data.get("res_id").isJsonNull()) {
            _resId = data.get("res_id").getAsString();
        } else {
            CreateUtils.trace(this, "fromJSON() res_id missing.");
        }
        if (data.get("category_id") != null) {
            _categoryId = data.get("category_id").getAsInt();
        } else {
            CreateUtils.trace(this, "fromJSON() category_id missing.");
        }
        if (data.get("cloud_category_id") != null) {
            cloud_category_id = data.get("cloud_category_id").getAsInt();
        } else {
            CreateUtils.trace(this, "fromJSON() cloud_category_id missing.");
        }

        if (data.get("cloud_res_id") != null && !data.get("cloud_res_id").isJsonNull()) {
            cloud_res_id = data.get("cloud_res_id").getAsString();
        } else {
            CreateUtils.trace(this, "fromJSON cloud_res_id missing.");
        }

        if (data.get("cloud_resatom_id") != null && !data.get("cloud_resatom_id").isJsonNull()) {
            cloud_resatom_id = data.get("cloud_resatom_id").getAsString();
        } else {
            CreateUtils.trace(this, "fromJSOM cloud_resatom_id missing.");
        }

        if (data.get("direction") != null) {
            direction = data.get("direction").getAsInt();
        }
        // _code is read above, before this fallback, which derives the direction from it through
        // ConversionModelManager when the JSON gives none or gives zero.
        if (direction == 0 && !TextUtils.isEmpty(_code)) {
            direction = ConversionModelManager.getDirection(_code);
        }
        if (direction == 0) {
            CreateUtils.trace(this, "fromJSON direction missing");
        }

        if (data.get("iscloud") != null) {
            _isCloud = data.get("iscloud").getAsBoolean();
        } else {
            CreateUtils.trace(this, "fromJSON() _isCloud missing.");
        }

        JsonElement origin = data.get("origin");
        if (origin != null) {
            fromOrigin(origin.getAsJsonObject());
        } else {
            CreateUtils.trace(this, "fromJSON() origin missing.");
        }

        JsonElement animation = data.get("animation");
        if (animation != null) {
            fromAnimation(animation.getAsJsonObject());
        } else {
            CreateUtils.trace(this, "fromJSON() animation missing.");
        }

        // fromJSON never reads a bound width or height, so any frame size that fromAnimation's
        // parseBounds derives comes from bounds set earlier. Properties are read last, so their
        // width and height replace it.
        JsonElement properties = data.get("properties");
        if (properties != null) {
            CreateUtils.trace(this, "fromJSON() " + properties);
            fromProperties(properties.getAsJsonObject());
        } else {
            CreateUtils.trace(this, "fromJSON() properties missing.");
        }
    }

    /**
     * String fields that are null are left out, while null cloud ids are written as JSON null by
     * Gson's addProperty.
     */
    public JsonElement toJSON(Size screenSize) {
        JsonObject dataObj = new JsonObject();
        dataObj.addProperty("type", _type);
        if (_filename != null) {
            dataObj.addProperty("filename", _filename);
        }
        if (_fullpath != null) {
            dataObj.addProperty("fullpath", _fullpath);
        }
        if (_fullpath != null && _fullpath.length() > 0) {
            // Keeps the path before its last '/', so "res/a/b.png" gives "res/a"; a non-empty
            // fullpath with no '/' makes substring throw.
            String path = _fullpath.substring(0, _fullpath.lastIndexOf("/"));
            dataObj.addProperty("path", path);
        }
        if (_key != null && _key.length() > 0) {
            dataObj.addProperty("key", _key);
        }
        if (_code != null) {
            dataObj.addProperty("code", _code);
        }
        if (_data != null) {
            dataObj.addProperty("data", _data);
        }
        if (_name != null) {
            dataObj.addProperty("name", _name);
        }
        dataObj.addProperty("iscloud", _isCloud);
        // The database id is written under both "db_id" and "id", and publish_type is always 1.
        dataObj.addProperty("db_id", _dbId);
        dataObj.addProperty("id", _dbId);
        dataObj.addProperty("res_id", _resId);
        dataObj.addProperty("category_id", _categoryId);
        dataObj.addProperty("publish_type", 1);
        dataObj.addProperty("cloud_category_id", cloud_category_id);
        dataObj.addProperty("cloud_res_id", cloud_res_id);
        dataObj.addProperty("cloud_resatom_id", cloud_resatom_id);
        dataObj.addProperty("direction", direction);

        // createProperties runs before the origin is adjusted and may trigger parseBounds, so the
        // frame size used below is already resolved.
        JsonElement properties = createProperties();
        dataObj.add("properties", properties);
        JsonObject origin = createOrigin();
        // With a screen size, offset flips y against the screen height; without one, every type
        // except parts only moves back by half a frame, so boundX 100 with frameW 40 gives x 80.
        if (screenSize != null) {
            offset(origin, screenSize);
        } else {
            if (!_type.equals(RES_TYPE_PART)) {
                int originx = origin.get("x").getAsInt();
                int originy = origin.get("y").getAsInt();
                int newX = originx - Math.round(getFrameW() * 0.5f);
                int newY = originy - Math.round(getFrameH() * 0.5f);
                origin.remove("x");
                origin.remove("y");
                origin.addProperty("x", newX);
                origin.addProperty("y", newY);
            }
        }
        dataObj.add("origin", origin);
        // The tween values are fixed, and fromJSON does not read them back.
        JsonElement tween = createTween();
        dataObj.add("tween", tween);
        JsonElement animation = createAnimation();
        dataObj.add("animation", animation);
        return dataObj;
    }

    /**
     * Turns the stored point into a corner position with y flipped. With screen height 800, y 300
     * and frame height 50, the new y is 800 - 300 - 25 = 475; offsetBack maps it back to 300.
     */
    public void offset(JsonObject origin, Size screenSize) {
        int originx = origin.get("x").getAsInt();
        int originy = origin.get("y").getAsInt();
        int newX = originx - Math.round(getFrameW() * 0.5f);
        int newY = Math.round(screenSize.getHeight()) - originy - Math.round(getFrameH() * 0.5f);
        origin.remove("x");
        origin.remove("y");
        origin.addProperty("x", newX);
        origin.addProperty("y", newY);
    }

    public JsonObject createAnimation() {
        JsonObject animationObj = new JsonObject();
        animationObj.addProperty("frames", _frames);
        animationObj.addProperty("fps", _fps);
        // Writes the raw field, so the fps and frames upgrade in getIsAnimated appears here only
        // if that getter ran first.
        animationObj.addProperty("is_animated", _isAnimated);
        return animationObj;
    }

    public void fromAnimation(JsonObject data) {
        // All three keys must be present; parseBounds then works from the current _data and
        // bounds.
        _frames = data.get("frames").getAsInt();
        _fps = data.get("fps").getAsInt();
        _isAnimated = data.get("is_animated").getAsInt();
        if (_isAnimated == 1) {
            parseBounds();
        }
    }

    public JsonObject createTween() {
        JsonObject tweenObj = new JsonObject();
        tweenObj.addProperty("type", 0);
        tweenObj.addProperty("dir", "N");
        return tweenObj;
    }

    public JsonObject createOrigin() {
        JsonObject originObj = new JsonObject();
        originObj.addProperty("default_x", _defaultX);
        originObj.addProperty("default_y", _defaultY);

        originObj.addProperty("x", _boundX);
        originObj.addProperty("y", _boundY);
        originObj.addProperty("z", _zIndex);
        return originObj;
    }

    public void fromOrigin(JsonObject data) {

        // The int cast truncates toward zero, so 12.7 gives 12 and -3.5 gives -3; the keys x, y
        // and z are required.
        _boundX = (int) data.get("x").getAsFloat();
        _boundY = (int) data.get("y").getAsFloat();

        // Checks for the camel-case defaults first, then the snake-case pair that createOrigin
        // writes. Each pair must appear together, and if neither appears the defaults keep their
        // values.
        if (data.get("defaultX") != null) {
            _defaultX = (int) data.get("defaultX").getAsFloat();
            _defaultY = (int) data.get("defaultY").getAsFloat();
        } else if (data.get("default_x") != null) {
            _defaultX = (int) data.get("default_x").getAsFloat();
            _defaultY = (int) data.get("default_y").getAsFloat();
        }

        _zIndex = (int) data.get("z").getAsFloat();
    }

    public JsonObject createProperties() {
        JsonObject propertiesObj = new JsonObject();
        propertiesObj.addProperty("rotation", getRotation());
        propertiesObj.addProperty("scale", getScale());
        // Goes through the getters so a frame size not yet computed is resolved before it is
        // written.
        propertiesObj.addProperty("width", getFrameW());
        propertiesObj.addProperty("height", getFrameH());
        propertiesObj.addProperty("flipped", getFlip());
        propertiesObj.addProperty("colormatrix_r", _colormatrixR);
        propertiesObj.addProperty("colormatrix_g", _colormatrixG);
        propertiesObj.addProperty("colormatrix_b", _colormatrixB);
        return propertiesObj;
    }

    public void fromProperties(JsonObject data) {
        CreateUtils.trace(this, "fromProperties() " + data);

        // Rotation, scale, width, height and flipped are required. The color matrix is optional,
        // but once colormatrix_r is present, g and b must be present too.
        _rotation = data.get("rotation").getAsFloat();
        _scale = data.get("scale").getAsFloat();
        _frameW = (int) data.get("width").getAsFloat();
        _frameH = (int) data.get("height").getAsFloat();
        _flip = data.get("flipped").getAsInt();

        if (data.get("colormatrix_r") != null) {
            _colormatrixR = data.get("colormatrix_r").getAsFloat();
            _colormatrixG = data.get("colormatrix_g").getAsFloat();
            _colormatrixB = data.get("colormatrix_b").getAsFloat();
        }
    }

    /**
     * Reverses toJSON's origin shift on the stored bounds: with screen height 800, y 475 and frame
     * height 50 give 800 - 475 - 25 = 300. Each call moves x again, so it should run once per
     * conversion.
     */
    public void offsetBack(Size screenSize) {
        if (screenSize != null) {
            _boundX += Math.round(getFrameW() * 0.5f);
            _boundY = Math.round(screenSize.getHeight()) - _boundY - Math.round(getFrameH() * 0.5f);
        } else {
            if (!_type.equals(RES_TYPE_PART)) {
                _boundX += Math.round(getFrameW() * 0.5f);
                _boundY += Math.round(getFrameH() * 0.5f);
            }
        }
    }
}
