/*
 * Gift record with an id, a display name and an SVGA path.
 */
package com.evneren.gugu.module.live.talk.models;

public class TalkGift {
    public String id;
    public String name;
    public String svgaPath;
}
