package com.evneren.gugu.modules.character.exception;

public class CharacterException {
}
