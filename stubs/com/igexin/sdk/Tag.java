// Stand-in for the Getui push SDK (com.igexin.sdk): delivers what the back end's push server sends (see PushManager).
package com.igexin.sdk;

public class Tag {
    private String name;

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }
}
