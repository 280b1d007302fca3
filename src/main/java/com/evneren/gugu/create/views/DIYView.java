/*
 * Game-side view of the DIY editor, built on an AndEngine scene taken from the DIYController.
 * initialize first adds a border rectangle, the DIYCanvas and a ScreenCapture entity to the scene,
 * then runs BaseView's setup. createCharacterEntity puts a character on the canvas and keeps it as
 * the selected entity; capturePreview sizes its capture from that entity, and clearCharacter
 * removes it. Both capture callbacks undo the capture preparation before reporting to the
 * controller.
 */
package com.evneren.gugu.create.views;

import com.evneren.gugu.create.Size;
import com.evneren.gugu.create.controllers.DIYController;
import com.evneren.gugu.create.game.BaseNode;
import com.evneren.gugu.create.game.CharacterEntity;
import com.evneren.gugu.create.game.DIYCanvas;
import com.evneren.gugu.create.game.data.CharacterData;
import com.evneren.gugu.utils.Constants;

import org.andengine.entity.Rect;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.util.ScreenCapture;
import org.andengine.util.adt.color.Color;

public class DIYView extends BaseView implements ScreenCapture.IScreenCaptureCallback {
    private Scene _scene;
    private DIYCanvas _diyCanvas;
    private ScreenCapture _capture;
    private CharacterEntity _selectedEntity;
    private Rectangle _borderRect;
    private Size _bounds;
    private int _counter = 0;

    public DIYView(DIYController controller) {
        super(controller);

        // Read once here; its height is used to place the canvas and to compute the game area.
        _bounds = controller.getBounds();
    }

    public Scene getScene() {
        // Cached on first call; setupGameComponents relies on this having run before it uses
        // _scene directly.
        if (_scene == null) {
            _scene = getController().getScene();
        }
        return _scene;
    }

    public DIYCanvas getCanvas() {
        return _diyCanvas;
    }

    @Override
    public DIYController getController() {
        return (DIYController) _controller;
    }

    @Override
    public void initialize() {
        setupGameComponents();
        super.initialize();
    }

    @Override
    public void destroy() {
        super.destroy();

        reset();

        if (_diyCanvas != null) {
            _diyCanvas.destroy();
            _diyCanvas = null;
        }

        if (_scene != null) {
            _scene.detachChildren();
            _scene = null;
        }

        _bounds = null;
    }

    @Override
    public void setupEvents() {
        super.setupEvents();

    }

    @Override
    public void removeEvents() {
        super.removeEvents();
    }

    @Override
    public void reset() {
        super.reset();

        if (_capture != null) {
            _capture.reset();
            _capture.detachSelf();
            _capture = null;
        }
    }

    @Override
    public Rect getGameAreaRect() {
        Size size = getController().getCanvasRenderingSize();
        float lineWidth = Constants.TP_DRAW_BORDER;
        // Bounds height minus padding, canvas height and border width. For example, bounds 1000,
        // padding 20, canvas 600 and border 4 give y = 376, with a rect as wide and high as the
        // canvas.
        float y = _bounds.getHeight() - Constants.TP_DRAW_PADDING - size.getHeight() - lineWidth;
        Rect rect = new Rect(0, y, size.getWidth(), size.getHeight());
        return rect;
    }

    public void capturePreview(String fileName) {
        // Clears the selection and prepares the canvas; both callbacks below undo the canvas
        // preparation whatever the outcome.
        prepareForCapture();

        Rect rect = getGameAreaRect();

        // Capture a horizontally centred area matching the character's aspect ratio, inset by one pixel on each side
        float newHeight = rect.getHeight();
        // Example: an 800 by 600 area and a 300 by 450 character give newWidth 400 and newX =
        // round(x + 200) + 1, so the capture is 398 by 598 pixels.
        float newWidth = _selectedEntity.getWidth() * (newHeight / _selectedEntity.getHeight());
        float newX = Math.round(rect.getX() + ((rect.getWidth() - newWidth) * 0.5f)) + 1;
        float newY = Math.round(rect.getY()) + 1;

        float captureWidth = newWidth - 2;
        float captureHeight = newHeight - 2;

        _capture.capture(Math.round(newX), Math.round(newY), Math.round(captureWidth), Math.round(captureHeight), fileName, this);
    }

    @Override
    public void onScreenCaptured(String pFilePath) {
        unprepareForCapture();

        // Reports success with the file path; the failure callback reports false with the same
        // path.
        getController().onScreenCaptured(true, pFilePath);
    }

    @Override
    public void onScreenCaptureFailed(String pFilePath, Exception pException) {
        unprepareForCapture();
        pException.printStackTrace();

        getController().onScreenCaptured(false, pFilePath);
    }

    private void prepareForCapture() {
        if (_selectedEntity != null) {
            _selectedEntity.clearSelection();
        }

        if (_diyCanvas != null) {
            _diyCanvas.prepareForCapture();
        }
    }

    private void unprepareForCapture() {
        if (_diyCanvas != null) {
            _diyCanvas.unprepareForCapture();
        }

        if (_selectedEntity != null) {

        }
    }


    public void hide() {

    }

    @Override
    public void onGameManagedUpdate(float pSecondsElapsed) {
        // Wraps to 0 once it passes 1024, so it cycles through 0 to 1024.
        _counter++;
        if (_counter > 1024) {
            _counter = 0;
        }
    }

    private void setupGameComponents() {
        Size size = getController().getCanvasRenderingSize();
        float lineWidth = Constants.TP_DRAW_BORDER;

        float y = _bounds.getHeight() - Constants.TP_DRAW_PADDING - size.getCenterY();

        // The border gets the same position arguments as the canvas but is one line width larger
        // on each side, so it frames the canvas.
        _borderRect = new BaseNode(size.getCenterX(), y, size.getWidth() + (lineWidth * 2), size.getHeight() + (lineWidth * 2), getController().getVBOM());
        Color color = fromHexString(Constants.TP_BORDER_COLOR);
        _borderRect.setColor(color);

        getScene().attachChild(_borderRect);

        _diyCanvas = new DIYCanvas(size.getCenterX(), y, size.getWidth(), size.getHeight(), this, getController().getVBOM());

        getScene().attachChild(_diyCanvas);

        _capture = new ScreenCapture();
        // _scene was filled by the getScene calls above.
        _scene.attachChild(_capture);
    }

    public CharacterEntity createCharacterEntity(CharacterData char_data) {
        Size size = getController().getCanvasRenderingSize();

        // Becomes the selected entity that capturePreview and clearCharacter act on.
        _selectedEntity = new CharacterEntity(char_data, size.getCenterX(), size.getCenterY(), getController().getVBOM());
        _diyCanvas.addCharacter(_selectedEntity);
        _selectedEntity.fadeIn();
        _selectedEntity.setZIndex(Constants.TP_DRAW_CONTENT_Z_INDEX);

        trace("createCharacterEntity() x " + size.getCenterX() + ", y " + size.getCenterY());

        _diyCanvas.explodeEmitter(size.getCenterX(), size.getCenterY());

        // Scales the character to the canvas height; for example, a canvas 600 high and an entity
        // 300 high give a scale of 2.
        float newScale = size.getHeight() / _selectedEntity.getHeight();
        _selectedEntity.scaleEntity(newScale);

        return _selectedEntity;
    }

    public void clearCharacter() {
        // Removes it from the canvas when present; the selection is cleared either way.
        if (_selectedEntity != null) {
            _diyCanvas.removeCharacter(_selectedEntity);
        }
        _selectedEntity = null;
    }

}
