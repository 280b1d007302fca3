/*
 * Vertical picker that lists strings as Text items inside a holder entity, set half the node
 * height apart. Dragging moves the holder and updates the bright item as the finger moves. A
 * quick, long enough swipe sets a speed, which onManagedUpdate applies and shrinks every frame.
 * When the speed fades or hits a bound, stopScrolling picks the nearest item, snaps the holder to
 * it and notifies the delegate. setEnabled only changes which items are visible and their colour;
 * touches are then ignored while disabled.
 */
package com.evneren.gugu.lottery.game;

import android.opengl.GLES20;

import com.evneren.gugu.create.game.BaseNode;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.utils.Constants;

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

public class VScroller extends BaseNode  {
	/**
	 * Only used for an animated scroll: the duration is item count / 20 seconds, so 10 items take
	 * 0.5 s.
	 */
	private static float SCROLL_DURATION_RANGE = 20;
	/**
	 * Speed is multiplied by this once per frame, whatever the frame time: 50 becomes 40, then 32,
	 * and so on.
	 */
	private static float SCROLL_FRICTION = 0.8f;
	/**
	 * Below this speed the holder stops; 50 falls under 0.1 after 28 frames.
	 */
	private static float SCROLL_DEVIATION = 0.1f;
	/**
	 * A release counts as a swipe only if the finger moved more than this many local units.
	 */
	private static float SCROLL_DISTANCE = 20;
	private static float SCROLL_SPEED_BOUNDS = 100;
	private static String HIGHLIGHT_COLOR = "#ffffff";
	
	private Font _font;
	private ArrayList<String> _data;
	private ArrayList<Text> _textList;
	private Entity _holder;
	private float _fontScale = 1;
	private String _highlightColor = Constants.TP_PRIMARY_COLOR;
	private String _highlightTextColor = HIGHLIGHT_COLOR;
	private Boolean _enabled = true;
	private int _selected = 0;
	private float _maxHeight = 0;
	private IVScrollerDelegate _delegate;
	private float _scrollSpeed = 0;
	/**
	 * Longest press in milliseconds that can still count as a swipe.
	 */
	private long _triggerMaixmumMs = 300L;
	private long _actionDownMs = Long.MIN_VALUE;
	private float _downX = 0;
	private float _downY = 0;
	private float _originalY = 0;
	
	
	public VScroller(ArrayList<String> data, Font font, float fScale, float pX, float pY, float pWidth, float pHeight, VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pWidth, pHeight, pVertexBufferObjectManager, true);
		_font = font;
		_data = data;
		_fontScale = fScale;		
		// Lower bound for holder y: with height 100 and 5 items it is 0.5*100*6 = 300, so y may go
		// down to -300.
		_maxHeight = 0.5f * pHeight * (_data.size() + 1);
		
		initialize();
	}
		
	
	public Boolean getEnabled() {
		return _enabled;
	}
	
	
	public void setEnabled(Boolean e) {
		_enabled = e;
		updateEnabled();
	}
	
	
	public IVScrollerDelegate getDelegate() {
		return _delegate;
	}
	
	
	public void setDelegate(IVScrollerDelegate delegate) {
		_delegate = delegate;
	}
	
	
	public int getSelected() {
		return _selected;
	}


	public String getSelectedData() {
		return _data.get(_selected);
	}


	/**
	 * Picks items by matching text and snaps at once, which also notifies the delegate. If nothing
	 * matches, _selected stays the same and every item is dimmed. If several items match, each is
	 * brightened and the last one wins.
	 */
	public void setSelected(String n) {
		CreateUtils.trace(this, "setSelected() " + n);
		for (int i = 0; i < _data.size(); i++) {
			Text t = _textList.get(i);
			if (n.equals(t.getText())) {
				CreateUtils.trace(this, "setSelected() " + n + ", scroll to index " + i);
				_selected = i;
				scrollTo(false); // immediately
				t.setAlpha(1);
			} else {
				t.setAlpha(Constants.TP_DRAW_LIGHT_ALPHA);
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
		_holder.setPosition(this.getCenterX(), this.getCenterY());
		
		// The mask is the size of the node and centred on it, like the holder.
		Rect mask = new Rect(this.getCenterX(), this.getCenterY(), this.getWidth(), this.getHeight());
		setMask(mask);
		
		Color color = CreateUtils.fromHexString(_highlightTextColor);
		
		for (int i = 0; i < _data.size(); i++) {
			// Each Text has a fixed capacity of 10 characters.
			Text t = new Text(0, 0, _font, _data.get(i), 10, this.getVertexBufferObjectManager());
			t.setAutoWrapWidth(this.getWidth());
			t.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			t.setColor(color);
			_holder.attachChild(t);
			t.setScale(_fontScale);
			// Item 0 starts bright to match the initial _selected of 0; the holder starts at y =
			// height/2, which is that item's snap position.
			if (i == 0) {				
				t.setAlpha(1);
			} else {
				t.setAlpha(Constants.TP_DRAW_LIGHT_ALPHA);
			}
			// Item i sits height/2 * i above the holder origin, so the snap position
			// -height/2*(i-1) places it at the node's vertical centre.
			t.setY(this.getHeight() * 0.5f * i);
			_textList.add(t);
		}
	}
	
	
	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {	
		super.onManagedUpdate(pSecondsElapsed);
		
		Boolean stop = false;
		
		// Runs only while momentum is above the threshold; dragging sets no speed, so a drag alone
		// never moves the holder here.
		if (Math.abs(_scrollSpeed) > SCROLL_DEVIATION) {
			float y = _holder.getY();
			y += _scrollSpeed;
			_scrollSpeed *= SCROLL_FRICTION;
			
			// The upper bound height/2 is the snap position of item 0.
			if (y > this.getHeight() * 0.5f) {
				y = this.getHeight() * 0.5f;
				stop = true;
			}
			
			if (y < - _maxHeight) {
				y = -_maxHeight;
				stop = true;
			}
			
			_holder.setY(y);

			if (stop || Math.abs(_scrollSpeed) <= SCROLL_DEVIATION) {
				stopScrolling();
			}
		}
	}
	
	
	@Override
	public boolean onAreaTouched(TouchEvent touchEvent,
			float pTouchAreaLocalX, float pTouchAreaLocalY) {
		boolean process = true;
		if (!_enabled) {
			process = false;
		} else {		
			if (touchEvent.isActionDown()) {
				// A new touch cancels any momentum left from the last swipe.
				_scrollSpeed = 0;
				_downX = pTouchAreaLocalX;
				_downY = pTouchAreaLocalY;
				_originalY = _holder.getY();
				
				// time start
				_actionDownMs = touchEvent.getMotionEvent().getDownTime();
			} else if (touchEvent.isActionMove()) {
				float diff = _downY - pTouchAreaLocalY;
				// The holder follows the finger from where it was at touch down, without bounds
				// until updateSelected clamps it.
				float y = _originalY - diff;

				_holder.setY(y);
				// Clamps the holder and moves the highlight while dragging.
				updateSelected();
			} else if (touchEvent.isActionUp() || touchEvent.isActionCancel()) {
				
				float diff = _downY - pTouchAreaLocalY;
				long upTimeMilliseconds = touchEvent.getMotionEvent().getEventTime();
				CreateUtils.trace(this, "onAreaTouched() press time " + (upTimeMilliseconds - _actionDownMs) + ", diff " + diff);
				
				if ((upTimeMilliseconds - _actionDownMs) <= _triggerMaixmumMs && Math.abs(diff) > SCROLL_DISTANCE) {
					diff = MathUtils.bringToBounds(-SCROLL_SPEED_BOUNDS, SCROLL_SPEED_BOUNDS, diff);
					CreateUtils.trace(this, "onAreaTouched() swiped pre " + diff + ", bounded " + diff);
					
					// Long division truncates before the result becomes a float: a 120 ms press
					// gives 300/120 = 2. A 150-unit diff bounded to 100 then yields a speed of
					// -200.
					float power = _triggerMaixmumMs / (upTimeMilliseconds - _actionDownMs);
					_scrollSpeed = -diff * power;	
				} else {			
					// A slow or short release snaps to the nearest item straight away.
					stopScrolling();							
				}
			}
		}


		// Returns false while disabled, so the touch is not consumed.
		return process;
	}
	

	@Override
	public String toString() {
		return "VScroller [" +_data.size() + "]";
	}


	private void updateEnabled() {
		// Disabled: only the selected item stays visible, tinted white.
		if (!_enabled) {
			// show selected item in white
			
			for (int i = 0; i < _data.size(); i++) {
				Text t = _textList.get(i);
				if (i == _selected) {
					t.setColor(Color.WHITE);
					t.setVisible(true);
				} else {
					t.setVisible(false);
				}
			}

		} else {
			// show selected in `_highlightTextColor`
			Color c = CreateUtils.fromHexString(_highlightTextColor);
			
			for (int i = 0; i < _data.size(); i++) {
				Text t = _textList.get(i);
				if (i == _selected) {
					t.setColor(c);
					t.setVisible(true);
				} else {
					// Enabled: every item shows again; only the selected one is re-tinted, and the
					// others keep their colour.
					t.setVisible(true);
				}
			}
		}
	}
	
	
	private void stopScrolling() {
		// Speed is cleared first so onManagedUpdate does not keep moving the holder after the
		// snap.
		_scrollSpeed = 0;
		updateSelected();				
		scrollTo(false);
	}


	private void updateSelected() {
		float y = _holder.getY();
		if (y > this.getHeight() * 0.5f) {
			y = this.getHeight() * 0.5f;
		}
		
		if (y < -_maxHeight) {
			y = -_maxHeight;
		}
		
		CreateUtils.trace(this, "updateSelected() holder y " + y);
		_holder.setY(y);
		
		// unselect what was
		_textList.get(_selected).setAlpha(Constants.TP_DRAW_LIGHT_ALPHA);
		
		// map holder offset to item index, clamped to the list
		_selected = Math.round((-y/ (this.getHeight() * 0.5f))) + 1;
		if (_selected < 0) {
			_selected = 0;
		} else if (_selected >= _textList.size()) {
			_selected = _textList.size() -1;
		}
		
		CreateUtils.trace(this, "updateSelected() selected " + _selected + ", " + _data.get(_selected));
		_textList.get(_selected).setAlpha(1);
	}
	
	
	/**
	 * Notifies the delegate on every call, even if the selection is unchanged; every call in this
	 * class passes false.
	 */
	private void scrollTo(Boolean animate) {
		if (_delegate != null) {
			_delegate.onVScrollerChanged(this, _data.get(_selected));
		}
		
		// For index 3 and height 100 the target is -100; for index 0 it is +50, the upper bound.
		float targetY = - this.getHeight() * 0.5f * (_selected - 1);
		
		if (!animate) {
			_holder.setY(targetY);
		} else {
			float duration = _data.size() / SCROLL_DURATION_RANGE;
			MoveModifier modifier = new MoveModifier(duration, _holder.getX(), _holder.getY(), _holder.getX(), targetY, EaseCubicOut.getInstance());
			_holder.registerEntityModifier(modifier);
		}
	}
	
	
	/**
	 * Callback that receives the scroller and the text of the item it settled on.
	 */
	public interface IVScrollerDelegate {
		public void onVScrollerChanged(VScroller scroller, String text);
	}
}
