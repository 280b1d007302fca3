package com.evneren.lib.data;

/**
 * Description： 资源映射
 */
public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 2131689800;

        private string() {
        }
    }
}
