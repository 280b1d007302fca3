package com.evneren.lib.recyclerview;

public final class R {
    private R(){}

    public static final class id {
        public static final int _id_tag_holder = 0x7f09000b;
        private id() {}
    }

    public static final class string {
        public static final int app_name = 0x7f0f0148;
        private string(){}
    }
}
