// Stand-in for the framework's com.android.internal.util.Predicate, gone from Android since API 26,
// which Fresco 1.5.0 still names.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
