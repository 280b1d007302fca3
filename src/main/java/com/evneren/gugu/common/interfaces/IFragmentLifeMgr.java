/*
 * Keeps a collection of IFragmentLife listeners, with add, remove and a membership check.
 */
package com.evneren.gugu.common.interfaces;

public interface IFragmentLifeMgr {

    void addFragmentLife(IFragmentLife fragmentLife);

    void removeFragmentLife(IFragmentLife fragmentLife);

    boolean isContainsFragmentLife(IFragmentLife fragmentLife);

}
