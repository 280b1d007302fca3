package com.evneren.gugu.data.model.club;

/**
 * Holds a list payload (the sign-in data or a plain footer marker) so it can travel where null can't.
 */
public class SignInPlaceHolderData {
    private Object data;

    public SignInPlaceHolderData(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
