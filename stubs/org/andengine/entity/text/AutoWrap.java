// Stand-in for AndEngine (not served): plain bookkeeping only, renders nothing.
package org.andengine.entity.text;

public enum AutoWrap { NONE, WORDS, LETTERS, CJK }
