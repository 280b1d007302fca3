/*
 * Contract for a node view with visibility, expanded state and closing.
 */
package com.evneren.gugu.modules.creation.menu.interfaces;

public interface INodeView {

    void setVisible(boolean visible);

    boolean isExpanded();

    void setExpanded(boolean enable);

    void close();
}
