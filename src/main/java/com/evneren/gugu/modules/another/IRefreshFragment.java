/*
 * Declares one refresh call, which AnotherHomeFragment answers by reloading its tab data.
 */
package com.evneren.gugu.modules.another;

public interface IRefreshFragment {
    void refresh();
}
