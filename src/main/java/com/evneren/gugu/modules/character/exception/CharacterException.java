package com.evneren.gugu.modules.character.exception;

/**
 * Failure while building a character; the message is shown to the user.
 */
public class CharacterException extends RuntimeException {

    public CharacterException(String message) {
        super(message);
    }
}
