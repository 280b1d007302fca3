/*
 * Shows one placed resource, as a still or animated sprite, as a node on a drawing canvas and
 * keeps its ResData record in step with its position, scale, rotation and flip. Building from a
 * ResData runs initialize, which applies the stored scale, rotation and flip. addChildren, when
 * the base class invokes it, builds the highlight and the sprite holder and then starts
 * loadEntity. loadEntity loads the file through ResManager, downloads it and retries when it is
 * absent, attaches a sprite and reports success or failure to an optional content-state listener.
 * Helper nodes are destroyed through a removal queue that is drained on every update and in
 * destroy.
 */
package com.evneren.gugu.modules.create.game;

import android.opengl.GLES20;

import com.evneren.gugu.common.api.core.downloader.Callback;
import com.evneren.gugu.common.api.core.downloader.FileDownloader;
import com.evneren.gugu.common.api.core.downloader.Result;
import com.evneren.gugu.common.utils.Constants;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.model.config.Config;
import com.evneren.gugu.modules.create.Size;
import com.evneren.gugu.modules.create.game.data.ResData;
import com.evneren.gugu.modules.create.manager.ResManager;

import java.util.ArrayList;
import java.util.Iterator;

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

public class DrawEntity extends BaseNode {
    /**
     * Fraction of the bounds width and height trimmed from each side of the touch area in
     * containsSceneCoords; 0.2 leaves the middle 60 percent in each direction.
     */
    public final static float TP_TOUCH_DELTA = 0.2f;
    /**
     * Values of contentState: PRE until loading ends, then SUCCESS once a sprite is set up, or
     * FAIL after a resource error; listeners receive these values.
     */
    public static final int CONTENT_STATE_PRE = 0;
    public static final int CONTENT_STATE_SUCCESS = 1;
    public static final int CONTENT_STATE_FAIL = 2;

    /**
     * Divisor between node coordinates and the bounds stored in ResData, shared by all instances;
     * positions are divided by it and rounded, so with 2 an x of 301 is stored as 151.
     */
    public static float WORLD_SCALE = 1;


    /**
     * Notified from setupSprite and showResError, and also on registration when loading has
     * already finished.
     */
    public  interface IEntityContentStateListener{
        void onEntityContentState(DrawEntity entity, int state);
    }

    protected ResData _entityData;
    /**
     * Created by loadEntity and null until the resource loads, so alpha and fade calls made
     * earlier only record a value or do nothing.
     */
    protected Sprite _sprite;
    /**
     * Filled overlay the size of the node, shown by select and multiSelect; _boundsLight is the
     * dashed frame that updateHighlight creates lazily while selected.
     */
    protected BaseNode _highlight;
    protected BaseNode _boundsLight;
    /**
     * Starts as the constructor size and is replaced by the measured bounds for the current
     * rotation in updateHighlight and in the getFrame methods; containsSceneCoords reads it.
     */
    protected Size _bounds;
    /**
     * Child entity centered on the node that carries the sprite, its rotation and its horizontal
     * flip, so these turn about the center.
     */
    protected Entity _spriteHolder;
    /**
     * Scratch array of four x,y corners reused by containsSceneCoords so that no array is
     * allocated per touch test.
     */
    protected float[] VERTICES_CONTAINS_TMP = new float[8];
    protected int _failed = 0;
    protected boolean _selected = false;
    protected boolean readyDelete = false;
    /**
     * Every containsSceneCoords call overwrites both margins, so values set through setMarginW or
     * setMarginH last only until the next hit test.
     */
    protected float _marginW = 0;
    protected float _marginH = 0;
    /**
     * Alpha remembered apart from the sprite so that it can be applied when the sprite is created
     * later.
     */
    protected float _alpha = 1f;
    /**
     * Moves from PRE to SUCCESS or FAIL; a null texture region leaves it at PRE.
     */
    private int contentState = CONTENT_STATE_PRE;
    private IEntityContentStateListener entityContentStateListener;

    /**
     * Helper nodes waiting to be destroyed; it is created in initialize, so destroy and the
     * per-frame drain rely on initialize having run.
     */
    protected ArrayList<BaseNode> _removeQueue;
    /**
     * Builds a node with no ResData; initialize is not called here, and loadEntity returns at once
     * while _entityData is null.
     */
    public DrawEntity(float pX, float pY, float pWidth, float pHeight,
                      VertexBufferObjectManager pVBO, boolean initWithoutComplete) {
        super(pX, pY, pWidth, pHeight, pVBO, initWithoutComplete);
    }

    /**
     * Stores the resource record and the initial bounds, marks the node as an atom with touch
     * enabled, then initializes, which applies the stored scale, rotation and flip.
     */
    public DrawEntity(ResData entity, float pX, float pY, float pWidth, float pHeight,
                      VertexBufferObjectManager pVBO) {
        super(pX, pY, pWidth, pHeight, pVBO, true);
        _entityData = entity;
        _bounds = new Size(pWidth, pHeight);
        setAtomEntity(true);
        setUserInteractionEnabled(true);
        initialize();
    }

    public ResData getEntityData() {
        return _entityData;
    }

    public void setEntityData(ResData pEntityData) {
        _entityData = pEntityData;
    }

    public boolean getSelected() {
        return _selected;
    }

    public void setSelected(boolean val) {
        _selected = val;
    }

    public boolean isReadyDelete() {
        return readyDelete;
    }

    public void setReadyDelete(boolean readyDelete) {
        this.readyDelete = readyDelete;
    }

    public float getMarginW() {
        return _marginW;
    }

    public void setMarginW(float pMarginW) {
        _marginW = pMarginW;
    }

    public float getMarginH() {
        return _marginH;
    }

    public void setMarginH(float pMarginH) {
        _marginH = pMarginH;
    }

    public IEntityContentStateListener getEntityContentStateListener() {
        return entityContentStateListener;
    }

    /**
     * A listener registered after loading has finished is called at once with SUCCESS or FAIL, so
     * late listeners still learn the outcome; while the state is PRE nothing is sent.
     */
    public void setEntityContentStateListener(IEntityContentStateListener entityContentStateListener) {
        this.entityContentStateListener = entityContentStateListener;
        if(entityContentStateListener != null
                && (contentState == CONTENT_STATE_SUCCESS || contentState == CONTENT_STATE_FAIL)){
            entityContentStateListener.onEntityContentState(this, contentState);
        }
    }

    public int getContentState() {
        return contentState;
    }

    /**
     * Rotation lives on the sprite holder, not on this node, and is 0 before the holder exists.
     */
    public float getEntityRotation() {
        if (_spriteHolder != null)
            return _spriteHolder.getRotation();
        return 0;
    }

    /**
     * scaleEntity applies scale to the node itself, and scale Y is read as the uniform value.
     */
    public float getEntityScale() {
        return this.getScaleY();
    }

    /**
     * Keeps the value even without a sprite, and loadEntity applies it when the sprite is created;
     * getAlpha returns this value rather than the node's own alpha.
     */
    public void setAlpha(float alpha) {
        _alpha = alpha;
        if (_sprite != null)
            _sprite.setAlpha(alpha);
    }

    @Override
    public float getAlpha() {
        return _alpha;
    }

    /**
     * Also stores x divided by WORLD_SCALE and rounded into the record; setY does the same for y.
     */
    public void setX(float x) {
        super.setX(x);
        if (_entityData != null) {
            _entityData.setBoundX(Math.round(x / WORLD_SCALE));
        }
    }

    public void setY(float y) {
        super.setY(y);
        if (_entityData != null) {
            _entityData.setBoundY(Math.round(y / WORLD_SCALE));
        }
    }

    /**
     * Converts the node position through the parent, so the node must be attached.
     */
    public float[] getLatestSceneCenterCoordinates() {
        return getParent().convertLocalCoordinatesToSceneCoordinates(getX(), getY());
    }

    /**
     * Releases one usage of the key only when a sprite was made, matching incrementUsage in
     * loadEntity; a failure there is logged so teardown goes on.
     */
    public void destroy() {
        try {
            if (_sprite != null) ResManager.getInstance().decrementUsage(_entityData.getKey());
        } catch (Exception e) {
            CreateUtils.traceError(this, "destory res manager key fail", e);
        }
        if (_sprite != null) {
            _sprite.clearEntityModifiers();
            _sprite.detachSelf();
        }
        if (_spriteHolder != null) {
            _spriteHolder.detachChildren();
        }
        // Overlays are hidden and queued, and the drain below destroys them before the base
        // teardown runs.
        if (_highlight != null) {
            _highlight.setVisible(false);
            _removeQueue.add(_highlight);
            _highlight = null;
        }
        if (_boundsLight != null) {
            _boundsLight.setVisible(false);
            _removeQueue.add(_boundsLight);
            _boundsLight = null;
        }
        cleanRemoveQueue();
        super.destroy();
        // Dropped after teardown, so a download callback that finishes later finds no listener to
        // call.
        entityContentStateListener = null;
    }

    @Override
    protected void onManagedUpdate(float pSecondsElapsed) {
        super.onManagedUpdate(pSecondsElapsed);
        // Drains the removal queue once per frame, after the base update.
        cleanRemoveQueue();
    }

    /**
     * Destroys each queued node and removes it through the iterator, which avoids a concurrent
     * modification error; null entries are only removed.
     */
    protected void cleanRemoveQueue() {
        if (_removeQueue != null && _removeQueue.size() > 0) {

            Iterator<BaseNode> iter = _removeQueue.iterator();
            while (iter.hasNext()) {
                BaseNode n = iter.next();
                if (n != null) {
                    n.destroy();
                }
                iter.remove();
            }

        }
    }

    /**
     * Every base invalidation also refreshes the selection frame.
     */
    protected void invalidate() {
        super.invalidate();
        updateHighlight();
    }


    /**
     * Hit test against the bounds shrunk by the margins. Example: bounds of 100 by 80 on a node of
     * 60 by 40 give margins of 20 and 16, a box of 60 by 48 and offsets bx and by of 20, so the
     * box starts at local (0, -4) and is centered on the node. Its corners are mapped to scene
     * space with the node's own transform before the point test.
     */
    public boolean containsSceneCoords(float pX, float pY) {
        _marginW = _bounds.getWidth() * TP_TOUCH_DELTA;
        _marginH = _bounds.getHeight() * TP_TOUCH_DELTA;
        float bw = _bounds.getWidth() - _marginW * 2;
        float bh = _bounds.getHeight() - _marginH * 2;
        float bx = (_bounds.getWidth() - getWidth()) * 0.5f;
        float by = (_bounds.getHeight() - getHeight()) * 0.5f;
        EntityCollisionChecker.fillVertices(-bx + _marginW, -by + _marginH, bw, bh,
                this.getLocalToSceneTransformation(), VERTICES_CONTAINS_TMP);
        return BaseCollisionChecker.checkContains(VERTICES_CONTAINS_TMP, 4, pX, pY);
    }

    /**
     * Counts modifiers on the sprite as well, so a running fade makes this true even when the node
     * itself has none.
     */
    public boolean hasEntityModifiers() {
        if (_sprite != null) {
            CreateUtils.trace(this, "Sprite EntityModifierCount:" + _sprite.getEntityModifierCount());
            if (_sprite.getEntityModifierCount() > 0) {
                return true;
            }
        }
        return super.hasEntityModifiers();
    }

    /**
     * The holders must exist before loadEntity attaches the sprite to _spriteHolder.
     */
    protected void addChildren() {
        super.addChildren();
        setupEntityHolders();
        loadEntity();
    }

    /**
     * The removal queue is created before the base initialize runs, and the stored scale, rotation
     * and flip are applied after it; each of the three also writes its value back into
     * _entityData.
     */
    public void initialize() {
        this.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        _removeQueue = new ArrayList<BaseNode>();
        super.initialize();
        if (_entityData != null) {
            scaleEntity(_entityData.getScale());
            rotateEntity(_entityData.getRotation());
            setEntityFlip(_entityData.getFlip());
        }
    }

    /**
     * Keeps the record's bounds in step, the same way setX and setY do.
     */
    @Override
    public void setPosition(float pX, float pY) {
        super.setPosition(pX, pY);
        if (_entityData != null) {
            _entityData.setBoundX(Math.round(pX / WORLD_SCALE));
            _entityData.setBoundY(Math.round(pY / WORLD_SCALE));
        }
    }

    /**
     * The highlight sits in _baseLayer at the node center, cyan at TP_DRAW_MEDIUM_ALPHA and hidden
     * until selection. The holder is attached to this node and centered so that rotation and flip
     * turn about the middle.
     */
    protected void setupEntityHolders() {
        _highlight = createBaseNode(hackHighLightSize(getWidth()), hackHighLightSize(getHeight()));
        _highlight.setPosition(getCenterX(), getCenterY());
        Color color = CreateUtils.fromHexString("#3bffff");
        color.setAlpha(Constants.TP_DRAW_MEDIUM_ALPHA);
        _highlight.setColor(color);
        _highlight.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        _baseLayer.attachChild(_highlight);
        _highlight.setVisible(false);
        _spriteHolder = new Entity();
        this.attachChild(_spriteHolder);
        _spriteHolder.setPosition(getCenterX(), getCenterY());
    }

    /**
     * Copies scale, rotation and z-index into the record, then the position divided by WORLD_SCALE
     * and rounded.
     */
    public void prepareForExport() {
        prepareForExportExcludePosition();
        if (_entityData != null) {
            _entityData.setBoundX(Math.round(getX() / WORLD_SCALE));
            _entityData.setBoundY(Math.round(getY() / WORLD_SCALE));
        }
    }

    /**
     * The scale read back is the node's scale Y, and the rotation is the holder's.
     */
    public void prepareForExportExcludePosition() {
        if (_entityData != null) {
            _entityData.setScale(getEntityScale());
            _entityData.setRotation(getEntityRotation());
            _entityData.setZIndex(getZIndex());
        }
    }

    /**
     * An offset below 5 degrees from a multiple of 90 snaps to it, so 93 and 87 become 90. The
     * bounds border turns white when snapped and cyan otherwise. Requires _entityData.
     */
    public void rotateEntity(float pValue) {
        // snap to the nearest multiple of 90 degrees when close to it
        double snapped = Math.round(pValue / 90.0) * 90.0;
        // Example: 184 gives a snapped value of 180 and a gap of 4, so it snaps; 186 has a gap of
        // 6 and keeps its value, so the border turns cyan.
        if (Math.abs(pValue - snapped) < 5) {
            pValue = (float) snapped;
            Color color = CreateUtils.fromHexString("#ffffff");
            if (_boundsLight != null) {
                _boundsLight.setBorderColor(color);
            }
        } else {
            Color color = CreateUtils.fromHexString("#3bffff");
            if (_boundsLight != null) {
                _boundsLight.setBorderColor(color);
            }
        }
        // Rotation goes only to the holder and the highlight, so the node's own transform and the
        // touch area in containsSceneCoords stay unrotated.
        if (_spriteHolder != null)
            _spriteHolder.setRotation(pValue);
        if (_highlight != null)
            _highlight.setRotation(pValue);
        needsInvalidate();
        _entityData.setRotation(pValue);
    }

    /**
     * Values within TP_ANGLE_SCALE_DEVIATION of 1 snap to exactly 1 with a white border, and
     * others keep their value with a cyan border. Unlike rotation, scale goes onto the node itself
     * and then into the record, so _entityData must be set.
     */
    public void scaleEntity(float pValue) {
        if (Math.abs(pValue - 1) < Constants.TP_ANGLE_SCALE_DEVIATION) {
            pValue = 1;
            Color color = CreateUtils.fromHexString("#ffffff");
            if (_boundsLight != null) {
                _boundsLight.setBorderColor(color);
            }
        } else {
            Color color = CreateUtils.fromHexString("#3bffff");
            if (_boundsLight != null) {
                _boundsLight.setBorderColor(color);
            }
        }

        setScale(pValue);

        needsInvalidate();
        _entityData.setScale(pValue);
    }

    /**
     * Flip 1 means unmirrored, and any other value mirrors the holder with scale X of -1. The
     * value is stored even when no holder exists yet.
     */
    public void setEntityFlip(int val) {
        _entityData.setFlip((val));
        if (_spriteHolder != null) {
            if (val == 1) {
                _spriteHolder.setScaleX(1);
            } else {
                _spriteHolder.setScaleX(-1);
            }
        }
    }

    /**
     * Negates the stored flip, so 1 becomes -1 and back again, then applies it; a stored 0 stays 0
     * and is shown mirrored.
     */
    public void flipEntity() {
        _entityData.setFlip(_entityData.getFlip() * -1);
        if (_spriteHolder != null) {
            setEntityFlip(_entityData.getFlip());
        }
    }

    /**
     * Acts only while selected and needs _spriteHolder. The frame is sized from the bounds
     * measured for the holder's rotation, which also replaces _bounds used for touch. Its border
     * is given the node's scale Y, and it is recentered each time.
     */
    public void updateHighlight() {
        if (_selected) {
            if (_boundsLight == null) {
                _bounds = CreateUtils.getMeasuredBounds(getWidth(), getHeight(),
                        _spriteHolder.getRotation());
                _boundsLight = createBaseNode(hackHighLightSize(_bounds.getWidth()), hackHighLightSize(_bounds.getHeight()));
                _baseLayer.attachChild(_boundsLight);
                _boundsLight.setColor(Color.TRANSPARENT);
                Color color = CreateUtils.fromHexString("#3bffff");
                _boundsLight.setBorder(true, true, true, true, BaseNode.Border.DASHED, color, Constants.TP_DRAW_BORDER, getScaleY());
            } else {
                _bounds = CreateUtils.getMeasuredBounds(getWidth(), getHeight(),
                        _spriteHolder.getRotation());
                _boundsLight.setSize(hackHighLightSize(_bounds.getWidth()), hackHighLightSize(_bounds.getHeight()));
                _boundsLight.setColor(Color.TRANSPARENT);
                _boundsLight.setBorderScale(getScaleY());
            }
            _boundsLight.setPosition(getCenterX(), getCenterY());
        }
    }

    /**
     * Loads the entity's resource from local storage, downloading it first when missing,
     * and attaches the resulting sprite.
     */
    protected void loadEntity() {
        String cloudPath = "";
        CreateUtils.trace(this, "loadEntity() ");
        if (getEntityData() == null) {
            return;
        } else {
            CreateUtils.trace(this, "loadEntity() " + getEntityData().getDbId());
        }
        String fullPath = "";
        String groupFile = _entityData.getFilename();
        String resPath = _entityData.getFullpath();
        _entityData.getType();
        String key = _entityData.getKey();
        int col = _entityData.getCol();
        int row = _entityData.getRow();
        Size entitySize = null;
        CreateUtils.trace(this, "loadEntity()==key=" + key);
        CreateUtils.trace(this, "loadEntity()==resPath=" + resPath);
        try {
            // The local path lies under the server public directory, and the download URL joins
            // the configured public URL with the same relative path. If loadRes throws, cloudPath
            // stays empty, and the check below reports an error instead of downloading.
            fullPath = FileUtil.getFilePath(FileUtil.getServerPublicDir(), resPath);
            entitySize = ResManager.getInstance().loadRes(key, fullPath, ResPathType.TYPE_LOCAL, _entityData.getFrameW(),
                    _entityData.getFrameH(), col, row);
            cloudPath = Config.getQiniuPublicUrl() + resPath;
            CreateUtils.trace(this, "loadEntity() cloud res "+cloudPath);
        } catch (Exception e) {
           e.printStackTrace();
        }

        CreateUtils.trace(this, "loadEntity()==fullPath=" + fullPath);
        //Not available locally, download it
        if (entitySize == null) {
            //Empty path
            if (TPUtil.isStrEmpty(groupFile) || fullPath.length() == 0 || cloudPath.length() == 0) {
                showResError(new Exception("Res url is error"), "Res url is error");
                return;
            }
           // On success the whole load runs again from the top and reads the downloaded file; on
           // failure the error state is reported to the listener.
           FileDownloader.downloadFile(cloudPath, fullPath, new Callback() {
                @Override
                public void onSuccess(Result result) {
                    loadEntity();
                }

                @Override
                public void onFailed(Exception e) {
                    showResError(e, e.getMessage());
                }
            });

        } else {
            try {
                ITextureRegion region = ResManager.getInstance().getTextureRegion(key);
                if (region != null) {

                    // The sprite is animated only when the flag is 1 and there are at least two
                    // frames, and the region must then be a TiledTextureRegion. Each frame lasts
                    // 1000 / fps milliseconds, so 10 fps gives 100 ms per frame.
                    if(_entityData!=null && _entityData.getIsAnimated() == 1 &&_entityData.getFrames()>=2){
                        AnimatedSprite sprite = new AnimatedSprite(0,0,getWidth(),getHeight(),(TiledTextureRegion)region,getVertexBufferObjectManager());
                        CreateUtils.trace(this, "loadEntity() animated sprite "+_entityData.getFps());
                        sprite.animate(1000/_entityData.getFps());
                        _sprite = sprite;
                    }else {
                        _sprite = new UniformColorSprite(0, 0, getWidth(), getHeight(), region, getVertexBufferObjectManager());
                    }
                    // The remembered alpha is applied before attaching. Usage is counted only once
                    // a sprite exists, which matches the release in destroy.
                    _sprite.setAlpha(_alpha);
                    _spriteHolder.attachChild(_sprite);
                    try {
                        ResManager.getInstance().incrementUsage(key);
                    } catch (Exception e) {
                        CreateUtils.traceError(this, "increment Usage key fail:" + key, e);
                    }
                    setupSprite(_sprite);
                } else {
                    // A null region is only logged, so contentState stays at PRE and no listener
                    // is called.
                    CreateUtils.trace(this, "region is null:" + key);
                }
            } catch (Exception e) {
                showResError(e, "load region to entity fail:" + key);
            }
        }
    }

    /**
     * Hides both overlays without destroying them, and select shows them again.
     */
    public void clearSelection() {
        _selected = false;

        if (_boundsLight != null) {
            _boundsLight.setVisible(false);
            CreateUtils.trace(this, "clearSelection:_boundsLight:"+toString());
        }
        if (_highlight != null) {
            _highlight.setVisible(false);
            CreateUtils.trace(this, "clearSelection:_highlight:"+toString());
        }
    }

    public void onDragStart(){

    }

    public void onDragEnd(){

    }

    /**
     * Requests an invalidate, and invalidate calls updateHighlight, which builds the bounds frame
     * on first selection; until that frame exists only the highlight is made visible here.
     */
    public void select() {
        CreateUtils.trace(this, "select draw entity:"+toString());
        _selected = true;
        needsInvalidate();
        if (_highlight != null)
            _highlight.setVisible(true);
        if (_boundsLight != null)
            _boundsLight.setVisible(true);
    }

    /**
     * Shows only the filled highlight and leaves _selected false, so updateHighlight draws no
     * bounds frame.
     */
    public void multiSelect() {
        CreateUtils.trace(this, "multi select draw entity:"+toString());
        if (_highlight != null)
            _highlight.setVisible(true);
    }

    /**
     * Converts scene coordinates into the parent's space, so a parent is required; setPosition
     * then updates the record.
     */
    public void setByScenePosition(float pX, float pY) {
        float[] pos = getParent().convertSceneCoordinatesToLocalCoordinates(pX, pY);
        setPosition(pos[0], pos[1]);
    }

    /**
     * Source-alpha blending lets the sprite's transparency show.
     */
    protected void setupSprite(Sprite sprite) {
        sprite.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        contentState = CONTENT_STATE_SUCCESS;
        if (entityContentStateListener != null) {
            entityContentStateListener.onEntityContentState(this, contentState);
        }
    }

    protected void showResError(Exception e, String cause) {
        CreateUtils.traceError(this, cause, e);
        contentState = CONTENT_STATE_FAIL;
        if (entityContentStateListener != null) {
            entityContentStateListener.onEntityContentState(this, contentState);
        }
    }

    /**
     * fade in command
     *
     * @param today if true the sprite is shown at once, otherwise it fades in
     */
    public void fadeIn(boolean today) {
        if (_sprite != null) {
            if (today)
                _sprite.setAlpha(1);
            else {
                // Fades from 0 to 1 over twice FADE_IN_DURATION with a cubic ease-out, without
                // clearing earlier modifiers.
                AlphaModifier alphaModifier = new AlphaModifier(Constants.FADE_IN_DURATION * 2, 0f, 1f,
                        EaseCubicOut.getInstance());
                _sprite.registerEntityModifier(alphaModifier);
            }
        }
    }

    /**
     * Sets the sprite alpha to 0 at once and leaves _alpha unchanged.
     */
    public void fadeOut(){
        if(_sprite!=null){
            _sprite.setAlpha(0);
        }
    }

    /**
     * The same fade from 0 to 1, with a duration chosen by the caller.
     */
    public void fadeIn(float duration) {
        if (_sprite != null) {
            AlphaModifier alphaModifier = new AlphaModifier(duration, 0f, 1f,
                    EaseCubicOut.getInstance());
            _sprite.registerEntityModifier(alphaModifier);
        }
    }

    public void fadeIn() {
        fadeIn(false);
    }

    /**
     * Top-left corner of the sprite's measured bounds, scaled and relative to the center.
     * Converting atan2(x, y) to degrees and back leaves it unchanged, and sin and cos times the
     * length give x and y again, so the result is (-w/2*s, h/2*s); bounds of 100 by 60 at scale 2
     * give (-100, 60). It needs a loaded sprite and overwrites _bounds.
     */
    public float[] getFrameTopLeft() {
        float[] pos = new float[2];
        _bounds = CreateUtils.getMeasuredBounds(_sprite.getWidth(), _sprite.getHeight(),
                _spriteHolder.getRotation());

        float tlX = -_bounds.getWidth() * 0.5f * getEntityScale();
        float tlY = _bounds.getHeight() * 0.5f * getEntityScale();

        float len = MathUtils.distance(tlX, tlY, 0, 0);
        //angle to handle the answer in degrees to get cosine and sine
        double deg = MathUtils.degToRad(MathUtils.radToDeg(MathUtils.atan2(tlX, tlY)));
        //this is our x and y
        pos[0] = (float) Math.sin(deg) * len;
        pos[1] = (float) Math.cos(deg) * len;
        return pos;
    }

    /**
     * Same as getFrameTopLeft for the top-right corner, (w/2*s, h/2*s).
     */
    public float[] getFrameTopRight() {
        float[] pos = new float[2];
        _bounds = CreateUtils.getMeasuredBounds(_sprite.getWidth(), _sprite.getHeight(),
                _spriteHolder.getRotation());

        float trX = _bounds.getWidth() * 0.5f * getEntityScale();
        float trY = _bounds.getHeight() * 0.5f * getEntityScale();
        float len = MathUtils.distance(trX, trY, 0, 0);
        //angle to handle the answer in degrees to get cosine and sine
        double deg = MathUtils.degToRad(MathUtils.radToDeg(MathUtils.atan2(trX, trY)));
        //this is our x and y
        pos[0] = (float) Math.sin(deg) * len;
        pos[1] = (float) Math.cos(deg) * len;
        return pos;
    }

    /**
     * Same as getFrameTopLeft for the bottom-right corner, (w/2*s, -h/2*s).
     */
    public float[] getFrameBottomRight() {

        float[] pos = new float[2];
        _bounds = CreateUtils.getMeasuredBounds(_sprite.getWidth(), _sprite.getHeight(),
                _spriteHolder.getRotation());

        float brX = _bounds.getWidth() * 0.5f * getEntityScale();
        float brY = -_bounds.getHeight() * 0.5f * getEntityScale();
        float len = MathUtils.distance(brX, brY, 0, 0);
        //angle to handle the answer in degrees to get cosine and sine
        double deg = MathUtils.degToRad(MathUtils.radToDeg(MathUtils.atan2(brX, brY)));
        //this is our x and y
        pos[0] = (float) Math.sin(deg) * len;
        pos[1] = (float) Math.cos(deg) * len;
        return pos;
    }

    /**
     * Same as getFrameTopLeft for the bottom-left corner, (-w/2*s, -h/2*s).
     */
    public float[] getFrameBottomLeft() {

        float[] pos = new float[2];
        _bounds = CreateUtils.getMeasuredBounds(_sprite.getWidth(), _sprite.getHeight(),
                _spriteHolder.getRotation());

        float blX = -_bounds.getWidth() * 0.5f * getEntityScale();
        float blY = -_bounds.getHeight() * 0.5f * getEntityScale();
        float len = MathUtils.distance(blX, blY, 0, 0);
        //angle to handle the answer in degrees to get cosine and sine
        double deg = MathUtils.degToRad(MathUtils.radToDeg(MathUtils.atan2(blX, blY)));
        //this is our x and y
        pos[0] = (float) Math.sin(deg) * len;
        pos[1] = (float) Math.cos(deg) * len;
        return pos;
    }

    /**
     * Returns its argument unchanged; every highlight size and corner offset passes through it, so
     * a subclass that overrides it changes all of them.
     */
    public float hackHighLightSize(float val) {
        return val;
    }

    /**
     * Uses the node's own unscaled size and adds the entity rotation to the corner angle from
     * atan2(x, y). Example: a node of 100 by 60 at rotation 90 turns (-50, 30) into (30, 50).
     */
    public float[] getTopLeft() {
        float[] pos = new float[2];
        float tlX = -getWidth() * 0.5f;
        float tlY = getHeight() * 0.5f;
        tlX = hackHighLightSize(tlX);
        tlY = hackHighLightSize(tlY);
        float len = MathUtils.distance(tlX, tlY, 0, 0);
        //angle to handle the answer in degrees to get cosine and sine
        double deg = MathUtils.degToRad(MathUtils.radToDeg(MathUtils.atan2(tlX, tlY)) + getEntityRotation());
        //this is our x and y
        pos[0] = (float) Math.sin(deg) * len;
        pos[1] = (float) Math.cos(deg) * len;
        return pos;
    }

    /**
     * Same rotation applied to the top-right corner (w/2, h/2).
     */
    public float[] getTopRight() {
        float trX = getWidth() * 0.5f;
        float trY = getHeight() * 0.5f;
        trX = hackHighLightSize(trX);
        trY = hackHighLightSize(trY);
        float len = MathUtils.distance(trX, trY, 0, 0);
        //angle to handle the answer in degrees to get cosine and sine
        float[] pos = new float[2];
        double deg = MathUtils.degToRad(MathUtils.radToDeg(MathUtils.atan2(trX, trY)) + getEntityRotation());
        //this is our x and y
        pos[0] = (float) Math.sin(deg) * len;
        pos[1] = (float) Math.cos(deg) * len;
        return pos;
    }

    /**
     * Same rotation applied to the bottom-right corner (w/2, -h/2).
     */
    public float[] getBottomRight() {
        float brX = getWidth() * 0.5f;
        float brY = -getHeight() * 0.5f;
        brX = hackHighLightSize(brX);
        brY = hackHighLightSize(brY);
        float len = MathUtils.distance(brX, brY, 0, 0);
        //angle to handle the answer in degrees to get cosine and sine
        float[] pos = new float[2];
        double deg = MathUtils.degToRad(MathUtils.radToDeg(MathUtils.atan2(brX, brY)) + getEntityRotation());
        //this is our x and y
        pos[0] = (float) Math.sin(deg) * len;
        pos[1] = (float) Math.cos(deg) * len;
        return pos;
    }

    /**
     * Same rotation applied to the bottom-left corner (-w/2, -h/2).
     */
    public float[] getBottomLeft() {

        float blX = -getWidth() * 0.5f;
        float blY = -getHeight() * 0.5f;
        blX = hackHighLightSize(blX);
        blY = hackHighLightSize(blY);
        float len = MathUtils.distance(blX, blY, 0, 0);
        //angle to handle the answer in degrees to get cosine and sine
        float[] pos = new float[2];
        double deg = MathUtils.degToRad(MathUtils.radToDeg(MathUtils.atan2(blX, blY)) + getEntityRotation());
        //this is our x and y
        pos[0] = (float) Math.sin(deg) * len;
        pos[1] = (float) Math.cos(deg) * len;
        return pos;
    }

    /**
     * Clears running fades, fades from the current alpha to 0 and, when that ends, registers a
     * fade back to 1 on the same item, each over TP_DRAW_FAST_TRANSITION; the end alpha is 1
     * whatever the starting value was.
     */
    public void fadeInOut() {
        if(_sprite == null){
            return;
        }
        _sprite.clearEntityModifiers();
        float from = _sprite.getAlpha();
        AlphaModifier alphaModifier = new AlphaModifier(Constants.TP_DRAW_FAST_TRANSITION, from, 0f,
                EaseCubicOut.getInstance()) {
            @Override
            public void onModifierFinished(final IEntity pItem) {
                super.onModifierFinished(pItem);
                pItem.registerEntityModifier(new AlphaModifier(Constants.TP_DRAW_FAST_TRANSITION,
                        0f, 1, EaseCubicIn.getInstance()));
            }
        };
        _sprite.registerEntityModifier(alphaModifier);
    }


    /**
     * Needs _entityData, and the key identifies the node in trace lines.
     */
    @Override
    public String toString() {
        return "DrawEntity["+getEntityData().getKey()+"]";
    }
}
