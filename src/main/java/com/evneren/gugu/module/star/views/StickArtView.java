package com.evneren.gugu.module.star.views;

/**
 * Declares an empty class with no fields or methods of its own.
 */
public class StickArtView {
}
