package com.evneren.gugu.module.live.host.exception;

/**
 * A {@link LiveAudioException} will be thrown when live a audio exception happened.
 *
 * @see LiveException
 */
public class LiveAudioException extends LiveException {

    /**
     * No-argument form leaves message and cause null; like every LiveException, it is checked.
     */
    public LiveAudioException() {
    }

    public LiveAudioException(String message) {
        super(message);
    }

    public LiveAudioException(String message, Throwable cause) {
        super(message, cause);
    }

    public LiveAudioException(Throwable cause) {
        super(cause);
    }

}
