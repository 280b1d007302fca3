package com.evneren.lib.share;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int bg_share_loading = 2131231241;

        public static final int retry_btn_default = 2131233985;

        public static final int retry_btn_press = 2131233986;

        public static final int retry_btn_selector = 2131233987;

        public static final int weibosdk_common_shadow_top = 2131234416;

        public static final int weibosdk_empty_failed = 2131234417;

        private drawable() {
        }
    }

    public static final class id {
        public static final int clpb_loading = 2131296708;

        public static final int tv_loading = 2131299477;

        private id() {
        }
    }

    public static final class layout {
        public static final int share_activity = 2131428802;

        private layout() {
        }
    }

    public static final class string {
        public static final int share_error_no_permission = 2131691546;

        public static final int share_error_platform_unsupported = 2131691547;

        private string() {
        }
    }

    public static final class style {
        public static final int ShareDialogTheme = 2131755223;

        private style() {
        }
    }
}
