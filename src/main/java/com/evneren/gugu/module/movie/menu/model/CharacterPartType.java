package com.evneren.gugu.module.movie.menu.model;

/**
 * The part of a character the character menu opens on.
 */
public enum CharacterPartType {
    MOTION,
    EXPRESSION
}
