/*
 * Empty marker interface implemented by GroupData and RainData.
 */
package com.evneren.gugu.create.game.data;

public interface IBaseData {
}
