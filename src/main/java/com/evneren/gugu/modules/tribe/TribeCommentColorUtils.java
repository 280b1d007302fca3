/*
 * Maps an integer score to a grade tier (S, A, B, C or D) and returns that tier's display color,
 * either as a parsed int or as a hex string, or a short label, or a label with a description. Each
 * method tests the tiers with separate if statements rather than else-if, so whichever test
 * matches last sets the result, and a negative score matches none and keeps the initial value.
 */
package com.evneren.gugu.modules.tribe;

import android.graphics.Color;

public class TribeCommentColorUtils {

    /**
     * Returns a packed ARGB int from Color.parseColor. For example, 85 passes only the 80–89 test
     * and gets the A color, while any negative score keeps the gray default.
     */
    public static int setColor (int mScoreInt){

        int color = Color.parseColor("#999999");

        if (mScoreInt >= 90){//S级
            // 变色
            color = Color.parseColor("#FFA200");
        }

        if (mScoreInt >= 80 && mScoreInt < 90) {//A级
            // 变色
            color = Color.parseColor("#FC6970");
        }

        if (mScoreInt >= 70 && mScoreInt < 80) {//B级
            // 变色
            color = Color.parseColor("#FFCC00");
        }

        if (mScoreInt >= 61 && mScoreInt < 70) {//C级
            // 变色
            color = Color.parseColor("#55C1FF");
        }

        if (mScoreInt >= 0 && mScoreInt < 61) {//D级
            // 变色
            color = Color.parseColor("#999999");
        }

        return color;
    }

    /**
     * Uses the same tiers and hex values as setColor but returns the unparsed "#RRGGBB" text, so
     * the two methods must be edited together to stay in step.
     */
    public static String setStringColor (int mScoreInt){

        String color = "#999999";

        if (mScoreInt >= 90){//S级
            // 变色
            color ="#FFA200";
        }

        if (mScoreInt >= 80 && mScoreInt < 90) {//A级
            // 变色
            color ="#FC6970";
        }

        if (mScoreInt >= 70 && mScoreInt < 80) {//B级
            // 变色
            color ="#FFCC00";
        }

        if (mScoreInt >= 61 && mScoreInt < 70) {//C级
            // 变色
            color = "#55C1FF";
        }

        if (mScoreInt >= 0 && mScoreInt < 61) {//D级
            // 变色
            color = "#999999";
        }

        return color;
    }

    /**
     * Starts from the empty string, which is what a negative score returns because no range covers
     * it.
     */
    public static String setLevel (int mScoreInt){

        String color = "";

        if (mScoreInt >= 90){//S级
            color ="S级";
        }

        if (mScoreInt >= 80 && mScoreInt < 90) {//A级
            color = "A级";
        }

        if (mScoreInt >= 70 && mScoreInt < 80) {//B级
            color = "B级";
        }

        if (mScoreInt >= 61 && mScoreInt < 70) {//C级
            color = "C级";
        }

        if (mScoreInt >= 0 && mScoreInt < 61) {//D级
            color = "D级";
        }

        return color;
    }

    /**
     * Adds a short description after the grade letter. A negative score returns "".
     */
    public static String setLevelStr (int mScoreInt){

        String color = "";

        if (mScoreInt >= 90){//S级
            color ="S级 神级大作";
        }

        if (mScoreInt >= 80 && mScoreInt < 90) {//A级
            color = "A级 推荐";
        }

        if (mScoreInt >= 70 && mScoreInt < 80) {//B级
            color = "B级 很好";
        }

        if (mScoreInt >= 60 && mScoreInt < 70) {//C级
            color = "C级 还行";
        }

        if (mScoreInt >= 0 && mScoreInt < 61) {//D级
            color = "D级 一般";
        }

        return color;
    }
}
