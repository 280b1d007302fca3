package com.evneren.gugu.common.utils.gif;

import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes bitmaps as the frames of an animated GIF (GIF89a). Colours are reduced to a fixed
 * 256-colour palette (3 bits red, 3 green, 2 blue); the size is that of the first frame.
 * Use: start, setRepeat/setDelay, addFrame for each frame, finish.
 */
public class AnimatedGifEncoder {
    private static final int MAX_CODES = 4096;

    private OutputStream out;
    private int width;
    private int height;
    /**
     * -1 plays once, 0 loops for ever, n plays n more times.
     */
    private int repeat = -1;
    /**
     * Frame delay in hundredths of a second.
     */
    private int delay;
    private boolean started;

    /**
     * Opens the file to write. False when it can't be opened.
     */
    public boolean start(String file) {
        try {
            out = new BufferedOutputStream(new FileOutputStream(file));
            started = false;
            return true;
        } catch (IOException e) {
            out = null;
            return false;
        }
    }

    public void setRepeat(int iter) {
        repeat = iter;
    }

    /**
     * Delay between frames in milliseconds.
     */
    public void setDelay(int ms) {
        delay = Math.round(ms / 10.0f);
    }

    /**
     * Adds a frame. False when the encoder isn't open or writing fails.
     */
    public boolean addFrame(Bitmap bitmap) {
        if (out == null || bitmap == null) {
            return false;
        }
        try {
            if (!started) {
                width = bitmap.getWidth();
                height = bitmap.getHeight();
                writeHeader();
                started = true;
            }
            writeFrame(indexPixels(bitmap));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Writes the trailer and closes the file.
     */
    public boolean finish() {
        if (out == null) {
            return false;
        }
        try {
            out.write(0x3b);
            out.close();
            return true;
        } catch (IOException e) {
            try {
                out.close();
            } catch (IOException ignored) {
            }
            return false;
        } finally {
            out = null;
        }
    }

    private void writeHeader() throws IOException {
        out.write("GIF89a".getBytes("US-ASCII"));
        writeShort(width);
        writeShort(height);
        // global colour table of 256 entries, colour resolution 8 bits
        out.write(0xf7);
        out.write(0);
        out.write(0);
        for (int i = 0; i < 256; i++) {
            out.write(((i >> 5) & 7) * 255 / 7);
            out.write(((i >> 2) & 7) * 255 / 7);
            out.write((i & 3) * 255 / 3);
        }
        if (repeat >= 0) {
            out.write(new byte[]{0x21, (byte) 0xff, 0x0b});
            out.write("NETSCAPE2.0".getBytes("US-ASCII"));
            out.write(new byte[]{0x03, 0x01});
            writeShort(repeat);
            out.write(0);
        }
    }

    private byte[] indexPixels(Bitmap bitmap) {
        byte[] indexed = new byte[width * height];
        int w = Math.min(width, bitmap.getWidth());
        int h = Math.min(height, bitmap.getHeight());
        int[] row = new int[w];
        for (int y = 0; y < h; y++) {
            bitmap.getPixels(row, 0, w, 0, y, w, 1);
            for (int x = 0; x < w; x++) {
                int c = row[x];
                indexed[y * width + x] = (byte) ((((c >> 16) & 0xff) >> 5) << 5 | (((c >> 8) & 0xff) >> 5) << 2 | ((c & 0xff) >> 6));
            }
        }
        return indexed;
    }

    private void writeFrame(byte[] pixels) throws IOException {
        // graphic control extension: delay, no transparency
        out.write(new byte[]{0x21, (byte) 0xf9, 0x04, 0x00});
        writeShort(delay);
        out.write(new byte[]{0x00, 0x00});
        // image descriptor: whole screen, global colour table
        out.write(0x2c);
        writeShort(0);
        writeShort(0);
        writeShort(width);
        writeShort(height);
        out.write(0);
        out.write(8);
        byte[] data = compress(pixels);
        for (int i = 0; i < data.length; i += 255) {
            int n = Math.min(255, data.length - i);
            out.write(n);
            out.write(data, i, n);
        }
        out.write(0);
    }

    /**
     * LZW with a minimum code size of 8 bits: clear code 256, end code 257.
     */
    private static byte[] compress(byte[] pixels) {
        BitWriter bits = new BitWriter();
        Map<Integer, Integer> table = new HashMap<>();
        int codeSize = 9;
        int next = 258;
        bits.write(256, codeSize);
        if (pixels.length == 0) {
            bits.write(257, codeSize);
            return bits.toByteArray();
        }
        int prefix = pixels[0] & 0xff;
        for (int i = 1; i < pixels.length; i++) {
            int p = pixels[i] & 0xff;
            int key = prefix << 8 | p;
            Integer code = table.get(key);
            if (code != null) {
                prefix = code;
                continue;
            }
            bits.write(prefix, codeSize);
            if (next < MAX_CODES) {
                table.put(key, next);
                if (next == 1 << codeSize) {
                    codeSize++;
                }
                next++;
            } else {
                bits.write(256, codeSize);
                table.clear();
                codeSize = 9;
                next = 258;
            }
            prefix = p;
        }
        bits.write(prefix, codeSize);
        bits.write(257, codeSize);
        return bits.toByteArray();
    }

    private void writeShort(int value) throws IOException {
        out.write(value & 0xff);
        out.write((value >> 8) & 0xff);
    }

    /**
     * Packs codes least significant bit first.
     */
    private static class BitWriter {
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        private int buffer;
        private int count;

        void write(int code, int size) {
            buffer |= code << count;
            count += size;
            while (count >= 8) {
                bytes.write(buffer & 0xff);
                buffer >>>= 8;
                count -= 8;
            }
        }

        byte[] toByteArray() {
            if (count > 0) {
                bytes.write(buffer & 0xff);
                buffer = 0;
                count = 0;
            }
            return bytes.toByteArray();
        }
    }
}
