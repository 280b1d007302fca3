/*
 * Describes one shop tab by a title and a category page code, and translates between tab positions
 * (INDEX_*) and category codes (SHOP_PAGE_*). For positions 0 to 6 the two static lookups are
 * inverses, e.g. getCategoryOfIndex(2) gives 10 and getIndexOfCategory(10) gives 2. Codes with no
 * tab fall back to the recommend tab.
 */
package com.evneren.gugu.modules.cloud.domain;

public class TitleData {

    private String title;
    private int categoryPage;
    /**
     * SHOP_PAGE_NONE means no category was chosen; callers compare against it before using a
     * category.
     */
    public static final int SHOP_PAGE_NONE = -10;
    public static final int SHOP_PAGE_MINE = -1;
    public static final int SHOP_PAGE_RECOMMEND = 0;
    public static final int SHOP_PAGE_BASE = 7;//官方商店的一级分类的基础标签，根据描述基础标签包括：除人物、配饰之外的所有类型
    public static final int SHOP_PAGE_CLOTHING = 6;
    public static final int SHOP_PAGE_BG = 10;
    public static final int SHOP_PAGE_CHARACTER = 11;
    public static final int SHOP_PAGE_DIALOG = 12;
    public static final int SHOP_PAGE_PROPS = 13;
    public static final int SHOP_PAGE_FOREGROUND = 14;

    /**
     * Tab positions; their order must match ARRAY_CLOUD_CATEGORY_PAGE in CloudDialogFragment,
     * which builds the tabs in this order.
     */
    public static final int INDEX_RECOMMEND = 0;
    public static final int INDEX_MY_RES = 1;
    public static final int INDEX_BACKGROUND = 2;
    public static final int INDEX_CHARACTER = 3;
    public static final int INDEX_PROPS = 4;
    public static final int INDEX_DIALOG = 5;
    public static final int INDEX_FOREGROUND = 6;

    /**
     * Maps a tab position to its category code; any position outside 0..6, such as 7 or -1, yields
     * SHOP_PAGE_NONE (-10).
     */
    public static int getCategoryOfIndex(int index) {
        switch (index) {
            case INDEX_MY_RES:
                return SHOP_PAGE_MINE;
            case INDEX_BACKGROUND:
                return SHOP_PAGE_BG;
            case INDEX_CHARACTER:
                return SHOP_PAGE_CHARACTER;
            case INDEX_PROPS:
                return SHOP_PAGE_PROPS;
            case INDEX_DIALOG:
                return SHOP_PAGE_DIALOG;
            case INDEX_FOREGROUND:
                return SHOP_PAGE_FOREGROUND;
            case INDEX_RECOMMEND:
                return SHOP_PAGE_RECOMMEND;
            default:
                return SHOP_PAGE_NONE;
        }
    }

    /**
     * Maps a category code to its tab position. Every unmatched code falls back to
     * INDEX_RECOMMEND, including SHOP_PAGE_NONE (-10), SHOP_PAGE_BASE (7) and SHOP_PAGE_CLOTHING
     * (6), so the result is always a position from 0 to 6.
     */
    public static int getIndexOfCategory(int category) {
        switch (category) {
            case SHOP_PAGE_MINE:
                return INDEX_MY_RES;
            case SHOP_PAGE_RECOMMEND:
                return INDEX_RECOMMEND;
            case SHOP_PAGE_BG:
                return INDEX_BACKGROUND;
            case SHOP_PAGE_CHARACTER:
                return INDEX_CHARACTER;
            case SHOP_PAGE_PROPS:
                return INDEX_PROPS;
            case SHOP_PAGE_DIALOG:
                return INDEX_DIALOG;
            case SHOP_PAGE_FOREGROUND:
                return INDEX_FOREGROUND;
            default:
                return INDEX_RECOMMEND;
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCategoryPage() {
        return categoryPage;
    }

    public void setCategoryPage(int categoryPage) {
        this.categoryPage = categoryPage;
    }
}
