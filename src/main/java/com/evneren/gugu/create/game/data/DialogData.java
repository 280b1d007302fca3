/*
 * Holds a speech dialog resource: its text, font, color, anchoring type, direction, pointer and
 * text bounds. toJSON writes these under the base "properties" object and fromJSON reads them
 * back, each one optional on input and falling back to the field defaults. Adjustable dialogs get
 * different positioning: offset and offsetBack only flip y against the block height, while other
 * types defer to the base conversion.
 */
package com.evneren.gugu.create.game.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evneren.gugu.create.Size;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.utils.Constants;

import org.andengine.util.adt.color.Color;

public class DialogData extends ResData {
	// Types / anchor types
	public static final String DIALOG_TYPE_ADJUSTABLE = "adjustable";
	public static final String DIALOG_TYPE_LOCKED = "locked";
	public static final String DIALOG_TYPE_FREE = "free";
	// Text size
	public static final String DIALOG_TEXT_SMALL = "small";
	public static final String DIALOG_TEXT_MEDIUM = "medium";
	public static final String DIALOG_TEXT_LARGE = "large";
	// Directions
	public static final String DIALOG_DIR_LEFT = "left";
	public static final String DIALOG_DIR_RIGHT = "right";
	public static final String DIALOG_DIR_TOP = "top";
	public static final String DIALOG_DIR_BOTTOM = "bottom";
	public static final String DIALOG_DIR_POINTER = "pointer";
	// Texture types
	public static final String DIALOG_DIR_TRANSPARENT = "transparent";
	public static final String DIALOG_DIR_SEMI = "semi";
	public static final String DIALOG_DIR_OPAQUE = "opaque";
	
	public static final String DIALOG_LOWER_TRUE = "true";
	
	/**
	 * Default placeholder text shown until the user enters their own.
	 */
	private String _text = "点击输入文字";
	private String _textSize = DIALOG_TEXT_SMALL;
	private String _fontName = Constants.TP_DRAW_DEFAULT_FONT_FACE;
	private Boolean _bold = false;
	/**
	 * -1 means no outline; toJSON then leaves "outline" out.
	 */
	private int _fontStroke = -1;
	private String _textAlign = "center";
	private String _dialogType = DIALOG_TYPE_FREE;
	/**
	 * Any non-null value is copied as "true" by clone.
	 */
	private String _lower;
	
	// Extras for auto dialogs
	private int _pointerX = -1;
	private int _pointerY = -1;
	
	// Extras for adjustable dialogs
	private String _dialogDir;
	/**
	 * Bounds stay at -1 until read from JSON and are always written, so unset bounds serialize as
	 * -1.
	 */
	private float _textBoundX = -1;
	private float _textBoundY = -1;
	private float _textBoundW = -1;
	private float _textBoundH = -1;
	
	public DialogData() {
		super(ResData.RES_TYPE_DIALOG);
		
		// Starts the text color at zero in all three channels, which toJSON turns into a hex
		// color.
		_colormatrixR = 0;
		_colormatrixG = 0;
		_colormatrixB = 0;
	}
	
	public void setPointerX(int x) {
		_pointerX = x;
	}
	public void setPointerY(int y) {
		_pointerY = y;
	}
	
	public String getText() {
		return _text;
	}
	
	/**
	 * Line breaks are stripped first. Text longer than the limit is cut to the limit.
	 * Example: limit 50, 60 chars gives 50 chars. Text exactly at the limit is kept whole.
	 */
	public void setText(String text) {
		_text = CreateUtils.stripBreaklines(text);
		if (_text.length() > Constants.TP_DRAW_DIALOG_MAX_CHARS) {
			_text = _text.substring(0, Constants.TP_DRAW_DIALOG_MAX_CHARS);
		}
	}
	
	public String getTextSize() {
		return _textSize;
	}
	
	public void setTextSize(String sized) {
		_textSize = sized;
	}
	
	public String getFontName() {
		return _fontName;
	}
	
	public void setFontName(String sized) {
		_fontName = sized;
	}
	
	public Boolean getBold() {
		return _bold;
	}
	
	public void setBold(Boolean sized) {
		_bold = sized;
	}
	
	public int getFontStroke() {
		return _fontStroke;
	}
	
	public void setFontStroke(int sized) {
		_fontStroke = sized;
	}
	
	public String getDialogType() {
		return _dialogType;
	}
	
	public void setDialogType(String dialogType) {
		_dialogType = dialogType;
	}

	public String getLower() {
		return _lower;
	}

	public void setLower(String lower) {
		_lower = lower;
	}

	public String getDialogDir() {
		return _dialogDir;
	}
	
	public void setDialogDir(String dialogDir) {
		_dialogDir = dialogDir;
	}
	
	public float getTextBoundX() {
		return _textBoundX;
	}
	
	public void setTextBoundX(float textBoundX) {
		_textBoundX = textBoundX;
	}
	
	public float getTextBoundY() {
		return _textBoundY;
	}
	
	public void setTextBoundY(float textBoundY) {
		_textBoundY = textBoundY;
	}
	
	public float getTextBoundW() {
		return _textBoundW;
	}
	
	public void setTextBoundW(float textBoundW) {
		_textBoundW = textBoundW;
	}
	
	public float getTextBoundH() {
		return _textBoundH;
	}
	
	public void setTextBoundH(float textBoundH) {
		_textBoundH = textBoundH;
	}
	
	public String getTextAlign() {
		return _textAlign;
	}
	
	public void setTextAlign(String textAlign) {
		_textAlign = textAlign;
	}
	
	public DialogData clone() {
		DialogData cloned = new DialogData();
		cloned.applyFromResData(this);
		cloned.setFontName(_fontName);
		cloned.setFontStroke(_fontStroke);
		// setText strips line breaks and truncates again, which leaves text that was already set
		// unchanged.
		cloned.setText(_text);
		cloned.setTextSize(_textSize);
		cloned.setDialogType(_dialogType);
		cloned.setDialogDir(_dialogDir);
		cloned.setTextAlign(_textAlign);
		cloned.setBold(_bold);
		cloned.setPointerX(_pointerX);
		cloned.setPointerY(_pointerY);
		cloned.setTextBoundX(_textBoundX);
		cloned.setTextBoundY(_textBoundY);
		cloned.setTextBoundW(_textBoundW);
		cloned.setTextBoundH(_textBoundH);
		if (_lower != null) {
			cloned.setLower(DIALOG_LOWER_TRUE);
		}
		
		return cloned;
	}
	
	public JsonElement toJSON(Size _blockBounds) {
		JsonElement json = super.toJSON(_blockBounds);
		JsonObject jsonObj = json.getAsJsonObject();
		// The base JSON must already contain a "properties" object, because every dialog field is
		// added to it.
		JsonObject jsonProperties = jsonObj.getAsJsonObject("properties");
		
		jsonProperties.addProperty("fontfamily", _fontName);
		if (_fontStroke != -1) {
			jsonProperties.addProperty("outline", _fontStroke);
		}
        jsonProperties.addProperty("fontsize", _textSize);
        jsonProperties.addProperty("bold", _bold);
		jsonProperties.addProperty("textalign", _textAlign);
		
		// The color goes out as a hex string, and the color-matrix entries are written as -1 so
		// that only the hex form carries it.
		String color = CreateUtils.toHexString(_colormatrixR, _colormatrixG, _colormatrixB);
		jsonProperties.addProperty("color", color);
		jsonProperties.addProperty("colormatrix_r", -1);
		jsonProperties.addProperty("colormatrix_g", -1);
		jsonProperties.addProperty("colormatrix_b", -1);
		// The stroke contrasts with the text: black for pure white text, white for any other
		// color.
		if (color.equals("#ffffff")) {
			jsonProperties.addProperty("stroke_color", "#000000");
		} else {
			jsonProperties.addProperty("stroke_color", "#ffffff");
		}
		
		if (_dialogDir != null) {
			jsonProperties.addProperty("adjustable", _dialogDir);
		}
		if (_dialogType.equals(DIALOG_TYPE_ADJUSTABLE) == true) {
			// Adjustable dialogs don't use this property
			jsonObj.addProperty("showdialog", 0);
		}
		jsonProperties.addProperty("anchoring", _dialogType);
		
		// Example: pointerX 120 and pointerY 80 write auto_bg; pointerX 120 with pointerY -1
		// writes nothing.
		if (_pointerX != -1 && _pointerY != -1) {
			JsonObject jsonAutoBg = new JsonObject();
			jsonAutoBg.addProperty("pointer_x", _pointerX);
			jsonAutoBg.addProperty("pointer_y", _pointerY);
			jsonProperties.add("auto_bg", jsonAutoBg);
		}
		
		JsonObject jsonBounds = new JsonObject();
		jsonBounds.addProperty("x", _textBoundX);
		jsonBounds.addProperty("y", _textBoundY);
		jsonBounds.addProperty("width", _textBoundW);
		jsonBounds.addProperty("height", _textBoundH);
		jsonProperties.add("bounds", jsonBounds);
		
		jsonObj.addProperty("text", _text);
		
		return jsonObj;
	}

	public void offset(JsonObject json, Size _blockBounds) {
		if (_dialogType.equals(DIALOG_TYPE_ADJUSTABLE) == true) {
			// Adjustable dialogs only flip the y axis
			int y = json.get("y").getAsInt();
			// Example: block height 600 and y 150 give 450; defaultY is rewritten to the same
			// value so both keys stay in step.
			y = Math.round(_blockBounds.getHeight()) - y;
			json.remove("y");
			json.addProperty("y", y);
			json.remove("defaultY");
			json.addProperty("defaultY", y);
		} else {
			super.offset(json, _blockBounds);
		}
	}
	
	public void fromJSON(JsonObject json) {
		super.fromJSON(json);
		// "text" is required, and it goes through setText, so loaded text is also stripped of line
		// breaks and truncated.
		setText(json.get("text").getAsString());
		
		if (json.get("properties") != null) {
			JsonObject jsonProperties = json.get("properties").getAsJsonObject();
			if (jsonProperties.get("bounds") != null) {
				JsonObject jsonBounds = jsonProperties.get("bounds").getAsJsonObject();
				CreateUtils.trace(this, "fromJSON() " + jsonBounds);
				_textBoundX = jsonBounds.get("x").getAsFloat();
				_textBoundY = jsonBounds.get("y").getAsFloat();
				_textBoundW = jsonBounds.get("width").getAsFloat();
				_textBoundH = jsonBounds.get("height").getAsFloat();
			}
			if (jsonProperties.get("auto_bg") != null) {
				JsonObject autoBg = jsonProperties.get("auto_bg").getAsJsonObject();
				_pointerX = autoBg.get("pointer_x").getAsInt();
				_pointerY = autoBg.get("pointer_y").getAsInt();
			}
			if (jsonProperties.get("anchoring") != null) {
				_dialogType = jsonProperties.get("anchoring").getAsString();
			}
			if (jsonProperties.get("adjustable") != null) {
				_dialogDir = jsonProperties.get("adjustable").getAsString();
			}
			if (jsonProperties.get("bold") != null) {
				_bold = jsonProperties.get("bold").getAsBoolean();
			}
			if (jsonProperties.get("fontsize") != null) {
				_textSize = jsonProperties.get("fontsize").getAsString();
			}
			if (jsonProperties.get("textalign") != null) {
				_textAlign = jsonProperties.get("textalign").getAsString();
			}
			if (jsonProperties.get("fontfamily") != null) {
				_fontName = jsonProperties.get("fontfamily").getAsString();
			}
			if (jsonProperties.get("outline") != null) {
				_fontStroke = jsonProperties.get("outline").getAsInt();
			}
			if (jsonProperties.get("color") != null) {
				String color = jsonProperties.get("color").getAsString();
				// The hex string is parsed into a color whose red, green and blue components
				// replace the three color-matrix fields.
				Color newColor = CreateUtils.fromHexString(color);
				_colormatrixR = newColor.getRed();
				_colormatrixG = newColor.getGreen();
				_colormatrixB = newColor.getBlue();
			}
		}
	}
	
	public void offsetBack(Size _blockBounds) {
		if (_dialogType.equals(DIALOG_TYPE_ADJUSTABLE) == true) {
			// Adjustable dialogs only flip the y axis
			_boundY = Math.round(_blockBounds.getHeight()) - _boundY;
		} else {
			super.offsetBack(_blockBounds);
		}
	}
	
	public static DialogData fromJSON(JsonElement json) {
		JsonObject obj = json.getAsJsonObject();
		
		DialogData dialogData = new DialogData();
		dialogData.fromJSON(obj);
		
		return dialogData;
	}
}
