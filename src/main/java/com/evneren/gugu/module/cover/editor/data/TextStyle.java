/*
 * Describes how cover text is drawn: font, colour, size, stroke and shadow. Instances come only
 * from two factories, one copying a DialogueEntityData and one giving fixed defaults. The font
 * size is stored in units of two pixels and converted on the way in and out.
 */
package com.evneren.gugu.module.cover.editor.data;

import android.support.annotation.Px;

import com.evneren.gugu.modules.creation.data.DialogueEntityData;

public class TextStyle {

	public String fontId;
	public String fontFamily;
	public String fontUrl;
	public String fontColor;
	private int fontSize;
	public int stokeSize;
	public String stokeColor;
	public int shadowOffsetX;
	public int shadowOffsetY;
	public String shadowColor;

	private TextStyle() {
	}

	private TextStyle(String fontId, String fontFamily, String fontUrl, String fontColor, int fontSize, int stokeSize, String stokeColor, int shadowOffsetX, int shadowOffsetY, String shadowColor) {
		// Only zero is rejected, so styleConvert throws when the data carries a font size of 0.
		if (fontSize == 0) throw new IllegalArgumentException("Font size must greater than 0");
		this.fontId = fontId;
		this.fontFamily = fontFamily;
		this.fontUrl = fontUrl;
		this.fontColor = fontColor;
		this.fontSize = fontSize;
		this.stokeSize = stokeSize;
		this.stokeColor = stokeColor;
		this.shadowOffsetX = shadowOffsetX;
		this.shadowOffsetY = shadowOffsetY;
		this.shadowColor = shadowColor;
	}

	public static TextStyle styleConvert(DialogueEntityData data) {
		return new TextStyle(
				data.getFontId(),
				data.getFontFamily(),
				data.getFontUrl(),
				data.getFontColor(),
				data.getFontSize(),
				data.getFontBorderSize(),
				data.getFontBorderColor(),
				data.getFontShadowX(),
				data.getFontShadowY(),
				data.getFontShadowColor()
		);
	}

	public static TextStyle defaultTextStyle() {
		// A size of 20 units reads back as 40 px through getFontSizeAsPx.
		return new TextStyle(
				"", null, null,
				"#000000", 20,
				0, "#000000",
				0, 0, "#000000"
		);
	}

	// one font size unit equals two pixels
	public void setFontSizeToUnit(@Px int fontSize) {
		// The float result is truncated, so an odd pixel size loses one pixel: 41 px becomes 20
		// units and reads back as 40 px.
		this.fontSize = (int) (fontSize / 2.0F);
	}

	public int getFontSizeAsPx() {
		return (int) (fontSize * 2.0F);
	}

	public int getFontSizeAsUnit() {
		return fontSize;
	}
}
