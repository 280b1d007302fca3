/*
 * Receives the header item tapped in CreationHeaderRegister, after any new-tag handling.
 */
package com.evneren.gugu.module.global.createguide.register;

public interface OnHeaderClickListener {
    void onHeaderClick(HeadHolderData headData);
}
