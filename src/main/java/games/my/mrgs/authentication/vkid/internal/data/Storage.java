/*
 * Contract for persisting one value of type T: save it, load it back, reset it.
 */
package games.my.mrgs.authentication.vkid.internal.data;

public interface Storage<T>
{
    void reset();
    T load();
    void save(T data);
}
