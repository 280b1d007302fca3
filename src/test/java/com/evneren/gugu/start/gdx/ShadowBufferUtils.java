/*
 * Answers libGDX's native buffer copies by staging the bytes in a heap ByteBuffer of native order.
 * Each copy fills the staging buffer, either from an array through a typed view or from a window
 * of a source buffer, then writes all of it into a window of the destination. window turns a byte
 * offset and a byte count into element positions on a typed duplicate, so the caller's own
 * position and limit stay as they were. transfer moves the bytes between the staging buffer and
 * that window in either direction.
 */
package com.evneren.gugu.start.gdx;

import com.badlogic.gdx.utils.BufferUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.LongBuffer;
import java.nio.ShortBuffer;

/**
 * libGDX's native buffer copies done in Java on the host. As the natives' memcpy does, a copy writes at a byte
 * offset from the start of the (direct, native-order) destination, whatever its position and limit; an array's
 * offset counts its elements, a buffer's its bytes.
 */
@Implements(BufferUtils.class)
public class ShadowBufferUtils {

    @Implementation
    protected static ByteBuffer newDisposableByteBuffer(int numBytes) {
        // Direct and in native order, as the other methods expect of a destination; allocateDirect
        // fills it with zeros.
        return ByteBuffer.allocateDirect(numBytes).order(ByteOrder.nativeOrder());
    }

    @Implementation
    protected static void clear(ByteBuffer buffer, int numBytes) {
        // A fresh staging buffer is all zeros, so writing numBytes of it from byte 0 clears that
        // many bytes.
        put(bytes(numBytes), buffer, 0);
    }

    @Implementation
    protected static void copyJni(float[] src, Buffer dst, int numFloats, int offset) {
        // Here offset counts floats of src and the copy lands at byte 0 of dst; numFloats << 2
        // turns floats into bytes, e.g. 3 floats are 12 bytes.
        copyJni(src, offset, dst, 0, numFloats << 2);
    }

    @Implementation
    protected static void copyJni(byte[] src, int srcOffset, Buffer dst, int dstOffset, int numBytes) {
        put(bytes(numBytes).put(src, srcOffset, numBytes), dst, dstOffset);
    }

    @Implementation
    protected static void copyJni(char[] src, int srcOffset, Buffer dst, int dstOffset, int numBytes) {
        ByteBuffer b = bytes(numBytes);
        // The view takes the staging buffer's native order, so chars are laid out as a
        // native-order destination reads them; numBytes >> 1 drops an odd last byte, which stays
        // zero.
        b.asCharBuffer().put(src, srcOffset, numBytes >> 1);
        put(b, dst, dstOffset);
    }

    @Implementation
    protected static void copyJni(short[] src, int srcOffset, Buffer dst, int dstOffset, int numBytes) {
        ByteBuffer b = bytes(numBytes);
        b.asShortBuffer().put(src, srcOffset, numBytes >> 1);
        put(b, dst, dstOffset);
    }

    @Implementation
    protected static void copyJni(int[] src, int srcOffset, Buffer dst, int dstOffset, int numBytes) {
        ByteBuffer b = bytes(numBytes);
        b.asIntBuffer().put(src, srcOffset, numBytes >> 2);
        put(b, dst, dstOffset);
    }

    @Implementation
    protected static void copyJni(long[] src, int srcOffset, Buffer dst, int dstOffset, int numBytes) {
        ByteBuffer b = bytes(numBytes);
        b.asLongBuffer().put(src, srcOffset, numBytes >> 3);
        put(b, dst, dstOffset);
    }

    @Implementation
    protected static void copyJni(float[] src, int srcOffset, Buffer dst, int dstOffset, int numBytes) {
        ByteBuffer b = bytes(numBytes);
        b.asFloatBuffer().put(src, srcOffset, numBytes >> 2);
        put(b, dst, dstOffset);
    }

    @Implementation
    protected static void copyJni(double[] src, int srcOffset, Buffer dst, int dstOffset, int numBytes) {
        ByteBuffer b = bytes(numBytes);
        b.asDoubleBuffer().put(src, srcOffset, numBytes >> 3);
        put(b, dst, dstOffset);
    }

    @Implementation
    protected static void copyJni(Buffer src, int srcOffset, Buffer dst, int dstOffset, int numBytes) {
        ByteBuffer b = bytes(numBytes);
        // The source is read from its byte srcOffset for numBytes, and its window's elements fill
        // the staging buffer.
        transfer(b, window(src, srcOffset, numBytes), false);
        put(b, dst, dstOffset);
    }

    private static ByteBuffer bytes(int numBytes) {
        // Heap-allocated and in native order, so the typed views write elements in the byte order
        // a native-order destination reads back.
        return ByteBuffer.allocate(numBytes).order(ByteOrder.nativeOrder());
    }

    /** Writes all of the bytes at byte offset of dst. */
    private static void put(ByteBuffer bytes, Buffer dst, int offset) {
        transfer(bytes, window(dst, offset, bytes.capacity()), true);
    }

    /** numBytes of the buffer from a byte offset of its start, whatever its position and limit. */
    private static Buffer window(Buffer buffer, int offset, int numBytes) {
        // Element width in bytes; long, double and any other buffer type count as 8.
        int size = buffer instanceof ByteBuffer ? 1 : buffer instanceof ShortBuffer || buffer instanceof CharBuffer ? 2
                : buffer instanceof IntBuffer || buffer instanceof FloatBuffer ? 4 : 8;
        // clear resets the duplicate before position and limit are set. Example: a FloatBuffer
        // with offset 8 and 12 bytes gets position 2 and limit 5, which is three floats. An offset
        // that is not a multiple of the width rounds down.
        return buffer.duplicate().clear().position(offset / size).limit((offset + numBytes) / size);
    }

    /** Copies the bytes into the other buffer, or the other buffer's elements into the bytes. */
    private static void transfer(ByteBuffer bytes, Buffer other, boolean intoOther) {
        // Filling the staging buffer left its position at its end; rewinding lets the whole of it
        // be read or written.
        bytes.rewind();
        if (other instanceof ByteBuffer) {
            // Raw bytes need no view. When copying into the other buffer, all the staging bytes
            // must fit in the window, or put throws BufferOverflowException.
            if (intoOther) ((ByteBuffer) other).put(bytes); else bytes.put((ByteBuffer) other);
        } else if (other instanceof FloatBuffer) {
            // The view is made after the rewind, so it spans the whole staging buffer; when
            // reading from the other buffer, it takes that window's remaining elements.
            if (intoOther) ((FloatBuffer) other).put(bytes.asFloatBuffer()); else bytes.asFloatBuffer().put((FloatBuffer) other);
        } else if (other instanceof ShortBuffer) {
            if (intoOther) ((ShortBuffer) other).put(bytes.asShortBuffer()); else bytes.asShortBuffer().put((ShortBuffer) other);
        } else if (other instanceof CharBuffer) {
            if (intoOther) ((CharBuffer) other).put(bytes.asCharBuffer()); else bytes.asCharBuffer().put((CharBuffer) other);
        } else if (other instanceof IntBuffer) {
            if (intoOther) ((IntBuffer) other).put(bytes.asIntBuffer()); else bytes.asIntBuffer().put((IntBuffer) other);
        } else if (other instanceof LongBuffer) {
            if (intoOther) ((LongBuffer) other).put(bytes.asLongBuffer()); else bytes.asLongBuffer().put((LongBuffer) other);
        } else if (other instanceof DoubleBuffer) {
            if (intoOther) ((DoubleBuffer) other).put(bytes.asDoubleBuffer()); else bytes.asDoubleBuffer().put((DoubleBuffer) other);
        }
    }
}
