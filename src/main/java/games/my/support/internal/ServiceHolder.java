/*
 * Holds a single final reference to the support implementation.
 */
package games.my.support.internal;

public final class ServiceHolder {

    public final MGSupportImpl impl;

    public ServiceHolder(MGSupportImpl impl) {
        this.impl = impl;
    }
}
