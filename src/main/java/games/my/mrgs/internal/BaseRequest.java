package games.my.mrgs.internal;

import games.my.mrgs.MRGSMap;

/**
 * An action request for the transfer queue: mGet goes into the query (it carries the "action"), mPost into the body.
 */
public abstract class BaseRequest {
    protected final MRGSMap mGet = new MRGSMap();
    protected final MRGSMap mPost = new MRGSMap();
}
