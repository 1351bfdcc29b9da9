/*
 * Decides whether a value counts as empty across strings, arrays, collections, maps and Android
 * sparse containers. Null is empty. Checks run in order and return true at the first empty match,
 * so any non-empty value, or an unrecognised type, yields false. isNotEmpty is the plain negation.
 */
package com.fenvinor.applibs.common.util;

import android.os.Build;
import androidx.collection.LongSparseArray;
import androidx.collection.SimpleArrayMap;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.util.SparseLongArray;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

public final class EmptyUtils {

    private EmptyUtils() {
        // Throwing here blocks instantiation, even through reflection.
        throw new UnsupportedOperationException("u can't instantiate me...");
    }


    /**
     * 判断对象或对象数组是否为空
     *
     * @param obj 对象
     * @return {@code true}: 空<br>{@code false}: 不为空
     */
    public static boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        }
        // Only length zero counts, so a whitespace-only string is not empty.
        if ((obj instanceof CharSequence) && (obj.toString().length() == 0)) {
            return true;
        }
        // Reflection handles arrays of any component type, including primitive arrays.
        if (obj.getClass().isArray() && Array.getLength(obj) == 0) {
            return true;
        }
        if (obj instanceof Collection && ((Collection) obj).isEmpty()) {
            return true;
        }
        if (obj instanceof Map && ((Map) obj).isEmpty()) {
            return true;
        }
        if (obj instanceof SimpleArrayMap && ((SimpleArrayMap) obj).isEmpty()) {
            return true;
        }
        if (obj instanceof SparseArray && ((SparseArray) obj).size() == 0) {
            return true;
        }
        if (obj instanceof SparseBooleanArray && ((SparseBooleanArray) obj).size() == 0) {
            return true;
        }
        if (obj instanceof SparseIntArray && ((SparseIntArray) obj).size() == 0) {
            return true;
        }
        // The API-level check short-circuits, so the SparseLongArray type is tested only on API 18
        // and above.
        if (Build.VERSION.SDK_INT >= 18
                && obj instanceof SparseLongArray && ((SparseLongArray) obj).size() == 0) {
            return true;
        }
        if (obj instanceof LongSparseArray && ((LongSparseArray) obj).size() == 0) {
            return true;
        }
        // The framework LongSparseArray is tested only on API 16 and above. This last expression
        // also returns false for every type not matched above.
        return (Build.VERSION.SDK_INT >= 16
                && obj instanceof android.util.LongSparseArray
                && ((android.util.LongSparseArray) obj).size() == 0);
    }

    /**
     * 判断对象或对象数组是否不为空
     *
     * @param obj 对象
     * @return {@code true}: 不为空<br>{@code false}: 空
     */
    public static boolean isNotEmpty(Object obj) {
        return !isEmpty(obj);
    }


}
