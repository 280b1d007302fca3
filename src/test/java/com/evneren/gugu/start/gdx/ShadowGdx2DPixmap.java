package com.evneren.gugu.start.gdx;

import com.badlogic.gdx.graphics.g2d.Gdx2DPixmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * libGDX's native pixmaps on the host, as a renderer that draws nothing keeps them: an image that is loaded
 * becomes a blank (all zero) RGBA pixmap of the size its header gives, a new pixmap is blank, and drawing
 * into a pixmap leaves it as it is (the other natives answer nothing).
 */
@Implements(Gdx2DPixmap.class)
public class ShadowGdx2DPixmap {
    private static final AtomicLong addresses = new AtomicLong();
    private static String failure = "";

    @Implementation
    protected static ByteBuffer load(long[] nativeData, byte[] buffer, int offset, int len) {
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(buffer, offset, len))) {
            Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
            if (!readers.hasNext()) {
                failure = "unknown image type";
                return null;
            }
            ImageReader reader = readers.next();
            reader.setInput(in);
            return newPixmap(nativeData, reader.getWidth(0), reader.getHeight(0), Gdx2DPixmap.GDX2D_FORMAT_RGBA8888);
        } catch (IOException | RuntimeException e) {
            failure = String.valueOf(e.getMessage());
            return null;
        }
    }

    @Implementation
    protected static ByteBuffer newPixmap(long[] nativeData, int width, int height, int format) {
        int[] bytesPerPixel = {0, 1, 2, 3, 4, 2, 2};
        nativeData[0] = addresses.incrementAndGet();
        nativeData[1] = width;
        nativeData[2] = height;
        nativeData[3] = format;
        return ByteBuffer.allocateDirect(width * height * bytesPerPixel[format]).order(ByteOrder.nativeOrder());
    }

    @Implementation
    protected static String getFailureReason() {
        return failure;
    }
}
