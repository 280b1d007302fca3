/*
 * Holds the attribute key strings for tracked events, one public static, non-final String field
 * per event. Several fields share a value: five hold COMIC_NAME, six hold ELEMENT_NAME and two
 * hold MATERIAL. So only the field name, not the string, tells those events apart in code.
 */
package com.evneren.gugu.modules.analytics;

/**
 * 埋点事件KEY
 */
public class UMEventKey {

    /**
     * Non-final, so any code can reassign these values at runtime.
     */
    public static String UM_E32 = "BANNER";
    public static String UM_E33 = "COMIC_NAME";
    public static String UM_E35 = "COMIC_NAME";
    public static String UM_E38 = "COMIC_NAME";
    public static String UM_E40 = "COMIC_NAME";
    public static String UM_E37 = "TOPIC";
    public static String UM_E48 = "CLASSIFY_NAME";
    public static String UM_E69 = "SEARCH_CONTENT";
    public static String UM_E74 = "QUANTITY";
    public static String UM_E94 = "BG_MATERIAL";
    public static String UM_E96 = "ROLE_MATERIAL";
    public static String UM_E98 = "PROP_MATERIAL";
    public static String UM_E100 = "FRONT_MATERIAL";
    public static String UM_E102 = "TEXT_MATERIAL";
    public static String UM_E166 = "MATERIAL_NAME";
    public static String UM_E254 = "CLOTHING_NAME";
    public static String UM_E255 = "SIGN_DAY";
    public static String UM_E206 = "MATERIAL";
    public static String UM_E16 = "LOGIN_FAIL";
    public static String UM_E209 = "ACTION";
    public static String UM_E210 = "TURN";
    public static String UM_E227 = "TOPIC_NAME";
    public static String UM_E211 = "MATERIAL";
    public static String UM_E251 = "COMIC_NAME";
    public static String UM_E265 = "ELEMENT_NAME";
    public static String UM_E268 = "ELEMENT_NAME";
    public static String UM_E269 = "CATEGORY_NAME";
    public static String UM_E270 = "ELEMENT_NAME";
    public static String UM_E271 = "ELEMENT_NAME";
    public static String UM_E273 = "ELEMENT_NAME";
    public static String UM_E274 = "ELEMENT_NAME";
    public static String UM_E300 = "ACTIVITY_NAME";
    /**
     * The only key here that is not upper-case ASCII.
     */
    public static String UM_E301 = "分享平台";
    public static String UM_E131 = "SIGN";

}
