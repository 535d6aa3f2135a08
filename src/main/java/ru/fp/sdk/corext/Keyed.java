package ru.fp.sdk.corext;

/**
 * An event that the SDK's event sender dispatches by its kind.
 */
public interface Keyed {
}
