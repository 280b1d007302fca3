/*
 * Base class for helper models that sends trace logging and hex colour parsing through the shared
 * CreateUtils helpers.
 */
package com.evneren.gugu.create;

import com.evneren.gugu.create.game.CreateUtils;

import org.andengine.util.adt.color.Color;

/**
 * 数据模型基类
 */
public class BaseHelper {
    public void trace(String msg) {
        CreateUtils.trace(this, msg, null, -1);
    }

    public Color fromHexString(String hex) {
        return CreateUtils.fromHexString(hex);
    }
}
