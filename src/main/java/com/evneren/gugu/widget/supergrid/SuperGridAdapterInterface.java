package com.evneren.gugu.widget.supergrid;

/**
 * Interface that a drag and drop gridview's adapter has to implement in order
 * to be compatible with the library
 */
public interface SuperGridAdapterInterface {
    /**
     * Both arguments are item positions in the adapter.
     */
    void reorderItems(int originalPosition, int newPosition);
    boolean canReorder(int position);
    int getColumnCount();
}
