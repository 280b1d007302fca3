/*
 * Receives the footer item tapped in CreationFooterRegister, including its type and count.
 */
package com.evneren.gugu.module.global.createguide.register;

public interface OnFooterClickListener {
    void onFooterClick(FootHolderData footData);
}
