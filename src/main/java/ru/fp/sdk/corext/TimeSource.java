package ru.fp.sdk.corext;

/**
 * The clock that a sample accumulator is given for its timestamps.
 */
public interface TimeSource {
}
