/*
 * Base scene2d group that draws a background, the drawContent hook, its children in an order
 * chosen by getChildrenDrawType, and a foreground, using a batch and shape renderer that it either
 * receives or creates and owns. capturePixels renders the group off screen: on the render thread
 * it resets the group's transform, draws it into a frame buffer, reads back the pixels and
 * restores the saved state, and the two capture overloads turn those bytes into a Bitmap or a JPEG
 * file on the io scheduler. Hit testing uses a touchable rectangle scaled by getTouchScale around
 * the group's centre. Scale, position, size and rotation changes are passed up through IEntity
 * parents unless the group is capturing.
 */
package com.evneren.lib.gdx.scene2d;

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
import com.evneren.gugu.modules.creation.utils.CreationUtil;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.gdx.GuguAssetManager;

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

public abstract class AbsGroup extends Group implements IEntity {

    /**
     * 子View的绘制顺序：
     * {@link #CHILDREN_DRAW_TYPE_BEFORE_CONTENT} 在{@link #drawContent(Batch, ShapeRenderer, float, boolean)}之前绘制子View，
     * {@link #CHILDREN_DRAW_TYPE_AFTER_CONTENT} 在{@link #drawContent(Batch, ShapeRenderer, float, boolean)}之后绘制子View，
     * 其他值只执行{@link #drawContent(Batch, ShapeRenderer, float, boolean)}，子View需要手动调用super.draw()绘制
     */
    protected static final int CHILDREN_DRAW_TYPE_NONE = 0;
    protected static final int CHILDREN_DRAW_TYPE_BEFORE_CONTENT = 1;
    protected static final int CHILDREN_DRAW_TYPE_AFTER_CONTENT = 2;
    @IntDef({CHILDREN_DRAW_TYPE_BEFORE_CONTENT, CHILDREN_DRAW_TYPE_AFTER_CONTENT})
    @Retention(RetentionPolicy.SOURCE)
    protected @interface ChildrenDrawType{}

    protected GuguAssetManager assetManager;
    /**
     * Used by capturePixels for off-screen drawing; normal draw calls use the batch the parent
     * passes in, not this field.
     */
    protected Batch batch;
    protected ShapeRenderer shapeRenderer;
    private boolean isOwnBatch = false;
    private boolean isOwnShapeRenderer = false;
    private boolean isSelected = false;
    private boolean isCapture = false;
    /**
     * Set by the first onDispose so a second call disposes nothing again.
     */
    private boolean isDisposed = false;

    public AbsGroup(@NonNull GuguAssetManager assetManager, Batch batch, ShapeRenderer shapeRenderer) {
        this.assetManager = assetManager;
        if (batch == null) {
            this.batch = new SpriteBatch();
            // Colour is blended by source alpha, while the alpha channel uses factors ZERO and
            // ONE, so destination alpha stays as it was: a framebuffer cleared to alpha 1 stays at
            // 1 under translucent sprites.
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
    public boolean isCapture() {
        return isCapture;
    }

    @Override
    public final void draw(Batch batch, float parentAlpha) {
        // group会接收父级的alpha并相乘
        final Color oldGroupColor = new Color(batch.getColor());
        final Color newGroupColor = getColor();
        batch.setColor(
                newGroupColor.r,
                newGroupColor.g,
                newGroupColor.b,
                newGroupColor.a * parentAlpha
        );

        try {
            // isClip is false here; when a subclass enables it, finally pops the clip even if
            // drawing throws. If clipBegin returns false, the else branch draws without a clip.
            if (isClip() && clipBegin()) {
                try {
                    doDraw(batch, parentAlpha, false);
                } finally {
                    clipEnd();
                }
            } else {
                doDraw(batch, parentAlpha, false);
            }

            // Runs only after a draw that did not throw.
            checkChanged();
        } catch (Exception e) {
            LogUtils.e(e);
            // Recovery leaves no open shape pass and a running batch, because siblings and the
            // stage keep drawing with this batch.
            if (shapeRenderer.isDrawing()) {
                shapeRenderer.end();
            }
            if (!batch.isDrawing()) {
                batch.begin();
            }
        }

        batch.setColor(oldGroupColor);
    }

    protected void checkChanged() {

    }

    @Override
    public final void doDraw(Batch batch, float parentAlpha, boolean isCapture) {
        // True when the caller asks for capture or any IDraw parent is capturing, so nested groups
        // inherit capture mode from capturePixels.
        this.isCapture = isCapture ||
                (getParent() != null && getParent() instanceof IDraw && ((IDraw) getParent()).isCapture());

        //draw background
        syncShapeRendererWithBatch(batch);
        drawBg(batch, shapeRenderer, parentAlpha, isCapture());

        //draw children
        int childrenDrawType = getChildrenDrawType();
        // Any value other than the two declared types, including NONE, draws only the content, and
        // children are drawn only if a subclass calls Group.draw itself.
        switch (childrenDrawType) {
            case CHILDREN_DRAW_TYPE_AFTER_CONTENT:
                drawContent(batch, shapeRenderer, parentAlpha, isCapture());
                super.draw(batch, parentAlpha);
                break;
            case CHILDREN_DRAW_TYPE_BEFORE_CONTENT:
                // Children sync the shared renderer to their own transforms, so it is synced back
                // to this group's batch state before content is drawn.
                super.draw(batch, parentAlpha);
                syncShapeRendererWithBatch(batch);
                drawContent(batch, shapeRenderer, parentAlpha, isCapture());
                break;
            case CHILDREN_DRAW_TYPE_NONE:
            default:
                drawContent(batch, shapeRenderer, parentAlpha, isCapture());
                break;
        }

        //draw foreground
        syncShapeRendererWithBatch(batch);
        drawFg(batch, shapeRenderer, parentAlpha, isCapture());
    }

    protected @ChildrenDrawType int getChildrenDrawType() {
        // By default children are drawn on top of the content.
        return CHILDREN_DRAW_TYPE_AFTER_CONTENT;
    }

    @Override
    public void drawBg(Batch batch, ShapeRenderer shapeRenderer, float parentAlpha, boolean isCapture) {
        // The selection highlight is left out of captured images, and isSelected is already false
        // for invisible groups.
        if (! isCapture && isVisible() && isSelected()) {
            if (startDrawShape(batch, ShapeRenderer.ShapeType.Filled)) {
                // The highlight colour's alpha is scaled by 0.4 and by parentAlpha, so it fades
                // with the group.
                shapeRenderer.setColor(CreationUtil.COLOR_HIGHLIGHT.r, CreationUtil.COLOR_HIGHLIGHT.g, CreationUtil.COLOR_HIGHLIGHT.b, CreationUtil.COLOR_HIGHLIGHT.a * 0.4f * parentAlpha);
                //debug area
                shapeRenderer.rect(getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX() * getTouchScale(), getScaleY() * getTouchScale(), getRotation());
                //debug touchable area
                Vector2 leftVertex = Pools.obtain(Vector2.class);
                Vector2 rightVertex = Pools.obtain(Vector2.class);
                Vector2 tempVertex = Pools.obtain(Vector2.class);
                // The four touchable corners are mapped to parent coordinates and their minimum
                // and maximum kept, giving an axis-aligned box; for a 45° rotation it encloses the
                // rotated square.
                tempVertex.set(getTouchableX(Align.topLeft), getTouchableY(Align.topLeft));
                localToParentCoordinates(tempVertex);
                leftVertex.set(tempVertex);
                rightVertex.set(tempVertex);
                compareVertexPositionInParent(tempVertex, leftVertex, rightVertex, Align.topRight);
                compareVertexPositionInParent(tempVertex, leftVertex, rightVertex, Align.bottomLeft);
                compareVertexPositionInParent(tempVertex, leftVertex, rightVertex, Align.bottomRight);
                shapeRenderer.set(ShapeRenderer.ShapeType.Point);
                // The box spans from the smallest corner, with width and height taken as max minus
                // min.
                shapeRenderer.rect(leftVertex.x, leftVertex.y, rightVertex.x - leftVertex.x, rightVertex.y - leftVertex.y);
                // All three pooled vectors go back to the pool before the shape pass ends.
                Pools.free(leftVertex);
                Pools.free(rightVertex);
                Pools.free(tempVertex);
                endDrawShape(batch);
            }
        }
    }

    /**
     * Overwrites vertexVector2 with the given corner in parent coordinates, then grows min and max
     * to include it.
     */
    private void compareVertexPositionInParent(Vector2 vertexVector2, Vector2 minVector2, Vector2 maxVector2, int align) {
        vertexVector2.set(getTouchableX(align), getTouchableY(align));
        localToParentCoordinates(vertexVector2);
        if (vertexVector2.x < minVector2.x) {
            minVector2.x = vertexVector2.x;
        }
        if (vertexVector2.y < minVector2.y) {
            minVector2.y = vertexVector2.y;
        }
        if (vertexVector2.x > maxVector2.x) {
            maxVector2.x = vertexVector2.x;
        }
        if (vertexVector2.y > maxVector2.y) {
            maxVector2.y = vertexVector2.y;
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
    public final boolean startDrawShape(Batch batch, ShapeRenderer.ShapeType shapeType) {
        if (shapeRenderer != null) {
            if (batch.isDrawing()) {
                batch.end();
            }
            shapeRenderer.setAutoShapeType(true);
            if (! shapeRenderer.isDrawing()) {
                shapeRenderer.begin(shapeType);
            } else {
                shapeRenderer.set(shapeType);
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

        if (! batch.isDrawing()) {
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
        // Only resources this group created are disposed; borrowed ones belong to whoever passed
        // them in. The flag is set either way.
        if (!isDisposed()) {
            if (isOwnBatch) {
                if (batch != null) {
                    batch.dispose();
                }
            }

            if (isOwnShapeRenderer) {
                if (shapeRenderer != null) {
                    shapeRenderer.dispose();
                }
            }
            isDisposed = true;
        }
    }

    /**
     * 子View只有在允许拦截点击事件或者{@link Touchable#childrenOnly}时才参与检测
     * @see Touchable
     * @see Touchable#childrenOnly
     * @see #isAllowChildrenTouchable()
     */
    @Override
    public Actor hit(float x, float y, boolean touchable) {
        // When touchability matters, a disabled group and all its children are skipped.
        if (touchable && getTouchable() == Touchable.disabled) return null;
        // Children are tested when touchability is ignored, when the group is enabled and allows
        // child touches, or when it is childrenOnly.
        if (!touchable || getTouchable() == Touchable.enabled && isAllowChildrenTouchable()
                || getTouchable() == Touchable.childrenOnly) {
            Vector2 temp = Pools.obtain(Vector2.class);
            Actor[] childrenItems = getChildren().items;
            // Last child first, because it is drawn on top and must win the hit; invisible
            // children are skipped.
            for (int i = getChildren().size - 1; i >= 0; i--) {
                Actor child = childrenItems[i];
                if (!child.isVisible()) continue;
                // One pooled vector is reused: it is reset to the parent-space point and converted
                // in place for each child.
                child.parentToLocalCoordinates(temp.set(x, y));
                Actor hit = child.hit(temp.x, temp.y, touchable);
                if (hit != null) {
                    Pools.free(temp);
                    return hit;
                }
            }
            Pools.free(temp);
        }
        // A childrenOnly group never returns itself when touchability counts.
        if (touchable && getTouchable() != Touchable.enabled) return null;
        // Strict comparisons exclude the edges. Example: width 100 with touch scale 0.8 gives
        // touchable width 80 starting at 10, so only x between 10 and 90 hits.
        return x > getTouchableX() && x < (getTouchableX() + getTouchableWidth()) && y > getTouchableY() && y < (getTouchableY() + getTouchableHeight()) ? this : null;
    }

    @CallSuper
    protected Map<String, Object> onCapturePrepare() {
        // Values are boxed as Float and Boolean, which onCaptureRecover checks before restoring.
        Map<String, Object> stateMap = new HashMap<>();

        stateMap.put("rotation", getRotation());
        stateMap.put("scaleX", getScaleX());
        stateMap.put("scaleY", getScaleY());
        stateMap.put("x", getX());
        stateMap.put("y", getY());
        stateMap.put("isSelected", isSelected());
        stateMap.put("parent", getParent());

        // With rotation 0, scale 1 and position 0 the group fills the capture projection built
        // from its own size. setParent only changes the actor's parent reference, not the parent's
        // child list.
        setRotation(0);
        setScale(1);
        setX(0);
        setY(0);
        setSelected(false);
        setParent(null);

        return stateMap;
    }

    @CallSuper
    protected void onCaptureRecover(Map<String, Object> stateMap) {
        // A null map changes nothing; each value is restored only if it has the expected type, and
        // a group with no saved parent stays detached.
        if (stateMap != null) {
            Object rotation = stateMap.get("rotation");
            if (rotation != null && rotation instanceof Float) {
                setRotation((float) rotation);
            }

            Object scaleX = stateMap.get("scaleX");
            if (scaleX != null && scaleX instanceof Float) {
                setScaleX((float) scaleX);
            }

            Object scaleY = stateMap.get("scaleY");
            if (scaleY != null && scaleY instanceof Float) {
                setScaleY((float) scaleY);
            }

            Object x = stateMap.get("x");
            if (x != null && x instanceof Float) {
                setX((Float) x);
            }

            Object y = stateMap.get("y");
            if (y != null && y instanceof Float) {
                setY((Float) y);
            }

            Object isSelected = stateMap.get("isSelected");
            if (isSelected != null && isSelected instanceof Boolean) {
                setSelected((Boolean) isSelected);
            }

            Object parent = stateMap.get("parent");
            // The parent is restored last, after the transform values are set back.
            if (parent != null && parent instanceof Group) {
                setParent((Group) parent);
            }
        }
    }

    public Observable<byte[]> capturePixels(final Pixmap.Format pixelFormat, final int w, final int h) {
        // The work starts only on subscription and is posted to the render thread, where GL calls
        // must run; a subscriber that has disposed by then gets no emission. Each run emits one
        // pixel array then completes, or emits an error.
        return Observable.create(new ObservableOnSubscribe<byte[]>() {
            @Override
            public void subscribe(final ObservableEmitter<byte[]> emitter) throws Exception {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (! emitter.isDisposed()) {
                            final Map<String, Object> stateMap = onCapturePrepare();

                            LogUtils.d("start capture group: w:" + w + "- h:" + h);
                            // The frame buffer has no depth attachment; begin sends rendering to
                            // it instead of the screen.
                            FrameBuffer frameBuffer = new FrameBuffer(pixelFormat, w, h, false);
                            frameBuffer.begin();
                            LogUtils.d("start capture frame render");
                            Gdx.gl.glClearColor(
                                    CreationUtil.COLOR_SCREEN_BG.r,
                                    CreationUtil.COLOR_SCREEN_BG.g,
                                    CreationUtil.COLOR_SCREEN_BG.b,
                                    CreationUtil.COLOR_SCREEN_BG.a);
                            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

                            Matrix4 ortho = Pools.obtain(Matrix4.class);
                            Vector3 position = Pools.obtain(Vector3.class);
                            Vector3 direction = Pools.obtain(Vector3.class);
                            Vector3 up = Pools.obtain(Vector3.class);
                            Vector3 target = Pools.obtain(Vector3.class);
                            Matrix4 viewMatrix = Pools.obtain(Matrix4.class);

                            // The projection is centred on zero with the group's size; the camera
                            // sits at the group's centre looking along +z with up at -y. Example:
                            // a 200x100 group maps x 0..200 and y 0..100 onto the whole w by h
                            // buffer, stretched if the sizes differ.
                            ortho.setToOrtho(- getWidth() / 2, getWidth() / 2, - getHeight() / 2, getHeight() / 2, 0, 100);
                            position.set(getWidth() / 2, getHeight() / 2, 0);
                            up.set(0, -1, 0);
                            direction.set(0, 0, 1);
                            viewMatrix.setToLookAt(position, target.set(position).add(direction), up);
                            // Matrix4.mul writes the product back into ortho, making it projection
                            // times view.
                            Matrix4.mul(ortho.val, viewMatrix.val);

                            batch.setProjectionMatrix(ortho);
                            byte[] pixels = null;
                            Exception error = null;
                            try {
                                batch.begin();
                                // doDraw is called directly, so draw's colour tint, clipping and
                                // checkChanged are skipped, and capture mode suppresses the
                                // highlight and change reports.
                                doDraw(batch, 1, true);
                                batch.end();

                                // Read while the frame buffer is still bound, with flipY true.
                                pixels = ScreenUtils.getFrameBufferPixels(0, 0, w, h, true);
                            } catch (Exception ex) {
                                // The error is kept so the frame buffer, pooled objects and saved
                                // state are still cleaned up before it is emitted.
                                error = ex;
                                if (shapeRenderer.isDrawing()) {
                                    shapeRenderer.end();
                                }
                                if (batch.isDrawing()) {
                                    batch.end();
                                }
                            }

                            frameBuffer.end();
                            frameBuffer.dispose();

                            Pools.free(ortho);
                            Pools.free(position);
                            Pools.free(direction);
                            Pools.free(up);
                            Pools.free(target);
                            Pools.free(viewMatrix);

                            // State is restored before any emission, so subscribers see the group
                            // as it was.
                            onCaptureRecover(stateMap);

                            LogUtils.d("end capture frame");

                            if (error != null) {
                                emitter.onError(error);
                                return;
                            }
                            emitter.onNext(pixels);
                            emitter.onComplete();
                        }
                    }
                });
            }
        });
    }

    public Observable<Bitmap> capture(final Pixmap.Format pixelFormat, final int w, final int h) {
        // Conversion runs on the io scheduler, away from the render thread; pixels, w and h go to
        // CreationUtil.convertRGBAByteToBitmap.
        return capturePixels(pixelFormat, w, h)
                .observeOn(Schedulers.io())
                .map(new Function<byte[], Bitmap>() {
                    @Override
                    public Bitmap apply(byte[] pixels) throws Exception {
                        LogUtils.d("start copy capture group image");
                        Bitmap bitmap = CreationUtil.convertRGBAByteToBitmap(pixels, w, h);
                        LogUtils.d("end output capture image");
                        return bitmap;
                    }
                });
    }

    public Observable<File> capture(final Pixmap.Format pixelFormat, final String outputPath, final int outputW, final int outputH) {
        // The bytes are written as a JPEG at quality 95 to the absolute path on the io scheduler,
        // and the resulting File is emitted.
        return capturePixels(pixelFormat, outputW, outputH)
                .observeOn(Schedulers.io())
                .map(new Function<byte[], File>() {
                    @Override
                    public File apply(byte[] pixels) throws Exception {
                        LogUtils.d("start copy capture image");
                        FileHandle fileHandle = Gdx.files.absolute(outputPath);

                        LogUtils.d("start output capture image");
                        CreationUtil.writeJpg(pixels, outputW, outputH, fileHandle, 95);
                        LogUtils.d("end output capture image");

                        return fileHandle.file();
                    }
                });
    }

    /**
     * 是否允许本控件的子View拦截点击事件
     * @see Touchable
     * @see Touchable#childrenOnly
     */
    protected boolean isAllowChildrenTouchable() {
        // Checked by hit only when the group is Touchable.enabled; returning false makes the group
        // hit as one piece.
        return true;
    }

    @Override
    @CallSuper
    protected void sizeChanged() {
        // Size changes re-anchor the origin, centred by default, so rotation and scale stay about
        // the chosen point.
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

    @Override
    @CallSuper
    public void setScale(float scaleXY) {
        // scaleChanged fires only when a value really changes; setScale(1) on an unscaled group
        // reports nothing.
        if (getScaleX() != scaleXY || getScaleY() != scaleXY) {
            super.setScale(scaleXY);
            scaleChanged();
        }
    }

    @Override
    @CallSuper
    public void setScale(float scaleX, float scaleY) {
        if (getScaleX() != scaleX || getScaleY() != scaleY) {
            super.setScale(scaleX, scaleY);
            scaleChanged();
        }
    }

    @Override
    @CallSuper
    public void setScaleX(float scaleX) {
        if (getScaleX() != scaleX) {
            super.setScaleX(scaleX);
            scaleChanged();
        }
    }

    /**
     * Changes scale without calling scaleChanged, so nothing is reported to parents.
     */
    protected void setScaleXIgnoreChanged(float scaleX) {
        super.setScaleX(scaleX);
    }

    @Override
    @CallSuper
    public void setScaleY(float scaleY) {
        if (getScaleY() != scaleY) {
            super.setScaleY(scaleY);
            scaleChanged();
        }
    }

    @Override
    @CallSuper
    public void scaleBy(float scale) {
        // Actor.scaleBy adds to the scale, so 0 would change nothing and is not reported.
        if (scale != 0) {
            super.scaleBy(scale);
            scaleChanged();
        }
    }

    @Override
    @CallSuper
    public void scaleBy(float scaleX, float scaleY) {
        if (scaleX != 0 || scaleY != 0) {
            super.scaleBy(scaleX, scaleY);
            scaleChanged();
        }
    }

    @Override
    public boolean isClick(float x, float y) {
        return false;
    }

    @Override
    public boolean isClickable() {
        return false;
    }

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

    @Override
    public Vector2 localToStageRootCoordinates(Vector2 localCoords) {
        return getStage() != null ? localToAscendantCoordinates(getStage().getRoot(), localCoords) : localCoords;
    }

    @Override
    public boolean isClip() {
        return false;
    }

    @Override
    public float getTouchableX() {
        // The touchable area is centred: width 100 and touchable width 80 give a left edge of 10.
        return (getWidth() - getTouchableWidth()) * 0.5f;
    }

    @Override
    public float getTouchableX(int align) {
        // Right is checked before left; with neither bit set the horizontal centre is returned,
        // e.g. topLeft gives the left edge.
        float left = getTouchableX();
        if ((align & Align.right) != 0)
            return left + getTouchableWidth();
        if ((align & Align.left) != 0)
            return left;
        return left + getTouchableWidth() / 2;
    }

    @Override
    public float getTouchableY() {
        return (getHeight() - getTouchableHeight()) * 0.5f;
    }

    @Override
    public float getTouchableY(int align) {
        float bottom = getTouchableY();
        // Top wins over bottom; with neither bit set the vertical centre is returned.
        if ((align & Align.top) != 0)
            return bottom + getTouchableHeight();
        if ((align & Align.bottom) != 0)
            return bottom;
        return bottom + getTouchableHeight() / 2;
    }

    @Override
    public float getTouchableWidth() {
        return getWidth() * getTouchScale();
    }

    @Override
    public float getTouchableHeight() {
        return getHeight() * getTouchScale();
    }

    protected float getTouchScale() {
        return 1.f;
    }

    @Override
    public boolean isSelected() {
        // An invisible group reads as unselected even when the flag is set.
        return isVisible() && isSelected;
    }

    @Override
    public void setSelected(boolean selected) {
        this.isSelected = selected;
    }

    @Override
    public boolean isEnable() {
        return getTouchable() == Touchable.enabled;
    }

    @Override
    public void reportPositionChangedToParent(IEntity child) {
        // The original child is passed up, so each AbsGroup ancestor forwards the same entity;
        // forwarding stops at a non-IEntity parent or while capturing.
        if (! isCapture() && hasParent() && getParent() instanceof IEntity) {
            ((IEntity) getParent()).reportPositionChangedToParent(child);
        }
    }

    @Override
    public void reportSizeChangedToParent(IEntity child) {
        if (! isCapture() && hasParent() && getParent() instanceof IEntity) {
            ((IEntity) getParent()).reportSizeChangedToParent(child);
        }
    }

    @Override
    public void reportRotationChangedToParent(IEntity child) {
        if (! isCapture() && hasParent() && getParent() instanceof IEntity) {
            ((IEntity) getParent()).reportRotationChangedToParent(child);
        }
    }

    @Override
    public void reportScaleChangedToParent(IEntity child) {
        if (! isCapture() && hasParent() && getParent() instanceof IEntity) {
            ((IEntity) getParent()).reportScaleChangedToParent(child);
        }
    }

    public int getDefaultOriginAlign() {
        // Used by sizeChanged; subclasses may return another Align value to move the origin.
        return Align.center;
    }
}
