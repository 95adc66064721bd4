/*
 * Immutable holder of two objects whose equality and hash combine both members, usable as a
 * composite map key.
 */
package app.util;

public final class Pair {
    private final Object first;
    private final Object second;

    public Pair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }
    public final Object getFirst() {
        return this.first;
    }
    public final Object getSecond() {
        return this.second;
    }
    @Override
    public final boolean equals(Object other) {
        if (!(other instanceof Pair)) {
            return false;
        } else {
            return this.first.equals(((Pair)other).first) && this.second.equals(((Pair)other).second);
        }
    }
    @Override
    public final int hashCode() {
        // XOR makes the hash symmetric: Pair(a, b) and Pair(b, a) hash alike, and a pair of equal
        // members hashes to 0.
        return this.first.hashCode() ^ this.second.hashCode();
    }
}
