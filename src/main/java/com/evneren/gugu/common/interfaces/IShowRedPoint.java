/*
 * Sets whether a red point is shown, given a value, a type and a compat flag.
 */
package com.evneren.gugu.common.interfaces;

public interface IShowRedPoint {

    void setShowRedPoint(int value, int type, boolean isShow, boolean isCompat);

}
