package com.evneren.gugu.interfaces;

/**
 * Results of putting a comic into a comic strip.
 */
public interface IComicToGroupApi {
    void onComicToGroupSucceed();

    void onComicToGroupNetworkError();

    void onComicToGroupServiceError();
}
