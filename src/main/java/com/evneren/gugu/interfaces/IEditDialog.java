package com.evneren.gugu.interfaces;

/**
 * The old name of the shared {@link com.evneren.gugu.common.interfaces.IEditDialog}.
 */
public interface IEditDialog extends com.evneren.gugu.common.interfaces.IEditDialog {
}
