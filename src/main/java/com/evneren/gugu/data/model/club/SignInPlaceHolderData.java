package com.evneren.gugu.data.model.club;

/**
 * Holds the sign-in data, which may be null, so it can travel where null can't.
 */
public class SignInPlaceHolderData {
    private SignInData data;

    public SignInPlaceHolderData(SignInData data) {
        this.data = data;
    }

    public SignInData getData() {
        return data;
    }
}
