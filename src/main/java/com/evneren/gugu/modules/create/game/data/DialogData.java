/*
 * Models a dialog overlay with text, font styling, text-box bounds, an optional pointer and an
 * anchoring mode, and converts it to and from nested JSON. Superclass fields plus "text" and
 * "showdialog" sit on the root, and styling sits under a "properties" object. toJSON and fromJSON
 * mirror each other key for key. The text color travels as a hex string while the colormatrix keys
 * are written as -1. offset and offsetBack mirror the vertical position against the bounds height
 * only for the "adjustable" anchoring and otherwise use the superclass, so the anchoring must be
 * set before either is called.
 */
package com.evneren.gugu.modules.create.game.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evneren.gugu.common.utils.Constants;
import com.evneren.gugu.modules.create.Size;
import com.evneren.gugu.modules.create.game.CreateUtils;

import org.andengine.util.adt.color.Color;

/**
 * Dialog bean. Data are stored in json.
 *
 */
public class DialogData extends ResData {

	private int limit;
	private String fontUrl;

	public static final String DIALOG_TEXT_SMALL = "small";
	public static final String DIALOG_TEXT_MEDIUM = "medium";
	public static final String DIALOG_TEXT_LARGE = "large";
	public static final String DIALOG_TYPE_FREE = "free";
	public static final String DIALOG_TYPE_LOCKED = "locked";
	public static final String DIALOG_TYPE_ADJUSTABLE = "adjustable";
	public static final String DIALOG_DIR_SEMI = "semi";
	public static final String DIALOG_DIR_OPAQUE = "opaque";
	public static final String DIALOG_DIR_TRANSPARENT = "transparent";
	public static final String DIALOG_DIR_POINTER = "pointer";
	public static final String DIALOG_DIR_TOP = "top";
	public static final String DIALOG_DIR_BOTTOM = "bottom";
	public static final String DIALOG_DIR_LEFT = "left";
	public static final String DIALOG_DIR_RIGHT = "right";
	public static final String DIALOG_LOWER_TRUE = "true";

	private String _text = "\u70b9\u51fb\u8f93\u5165\u6587\u5b57";
	private String _textSize = DIALOG_TEXT_SMALL;
	private String _fontName = Constants.TP_DRAW_DEFAULT_FONT_FACE;
	private Boolean _bold = false;
	/**
	 * -1 means no outline; toJSON then leaves out the "outline" key.
	 */
	private int _fontStroke = -1;
	private String _textAlign = "center";
	private String _dialogType = DIALOG_TYPE_FREE;
	/**
	 * Both stay null unless set; toJSON writes "adjustable" only when _dialogDir is non-null, and
	 * _lower is read only by clone.
	 */
	private String _dialogDir;
	private String _lower;

	/**
	 * -1 means no pointer; auto_bg is written only when both coordinates differ from -1.
	 */
	private int _pointerX = -1;
	private int _pointerY = -1;

	/**
	 * -1 marks bounds that were never set, but toJSON writes them as they are.
	 */
	private float _textBoundX = -1;
	private float _textBoundY = -1;
	private float _textBoundW = -1;
	private float _textBoundH = -1;

	public DialogData() {
		super("dialog");
		// Each text color channel starts at 0, and toJSON turns the channels into the "color" hex
		// string.
		this._colormatrixR = 0F;
		this._colormatrixG = 0F;
		this._colormatrixB = 0F;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public String getFontUrl() {
		return fontUrl;
	}

	public void setFontUrl(String fontUrl) {
		this.fontUrl = fontUrl;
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

	public void setText(String text) {
		// Line breaks are stripped before the length cap, so the cap counts the stripped text.
		// With a cap of 10, a 12-character result keeps its first 10 characters.
		_text = CreateUtils.stripBreaklines(text);
		if (_text.length() > Constants.TP_DRAW_DIALOG_MAX_CHARS) {
			_text = _text.substring(0, Constants.TP_DRAW_DIALOG_MAX_CHARS);
		}
	}

	public String getTextSize() {
		return _textSize;
	}

	public void setTextSize(String textSize) {
		_textSize = textSize;
	}

	public String getFontName() {
		return _fontName;
	}

	public void setFontName(String fontName) {
		_fontName = fontName;
	}

	public Boolean getBold() {
		return _bold;
	}

	public void setBold(Boolean bold) {
		_bold = bold;
	}

	public int getFontStroke() {
		return _fontStroke;
	}

	public void setFontStroke(int fontStroke) {
		_fontStroke = fontStroke;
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

	public int get_pointerY() {
		return _pointerY;
	}

	public int get_pointerX() {
		return _pointerX;
	}

	@Override
	public DialogData clone() {
		DialogData clone = new DialogData();
		clone.applyFromResData(this);
		clone.setFontName(_fontName);
		clone.setFontStroke(_fontStroke);
		// Passing the text through setText again re-strips and re-truncates it; text already
		// within the limits stays unchanged.
		clone.setText(_text);
		clone.setTextSize(_textSize);
		clone.setDialogType(_dialogType);
		clone.setDialogDir(_dialogDir);
		clone.setTextAlign(_textAlign);
		clone.setBold(_bold);
		clone.setPointerX(_pointerX);
		clone.setPointerY(_pointerY);
		clone.setTextBoundX(_textBoundX);
		clone.setTextBoundY(_textBoundY);
		clone.setTextBoundW(_textBoundW);
		clone.setTextBoundH(_textBoundH);
		clone.setFontUrl(fontUrl);
		clone.setLimit(limit);
		// Any non-null source value becomes DIALOG_LOWER_TRUE on the copy, while null stays null.
		if (_lower != null) {
			clone.setLower(DIALOG_LOWER_TRUE);
		}
		return clone;
	}

	@Override
	public JsonElement toJSON(Size drawBounds) {
		JsonElement ret = super.toJSON(drawBounds);

		JsonObject root = ret.getAsJsonObject();

		// Styling keys go into the "properties" object built by the superclass, while "text" and
		// "showdialog" go on the root.
		JsonObject properties = root.getAsJsonObject("properties");

		properties.addProperty("fontfamily", _fontName);
		if (_fontStroke != -1) {
			properties.addProperty("outline", _fontStroke);
		}
		properties.addProperty("fontsize", _textSize);

		properties.addProperty("bold", _bold);

		properties.addProperty("textalign", _textAlign);

		properties.addProperty("font_url", fontUrl);

		properties.addProperty("limit", limit);

		String hexColor = CreateUtils.toHexString(_colormatrixR, _colormatrixG, _colormatrixB);
		properties.addProperty("color", hexColor);
		// The color matrix keys are overwritten with -1 because the color is carried by "color",
		// which fromJSON reads back into the channels.
		properties.addProperty("colormatrix_r", -1);
		properties.addProperty("colormatrix_g", -1);
		properties.addProperty("colormatrix_b", -1);

		// White text gets a black stroke; every other color, black included, gets a white stroke.
		if (hexColor.equals("#ffffff")) {
			properties.addProperty("stroke_color", "#000000");
		} else {
			properties.addProperty("stroke_color", "#ffffff");
		}

		if (_dialogDir != null) {
			properties.addProperty("adjustable", this._dialogDir);
		}

		// Only adjustable dialogs get showdialog 0 on the root; other anchoring types leave that
		// key to the superclass output.
		if (_dialogType.equals(DIALOG_TYPE_ADJUSTABLE)) {
			root.addProperty("showdialog", 0);
		}
		properties.addProperty("anchoring", _dialogType);

		// If either coordinate is still -1, the whole auto_bg object is left out.
		if ((_pointerX != -1) && (_pointerY != -1)) {
			JsonObject auto_bg = new JsonObject();
			auto_bg.addProperty("pointer_x", _pointerX);
			auto_bg.addProperty("pointer_y", _pointerY);
			properties.add("auto_bg", auto_bg);
		}

		JsonObject boundsObj = new JsonObject();
		boundsObj.addProperty("x", _textBoundX);
		boundsObj.addProperty("y", _textBoundY);
		boundsObj.addProperty("width", _textBoundW);
		boundsObj.addProperty("height", _textBoundH);
		properties.add("bounds", boundsObj);

		root.addProperty("text", _text);

		return root;
	}

	@Override
	public void offset(JsonObject properties, Size drawBounds) {
		// Adjustable dialogs mirror their y against the bounds height
		if (_dialogType.equals(DIALOG_TYPE_ADJUSTABLE)) {
			// Example: with a bounds height that rounds to 800 and y of 150, both y and defaultY
			// become 650.
			int newY = properties.get("y").getAsInt();
			newY = Math.round(drawBounds.getHeight()) - newY;
			properties.remove("y");
			properties.addProperty("y", newY);

			properties.remove("defaultY");
			properties.addProperty("defaultY", newY);
		} else {
			super.offset(properties, drawBounds);
		}
	}

	@Override
	public void fromJSON(JsonObject properties) {
		// The superclass reads the root fields first, and "text" must be present. Each nested key
		// is then applied only when present, so absent keys keep the field defaults.
		super.fromJSON(properties);
		this.setText(properties.get("text").getAsString());

		if (properties.get("properties") != null) {
			// The parameter is replaced by the nested object, so every read below refers to
			// "properties" and not to the root.
			properties = properties.get("properties").getAsJsonObject();
			if (properties.get("bounds") != null) {
				JsonObject bounds = properties.get("bounds").getAsJsonObject();
				CreateUtils.trace(this, "fromJSON() " + bounds);
				_textBoundX = bounds.get("x").getAsFloat();
				_textBoundY = bounds.get("y").getAsFloat();
				_textBoundW = bounds.get("width").getAsFloat();
				_textBoundH = bounds.get("height").getAsFloat();
			}

			if (properties.get("auto_bg") != null) {
				JsonObject dimension = properties.get("auto_bg").getAsJsonObject();
				_pointerX = dimension.get("pointer_x").getAsInt();
				_pointerY = dimension.get("pointer_y").getAsInt();
			}

			if (properties.get("anchoring") != null) {
				_dialogType = properties.get("anchoring").getAsString();
			}

			if (properties.get("adjustable") != null) {
				_dialogDir = properties.get("adjustable").getAsString();
			}

			if (properties.get("bold") != null) {
				_bold = properties.get("bold").getAsBoolean();
			}

			if (properties.get("fontsize") != null) {
				_textSize = properties.get("fontsize").getAsString();
			}

			if (properties.get("font_url") != null) {
				fontUrl = properties.get("font_url").getAsString();
			}

			if (properties.get("limit") != null) {
				limit = properties.get("limit").getAsInt();
			}

			if (properties.get("textalign") != null) {
				_textAlign = properties.get("textalign").getAsString();
			}

			if (properties.get("fontfamily") != null) {
				_fontName = properties.get("fontfamily").getAsString();
			}

			if (properties.get("outline") != null) {
				_fontStroke = properties.get("outline").getAsInt();
			}

			if (properties.get("color") != null) {
				String hexColor = properties.get("color").getAsString();
				// Turns the hex string back into the three channels, undoing the conversion in
				// toJSON.
				Color color = CreateUtils.fromHexString(hexColor);
				_colormatrixR = color.getRed();
				_colormatrixG = color.getGreen();
				_colormatrixB = color.getBlue();
			}
		}
	}

	@Override
	public void offsetBack(Size drawBounds) {
		if (_dialogType.equals(DIALOG_TYPE_ADJUSTABLE)) {
			// Applies the same mirror to _boundY. With a height that rounds to 800, 650 goes back
			// to 150, undoing offset for the same bounds.
			_boundY = Math.round(drawBounds.getHeight()) - _boundY;
		} else {
			super.offsetBack(drawBounds);
		}
	}

	public static DialogData fromJSON(JsonElement je) {
		JsonObject json = je.getAsJsonObject();
		// Builds a default instance first so that keys absent from the JSON keep their defaults.
		DialogData dialogData = new DialogData();
		dialogData.fromJSON(json);
		return dialogData;
	}
}
