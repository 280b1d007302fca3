/*
 * Drawing view for the character editor. It builds a DIYCanvas and a ScreenGrabber on the
 * controller's scene, places new characters on the canvas, and grabs a preview bitmap of the
 * canvas area. initialize sets up these components before the base class runs setupEvents.
 * createCharacterEntity records the entity that later sets the crop width for captures. reset
 * removes the grabber, and destroy releases the canvas, scene and bounds after the base teardown.
 * Vertical placement is measured down from the bounds height taken from the controller at
 * construction, leaving an 8-unit top margin.
 */
package com.evneren.gugu.modules.create.views;

import android.graphics.Bitmap;

import com.evneren.gugu.common.utils.Constants;
import com.evneren.gugu.modules.create.Size;
import com.evneren.gugu.modules.create.activity.DIYActivity;
import com.evneren.gugu.modules.create.controllers.DIYController;
import com.evneren.gugu.modules.create.game.CharacterEntity;
import com.evneren.gugu.modules.create.game.DIYCanvas;
import com.evneren.gugu.modules.create.game.data.CharacterData;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.concurrent.locks.Lock;

import org.andengine.entity.Rect;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.util.ScreenGrabber;

public class DIYView extends BaseView {
    private Scene _scene;
    private DIYCanvas _diyCanvas;
    /**
     * The last entity made by createCharacterEntity; capturePreview uses its aspect ratio, so it
     * must be set before capturing.
     */
    private CharacterEntity _selectedEntity;
    private Size _bounds;

    public DIYView(DIYController a_controller) {
        super(a_controller);

        // Stored once; getGameAreaRect and setupGameComponents read it, and destroy clears it.
        this._bounds = a_controller.getBounds();
    }

    public Scene getScene() {
        // Fetched lazily from the controller and cached, so later calls return the same scene
        // until destroy clears it.
        if (this._scene == null)
            this._scene = this.getController().getScene();

        return this._scene;
    }

    public DIYCanvas getCanvas() {
        return this._diyCanvas;
    }

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================
    @Override
    public DIYController getController() {
        return (DIYController) this._controller;
    }

    @Override
    public DIYActivity getActivity() {
        return (DIYActivity) super.getActivity();
    }

    @Override
    public void initialize() {

        // Components come first so that the canvas and grabber exist when super.initialize calls
        // setupEvents.
        this.setupGameComponents();

        super.initialize();
    }

    @Override
    public void destroy() {
        // The base teardown runs first and removes listeners and the dispatcher; then the grabber,
        // canvas and scene are released.
        super.destroy();

        this.reset();

        if (this._diyCanvas != null) {
            this._diyCanvas.destroy();
            this._diyCanvas = null;
        }
        if (this._scene != null) {
            this._scene.detachChildren();
            this._scene = null;
        }
        this._bounds = null;
    }

    @Override
    public void reset() {
        super.reset();
        // Detaches the grabber from the scene; capturePreview needs a grabber, and only
        // setupGameComponents creates one.
        if (this._capture != null) {
            this._capture.reset();
            this._capture.detachSelf();
            this._capture = null;
        }
    }

    @Override
    public void onGameManagedUpdate(float pSecondsElapsed) {

    }

    @Override
    public Rect getGameAreaRect() {
        Size gameSize = this.getController().getCanvasRenderingSize();
        float topMargin = 8f;
        // The area starts below the bounds height by the 8-unit margin plus the render height. For
        // example, bounds height 1000 and render height 600 give startY 1000 - 8 - 600 = 392.
        float startY = this._bounds.getHeight() - topMargin - gameSize.getHeight();

        return new Rect(0f, startY, gameSize.getWidth(), gameSize.getHeight());
    }

    public Observable<Bitmap> capturePreview() {
        return Observable.create(new ObservableOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(final ObservableEmitter<Bitmap> emitter) throws Exception {
                // Runs on every subscription, so each subscriber triggers its own grab.
                prepareForCapture();
                // 裁剪出画布区域
                // 高度截取
                Rect gameRect = getGameAreaRect();
                // The crop takes the full game-area height. The width below divides by
                // _selectedEntity's size, so createCharacterEntity must have run first.
                float cutHeight = gameRect.getHeight();
                // 根据宽高比算出宽度
                float cutWidth = _selectedEntity.getWidth() * (cutHeight / _selectedEntity.getHeight());
                // 截图
                float cutX = Math.round(gameRect.getX() + (gameRect.getWidth() - cutWidth) * 0.5f);
                // The crop is centered horizontally and keeps the entity's aspect ratio, then is
                // inset one pixel on each side. A 720x600 area and a 200x400 entity give cutWidth
                // 300 and cutX round((720 - 300) * 0.5) = 210, so the grab is 298x598 starting at
                // x 211.
                _capture.grab(Math.round(cutX) + 1, Math.round(gameRect.getY()) + 1, Math.round(cutWidth) - 2,
                        Math.round(cutHeight) - 2, new ScreenGrabber.IScreenGrabberCallback() {
                            @Override
                            public void onScreenGrabbed(final Bitmap aCapturedBitmap) {
                                // Both outcomes restore the canvas before notifying the
                                // subscriber.
                                unprepareForCapture();
                                emitter.onNext(aCapturedBitmap);
                            }

                            @Override
                            public void onScreenGrabFailed(final Exception pException) {
                                unprepareForCapture();
                                emitter.onError(pException);
                            }
                        });
            }
        });
    }

    private void prepareForCapture() {
        // The engine's lock is held while the selection is cleared and the canvas prepared, so
        // these scene changes happen under the same lock the engine uses.
        final Lock lockOpenGL = this.getActivity().getEngine().getEngineLock();
        lockOpenGL.lock();

        if (this._selectedEntity != null)
            this._selectedEntity.clearSelection();

        if (this._diyCanvas != null)
            this._diyCanvas.prepareForCapture();

        lockOpenGL.unlock();
    }

    private void unprepareForCapture() {
        // Called from the grab callbacks without taking the engine lock.
        if (this._diyCanvas != null)
            this._diyCanvas.unprepareForCapture();
    }

    private void setupGameComponents() {
        Size gameSize = this.getController().getCanvasRenderingSize();

        // 作画区域
        float topMargin = 8f;
        // The canvas is placed by its center: x is the render center x, and y is the bounds height
        // minus the margin minus the render center y.
        float pointY = this._bounds.getHeight() - topMargin - gameSize.getCenterY();
        this._diyCanvas = new DIYCanvas(gameSize.getCenterX(), pointY, gameSize.getWidth(), gameSize.getHeight(), this,
                this.getController().getVBOM());
        this.getScene().attachChild(this._diyCanvas);

        this._capture = new ScreenGrabber();
        // Uses _scene directly because the getScene call above has already cached it.
        this._scene.attachChild(this._capture);
    }

    private ScreenGrabber _capture;

    public CharacterEntity createCharacterEntity(CharacterData character) {
        Size gameSize = this.getController().getCanvasRenderingSize();

        // Placed at the canvas center and kept as the selection that capturePreview crops around.
        this._selectedEntity = new CharacterEntity(character, this._diyCanvas.getCenterX(), this._diyCanvas.getCenterY(),
                this.getController().getVBOM());

        this._diyCanvas.addCharacter(this._selectedEntity);
        this._selectedEntity.setZIndex(Constants.TP_DRAW_CONTENT_Z_INDEX);
        this.trace("createCharacterEntity() x " + gameSize.getCenterX() + ", y " + gameSize.getCenterY());
        // The emitter fires at the render-size center, while the entity sits at the canvas center.
        this._diyCanvas.explodeEmitter(gameSize.getCenterX(), gameSize.getCenterY());

        // adjust scale to make the character fit the canvas height
        float scale = gameSize.getHeight() / this._selectedEntity.getHeight();
        // The scale fits the entity to the render height; a render height of 600 and an entity
        // height of 400 give 1.5.
        this._selectedEntity.scaleEntity(scale);

        return this._selectedEntity;
    }

    public void hide() {

    }
}
