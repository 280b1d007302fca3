/*
 * Declares a single operation, resetCurrentItemPos, for implementers to provide.
 */
package com.evneren.gugu.modules.home.helper;

public interface IHelper {

    void resetCurrentItemPos();
}
