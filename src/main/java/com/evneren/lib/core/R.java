package com.evneren.lib.core;

public final class R {
    private R(){}

    public final static class drawable {
        public static final int lib_core_toast_bg = 2131233408;
        private drawable(){}
    }

    public final static class string {
        public static final int lib_core_error_default          = 2131690797;
        public static final int lib_core_error_json_parse       = 2131690798;
        public static final int lib_core_error_unknown          = 2131690799;
        private string(){}
    }
}
