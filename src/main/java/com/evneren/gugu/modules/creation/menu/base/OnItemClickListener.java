/*
 * Narrows the library's item click listener to a callback that takes the item and its position.
 */
package com.evneren.gugu.modules.creation.menu.base;

public interface OnItemClickListener<T> extends com.evneren.lib.recyclerview.OnItemClickListener<T> {

   void onItemClick(T data, int position);

}
