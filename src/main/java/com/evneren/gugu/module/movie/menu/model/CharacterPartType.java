package com.evneren.gugu.module.movie.menu.model;

public enum CharacterPartType {
}
