/*
 * An immutable two-value holder whose equality and hash depend on both values, nulls included, so
 * equal pairs behave alike as map keys.
 */
package games.my.mrgs.utils;

/** Two values kept together. */
public class MRGSPair<F, S> {
    public final F first;
    public final S second;

    public MRGSPair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof accepts subclasses and ignores erased type arguments, so any MRGSPair holding
        // equal values is equal, whatever its declared types.
        if (!(o instanceof MRGSPair)) {
            return false;
        }
        MRGSPair<?, ?> other = (MRGSPair<?, ?>) o;
        return java.util.Objects.equals(first, other.first) && java.util.Objects.equals(second, other.second);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(first, second);
    }

    @Override
    public String toString() {
        return "MRGSPair{" + first + ", " + second + "}";
    }
}
