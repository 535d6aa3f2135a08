package games.my.mrgs.internal.api;

import games.my.mrgs.internal.BaseRequest;

/** Turns the SDK's action requests into HTTP requests for the game-services server. */
public interface ApiService {
    HttpRequest buildUpload(BaseRequest request);
}
