package com.evneren.gugu.module.cover.menu.data;

import android.support.annotation.Nullable;

/**
 * 模版信息
 *  - 封面制作页面初始化时传入该对象用来辨识如何初始化页面
 */
public class CoverTemplateInfo {

    /**
     * 封面模版ID
     *  - 制作空白封面时为null
     */
    @Nullable
    public String templateId = null;

    /**
     * 是否显示人物资源菜单
     */
    public boolean showCharacterMenu = true;
}
