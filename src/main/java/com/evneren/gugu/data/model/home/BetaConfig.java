/*
 * Read-only holder of an is_allow int, a download URL and a description; it offers getters but no
 * setters or constructor arguments.
 */
package com.evneren.gugu.data.model.home;

public class BetaConfig {
    private int is_allow;
    private String download_url;
    private String desc;

    public int getIs_allow() {
        return is_allow;
    }

    public String getDownload_url() {
        return download_url;
    }

    public String getDesc() {
        return desc;
    }
}
