/*
 * Callback receiving the clicked item and its adapter position.
 */
package com.evneren.lib.recyclerview;

public interface OnItemClickListener<T> {
    void onItemClick(T item, int position);
}
