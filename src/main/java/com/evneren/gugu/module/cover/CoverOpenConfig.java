/*
 * Process-wide holder for how the cover screen was opened: display type, whether entry came from a
 * tool such as the pencil, and a work title. Callers fill it with config or the setters before
 * opening and clear it with reset afterwards.
 */
package com.evneren.gugu.module.cover;

import android.support.annotation.Nullable;

/**
 * 封面配置参数
 */
public class CoverOpenConfig {

    private boolean isFromPencil;
    private int type;
    private String workTitle;

    private CoverOpenConfig() {
    }

    /**
     * Holder class defers building the single instance until getInstance first touches it.
     */
    private static class InstanceHolder {
        static final CoverOpenConfig mInstance = new CoverOpenConfig();
    }

    public static CoverOpenConfig getInstance() {
        return InstanceHolder.mInstance;
    }

    /**
     * 配置参数.<br/>
     *
     * @param type 封面显示类型
     * @param isFromPencil 是否是从铅笔等工具入口进入
     * @param workTitle 铅笔封面作品名称
     */
    public void config(int type, boolean isFromPencil,@Nullable String workTitle) {
        this.type = type;
        this.isFromPencil = isFromPencil;
        this.workTitle = workTitle;
    }

    /**
     * 获取显示类型
     */
    public int getType() {
        return type;
    }

    public void setType(@CoverConstants.CoverType int type) {
        this.type = type;
    }

    public boolean isFromPencil() {
        return isFromPencil;
    }

    public void setFromPencil(boolean fromPencil) {
        isFromPencil = fromPencil;
    }

    /**
     * 复位状态
     */
    public void reset() {
        isFromPencil = false;
        // Type returns to TYPE_COVER_COMIC, not to the zero value a fresh instance holds, which
        // equals COVER_SHOW_TYPE_ALL.
        type = CoverConstants.TYPE_COVER_COMIC;
        workTitle = null;
    }

    public String getWorkTitle() {
        return workTitle;
    }

    public void setWorkTitle(String workTitle) {
        this.workTitle = workTitle;
    }
}
