// Stand-in for AndEngine (not served): plain bookkeeping only, renders nothing.
package org.andengine.util.adt.align;

public enum HorizontalAlign { LEFT, CENTER, RIGHT }
