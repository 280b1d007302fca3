package com.evneren.gugu.data.model.club;

import com.google.gson.annotations.SerializedName;

public class SignInPlaceHolderData {
    @SerializedName("data")
    public SignInData data;

    public SignInPlaceHolderData(SignInData signInData) {
        // MANUAL
    }

    public SignInData getData() {
        return data;
    }
}
