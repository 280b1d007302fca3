/*
 * Plain holder that bundles an output width and height with the camera, background painter and
 * placeholder painter to use for one capture. All fields are public and are set once by the
 * constructor, with no checks on them.
 */
package com.evneren.gugu.modules.character.domain;

import com.evneren.gugu.modules.character.inf.IBackgroundPaint;
import com.evneren.gugu.modules.character.inf.ICamera;
import com.evneren.gugu.modules.character.inf.IPlaceHolderPaint;

public class CaptureTask {
    public int width;
    public int height;
    public ICamera camera;
    public IBackgroundPaint backgroundPaint;
    public IPlaceHolderPaint placeHolderPaint;

    public CaptureTask(int width, int height, ICamera camera, IBackgroundPaint backgroundPaint, IPlaceHolderPaint placeHolderPaint) {
        this.width = width;
        this.height = height;
        this.camera = camera;
        this.backgroundPaint = backgroundPaint;
        this.placeHolderPaint = placeHolderPaint;
    }
}
