/*
 * A libGDX scene2d group base class that draws itself in stages: background, then content and
 * children in an order chosen by a subclass, then foreground. It shares one Batch and one
 * ShapeRenderer across these stages, creating its own when none is passed in and disposing only
 * the ones it created. draw wraps doDraw with tinting and recovery from exceptions. Transform
 * setters report changes up through ancestors that are IEntity, and hit tests a touch area centred
 * in the bounds. capturePixels renders the group alone into an offscreen FrameBuffer on the render
 * thread, and the capture overloads turn those pixels into a Bitmap or a file on the io scheduler.
 */
package com.evneren.gugu.common.gdx.scene2d;

import android.graphics.Bitmap;
import android.support.annotation.CallSuper;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.ScreenUtils;
import com.evneren.gugu.common.gdx.GuguAssetManager;
import com.evneren.gugu.modules.creation.utils.CreationUtil;
import com.evneren.lib.core.common.LogUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

/**
 * Subclasses draw by overriding drawBg, drawContent and drawFg, and set the order of children with
 * getChildrenDrawType; draw and doDraw are final so that order stays fixed.
 */
public abstract class AbsGroup extends Group implements IEntity {

    protected GuguAssetManager assetManager;

    protected Batch batch;
    /**
     * True only when the constructor created the SpriteBatch, so onDispose leaves a batch passed
     * in by a caller to that caller.
     */
    private boolean isOwnBatch = false;
    protected ShapeRenderer shapeRenderer;
    private boolean isOwnShapeRenderer = false;

    private boolean isSelected = false;
    /**
     * Reassigned on every doDraw, so it reflects the most recent pass: it is true when that pass
     * was a capture or the IDraw parent was capturing.
     */
    private boolean isCapture = false;
    /**
     * Makes onDispose run its release work at most once.
     */
    private boolean isDisposed = false;

    /**
     * Values for the switch in doDraw; any other value falls to the default branch and draws
     * content only, with no children.
     */
    protected static final int CHILDREN_DRAW_TYPE_NONE = 0;
    protected static final int CHILDREN_DRAW_TYPE_BEFORE_CONTENT = 1;
    protected static final int CHILDREN_DRAW_TYPE_AFTER_CONTENT = 2;
    @IntDef({CHILDREN_DRAW_TYPE_NONE, CHILDREN_DRAW_TYPE_BEFORE_CONTENT, CHILDREN_DRAW_TYPE_AFTER_CONTENT})
    @Retention(RetentionPolicy.SOURCE)
    protected @interface ChildrenDrawType {}

    public AbsGroup(@NonNull GuguAssetManager assetManager, Batch batch, ShapeRenderer shapeRenderer) {
        this.assetManager = assetManager;
        if (batch == null) {
            this.batch = new SpriteBatch();
            // Colour uses normal alpha blending, while the alpha factors (zero for source, one for
            // destination) leave the destination alpha unchanged.
            this.batch.setBlendFunctionSeparate(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA, GL20.GL_ZERO, GL20.GL_ONE);
            isOwnBatch = true;
        } else {
            this.batch = batch;
            isOwnBatch = false;
        }
        if (shapeRenderer == null) {
            this.shapeRenderer = new ShapeRenderer();
            isOwnShapeRenderer = true;
        } else {
            this.shapeRenderer = shapeRenderer;
            isOwnShapeRenderer = false;
        }
    }

    @Override
    public boolean isClip() {
        return false;
    }

    @Override
    public boolean isCapture() {
        return isCapture;
    }

    @Override
    public final void draw(Batch batch, float parentAlpha) {
        // Copied because the batch colour is overwritten next and has to be put back at the end,
        // on both the normal and the exception path.
        Color tempBatchColor = new Color(batch.getColor());
        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);

        try {
            // isClip returns false here, so the clip branch only runs when an override returns
            // true and clipBegin also succeeds; clipEnd then runs in finally even if drawing
            // throws.
            if (this.isClip() && this.clipBegin()) {
                try {
                    doDraw(batch, parentAlpha, false);
                } finally {
                    this.clipEnd();
                }
            } else {
                doDraw(batch, parentAlpha, false);
            }
            checkChanged();
        } catch (Exception e) {
            LogUtils.e(e);
            if (shapeRenderer.isDrawing()) {
                shapeRenderer.end();
            }
            if (!batch.isDrawing()) {
                batch.begin();
            }
        }

        batch.setColor(tempBatchColor);
    }

    /**
     * Hook run after each draw that did not throw; it does nothing here.
     */
    protected void checkChanged() {

    }

    @Override
    public final void doDraw(Batch batch, float parentAlpha, boolean isCapture) {
        // Capture state spreads down the tree: during capturePixels the root gets true explicitly,
        // and each child, drawn through draw with false, picks it up from its capturing IDraw
        // parent.
        this.isCapture = isCapture || (getParent() != null && getParent() instanceof IDraw && ((IDraw) getParent()).isCapture());

        syncShapeRendererWithBatch(batch);
        drawBg(batch, shapeRenderer, parentAlpha, isCapture());

        switch (getChildrenDrawType()) {
            case CHILDREN_DRAW_TYPE_BEFORE_CONTENT:
                super.draw(batch, parentAlpha);
                syncShapeRendererWithBatch(batch);
                drawContent(batch, shapeRenderer, parentAlpha, isCapture());
                break;
            case CHILDREN_DRAW_TYPE_AFTER_CONTENT:
                drawContent(batch, shapeRenderer, parentAlpha, isCapture());
                super.draw(batch, parentAlpha);
                break;
            case CHILDREN_DRAW_TYPE_NONE:
            default:
                drawContent(batch, shapeRenderer, parentAlpha, isCapture());
                break;
        }
        syncShapeRendererWithBatch(batch);
        drawFg(batch, shapeRenderer, parentAlpha, isCapture());
    }

    /**
     * By default children are drawn after drawContent, so they appear on top of the group's own
     * content.
     */
    protected @ChildrenDrawType int getChildrenDrawType() {
        return CHILDREN_DRAW_TYPE_AFTER_CONTENT;
    }

    @Override
    public void drawBg(Batch batch, ShapeRenderer shapeRenderer, float parentAlpha, boolean isCapture) {
        // The highlight is skipped in capture passes so it never appears in captured images, and
        // it also needs the group to be visible and selected.
        if (!isCapture && isVisible() && isSelected()) {
            if (startDrawShape(batch, ShapeRenderer.ShapeType.Filled)) {
                // Fill alpha is 40% of the highlight alpha, scaled again by parentAlpha; for a
                // highlight alpha of 1 and a parentAlpha of 0.5 that is 0.2.
                shapeRenderer.setColor(
                        CreationUtil.COLOR_HIGHLIGHT.r,
                        CreationUtil.COLOR_HIGHLIGHT.g,
                        CreationUtil.COLOR_HIGHLIGHT.b,
                        CreationUtil.COLOR_HIGHLIGHT.a * 0.4f * parentAlpha
                );
                // The filled rectangle follows the group's rotation and scale around its origin,
                // enlarged by the touch scale to match the hit area.
                shapeRenderer.rect(
                        getX(), getY(),
                        getOriginX(), getOriginY(),
                        getWidth(), getHeight(),
                        getScaleX() * getTouchScale(), getScaleY() * getTouchScale(),
                        getRotation()
                );
                // Pooled vectors, all three returned to the pool before endDrawShape.
                Vector2 minPosition = Pools.obtain(Vector2.class);
                Vector2 maxPosition = Pools.obtain(Vector2.class);
                Vector2 vertexPosition = Pools.obtain(Vector2.class);
                // The box starts at the top-left touchable corner in parent coordinates and is
                // widened by the other three corners; a 100x50 group rotated 90 degrees gives a
                // 50x100 box.
                vertexPosition.set(getTouchableX(Align.topLeft), getTouchableY(Align.topLeft));
                localToParentCoordinates(vertexPosition);
                minPosition.set(vertexPosition);
                maxPosition.set(vertexPosition);
                compareVertexPositionInParent(vertexPosition, minPosition, maxPosition, Align.topRight);
                compareVertexPositionInParent(vertexPosition, minPosition, maxPosition, Align.bottomLeft);
                compareVertexPositionInParent(vertexPosition, minPosition, maxPosition, Align.bottomRight);
                shapeRenderer.set(ShapeRenderer.ShapeType.Point);
                // Draws the axis-aligned bounding box that was just found, measured from min to
                // max.
                shapeRenderer.rect(
                        minPosition.x, minPosition.y,
                        maxPosition.x - minPosition.x, maxPosition.y - minPosition.y
                );
                Pools.free(minPosition);
                Pools.free(maxPosition);
                Pools.free(vertexPosition);
                endDrawShape(batch);
            }
        }
    }

    /**
     * Overwrites vertexPosition with the given touchable corner mapped into parent coordinates,
     * then widens minPosition and maxPosition on each axis to include it.
     */
    private void compareVertexPositionInParent(Vector2 vertexPosition, Vector2 minPosition, Vector2 maxPosition, int align) {
        vertexPosition.set(getTouchableX(align), getTouchableY(align));
        localToParentCoordinates(vertexPosition);
        if (vertexPosition.x < minPosition.x) {
            minPosition.x = vertexPosition.x;
        }
        if (vertexPosition.y < minPosition.y) {
            minPosition.y = vertexPosition.y;
        }
        if (vertexPosition.x > maxPosition.x) {
            maxPosition.x = vertexPosition.x;
        }
        if (vertexPosition.y > maxPosition.y) {
            maxPosition.y = vertexPosition.y;
        }
    }

    @Override
    public void drawContent(Batch batch, ShapeRenderer shapeRenderer, float parentAlpha, boolean isCapture) {

    }

    @Override
    public void drawFg(Batch batch, ShapeRenderer shapeRenderer, float parentAlpha, boolean isCapture) {

    }

    @Override
    public final void syncShapeRendererWithBatch(Batch batch) {
        shapeRenderer.setProjectionMatrix(batch.getProjectionMatrix());
        shapeRenderer.setTransformMatrix(batch.getTransformMatrix());
    }

    @Override
    public final boolean startDrawShape(Batch batch, ShapeRenderer.ShapeType type) {
        if (shapeRenderer != null) {
            if (batch.isDrawing()) {
                batch.end();
            }
            shapeRenderer.setAutoShapeType(true);
            if (!shapeRenderer.isDrawing()) {
                shapeRenderer.begin(type);
            } else {
                shapeRenderer.set(type);
            }
            Gdx.gl.glEnable(GL20.GL_BLEND);
            Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
            return true;
        }
        return false;
    }

    @Override
    public final void endDrawShape(Batch batch) {
        if (shapeRenderer != null && shapeRenderer.isDrawing()) {
            shapeRenderer.end();
            Gdx.gl.glDisable(GL20.GL_BLEND);
        }
        if (!batch.isDrawing()) {
            batch.begin();
        }
    }

    @Override
    public final boolean isDisposed() {
        return isDisposed;
    }

    @Override
    @CallSuper
    public void onDispose() {
        if (!isDisposed()) {
            if (isOwnBatch && batch != null) {
                batch.dispose();
            }
            if (isOwnShapeRenderer && shapeRenderer != null) {
                shapeRenderer.dispose();
            }
            isDisposed = true;
        }
    }

    @Override
    public Actor hit(float x, float y, boolean touchable) {
        if (touchable && this.getTouchable() == Touchable.disabled) {
            return null;
        } else {
            if (touchable && (getTouchable() != Touchable.enabled || !isAllowChildrenTouchable()) && getTouchable() != Touchable.childrenOnly) {
            } else {
                Vector2 point = Pools.obtain(Vector2.class);
                Actor[] childrenArray = this.getChildren().items;
                // Walks from the last child to the first, so the child drawn on top gets the hit
                // first.
                for (int i = this.getChildren().size - 1; i >= 0; --i) {
                    Actor child = childrenArray[i];
                    if (child.isVisible()) {
                        // One pooled vector is reused for every child, each time set from this
                        // group's coordinates and mapped into that child's space.
                        child.parentToLocalCoordinates(point.set(x, y));
                        Actor hit = child.hit(point.x, point.y, touchable);
                        if (hit != null) {
                            // The pooled vector is freed on both exits, the early return for a hit
                            // and the end of the loop.
                            Pools.free(point);
                            return hit;
                        }
                    }
                }
                Pools.free(point);
            }

            if (touchable && this.getTouchable() != Touchable.enabled) {
                return null;
            } else {
                // Edges are excluded: with width 100 and touch scale 1.2 the touch area is 120
                // wide from -10, so x must lie strictly between -10 and 110.
                return x > getTouchableX() && x < getTouchableX() + getTouchableWidth() && y > getTouchableY() && y < getTouchableY() + getTouchableHeight() ? this : null;
            }
        }
    }

    protected boolean isAllowChildrenTouchable() {
        return true;
    }

    public int getDefaultOriginAlign() {
        return Align.center;
    }

    /**
     * Every resize moves the origin back to getDefaultOriginAlign, so rotation and scale pivot
     * from there unless an override changes it; the change is then reported upward.
     */
    @Override
    @CallSuper
    protected void sizeChanged() {
        setOrigin(getDefaultOriginAlign());
        reportSizeChangedToParent(this);
    }

    @Override
    @CallSuper
    protected void rotationChanged() {
        reportRotationChangedToParent(this);
    }

    @Override
    @CallSuper
    protected void positionChanged() {
        reportPositionChangedToParent(this);
    }

    @Override
    @CallSuper
    public void scaleChanged() {
        reportScaleChangedToParent(this);
    }

    @CallSuper
    @Override
    public void setScale(float scaleXY) {
        // Scale changes are reported only when a value really changes, so setting the same scale
        // again sends nothing to the parents.
        if (getScaleX() != scaleXY || getScaleY() != scaleXY) {
            super.setScale(scaleXY);
            scaleChanged();
        }
    }

    @CallSuper
    @Override
    public void setScale(float scaleX, float scaleY) {
        if (getScaleX() != scaleX || getScaleY() != scaleY) {
            super.setScale(scaleX, scaleY);
            scaleChanged();
        }
    }

    @CallSuper
    @Override
    public void setScaleX(float scaleX) {
        if (getScaleX() != scaleX) {
            super.setScaleX(scaleX);
            scaleChanged();
        }
    }

    /**
     * Changes scale X without calling scaleChanged, so no report reaches the parent chain.
     */
    protected void setScaleXIgnoreChanged(float scaleX) {
        super.setScaleX(scaleX);
    }

    @CallSuper
    @Override
    public void setScaleY(float scaleY) {
        if (getScaleY() != scaleY) {
            super.setScaleY(scaleY);
            scaleChanged();
        }
    }

    @CallSuper
    @Override
    public void scaleBy(float scale) {
        // scaleBy adds to the current scale, so a zero delta changes nothing and is not reported.
        if (scale != 0) {
            super.scaleBy(scale);
            scaleChanged();
        }
    }

    @CallSuper
    @Override
    public void scaleBy(float scaleX, float scaleY) {
        if (scaleX != 0 || scaleY != 0) {
            super.scaleBy(scaleX, scaleY);
            scaleChanged();
        }
    }

    @Override
    public Vector2 localToStageRootCoordinates(Vector2 localCoords) {
        // Without a stage the same vector is returned with its values unchanged.
        return getStage() != null ? this.localToAscendantCoordinates(this.getStage().getRoot(), localCoords) : localCoords;
    }

    /**
     * A multiplier for the touch area and the selection highlight; at 1 both match the group's
     * bounds.
     */
    protected float getTouchScale() {
        return 1f;
    }

    @Override
    public float getTouchableX() {
        return (getWidth() - getTouchableWidth()) * 0.5f;
    }

    @Override
    public float getTouchableX(int align) {
        float x = getTouchableX();
        if ((align & Align.right) != 0) {
            x += getTouchableWidth();
        } else if ((align & Align.left) == 0) {
            x += getTouchableWidth() / 2;
        }
        return x;
    }

    @Override
    public float getTouchableY() {
        return (getHeight() - getTouchableHeight()) * 0.5f;
    }

    @Override
    public float getTouchableY(int align) {
        float y = getTouchableY();
        if ((align & Align.top) != 0) {
            y += getTouchableHeight();
        } else if ((align & Align.bottom) == 0) {
            y += getTouchableHeight() / 2;
        }
        return y;
    }

    @Override
    public float getTouchableWidth() {
        return getWidth() * getTouchScale();
    }

    @Override
    public float getTouchableHeight() {
        return getHeight() * getTouchScale();
    }

    /**
     * Flip is fixed at 1 and both setters ignore their argument; changing that takes overriding
     * each pair.
     */
    @Override
    public int isFlipX() {
        return 1;
    }

    @Override
    public void setFlipX(int flipX) {

    }

    @Override
    public int isFlipY() {
        return 1;
    }

    @Override
    public void setFlipY(int flipY) {

    }

    /**
     * A hidden group never counts as selected, whatever the stored flag holds.
     */
    @Override
    public boolean isSelected() {
        return isVisible() && isSelected;
    }

    @Override
    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    @Override
    public boolean isEnable() {
        return getTouchable() == Touchable.enabled;
    }

    @Override
    public boolean isClickable() {
        return false;
    }

    @Override
    public boolean isClick(float x, float y) {
        return false;
    }

    @Override
    public void reportPositionChangedToParent(IEntity source) {
        if (!isCapture() && hasParent() && getParent() instanceof IEntity) {
            ((IEntity) getParent()).reportPositionChangedToParent(source);
        }
    }

    @Override
    public void reportSizeChangedToParent(IEntity source) {
        if (!isCapture() && hasParent() && getParent() instanceof IEntity) {
            ((IEntity) getParent()).reportSizeChangedToParent(source);
        }
    }

    @Override
    public void reportRotationChangedToParent(IEntity source) {
        if (!isCapture() && hasParent() && getParent() instanceof IEntity) {
            ((IEntity) getParent()).reportRotationChangedToParent(source);
        }
    }

    @Override
    public void reportScaleChangedToParent(IEntity source) {
        if (!isCapture() && hasParent() && getParent() instanceof IEntity) {
            ((IEntity) getParent()).reportScaleChangedToParent(source);
        }
    }

    @CallSuper
    protected Map<String, Object> onCapturePrepare() {
        Map<String, Object> map = new HashMap<>();
        map.put("rotation", getRotation());
        map.put("scaleX", getScaleX());
        map.put("scaleY", getScaleY());
        map.put("x", getX());
        map.put("y", getY());
        map.put("isSelected", isSelected());
        map.put("parent", getParent());
        setRotation(0);
        setScale(1);
        setX(0);
        setY(0);
        setSelected(false);
        setParent(null);
        return map;
    }

    @CallSuper
    protected void onCaptureRecover(Map<String, Object> source) {
        if (source != null) {
            Object rotation = source.get("rotation");
            if (rotation != null && rotation instanceof Float) {
                setRotation((Float) rotation);
            }
            Object scaleX = source.get("scaleX");
            if (scaleX != null && scaleX instanceof Float) {
                setScaleX((Float) scaleX);
            }
            Object scaleY = source.get("scaleY");
            if (scaleY != null && scaleY instanceof Float) {
                setScaleY((Float) scaleY);
            }
            Object x = source.get("x");
            if (x != null && x instanceof Float) {
                setX((Float) x);
            }
            Object y = source.get("y");
            if (y != null && y instanceof Float) {
                setY((Float) y);
            }
            Object isSelected = source.get("isSelected");
            if (isSelected != null && isSelected instanceof Boolean) {
                setSelected((Boolean) isSelected);
            }
            Object parent = source.get("parent");
            if (parent != null && parent instanceof Group) {
                setParent((Group) parent);
            }
        }
    }

    /**
     * Cold: each subscription posts its own render to the GL thread.
     */
    public Observable<byte[]> capturePixels(final Pixmap.Format format, final int width, final int height) {
        return Observable.create(new ObservableOnSubscribe<byte[]>() {
            @Override
            public void subscribe(final ObservableEmitter<byte[]> e) throws Exception {
                // All GL work runs on the render thread. The capture is skipped entirely if the
                // subscriber has disposed before the runnable executes. Otherwise exactly one
                // array is emitted, followed by completion, or an error if drawing fails.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (!e.isDisposed()) {
                            // The group is reset before the buffer is made, and always restored
                            // later, whether or not drawing succeeds.
                            Map<String, Object> recoverMap = onCapturePrepare();
                            LogUtils.d("start capture group: w:" + width + "- h:" + height);
                            // The buffer has the requested output size and no depth buffer.
                            FrameBuffer frameBuffer = new FrameBuffer(format, width, height, false);
                            frameBuffer.begin();
                            LogUtils.d("start capture frame render");
                            // Clears to the screen background colour, so areas the group leaves
                            // uncovered take that colour.
                            Gdx.gl.glClearColor(CreationUtil.COLOR_SCREEN_BG.r, CreationUtil.COLOR_SCREEN_BG.g, CreationUtil.COLOR_SCREEN_BG.b, CreationUtil.COLOR_SCREEN_BG.a);
                            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

                            Matrix4 m = Pools.obtain(Matrix4.class);
                            Vector3 camPos = Pools.obtain(Vector3.class);
                            Vector3 camDir = Pools.obtain(Vector3.class);
                            Vector3 camUp = Pools.obtain(Vector3.class);
                            Vector3 temp = Pools.obtain(Vector3.class);
                            Matrix4 viewMatrix = Pools.obtain(Matrix4.class);
                            // The projection spans the group's size, not the output size, so the
                            // group is stretched to fill the buffer: a 200x100 group captured at
                            // 400x200 draws at twice the scale.
                            m.setToOrtho(-getWidth() / 2f, getWidth() / 2f, -getHeight() / 2f, getHeight() / 2f, 0, 100f);
                            camPos.set(getWidth() / 2f, getHeight() / 2f, 0);
                            camUp.set(0, -1f, 0);
                            camDir.set(0, 0, 1f);
                            // Camera at the group centre, looking along +z with up at -y. This
                            // keeps x and mirrors y, so the group's top edge maps to the buffer's
                            // bottom edge.
                            viewMatrix.setToLookAt(camPos, temp.set(camPos).add(camDir), camUp);
                            Matrix4.mul(m.val, viewMatrix.val);
                            batch.setProjectionMatrix(m);
                            // An error is held until cleanup is done, so the buffer, pooled
                            // objects and the group's state are released or restored before it is
                            // emitted.
                            byte[] pixels = null;
                            Exception error = null;
                            try {
                                batch.begin();
                                // The capture flag is true for this pass, which leaves out the
                                // selection highlight and passes capture mode down to the
                                // children.
                                doDraw(batch, 1f, true);
                                batch.end();
                                // Read while the frame buffer is still bound, so the pixels come
                                // from the offscreen render and not the screen.
                                pixels = ScreenUtils.getFrameBufferPixels(0, 0, width, height, true);
                            } catch (Exception ex) {
                                error = ex;
                                // Any open shape or batch pass is ended so the frame buffer can be
                                // unbound in a consistent state.
                                if (shapeRenderer.isDrawing()) {
                                    shapeRenderer.end();
                                }
                                if (batch.isDrawing()) {
                                    batch.end();
                                }
                            }
                            // The default framebuffer is bound again before the buffer is
                            // disposed.
                            frameBuffer.end();
                            frameBuffer.dispose();
                            Pools.free(m);
                            Pools.free(camPos);
                            Pools.free(camDir);
                            Pools.free(camUp);
                            Pools.free(temp);
                            Pools.free(viewMatrix);
                            onCaptureRecover(recoverMap);
                            LogUtils.d("end capture frame");
                            if (error != null) {
                                e.onError(error);
                                return;
                            }
                            e.onNext(pixels);
                            e.onComplete();
                        }
                    }
                });
            }
        });
    }

    public Observable<Bitmap> capture(final Pixmap.Format format, final int width, final int height) {
        // Pixels come from the render thread; the conversion to a Bitmap at the same width and
        // height runs on the io scheduler.
        return capturePixels(format, width, height).observeOn(Schedulers.io()).map(new Function<byte[], Bitmap>() {
            @Override
            public Bitmap apply(byte[] pixels) throws Exception {
                LogUtils.d("start copy capture group image");
                Bitmap bitmap = CreationUtil.convertRGBAByteToBitmap(pixels, width, height);
                LogUtils.d("end output capture image");
                return bitmap;
            }
        });
    }

    public Observable<File> capture(final Pixmap.Format format, final String outputFile, final int outputW, final int outputH) {
        // The output size sets the frame buffer size. On the io scheduler the pixels go to
        // CreationUtil.writeJpg with a handle for the absolute path, and that handle's File is
        // emitted.
        return capturePixels(format, outputW, outputH).observeOn(Schedulers.io()).map(new Function<byte[], File>() {
            @Override
            public File apply(byte[] pixels) throws Exception {
                LogUtils.d("start copy capture image");
                FileHandle fileHandler = Gdx.files.absolute(outputFile);
                LogUtils.d("start output capture image");
                CreationUtil.writeJpg(
                        pixels,
                        outputW,
                        outputH,
                        fileHandler,
                        95
                );
                LogUtils.d("end output capture image");
                return fileHandler.file();
            }
        });
    }
}
