package com.daltavex.allfree;

import com.facebook.imagepipeline.memory.NativeMemoryChunk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the device's native memory under Fresco 1.5.0 (libimagepipeline.so exists only for Android
 * devices): each chunk is a Java array, its address the chunk's number in the high 32 bits and the offset in
 * the low ones. Registered for every Robolectric run in robolectric.properties.
 */
@Implements(value = NativeMemoryChunk.class, isInAndroidSdk = false)
public class ShadowNativeMemoryChunk {
    private static final Map<Long, byte[]> CHUNKS = new ConcurrentHashMap<>();
    private static final AtomicLong LAST = new AtomicLong();

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static long nativeAllocate(int size) {
        long number = LAST.incrementAndGet();
        CHUNKS.put(number, new byte[size]);
        return number << 32;
    }

    @Implementation
    protected static void nativeFree(long address) {
        CHUNKS.remove(address >>> 32);
    }

    @Implementation
    protected static void nativeCopyToByteArray(long from, byte[] to, int offset, int count) {
        System.arraycopy(chunk(from), (int) from, to, offset, count);
    }

    @Implementation
    protected static void nativeCopyFromByteArray(long to, byte[] from, int offset, int count) {
        System.arraycopy(from, offset, chunk(to), (int) to, count);
    }

    @Implementation
    protected static void nativeMemcpy(long to, long from, int count) {
        System.arraycopy(chunk(from), (int) from, chunk(to), (int) to, count);
    }

    @Implementation
    protected static byte nativeReadByte(long from) {
        return chunk(from)[(int) from];
    }

    private static byte[] chunk(long address) {
        return CHUNKS.get(address >>> 32);
    }
}
