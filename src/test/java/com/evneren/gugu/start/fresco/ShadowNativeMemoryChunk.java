package com.evneren.gugu.start.fresco;

import com.facebook.imagepipeline.memory.NativeMemoryChunk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Fresco's pooled native memory (where fetched and cached images are held) in Java on the host: each allocation is
 * a byte array; its "address" is the array's number in the high 32 bits and a byte offset in the low 32 bits, so
 * the chunk's pointer arithmetic (pointer + offset) reaches the same bytes as on a device.
 */
@Implements(NativeMemoryChunk.class)
public class ShadowNativeMemoryChunk {
    private static final Map<Long, byte[]> MEMORY = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT = new AtomicLong(1);

    @Implementation
    protected static long nativeAllocate(int size) {
        long id = NEXT.getAndIncrement();
        MEMORY.put(id, new byte[size]);
        return id << 32;
    }

    @Implementation
    protected static void nativeFree(long address) {
        MEMORY.remove(address >>> 32);
    }

    @Implementation
    protected static void nativeCopyToByteArray(long address, byte[] array, int offset, int count) {
        System.arraycopy(bytes(address), (int) address, array, offset, count);
    }

    @Implementation
    protected static void nativeCopyFromByteArray(long address, byte[] array, int offset, int count) {
        System.arraycopy(array, offset, bytes(address), (int) address, count);
    }

    @Implementation
    protected static void nativeMemcpy(long destination, long source, int count) {
        System.arraycopy(bytes(source), (int) source, bytes(destination), (int) destination, count);
    }

    @Implementation
    protected static byte nativeReadByte(long address) {
        return bytes(address)[(int) address];
    }

    private static byte[] bytes(long address) {
        return MEMORY.get(address >>> 32);
    }
}
