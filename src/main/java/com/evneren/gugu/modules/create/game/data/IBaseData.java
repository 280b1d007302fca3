/*
 * Marker interface with no methods, implemented by CharacterData.
 */
package com.evneren.gugu.modules.create.game.data;

public interface IBaseData {
}
