/*
 * Listener called when a share action completes, with no result details.
 */
package com.evneren.gugu.common.interfaces;

public interface IOnekeyShare {
    void onShareComplete();
}
