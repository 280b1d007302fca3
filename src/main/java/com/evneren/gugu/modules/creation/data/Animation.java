/*
 * Serializable animation settings: an animated flag, fps and frame count kept through plain
 * setters, plus the frame grid within the image, which is parsed lazily from the raw data string
 * the first time either grid getter runs.
 */
package com.evneren.gugu.modules.creation.data;

import android.text.TextUtils;

import java.io.Serializable;

public class Animation implements Serializable {

    /**
     * Raw grid text, "[col,row]" per the format comment below; it is replaced by its bracket
     * contents on the first parse.
     */
    private String animationData;

    // 是否支持动画
    private int isAnimated;
    // 帧率
    private int fps;
    // 帧数
    private int frames;
    // 帧在图片的分布行
    private int frameRow;
    // 帧在图片的分布列
    private int frameCol;

    public Animation(String animationData) {
        this.animationData = animationData;
    }

    public int getIsAnimated() {
        return isAnimated;
    }

    public void setIsAnimated(int isAnimated) {
        this.isAnimated = isAnimated;
    }

    public int getFps() {
        return fps;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public int getFrames() {
        return frames;
    }

    public void setFrames(int frames) {
        this.frames = frames;
    }

    public int getFrameCol() {
        checkFrameRowAndCol();
        return frameCol;
    }

    public int getFrameRow() {
        checkFrameRowAndCol();
        return frameRow;
    }

    /**
     * Parses only while row and column are both 0, and clamps the results to at least 1, so it
     * runs once. Null or empty data, empty brackets or a count other than two parts keep the 1 by
     * 1 default.
     */
    private void checkFrameRowAndCol() {
        if (frameRow == 0 && frameCol == 0) {
            int row = 1;
            int col = 1;
            if (!TextUtils.isEmpty(animationData)) {
                int startChar = animationData.indexOf("[");
                int endChar = animationData.indexOf("]");
                // 数据格式 [col,row]
                animationData = animationData.substring(startChar + 1, endChar);
                if (!TextUtils.isEmpty(animationData)) {
                    String[] splits = animationData.split(",");
                    if (splits.length == 2) {
                        String rowString = splits[1];
                        row = Integer.valueOf(rowString);
                        String colString = splits[0];
                        col = Integer.valueOf(colString);
                    }
                }
            }
            if (row > 0) {
                frameRow = row;
            } else {
                frameRow = 1;
            }
            if (col > 0) {
                frameCol = col;
            } else {
                frameCol = 1;
            }
        }
    }
}
