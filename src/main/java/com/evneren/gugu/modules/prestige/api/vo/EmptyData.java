/*
 * Holds one of the fixed empty-state codes below, set once at construction. The constructor does
 * not check that the value it receives is one of these constants.
 */
package com.evneren.gugu.modules.prestige.api.vo;

public class EmptyData {
	
	public static final int STATE_NO_WORK = 0;
	public static final int STATE_NO_PRO_COMMENT = 1;
	public static final int STATE_NO_HOT_COMMENT = 2;
	public static final int STATE_NO_PUBLISH_COMMENT = 3;
	public static final int STATE_NO_PUBLISH_PRO_COMMENT = 4;
	public static final int STATE_NO_STUDENTS = 5;
	public static final int STATE_NO_STUDENTS_WORK = 6;
	public static final int STATE_NO_STUDENTS_RECORD = 7;
	public static final int STATE_NO_STUDENTS_BTN = 8;
	
	
	private int state;
	
	public EmptyData(int state) {
		this.state = state;
	}
	
	public int getState() {
		return state;
	}
	
}
