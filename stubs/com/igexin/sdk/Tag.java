// Stand-in for the Getui push SDK (com.igexin.sdk): reaches no push server; nothing is ever delivered.
package com.igexin.sdk;

public class Tag {
    private String name;

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }
}
