/*
 * Adapter contract for a grid that reports its column count and supports drag-reordering of items.
 */
package com.evneren.gugu.common.widget.supergrid;

public interface SuperGridAdapterInterface {
    int getColumnCount();
    void reorderItems(int a_originalPosition, int a_newPosition);
    boolean canReorder(int a_position);

}
