/*
 * Adds one bridge call to the dream JavaScript interface, returning the VR activity's image
 * string; the constructor passes the activity to the superclass and also keeps its own typed
 * reference.
 */
package com.evneren.gugu.modules.web_h5.interfaces;

import android.webkit.JavascriptInterface;

import com.evneren.gugu.modules.web_h5.H5VrActivity;

public class H5VrInterface extends H5DreamJSInterface {

    private H5VrActivity h5VrActivity;
    public H5VrInterface(H5VrActivity h5Activity) {
        super(h5Activity);
        h5VrActivity = h5Activity;
    }

    @JavascriptInterface
    public String JIgetVRImages() {
        return h5VrActivity.getVrImage();
    }
}
