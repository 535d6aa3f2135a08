package ru.fp.sdk.corext;

/**
 * Smooths one channel of the values that a sample accumulator is fed.
 */
public interface SmoothingFilter {
    void update(float value);
}
