package com.evneren.gugu.interfaces;

/**
 * The old name of the shared {@link com.evneren.gugu.common.interfaces.IDialogUtil}.
 */
public interface IDialogUtil extends com.evneren.gugu.common.interfaces.IDialogUtil {
}
