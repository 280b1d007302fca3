/*
 * Holds static constants for the movie menu; the private constructor blocks instantiation.
 */
package com.evneren.gugu.module.movie.menu;

public final class MovieMenuConfig {
    private MovieMenuConfig() {
    }

    // 个性化菜单编辑最大数量限制
    public static final int LIMIT_CUSTOM_MAX = 300;
}
