package common;

/** A settings object that hands out an independent copy of itself. */
public interface Copyable {
    Object copy();
}
