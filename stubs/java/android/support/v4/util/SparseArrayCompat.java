// Stand-in for the support library's SparseArrayCompat, for material-calendarview 1.4.3: AndroidX's.
package android.support.v4.util;

public class SparseArrayCompat<E> extends androidx.collection.SparseArrayCompat<E> {
}
