/*
 * Single-method callback taking no arguments and returning nothing.
 */
package com.evneren.gugu.module.cover.menu.listeners;

public interface OnClickUseListener {
    void onClickUse();
}
