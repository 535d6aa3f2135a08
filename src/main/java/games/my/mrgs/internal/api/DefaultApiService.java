package games.my.mrgs.internal.api;

import android.net.Uri;

import games.my.mrgs.MRGSMap;
import games.my.mrgs.internal.Host;

import java.util.Map;

import org.json.JSONObject;

/** get becomes the query of the project's queue endpoint (it carries the action), post a JSON body. */
public final class DefaultApiService implements ApiService {
    private final String appId;
    private final Host host;

    public DefaultApiService(String appId, Host host) {
        this.appId = appId;
        this.host = host;
    }

    @Override
    public HttpRequest buildUpload(MRGSMap get, MRGSMap post) {
        Uri.Builder uri = Uri.parse(host.queue(appId)).buildUpon();
        for (Map.Entry<Object, Object> entry : get.entrySet()) {
            uri.appendQueryParameter(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
        }
        return new HttpRequest.RequestBuilder()
                .url(uri.build().toString())
                .post(HttpRequest.RequestBody.create(MediaType.APPLICATION_JSON,
                        new JSONObject(post).toString()))
                .build();
    }
}
