/*
 * Holds a VR block with a link and a camera position, and decides where metadata added to it is
 * placed. The placement checks run in a fixed order. A color entity becomes the background before
 * the layer 0 rule is tried, and layer 0 content fills the block before the foreground filter rule
 * is tried. Anything else lands near the camera view.
 */
package com.evneren.gugu.modules.creation.data;

import com.badlogic.gdx.math.MathUtils;
import com.google.gson.annotations.SerializedName;
import com.evneren.gugu.modules.creation.utils.CreationUtil;

public class VrBlockData extends BlockData {

    @SerializedName("block_link")
    private String blockLink;
    @SerializedName("camera_x")
    private float cameraX;
    @SerializedName("camera_y")
    private float cameraY;

    public VrBlockData() {
        super("vr_block");
    }

    public String getBlockLink() {
        return blockLink;
    }

    public void setBlockLink(String blockLink) {
        this.blockLink = blockLink;
    }

    public float getCameraX() {
        return cameraX;
    }

    // Keeps a 640-wide camera view inside the block
    public void setCameraX(float cameraX) {
        // Example: with a width of 1000 the upper bound is 360, so 500 is stored as 360 and -5 is
        // stored as 0.
        if (cameraX < 0) {
            this.cameraX = 0;
        } else if (cameraX > getWidth() - 640) {
            this.cameraX = getWidth() - 640;
        } else {
            this.cameraX = cameraX;
        }
    }

    public float getCameraY() {
        return cameraY;
    }

    public void setCameraY(float cameraY) {
        this.cameraY = cameraY;
    }

    @Override
    protected void setMetaDataDefaultProperties(MetaData md) {
        if (md instanceof ColorEntityData) {
            ((ColorEntityData) md).toBgColor(this);
        } else if (md.getLayer() == 0) {
            CreationUtil.toFillParent(this, md);
        } else if (md instanceof CloudEntityData && "fg_filter".equals(md.getType())) {
            md.setX(0);
            md.setY(0);
            md.setWidth(getWidth());
            md.setHeight(getHeight());
            // A foreground filter covers the whole block and is lifted to layer 200, above the
            // storyboard layer of 100.
            md.setLayer(200);
        } else {
            if (md instanceof SpCharacterData) {
                md.setScale(1f);
                md.setRotation(0f);
            }
            // Centers the item in the 640-wide view that starts at cameraX, then adds a random
            // offset from -20 to 20. Example: cameraX 100 and width 240 give x 300 before the
            // offset. Y is centered in the full block height, shifted by cameraY.
            md.setX(getCameraX() + (640 - md.getWidth()) * 0.5f + MathUtils.random(-20, 20));
            md.setY(getCameraY() + (getHeight() - md.getHeight()) * 0.5f + MathUtils.random(-20, 20));
        }
    }

    public void copyFrom(VrBlockData rhs) {
        super.copyFrom(rhs);
        this.blockLink = rhs.blockLink;
        this.cameraX = rhs.cameraX;
        this.cameraY = rhs.cameraY;
        // Marks the file-changed time only after all copied fields are in place.
        invalidateFileChangedTime();
    }
}
