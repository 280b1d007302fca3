/*
 * Takes a result of type T and returns a decorated value of that type.
 */
package com.evneren.gugu.common.api.core.interfaces;

/**
 * 数据结果修饰器
 */
public interface IResultDecorator<T> {
    T decorateResult(T sourceData);
}
