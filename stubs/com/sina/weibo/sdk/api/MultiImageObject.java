// Stand-in for the Sina Weibo SDK 4.x (com.sina.weibo.sdk): reaches no Weibo service; sign-in ends in WbAuthListener.onFailure.
package com.sina.weibo.sdk.api;

import android.net.Uri;

import java.util.ArrayList;

public class MultiImageObject {
    public ArrayList<Uri> imageList;
}
