package validation;

import android.net.Uri;

import games.my.mrgs.MRGSMap;
import games.my.mrgs.internal.api.HttpRequest;
import games.my.mrgs.utils.MRGSJson;

/**
 * The map the upload listeners get for a request: url, method and "params", which holds its query
 * parameters and the fields of its JSON body.
 */
public final class RequestMapUtils {
    private RequestMapUtils() {
    }

    public static MRGSMap toMap(HttpRequest request) {
        MRGSMap params = new MRGSMap();
        Uri uri = Uri.parse(request.url());
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        HttpRequest.RequestBody body = request.body();
        if (body != null) {
            MRGSMap fields = MRGSJson.mapWithString(body.content());
            if (fields != null) {
                params.putAll(fields);
            }
        }
        return new MRGSMap()
                .addObject("url", request.url())
                .addObject("method", request.method())
                .addObject("params", params);
    }
}
