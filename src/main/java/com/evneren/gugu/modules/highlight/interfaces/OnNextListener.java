/*
 * Callback interface with a single no-argument onNext method.
 */
package com.evneren.gugu.modules.highlight.interfaces;

public interface OnNextListener {
    void onNext();
}
