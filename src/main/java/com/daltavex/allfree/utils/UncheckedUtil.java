package com.daltavex.allfree.utils;

/**
 * 无检查的类型转换
 */
public class UncheckedUtil {

    /** Casts to the type the caller expects; a wrong type fails where the value is used. */
    @SuppressWarnings("unchecked")
    public static <T> T cast(Object obj) {
        return (T) obj;
    }
}
