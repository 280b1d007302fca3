/*
 * Builds a bold, enlarged styled label reading the level name, 级, the score and 分, coloured by
 * level letter. A builder passed in is reused after being cleared, and a null builder gets a new
 * one.
 */
package com.evneren.gugu.modules.tribe.util;

import com.evneren.lib.core.common.HtmlStringBuilder;

public class ProCommentUtil {

    public static HtmlStringBuilder.StyleTextBuilder parseProCommentLevelStyleText(HtmlStringBuilder.StyleTextBuilder rateBuilder, String levelName, int score) {
        if(rateBuilder == null) {
            rateBuilder = new HtmlStringBuilder.StyleTextBuilder();
        }
        String recommendLevel = levelName + "级 " + score + "分";
        // clean() runs first so a reused builder starts over before the text is set; for example
        // "A" with 85 gives the text "A级 85分".
        rateBuilder.clean().setContent(recommendLevel).scaleBig().setBold(true);
        // Only the five letters D, C, B, A and S call setColor, so any other level name gets no
        // colour set here.
        switch (levelName) {
            case "D":
                rateBuilder.setColor("#999999");
                break;
            case "C":
                rateBuilder.setColor("#55C1FF");
                break;
            case "B":
                rateBuilder.setColor("#FFCC00");
                break;
            case "A":
                rateBuilder.setColor("#FC6970");
                break;
            case "S":
                rateBuilder.setColor("#FFA200");
                break;
        }
        return rateBuilder;
    }
}
