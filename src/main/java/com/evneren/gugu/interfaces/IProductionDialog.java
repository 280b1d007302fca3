package com.evneren.gugu.interfaces;

/**
 * The old name of the shared {@link com.evneren.gugu.common.interfaces.IProductionDialog}.
 */
public interface IProductionDialog extends com.evneren.gugu.common.interfaces.IProductionDialog {
}
