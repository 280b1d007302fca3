package com.evneren.gugu.model;

/**
 * The old name of {@link com.evneren.gugu.common.model.ComicGroup}.
 */
public class ComicGroup extends com.evneren.gugu.common.model.ComicGroup {
}
