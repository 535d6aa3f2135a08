package ru.fp.sdk.corext;

/**
 * Holds a single int fixed at construction; nothing can change it.
 */
public final class Indexed implements Keyed {
 public final int value;

 public Indexed(int value) {
   this.value = value;
 }

 public final int getValue() {
   return value;
 }
}
