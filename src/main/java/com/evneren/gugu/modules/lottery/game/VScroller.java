/*
 * Implements a vertical picker that lists strings as Text items inside one holder entity and lets
 * the user drag or flick to choose one. A touch move drags the holder directly. A quick flick sets
 * a speed that onManagedUpdate applies each frame with friction until the speed falls below a
 * floor or the holder hits a bound. stopScrolling then picks the item nearest the holder position,
 * snaps to it and reports the choice to the delegate. Items are spaced 0.4 of the view height
 * apart. The selected item uses one color and the given font scale, and the others use another
 * color and scale 1.2.
 */
package com.evneren.gugu.modules.lottery.game;

import android.opengl.GLES20;

import com.evneren.gugu.modules.create.game.BaseNode;
import com.evneren.gugu.modules.create.game.CreateUtils;

import java.util.ArrayList;

import org.andengine.entity.Entity;
import org.andengine.entity.Rect;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.adt.color.Color;
import org.andengine.util.math.MathUtils;
import org.andengine.util.modifier.ease.EaseCubicOut;

public class VScroller extends BaseNode {
    // ========================================================
    // 常量
    // ========================================================

    private static float SCROLL_DURATION_RANGE = 20;                    // 每秒滚过的项目数
    /**
     * Speed is multiplied by this every frame, so a speed of 100 falls below the 0.1 floor after
     * about 31 frames (0.8^31 is about 0.001).
     */
    private static float SCROLL_FRICTION = 0.80f;                       // 惯性摩擦力
    private static float SCROLL_DEVIATION = 0.1f;                      // 速度下限
    /**
     * Compared with the absolute drag distance in local units at release; a shorter drag snaps to
     * an item instead of flicking.
     */
    private static float SCROLL_DISTANCE = 20;                          // 触发惯性滚动的最小移动距离
    private static float SCROLL_SPEED_BOUNDS = 100;                     // 惯性滚动速度最大值    

    /**
     * Called from scrollTo with the chosen string on every snap, including snaps made by
     * setSelected.
     */
    public interface IVScrollerDelegate {
        public void onVScrollerChanged(VScroller vscroller, String data);
    }

    // ========================================================
    // 数据
    // ========================================================

    private IVScrollerDelegate _delegate;
    private Entity _holder;
    private ArrayList<Text> _textList;
    private float _fontScale = 1;                                   // 字体缩放
    private String mSelectedTextColor = "#ffec9f";                  // 选中时字体颜色
    private String mUnSelectedTextColor = "#8285ad";                // unSelected
    private Boolean _enabled = true;                                // 如果disable, 不选中也不滚动

    /**
     * Index into both _data and _textList, which have the same length.
     */
    private int _selected = 0;                                      // 当前选中的output列表指针

    private float _maxHeight = 0;
    private float _scrollSpeed = 0;                                 // 当前滚动速度

    private long _triggerMaixmumMs = 300;                           // 触发惯性滚动的最大时长
    private long _actionDownMs = Long.MIN_VALUE;                    // 按下时
    private float _downX = 0;                                       // 按下时坐标
    private float _downY = 0;                                       // 按下时坐标
    private float _originalY = 0;                                   // 按下时的position    

    private Font _font;
    private ArrayList<String> _data;
    private Color mSelectedColor;
    private Color mUnSelectedColor;

    // ========================================================
    // 方法
    // ========================================================

    public VScroller(ArrayList<String> data,
            Font font,
            float fScale,
            float pX, float pY, float pWidth, float pHeight,
            VertexBufferObjectManager pVertexBufferObjectManager) {
        super(pX, pY, pWidth, pHeight, pVertexBufferObjectManager, true);

        _font = font;
        _data = data;
        _fontScale = fScale;
        // Lowest holder y, stored as a positive number: one 0.4-height step per item plus one
        // more; height 100 with 5 items gives 240, so y may go down to -240.
        _maxHeight = pHeight * .4f * (_data.size() + 1);

        // Both colors are parsed once here and reused for every recolor.
        mSelectedColor = CreateUtils.fromHexString(mSelectedTextColor);
        mUnSelectedColor = CreateUtils.fromHexString(mUnSelectedTextColor);

        initialize();
    }

    public Boolean getEnabled() {
        return _enabled;
    }

    public void setEnabled(Boolean enabled) {
        _enabled = enabled;
        updateEnabled();
    }

    public IVScrollerDelegate getDelegate() {
        return _delegate;
    }

    public void setDelegate(IVScrollerDelegate _delegate) {
        this._delegate = _delegate;
    }

    public int getSelected() {
        return _selected;
    }

    public String getSelectedData() {
        return _data.get(_selected);
    }

    /**
     * Compares each Text item's displayed text, not _data, and on a match selects that index and
     * snaps without animation, which notifies the delegate. Text that matches nothing leaves
     * _selected unchanged but styles every item as unselected, and with several matches the last
     * one becomes _selected.
     */
    public void setSelected(String text) {
        CreateUtils.trace(this, "setSelected() " + text);
        for (int i = 0; i < _data.size(); i++) {
            Text t = _textList.get(i);
            if (text.equals(t.getText())) {
                CreateUtils.trace(this, "setSelected() " + text + ", scroll to index " + i);
                _selected = i;
                scrollTo(false);
                t.setColor(mSelectedColor);
                t.setScale(_fontScale);
            } else {
                t.setColor(mUnSelectedColor);
                t.setScale(1.2f);
            }
        }
    }

    @Override
    public void destroy() {
        super.destroy();

        _data = null;
        _textList = null;
        _holder = null;

        _delegate = null;
    }

    @Override
    protected void addChildren() {
        super.addChildren();

        _textList = new ArrayList<Text>();

        _holder = new Entity();
        attachChild(_holder);
        // Items keep fixed y offsets inside the holder, so scrolling only ever changes the
        // holder's y.
        _holder.setPosition(getCenterX(), getCenterY());

        Rect mask = new Rect(getCenterX(), getCenterY(), getWidth(), getHeight());
        setMask(mask);

        for (int i = 0; i < _data.size(); i++) {
            // The 10 is the Text's character capacity in AndEngine.
            Text t = new Text(0, 0, _font, _data.get(i), 10, getVertexBufferObjectManager());
            t.setAutoWrapWidth(getWidth());
            t.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            t.setColor(mSelectedColor);

            _holder.attachChild(t);
            t.setScale(_fontScale);
            // The first item starts selected, matching the initial _selected of 0.
            if (i == 0) {
                t.setColor(mSelectedColor);
                t.setScale(_fontScale);
            } else {
                t.setColor(mUnSelectedColor);
                t.setScale(1.2f);
            }
            // Items are stacked 0.4 of the height apart; with height 100, item 3 sits at y 120
            // inside the holder.
            t.setY(getHeight() * .4f * i);

            _textList.add(t);
        }

    }

    @Override
    protected void onManagedUpdate(float pSecondsElapsed) {
        super.onManagedUpdate(pSecondsElapsed);

        Boolean stop = false;
        // Runs only while a flick speed is above the floor; a press resets speed to 0, so dragging
        // never moves the holder here.
        if (Math.abs(_scrollSpeed) > SCROLL_DEVIATION) {
            float y = _holder.getY();
            y += _scrollSpeed;
            _scrollSpeed *= SCROLL_FRICTION;
            // Clamps the holder to the range from -_maxHeight to 0.4 of the height and ends the
            // flick at whichever edge it hits.
            if (y > getHeight() * 0.4f) {
                y = getHeight() * 0.4f;
                stop = true;
            }
            if (y < -_maxHeight) {
                y = -_maxHeight;
                stop = true;
            }
            _holder.setY(y);
            // The flick ends at a bound or when friction drops the speed to the floor, and
            // stopScrolling then snaps and notifies.
            if (stop || Math.abs(_scrollSpeed) <= SCROLL_DEVIATION) {
                stopScrolling();
            }
        }
    }

    @Override
    public boolean onAreaTouched(final TouchEvent touchEvent, final float localX, final float localY) {
        // When disabled, this returns false and the touch is left unhandled.
        boolean handled = false;
        if (_enabled) {
            // 处理滚动动画
            if (touchEvent.isActionDown()) {
                _scrollSpeed = 0;
                _downX = localX;
                _downY = localY;
                _originalY = _holder.getY();
                // Down time from the Android MotionEvent, compared later with the release event
                // time to measure the press length.
                _actionDownMs = touchEvent.getMotionEvent().getDownTime();
            } else if (touchEvent.isActionMove()) {
                // The holder follows the finger one to one from its position at press time, and
                // the highlighted item updates during the drag.
                float diff = _downY - localY;
                float y = _originalY - diff;
                _holder.setY(y);
                updateSelected();
            } else if (touchEvent.isActionUp() || touchEvent.isActionCancel()) {
                float diff = _downY - localY;

                long upTimeMilliseconds = touchEvent.getMotionEvent().getEventTime();
                CreateUtils.trace(this, "onAreaTouched() press time " + (upTimeMilliseconds - _actionDownMs) + ", diff " + diff);
                // A flick needs a press of at most 300 ms and a move of more than 20. For example,
                // a 150 ms press with diff 60 gives power 300/150 = 2, so the speed is -120 per
                // frame. Diff is capped at 100 first, but power can still push the speed above
                // 100.
                if (upTimeMilliseconds - _actionDownMs <= _triggerMaixmumMs && Math.abs(diff) > SCROLL_DISTANCE) {
                    diff = MathUtils.bringToBounds(-SCROLL_SPEED_BOUNDS, SCROLL_SPEED_BOUNDS, diff);
                    CreateUtils.trace(this, "onAreaTouched() swiped pre " + diff + ", bounded " + diff);
                    // This is long division, so 300/150 is 2 but 300/200 is 1; power moves in
                    // whole steps, and shorter presses give stronger flicks.
                    float power = _triggerMaixmumMs / (upTimeMilliseconds - _actionDownMs);
                    _scrollSpeed = -diff * power;
                } else {
                    // A slow or short release snaps straight to the nearest item.
                    stopScrolling();
                }
            }
            handled = true;
        }
        return handled;
    }

    @Override
    public String toString() {
        return "VScroller [" + _data.size() + "]";
    }

    /**
     * When disabled, only the selected item is visible; when enabled, all items are visible. Both
     * branches recolor only the selected item and leave the others' colors as they were.
     */
    private void updateEnabled() {
        if (!_enabled) {
            for (int i = 0; i < _data.size(); i++) {
                Text t = _textList.get(i);
                if (i == _selected) {
                    t.setColor(mSelectedColor);
                    t.setVisible(true);
                } else {
                    t.setVisible(false);
                }
            }
        } else {
            for (int i = 0; i < _data.size(); i++) {
                Text t = _textList.get(i);
                if (i == _selected) {
                    t.setColor(mSelectedColor);
                    t.setVisible(true);
                } else {
                    t.setVisible(true);
                }
            }
        }
    }

    /**
     * Speed is zeroed first so onManagedUpdate stops moving the holder, and updateSelected must
     * run before scrollTo because scrollTo reads _selected.
     */
    private void stopScrolling() {
        _scrollSpeed = 0;
        updateSelected();
        scrollTo(false);
    }

    private void updateSelected() {
        float y = _holder.getY();
        if (y > getHeight() * 0.4f) {
            y = getHeight() * 0.4f;
        }
        if (y < -_maxHeight) {
            y = -_maxHeight;
        }
        CreateUtils.trace(this, "updateSelected() holder y " + y);
        _holder.setY(y);

        // The previous item is reset before _selected changes, so it loses the selected look.
        _textList.get(_selected).setColor(mUnSelectedColor);
        _textList.get(_selected).setScale(1.2f);

        // Maps holder y to an index offset by one. With height 100 (step 40), y = -40 gives
        // round(1) + 1 = 2 and y = 40 gives -1 + 1 = 0. The result is then clamped to a valid
        // index.
        _selected = Math.round(-y / (getHeight() * 0.4f)) + 1;
        if (_selected < 0) {
            _selected = 0;
        } else if (_selected >= _textList.size()) {
            _selected = _textList.size() - 1;
        }

        CreateUtils.trace(this, "updateSelected() selected " + _selected + ", " + _data.get(_selected));
        _textList.get(_selected).setColor(mSelectedColor);
        _textList.get(_selected).setScale(_fontScale);
    }

    private void scrollTo(Boolean animate) {
        if (_delegate != null) {
            // The delegate hears the choice before the holder moves, on every snap, even when the
            // index did not change.
            _delegate.onVScrollerChanged(this, _data.get(_selected));
        }
        // Uses the step-and-offset mapping of updateSelected plus a fixed shift of 26; with height
        // 100, index 2 gives -40 + 26 = -14.
        float targetY = -getHeight() * .4f * (_selected - 1) + 26.0f;
        if (!animate) {
            _holder.setY(targetY);
        } else {
            // The animated move lasts the item count divided by 20 seconds, so 10 items take 0.5
            // s.
            float duration = _data.size() / SCROLL_DURATION_RANGE;
            MoveModifier modifier = new MoveModifier(duration, 
                    _holder.getX(), _holder.getY(), 
                    _holder.getX(), targetY, 
                    EaseCubicOut.getInstance());
            _holder.registerEntityModifier(modifier);
        }

    }
}
