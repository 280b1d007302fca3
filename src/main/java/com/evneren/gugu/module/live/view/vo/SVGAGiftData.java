/*
 * Holds a gift whose animation plays from a loaded SVGA entity, together with its id, name, count
 * and sender.
 */
package com.evneren.gugu.module.live.view.vo;

import android.support.v4.util.ObjectsCompat;

import com.opensource.svgaplayer.SVGAVideoEntity;

public class SVGAGiftData {

    public String id;
    public String name;
    public SVGAVideoEntity entity;
    public int count;
    public String senderId;
    public String senderName;

    /**
     * Equality and hash ignore entity. Two gifts with the same id, name, count and sender
     * therefore match, whichever animation object they hold.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        SVGAGiftData that = (SVGAGiftData) obj;
        return count == that.count &&
                ObjectsCompat.equals(id, that.id) &&
                ObjectsCompat.equals(name, that.name) &&
                ObjectsCompat.equals(senderId, that.senderId) &&
                ObjectsCompat.equals(senderName, that.senderName);
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(id, name, count, senderId, senderName);
    }
}
