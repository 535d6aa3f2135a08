/*
 * Generic contract for an object that stores one value of type T and returns it.
 */
package games.my.mrgs.billing.internal;

public interface ValueHolder<T> {

  void setValue(T t);

  T getValue();
}
