package com.evneren.gugu.module.store.clothing.sp;

/**
 * 使用素材事件
 */
public final class GotoUseResourceEvent {
}
