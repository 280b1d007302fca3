package com.evneren.gugu.modules.create.game;

/**
 * 资源下载路径类型
 */
public enum ResPathType {
    /**
     * assets目录
     */
    TYPE_ASSET,

    /**
     * 本地路径
     */
    TYPE_LOCAL
}
