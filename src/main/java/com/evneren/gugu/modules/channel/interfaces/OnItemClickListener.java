/*
 * Generic callback that receives the clicked item itself rather than its position.
 */
package com.evneren.gugu.modules.channel.interfaces;

public interface OnItemClickListener<T> {
    void onItemClick(T t);
}
