package com.evneren.gugu.data.remote;

public class GuguRetrofitUtil {

    public static Object newRetrofitConfig(String text, String text1, int value) {
        // MANUAL
    }
}
