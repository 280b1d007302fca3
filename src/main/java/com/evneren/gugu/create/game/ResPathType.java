/*
 * Lists three resource path kinds: asset, external and data.
 */
package com.evneren.gugu.create.game;

public enum ResPathType {
	TYPE_ASSET,
	TYPE_EXTERNAL,
	TYPE_DATA;
}
