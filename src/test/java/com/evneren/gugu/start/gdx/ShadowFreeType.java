/*
 * Stands in for libGDX's FreeType natives with made-up handles. The library, faces and strokers
 * get fresh addresses from one counter, and every later handle (size, metrics, glyph slot, glyph,
 * bitmap) is simply the face's address passed back. Setting a face's size records it in a shared
 * map, and each metric or bitmap call looks the size up by that address. A face therefore has to
 * be sized before its glyphs are measured, or it gets the default size.
 */
package com.evneren.gugu.start.gdx;

import com.badlogic.gdx.graphics.g2d.freetype.FreeType;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * libGDX's native FreeType on the host, as a renderer that draws nothing has it: every font loads, and every
 * character of a face set to a pixel size s is a blank glyph s/2 wide and 3s/4 high (ascent 4s/5, descent s/5,
 * line height 6s/5). A face's size, glyph slot, metrics, glyph and bitmap all go by the face's address.
 * Metrics are 26.6 fixed point, as FreeType gives them.
 */
@Implements(FreeType.class)
public class ShadowFreeType {
    /**
     * Shared by every kind of handle; incrementAndGet starts at 1, so no handle is 0.
     */
    private static final AtomicLong addresses = new AtomicLong();
    /** Pixel size by face address. */
    private static final Map<Long, Integer> sizes = new ConcurrentHashMap<>();

    @Implementation
    protected static long initFreeTypeJni() {
        return addresses.incrementAndGet();
    }

    private static int size(long face) {
        // A face that was never sized counts as 15 pixels, which gives glyphs 7 wide and 11 rows
        // high.
        return sizes.getOrDefault(face, 15);
    }

    private static int width(long face) {
        // Kept at least one pixel so small sizes still give a bitmap with area; size 1 gives 1 / 2
        // = 0, raised to 1.
        return Math.max(1, size(face) / 2);
    }

    private static int rows(long face) {
        // Integer maths truncates: 15 * 3 / 4 is 11.
        return Math.max(1, size(face) * 3 / 4);
    }

    @Implements(FreeType.Library.class)
    public static class ShadowLibrary {
        @Implementation
        protected static long newMemoryFace(long library, ByteBuffer data, int dataSize, int faceIndex) {
            // The data is never read, so any bytes make a face.
            return addresses.incrementAndGet();
        }

        @Implementation
        protected static long strokerNew(long library) {
            return addresses.incrementAndGet();
        }
    }

    @Implements(FreeType.Face.class)
    public static class ShadowFace {
        @Implementation
        protected static boolean setPixelSizes(long face, int pixelWidth, int pixelHeight) {
            // Only the height is kept; the width argument has no effect.
            sizes.put(face, pixelHeight);
            return true;
        }

        @Implementation
        protected static boolean setCharSize(long face, int charWidth, int charHeight, int horzResolution, int vertResolution) {
            // charHeight is 26.6 fixed point, so / 64 gives whole points; resolutions under 72
            // count as 72. Example: 12 pt (768) at 96 dpi gives 12 * 96 / 72 = 16 pixels.
            sizes.put(face, charHeight / 64 * Math.max(vertResolution, 72) / 72);
            return true;
        }

        @Implementation
        protected static boolean loadChar(long face, int charCode, int loadFlags) {
            return true;
        }

        @Implementation
        protected static boolean loadGlyph(long face, int glyphIndex, int loadFlags) {
            return true;
        }

        @Implementation
        protected static int getCharIndex(long face, int charCode) {
            // Each character's glyph index is its own code, so only code 0 gives index 0, the
            // index FreeType uses for a missing glyph.
            return charCode;
        }

        @Implementation
        protected static long getGlyph(long face) {
            // The face's address is passed back as the handle, so the size lookups further on
            // still find the face's size.
            return face;
        }

        @Implementation
        protected static long getSize(long face) {
            return face;
        }
    }

    @Implements(FreeType.Size.class)
    public static class ShadowSize {
        @Implementation
        protected static long getMetrics(long face) {
            return face;
        }
    }

    @Implements(FreeType.SizeMetrics.class)
    public static class ShadowSizeMetrics {
        @Implementation
        protected static int getAscender(long face) {
            // The divisions come before the 26.6 scaling: size 15 gives 12 * 64 = 768.
            return size(face) * 4 / 5 * 64;
        }

        @Implementation
        protected static int getDescender(long face) {
            // The minus applies before the division, which truncates toward zero: size 16 gives -3
            // * 64 = -192.
            return -size(face) / 5 * 64;
        }

        @Implementation
        protected static int getHeight(long face) {
            return size(face) * 6 / 5 * 64;
        }
    }

    @Implements(FreeType.GlyphSlot.class)
    public static class ShadowGlyphSlot {
        @Implementation
        protected static long getMetrics(long face) {
            return face;
        }

        @Implementation
        protected static long getGlyph(long face) {
            return face;
        }
    }

    @Implements(FreeType.GlyphMetrics.class)
    public static class ShadowGlyphMetrics {
        @Implementation
        protected static int getWidth(long face) {
            return width(face) * 64;
        }

        @Implementation
        protected static int getHeight(long face) {
            return rows(face) * 64;
        }

        @Implementation
        protected static int getHoriAdvance(long face) {
            // The advance equals the glyph width, so glyphs sit edge to edge with no gap.
            return width(face) * 64;
        }
    }

    @Implements(FreeType.Glyph.class)
    public static class ShadowGlyph {
        @Implementation
        protected static long toBitmap(long face, int renderMode) {
            // Rendering and stroking both return the same handle, so a stroked glyph measures the
            // same as a plain one.
            return face;
        }

        @Implementation
        protected static long strokeBorder(long face, long stroker, boolean inside) {
            return face;
        }

        @Implementation
        protected static long getBitmap(long face) {
            return face;
        }

        @Implementation
        protected static int getTop(long face) {
            // The top lies rows above the baseline, so the blank glyph rests on the baseline.
            return rows(face);
        }
    }

    @Implements(FreeType.Bitmap.class)
    public static class ShadowBitmap {
        @Implementation
        protected static int getWidth(long face) {
            return width(face);
        }

        @Implementation
        protected static int getRows(long face) {
            return rows(face);
        }

        @Implementation
        protected static int getPitch(long face) {
            // One byte per gray pixel with no padding, so the pitch equals the width.
            return width(face);
        }

        @Implementation
        protected static int getPixelMode(long face) {
            return FreeType.FT_PIXEL_MODE_GRAY;
        }

        @Implementation
        protected static int getNumGray(long face) {
            return 256;
        }

        /** The glyph's coverage: none. */
        @Implementation
        protected static ByteBuffer getBuffer(long face) {
            // Sized from the same face size as getWidth and getRows, so its length is exactly
            // pitch times rows.
            return ByteBuffer.allocateDirect(width(face) * rows(face));
        }
    }
}
