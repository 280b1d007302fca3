// Stand-in for the Qiniu RTC SDK's QNRemoteSurfaceView (com.qiniu.droid.rtc); a plain SurfaceView that renders nothing.
package com.qiniu.droid.rtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class QNRemoteSurfaceView extends SurfaceView {
    public QNRemoteSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
