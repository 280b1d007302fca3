package com.evneren.gugu.interfaces;

/**
 * The old name of the shared {@link com.evneren.gugu.common.interfaces.ICustomDialog}.
 */
public interface ICustomDialog extends com.evneren.gugu.common.interfaces.ICustomDialog {
}
