/*
 * Single-method callback that receives a path string and an Exception for a capture.
 */
package com.evneren.gugu.modules.create.interfaces;

public interface ICapture {
    void onCapture(String path, Exception e);
}
