/*
 * Returns true for null or for an empty container of a known kind: character sequence, array,
 * collection, map, or Android or AndroidX sparse and array maps. Checks run in order, and the
 * first match returns. Any other non-null object counts as non-empty.
 */
package app.util;

import android.os.Build;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.util.SparseLongArray;

import androidx.collection.LongSparseArray;
import androidx.collection.SimpleArrayMap;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * It is only responsible for judging empty.
 * 专门用于判空
 */

public final class EmptyUtils {
    public static boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        }

        if ((obj instanceof CharSequence) && (obj.toString().length() == 0)) {
            return true;
        }

        // Array.getLength handles primitive and object arrays alike, so both new int[0] and new
        // String[0] count as empty.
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

        // Because && short-circuits, the SparseLongArray type is checked only on API 18 and above.
        if (Build.VERSION.SDK_INT >= 18 && obj instanceof SparseLongArray && ((SparseLongArray) obj).size() == 0) {
            return true;
        }

        // This is the AndroidX LongSparseArray imported above; the platform class of the same name
        // is checked, fully qualified, on the last line.
        if (obj instanceof LongSparseArray && ((LongSparseArray) obj).size() == 0) {
            return true;
        }

        // This last check is returned directly, so an object that matches none of the tested kinds
        // yields false.
        return Build.VERSION.SDK_INT >= 16 && obj instanceof android.util.LongSparseArray && ((android.util.LongSparseArray) obj).size() == 0;
    }

}
