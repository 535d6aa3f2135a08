package games.my.mrgs.internal.api;

import games.my.mrgs.MRGSMap;

/** Turns the SDK's action requests into HTTP requests for the game-services server. */
public interface ApiService {
    /** get goes into the query (it carries the "action"), post into the body. */
    HttpRequest buildUpload(MRGSMap get, MRGSMap post);
}
