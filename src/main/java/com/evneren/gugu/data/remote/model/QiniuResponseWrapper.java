/*
 * Generic Gson wrapper holding a code string, a message, a success flag and a result of type T.
 * isSuccess reads only the flag, not code.
 */
package com.evneren.gugu.data.remote.model;

import com.google.gson.annotations.SerializedName;

public class QiniuResponseWrapper<T> {
    @SerializedName("code")
    public String code;
    @SerializedName("message")
    public String message;
    @SerializedName("result")
    public T result;
    @SerializedName("success")
    public boolean success;

    public boolean isSuccess() {
        return success;
    }
}
