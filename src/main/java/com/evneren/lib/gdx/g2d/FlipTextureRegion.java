package com.evneren.lib.gdx.g2d;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * Every constructor calls init(), so each instance is flipped vertically once (v and v2 swapped).
 */
public class FlipTextureRegion extends TextureRegion{
    public FlipTextureRegion () {
        super();
        init();
    }

    /** Constructs a region with the width and height equal to the specified texture. */
    public FlipTextureRegion (Texture texture) {
        super(texture);
        init();
    }

    /** Constructs a region with the specified width and height. */
    public FlipTextureRegion (Texture texture, int width, int height) {
        super(texture, width, height);
        init();
    }

    /** Constructs a region with the specified region and size. */
    public FlipTextureRegion (Texture texture, int x, int y, int width, int height) {
        super(texture, x, y, width, height);
        init();
    }

    /** Constructs a region with the specified region and size. */
    public FlipTextureRegion (Texture texture, float u, float v, float u2, float v2) {
        super(texture, u, v, u2, v2);
        init();
    }

    /** Constructs a region with the same texture and region as the other region. */
    public FlipTextureRegion (TextureRegion region) {
        super(region);
        init();
    }

    /** Constructs a region with the same texture as the other region and the specified region. */
    public FlipTextureRegion (TextureRegion region, int x, int y, int width, int height) {
        super(region, x, y, width, height);
        init();
    }

    private void init() {
        flip(false, true);
    }

    /**
     * The inherited split returns plain TextureRegions without the flip. Use the static split
     * instead.
     */
    @Deprecated
    @Override
    public TextureRegion[][] split(int tileWidth, int tileHeight) {
        return super.split(tileWidth, tileHeight);
    }

    public static FlipTextureRegion[][] split(Texture texture, int tileWidth, int tileHeight) {
        int x = 0, y = 0;
        int width = texture.getWidth();
        int height = texture.getHeight();
        // Integer division drops partial tiles. For example, a 100x70 texture with 32x32 tiles
        // gives 2 rows and 3 cols, and the leftover strips are ignored. A zero tile size throws
        // ArithmeticException.
        int rows = height / tileHeight;
        int cols= width / tileWidth;
        FlipTextureRegion[][] tiles = new FlipTextureRegion[rows][cols];
        y = 0;
        for (int row = 0; row < rows; row++, y += tileHeight) {
            x = 0;
            for (int col = 0; col < cols; col++, x += tileWidth) {
                tiles[row][col] = new FlipTextureRegion(texture, x, y, tileWidth, tileHeight);
            }
        }
        return tiles;
    }

    /**
     * Cuts a sheet into frameRow x frameCol equal cells and returns the first frames cells in
     * row-major order. If frames exceeds the cell count, the trailing entries stay null.
     */
    public static FlipTextureRegion[] splitAndPickFrames(Texture texture, int frameRow, int frameCol, int frames) {
        int frameWidth = texture.getWidth() / frameCol;
        int frameHeight = texture.getHeight() / frameRow;
        FlipTextureRegion[][] textureRegions = FlipTextureRegion.split(texture, frameWidth, frameHeight);
        FlipTextureRegion[] frameRegions = new FlipTextureRegion[frames];
        int index = 0;
        for (int i = 0; i < frameRow; i++) {
            for (int j = 0; j < frameCol; j++) {
                if (index < frames) {
                    frameRegions[index] = textureRegions[i][j];
                    index++;
                } else {
                    // This break leaves only the inner loop. Later rows also land here, so no
                    // further frames are taken.
                    break;
                }
            }
        }
        return frameRegions;
    }
}
