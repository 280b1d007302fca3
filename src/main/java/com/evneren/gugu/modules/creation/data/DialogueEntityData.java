/*
 * Models a speech bubble: its bubble style, the text box inside it, and the text's font, colour,
 * size, outline and shadow. The bubble layout comes from the raw data string, which setData splits
 * on '|' into type, content rectangle and background mode, then fills gaps with defaults. Text and
 * font values are set separately through setters. Only some of those setters stamp a change time,
 * and they do so only on a real change. Both constructors place the entity on the content layer.
 */
package com.evneren.gugu.modules.creation.data;

import android.support.annotation.IntRange;
import android.text.TextUtils;

import com.evneren.lib.core.common.ArrayUtils;
import com.evneren.lib.core.common.TypeParseUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DialogueEntityData extends CloudEntityData {
	private static final long serialVersionUID = -7085631481648538424L;

    // 气泡对齐相关
    public static final String DIALOGUE_EXT_LEFT = "left";
    public static final String DIALOGUE_EXT_RIGHT = "right";
    public static final String DIALOGUE_EXT_TOP = "top";
    public static final String DIALOGUE_EXT_BOTTOM = "bottom";
    // 气泡类型
    public static final String DIALOGUE_TYPE_ADJUSTABLE = "adjustable"; // 气泡自适应大小
    public static final String DIALOGUE_TYPE_FREE = "free"; // 气泡自由调节
    public static final String DIALOGUE_TYPE_LOCKED = "locked"; // 气泡大小固定
    // 气泡背景透明度
    public static final String DIALOGUE_EXT_TRANSPARENT = "transparent"; // 透明
    public static final String DIALOGUE_EXT_OPAQUE = "opaque"; // 不透明
    public static final String DIALOGUE_EXT_SEMI = "semi"; // 半透明
    // 气泡扩充类型
    public static final String DIALOGUE_EXT_POINTER = "pointer";

    /**
     * These source-only annotations have no members, so they mark intent but restrict no values at
     * compile time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface DialogueType {
    }

    @Retention(RetentionPolicy.SOURCE)
    @interface DialogueExtType {
    }

    /**
     * 使用什么类型的气泡，DialogueType
     */
	private String dialogType;

    /**
     * 气泡扩展背景
     */
    private String extType;

    /**
     * 对话字体的id
     */
    private String fontId;

    /**
     * 对话的内容
     */
    private String text;

    /**
     * 字体颜色
     */
    private String fontColor;

    /**
     * 字体
     */
    private String fontFamily;

    /**
     * 字体大小
     */
    @IntRange(from = 10, to = 24)
    private int fontSize;

    /**
     * 字体的url
     */
    private String fontUrl;

    /**
     * 字体的限制
     */
    private int limit;

    /**
     * X轴内容位置
     */
    private float contentX;

    /**
     * Y轴内容位置
     */
    private float contentY;

    /**
     * 内容宽度
     */
    private float contentW;

    /**
     * 内容高度
     */
    private float contentH;

    /**
     * 文字边框尺寸
     */
    private int fontBorderSize;

    /**
     * 文字边框颜色
     */
    private String fontBorderColor;

    /**
     * 文字阴影x
     */
    private int fontShadowX;

    /**
     * 文字阴影y
     */
    private int fontShadowY;

    /**
     * 文字阴影颜色
     */
    private String fontShadowColor;

    public DialogueEntityData() {
        super(TYPE_DIALOGUE);
        setLayer(LAYER_CONTENT);
    }

	/**
	 * Passes the data and file fields to the parent, then applies text and font values; every
	 * setter here except setLimit stamps the change time on a real change.
	 */
	public DialogueEntityData(String data, int width, int height, String fileUrl, String previewUrl,
			String filePath, String pid, String dialogText, String text, String fontColor, String fontFamily,
			int fontSize, String fontUrl, int limit) {
		super(TYPE_DIALOGUE, data, width, height, fileUrl, previewUrl, filePath, pid, dialogText);
        setLayer(LAYER_CONTENT);
		setText(text);
		setFontColor(fontColor);
		setFontFamily(fontFamily);
		setFontSize(fontSize);
		setFontUrl(fontUrl);
		setLimit(limit);
	}

    /**
     * Expected form is "type|[x,y,w,h]|ext"; "free|[10,20,80,60]|semi" sets dialogType "free",
     * contentX 10, contentY 20, contentW 80, contentH 60 and extType "semi".
     */
    @Override
    public void setData(String data) {
        // The parent stores the string only if it differs, but the parse below runs either way.
        super.setData(data);
        if (!TextUtils.isEmpty(data)) {
            data = data.trim();
            // The pipe is escaped because an unescaped "|" in a regex matches the empty string and
            // would split between every character.
            String[] temp = data.split("\\|");
            if (!ArrayUtils.isEmpty(temp)) {
                if (temp.length > 0) {
                    dialogType = temp[0];
                }
                if (temp.length > 1) {
                    String content = temp[1];
                    if (!TextUtils.isEmpty(content)) {
                        // Brackets are optional; text before '[' and after ']' is dropped, so
                        // "[10,20,80,60]" and "10,20,80,60" give the same four numbers.
                        if (content.contains("[")) {
                            int start = content.indexOf('[');
                            content = content.substring(start + 1);
                        }
                        if (content.contains("]")) {
                            int end = content.indexOf(']');
                            content = content.substring(0, end);
                        }
                        content = content.trim();
                        String[] temp1 = content.split(",");
                        // Any count other than four leaves the rectangle as it was, to be
                        // corrected by the defaults below.
                        if (temp1.length == 4) {
                            contentX = TypeParseUtil.parseFloat(temp1[0]);
                            contentY = TypeParseUtil.parseFloat(temp1[1]);
                            contentW = TypeParseUtil.parseFloat(temp1[2]);
                            contentH = TypeParseUtil.parseFloat(temp1[3]);
                        }
                    }
                }
                if (temp.length > 2) {
                    extType = temp[2];
                }
            }
        }
        // Parts missing from the string keep their values from an earlier call; only an empty type
        // or ext is replaced, by adjustable and opaque.
        if (TextUtils.isEmpty(dialogType)) {
            dialogType = DIALOGUE_TYPE_ADJUSTABLE;
        }
        if (TextUtils.isEmpty(extType)) {
            extType = DIALOGUE_EXT_OPAQUE;
        }
        // Negative offsets clamp to 0, while a width or height of 0 or less becomes the 116 by 96
        // default; "locked|[-5,3,0,40]" ends as 0, 3, 116, 40.
        if (contentX <= 0) {
            contentX = 0;
        }
        if (contentY <= 0) {
            contentY = 0;
        }
        if (contentW <= 0) {
            contentW = 116; // 默认宽度
        }
        if (contentH <= 0) {
            contentH = 96; // 默认高度
        }
    }

    public String getFontId() {
        return fontId;
    }

    public void setFontId(String fontId) {
        this.fontId = fontId;
    }

    public String getText() {
        return text;
    }

    /**
     * TextUtils.equals treats two nulls as equal, so clearing an already null text stamps no
     * change.
     */
    public void setText(String text) {
        if (!TextUtils.equals(text, this.text)) {
            this.text = text;
            invalidate();
        }
    }

    public String getFontColor() {
        return fontColor;
    }

    public void setFontColor(String fontColor) {
        if (!TextUtils.equals(fontColor, this.fontColor)) {
            this.fontColor = fontColor;
            invalidate();
        }
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public void setFontFamily(String fontFamily) {
        if (!TextUtils.equals(fontFamily, this.fontFamily)) {
            this.fontFamily = fontFamily;
            invalidate();
        }
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        if (fontSize != this.fontSize) {
            this.fontSize = fontSize;
            invalidate();
        }
    }

    public String getFontUrl() {
        return fontUrl;
    }

    public void setFontUrl(String fontUrl) {
        if (!TextUtils.equals(fontUrl, this.fontUrl)) {
            this.fontUrl = fontUrl;
            invalidate();
        }
    }

    public int getLimit() {
        return limit;
    }

    /**
     * Unlike the text and font setters, this one and the border and shadow setters below store the
     * value without stamping a change time.
     */
    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getFontBorderSize() {
        return fontBorderSize;
    }

    public void setFontBorderSize(int fontBorderSize) {
        this.fontBorderSize = fontBorderSize;
    }

    public String getFontBorderColor() {
        return fontBorderColor;
    }

    public void setFontBorderColor(String fontBorderColor) {
        this.fontBorderColor = fontBorderColor;
    }

    public int getFontShadowX() {
        return fontShadowX;
    }

    public void setFontShadowX(int fontShadowX) {
        this.fontShadowX = fontShadowX;
    }

    public int getFontShadowY() {
        return fontShadowY;
    }

    public void setFontShadowY(int fontShadowY) {
        this.fontShadowY = fontShadowY;
    }

    public String getFontShadowColor() {
        return fontShadowColor;
    }

    public void setFontShadowColor(String fontShadowColor) {
        this.fontShadowColor = fontShadowColor;
    }

    public String getDialogType() {
        return dialogType;
    }

    public String getExtType() {
        return extType;
    }

    public float getContentX() {
        return contentX;
    }

    public float getContentY() {
        return contentY;
    }

    public float getContentW() {
        return contentW;
    }

    public float getContentH() {
        return contentH;
    }

    /**
     * These setters skip the clamping and defaults that setData applies.
     */
    public void setContentX(float contentX) {
        this.contentX = contentX;
    }

    public void setContentY(float contentY) {
        this.contentY = contentY;
    }

    public void setContentW(float contentW) {
        this.contentW = contentW;
    }

    public void setContentH(float contentH) {
        this.contentH = contentH;
    }

    /**
     * The comparison ignores case, so "Adjustable" read from data also counts.
     */
    public boolean isAdjustableDialogue() {
        return DIALOGUE_TYPE_ADJUSTABLE.equalsIgnoreCase(getDialogType());
    }
}
