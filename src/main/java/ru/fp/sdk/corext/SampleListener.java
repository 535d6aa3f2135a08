package ru.fp.sdk.corext;

/**
 * Receives what a sample accumulator gathers.
 */
public interface SampleListener {
}
