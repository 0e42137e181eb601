/*
 * Gathers several collection helpers behind one static entry point, and each method passes its
 * arguments unchanged to a helper class and returns that result. No state is kept, so the calls
 * need no particular order.
 */
package kotlin.collections;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public final class CollectionsKt extends CollectionsKt___CollectionsKt {

    public static <T> int collectionSizeOrDefault(Iterable<? extends T> collection, int i) {
        return CollectionsKt__IterablesKt.collectionSizeOrDefault(collection, i);
    }

    public static <T> List<T> emptyList() {
        return CollectionsKt__CollectionsKt.emptyList();
    }

    public static <T> List<T> listOf(T... elements) {
        return CollectionsKt__CollectionsKt.listOf(elements);
    }

    /**
     * The delegate is expected to throw. If it ever returned, `throw null` would raise a
     * NullPointerException, so this method never completes normally.
     */
    public static void throwIndexOverflow() {
        CollectionsKt__CollectionsKt.throwIndexOverflow();
        throw null;
    }

    public static <T> List<T> toMutableList(Collection<? extends T> collection) {
        return CollectionsKt___CollectionsKt.toMutableList(collection);
    }

    public static <T> Set<T> toMutableSet(Iterable<? extends T> iterable) {
        return CollectionsKt___CollectionsKt.toMutableSet(iterable);
    }

    public static <T> boolean removeAll(Collection<? super T> collection, T[] elements) {
        return CollectionsKt__MutableCollectionsKt.removeAll(collection, elements);
    }

    public static <T> Set<T> toSet(Iterable<? extends T> iterable) {
        return CollectionsKt___CollectionsKt.toSet(iterable);
    }
}
