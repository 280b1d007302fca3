package com.evneren.gugu.interfaces;

/**
 * The old name of the shared {@link com.evneren.gugu.common.interfaces.IOnekeyShare}.
 */
public interface IOnekeyShare extends com.evneren.gugu.common.interfaces.IOnekeyShare {
}
