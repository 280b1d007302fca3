/*
 * Game-side view for the DIY screen, built on an AndEngine scene taken lazily from the
 * SpDIYController. initialize creates a SpDIYCanvas near the bottom of the screen bounds, plus a
 * ScreenGrabber. createCharacterEntity adds a scaled character to that canvas. capturePreview
 * grabs the game area as a Bitmap while the canvas is prepared for capture. reset drops the
 * grabber, and destroy also tears down the canvas, scene children and bounds.
 */
package com.evneren.gugu.modules.spdiy.views;

import android.graphics.Bitmap;
import android.support.v4.app.FragmentManager;

import com.evneren.gugu.common.api.core.interfaces.IStatusCallback;
import com.evneren.gugu.common.utils.Constants;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.modules.create.Size;
import com.evneren.gugu.modules.create.game.CharacterEntity;
import com.evneren.gugu.modules.create.game.data.CharacterData;
import com.evneren.gugu.modules.create.views.BaseView;
import com.evneren.gugu.modules.create.views.android.dialog.BuySuitDialog;
import com.evneren.gugu.modules.spdiy.SpDIYCanvas;
import com.evneren.gugu.modules.spdiy.controllers.SpDIYController;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import org.andengine.entity.Rect;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.util.ScreenGrabber;

public class SpDIYView extends BaseView {
    private Scene _scene;
    private SpDIYCanvas _Sp_diyCanvas;
    private Size _bounds;
    private ScreenGrabber _capture;

    private CharacterEntity _selectedEntity;
    private BuySuitDialog buySuitDialog;

    public SpDIYView(SpDIYController controller) {
        super(controller);

        _bounds = controller.getBounds();
    }

    public Scene getScene() {
        if (_scene == null)
            _scene = getController().getScene();
        return _scene;
    }

    public SpDIYCanvas getCanvas() {
        return _Sp_diyCanvas;
    }

    public SpDIYController getController() {
        return (SpDIYController) _controller;
    }

    /**
     * The dialog is built once, with the fragment manager of the first call, and reused on later
     * calls with new arguments.
     */
    public void showBuySuitDialog(String suitID, String name, FragmentManager fm, IStatusCallback callback) {
        if(buySuitDialog == null)
            buySuitDialog = new BuySuitDialog(getActivity(), fm, this);
        buySuitDialog.show(suitID, name, callback);
    }

    /**
     * Game components are built before the base initialization runs, so the canvas and grabber
     * already exist when it does.
     */
    public void initialize() {
        setupGameComponents();
        super.initialize();
    }

    /**
     * Afterwards _bounds is null, so getGameAreaRect and capturePreview can no longer be used.
     */
    public void destroy() {
        super.destroy();
        reset();

        if (_Sp_diyCanvas != null) {
            _Sp_diyCanvas.destroy();
            _Sp_diyCanvas = null;
        }
        if (_scene != null) {
            _scene.detachChildren();
            _scene = null;
        }

        _bounds = null;
    }

    public void reset() {
        super.reset();

        // Resetting and detaching the grabber leaves _capture null, so capturePreview needs
        // setupGameComponents to run again first.
        if (_capture != null) {
            _capture.reset();
            _capture.detachSelf();
            _capture = null;
        }
    }

    public void hide() {

    }

    /**
     * The rectangle has the canvas rendering size and is offset from the bottom of the bounds by
     * the padding: with bounds height 1000 and canvas height 600, y is 400 minus TP_DRAW_PADDING.
     */
    public Rect getGameAreaRect() {
        Size size = getController().getCanvasRenderingSize();
        float y = _bounds.getHeight() - Constants.TP_DRAW_PADDING - size.getHeight();
        return new Rect(0f, y, size.getWidth(), size.getHeight());
    }

    /**
     * Nothing runs until subscription. The observable emits one bitmap through onNext, or the grab
     * error through onError, and never calls onComplete. It reads _selectedEntity, so
     * createCharacterEntity must come first.
     */
    public Observable<Bitmap> capturePreview() {
        return Observable.create(new ObservableOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(final ObservableEmitter<Bitmap> e) throws Exception {
                prepareForCapture();

                Rect rect = getGameAreaRect();

                float captureHeight = rect.getHeight();
                float captureWidth = rect.getWidth();
                float entityWidth = _selectedEntity.getWidth();
                float entityHeight = _selectedEntity.getHeight();

                trace("getEngineOptions() captureWidth " + captureWidth);
                trace("getEngineOptions() captureHeight " + captureHeight);
                trace("getEngineOptions() entityWidth " + entityWidth);
                trace("getEngineOptions() entityHeight " + entityHeight);
                trace("getEngineOptions() Math.round(getCanvas().getY()) "
                        + Math.round(getCanvas().getY()));
                trace("getEngineOptions()   getController().getCharacterData().getBoundH()" +
                        getController().getCharacterData().getBoundH());

                // The grab is inset from the game rect: for a rect at y 380 sized 720 by 900, at 2
                // pixels per dp, the grab starts at y 400 and is 710 by 840.
                _capture.grab(Math.round(rect.getX())
                        , Math.round(rect.getY()) + ScreenUtil.dpToPx(10f)
                        , Math.round(rect.getWidth()) - ScreenUtil.dpToPx(5f)
                        , Math.round(rect.getHeight()) - ScreenUtil.dpToPx(30f)
                        , new ScreenGrabber.IScreenGrabberCallback() {
                            public void onScreenGrabbed(Bitmap bitmap) {
                                // Capture preparation is undone before emitting, on success and on
                                // failure alike, though the cleared entity selection is not
                                // restored.
                                unprepareForCapture();
                                e.onNext(bitmap);
                            }

                            public void onScreenGrabFailed(Exception ex) {
                                unprepareForCapture();
                                e.onError(ex);
                            }
                        });
            }
        });
    }

    private void prepareForCapture() {
        if (_selectedEntity != null)
            _selectedEntity.clearSelection();
        if (_Sp_diyCanvas != null)
            _Sp_diyCanvas.prepareForCapture();
    }

    private void unprepareForCapture() {
        if (_Sp_diyCanvas != null)
            _Sp_diyCanvas.unprepareForCapture();
    }

    public void onGameManagedUpdate(float pElapsedSeconds) {
    }

    private void setupGameComponents() {
        Size size = getController().getCanvasRenderingSize();
        // The canvas is placed by center coordinates from the rendering size, offset from the
        // bottom of the bounds by the same padding getGameAreaRect uses.
        float y = _bounds.getHeight() - Constants.TP_DRAW_PADDING - size.getCenterY();

        _Sp_diyCanvas = new SpDIYCanvas(size.getCenterX()
                , y
                , size.getWidth()
                , size.getHeight()
                , this
                , getController().getVBOM());
        getScene().attachChild(_Sp_diyCanvas);

        _capture = new ScreenGrabber();
        // Uses _scene directly because the getScene call above has already filled it.
        _scene.attachChild(_capture);
    }

    /**
     * Replaces _selectedEntity with a new entity at the canvas's horizontal center and 55% of its
     * height, with an emitter burst at that point. It then scales the entity to 90% of the canvas
     * height: a 400-high entity on a 600-high canvas gets 600 / 400 = 1.5, times 0.9 = 1.35. A
     * previously selected entity is not removed here.
     */
    public CharacterEntity createCharacterEntity(CharacterData data) {
        Size size = getController().getCanvasRenderingSize();
        _selectedEntity = new CharacterEntity(data, size.getCenterX(), size.getHeight() * 0.55f, getController().getVBOM());
        _Sp_diyCanvas.addCharacter(_selectedEntity);
        _selectedEntity.setZIndex(Constants.TP_DRAW_CONTENT_Z_INDEX);

        trace("createCharacterEntity() x " + size.getCenterX() + ", y " + size.getCenterY());

        _Sp_diyCanvas.explodeEmitter(size.getCenterX(), size.getHeight() * 0.55f);

        float scale;
        scale = size.getHeight() / _selectedEntity.getHeight();

        // give some room
        scale *= 0.9f;

        _selectedEntity.scaleEntity(scale);

        return _selectedEntity;
    }
}
