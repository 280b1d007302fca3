/*
 * Event payload holding a single final int id, set by the constructor.
 */
package com.evneren.gugu.modules.home.featured.data;

public class BlockReadEvent {

    public final int id;

    public BlockReadEvent(int id) {
        this.id = id;
    }
}
