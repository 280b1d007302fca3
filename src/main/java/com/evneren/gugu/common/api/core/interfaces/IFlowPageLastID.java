/*
 * Supplies a string ID naming the last item already loaded in a stream.
 */
package com.evneren.gugu.common.api.core.interfaces;

/**
 * 流式加载的最后一条数据的ID标识
 */
public interface IFlowPageLastID {
    String getLastID();
}
