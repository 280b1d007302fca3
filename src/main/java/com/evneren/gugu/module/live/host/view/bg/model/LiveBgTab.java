/*
 * Plain holder for one background tab's id, name and selected flag.
 */
package com.evneren.gugu.module.live.host.view.bg.model;

public class LiveBgTab {
    public String id;
    public String name;
    public boolean selected;
}
